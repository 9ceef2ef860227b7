/*
 * Simple title-and-message dialog with optional OK and cancel buttons that both just hide it.
 * createAndShow builds one from string resource ids and shows it. The texts and hide flags are
 * fields read once in onCreate, so they must be set before the first show.
 */
package com.quick.gamebooster.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quick.gamebooster.R;

public class TextShowDialog extends Dialog implements View.OnClickListener {

    private String contentText;
    private String titleText;
    /**
     * Public flags read only in onCreate; changing them after the dialog is created has no effect.
     */
    public boolean hideOkButton;
    public boolean hideCancelButton;

    public TextShowDialog(Context context) {
        // Uses the default dialog theme, unlike the other dialogs here, which pass
        // ProcessCleanDialog.
        super(context);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setWindowAnimations(R.style.dialog_animation);
    }

    public static void createAndShow(Context context, int titleId, int contentId, boolean hideCancel,
                                     boolean hideOk) {
        // context must be an Activity. A finishing one gets no dialog, so nothing is shown over a
        // closing window.
        if (((Activity) context).isFinishing()) {
            return;
        }

        TextShowDialog dialog = new TextShowDialog(context);
        dialog.setTitleText(context.getResources().getString(titleId));
        dialog.setContent(context.getResources().getString(contentId));
        dialog.hideCancelButton = hideCancel;
        dialog.hideOkButton = hideOk;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_text_show);

        findViewById(R.id.dialog_ok_button).setOnClickListener(this);
        findViewById(R.id.dialog_cancel_button).setOnClickListener(this);

        ((TextView) findViewById(R.id.dialog_header_text)).setText(titleText);
        ((TextView) findViewById(R.id.contentText)).setText(contentText);

        // If both buttons are hidden, the dialog can only close through a cancel such as the back
        // key.
        findViewById(R.id.dialog_cancel_button).setVisibility(hideCancelButton ? View.GONE : View.VISIBLE);
        findViewById(R.id.dialog_ok_button).setVisibility(hideOkButton ? View.GONE : View.VISIBLE);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setContent(String contentText) {
        this.contentText = contentText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons close the dialog. hide() keeps the dialog instance so it can be shown
            // again.
            case R.id.dialog_ok_button:
            case R.id.dialog_cancel_button:
                hide();
                break;
        }
    }
}
