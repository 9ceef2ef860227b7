/*
 * Asks whether the game named by the packageName extra should be added to automatic boosting,
 * showing its app name in HTML. OK posts two events for the package and closes. Cancel raises the
 * package's stored confirm count by one and closes. A tap on the root view closes with neither.
 */
package com.quick.gamebooster.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model2.NameFlagB;
import com.quick.gamebooster.model2.NamedFlag;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Statistics;

import de.greenrobot.event.EventBus;

public class DialogActivity extends BaseActivity
{
	AQuery query;
	String packageName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		
		query = new AQuery(this);
		
		// Handlers are bound by method name, so onFinish, onCancel and onOK must keep these names
		// and a View parameter.
		query.id(R.id.rootView).clicked(this, "onFinish");
		query.id(R.id.btnCancel).clicked(this, "onCancel");
		query.id(R.id.btnOK).clicked(this, "onOK");
		
        packageName = getIntent().getStringExtra("packageName");
        
        ((TextView)findViewById(R.id.contentText)).setText(
        Html.fromHtml(
        getString(R.string.add_game_boost
        ,  AppManagerUtil.getNameByPackage(this, this, packageName))));
	}
	
	public void onFinish(View view)
	{
		finish();
	}
	
	public void onOK(View view)
	{
		Statistics.logEvent("游戏加速-添加到自动加速");

		// The package is posted with false in a NameFlagB, then with true in a NamedFlag.
		EventBus.getDefault().post(new NameFlagB(packageName, false));
		EventBus.getDefault().post(new NamedFlag(packageName, true));
		finish();
	}
	
	public void onCancel(View view)
	{
		Statistics.logEvent("游戏加速-取消添加到自动加速");
		
		// Read and written by package name; the new count is the stored one plus one.
		int count = ApplicationEx.getInstance().boostDatabase.getConfirmCount(packageName);
		ApplicationEx.getInstance().boostDatabase.setConfirmCount(packageName, count + 1);
		
		finish();
	}
}
