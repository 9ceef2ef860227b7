/*
 * Shows the game protection report. onCreate binds click handlers by method name, creates the ad
 * controller, starts a two-second Timer and fills every report row once from BatteryMonitor's
 * saved stats. After that, GameProtectStatusTick and GameProtectStatusUpdate keep the temperature,
 * memory and battery rows current. An IdHolder event on EventBus sets originalTemperature, which
 * caps the temperature shown and is passed to the cooling screen. onDestroy unregisters from
 * EventBus and cancels the timer, so ticks stop once the screen is gone.
 */
package com.quick.gamebooster.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.model.AppStat;
import com.quick.gamebooster.model.NetworkStats;
import com.quick.gamebooster.model.SpeedRecord;
import com.quick.gamebooster.model2.IdHolder;
import com.quick.gamebooster.model2.PairInt;
import com.quick.gamebooster.traffic.BatteryMonitor;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.FileSizeFormatter;
import com.quick.gamebooster.util.BoostAppStore;
import com.quick.gamebooster.util.SpeedFormatter;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.ThermalHelper;
import com.quick.gamebooster.util.TimeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class GameProtectActivity extends BaseActivity {
	/**
	 * Maps the "parent_type" extra to the event name logged in onCreate; an empty or unknown
	 * origin logs nothing.
	 */
	private static final Map reportTitles = new GameProtectReportTitles();
	private Context context;
	private NetworkStats protectData;
	private AQuery query;
	private AdController adView;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_protect);
		context = this;
		query = new AQuery(this);

		query.id(R.id.txt_title).text(getResources()
				.getString(R.string.protect_title));
		// AQuery finds each handler by this name through reflection, so the handler methods below
		// must stay public, take a View and keep these exact names.
		query.id(R.id.tvCoolDevice).clicked(this, "coolDevice");
		query.id(R.id.tvOptimize).clicked(this, "optimize");
		query.id(R.id.tvNetSpeed).clicked(this, "netSpeed");
		query.id(R.id.tvCloseOption)
				.clicked(this, "closeOption");
		query.id(R.id.imgArrowRank).clicked(this, "netWorkRank");
		query.id(R.id.imgArrowBlockTimes).clicked(this,
				"blockTimes");
		query.id(R.id.tvBatteryListEntry).clicked(this,
				"consumptionElectricRank");
		query.id(R.id.ll_back).clicked(this, "onFinish");
		// Creates the ad controller, starts the status timer and loads the report, after the click
		// bindings are in place.
		applyLanguageSetting();
		// Registration lets onEventMainThread receive IdHolder events; onDestroy undoes it.
		EventBus.getDefault().register(this);

		String from = getIntent().getStringExtra("parent_type");
		if (!CommonUtil.isEmpty(from) && reportTitles.containsKey(from)) {
			Statistics.logEvent((String) reportTitles.get(from));
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancel(32);
	}

	private void applyLanguageSetting() {
		adView = new AdController(this,
				new DefaultAdHost(this.getWindow().getDecorView(),
						"YOUR_FB_PLACEMENT_ID_PROTECT_HOME", "",
						"游戏保护报告首页广告位", true));
		// 2 × 60 × 1000 = 120000 ms, so the ad refreshes every two minutes.
		adView.setRefreshInterval(2 * 60 * 1000);
		startTimer();
		loadProtectData();
	}

	private void startTimer() {
		// A delay of 0 makes the first tick fire at once. Ticks run on the Timer's own thread,
		// which is why GameProtectStatusTick posts its view work to the UI thread.
		timer = new Timer();
		// refreshes temperature, memory and battery every two seconds
		timer.schedule(new GameProtectStatusTick(this), 0, 2000);
	}

	private void loadProtectData() {
		// When loadData returns null, hasDataToShow never runs, so the no-data placeholders stay
		// visible and the entry arrows keep their layout state.
		protectData = BatteryMonitor.instance().loadData();
		if (protectData != null) {
			hasDataToShow();
			// Stores rxBytes, which the code below reads as the report's start time in
			// milliseconds, in global preferences.
			ApplicationEx
					.getInstance()
					.getGlobalSettingPreference()
					.edit()
					.putLong("average_speed_update_for_game_protect",
							protectData.rxBytes).commit();
			EventBus.getDefault().post(new PairInt(2, 0));
			// This first reading is later overwritten by each timer tick.
			int temperature = ThermalHelper
					.getDeviceTemperature(GameProtectActivity.this);
			((TextView) findViewById(TextView.class, R.id.tvTemperature))
					.setText(temperature + "℃");

			((TextView) findViewById(TextView.class, R.id.tvMemory))
					.setText(FileSizeFormatter.formatFileSize(this,
							BoostAppStore.available(), true, "0B")
							+ "/"
							+ FileSizeFormatter.formatFileSize(this,
									BoostAppStore.total(), true, "0B"));
			((TextView) findViewById(TextView.class, R.id.tvElectric))
					.setText(BatteryMonitor.availBatteryCapacity() + "/"
							+ BatteryMonitor.batteryCapacity() + "mAh");

			// rxBytes and txBytes are read as the start and end times of the protection period, in
			// epoch milliseconds.
			long rxStartAt = protectData.rxBytes;
			long txStartAt = protectData.txBytes;
			// If either time is zero, the time range stays blank, but the duration below is still
			// computed from their difference.
			if ((rxStartAt == 0) || (txStartAt == 0)) {
				query.id(R.id.tv_protect_time).text("");
			} else {
				Calendar clsStart = Calendar.getInstance();
				clsStart.setTimeInMillis(rxStartAt);
				Calendar clsStop = Calendar.getInstance();
				clsStop.setTimeInMillis(txStartAt);
				// When both times fall on the same year and day of the year, the end is printed
				// with timeFormat only; otherwise both ends use dateTimeFormat.
				if (clsStart.get(Calendar.YEAR) == clsStop.get(Calendar.YEAR)
						&& clsStart.get(Calendar.DAY_OF_YEAR) == clsStop
								.get(Calendar.DAY_OF_YEAR)) {
					query.id(R.id.tv_protect_time)
							.text(TimeUtils.dateTimeFormat.format(new Date(
									rxStartAt))
									+ " - "
									+ TimeUtils.timeFormat.format(new Date(
											txStartAt)));
				} else {
					query.id(R.id.tv_protect_time)
							.text(TimeUtils.dateTimeFormat.format(new Date(
									rxStartAt))
									+ " - "
									+ TimeUtils.dateTimeFormat.format(new Date(
											txStartAt)));
				}
			}
			query.id(R.id.tv_protect_duration).text(TimeUtils
					.formatMsTime(context, txStartAt - rxStartAt));
			LinearLayout llProtectGames = (LinearLayout) findViewById(R.id.lin_protect_games);
			// Clearing first means a second load would replace the icons rather than add to them.
			llProtectGames.removeAllViews();

			// rxSamples holds package names; only the first three are shown, as 20dp icons.
			ArrayList<String> games = protectData.rxSamples;
			int totalSize = games.size();
			int size = games.size();
			if (games.size() > 3) {
				size = 3;
			}
			for (int j = 0; j < size; j++) {
				ImageView mIcon = new ImageView(context);
				Drawable drawable = AppManagerUtil.getPackageIcon(games.get(j));
				// If no icon is found for the package, the system default app icon is used.
				if (drawable != null) {
					mIcon.setImageDrawable(drawable);
				} else
					mIcon.setImageResource(android.R.drawable.sym_def_app_icon);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						CommonUtil.dpToPx(context, 20), CommonUtil.dpToPx(context, 20));
				layoutParams.setMargins(2, 0, 2, 0);
				mIcon.setLayoutParams(layoutParams);
				llProtectGames.addView(mIcon);
				llProtectGames.setOrientation(LinearLayout.HORIZONTAL);
				llProtectGames.setGravity(Gravity.CENTER);
			}
			query.id(R.id.tvAverageSpeed).text(SpeedFormatter
					.speedToString(protectData.rxTotal));
			int blockCount = protectData.sampleCount;
			query.id(R.id.tvBlockTimes).text(blockCount + "");
			// With no blocks, the arrow is hidden, so BlockListActivity cannot be opened.
			// hasDataToShow has already made it visible, so this order matters.
			if (blockCount <= 0) {
				query.id(R.id.imgArrowBlockTimes).gone();
			}

			LinearLayout lin_speed_rank = (LinearLayout) findViewById(R.id.lin_speed_rank);
			lin_speed_rank.removeAllViews();
			// The unchecked cast needs txSamples to hold AppStat entries, or reading packageName
			// below throws.
			List<AppStat> netWorkRank = (List<AppStat>) protectData.txSamples;
			totalSize = netWorkRank.size();
			// An empty list hides the arrow that opens the speed rank screen.
			if (totalSize == 0) {
				query.id(R.id.imgArrowRank).gone();
			}
			size = netWorkRank.size();
			if (netWorkRank.size() > 3) {
				size = 3;
			}
			for (int j = 0; j < size; j++) {
				ImageView mIcon = new ImageView(context);
				Drawable drawable = AppManagerUtil.getPackageIcon(netWorkRank.get(j).packageName);
				if (drawable != null) {
					mIcon.setImageDrawable(drawable);
				} else
					mIcon.setImageResource(android.R.drawable.sym_def_app_icon);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						CommonUtil.dpToPx(context, 20), CommonUtil.dpToPx(context, 20));
				layoutParams.setMargins(2, 0, 2, 0);
				mIcon.setLayoutParams(layoutParams);
				lin_speed_rank.addView(mIcon);
				lin_speed_rank.setOrientation(LinearLayout.HORIZONTAL);
				lin_speed_rank.setGravity(Gravity.CENTER);
			}

			// peakRx is shown as a byte size and peakTx as mAh. The battery rank screen splits
			// this same peakTx value across apps, so its shares add up to this total.
			query.id(R.id.tvTotalData)
					.text(FileSizeFormatter.formatFileSize(this,
							protectData.peakRx, true, "0B"));
			((TextView) findViewById(TextView.class,
					R.id.tvTotalConsumptionElectric)).setText(protectData.peakTx
					+ "mAh");

			LinearLayout llBatteryUsageRank = (LinearLayout) findViewById(R.id.lin_battery_usage_rank);
			List<SpeedRecord> rank = protectData.records;
			// Math.min caps the list at three icons. This screen does not sort the records, so
			// they appear in load order.
			for (int j=0;j<Math.min(rank.size(),3);j++) {
				ImageView mIcon = new ImageView(context);
				Drawable drawable = AppManagerUtil.getPackageIcon(rank.get(j).name);

				if (drawable != null) {
					mIcon.setImageDrawable(drawable);
				} else
					mIcon.setImageResource(android.R.drawable.sym_def_app_icon);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						CommonUtil.dpToPx(context, 20), CommonUtil.dpToPx(context, 20));
				layoutParams.setMargins(2, 0, 2, 0);
				mIcon.setLayoutParams(layoutParams);
				llBatteryUsageRank.addView(mIcon);
				llBatteryUsageRank.setOrientation(LinearLayout.HORIZONTAL);
				llBatteryUsageRank.setGravity(Gravity.CENTER);
			}

			// startHour is shown as the CPU temperature and endHour as the battery temperature,
			// both in ℃.
			query.id(R.id.tvCPUAverageTemperatrue)
					.text(protectData.startHour + "℃");
			query.id(R.id.tvBatteryAverageTemperature)
					.text(protectData.endHour + "℃");
		}
	}

	/**
	 * Shows the rank and block arrows and the action buttons, and hides the four no-data texts. It
	 * runs only when data has loaded, and before the gone() calls that may hide an arrow again.
	 */
	public void hasDataToShow() {
		((TextView) findViewById(TextView.class, R.id.imgArrowRank))
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(TextView.class, R.id.imgArrowBlockTimes))
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(TextView.class, R.id.tvNetSpeed))
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(TextView.class, R.id.tvBatteryListEntry))
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(TextView.class, R.id.tvCoolDevice))
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(TextView.class, R.id.tv_nodata_report))
				.setVisibility(View.GONE);
		((TextView) findViewById(TextView.class, R.id.tv_nodata_information))
				.setVisibility(View.GONE);
		((TextView) findViewById(TextView.class, R.id.tv_nodata_battery))
				.setVisibility(View.GONE);
		((TextView) findViewById(TextView.class, R.id.tv_nodata_temperature))
				.setVisibility(View.GONE);
	}

	/**
	 * Stays 0 until an IdHolder event arrives; coolDevice and GameProtectStatusUpdate treat 0 or
	 * less as unset.
	 */
	long originalTemperature;

	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread method name.
	 */
	public void onEventMainThread(IdHolder idHolder) {
		originalTemperature = idHolder.id;
	}

	public void onFinish(View view) {
		finish();
		// Leaving this screen opens GameBoostActivity when its static alive flag is false.
		if (!GameBoostActivity.alive) {
			startActivity(new Intent(this, GameBoostActivity.class));
		}
	}

	public void coolDevice(View v) {
		Intent cooldeviceIntent = new Intent(context,
				CoolDeviceResultActivity.class);
		// Sends the event temperature if one arrived, otherwise a fresh device reading.
		cooldeviceIntent
				.putExtra(
						"org_temperature",
						originalTemperature > 0 ? originalTemperature : ThermalHelper
								.getDeviceTemperature(GameProtectActivity.this));
		startActivity(cooldeviceIntent);
	}

	public void optimize(View v) {
		Intent intent = new Intent(this, PowerBoostCommonActivity.class);
		intent.putExtra("boost_type", 1);
		startActivity(intent);
	}

	public void netSpeed(View v) {
		Intent speedIntent = new Intent(context,
				GameProtectTrafficRankActivity.class);
		startActivity(speedIntent);
	}

	public void closeOption(View v) {

	}

	public void netWorkRank(View v) {
		Intent networkIntent = new Intent(context,
				GameProtectSpeedRankActivity.class);
		startActivity(networkIntent);
	}

	public void blockTimes(View v) {
		Intent blockedTimesIntent = new Intent(context, BlockListActivity.class);
		// Tells BlockListActivity it was opened from this report.
		blockedTimesIntent.putExtra("parent_type",
				"from_game_protect");
		startActivity(blockedTimesIntent);
	}

	public void consumptionElectricRank(View v) {
		Intent consumptionRankIntent = new Intent(context,
				GameProtectBatteryUsageRankActivity.class);
		startActivity(consumptionRankIntent);
	}

	public void consumptionElectricBlock(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adView is always created in onCreate; the check only skips the ad refresh when no report
		// data was loaded.
		if (protectData != null) {

			adView.refreshAD();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through onFinish instead of super, so it also reopens GameBoostActivity when
		// needed.
		onFinish(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Setting the timer to null after cancel keeps a repeated onDestroy from cancelling it
		// twice.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
