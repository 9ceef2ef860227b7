/*
 * Shows the game-folder introduction, rendered from HTML, and closes when OK is tapped.
 */
package com.quick.gamebooster.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quick.gamebooster.R;

public class CustomDialogActivity extends Activity
{
	AQuery query;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_toast);
		
		query = new AQuery(this);
		
		// AQuery binds the click by method name through reflection, so onFinish must stay public
		// and take a View.
		query.id(R.id.btnOK).clicked(this, "onFinish");
		((TextView)findViewById(R.id.txtIntro)).setText(Html.fromHtml(getString(R.string.gamefolder_intro)));
	}
	
	public void onFinish(View view)
	{
		finish();
	}
}
