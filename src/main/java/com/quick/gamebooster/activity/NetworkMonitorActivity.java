/*
 * Shows a day traffic page and a month traffic page in a ViewPager, with two tab labels and a
 * sliding cursor image under them. onCreate builds the views and pages, wires the click listeners,
 * then logs a statistics event chosen by the launching intent's parent_type extra. A tab click
 * only sets the pager item. The pager's page-selected callback then recolors the labels and slides
 * the cursor through switchTab, and currentIndex records which tab the cursor sits under. Resume
 * and back presses go to whichever page is current.
 */
package com.quick.gamebooster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.adapter.ViewPageProvider;
import com.quick.gamebooster.adapter.ViewPagerAdapter;
import com.quick.gamebooster.page.Page;
import com.quick.gamebooster.page.TrafficDayPage;
import com.quick.gamebooster.page.TrafficMonthPage;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetworkMonitorActivity extends BaseActivity {
	/**
	 * Maps a parent_type extra value to the event label that gets logged; an empty or unknown
	 * value logs nothing.
	 */
	private static final Map pageLabels = new HashMap() {

		{
			put("from_data_page", "流量监控-数据页");
			put("from_game_report", "流量监控-游戏报告");
			put("from_notification", "流量监控-通知栏");
		}
	};

	private TextView gameTab;
	private TextView nonGameTab;

	private int cursorOffset;
	/**
	 * Tab the cursor is currently drawn under, 0 or 1; switchTab reads it to pick the slide
	 * direction and then overwrites it.
	 */
	private int currentIndex = 0;
	private Matrix cursorMatrix = new Matrix();
	private ImageView cursorView;
	private int tabWidth;
	/**
	 * Each page's index in this list matches its pager position; the adapter, onResume and
	 * onBackPressed all look pages up by that index.
	 */
	ArrayList<Page> pages = new ArrayList<Page>();

	ViewPager viewPager;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_moniter_list);
		applyLanguageSetting();
		// Must run after applyLanguageSetting, because the listeners attach to the tab views that
		// method looks up.
		initListeners();

		Intent intent = getIntent();
		String from = intent.getStringExtra("parent_type");
		if (!CommonUtil.isEmpty(from) && pageLabels.containsKey(from)) {
			Statistics.logEvent((String) pageLabels.get(from));
		}
	}

	private void applyLanguageSetting() {
		context = this;
		((TextView) findViewById(R.id.txt_title)).setText(this.getResources().getString(R.string.traffic_monitor));

		viewPager = (ViewPager) findViewById(R.id.layout_content_container);
		// The provider reads pages only when the pager asks for a view, so the list can still be
		// filled further down, after the adapter is set.
		viewPager.setAdapter(new ViewPagerAdapter(2, new ViewPageProvider() {
			@Override
			public View getViewPage(int index) {
				return pages.get(index).getView();
			}
		}));
		gameTab = (TextView) findViewById(R.id.tv_title_game);
		nonGameTab = (TextView) findViewById(R.id.tv_title_non_game);

		cursorView = (ImageView) findViewById(R.id.cursor);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		tabWidth = dm.widthPixels / 2;// 2是页卡数量
		// A quarter of the screen width: with widthPixels 1080, tabWidth is 540 and cursorOffset
		// is 270.
		cursorOffset = (dm.widthPixels / 2) / 2;
		cursorMatrix.setTranslate(cursorOffset, 0); // 将图片偏移到页卡宽度的一半
		cursorView.getLayoutParams().width = tabWidth;
		cursorView.setImageMatrix(cursorMatrix);

		pages.add(new TrafficDayPage(this, R.layout.network_monitor_today_page));
		pages.add(new TrafficMonthPage(this, R.layout.network_monitor_month_page));
		initPageview();
		gameTab.setTextColor(getResources().getColor(R.color.white));
	}

	private void initListeners() {
		gameTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		nonGameTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});

		findViewById(R.id.ll_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void initPageview() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				switchTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	final void switchTab(int position) {
		gameTab.setTextColor(getResources().getColor(position == 0 ? R.color.white : R.color.text_title_bg));
		nonGameTab.setTextColor(getResources().getColor(position == 1 ? R.color.white : R.color.text_title_bg));

		Animation animation = null;
		// Twice cursorOffset, which is one tab width: 540 pixels on a 1080-pixel screen, so the
		// cursor moves exactly from one tab to the other.
		int two_tab_offset = cursorOffset * 2;
		switch (position) {
		case 0:
			if (currentIndex == 1) {
				animation = new TranslateAnimation(two_tab_offset, 0, 0, 0);
			}
			break;
		case 1:
			if (currentIndex == 0) {
				animation = new TranslateAnimation(0, two_tab_offset, 0, 0);
			}
			break;
		}

		currentIndex = position;
		// Keeps the cursor at the animation's end position once the 300 ms slide finishes.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursorView.startAnimation(animation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the page currently shown by the pager refreshes its ad.
		Page page = pages.get(viewPager.getCurrentItem());
		page.refreshAD();
	}

	@Override
	public void onBackPressed() {
		Page page = pages.get(viewPager.getCurrentItem());
		// The page may consume the back press itself; the activity finishes only when the page
		// returns false.
		if (!page.onBackPressed()) {
			finish();
		}
	}
}
