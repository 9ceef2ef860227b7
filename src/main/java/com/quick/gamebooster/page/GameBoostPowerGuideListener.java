/*
 * Handles the two answers of a power boost reminder dialog for the game in the page's
 * currentGamePackage. Confirming opens the settings activity with extras asking it to run the
 * power boost guide for that package. Cancelling logs a fixed statistics event and starts the game
 * at once.
 */
package com.quick.gamebooster.page;

import android.content.Intent;

import com.quick.gamebooster.activity.SettingActivity;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.CleanDialogListener;

class GameBoostPowerGuideListener implements CleanDialogListener {

	final GameBoostPage page;

	GameBoostPowerGuideListener(final GameBoostPage page) {
		super();
		this.page = page;
	}

	@Override
	public void onOK() {
		final Intent intent = new Intent(this.page.activity, SettingActivity.class);
		intent.putExtra("auto_run_power_boost_guide", true);
		intent.putExtra("auto_boost_game", this.page.currentGamePackage);
		this.page.activity.startActivity(intent);
	}

	@Override
	public void onCancel() {
		Statistics.logEvent("\u7528\u6237\u53d6\u6d88\u5f3a\u529b\u52a0\u901f\u63d0\u9192");
		this.page.startGame(this.page.currentGamePackage);
	}
}
