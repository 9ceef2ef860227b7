/*
 * Connects keypad events to the AppLockManager that owns it. Each digit entry updates the dot
 * preview, a fourth digit triggers checkPassword, and back presses re-read the preview from
 * passwordView.
 */
package com.quick.gamebooster.traffic;

import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;

import thirdparty.locker.view.KeypadListener;

/**
 * 应用锁键盘监听器
 */
class LockKeypadListener implements KeypadListener
{

    LockKeypadListener(AppLockManager manager)
    {
        super();
        owner = manager;
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onNumberButton(String s)
    {
        // A non-empty entry updates the preview and recolors the dot text. At exactly four
        // characters the password is checked at once, without waiting for OK.
        int len = s.length();
        if ( len > 0 )
        {
            owner.setPasswordPreview(s);
            owner.passwordDotText.setTextColor(owner.app.getResources().getColor(R.color.text_first_level_color));
        }

        if ( len == 4 )
        {
        	owner.checkPassword();
        }

        // This re-reads passwordView on the UI thread. The preview then shows the view's password
        // as it stands when the task runs, not the string passed in.
        TaskExecutor.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                owner.setPasswordPreview(owner.passwordView.getPassword());
            }
        });
    }

    @Override
    public void onOkButton()
    {

    }

    @Override
    public void onOkButtonLong()
    {

    }

    @Override
    public void onBackButton()
    {
    	owner.setPasswordPreview(owner.passwordView.getPassword());
    }

    @Override
    public void onBackButtonLong()
    {
    	owner.setPasswordPreview(owner.passwordView.getPassword());
    }

    final AppLockManager owner;

}
