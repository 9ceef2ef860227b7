/*
 * Warning dialog with a fixed message. Cancel closes it, while OK closes it and then forwards the
 * tap to the listener given at construction.
 */
package com.quick.gamebooster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quick.gamebooster.R;

public class WarningDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View.OnClickListener okListener;

    /**
     * listener must be non-null, because an OK tap calls it directly.
     */
    public WarningDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.okListener = listener;
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_state);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.content_text)).setText(context.getString(R.string.warning_content));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                // Because the dialog is dismissed first, the listener runs after it is gone and
                // receives the OK button view as its argument.
                dismiss();
                okListener.onClick(v);
                break;
        }
    }
}
