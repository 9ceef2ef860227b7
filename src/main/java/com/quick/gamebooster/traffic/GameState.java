/*
 * Per-package record in GameKiller's map: state (1 foreground, 2 background), running flag,
 * timestamps, plus its traffic sample and kill guard.
 */
package com.quick.gamebooster.traffic;

class GameState {
	final GameKiller owner;
	String packageName;
	boolean running;
	TrafficSample2 traffic;
	KillGuard guard;
	long killTime;
	int state;
	int prevState;
	long startTime;
	long lastSeen;  // timestamp

	public GameState(GameKiller gk) {
		owner = gk;
		running = true;
		state = 0;
		prevState = 0;
		startTime = 0;
		lastSeen = 0;
		traffic = new TrafficSample2(gk);
		guard = new KillGuard(gk);
	}
}
