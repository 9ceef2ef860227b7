/*
 * Shows a full-screen overlay with a numeric keypad over any app in the locked list. EventBus
 * events drive it: a StringHolder carrying a package name reaches onEventMainThread, which builds
 * the cover once, lays it out for the current orientation and adds it to the window manager, or
 * removes it when the package is not locked. currentLockedPackage holds the covered package and is
 * empty while no cover is shown; hideLockCover clears it and records lastLockedPackage and
 * lastLockedTime. Wrong passwords in checkPassword raise illegalAccessCount, which from the fourth
 * failure shows a growing countdown dialog and makes hideLockCover schedule an alarm. A timed lock
 * runs from setCountdownLockEnable through countdownAlarmFire to lockTopActivity, and the class
 * also serves as the AdHost for the ad slot on the cover.
 */
package com.quick.gamebooster.traffic;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.IllegalAccessActivity;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.ads.AdHost;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.lock.LockStore;
import com.quick.gamebooster.model2.AppListChangedEvent2;
import com.quick.gamebooster.model2.ScreenOffEvent;
import com.quick.gamebooster.model2.StringHolder;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.ScreenUtil;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.TraceUtils;
import com.quick.gamebooster.view.CountdownListener;
import com.quick.gamebooster.view.CountdownWindow;
import com.quick.gamebooster.view.ViewCache;
import com.quick.gamebooster.view.dialog.CountdownDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import thirdparty.locker.settings.LockPreferenceEditor;
import thirdparty.locker.settings.LockSettings;
import thirdparty.locker.view.PasswordDotText;
import thirdparty.locker.view.PasswordView;

/**
 * Process-wide singleton; the private constructor registers it with EventBus, so the event
 * handlers below start receiving events as soon as getInstance is first called.
 */
public class AppLockManager implements
		AdHost, View.OnKeyListener {
	/**
	 * Volatile so that the double-checked locking in getInstance hands out only a fully
	 * constructed instance.
	 */
	private static volatile AppLockManager instance;

	ApplicationEx app;
	private RelativeLayout coverView;
	private WindowManager.LayoutParams coverLayoutParams;
	// locked app list
	List lockedAppList;

	/**
	 * Package currently under the cover; empty means no cover is on screen, and the StringHolder
	 * handler compares it with the incoming package to avoid adding the view twice.
	 */
	private String currentLockedPackage = "";

	// lock window
	private final static int REWARD_ID = 4;
	private LinearLayout rootLayout;
	private ViewGroup lockViewContainer;
	private AdController adLoader;
	private LinearLayout footerLayout;
	private LinearLayout appInfoLayout;
	/**
	 * Screen sides in pixels, taken once at construction; the landscape layout uses half of the
	 * longer side for widths and four fifths of the shorter side for the keypad height.
	 */
	private int shorterScreenSide;
	private int longerScreenSide;
	private WindowManager windowManager;
    /**
     * While true, StringHolder events are ignored, so no cover appears until lockTopActivity turns
     * it off.
     */
    private boolean countdownLockEnabled = false;

	private boolean userRefreshedAd = false;
	/**
	 * True while locking is suspended.
	 */
	public boolean lockSuspended = false;
	/**
	 * Set by hideLockCover to the package that was just uncovered and the moment it was uncovered.
	 */
	public String lastLockedPackage = "";
	public long lastLockedTime;
	private LockSettings lockSettings;

	// lock control
	private LinearLayout fbContainer;
	private FrameLayout admobContainer;
	private LockKeypadListener passwordInputListener;
	PasswordView passwordView;
	PasswordDotText passwordDotText;
	/**
	 * Wrong-password count for the current cover; hideLockCover resets it to zero.
	 */
	private int illegalAccessCount;

	private AppLockManager() {
		EventBus.getDefault().register(this);
		app = ApplicationEx.getInstance();
		windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = app.getResources().getDisplayMetrics();
		// Sides are ordered by length, not by width and height, so the values stay valid whichever
		// orientation the device had at construction.
		shorterScreenSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		longerScreenSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}

	public static AppLockManager getInstance() {
		if (null == instance) {
			synchronized (AppLockManager.class) {
				if (null == instance) {
					instance = new AppLockManager();
				}
			}
		}
		return instance;
	}

	/*
	 * use for detecting lock apps is running on background,
	 * so you can not kill lock apps who is running background. 
	 */
	public boolean shouldIgnoreAutoBoost(String packageName) {
		// Before either event handler has loaded the list it is null, and no package is reported.
		return lockedAppList == null ? false : lockedAppList.contains(packageName);
	}

	/*
	 * use for checking weather one app is under lock state.
	 */
	public boolean isGameLockState() {
		return !CommonUtil.isEmpty(currentLockedPackage);
	}

	public void onEventAsync(AppListChangedEvent2 event) {
		// Runs on an EventBus background thread and only swaps the list reference; main-thread
		// readers see the new list on their next check.
		lockedAppList = LockStore.getInstance().getLockedAppList();
	}

	public void onEventMainThread(ScreenOffEvent event) {
		// Does nothing unless the auto_lock_when_screen_off setting is on; it defaults to off.
		boolean autoLockWhenScreenOff = app.getGlobalSettingPreference().getBoolean("auto_lock_when_screen_off", false);
		if (!autoLockWhenScreenOff) {
			return;
		}
		String topActivity = AppManagerUtil.getTopActivity(app);
        if (lockedAppList == null) {
            lockedAppList = LockStore.getInstance().getLockedAppList();
        }
		if (lockedAppList.contains(topActivity)) {
			// Reuses the StringHolder handler, so the screen-off path shows the cover the same way
			// a change of foreground app does.
			onEventMainThread(new StringHolder(topActivity));
		}
	}

	public void onEventMainThread(StringHolder stringHolder) {
        // Returns before anything is inflated, so a pending countdown lock or a suspension
        // suppresses the cover entirely.
        if (countdownLockEnabled || lockSuspended) {
            return;
        }

		if (lockedAppList == null) {
			lockedAppList = LockStore.getInstance().getLockedAppList();
		}
		// The cover, its ad containers and its keypad are built once and reused; later calls only
		// rebind the app info and the layout.
		if (coverView == null) {

			LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			coverView = (RelativeLayout) inflater.inflate(R.layout.layout_app_lock_cover_view, null);
			coverView.setFocusableInTouchMode(true);
			fbContainer = (LinearLayout) coverView.findViewById(R.id.nativeAdContainer);
			admobContainer = (FrameLayout) coverView.findViewById(R.id.layout_admob);
			adLoader = new AdController(app, this);
			// 600000 ms, i.e. the ad refreshes at most every ten minutes on its own.
			adLoader.setRefreshInterval(600000L);
			rootLayout = (LinearLayout) coverView.findViewById(R.id.layout_root);
			footerLayout = (LinearLayout) coverView.findViewById(R.id.lock_tv_footer_content1);
			appInfoLayout = (LinearLayout) coverView.findViewById(R.id.layout_app_info);
			initLockView();
		}
		if (coverLayoutParams == null) {
			// Full-screen translucent overlay window; the params are built once and reused for
			// every addView.
			coverLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		}
        boolean shouldLock;
		synchronized (lockedAppList.getClass()) {
            shouldLock = lockedAppList.contains(stringHolder.value);
        }
        // When the same package is already covered nothing is redone, so the ad refresh and
        // addView run only when the covered package changes.
        boolean geoundLockAlreadyShown = currentLockedPackage.equals(stringHolder.value);
        boolean isLocked = !currentLockedPackage.isEmpty();
        if (shouldLock) {
            if (!geoundLockAlreadyShown) {
                adLoader.refreshAD();
                // Switching straight from one locked app to another: the old cover is removed
                // first, because a view that is already attached cannot be added again.
                if (isLocked) {
                    hideLockCover();
                }
                updateAppInfo(stringHolder.value);
                // Example on a 1920x1080 screen in landscape: footer and keypad are 960 px wide,
                // the keypad is 864 px tall and the dot text is 860 px wide.
                if (ScreenUtil.isScreenLandscap()) {
                    rootLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rootLayout.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) footerLayout.getLayoutParams();
                    linearLayoutParams.width = longerScreenSide / 2;
                    footerLayout.setLayoutParams(linearLayoutParams);

                    ViewGroup.LayoutParams viewGroupLayoutParams = lockViewContainer.getLayoutParams();
                    viewGroupLayoutParams.width = longerScreenSide / 2;
                    viewGroupLayoutParams.height = shorterScreenSide * 4 / 5;
                    lockViewContainer.setLayoutParams(viewGroupLayoutParams);
                    passwordDotText.setWidth(linearLayoutParams.width - 100);
                } else {
                    // Portrait: footer and keypad fill the width, the footer loses any top margin,
                    // the keypad is 272 dp tall and the dot text 200 dp wide.
                    rootLayout.setOrientation(LinearLayout.VERTICAL);
                    rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) footerLayout.getLayoutParams();
                    linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    linearLayoutParams.topMargin = 0;
                    footerLayout.setLayoutParams(linearLayoutParams);

                    ViewGroup.LayoutParams viewGroupLayoutParams = lockViewContainer.getLayoutParams();
                    viewGroupLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    viewGroupLayoutParams.height = CommonUtil.dpToPx(app, 272);
                    lockViewContainer.setLayoutParams(viewGroupLayoutParams);
                    passwordDotText.setWidth(CommonUtil.dpToPx(app, 200));
                }
                windowManager.addView(coverView, coverLayoutParams);
                // Recorded only after addView returns, so a failed addView leaves the state as
                // uncovered.
                currentLockedPackage = stringHolder.value;
                Statistics.onStartSession(app);
                Statistics.logEvent("儿童锁-windowAddView");
                Statistics.onEndSession(app);
            }
		} else { // not a locked app
			// A different app came to the front, so the cover left by the previous locked app is
			// dropped.
			if(isLocked) {
				hideLockCover();
			}
		}
	}

    public void setCountdownLockEnable(boolean enable) {
        // Disabling also zeroes the stored alarm time; countdownAlarmFire reads that key, and a
        // zero there gives it a delay of zero.
        countdownLockEnabled = enable;
        if(!enable) {
            // 关闭时把倒计时闹钟时间清零
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().
                    putLong("countdonw_alarm_time", 0).commit();
        }
    }

    public void countdownAlarmFire() {
        // Used only in the toast text.
        int countdownSeconds = 5;
        Toast.makeText(app, String.format(app.getResources().getString(R.string.countdown_set_suc), countdownSeconds),
                Toast.LENGTH_LONG).show();
        final long correctLockTimeMillis = app.getGlobalSettingPreference().getLong("countdonw_alarm_time", 0);
        // Delay until the stored lock time, clamped at zero; e.g. a time 30 s ahead gives 30000
        // ms, while a past or zero value gives 0 and the task runs at once.
        long countdown2Lock = Math.max(correctLockTimeMillis - System.currentTimeMillis(), 0);
        Logger.d("AppLockManager", TraceUtils.getFileLineMethod() + countdown2Lock);
        TaskExecutor.scheduleTaskOnUiThread(countdown2Lock, new Runnable() {
            @Override
            public void run() {
                if (lockedAppList == null) {
                    lockedAppList = LockStore.getInstance().getLockedAppList();
                }
                String topActivity = AppManagerUtil.getTopActivity(app);
                // If a locked app is in front, the user first gets a 10-second on-screen
                // countdown; otherwise the lock is requested immediately.
                if (lockedAppList.contains(topActivity)) {
                    Toast.makeText(app, app.getResources().getString(R.string.countdown_ten_second), Toast.LENGTH_LONG).show();
                    CountdownWindow.createAndShow(10, new CountdownListener() {
                        @Override
                        public void onCountdownStart() {}

                        @Override
                        public void onCountdownFinish() {
                            lockTopActivity();
                        }
                    });
                } else {
                    lockTopActivity();
                }
            }
        });
    }

    final void lockTopActivity() {
        // The countdown flag must be cleared first, otherwise the StringHolder handler would
        // return early and show no cover.
        setCountdownLockEnable(false);
        String topActivity = AppManagerUtil.getTopActivity(app);
        onEventMainThread(new StringHolder(topActivity));
    }

	public void postIllegalAccessNotification(String packageName) {

		// Null or empty package names post nothing.
		if (CommonUtil.isEmpty(packageName)) {
			return;
		}
		Resources res = ApplicationEx.getInstance().getResources();
		String appName = AppManagerUtil.getNameByPackage(this, app, packageName);
		Bitmap largeIcon = null;

		// The app icon becomes the large icon only if it is a BitmapDrawable; a null or other
		// drawable throws here and falls through to the app's own small icon.
		try {
			largeIcon = ((BitmapDrawable) AppManagerUtil.getPackageIcon(packageName)).getBitmap();
		} catch (Exception e) {
			Logger.d("error", TraceUtils.getFileLineMethod() + e.getMessage());
			largeIcon = null;
		}

		if (largeIcon == null) {
			largeIcon = BitmapFactory.decodeResource(res, R.drawable.app_icon_small);
		}
        LocaleManager.updateLocaleIfNeed(app);
        Intent intent = new Intent(app, IllegalAccessActivity.class);
        intent.putExtra("parent_type", "from_notification");
		String textContent = app.getString(R.string.illegal_access_notification, appName);
        // Html.fromHtml strips the markup from the resource string, leaving plain text for the
        // content line.
        String content = Html.fromHtml(textContent).toString();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
				.setSmallIcon(R.drawable.app_icon_system_bar).setLargeIcon(largeIcon).setContentTitle(appName)
                .setContentText(content);

        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, intent, 0);
		builder.setContentIntent(pendingIntent);
		NotificationManager notificationManager = (NotificationManager) (app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Fixed id 2, so each new notification replaces the previous one instead of stacking.
		notificationManager.notify(2, notification);

        Statistics.onStartSession(app);
        Statistics.logEvent("发送非法访问通知");
        Statistics.onEndSession(app);
	}

	private void updateAppInfo(String packageName) {
		Drawable icon = AppManagerUtil.getPackageIcon(packageName);
		String name = AppManagerUtil.getNameByPackage(this, app, packageName);
        // Falls back to this app's own icon and name when either the icon or the name of the
        // locked package cannot be resolved.
        if (icon == null || CommonUtil.isEmpty(name)) {
            ((ImageView) ViewCache.get(coverView, R.id.iv_app_icon))
                    .setImageResource(R.drawable.app_icon);
            ((TextView) ViewCache.get(coverView, R.id.tv_app_name)).setText(R.string.app_name);
        } else {
            ((ImageView) ViewCache.get(coverView, R.id.iv_app_icon)).setImageDrawable(icon);
            ((TextView) ViewCache.get(coverView, R.id.tv_app_name)).setText(name);
        }
	}

	private void hideCoverIfLocked() {
        // Guards hideLockCover, which removes the view unconditionally and would fail if no cover
        // is attached.
        if (!currentLockedPackage.isEmpty()) {
            hideLockCover();
        }
	}

	// 锁屏界面消失
	private void hideLockCover() {
		windowManager.removeViewImmediate(coverView);
		
		// After more than three failures on this cover, an alarm broadcast is set for ten minutes
		// later (10*60*1000 = 600000 ms) carrying the package; REWARD_ID is the request code and
		// FLAG_UPDATE_CURRENT replaces the extras of any pending one.
		if (illegalAccessCount > 3) {
			AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent("com.quick.booster.action.alarm");
			i.putExtra("alarm_request_type", REWARD_ID);
			i.putExtra("package_name", currentLockedPackage);
			PendingIntent sender = PendingIntent.getBroadcast(app, REWARD_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
			manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 60 * 1000, sender);
		}

        // Read before currentLockedPackage is cleared below, so the alarm and lastLockedPackage
        // both get the package that was covered.
        lastLockedPackage = currentLockedPackage;
        lastLockedTime = System.currentTimeMillis();

        String parent = AppManagerUtil.getTopActivity(app);
        if (!CommonUtil.isEmpty(parent) && parent.equals(ApplicationEx.getInstance().sPlaceholderLabel)) {
            ApplicationEx.getInstance().statsHelper.addControllerView();
        }

        currentLockedPackage = "";
        // The count starts again for the next cover, so failures on one app do not carry over to
        // the next.
        illegalAccessCount = 0;
	}

	// find view in main content view
	private View findCoverViewById(int id) {
		return coverView.findViewById(id);
	}

	// 锁屏界面初始化
	private void initLockView() {
		lockSettings = new LockSettings(app);
		lockViewContainer = (ViewGroup) findCoverViewById(R.id.lock_lionlockview);
		// The keypad layout is inflated directly into the container so its views can be found
		// there.
		LayoutInflater.from(app).inflate(R.layout.view_lock_number, lockViewContainer, true);

		passwordView = (PasswordView) lockViewContainer.findViewById(R.id.passwordView);
		passwordView.setButtonTextColors(R.color.ripple_circle_textc);
		passwordDotText = (PasswordDotText) findCoverViewById(R.id.tv_password);
		passwordDotText.setTextColor(app.getResources().getColor(R.color.text_first_level_color));
		passwordView.setTactileFeedbackEnabled(lockSettings.tactileFeedback);
		passwordView.setSwitchButtons(lockSettings.switchButtons);
		passwordView.setVisibility(View.VISIBLE);
		// The listener receives this manager; setPasswordPreview and checkPassword are
		// package-private, so only callers in this package can reach them.
		passwordInputListener = new LockKeypadListener(this);
		passwordView.setListener(passwordInputListener);
		passwordView.setPassword("");
		passwordDotText.setText("");
		passwordDotText.setVisibility(View.VISIBLE);
		passwordView.clearPassword();

		// The cover is focusable in touch mode, so key events reach onKey while it is shown.
		coverView.setOnKeyListener(this);
	}



    /* package-private */void setPasswordPreview(String password) {
		// Shows at most the first four characters; e.g. "123456" is shown as "1234".
		String prevText = password.length() > 4 ? password.substring(0, 4) : password;
		passwordDotText.setText(prevText);
	}

	/* package-private */void checkPassword() {
		// On success, the unlock time is stored and the cover is hidden. On failure, the attempt
		// is recorded against the covered package and counted. The password is read again, since
		// it may have been changed in the child locker after the cover was built.
		lockSettings = new LockSettings(app);
		if (passwordView.getPassword().equals(lockSettings.password)) {
			long unlockTime = System.currentTimeMillis();
			LockPreferenceEditor pref = new LockPreferenceEditor(app);
			pref.put(R.string.pref_key_powerclean_unlocktime, unlockTime);
			pref.apply();
			passwordView.clearPassword();
			// Goes through hideCoverIfLocked, so a match while no cover is attached removes
			// nothing.
			hideCoverIfLocked();
		} else {
			passwordDotText.setTextColor(app.getResources().getColor(R.color.patch_err));
			Toast.makeText(app, R.string.locker_invalid_password, Toast.LENGTH_SHORT).show();
			passwordView.clearPassword();
			// The failed attempt is stored against whichever package is currently covered.
			LockStore.getInstance().addIllegalAccessInfo(currentLockedPackage);
			showIllegalAccessWarning();
            Statistics.onStartSession(ApplicationEx.getInstance());
            Statistics.logEvent("儿童锁-发生非法访问");
            Statistics.onEndSession(ApplicationEx.getInstance());
		}
	}

	private void showIllegalAccessWarning() {
		// Fourth failure shows a 5 s countdown, the fifth 7 s, and from the ninth the 15 s cap is
		// reached.
		illegalAccessCount ++;
		if (illegalAccessCount > 3) {
			int countdownTime = computeWarningCountdown();
			CountdownDialog mDialog = new CountdownDialog(app);
			mDialog.setTitle(app.getResources().getString(R.string.illegal_access_warning));
			mDialog.setContent(String.format(app.getResources().getString(R.string.illegal_access_countdown_message), illegalAccessCount, countdownTime));
			mDialog.setCountdownTime(countdownTime);
			// The dialog is built on the application context, not an activity, so it needs a
			// system window type to appear above other apps.
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mDialog.show();
			passwordView.setPassword("");
		}
	}
	
	private int computeWarningCountdown() {
		// 3 seconds plus 2 per extra attempt, at most 15
		return  Math.min(15, (3 + (illegalAccessCount - 3) * 2));
	}
	

	private void goToHome() {

		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(homeIntent);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back sends the user to the home screen; every key, back included, is consumed, so none
		// reaches the covered app.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goToHome();
			return true;
		}
		return true;
	}

	@Override
	protected void finalize() throws Throwable {
		EventBus.getDefault().unregister(this);
		super.finalize();
	}



    @Override
    public FrameLayout getAdmobContainerView() {
        return admobContainer;
    }

    @Override
    public LinearLayout getFbContainerView() {
        return fbContainer;
    }

    @Override
    public int getFbViewRes() {
        return R.layout.facebook_gameboost_native_big_ads;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public String getAdmobKey() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    @Override
    public String getFbKey() {
        return "YOUR_FACEBOOK_PLACEMENT_ID";
    }

	@Override
	public void onAdShow() {
        Statistics.onStartSession(app);
        Map<String, String> map = new HashMap<>();
        map.put("广告位ID", "儿童锁广告位");
        Statistics.logEvent("广告位展示", map);
        Statistics.onEndSession(app);
    }

    @Override
	public void onAdClicked(boolean fb) {
        Map<String, String> map = new HashMap<>();
        map.put("广告位ID", "儿童锁广告位");
        Statistics.onStartSession(ApplicationEx.getInstance());
        Statistics.logEvent("广告位被点击", map);
        Statistics.onEndSession(ApplicationEx.getInstance());
	}

    @Override
    public boolean isBanner() {
        return false;
    }

    @Override
	public void onRefreshClicked() {
		userRefreshedAd = true;
		// userRefreshedAd is set before forcing a new ad load outside the ten-minute interval.
		adLoader.forceRefreshAD(true);
        Statistics.onStartSession(app);
        Map<String, String> map = new HashMap<>();
        map.put("广告位ID", "儿童锁广告位");
        Statistics.logEvent("用户手动刷新广告", map);
        Statistics.onEndSession(app);
	}

	/**
	 * 关于背景的设置，目前没有
	 */
	@Override
	public int getBgColor() {
		return 0;
	}

	@Override
	public Drawable getBgDrawable() {
		return null;
	}

	@Override
	public int getPaddingLeft() {
		return 0;
	}

	@Override
	public int getPaddingTop() {
		return 0;
	}

	@Override
	public int getPaddingRight() {
		return 0;
	}

	@Override
	public int getPaddingBottom() {
		return 0;
	}

	@Override
	public ImageView getSmallIconView() {
		return null;
	}

	@Override
	public int getMediaViewPadding() {
		return 32;
	}

	@Override
	public int getMediaViewHeight() {
		return 0;
	}

	@Override
	public int getAdViewMargin() {
		return 0;
	}

	@Override
	public int getAdmobWidth() {
        // Screen width in dp minus 32; e.g. a 360 dp wide screen gives 328.
        return ScreenUtil.convertPixelToDp(app, ScreenUtil.getScreenWidth()) - 32;
    }

	@Override
	public int getAdmobHeight() {
		return 280;
	}
}
