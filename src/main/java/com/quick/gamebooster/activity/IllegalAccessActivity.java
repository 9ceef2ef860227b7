/*
 * Lists the recorded illegal access entries for the package named in the package_name extra. The
 * entries are fetched from LockStore and sorted on a background thread through TaskExecutor. The
 * UI thread then either refreshes the ad and fills the list with IllegalAccessAdapter, or shows
 * the no-access message and hides the scroll view. A statistics event is logged when parent_type
 * names a known source.
 */
package com.quick.gamebooster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.lock.LockStore;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.ListScrollView;
import com.quick.gamebooster.view.ViewCache;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IllegalAccessActivity extends BaseActivity {

	List illegalAccessList;

	AdController adManager;

	/**
	 * Maps the parent_type extra to the label that is logged; any other value logs nothing.
	 */
	private static final Map parentTypeLabels=new HashMap(){{
		put("from_child_locker", "非法访问-儿童锁");
		put("from_notification", "非法访问-通知栏");
	}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list_page);

		final String packageName = getIntent().getStringExtra("package_name");

		TextView tv = (TextView) findViewById(R.id.txt_title);
		tv.setText(R.string.illegal_access_page);
		findViewById(R.id.ll_back).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Built before the background task starts, so refreshAD on the UI thread finds it set.
		adManager = new AdController(this, new DefaultAdHost(getWindow().getDecorView(), "YOUR_FB_PLACEMENT_ID", "", "非法访问", true));

		// Loading and sorting run off the UI thread, and view changes are posted back with
		// runOnUiThread because Android views may only be touched on the UI thread.
		TaskExecutor.run(new Runnable() {

			@Override
			public void run() {
				illegalAccessList = LockStore.getInstance()
						.getIllegalAccessInfoListByName(packageName);
				// Sorts the list returned by LockStore in place.
				Collections.sort(illegalAccessList, comparator);
				TaskExecutor.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A non-empty list hides the loading text and shows the adapter; an empty
						// one reuses the loading view for the no-access message.
						if (illegalAccessList.size() > 0) {
							adManager.refreshAD();
							((TextView) ViewCache.get(getWindow().getDecorView(), R.id.loading_view)).setVisibility(View.GONE);
							((ListView) ViewCache.get(getWindow().getDecorView(), R.id.data_list)).setAdapter(
                                    new IllegalAccessAdapter(
                                            IllegalAccessActivity.this));
						} else {
							((TextView) ViewCache.get(getWindow().getDecorView(), R.id.loading_view)).setVisibility(View.VISIBLE);
							((TextView) ViewCache.get(getWindow().getDecorView(), R.id.loading_view)).setText(R.string.no_illegal_access_tips);
							((ListScrollView) ViewCache.get(getWindow().getDecorView(), R.id.gameboost_scrollview)).setVisibility(View.GONE);
						}
					}
				});
			}
		});

		// Logged on every onCreate, independently of whether the list turns out empty.
		String parentType = getIntent().getStringExtra("parent_type");
		if(!CommonUtil.isEmpty(parentType) && parentTypeLabels.containsKey(parentType)){
			Statistics.logEvent((String) parentTypeLabels.get(parentType));
		}
	}

	/**
	 * Field initializers run during construction, before onCreate, so the background task can
	 * already use it.
	 */
	BlockTimeComparator comparator = new BlockTimeComparator(this);

	/**
	 * Shared by every instance; the pattern gives a 24-hour time with seconds.
	 */
	final static DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

}
