/*
 * Asks for a new name in a text field. The field is prefilled with the caller's text, or with a
 * default string when that text is empty, and the soft keyboard pops up shortly after opening. OK
 * passes the field's current text to the RenameListener, cancel notifies it, and both buttons
 * close the dialog.
 */
package com.quick.gamebooster.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import thirdparty.gallery.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RenameDialog extends Dialog implements View.OnClickListener {

    private RenameListener listener;
    Context context;
    String defaultText;

    /**
     * defaultText may be null or empty; onCreate then replaces it with the rename_dialog_content
     * string.
     */
    public RenameDialog(Context context, String defaultText) {
        super(context, R.style.ProcessCleanDialog);
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        this.context = context;
        this.defaultText = defaultText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rename_dialog);
        ((TextView) findViewById(R.id.dialog_header_text)).setText(R.string.rename_dialog_title);
        if (StringUtils.isEmpty(defaultText)) {
            defaultText = context.getString(R.string.rename_dialog_content);
        }
        EditText editText = (EditText) findViewById(R.id.dialog_edittext);
        editText.setText(defaultText);
        // Focus is requested before the keyboard toggle, so typing goes to this field.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Toggle the soft keyboard shortly after the dialog opens
        final Timer timer = new Timer();
        // The TimerTask runs on the Timer's own background thread after 100 ms. cancel() then ends
        // that thread after this single run.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current keyboard state, so it opens the keyboard only
                // if the keyboard is hidden at that moment.
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 100);

        ((Button) findViewById(R.id.dialog_cancel_button)).setText(getContext().getResources().getString(R.string.button_cancel));
        ((Button) findViewById(R.id.dialog_ok_button)).setText(getContext().getResources().getString(R.string.ok_string));

        ApplicationEx application = (ApplicationEx) ((Activity) context).getApplication();

        findViewById(R.id.dialog_cancel_button).setOnClickListener(this);
        findViewById(R.id.dialog_ok_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel_button:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            // The text is read at tap time and passed on as is, so it can be empty. Without a
            // listener, the dialog just closes.
            case R.id.dialog_ok_button:
                if (listener != null) {
                    EditText editText = (EditText) findViewById(R.id.dialog_edittext);
                    listener.onOK(editText.getText().toString());
                }
                dismiss();
                break;
        }
    }

    /**
     * Read only in onClick, so it can be set before or after showing.
     */
    public void setListener(RenameListener listener) {
        this.listener = listener;
    }
}
