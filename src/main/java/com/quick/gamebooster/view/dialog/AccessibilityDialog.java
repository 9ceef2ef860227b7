/*
 * Builds its layout in code at create time: a padded vertical column with the tip text, which
 * takes the app name as its format argument, and an OK button. The dialog is the button's click
 * listener, and a click dismisses it.
 */
package com.quick.gamebooster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;

/**
 * Shown over the system accessibility settings once they are open: tells the user to switch this
 * app's service on there. OK closes it.
 */
public class AccessibilityDialog extends Dialog implements View.OnClickListener {

    public AccessibilityDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels by the screen density, e.g. 32 px at density 2.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView content = new TextView(getContext());
        content.setText(getContext().getString(R.string.accessibility_dialog_tip,
                getContext().getString(R.string.app_name)));
        root.addView(content);

        Button okButton = new Button(getContext());
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        root.addView(okButton);
        setContentView(root);
    }

    /**
     * The OK button is the only view given this listener, so the view is not checked.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
