/*
 * Shows a first-boot hint screen that closes when its root view or its OK button is tapped.
 */
package com.quick.gamebooster.activity;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.quick.gamebooster.R;

public class FirstBootGuideActivity extends BaseActivity
{
    AQuery query;
    
    boolean  shown = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstboot_hint);
        
        query = new AQuery(this);
        
        // Both taps reach onFinish by name, so that method must stay public with a View parameter.
        query.id(R.id.gameboost_root).clicked(this, "onFinish");
        query.id(R.id.btnOK).clicked(this, "onFinish");
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    public void onFinish(View view)
    {
        finish();
    }
}
