/*
 * Menu screen started for a result by ChildLockerActivity. It sets or cancels a countdown lock,
 * asks for a password change, opens the illegal access list, and stores the
 * auto-lock-on-screen-off switch. A countdown schedules an AlarmManager broadcast and saves its
 * end time in the global settings preferences. refreshCountdownState reads that time at creation
 * to show the minutes left and to decide whether a tap may cancel.
 */
package com.quick.gamebooster.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.traffic.AppLockManager;
import com.quick.gamebooster.util.Statistics;

public class ChildLockerMenuActivity  extends BaseActivity {

    /**
     * Built on first use in onCountdownLock and reused after that, so the pickers keep their
     * instances.
     */
    private AlertDialog countdownDialog;
    /**
     * true when the stored end time is still in the future; cancelCountdownLock does nothing
     * otherwise.
     */
    private boolean hasCountdown = false;
    NumberPicker hourPicker;
    NumberPicker minutePicker;

    /**
     * ChildLockerActivity checks both this request code and CHANG_PASSWORD_RESULT_OK before it
     * opens the change-password view.
     */
    static final int CHANGE_PASSWORD_REQUEST_CODE = 8192; //8k
    static final int CHANG_PASSWORD_RESULT_OK = 1;

    /**
     * Labels shown by the minute picker; the picker's value is an index into this array, not a
     * minute count.
     */
    static final String[] MINUTE_VALUES = new String[]{"0", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "59"};
    private com.androidquery.AQuery finder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_locker_menu);
        finder = new com.androidquery.AQuery(this);
        getWindow().setWindowAnimations(R.style.dialog_animation);
        ((com.androidquery.AQuery)finder.id(R.id.rootView)).clicked(this, "onFinish");

        ((com.androidquery.AQuery)finder.id(R.id.layout_countdown_entry)).clicked(this, "onCountdownLock");
        ((com.androidquery.AQuery)finder.id(R.id.tv_countdown_time)).clicked(this, "cancelCountdownLock");
        ((com.androidquery.AQuery)finder.id(R.id.tv_change_password)).clicked(this, "onChangePassword");
        ((com.androidquery.AQuery)finder.id(R.id.tv_illegal_access_entry)).clicked(this, "onViewIllegalAccessList");

        ((com.androidquery.AQuery)finder.id(R.id.cb_auto_lock)).clicked(this, "onAutoLockChange");
        // Same key that onAutoLockChange writes, so the checkbox opens in the saved state.
        boolean auto = ApplicationEx.getInstance().getGlobalSettingPreference()
                .getBoolean("auto_lock_when_screen_off", false);
        ((com.androidquery.AQuery) finder.id(R.id.cb_auto_lock)).checked(auto);

        refreshCountdownState();
    }

    private void refreshCountdownState() {
        long current = System.currentTimeMillis();
        // Key must match the one written in onCountdownLock; the default 0 counts as no countdown.
        // Time left is shown in whole minutes, rounded down: 125,000 ms left shows 2.
        long lockTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong(
                "countdonw_alarm_time", 0L);

        //倒计时
        if (lockTime > current) {
            ((com.androidquery.AQuery)finder.id(R.id.tv_countdown_time)).text("" + ((lockTime - current)/ 60000));
            hasCountdown = true;
        }
        else {
            ((com.androidquery.AQuery)finder.id(R.id.tv_countdown_time)).text("0");
            hasCountdown = false;
        }
    }

    /**
     * Passes an empty package name and the child-locker parent type, then closes the menu.
     */
    public void onViewIllegalAccessList(View v) {
        Intent intent = new Intent(this, IllegalAccessActivity.class);
        intent.putExtra("package_name", "");
        intent.putExtra("parent_type", "from_child_locker");
        startActivity(intent);
        finish();
    }

    /**
     * ChildLockerActivity reacts to this result after the menu finishes.
     */
    public void onChangePassword(View v) {
        setResult(CHANG_PASSWORD_RESULT_OK);
        finish();
    }

    public void onFinish(View v) {
        finish();
    }

    public void onAutoLockChange(View v) {
        // Read after the click, so it reflects the state the user just chose.
        boolean isAutoLock = ((com.androidquery.AQuery)finder.id(R.id.cb_auto_lock)).isChecked();
        ApplicationEx.getInstance().getGlobalSettingPreference().
                edit().putBoolean("auto_lock_when_screen_off", isAutoLock).commit();
    }

    public void onCountdownLock(View v) {
        if (countdownDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.layout_time_picker, null);
            hourPicker = (NumberPicker) view
                    .findViewById(R.id.picker_hour);
            minutePicker = (NumberPicker) view
                    .findViewById(R.id.picker_minute);

            // Hours range from 0 to 24.
            hourPicker.setValue(0);
            hourPicker.setMaxValue(24);
            hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            //分钟只能从MINUTE_VALUES中选择
            minutePicker.setValue(1);
            // Indexes 0 to 11 match the 12 MINUTE_VALUES labels.
            minutePicker.setMinValue(0);
            minutePicker.setDisplayedValues(MINUTE_VALUES);
            minutePicker.setMaxValue(MINUTE_VALUES.length-1);
            minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


            builder.setTitle(R.string.countdown_time_picker_title);
            builder.setView(view);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Hours plus the minute label picked by index: hour 1 with index 2 ("15")
                    // gives 3,600,000 + 900,000 = 4,500,000 ms, and the toast then shows 75
                    // minutes.
                    long millis = hourPicker.getValue() * 3600 * 1000
                            +  Integer.valueOf(MINUTE_VALUES[minutePicker.getValue()]) * 60 * 1000;

                    // A zero duration (hour 0, index 0) sets no alarm and only closes the dialog.
                    if (millis != 0) {
                        Statistics.logEvent("儿童锁-使用倒计时功能");
                        long current = System.currentTimeMillis();
                        long lockTime = current + millis;

                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // Uses the same action and request code 8 as cancelCountdownLock, so the
                        // cancel there matches this alarm; PendingIntent matching ignores extras.
                        Intent intent = new Intent("com.quick.booster.action.alarm");
                        intent.putExtra("alarm_request_type", 8);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(ChildLockerMenuActivity.this,
                                8, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        //闹钟提前5分钟触发
                        alarmManager.set(AlarmManager.RTC_WAKEUP, lockTime - 300000L, pendingIntent);

                        // Reset because the dialog is reused the next time it opens.
                        hourPicker.setValue(0);
                        minutePicker.setValue(1);
                        AppLockManager.getInstance().setCountdownLockEnable(true);
                        // The full end time is stored, not the earlier alarm time, so
                        // refreshCountdownState counts down to the lock itself.
                        ApplicationEx.getInstance().getGlobalSettingPreference().
                                edit().putLong("countdonw_alarm_time", lockTime).commit();

                        //展示设置成功时间
                        Toast.makeText(ChildLockerMenuActivity.this,
                                String.format(getResources().getString(R.string.countdown_set_suc),
                                        millis / (1000 * 60)), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });

            countdownDialog = builder.create();
        }

        if (!isFinishing()) {
            countdownDialog.show();
        }
    }

    public void cancelCountdownLock(View v) {
        // Only offered while a countdown is running and the screen is not closing.
        if (hasCountdown && !isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(R.string.cancel_countdown_title)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AppLockManager.getInstance().setCountdownLockEnable(false);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent("com.quick.booster.action.alarm");
                            intent.putExtra("alarm_request_type", 8);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(ChildLockerMenuActivity.this,
                                    8, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // Matches the alarm set in onCountdownLock through the same action and
                            // request code.
                            alarmManager.cancel(pendingIntent);

                            //展示取消成功
                            Toast.makeText(ChildLockerMenuActivity.this,
                                    getResources().getString(R.string.cancel_countdown_suc), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }).create().show();
        }
    }
}
