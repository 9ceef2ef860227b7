/*
 * Holds one tracked package's play session. It records the lifecycle state, the calendar fields
 * captured when the session was created, whether its clock is running, and the milliseconds of
 * runtime accumulated so far.
 */
package com.quick.gamebooster.traffic;

class AppSession {

	final AppUsageTracker owner;

	String packageName;

	int state;

	CalendarStamp dailyStamp;
	
	boolean running;
	TimeRecord timeRecord;
	long runtime;

	public AppSession(AppUsageTracker tracker, String packageName) {
		this.owner = tracker;
		this.packageName = packageName;
		this.dailyStamp = new CalendarStamp(owner);
		this.timeRecord = new TimeRecord(owner);
		this.state = STATE_NA;
		this.runtime = 0;
	}
	
	/*
	 * 0 N/A 1 启动游戏时 2 切换游戏到前台时 3 切换游戏到后台时 4 退出游戏时
	 */
	public static final int STATE_NA = 0;
	public static final int STATE_START = 1;
	public static final int STATE_FOREGROUND = 2;
	public static final int STATE_BACKGROUND = 3;
	public static final int STATE_EXIT = 4;
	
}
