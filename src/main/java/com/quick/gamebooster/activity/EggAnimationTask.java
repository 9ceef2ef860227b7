/*
 * Runnable that plays the golden-egg shake animation on the egg button; onResume schedules it 200
 * ms later, once per process.
 */
package com.quick.gamebooster.activity;

import android.view.animation.AnimationUtils;

import com.quick.gamebooster.R;

class EggAnimationTask
	implements Runnable
{

	EggAnimationTask(GameBoostActivity gameboostactivity)
	{
		activity = gameboostactivity;
	}

	public void run()
	{
		activity.viewQuery.id(R.id.eggButton).animate(AnimationUtils.loadAnimation(activity, R.anim.golden_egg_shake));
	}

	private final GameBoostActivity activity;
}
