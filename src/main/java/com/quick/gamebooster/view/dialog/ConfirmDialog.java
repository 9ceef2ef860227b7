/*
 * Two-button confirmation dialog. Its title and body text are stored by setters and applied in
 * onCreate, so they must be set before the first show. Its listener hears OK taps, cancel taps and
 * system cancels.
 */
package com.quick.gamebooster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quick.gamebooster.R;

public class ConfirmDialog extends Dialog implements
        DialogInterface.OnCancelListener, View.OnClickListener {

    Context context;
    private ConfirmListener listener;
    private String title;
    private String content;

    public ConfirmDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        this.getWindow().setWindowAnimations(R.style.dialog_animation);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after this call. The title and content fields are read here once, so
        // later setter calls do not update a dialog that is already created.
        setContentView(R.layout.dialog_apk_clean);
        ((TextView) findViewById(R.id.header_text)).setText(title);
        ((TextView) findViewById(R.id.content_text)).setText(content);

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        this.setOnCancelListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each button notifies the listener before dismissing. Since dismiss() does not
            // trigger onCancel, each tap reaches the listener exactly once.
            case R.id.cancel_button:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.ok_button:
                if (listener != null) {
                    listener.onOK();
                }
                dismiss();
                break;
        }
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it. A String argument
     * lands here and only sets the header text, not the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The back key and other system cancels also reach listener.onCancel, matching the cancel
     * button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
