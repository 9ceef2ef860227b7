/*
 * Dialog that toggles the boolean root_switcher entry in the application's global settings
 * preferences. onCreate reads the current value, tints the OK button with the stored color and
 * labels it enable or disable. Tapping OK writes the opposite value, commits it, and passes the
 * new value to the ModeListener.
 */
package com.quick.gamebooster.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.view.RippleCircleButton;

public class ProfessionalModeDialog extends Dialog implements
        View.OnClickListener {

    Context context;
    ApplicationEx app;
    /**
     * A snapshot taken in onCreate. The OK tap toggles relative to this value, not to a fresh read
     * of the preference.
     */
    boolean rootEnabled = false;
    ModeListener modeListener = null;

    public ProfessionalModeDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        this.context = context;
    }

    public void setListener(ModeListener listener) {
        modeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_professional_mode);
        // context must be an Activity; the cast reaches ApplicationEx for its shared preferences.
        app = (ApplicationEx) ((Activity) context).getApplication();
        SharedPreferences preferences = app.getGlobalSettingPreference();
        rootEnabled = preferences.getBoolean("root_switcher", false);

        findViewById(R.id.cancel_button).setOnClickListener(this);
        RippleCircleButton okButton = (RippleCircleButton) findViewById(R.id.ok_button);
        // The button tint comes from the stored color int, or 0 when the key is absent.
        okButton.setBackgroundColor(preferences.getInt("color", 0));
        okButton.setOnClickListener(this);

        // The label names the action the OK button will take: disable when root is on, enable when
        // it is off.
        if (rootEnabled) {
            okButton.setText(context.getString(R.string.disable));
        } else {
            okButton.setText(context.getString(R.string.enable));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                SharedPreferences preferences = app.getGlobalSettingPreference();
                SharedPreferences.Editor editor = preferences.edit();
                // Example: a stored false gives the label enable. A tap then writes true, commits
                // it and calls updateMode(true).
                if (rootEnabled) {
                    editor.putBoolean("root_switcher", false);
                } else {
                    editor.putBoolean("root_switcher", true);
                }
                // commit() writes synchronously, so the value is already saved when the listener
                // is told about it.
                editor.commit();
                if (modeListener != null) {
                    modeListener.updateMode(rootEnabled ? false : true);
                }
                dismiss();
                break;
        }
    }
}
