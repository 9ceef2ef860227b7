/*
 * Builds a two-button dialog from the dialog_apk_clean layout and fills in the header, body and
 * button labels from string resources. Each button click goes through onClick, which forwards to
 * the registered CleanDialogListener and then dismisses the dialog. EventListener turns the two
 * callbacks into a request to use accessibility followed by a completion signal.
 */
package com.quick.gamebooster.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quick.gamebooster.R;

public class ProcessCleanDialog extends Dialog implements View.OnClickListener {
    Context context;
    private Handler mainHandler;
    private CleanDialogListener listener;

    /**
     * OK asks for the accessibility service the user chose to use; either button ends the guide.
     */
    public static abstract class EventListener implements CleanDialogListener {
        public abstract void onDone();

        public abstract void onRequestUseAccessibility(boolean manual);

        /**
         * Calls onRequestUseAccessibility before onDone, so the request happens before the
         * completion callback runs.
         */
        @Override
        public void onOK() {
            onRequestUseAccessibility(true);
            onDone();
        }

        /**
         * Cancel skips the accessibility request and only signals completion.
         */
        @Override
        public void onCancel() {
            onDone();
        }
    }

    public ProcessCleanDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Makes the window background transparent, so only the inflated layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_apk_clean);
        ((TextView)findViewById(R.id.header_text)).setText(R.string.gameboost);
        ((TextView)findViewById(R.id.content_text)).setText(R.string.power_boost_notification);
        ((Button)findViewById(R.id.cancel_button)).setText(getContext().getResources().getString(R.string.button_cancel));
        ((Button)findViewById(R.id.ok_button)).setText(getContext().getResources().getString(R.string.ok_string));

        // Both buttons send their clicks to this dialog's onClick, which tells them apart by view
        // id.
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_button:
                // With no listener set, the button only closes the dialog.
                if (listener != null) {
                    listener.onCancel();
                }
                // Dismisses after the callback on both buttons, so the listener runs while the
                // dialog is still showing.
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
     * Replaces any earlier listener, and null is allowed because onClick checks for it. It can be
     * set before or after the dialog is shown because it is only read at click time.
     */
    public void setListener(CleanDialogListener listener) {
        this.listener = listener;
    }
}
