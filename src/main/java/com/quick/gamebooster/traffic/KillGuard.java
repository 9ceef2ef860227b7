/*
 * Per-game flags: spike stat logged, and returned to the foreground since the kill.
 */
package com.quick.gamebooster.traffic;

class KillGuard {
	final GameKiller owner;
	boolean killAllowed;
	boolean entered;
	public KillGuard(GameKiller gk) {
		owner = gk;
		killAllowed = false;
		entered = true;
	}
}
