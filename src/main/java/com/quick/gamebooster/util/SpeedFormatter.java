/*
 * Turns byte counts and elapsed time into per-second speed text, formatting sizes through
 * FileSizeFormatter with the application context.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quick.gamebooster.ApplicationEx;

public class SpeedFormatter {

	/**
	 * 获取网速
	 *
	 * @param bytes 字节数
	 * @param milliseconds 耗时，单位毫秒
	 */
	public static long bytesPerSecondSpeed(long bytes, long milliseconds) {
		// Zero elapsed time yields 0 instead of a division error; otherwise bytes are scaled
		// before the integer division, so 5000 bytes in 2000 ms gives 2500.
		if (milliseconds == 0) {
			return 0;
		} else {
			return (bytes * 1000) / milliseconds;
		}
	}

	/**
	 * 网速转格式化字符串
	 *
	 * @param speed 网速
	 */
	public static String speedToString(long speed) {
		String s = FileSizeFormatter.formatFileSize(ApplicationEx.getInstance().getApplicationContext(), speed, "0B") + "/s";
		return s;
	}

	/**
	 * 网速转格式化字符串，不带小数点
	 *
	 * @param speed 网速
	 */
	public static String speedToStringCeil(long speed) {
		String s = FileSizeFormatter.formatSizeByteNoPoint(ApplicationEx.getInstance().getApplicationContext(), speed, true) + "/s";
		return s;
	}

	/**
	 * 网速转格式化字符串，单位部分带颜色
	 *
	 * @param speed 网速
	 */
	public static SpannableStringBuilder speedToStringForColor(long speed, final int colorRes) {
		final Context applicationContext = ApplicationEx.getInstance().getApplicationContext();
		String[] s = FileSizeFormatter.formatSizeByteByColor(applicationContext, speed, true);
		SpannableStringBuilder spanString = new SpannableStringBuilder();
		// The second element gets the /s suffix and the color span; the first is placed ahead of
		// it with a space.
		s[1] = s[1] + "/s";
		CharSequence text = s[1];
		SpannableString continueReadingText = new SpannableString(text);
		// The span exists for updateDrawState, which sets the color and drops the underline a
		// ClickableSpan draws by default; its onClick does nothing.
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// 默认有下划线，清除掉
				ds.setColor(applicationContext.getResources()
						.getColor(colorRes));
				ds.setUnderlineText(false);
			}
		};
		continueReadingText.setSpan(clickable,
				0, continueReadingText.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spanString.append(s[0] + " ");
		spanString.append(continueReadingText);

		return spanString;
	}
}
