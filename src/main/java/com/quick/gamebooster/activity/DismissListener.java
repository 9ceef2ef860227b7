/*
 * Click listener that dismisses the activity's create-widget dialog; initCreateWidgetDialog
 * attaches it to that dialog's confirm button.
 */
package com.quick.gamebooster.activity;

import android.view.View;

class DismissListener
	implements View.OnClickListener
{

	DismissListener(GameBoostActivity gameboostactivity)
	{
		activity = gameboostactivity;
	}

	public void onClick(View view)
	{
		activity.createWidgetDialog.dismiss();
	}

	private final GameBoostActivity activity;
}
