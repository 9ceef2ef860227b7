/*
 * Stateless helpers: day-of-year lookups, dp-to-pixel rounding, an MD5 hex digest, splitting a
 * millisecond span into hours and minutes, a null-or-empty test, and a clickable red span that
 * forwards taps to a callback.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;

import com.quick.gamebooster.R;
import com.quick.gamebooster.callback.ClickListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

public class CommonUtil {

	/**
	 * Day of year, starting at 1, in the fixed GMT+8 zone, so it rolls over at the same instant on
	 * every device whatever its own zone.
	 */
	public static int getTodayDayInYear() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        cal.setTimeInMillis(System.currentTimeMillis());
		int DayInYear = cal.get(Calendar.DAY_OF_YEAR);
		return DayInYear;
	}

	/**
	 * Same as getTodayDayInYear but in the device's default zone, so the two can differ by one
	 * near midnight.
	 */
	public static int getTodayDayInYear1() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int DayInYear = cal.get(Calendar.DAY_OF_YEAR);
		return DayInYear;
	}

	/**
	 * 将dp值转换为px
	 */
	public static int dpToPx(Context context, int dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 before truncating rounds to nearest for non-negative values: 10dp at density
		// 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dipValue * metrics.density + 0.5f);
	}

	public static String MD5Encode(String password) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(password.getBytes());
			StringBuffer sb = new StringBuffer();
			for (byte b : bytes) {
				String temp = Integer.toHexString(b & 0xff);
				// Bytes below 0x10 give one hex digit and get a leading 0, so the result is always
				// 32 characters.
				if (temp.length() == 1) {
					sb.append(0);
				}
				sb.append(temp);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		}
		return null;
	}

	public static long[] getHMStringByTime(long totalSecond) {
		// The input is divided as milliseconds: 5,400,000 gives hour 1 and minute 30 + 1 = 31; the
		// +1 means minute is never 0.
		long hour = totalSecond / (1000 * 60 * 60);
		long minute = totalSecond % (1000 * 60 * 60) / (1000 * 60) + 1;
		return new long[] { hour, minute };
	}

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static SpannableString createSpannable(final Context context, CharSequence text, int start, int end, final int rid, int flag, final ClickListener listener) {
		SpannableString spannableString = new SpannableString(text);
		// An end of -1 stands for the end of the text; start and flag go to setSpan unchanged.
		if (end == -1) {
			end = spannableString.length();
		}
		spannableString.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if (listener != null) {
					listener.onClick();
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(context.getResources().getColor(R.color.red));
				ds.setUnderlineText(false);
			}
		}, start, end, flag);
		return spannableString;
	}

}
