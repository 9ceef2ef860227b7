/*
 * Timer task that GameKiller runs every 30 seconds: it samples traffic, then kills eligible games
 * under the lockscreen or screen-on rules.
 */
package com.quick.gamebooster.traffic;

import java.util.TimerTask;

class KillCheckTask extends TimerTask {
	final GameKiller gameKiller;

	KillCheckTask(GameKiller gameKiller) {
		this.gameKiller = gameKiller;
	}

	@Override
	public void run() {
		gameKiller.log("check timer fired!");
		gameKiller.sampleTraffic();
		if (gameKiller.screenOff.get()) {
			gameKiller.killOnLockscreen();
		} else {
			gameKiller.killBackgroundGames();
		}
		if (!gameKiller.hasBackgroundGame()) {
			gameKiller.log("nothing to kill, timer cancled!");
			// This cancels the task only; killTimer stays set until stopTimer or startTimer
			// cancels it.
			cancel();
		}
	}
	
}
