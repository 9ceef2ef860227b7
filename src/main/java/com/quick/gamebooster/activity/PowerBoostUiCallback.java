/*
 * Main-thread handler for the activity's messages: 1 hides the scan text and starts the boost, and
 * 3 shows the icon of the app being stopped. Message 2 drops the app just stopped and then either
 * stops the next one or ends the queue and launches the rocket. It changes the activity's fields
 * directly and returns true for every message, including unknown ones.
 */
package com.quick.gamebooster.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.PackageUtil;
import com.quick.gamebooster.util.TraceUtils;

class PowerBoostUiCallback implements Handler.Callback {

	public boolean handleMessage(Message message) {
		Logger.d("PowerBoostActivity", TraceUtils.getFileLineMethod()
				+ message.what);
		switch (message.what) {
		default:
			break;

		case 1:
			activity.overlayView.findViewById(R.id.text_view).setVisibility(
					android.view.View.GONE);
			activity.startBoostAnimation();
			break;

		case 2:
			// notifyAll below must be called while holding killerTask's monitor, which this block
			// takes.
			synchronized (activity.killerTask) {
				AppItem doneItem = activity.killerTask.item;
				activity.appsToKill.remove(doneItem);
				activity.rotateAnim.cancel();
				activity.overlayView.findViewById(R.id.image_cleanapp).startAnimation(
						activity.iconDisappearAnim);
				// When the last app is done, this clears running, wakes any thread waiting on
				// killerTask, saves the boost time and shows the rocket, which is launched 500 ms
				// later.
				if (activity.appsToKill.size() == 0) {
					activity.finishActivity(1024);
					activity.overridePendingTransition(0, 0);
					activity.killerTask.running = false;
					activity.killerTask.notifyAll();
					activity.saveBoostTime();
					activity.iconDisappearAnim.cancel();
					activity.overlayView.findViewById(R.id.image_cleanapp)
							.setVisibility(View.INVISIBLE);
					activity.overlayView.findViewById(R.id.gameboost_rocket)
							.setVisibility(View.VISIBLE);
					activity.uiHandler.postDelayed(new PowerBoostRocketLaunch(this), 500L);
				} else {
					AppItem nextItem = (AppItem) activity.appsToKill.get(0);
					activity.killApp(nextItem);
				}
			}
			break;

		case 3:
			// message.obj is the AppItem that killApp sent.
			AppItem cleanItem = (AppItem) message.obj;
			activity.overlayView.findViewById(R.id.image_view1).startAnimation(
					activity.rotateAnim);
			ImageView imageview = (ImageView) activity.overlayView
					.findViewById(R.id.image_cleanapp);
			imageview.setImageDrawable(PackageUtil.getPackageIcon(activity,
					cleanItem.packageName));
			imageview.startAnimation(activity.slideInAnim);
			imageview.setVisibility(View.VISIBLE);
			break;
		}
		return true;
	}

	PowerBoostUiCallback(PowerBoostActivity boostActivity) {
		super();
		activity = boostActivity;
	}

	final PowerBoostActivity activity;
}
