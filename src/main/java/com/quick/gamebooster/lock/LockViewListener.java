/*
 * Relays keypad events from a PasswordView to the PasswordLockController that creates it, reading
 * and writing the controller's package-private views and mode directly. Each digit press copies
 * the entry into the controller's display and enables the right footer button at four or more
 * digits. At the right stage it also starts unlock or confirmation without a button press.
 */
package com.quick.gamebooster.lock;

import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;

import thirdparty.locker.view.PasswordViewListener;

class LockViewListener implements PasswordViewListener {

    final PasswordLockController controller;

    LockViewListener(PasswordLockController passwordLockController) {
        controller = passwordLockController;
    }

    @Override
    public void onStart() {

    }

    /**
     * After a deletion setInputText has kept the entry at four digits or fewer, so the right
     * button, which needs four or more, is switched off.
     */
    @Override
    public void onBackButton() {
        controller.rightButton.setEnabled(false);
        controller.setInputText(controller.passwordView.getPassword());
    }

    @Override
    public void onBackButtonLong() {
        controller.rightButton.setEnabled(false);
        controller.setInputText(controller.passwordView.getPassword());
    }

    @Override
    public void onNumberButton(String pass) {

        if (pass.length() > 0) {
            controller.setInputText(pass);
            controller.passwordDotText.setTextColor(controller.activity.getResources().getColor(R.color.text_first_level_color));
        }
        controller.rightButton.setEnabled(pass.length() >= 4);
        // In login mode the check runs as soon as exactly four digits are in, without waiting for
        // the confirm button.
        if (LockMode.LOG_IN == controller.mode && pass.length() == 4) {
            controller.verifyPassword();
        }
        // Right tag 4 marks the confirmation stage set by captureFirstPassword. In the first stage
        // the tag is 3, and the user must press continue.
        if ((LockMode.SET_PASSWORD == controller.mode || LockMode.CHANGE_PASSWORD == controller.mode) && pass.length() >= 4 && controller.rightButton.getTag() == Integer.valueOf(4)) {
            controller.confirmNewPassword();
        }
        // Posted so that, after the calls above, the display is resynced to the view's password,
        // capped at four digits by setInputText.
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controller.setInputText(controller.passwordView.getPassword());
            }
        });
    }

    @Override
    public void onOkButton() {

    }

    @Override
    public void onOkButtonLong() {

    }
}
