/*
 * Drives a four-digit passcode screen laid over an activity. showPasswordView decides from stored
 * preferences whether the cover may appear and builds the keypad once; hidePasswordView removes
 * the cover and posts a hide notifier. Setting or changing a passcode has two stages: an entry
 * taken by captureFirstPassword and a repeat checked by confirmNewPassword. The footer buttons'
 * tags (left 1 or 2, right 3 or 4) record the stage for onClick and LockViewListener. Unlocking
 * compares the entry with the LockSettings password and stores the unlock time, which
 * canShowPasswordView uses to skip the lock for a minute.
 */
package com.quick.gamebooster.lock;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;

import thirdparty.locker.settings.LockPreferenceEditor;
import thirdparty.locker.settings.LockSettings;
import thirdparty.locker.view.PasswordDotText;
import thirdparty.locker.view.PasswordView;
import thirdparty.locker.view.PasswordViewListener;

public class PasswordLockController implements View.OnClickListener {

    /**
     * Package-private so LockViewListener can read the entry, update the dot text and toggle the
     * right button.
     */
    PasswordView passwordView;
    PasswordDotText passwordDotText;
    Button leftButton;
    Button rightButton;
    private TextView footerText;
    /**
     * Holds the first four digits between captureFirstPassword and confirmNewPassword;
     * returnToFirstEntry puts them back on screen.
     */
    private String firstPassword;
    private LinearLayout footerButtons;
    private ViewGroup lionLockView;
    private ViewGroup footerContent1;
    private ViewGroup footerContent;
    private PasswordViewListener passwordListener;
    PasswordViewHideListener hideListener;
    private LockSettings lockSettings;
    private RelativeLayout coverView;
    /**
     * Starts as LOG_IN and returns to it on every hide. showPasswordView sets it before
     * canShowPasswordView reads it.
     */
    LockMode mode = LockMode.LOG_IN;
    /**
     * Guards initViews so that views are looked up and the keypad is inflated only once per
     * controller.
     */
    private boolean initialized = false;
    Activity activity;

    public PasswordLockController(Activity activity, PasswordViewHideListener cb) {
        this.activity = activity;
        hideListener = cb;
    }

    /**
     * True when the preference store reports a non-empty current password; needs no controller
     * instance.
     */
    public static boolean isPasswordStored(Context context) {
        LockPreferenceEditor editor = new LockPreferenceEditor(context);
        return !editor.isCurrentPasswordEmpty();
    }

    public LockMode currentMode() {
        return mode;
    }

    /**
     * The mode is stored even when the view is refused, so currentMode then reports the requested
     * mode.
     */
    public boolean showPasswordView(LockMode newMode) {
        mode = newMode;
        boolean result = true;
        if (canShowPasswordView()) {
            initViews();
            setCoverVisible(true);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * coverView is assigned only in initViews, so this expects an earlier successful
     * showPasswordView.
     */
    public void hidePasswordView() {
        mode = LockMode.LOG_IN;
        setCoverVisible(false);
        TaskExecutor.runOnUiThread(new PasswordViewHideNotifier(PasswordLockController.this));
    }

    private View findView(int res) {
        return activity.findViewById(res);
    }

    private boolean canShowPasswordView() {
        LockPreferenceEditor pref = new LockPreferenceEditor(activity);
        long now = System.currentTimeMillis();
        boolean firstTime = false;
        // Whole seconds are computed with long division before widening to float. For example,
        // 90,500 ms gives 90, which is over 60.
        float secondsSinceUnlock = 0;
        if (pref.getLongOrNull(R.string.pref_key_powerclean_unlocktime) == null) {
            firstTime = true;
        } else {
            secondsSinceUnlock = (now - pref.getLongOrNull(R.string.pref_key_powerclean_unlocktime)) / 1000;
        }
        LockSettings settings = new LockSettings(activity);
        // Login shows only when a password exists, an unlock time is stored and more than 60
        // seconds have passed. Setting shows only when no password exists, and change mode always
        // shows.
        return (!firstTime && settings.password != null && secondsSinceUnlock > 60) ||
                (settings.password == null && LockMode.SET_PASSWORD == mode) || LockMode.CHANGE_PASSWORD == mode;
    }

    private void initViews() {

        // Runs once per controller, so the button tags and labels follow the mode of the first
        // successful show. Later shows with another mode keep them.
        if (!initialized) {
            coverView = (RelativeLayout) findView(R.id.layout_coverView);
            lionLockView = (ViewGroup) findView(R.id.lock_lionlockview);
            footerButtons = (LinearLayout) findView(R.id.lock_footer_buttons);
            leftButton = (Button) findView(R.id.lock_footer_b_left);
            rightButton = (Button) findView(R.id.lock_footer_b_right);
            footerText = (TextView) findView(R.id.lock_tv_footer);
            footerContent1 = (ViewGroup) findView(R.id.lock_tv_footer_content1);
            footerContent = (ViewGroup) findView(R.id.lock_tv_footer_content);

            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            rightButton.setEnabled(false);

            // Set and change start at the first-entry stage (right tag 3, Continue). Login uses
            // right tag 4, so the right button verifies.
            if (mode == LockMode.SET_PASSWORD || LockMode.CHANGE_PASSWORD == mode) {
                leftButton.setTag(1);
                rightButton.setTag(3);
                leftButton.setText(R.string.button_cancel);
                rightButton.setText(R.string.button_continue);
            } else {
                leftButton.setTag(1);
                rightButton.setTag(4);
                rightButton.setText(R.string.button_confirm);
            }

            lockSettings = new LockSettings(activity);
            setupNumberPad();

            initialized = true;
        }
    }

    private void setCoverVisible(boolean b) {
        coverView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void setupNumberPad() {

        LayoutInflater inflater = LayoutInflater.from(activity);
        // An earlier controller's keypad would stay on top and take the taps.
        lionLockView.removeAllViews();
        inflater.inflate(R.layout.view_lock_number, lionLockView, true);
        passwordView = (PasswordView) lionLockView.findViewById(R.id.passwordView);
        passwordView.setButtonTextColors(R.color.ripple_circle_textc);
        passwordDotText = (PasswordDotText) findView(R.id.tv_password);
        passwordDotText.setTextColor(activity.getResources().getColor(R.color.text_first_level_color));
        passwordView.setTactileFeedbackEnabled(lockSettings.tactileFeedback);
        passwordView.setSwitchButtons(lockSettings.switchButtons);
        passwordView.setVisibility(View.VISIBLE);
        // A new listener bound to this controller is attached on each setup.
        passwordListener = new LockViewListener(this);
        passwordView.setListener(passwordListener);
        passwordView.setPassword("");
        passwordDotText.setText("");
        footerText.setText("");
        if (lockSettings.password != null && LockMode.CHANGE_PASSWORD != mode) { // unlock
            // INVISIBLE hides the login footer buttons but keeps their space in the layout.
            footerButtons.setVisibility(View.INVISIBLE);
            footerContent1.setVisibility(View.VISIBLE);
            passwordDotText.setVisibility(View.VISIBLE);
            footerText.setText(R.string.password_input_tips);
            passwordView.clearPassword();
        } else {    // set or change the passcode
            footerContent.setVisibility(View.VISIBLE);
            footerButtons.setVisibility(View.VISIBLE);
            passwordDotText.setVisibility(View.VISIBLE);
            footerContent1.setVisibility(View.VISIBLE);
            footerText.setText(R.string.password_change_head);
        }


    }

    /**
     * 返回第一次输入
     */
    private void returnToFirstEntry() {
        // Restores the first entry so it can be continued again. The right button gets tag 3
        // back, which onClick reads.
        passwordView.setPassword(firstPassword);
        passwordDotText.setText(firstPassword);
        footerText.setText(R.string.password_change_head);
        leftButton.setText(R.string.button_cancel);
        rightButton.setText(R.string.button_continue);
        leftButton.setTag(1);
        rightButton.setTag(3);
        // The restored entry has four digits, so continuing is allowed at once.
        rightButton.setEnabled(true);
    }

    private void captureFirstPassword() {
        // Needs at least four digits. The right button that leads here is enabled only from four
        // digits on.
        firstPassword = passwordView.getPassword().substring(0, 4);
        passwordView.setPassword("");
        passwordDotText.setText("");
        footerText.setText(R.string.password_change_confirm);
        leftButton.setText(activity.getResources().getString(R.string.button_back));
        rightButton.setText(activity.getResources().getString(R.string.button_confirm));
        rightButton.setEnabled(false);
        // Left tag 2 makes the left button go back to the first entry; right tag 4 makes both
        // digit entry and the right button confirm.
        leftButton.setTag(2);
        rightButton.setTag(4);
    }

    void setInputText(String str) {
        // Keeps both the dot text and the view at four digits; for example, "12345" becomes
        // "1234".
        if (str.length() > 4) {
            str = str.substring(0, 4);
        }
        passwordDotText.setText(str);
        passwordView.setPassword(str);
    }

    final void confirmNewPassword() {
        String confirmPassword = passwordView.getPassword().substring(0, 4);
        if (!confirmPassword.equals(firstPassword)) {
            Toast.makeText(activity, R.string.password_change_not_match, Toast.LENGTH_SHORT)
                    .show();
            // On a mismatch only the repeat is cleared; firstPassword and the confirmation stage
            // stay, so the user can type the repeat again.
            passwordView.setPassword("");
            rightButton.setEnabled(false);
        } else {
            LockPreferenceEditor pref = new LockPreferenceEditor(activity);
            pref.put(R.string.pref_key_password, confirmPassword);
            pref.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password);
            pref.apply();
            // Saving also stamps the unlock time, so a login request within the next 60 seconds is
            // not shown.
            pref.put(R.string.pref_key_powerclean_unlocktime, System.currentTimeMillis());
            pref.apply();

            CharSequence modeMessage = (mode == LockMode.CHANGE_PASSWORD) ? activity.getResources().getText(R.string.password_change_saved) :
                    activity.getResources().getText(R.string.password_first_set_saved);
            String toastMessage = modeMessage + ": \"" + confirmPassword + "\"";

            Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();

            // Reloaded so that verifyPassword compares against the password just saved.
            lockSettings = new LockSettings(activity);
            mode = LockMode.LOG_IN;
            hidePasswordView();
        }
    }

    final void verifyPassword() {
        // Compares the whole entry with the stored password. LockViewListener calls this at
        // exactly four digits in login mode.
        if (passwordView.getPassword().equals(lockSettings.password)) {
            // 解锁成功 设置清理时间
            long now = System.currentTimeMillis();
            LockPreferenceEditor pref = new LockPreferenceEditor(activity);
            pref.put(R.string.pref_key_powerclean_unlocktime, now);
            pref.apply();

            passwordView.clearPassword();
            if (LockMode.SET_PASSWORD == mode || LockMode.CHANGE_PASSWORD == mode) {
                mode = LockMode.LOG_IN;
            } else { //正常解锁应用
                footerContent1.setVisibility(View.GONE);
            }
            hidePasswordView();
        } else {
            // The error color stays until the next digit, when LockViewListener restores the
            // normal color.
            passwordDotText.setTextColor(activity.getResources().getColor(R.color.patch_err));
            Toast.makeText(activity, R.string.locker_invalid_password,
                    Toast.LENGTH_SHORT).show();
            passwordView.clearPassword();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_footer_b_left:
                // The boxed tag is compared by identity, which matches because setTag boxes these
                // small ints through the same Integer.valueOf cache. Tag 1 finishes the activity
                // in SET_PASSWORD and otherwise hides the lock; tag 2 goes back to the first
                // entry.
                if (leftButton.getTag() == Integer.valueOf(1)) {
                    if (LockMode.SET_PASSWORD == mode) {
                        activity.finish();
                    } else {
                        hidePasswordView();
                    }
                } else {
                    returnToFirstEntry();
                }
                break;
            case R.id.lock_footer_b_right:
                // Tag 3 captures the first entry. Tag 4 confirms a new password or, in login mode,
                // verifies.
                if (rightButton.getTag() == Integer.valueOf(3)) {
                    captureFirstPassword();
                } else {
                    if (LockMode.SET_PASSWORD == mode || LockMode.CHANGE_PASSWORD == mode) {
                        confirmNewPassword();
                    } else {
                        verifyPassword();
                    }
                }
                break;
        }

    }

}
