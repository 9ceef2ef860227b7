/*
 * Facebook ad listener that drives the golden egg ad screen and closes it on failure or after a
 * click. When the activity's current native ad loads, it dims the window, shows and fills the ad
 * container, then schedules the slide-in. An error finishes the activity after two seconds, and a
 * click logs a statistics event and finishes it after one second. Each Handler is created on the
 * calling thread, so the delayed runnables run on that thread's looper.
 */
package com.quick.gamebooster.activity;

import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.Statistics;

import java.util.HashMap;
import java.util.Map;

class GoldenEggAdListener implements AdListener {
	
	final GoldenballsAdActivity activity;
	
	GoldenEggAdListener(GoldenballsAdActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onError(Ad ad, AdError error) {
		Logger.logDebug("golden-egg", "onError");
		new Handler().postDelayed(new GoldenEggErrorCloser(this), 2000);
	}
	
	@Override
	public void onAdLoaded(Ad ad) {
		Logger.logDebug("golden-egg", "onAdLoaded");
		// Loads of any ad other than the activity's current nativeAd are ignored.
		if (activity.nativeAd != null && activity.nativeAd == ad) {
			try {
				if (activity.facebookEggAd != null) {
					activity.getWindow().getAttributes().dimAmount = 0.3f;
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					activity.facebookEggAd.setVisibility(View.VISIBLE);
					// Clears any earlier view registration before inflateAd fills the container
					// again.
					activity.nativeAd.unregisterView();
					activity.inflateAd(activity.nativeAd, activity.adContainer);
					// The AdChoicesView is added once, at index 0, and never while the activity is
					// finishing.
					if (activity.adChoicesView == null && !activity.isFinishing()) {
						activity.adChoicesView = new AdChoicesView(
								activity, activity.nativeAd);
						activity.adContainer.addView(activity.adChoicesView, 0);
					}
				}
			} catch (Exception e) {
			}
			// Still scheduled when the setup above throws, because the exception is caught inside
			// the try.
			new Handler().postDelayed(new GoldenEggAdSlideIn(this), 1500);
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("广告位ID", "彩蛋广告位");
		// A session is opened and closed around this single click event.
		Statistics.onStartSession(ApplicationEx.getInstance());
		Statistics.logEvent("广告位被点击", map);
		Statistics.onEndSession(ApplicationEx.getInstance());
		TaskExecutor.scheduleTaskOnUiThread(1000, new GoldenEggClickCloser(this));
	}
	
	@Override
	public void onLoggingImpression(Ad ad) {
	}
}
