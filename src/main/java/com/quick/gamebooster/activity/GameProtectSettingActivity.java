/*
 * Settings screen for five game-protection toggles, each tied through checkBoxPrefKeys to a
 * boolean in the global settings preference. Turning a toggle on first goes through
 * ensureStatAccess. On API 21+ without usage-stats access, a guide dialog opens, and the box id is
 * parked in pendingCheckBoxId until onActivityResult with request code 4096 stores the real
 * outcome. Every change ends in postSettingsState, which rebuilds a ProtectSettings from all five
 * keys and posts it on the EventBus. The activity is registered on the bus from onCreate to
 * onDestroy, and a ForegroundLostEvent in that span clears every toggle.
 */
package com.quick.gamebooster.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model2.AccessibilityGrantedEvent;
import com.quick.gamebooster.model2.ForegroundLostEvent;
import com.quick.gamebooster.model2.ProtectSettings;
import com.quick.gamebooster.traffic.ForegroundPackageManager;
import com.quick.gamebooster.traffic.UsageAccessPermission;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.dialog.ConfirmDialog;
import com.quick.gamebooster.view.dialog.ConfirmListener;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏保护设置页面
 */

public class GameProtectSettingActivity extends BaseActivity {
    /**
     * Id of the checkbox waiting for the usage-access screen to return. It is set in the dialog's
     * onOK and read and reset in onActivityResult, where 0 means nothing is pending.
     */
    int pendingCheckBoxId = 0;

    /**
     * Checkbox view id to preference key. The keys must match the five names read in
     * postSettingsState, or a toggle is saved but never posted. The map is raw, so values are cast
     * to String where used.
     */
    static Map checkBoxPrefKeys = new HashMap() {{
        put(R.id.cb_network_protect, "network_protect");//游戏网络保护模式
        put(R.id.cb_battery_save, "battery_save");//省电模式
        put(R.id.cb_device_cooling, "cool_down");//降温模式
        put(R.id.boost_start, "boost_start"); //游戏加速模式
        put(R.id.cb_delay_fix, "delay_fix"); //卡顿修复模式
    }};

    /**
     * Checkbox view id to the label sent as the "键值" value of the statistics events. It has the
     * same five ids as checkBoxPrefKeys.
     */
    static Map checkBoxLabels = new HashMap() {{
        put(R.id.cb_network_protect, "游戏网速保护模式");//游戏网络保护模式
        put(R.id.cb_battery_save, "省电模式");//省电模式
        put(R.id.cb_device_cooling, "降温模式");//降温模式
        put(R.id.boost_start, "游戏加速模式"); //游戏加速模式
        put(R.id.cb_delay_fix, "卡顿修复模式"); //卡顿修复模式
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_protect_setting);
        initViews();
        // Registration follows initViews, so settings posted during setup reach other subscribers
        // but not this activity.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, so touching
     * the checkboxes here is allowed.
     */
    public void onEventMainThread(ForegroundLostEvent evt) {
        resetCheckBoxes();
    }

    /**
     * Unchecks every box and commits false for every key, then posts a single all-off
     * ProtectSettings rather than one per box.
     */
    private void resetCheckBoxes() {
        SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();

        for (Object obj : checkBoxPrefKeys.keySet()) {
            int checkBoxId = (int) obj;
            CheckBox cb = findViewById(CheckBox.class, checkBoxId);
            cb.setChecked(false);
            pref.edit().putBoolean((String) checkBoxPrefKeys.get(checkBoxId), false).commit();
        }

        postSettingsState();
    }

    private void initViews() {
        // Without usage access on API 21+, the saved toggles are wiped before the loop below reads
        // them, so every box loads unchecked.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (!UsageAccessPermission.isStatAccessPermissionAllow(this, false)) {
                resetCheckBoxes();
            }
        }

        SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();
        // The suggestion layout defaults to hidden and appears only once this flag has been stored
        // as false.
        boolean suggestEnabled = pref.getBoolean("game_protect_suggest_enable", true);
        findViewById(R.id.layout_suggest_enable).setVisibility(suggestEnabled ? View.GONE : View.VISIBLE);

        for (Object obj : checkBoxPrefKeys.keySet()) {
            int checkBoxId = (int) obj;
            CheckBox cb = findViewById(CheckBox.class, checkBoxId);
            cb.setChecked(pref.getBoolean((String) checkBoxPrefKeys.get(checkBoxId), false));
            // A CheckBox flips its checked state before calling the click listener, so isChecked
            // below is the state the user just chose.
            findViewById(CheckBox.class, checkBoxId).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    boolean isChecked = ((CheckBox)v).isChecked();
                    if(isChecked){
                        // When access is missing, the box stays checked on screen but nothing is
                        // saved here. The guide dialog's cancel or the activity result decides the
                        // stored value.
                        if(ensureStatAccess(v.getId()))
                        {
                            SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();
                            pref.edit().putBoolean((String) checkBoxPrefKeys.get(v.getId()), isChecked).commit();
                            // Foreground tracking starts only after the preference is committed
                            // and access is confirmed.
                            ForegroundPackageManager.instance(GameProtectSettingActivity.this).startGetForegroundPackage();
                            postSettingsState();

                            //统计
                            Statistics.onStartSession(GameProtectSettingActivity.this);
                            // Logs the opening event inside its own start/end session pair, with
                            // the toggle's label as the only parameter.
                            Map map = new HashMap();
                            map.put("键值",checkBoxLabels.get(v.getId()));
                            Statistics.logEvent("开启游戏保护", map);
                            Statistics.onEndSession(GameProtectSettingActivity.this);
                        }
                    }
                    else{
                        // Turning a toggle off needs no permission check and is saved right away.
                        SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();
                        pref.edit().putBoolean((String) checkBoxPrefKeys.get(v.getId()), isChecked).commit();
                        postSettingsState();

                        //统计
                        Statistics.onStartSession(GameProtectSettingActivity.this);
                        Map map = new HashMap();
                        map.put("键值",checkBoxLabels.get(v.getId()));
                        Statistics.logEvent("关闭游戏保护", map);
                        Statistics.onEndSession(GameProtectSettingActivity.this);
                    }
                }
            });
        }

        ((TextView) findViewById(TextView.class, R.id.txt_title)).setText(R.string.game_protect_mode_title);

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The description is a format string with the program title substituted in, and that title
        // becomes a link to GameProtectActivity.
        String program = getString(R.string.protect_title);
        String content = String.format(getString(R.string.game_protect_mode_setting_desc), program);

        SpannableString style = new SpannableString(content);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(GameProtectSettingActivity.this, GameProtectActivity.class);
                startActivity(i);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Link text uses the splash background color with no underline.
                ds.setColor(getResources().getColor(R.color.bg_splash_color));
                ds.setUnderlineText(false);
            }
        };
        // The span covers the first occurrence of the title. For example, a 4-character title
        // starting at index 10 spans 10 to 14. LinkMovementMethod, set on the TextView below, is
        // what lets the ClickableSpan receive taps.
        int startIndex = content.indexOf(program);
        style.setSpan(clickableSpan, content.indexOf(program),
                startIndex + program.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(TextView.class, R.id.tv_protect_setting_desc)).setText(style);
        ((TextView) findViewById(TextView.class, R.id.tv_protect_setting_desc)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Reads all five preference keys, defaulting to false, and posts the snapshot on the EventBus.
     * When isSomethingEnabled reports true, it also clears the "new_tips_for_game_protect" flag.
     */
    final void postSettingsState() {
        SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();

        ProtectSettings settings = new ProtectSettings()
                .setNetworkProtect(pref.getBoolean("network_protect", false))
                .setBatterySave(pref.getBoolean("battery_save", false))
                .setCoolDown(pref.getBoolean("cool_down", false))
                .setBoostGame(pref.getBoolean("boost_start", false))
                .setGameLagFix(pref.getBoolean("delay_fix", false));

        EventBus.getDefault().post(settings);

        if (settings.isSomethingEnabled()) {
            pref.edit().putBoolean("new_tips_for_game_protect", false).commit();
        }
    }

    /**
     * Returns true below API 21 or when access is granted. Otherwise it opens the guide dialog and
     * returns false, so the caller saves nothing yet.
     */
    final boolean ensureStatAccess(int checkBoxId) {
        boolean allow = true;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (!UsageAccessPermission.isStatAccessPermissionAllow(this, true)) {
                allow = false;
                showAccessGuide(checkBoxId);
            }
        }
        return allow;
    }

    /**
     * Cancel commits false, unchecks the box and posts the new state. OK asks for the permission
     * screen and parks checkBoxId in pendingCheckBoxId, but only while the activity is not
     * finishing.
     */
    private void showAccessGuide(final int checkBoxId) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(this.getResources().getString(R.string.app_name));
        dialog.setContent(this.getResources().getString(R.string.usage_access_priority_guide));
        dialog.setListener(new ConfirmListener() {

            @Override
            public void onCancel() {
                SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();
                pref.edit().putBoolean((String) checkBoxPrefKeys.get(checkBoxId), false).commit();
                CheckBox cb = findViewById(CheckBox.class, checkBoxId);
                cb.setChecked(false);
                postSettingsState();
            }

            @Override
            public void onOK() {
                if (!isFinishing()) {
                    if (UsageAccessPermission.requestStatAccessPermission(GameProtectSettingActivity.this)) {
                        // If requestStatAccessPermission returns true, an
                        // AccessibilityGrantedEvent is posted on the UI thread after 500 ms.
                        TaskExecutor.scheduleTaskOnUiThread(500, new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new AccessibilityGrantedEvent());
                            }
                        });
                    }
                    // Set whether or not the request call returned true, so onActivityResult still
                    // resolves the box.
                    pendingCheckBoxId = checkBoxId;
                }
            }
        });
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Only request code 4096 is handled. Access is re-checked, and that result becomes both the
     * saved value and the checked state of the pending box. Opening is logged and foreground
     * tracking started only when access was granted.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (4096 == requestCode) {
            boolean allow = UsageAccessPermission.isStatAccessPermissionAllow(this, true);
            if (pendingCheckBoxId != 0) {
                SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();
                pref.edit().putBoolean((String) checkBoxPrefKeys.get(pendingCheckBoxId), allow).commit();
                CheckBox cb = findViewById(CheckBox.class, pendingCheckBoxId);
                cb.setChecked(allow);
                if(allow){
                    ForegroundPackageManager.instance(GameProtectSettingActivity.this).startGetForegroundPackage();
                    //统计
                    Statistics.onStartSession(GameProtectSettingActivity.this);
                    Map map = new HashMap();
                    map.put("键值",checkBoxLabels.get(pendingCheckBoxId));
                    Statistics.logEvent("开启游戏保护", map);
                    Statistics.onEndSession(GameProtectSettingActivity.this);
                }
                postSettingsState();
            }
            // Cleared after every 4096 result, so a later result cannot change a box that is no
            // longer waiting.
            pendingCheckBoxId = 0;
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops the bus from delivering ForegroundLostEvent to this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
