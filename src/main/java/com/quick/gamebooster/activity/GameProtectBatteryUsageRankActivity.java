/*
 * Lists apps by battery usage. onCreate sets up the list adapter over rankList, creates the ad
 * controller and starts BatteryUsageRankTask through TaskExecutor. That task fills data and
 * totalConsumption on a background thread, and BatteryUsageRankApplier then calls notifyChange on
 * the UI thread. The fields are package-private so those two classes can reach them.
 */
package com.quick.gamebooster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.NetworkStats;
import com.quick.gamebooster.model.SpeedRecord;

import java.util.ArrayList;

public class GameProtectBatteryUsageRankActivity extends BaseActivity {

	/**
	 * Sum of all record sizes, written only by BatteryUsageRankTask; it is the divisor for each
	 * record's share.
	 */
	long totalConsumption;
	public BatteryUsageRankAdapter adapter;
	public ListView listView;
	/**
	 * The adapter holds this list, so notifyChange refills it in place rather than assigning a new
	 * one.
	 */
	public ArrayList<SpeedRecord> rankList = new ArrayList<SpeedRecord>();
	private AQuery query;
	AdController adView;
	NetworkStats data;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common_list_page);
		query = new AQuery(this);
		query.id(R.id.ll_back).clicked(this, "onReturn");
		query.id(R.id.txtIntro).text(R.string.battery_usage_rank);
		query.id(R.id.txt_title).text(getResources().getString(R.string.battery_usage_rank));
		adapter = new BatteryUsageRankAdapter(this, this, rankList);
		listView = (ListView) this.findViewById(R.id.data_list);
		listView.setAdapter(adapter);
		// The ad is created before the task starts, so BatteryUsageRankApplier finds adView set
		// when it calls refreshAD.
		adView = new AdController(this, new BatteryRankAd(this,
				this.getWindow().getDecorView(),
				"YOUR_FB_PLACEMENT_ID_BATTERY_RANK", "",
				"游戏保护报告耗电排行广告位", true));
		TaskExecutor.run(new BatteryUsageRankTask(this));
	}


	public void notifyChange(ArrayList<SpeedRecord> appPkgList) {
		// Hides the loading text as well, even though BatteryUsageRankApplier hides it too.
		query.id(R.id.loading_view).getView()
				.setVisibility(View.GONE);
		rankList.clear();
		rankList.addAll(appPkgList);
		adapter.notifyDataSetChanged();
	}

	public void onReturn(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
