/*
 * Package-level lookups: an app's icon converted to a BitmapDrawable, the package name of the
 * default home app, and a day check that posts a BaseStatEvent on the default EventBus.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.model2.BaseStatEvent;

import de.greenrobot.event.EventBus;

public class PackageUtil {

	private static float baseValue = 0f;

	/**
	 * Returns null on any failure, including an unknown package name or a drawable without
	 * intrinsic size, whose -1 width makes Bitmap.createBitmap throw.
	 */
	public static Drawable getPackageIcon(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			Drawable draw = info.loadIcon(pm);
			// Callers take the icon as a BitmapDrawable; adaptive icons are drawn into one.
			if (!(draw instanceof BitmapDrawable)) {
				Bitmap bitmap = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				draw.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				draw.draw(new Canvas(bitmap));
				draw = new BitmapDrawable(context.getResources(), bitmap);
			}
			return draw;
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
			return null;
		}
	}

	/**
	 * Posts the event when the stored "used_day_base" differs from today's GMT+8 day of year; this
	 * method only reads that preference, so it posts again on each call until something else
	 * stores today's day.
	 */
	public static void sendBaseStatInfo(ApplicationEx application) {
		SharedPreferences prefs = application.getGlobalSettingPreference();
		int nowDayInYear = CommonUtil.getTodayDayInYear();
		if (prefs.getInt("used_day_base", 0) != nowDayInYear) {
			BaseStatEvent event = new BaseStatEvent();
			EventBus.getDefault().post(event);
		}
	}

	public static String getLauncherPackageName(Context context) {
		String packageName = null;
		if (context != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo resolveinfo = context.getPackageManager().resolveActivity(intent, 0);
			if (resolveinfo != null && resolveinfo.activityInfo != null) {
				// A resolved package of "android" yields null, as do a null context and no
				// resolved activity.
				if (!resolveinfo.activityInfo.packageName.equals("android")) {
					packageName = resolveinfo.activityInfo.packageName;
				}
			}
		}
		return packageName;
	}
}
