/*
 * Runnable that starts a stored intent from the activity; onEgg schedules it 500 ms after starting
 * the egg shake.
 */
package com.quick.gamebooster.activity;

import android.content.Intent;

class StartActivityTask
	implements Runnable
{

	StartActivityTask(GameBoostActivity gameboostactivity, Intent intent)
	{
		activity = gameboostactivity;
		this.intent = intent;
	}

	public void run()
	{
		activity.startActivity(intent);
	}

	private final GameBoostActivity activity;
	private final Intent intent;
}
