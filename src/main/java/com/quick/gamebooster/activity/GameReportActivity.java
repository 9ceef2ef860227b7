/*
 * Shows a report of recent game usage: it wires a grid and a list adapter, then asks
 * AppUsageTracker for game records. When the listener fires, it copies the records, sums current
 * and previous totals, writes the totals and their percentage change to the layout, and hands the
 * same list to both adapters. Current figures come from each record's rxStats and comparison
 * figures from its txStats, with the bytes field shown as a millisecond runtime. The totals and
 * rates are fields shared by the update methods, so those methods must run in the order refreshAll
 * uses.
 */
package com.quick.gamebooster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.adapter.GameReportAdapter;
import com.quick.gamebooster.adapter.GameReportWeekAdapter;
import com.quick.gamebooster.callback.OnRecordsLoadedListener;
import com.quick.gamebooster.model.AppWeekStats;
import com.quick.gamebooster.traffic.AppUsageTracker;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.TimeUtils;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.ListViewForScrollView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GameReportActivity extends BaseActivity {
    
    /**
     * Maps the parent_type intent extra to the statistics event label logged on entry; an empty
     * extra or a source not in the map logs nothing.
     */
    private static final Map sourceLabels = new HashMap() {{
    	 put("from_data_page", "游戏报告-数据页");
    	 put("from_notification", "游戏报告-通知栏");
    	 put("from_auto_clean", "游戏报告-自动清理通知");
    }};
	
    private AQuery viewHelper;
    
    /**
     * Copy of the last loaded records; null until the tracker's callback fires, which is the only
     * place the totals and adapters are updated from it.
     */
    ArrayList gameRecords;
    private long totalCount = 0;
    private long totalRuntime = 0;
    private GridView gridView;
    private GameReportAdapter gridAdapter;
    public ListViewForScrollView listView;
    private GameReportWeekAdapter listAdapter;
    /**
     * Previous-period totals summed from txStats, compared against totalCount and totalRuntime to
     * get the change rates.
     */
    private long previousCount = 0;
    private long previousRuntime = 0;
    private double countChangeRate = 0;
    private double runtimeChangeRate = 0;
    private AdController adBanner;
    
    private static final DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");

    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        setContentView(R.layout.activity_game_report);
        applyLanguageSetting();
        // loadData reads the context field, which applyLanguageSetting sets, so this call has to
        // follow it.
        loadData();

        String source = getIntent().getStringExtra("parent_type");
        if (!CommonUtil.isEmpty(source) && sourceLabels.containsKey(source)) {
        	Statistics.logEvent((String) (sourceLabels.get(source)));
        }
    }

    private void applyLanguageSetting() {
    	context = this;
    	viewHelper = new AQuery(this);
    	
    	//grid view
    	gridAdapter = new GameReportAdapter(this);
        gridView = (GridView) findViewById(R.id.gamereport_gridview);
        gridView.setAdapter(gridAdapter);
        
        //list view
        listAdapter = new GameReportWeekAdapter(this);
        listView = (ListViewForScrollView) findViewById(R.id.gamereport_listview);
        listView.setAdapter(listAdapter);
    	
        viewHelper.id(R.id.ll_back).clicked(this, "onReturn");
        viewHelper.id(R.id.txt_title).text(getResources().getString(R.string.game_report));
       
        adBanner = new AdController(this,
                new DefaultAdHost(getWindow().getDecorView(), "YOUR_FB_PLACEMENT_ID_GAME_REPORT", "", "游戏报告广告位", true));
    }
    
    private void updateChangeRates() {
    	// relative change of the current totals against the previous period
    	if (previousCount == totalCount || previousCount == 0){
    		countChangeRate = 0;
    	} else 
    		countChangeRate = ((double)(totalCount - previousCount))/previousCount;
    	
    	// A rate of zero counts as rising, so an unchanged or first-period value shows the up
    	// arrow.
    	if(countChangeRate >= 0)
            viewHelper.id(R.id.gamereport_day_count_change_arrow).text(getResources().getString(R.string.up_arrow));
        else
        	viewHelper.id(R.id.gamereport_day_count_change_arrow).text(getResources().getString(R.string.down_arrow));
    	
		 // The formatter gets the absolute value so the sign shows only in the arrow; for example
		 // 4 previous launches and 6 now give (6-4)/4 = 0.5, shown as 50% with an up arrow, while
		 // 8 to 6 gives -0.25, shown as 25% with a down arrow.
		 String strChangePercent = 
				 NumberFormat.getPercentInstance().format(Math.abs(countChangeRate)) ;
		 viewHelper.id(R.id.gamereport_day_count_change_rate).text(strChangePercent);
		 
		 
		 // Same rule for runtime: a previous runtime of 0 would give an infinite rate, so it
		 // yields 0 instead.
		 if (previousRuntime == totalRuntime || previousRuntime == 0){
			 runtimeChangeRate = 0;
	    	} else 
	    		runtimeChangeRate = ((double)(totalRuntime - previousRuntime))/previousRuntime;
		 
		 if(runtimeChangeRate >= 0)
	            viewHelper.id(R.id.gamereport_day_runtime_change_arrow).text(getResources().getString(R.string.up_arrow));
	        else
	        	viewHelper.id(R.id.gamereport_day_runtime_change_arrow).text(getResources().getString(R.string.down_arrow));
	    	
			 String strTime = 
					 NumberFormat.getPercentInstance().format(Math.abs(runtimeChangeRate));			 
			 viewHelper.id(R.id.gamereport_day_runtime_change_rate).text(strTime);		 
    }
    
    private void updateStartGameTitle() {
    	// Sets the placeholder title only when either total is zero; otherwise the layout's own
    	// text is left as it is.
    	if (totalRuntime == 0 || totalCount == 0) 
    		viewHelper.id(R.id.gamereport_start_game_title).text(getResources().getString(R.string.no_game_start));
    }
    
    private void updateTotals() {
    	// Totals are rebuilt from zero on each call, so repeated loads do not add onto earlier
    	// sums.
    	totalCount = 0;
    	totalRuntime = 0;
    	for(AppWeekStats rec : (ArrayList<AppWeekStats>) gameRecords){
    		totalCount += rec.rxStats.count;
    		totalRuntime += rec.rxStats.bytes;
    	}
    	
    	 viewHelper.id(R.id.gamereport_day_count_total).text(String.valueOf(totalCount));
		 viewHelper.id(R.id.gamereport_day_runtime_total).text(TimeUtils.formatMsTime(this, totalRuntime));
		 
		 // Stamps the report with the time it was computed, in the yy-MM-dd HH:mm pattern.
		 long ts = System.currentTimeMillis();
		 viewHelper.id(R.id.gamereport_udpatetime).text(dateFormat.format(new Date(ts)));
		 
		 // Previous totals are reset and refilled here, and updateChangeRates relies on them, so
		 // it must run after this method.
		 previousCount = 0;
		 previousRuntime = 0;
		 
		 for(AppWeekStats rec : (ArrayList<AppWeekStats>) gameRecords) {
			 previousCount += rec.txStats.count;
			 previousRuntime += rec.txStats.bytes;
		 }
    }
    
    final void refreshAll() {
    	updateTotals();
    	updateStartGameTitle();
    	updateChangeRates();
    }
    
    private void loadData() {
    	AppUsageTracker.instance(context).loadGameRunningInfo(new OnRecordsLoadedListener(){

			@SuppressWarnings("unchecked")
			@Override
			public void onDataLoaded(ArrayList recs) {
				// Shallow copy, so adding or removing entries in the tracker's list does not
				// change the list the adapters are given.
				gameRecords = (ArrayList) recs.clone();
				refreshAll();
				notifyDataChanged();
				
			}
        	
        }, 5);
    	
       	
    }

    public void notifyDataChanged(){
    	gridAdapter.setList(gameRecords);
    	gridAdapter.notifyDataSetChanged();
    	
    	listAdapter.setList(gameRecords);
    	listAdapter.notifyDataSetChanged();
    }
    
    public void onReturn(View v) {
        finish();
        // Finishes this screen before starting GameBoostActivity, so the report does not stay on
        // the back stack.
        startActivity(new Intent(this, GameBoostActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through onReturn, so it also opens GameBoostActivity instead
        // of only closing.
        onReturn(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the banner each time the screen returns to the foreground.
        adBanner.refreshAD();
    }

 }
