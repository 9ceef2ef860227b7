/*
 * Reports device RAM in bytes through static methods. available() reads the free figure from
 * ActivityManager. total() picks its source by API level: below API 16 it parses the first line of
 * /proc/meminfo, and from 16 up it uses ActivityManager.MemoryInfo.totalMem, where that field
 * exists.
 */
package com.quick.gamebooster.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.test.suitebuilder.annotation.Suppress;

import com.quick.gamebooster.ApplicationEx;

import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Suppress
public class BoostAppStore {
	
	/**
	 * Returns the first line of /proc/meminfo, or null when the file cannot be opened or read; the
	 * return inside finally also discards any exception from close.
	 */
	private static String readMeminfoLine() {
		String line = null;
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile("/proc/meminfo","r");
			line = reader.readLine();
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			return line;
		}
	}
	
	private static long readTotalFromProc() {
		String line = readMeminfoLine();
		// Group 1 takes the first run of digits and group 2 the last two characters of a line
		// ending in B, so "MemTotal: 2048000 kB" gives 2048000 and kB, and the kB branch returns
		// 2048000 * 1024 = 2097152000 bytes.
		Pattern pattern = Pattern.compile("(\\d+).*(.B$)");
		Matcher matcher = pattern.matcher(line);
		matcher.find();
		String numberOnly = matcher.group(1);
		String unit = matcher.group(2);
		Logger.logDebug("memory", numberOnly + ", " + unit);
		long total = Long.parseLong(numberOnly);
		if(unit.equalsIgnoreCase("gb")) {
			total *= 1024 * 1024 * 1024;
		} else if (unit.equalsIgnoreCase("mb")) {
			total *= 1024 * 1024;
		} else if (unit.equalsIgnoreCase("kb")) {
			total *= 1024;
		}
		return total;
	}
	
	@TargetApi(16)
	private static long readTotalFromActivityManager() {
		ActivityManager am = (ActivityManager)ApplicationEx.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.totalMem;
	}
	
	public static long available() {
		ActivityManager am = (ActivityManager)ApplicationEx.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem;
	}
	
	public static long total() {
		if(Build.VERSION.SDK_INT < 16) {
			return readTotalFromProc();	
		} else {
			return readTotalFromActivityManager();
		}
	}
	
}
