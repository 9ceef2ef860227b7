/*
 * Two-button dialog whose header depends on an integer type and whose body is always the same
 * accessibility-settings message. onCreate sets the texts and button labels, logs a fixed action
 * code through Statistics, and wires both buttons. Each tap notifies the ChoiceListener, if one is
 * set, and then closes the dialog.
 */
package com.quick.gamebooster.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.util.Statistics;

public class FeatureDialog extends Dialog implements View.OnClickListener {

    private ChoiceListener listener;
    Context context;
    private int titleType;

    /**
     * context must be an Activity, because onCreate casts it to reach the application object.
     */
    public FeatureDialog(Context context, int type) {
        super(context, R.style.ProcessCleanDialog);
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        this.getWindow().setWindowAnimations(R.style.dialog_animation);
        this.context = context;
        this.titleType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apk_clean);
        TextView headerText = (TextView) findViewById(R.id.header_text);
        // The header title depends on the feature type; unknown types show the power boost title
        int titleResId = R.string.power_boost;
        // Example: type 4 shows the one_tap_stop title. Type 2, type 0, or any value outside 1 and
        // 3 to 7 keeps power_boost.
        if (1 == titleType) {
            titleResId = R.string.setting_floating_bubble;
        } else if (3 == titleType) {
            titleResId = R.string.network_protect;
        } else if (4 == titleType) {
            titleResId = R.string.one_tap_stop;
        } else if(5 == titleType){
            titleResId = R.string.lag_fix_title;
        }else if(6 == titleType){
            titleResId = R.string.protect_state_optimize;
        }else if(7 == titleType){
            titleResId = R.string.shortcut_title_clean_power_clean;
        }
        headerText.setText(titleResId);

        ((TextView) findViewById(R.id.content_text)).setText(R.string.apps_with_accessibility_settings);

        ((Button) findViewById(R.id.cancel_button)).setText(getContext().getResources().getString(R.string.button_cancel));
        ((Button) findViewById(R.id.ok_button)).setText(getContext().getResources().getString(R.string.ok_string));

        ApplicationEx application = (ApplicationEx) ((Activity) context).getApplication();
        SharedPreferences preferences = application.getGlobalSettingPreference();

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);

        // Logged each time onCreate runs, which is once per dialog instance, on its first show.
        Statistics.logAction(25);
    }

    @Override
    public void onClick(View v) {
        // The listener is notified before dismiss. With no listener set, either button just closes
        // the dialog.
        switch (v.getId()) {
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
     * Can be set any time before a tap, because the listener is read only in onClick.
     */
    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }
}
