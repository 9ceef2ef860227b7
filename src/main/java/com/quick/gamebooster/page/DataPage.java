/*
 * Drives the data page: it finds its views, then fills the traffic, game start count, game
 * protection and speed and latency gauge sections through small Runnable and listener classes.
 * Loaders go through TaskExecutor.run and post their results back with TaskExecutor.runOnUiThread.
 * Each helper keeps a back reference to this page and uses its package-private fields, so
 * speedTesting, the speedTester and latencyTester handles and the stored needle angles are the
 * state they coordinate through. EventBus events reload parts of the page, and becomeVisible and
 * pageOnResume reload them each time the page is shown again.
 */
package com.quick.gamebooster.page;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.model2.GameListUpdateEvent;
import com.quick.gamebooster.model2.ModeConfig;
import com.quick.gamebooster.model2.TrafficCounter;
import com.quick.gamebooster.traffic.BandwidthManager;
import com.quick.gamebooster.traffic.BoostDataManager;
import com.quick.gamebooster.util.FileSizeFormatter;
import com.quick.gamebooster.util.LatencyTester;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.SpeedListener;
import com.quick.gamebooster.util.SpeedTester;
import com.quick.gamebooster.executor.TaskExecutor;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DataPage extends Page {

	/**
	 * Shared HH:mm formatter that GameProtectViewUpdater uses to print the protection window as
	 * start - end, for example 14:05 - 15:30.
	 */
	static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private LinearLayout trafficEntry;

	/**
	 * Needle image of the speed gauge; every rotation of it goes through setRotateAnimation with
	 * WHICH set to 0.
	 */
	ImageView speedPointer;

	public DataPage(Activity activity, int layoutID) {
		super(activity, layoutID);
		// Registers the onEvent* handlers below with the default EventBus; the matching unregister
		// is in finalize.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void doInit() {
		gameProtectEntry = (LinearLayout) getView().findViewById(
				R.id.layout_game_protect_report_entry);
		trafficEntry = (LinearLayout) getView().findViewById(
				R.id.layout_traffic_entry);
		gameReportEntry = (LinearLayout) getView().findViewById(
				R.id.layout_game_report_entry);
		mediaEntry = (LinearLayout) getView().findViewById(
				R.id.layout_media_entry);

		todayTrafficText = (TextView) findViewById(R.id.tv_traffic_today);
		monthTrafficText = (TextView) findViewById(R.id.tv_traffic_month);
		startCountText = (TextView) findViewById(R.id.tv_game_startcount);
		runtimeText = (TextView) findViewById(R.id.tv_game_runtime);

		latencyTestButton = (TextView) findViewById(R.id.tv_btn_delay);
		realtimeTestButton = (TextView) findViewById(R.id.tv_btn_realtime_data);
		speedText = (TextView) findViewById(R.id.tv_speed_text);
		speedPointer = (ImageView) findViewById(R.id.img_speed);
		latencyPointer = (ImageView) findViewById(R.id.iv_latency_pointer);

		adBanner = new AdController(activity, new DefaultAdHost(getView(),
				"YOUR_FB_PLACEMENT_ID",
				"", "首页数据流量页广告位",
				true));
		// Interval in milliseconds; 120000 ms is two minutes.
		adBanner.setRefreshInterval(120000L);

		// Initial fill of every section. Each loader writes its result back later, so the view
		// fields above must already be assigned before these calls, and bindClickListeners needs
		// the entry layouts found above.
		loadGameProtect();
		loadTraffic();
		loadBoostGameList();
		initRealTimeView();
		bindClickListeners();
	}

	private void bindClickListeners() {
		gameProtectEntry.setOnClickListener(new GameProtectOpener(this));

		trafficEntry.setOnClickListener(new NetworkMonitorOpener(this));

		gameReportEntry.setOnClickListener(new GameReportOpener(this));
		mediaEntry.setOnClickListener(new MediaOpener(this));

		latencyTestButton.setOnClickListener(new LatencyTestClickListener(this));

		realtimeTestButton
				.setOnClickListener(new RealtimeTestClickListener(this));
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(ModeConfig config) {
		if (visible) {
			loadTraffic();
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(GameListUpdateEvent event) {
		if (visible) {
			loadBoostGameList();
		}
	}

	@SuppressWarnings("unused")
	public void onEventAsync(TrafficCounter updateEvent) {
		loadGameProtect();
	}

	@SuppressWarnings("unchecked")
	private void loadTraffic() {
		TaskExecutor.run(new TrafficLoader(this));
	}

	/**
	 * Restores the gauges from stored values. A bandwidth of 0 leaves the speed text and needle as
	 * laid out. Latency is always shown, falling back to 0 ms when the network_latency preference
	 * written by LatencyTestCallback.onTestEnd is absent.
	 */
	public void initRealTimeView() {
		long speed = BandwidthManager.instance().getUserNetworkBandwidth();
		if (speed != 0) {
			String speedText = FileSizeFormatter.speedUtil(activity, speed)
					+ activity.getResources().getString(R.string.per_second);
			this.speedText.setText(speedText);
			speedDegrees = getDegreesForSpeed(speed);
			// The speed needle starts from 0 degrees here, and speedDegrees is recorded so the
			// next animation begins where this one stops.
			setRotateAnimation(speedPointer, 0f, speedDegrees, 0);
		}

		long latency = ApplicationEx.getInstance()
				.getGlobalSettingPreference()
				.getLong("network_latency", 0);
		TextView tv = ((TextView) findViewById(R.id.tv_latency_value));
		tv.setText(latency + "ms");
		updateLatencyPointer(latency);
	}

	/**
	 * Animates the latency needle from the last stored angle to the new one, then stores the new
	 * angle, so consecutive updates continue from where the needle stopped.
	 */
	final void updateLatencyPointer(long latency) {
		final float degrees = getDegreeForLatency(latency);
		setRotateAnimation(latencyPointer, latencyDegrees, degrees, 1);
		latencyDegrees = degrees;
	}

	@SuppressWarnings("unchecked")
	private void loadBoostGameList() {
		BoostDataManager.getInstance().getBoostGameList(
				new BoostGameListCallback(this));
	}

	@SuppressWarnings("unchecked")
	private void loadGameProtect() {
		TaskExecutor.run(new GameProtectLoader(this));
	}

	@Override
	public void becomeVisible() {
		super.becomeVisible();
		loadTraffic();
		loadBoostGameList();
	}

	@Override
	public void pageOnResume() {
		super.pageOnResume();
		loadGameProtect();
	}

	@Override
	public void refreshAD() {
		// adBanner is only created in doInit, so a refresh that comes before init is skipped.
		if (adBanner != null) {
			adBanner.refreshAD();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Rotates a gauge needle over 1000 ms and keeps it at the end angle through setFillAfter.
	 * WHICH picks the pivot: 0 for the speed needle, 1 for the latency needle, and any other value
	 * pivots on the image's top-left corner.
	 */
	public void setRotateAnimation(ImageView iv, float fromAngle, float toAngle,
			int WHICH) {

		// pivot point of the pointer image, relative to its own size
		final float tmpValueX;
		final float tmpValueY;

		if (WHICH == 0) {
			tmpValueX = 0.8125f;
			tmpValueY = 0.1875f;
		} else if (WHICH == 1) {
			tmpValueX = 0.75f;
			tmpValueY = 0.25f;
		} else {
			tmpValueX = 0.0f;
			tmpValueY = 0.0f;
		}

		RotateAnimation r = new RotateAnimation(fromAngle, toAngle,
				Animation.RELATIVE_TO_SELF, tmpValueX,
				Animation.RELATIVE_TO_SELF, tmpValueY);

		r.setDuration(1000);
		r.setFillAfter(true);

		iv.setAnimation(r);
		r.startNow();

	}

	// 实时网络
	TextView speedText;
	TextView realtimeTestButton;
	TextView latencyTestButton;
	private LinearLayout gameProtectEntry;
	private LinearLayout gameReportEntry;
	TextView todayTrafficText;
	TextView monthTrafficText;
	TextView startCountText;
	TextView runtimeText;
	private LinearLayout mediaEntry;
	private AdController adBanner;

	/**
	 * Set while a speed test runs. RealtimeTestClickListener reads it to choose between stop and
	 * start, and the speed callbacks clear it when a test ends.
	 */
	boolean speedTesting;
	/**
	 * Flipped on each latency button tap and cleared in LatencyTestCallback.onTestEnd; the button
	 * itself decides by whether latencyTester is null.
	 */
	boolean latencyTesting;

	// speedtest
	SpeedListener speedCallback = new SpeedTestCallback(this);

	SpeedTester speedTester;
	LatencyTester latencyTester;

	/**
	 * Last angle given to the speed needle, used as the from-angle of its next animation.
	 */
	public float speedDegrees = 0f;

	// gauge band boundaries; each band spans 30 degrees of the dial
	public long[] speedThresholds = new long[] { 0, 200 * 1024, 400 * 1024,
			800 * 1024, 1677721, 3072 * 1024, 6144 * 1024, 12288 * 1024,
			25600 * 1024, 51200 * 1024, };

	/**
	 * Returns the band index i where thresholds[i] <= speed < thresholds[i + 1], or -1 when no
	 * band matches. That covers speeds at or above the last boundary and also negative speeds.
	 */
	public int getSpeedPosition(long lSpeed) {
		for (int i = 0; i < speedThresholds.length; i++) {
			if (i + 1 == speedThresholds.length) {
				return -1;
			}
			if ((lSpeed >= speedThresholds[i])
					&& (lSpeed < speedThresholds[i + 1])) {
				return i;
			}

		}
		return 0;
	}

	/**
	 * Maps a speed to a needle angle: 30 degrees per band plus linear progress inside the band.
	 * Example: 307200 falls in band 1 (204800 to 409600) with progress 0.5, so the angle is 30 +
	 * 15 = 45. A band of -1 keeps the 270-degree maximum.
	 */
	public float getDegreesForSpeed(long speed) {
		float finalAngle = 270;
		final int place = getSpeedPosition(speed);
		if (place >= 0) {
			final float um = (float) ((speedThresholds[place + 1] - speedThresholds[place]) * 1);
			final float lSpeed = (float) ((speed - speedThresholds[place]) * 1);
			final float progress = lSpeed / um;
			final float startAngle = place * 30;
			final float endAngle = (progress * 30) + startAngle;
			finalAngle = endAngle > 270 ? 270 : endAngle;
			Logger.d("degrees", "finalAngle--" + finalAngle + "--endAngle--"
					+ (progress * 30) + "  startAngle  " + startAngle + "lSpeed "
					+ speed / 1024);
		}
		return finalAngle;
	}

	// latency
	private ImageView latencyPointer;
	/**
	 * Last angle given to the latency needle; only updateLatencyPointer changes it.
	 */
	public float latencyDegrees = 0f;
	// band boundaries in milliseconds; each band spans 30 degrees of the dial
	public long[] latencyThresholds = new long[] { 0, 30, 50, 70, 100, 150,
			200, 500, 1000, 2000, };

	/**
	 * Same band search as getSpeedPosition, over latencyThresholds; a latency of 2000 ms or more
	 * gives -1.
	 */
	public int getLatencyPosition(long lSpeed) {
		for (int i = 0; i < latencyThresholds.length; i++) {
			if (i + 1 == latencyThresholds.length) {
				return -1;
			}
			if ((lSpeed >= latencyThresholds[i])
					&& (lSpeed < latencyThresholds[i + 1])) {
				return i;
			}

		}
		return 0;
	}

	/**
	 * Same mapping in milliseconds: 60 ms lies in band 2 (50 to 70) with progress 0.5, giving 60 +
	 * 15 = 75 degrees, and a band of -1 yields 270.
	 */
	public float getDegreeForLatency(long lSpeed) {
		float finalAngle = 270;
		final int place = getLatencyPosition(lSpeed);

		if (place >= 0) {
			final double um = (latencyThresholds[place + 1] - latencyThresholds[place]) * 1;
			final Double ttSpeed = ((lSpeed - latencyThresholds[place]) * 1.0);
			final Double progress = ttSpeed / um;
			final float startAngle = place * 30;
			final float endAngle = Double.valueOf(progress * 30).floatValue()
					+ startAngle;
			finalAngle = endAngle > 270 ? 270 : endAngle;
			Logger.d("degrees", "finalAngle  " + finalAngle + "  endAngle  "
					+ (progress * 30) + "  startAngle  " + startAngle + "  lSpeed  "
					+ lSpeed);

		}
		return finalAngle;
	}
}
