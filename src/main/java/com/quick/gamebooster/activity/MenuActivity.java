/*
 * Presents a menu whose items each close it and open the about, settings or whitelist screen,
 * while a tap on the root view just closes it.
 */
package com.quick.gamebooster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.quick.gamebooster.R;

public class MenuActivity extends Activity {
	AQuery query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		this.query = new AQuery(this);
		// AQuery's clicked(handler, name) calls the named public method taking a View by
		// reflection, so renaming any handler below means changing these strings too.
		query.id(R.id.rootView).clicked(this, "onFinish");
		query.id(R.id.menuAbout).clicked(this, "onAbout");
		query.id(R.id.menuSetting).clicked(this, "onSettings");
		query.id(R.id.menuWhitelist).clicked(this, "onWhiteList");
	}

	public void onAbout(View view) {
		// The menu finishes before starting the target screen, so pressing back from that screen
		// does not return to the menu.
		finish();
		Intent i = new Intent(this, AboutUsActivity.class);
		startActivity(i);
	}

	public void onSettings(View view) {
		finish();
		Intent i = new Intent(this, SettingActivity.class);
		startActivity(i);
	}

	public void onWhiteList(View view) {
		finish();
		Intent i = new Intent(this, WhiteListAddActivity.class);
		startActivity(i);
	}

	public void onFinish(View view) {
		finish();
	}
	
}
