/*
 * Receives update-check results from the handler passed to NotifyHelper.checkUpdate. For what 123
 * with a non-null, updatable result whose info reports isGooglePlay, it stores the checker on the
 * activity, dismisses any earlier dialog and shows a new one unless the activity is finishing.
 * Every what-123 message clears updateChecking so onResume may check again; other what values are
 * ignored and leave the flag set.
 */
package com.quick.gamebooster.activity;

import android.os.Handler;
import android.os.Message;

import com.appupdate.lib.checker.UpdateChecker;
import com.quick.gamebooster.view.dialog.UpdateDialog;
import com.quick.gamebooster.util.Logger;

class UpdateHandler extends Handler
{

	UpdateHandler(GameBoostActivity gameboostactivity)
	{
		activity = gameboostactivity;
	}

	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 123:
			UpdateChecker checkUpdate = (UpdateChecker)msg.obj;
			if(checkUpdate != null && checkUpdate.getUpdateInfo().isGooglePlay() && checkUpdate.isUpdatable())
			{
				activity.updateInfo = checkUpdate;
				if(activity.updateDialog != null)
					activity.updateDialog.dismiss();
				activity.updateDialog = new UpdateDialog(activity, activity.updateInfo);
				activity.updateDialog.setCanceledOnTouchOutside(true);
				if(activity != null && !activity.isFinishing())
				{
					try
					{
						activity.updateDialog.show();
					}
					catch(Exception e)
					{
						Logger.d("error", e.getStackTrace().toString());
					}
				}
				activity.updateChecking = false;
				break;
			}
			activity.updateChecking = false;
			break;
		}
	}

	private final GameBoostActivity activity;
}
