/*
 * Hosts the main screen: a three-page ViewPager whose pages are driven by a bottom tab bar, plus
 * entry points to the menu, shortcut, egg and update dialogs. onCreate builds the pages and must
 * call selectTab(0) before onResume runs, because refreshAd and resumePage index the pages list by
 * currentTab. Tab taps and pager swipes both go through selectTab, which restyles the tab bar from
 * the three static id maps, then moves the pager and tells the old and new Page objects. onResume
 * runs the recurring checks: rate dialog, daily usage event, shortcut hint animation, the one-time
 * egg shake, and an update check whose result comes back through UpdateHandler. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.quick.gamebooster.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appupdate.lib.checker.UpdateChecker;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.boost.LocalAppListComparer;
import com.quick.gamebooster.adapter.ViewPageProvider;
import com.quick.gamebooster.adapter.ViewPagerAdapter;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.rate.OnRateClickListener;
import com.quick.gamebooster.rate.RateManager;
import com.quick.gamebooster.rate.RatePrefs;
import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.model2.DailyUsageEvent;
import com.quick.gamebooster.model.event.ExitAppEvent;
import com.quick.gamebooster.model2.PairInt;
import com.quick.gamebooster.page.DataPage;
import com.quick.gamebooster.page.GameBoostPage;
import com.quick.gamebooster.page.GameListPage;
import com.quick.gamebooster.page.Page;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.NotifyHelper;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.ThumbnailHelper;
import com.quick.gamebooster.view.dialog.UpdateDialog;

import de.greenrobot.event.EventBus;
import thirdparty.gallery.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GameBoostActivity extends BaseActivity {
	private ApplicationEx app;
	/**
	 * Starts at 0, so the first back press is always far outside the 3000 ms window and only shows
	 * the quit toast.
	 */
	private long lastBackPressTime = 0;
	private boolean firstRun = true;
	private boolean notFirstRun = false;
	AQuery viewQuery;
	/**
	 * Holds the return value of showRateDialogIfMeetsConditions; once it is true, later resumes of
	 * this instance no longer try to show the dialog.
	 */
	private boolean rateDialogShown = false;
	private boolean shortcutClicked = false; // whether the add-shortcut button has been clicked
	/**
	 * Null until UpdateHandler stores an updatable result; onResume treats null as a reason to
	 * check for updates.
	 */
	UpdateChecker updateInfo;
	public UpdateDialog updateDialog;
	private Animation shortcutAnimation; 
	
	private RateManager rateDialog; 
	
	/**
	 * -1 means no tab selected yet; the selectTab(0) call in onCreate replaces it before any code
	 * indexes pages with it.
	 */
	private int currentTab = - 1; 
	private int previousTab = - 1;
	
	private String pendingPackage = ""; 
	private boolean pendingRefresh = false;
		
	// tab index -> view id
	private static final Map tabTextIds = new TabTextMap(); 
	private static final Map tabLayoutIds = new TabLayoutMap(); 
	private static final Map tabIconIds = new TabIconMap(); 
	
	
	/**
	 * Index order must match the tab indices in the three id maps and the adapter count of 3;
	 * handleIntent and createShortcut cast index 0 to GameBoostPage.
	 */
	List pages = new ArrayList();
	private ViewPager contentPager;
	/**
	 * True from the start of an update check until UpdateHandler handles a message with what 123,
	 * so repeated resumes do not start overlapping checks.
	 */
	boolean updateChecking = false;
	private Handler updateHandler = new UpdateHandler(this);
	
	
	/**
	 * Static flag: set true in onCreate and cleared only by an onPause that happens while
	 * finishing.
	 */
	public static  boolean alive = false;
	
	/**
	 * Static, so the delayed egg shake plays on the first resume in the process, not on every new
	 * activity instance.
	 */
	private static boolean eggAnimPlayed = false;
	
	/**
	 * Set here and cleared after the first onStart logs it, so the measured time covers layout
	 * inflation and page creation.
	 */
	private long createTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		createTime = System.currentTimeMillis();
		
		setContentView(R.layout.activity_game_boost);
		app = ApplicationEx.getInstance();
		viewQuery = new AQuery(this); 
		app = ApplicationEx.getInstance();
		// Must run before selectTab, which uses contentPager and the pages list that this builds.
		initPages();
		// The first scan clears gameboost_firstrun soon after start, so the value the application
		// read at its start counts, and the guide opens once.
		firstRun = app.firstRun;
		app.firstRun = false;
		notFirstRun = !firstRun; 
		if (firstRun) {
			// The guide opens on top while this activity goes on with its own setup.
			startActivity(new Intent(this, FirstBootGuideActivity.class));
		}
		// This persisted flag decides in onResume whether the spinning shortcut hint is shown.
		shortcutClicked = app.getGlobalSettingPreference().getBoolean("createshortcutclicked", false); 
		//create shortcut animation 
		shortcutAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim3);
		LinearInterpolator lin = new LinearInterpolator();
		shortcutAnimation.setInterpolator(lin);
		// With currentTab at -1, previousTab becomes 0 and currentTab becomes 0, so tab 0 is
		// styled as selected and page 0 is shown.
		selectTab(0);
		// Handles the launch intent; later intents delivered to this instance arrive through
		// onNewIntent.
		handleIntent(getIntent());
		alive = true;
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart(); 
		applyLanguageSetting(); 
		checkGameInstalls();
	}

	/**
	 * Logs the elapsed milliseconds from onCreate to the first onStart only once: created at 1000
	 * and started at 1350 logs "350", then createTime becomes 0 so later onStart calls skip.
	 */
	private void applyLanguageSetting() {
		if(0 != createTime){
			long timeCost = System.currentTimeMillis() - createTime;
			Map args = new HashMap();
			args.put("Gameboost_oncreate时间", String.valueOf(timeCost));
			Statistics.logEvent("开启gameboostactivity到初始化首页ui完毕统计时间", args);
			Logger.d("gameboostact_time", "" + timeCost);
			createTime = 0;
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		pendingRefresh = false; 
		// run() is called directly, so the comparison happens synchronously on this thread, at
		// most once per process as guarded by the application flag.
		if (!ApplicationEx.getInstance().appListCompared) {
			LocalAppListComparer localAppListComparer = new LocalAppListComparer();
			localAppListComparer.run();
			ApplicationEx.getInstance().appListCompared = true;
		}
		// refreshAd and resumePage read pages.get(currentTab), which depends on onCreate having
		// selected a tab.
		showRateDialog();
		refreshAd();
		resumePage();
		// Posts DailyUsageEvent on each resume while the stored day-of-year differs from today's.
		if (app.getGlobalSettingPreference().getInt("used_day", 0) != CommonUtil
				.getTodayDayInYear()) {
			EventBus.getDefault().post(new DailyUsageEvent());
		}
		// The hint keeps spinning on every resume until the add-shortcut button has been clicked,
		// then stays hidden.
		if (!shortcutClicked) {
			viewQuery.id(R.id.ic_shortcut_bg).visible().getView().startAnimation(shortcutAnimation);
		} else {
			viewQuery.id(R.id.ic_shortcut_bg).gone().getView().clearAnimation();
			shortcutAnimation.cancel();
		}
		if (!eggAnimPlayed) {
			TaskExecutor.scheduleTaskOnUiThread(200, new EggAnimationTask(this));
			eggAnimPlayed = true;
		}
		
		// both operands are always evaluated
        if (!updateChecking & (updateInfo == null || updateInfo.isUpdatable())) {
			// Set before the call so later resumes skip checking until UpdateHandler clears the
			// flag.
			updateChecking = true;
			NotifyHelper.checkUpdate(updateInfo, getApplicationContext(), ApplicationEx.getInstance()
					.getGlobalSettingPreference(), updateHandler);
		}
	}
	
    @Override
	public void setFinishOnTouchOutside(boolean finish) {
		super.setFinishOnTouchOutside(finish);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open update dialog so it does not outlive the activity's window.
		if(null != updateDialog){
			updateDialog.dismiss();
			updateDialog = null;
		}
		EventBus.getDefault().unregister(this);
		// A page unregisters when its view leaves the window, but one the pager never showed
		// is still registered from its constructor.
		for (Object page : pages) {
			((Page) page).onDestroy();
		}
		Statistics.endTimedEvent("主页广告位展现");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pause that is not a finish, such as opening another activity, leaves alive true.
		if(this.isFinishing()){
			alive = false;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	// handle back button press
	@Override
	public void onBackPressed() {
		// The current page gets the first chance to consume back; only if it returns false does
		// the double-press exit apply.
		if(!((Page)pages.get(contentPager.getCurrentItem())).onBackPressed()) {
			long currentTime = System.currentTimeMillis();
			// Example: a press at t=10000 shows the toast, a second at t=12000 (2000 ms later)
			// exits, but one at t=14000 would show the toast again.
			if(currentTime - lastBackPressTime > 3000) {
				Toast.makeText(this, getResources().getText(R.string.quit_tips), Toast.LENGTH_SHORT).show();
			} else {
				exitApp(); 
			} 
			// Updated on every unconsumed press, so each toast restarts the 3000 ms window.
			lastBackPressTime  = currentTime;
		}
	}

	private void exitApp() {
		// ExitAppEvent is posted only when the application's newUserActionStats flag is set;
		// finish() runs in every case.
		Statistics.logAction(4);
		if(ApplicationEx.getInstance().newUserActionStats) {
			EventBus.getDefault().post(new ExitAppEvent());
		}	
		finish();
	}
	
	private void refreshAd() {
		// Throws if currentTab is still -1, which is why selectTab must run first.
		Page curPage = (Page) pages.get(currentTab);
		curPage.refreshAD();
	}

	
	private void resumePage() {
		Page curPage = (Page) pages.get(currentTab);
		curPage.pageOnResume();
	}

	
	private void initPages() {
		pages.add(new GameBoostPage(this, R.layout.layout_boost_page));
		pages.add(new GameListPage(this, R.layout.layout_gameview_page));
		pages.add(new DataPage(this, R.layout.layout_data_page));
		contentPager = (ViewPager) findViewById(R.id.layout_content_container);
		// Count 3 must equal pages.size(); the provider hands back each Page's prebuilt view, so
		// pages are created once here and reused.
		contentPager.setAdapter(new ViewPagerAdapter(3, new ViewPageProvider() {
					
			@Override
			public View getViewPage(int position) {
				return ((Page)pages.get(position)).getView();
			}
		}));
		
		
		// Swipes route through selectTab so the tab bar stays in step with the pager.
		contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		

		// AQuery binds each click by method name through reflection, so the named handlers must
		// stay public, take a View and keep these exact names.
		viewQuery.id(R.id.imgMenu).image(R.drawable.ic_menu).clicked(this, "onMenu");
		viewQuery.id(R.id.eggButton).clicked(this, "onEgg");
		viewQuery.id(R.id.btnAddShortcut).clicked(this, "onAddShortcut");
		viewQuery.id(R.id.imgOperation).clicked(this, "onAddShortcut");
		
		viewQuery.id(R.id.layout_boost).clicked(this, "onBoostTab");
		viewQuery.id(R.id.layout_data).clicked(this, "onDataTab");
		viewQuery.id(R.id.layout_spot).clicked(this, "onSpotTab");
		viewQuery.id(R.id.layout_media).clicked(this, "onMediaTab");
		SharedPreferences globalSettingPreference = ApplicationEx.getInstance().getGlobalSettingPreference();
		// The game-tab tip stays hidden for good once tab 1 has been visited, as recorded in
		// selectTab.
		if(globalSettingPreference.getBoolean("game_tab_invisited", false)){
			findViewById(R.id.tv_game_tips).setVisibility(View.GONE);
		}
		// The widget dialog is built once here and only dismissed by DismissListener.
		initCreateWidgetDialog();
	}
	
    @SuppressWarnings("deprecation")
	private void showRateDialog() {
    	// Devices whose default language code is "in" never get the rate dialog.
    	Locale locale = Locale.getDefault();
    	if(locale.getLanguage().equals("in")){
    		return;
    	}
    
		RatePrefs prefs = new RatePrefs(this);
		rateDialog = RateManager.build().setInstallDays(0).setLaunchTimes(1)
				.setShowNeutralButton(true).setDebug(false).setmIsSendLog(true);

		// Example: a stored count of 0 sets the boost threshold to 5, while a count of 1 or more
		// sets it to 1.
		if (prefs.getPrefIntNumber() < 1) {
			rateDialog.setBoostTimes(5);
		} else {
			rateDialog.setBoostTimes(1);
		}

		rateDialog.setOnClickButtonListener(new OnRateClickListener() {

			@Override
			public void onClickRateNow() {
			}

			@Override
			public void onClickRemindMe() {
			}

			@Override
			public void onClickNoThanks() {
			}
		});
		if(!rateDialogShown) {
			rateDialogShown = rateDialog.showRateDialogIfMeetsConditions(this);
		}
    }
    
	private void handleIntent(Intent intent) {

		// A null intent is ignored, so no game is started and nothing is logged.
		if (null == intent) {
			return; 
		}

		boolean addinstalledgame = intent.getBooleanExtra("addinstalledgame", false);
		String packageName = intent.getStringExtra("PackageName");
		
		boolean isShowSystemToast  =  intent.getBooleanExtra("network_stat_flag", false);
		// Starts a game through page 0 only when both the addinstalledgame flag and a non-empty
		// package name are present; otherwise it may only log the network-notification click.
		if(addinstalledgame && !StringUtils.isEmpty(packageName)) { 
			((GameBoostPage)pages.get(0)).startGame(packageName);
			// A launch from the boost reminder resets unresponse_alarm_count to 0.
			if(intent.getBooleanExtra("alarm_for_boost_game", false)){
				ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("unresponse_alarm_count", 0).commit();
				Statistics.logEvent("活跃提醒被点击");
			}
		}else if(isShowSystemToast){
			Statistics.logEvent(" 网速保护拦截通知被点击");
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reused instances get new intents here, so they are handled just as a launch intent is.
		handleIntent(intent);
	}
	

	public void onOpenWhiteList(View btn) {
    	onWhiteListManager(btn);
    }
	
	public void onWhiteListManager(View btn) {
		Intent intent = new Intent(this, BlockAddWhiteListActivity.class);
		startActivity(intent);
	}

	public void onMenu(View btn) {
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
	}
	
	public void onSetting(View btn) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	public void onAbout(View btn) {
		Intent intent = new Intent(this, AboutUsActivity.class);
		startActivity(intent);
	}	
	
	public void onEgg(View btn) {
		Statistics.logAction(1);
		viewQuery.id(R.id.eggButton).animate(AnimationUtils.loadAnimation(this, R.anim.golden_egg_shake));
		final Intent intent = new Intent(this,GoldenballsAdActivity.class);
		// The launch runs 500 ms after the shake starts, on the UI thread, through
		// StartActivityTask.
		TaskExecutor.scheduleTaskOnUiThread(500, new StartActivityTask(this, intent));
	}
	
	
	/**
	 * Selecting the tab that is already current does nothing, so tapping the active tab does not
	 * refresh its page or ad.
	 */
	private void selectTab(int tab) {
		if(currentTab != tab) {
		
			if(currentTab == -1) {
				previousTab = 0;
			} else {
				previousTab = currentTab; 
			}
			currentTab = tab; 

			// The previous tab is restyled before the current one, so when both are the same tab
			// on the first call, the selected style wins.
			viewQuery.id((Integer) tabTextIds.get(previousTab)).textColor(getResources().getColor(R.color.text_content_color));
			viewQuery.id((Integer) tabTextIds.get(currentTab)).textColor(getResources().getColor(R.color.bottom_text_color));

			viewQuery.id((Integer) tabIconIds.get(previousTab)).getView().setSelected(false);
			viewQuery.id((Integer) tabIconIds.get(currentTab)).getView().setSelected(true);

			viewQuery.id((Integer) tabLayoutIds.get(previousTab)).backgroundColor(getResources().getColor(R.color.bg_main_page_tabbar));
			viewQuery.id((Integer) tabLayoutIds.get(currentTab)).backgroundColor(getResources().getColor(R.color.white));
			
			// Visiting tab 1 hides the tip and persists game_tab_invisited, so initPages hides it
			// on later launches.
			if(1 == currentTab){
				findViewById(R.id.tv_game_tips).setVisibility(View.GONE);
				ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("game_tab_invisited", true).commit();
			}
			
			// The page switch and ad refresh run only after the tab bar has been restyled and both
			// tab indices are updated.
			switchPage();
			refreshAd();
		}
	}
	
	public void onBoostTab(View btn) {
		Statistics.logAction(6);
		selectTab(0);
	}
	
	public void onDataTab(View btn) {
		Statistics.logAction(7);
		selectTab(2);
	}
	
	/**
	 * Selects the same page as onDataTab and differs only in the action number it logs.
	 */
	public void onSpotTab(View btn) {
		Statistics.logAction(8);
		selectTab(2);
	}

	
	/**
	 * Selects tab 1, whose container in TabLayoutMap is layout_media.
	 */
	public void onMediaTab(View btn) {
		Statistics.logAction(9);
		selectTab(1);
	}

	public void onAddShortcut(View btn) {
		Statistics.logAction(13);
		Statistics.logEvent("游戏加速-创建快捷方式");
		
		// Persisting the flag stops the hint animation from coming back on later resumes and
		// launches.
		shortcutClicked = true;
		app.getGlobalSettingPreference().edit().putBoolean("createshortcutclicked", shortcutClicked).commit();
		viewQuery.id(R.id.ic_shortcut_bg).gone().getView().clearAnimation();
		shortcutAnimation.cancel();
		
		createShortcut();
		// The follow-up dialog activity is skipped if the activity is already finishing.
		if (!isFinishing()) {
			Intent intent = new Intent(this, CustomDialogActivity.class);
			startActivity(intent);
		}
		// Both shortcut entry views are hidden after one click, for this instance only.
		viewQuery.id(R.id.shortcut).gone();
		viewQuery.id(R.id.cardcreateshortcut).gone();
	}
	
    /**
     * EventBus delivers PairInt posts here on the main thread; only first == 2 is handled, and
     * second carries the unread count.
     */
    public void onEventMainThread(PairInt msg) {
		switch (msg.first) {
		case 2:   // count of unread messages change
			int count = msg.second;
			// A count of 0 or less hides the badge and leaves its old text in place.
			if(count > 0){
				((TextView)findViewById(TextView.class, R.id.tv_unread_msg_count)).setText(""+count);
			}
			((TextView)findViewById(TextView.class, R.id.tv_unread_msg_count)).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			break;
		default:
			break;
		}
	}


	private void createShortcut() {
		// The old shortcut of the same name is removed first so the launcher gets a fresh icon
		// built from the current game list.
		removeShortcut();
		app.getGlobalSettingPreference().edit()
		.putBoolean("gameboost_shortcut_created", true).commit(); 
		
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.game_boost));
		// The duplicate extra set to false asks the launcher not to add a second icon with the
		// same name.
		shortcut.putExtra("duplicate", false);
		ComponentName comp = new ComponentName(getPackageName(), GameBoostShortcutActivity.class.getName());
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setComponent(comp);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		List<String> packageNames = new ArrayList<String>(); 
		for(AppIconInfo info : ((GameBoostPage)pages.get(0)).getBoostGameList()) {
			packageNames.add(info.packageName);
		}
		// The icon combines the icons of the games in page 0's boost list at size 192, with the
		// widget drawable passed as the third argument.
		Bitmap groupBitmap = ThumbnailHelper.createIconForGameGroup(packageNames, 192, R.drawable.app_ico_widget);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, groupBitmap);
		sendBroadcast(shortcut);
	}
	
    /**
     * The uninstall request matches the shortcut by the same name string that createShortcut uses.
     */
    private void removeShortcut(){
        Intent shortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        //shortcutname
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.game_boost));
        sendBroadcast(shortcut);
    }
    
    Dialog createWidgetDialog;

	private void initCreateWidgetDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_create_widget, null);
        AQuery dialogQuery = new AQuery(dialogView);
		dialogQuery.id(R.id.txtShortCutTitle).text(R.string.gameboost);
        TextView txtBoostIntro = (TextView)dialogView.findViewById(R.id.txtBoostIntro);
        txtBoostIntro.setText(Html.fromHtml(getString(R.string.gamefolder_intro)));
        
        // The window background is made transparent after construction so only the inflated
        // layout's own background shows.
        createWidgetDialog = new Dialog(this, R.style.ProcessCleanDialog);
        createWidgetDialog.setContentView(dialogView);
        Window dialogWindow = createWidgetDialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        
        Button btnCreateWidget = (Button)dialogView.findViewById(R.id.btnCreateWidget);
        btnCreateWidget.setText(getResources().getString(R.string.ok_string));
        // The dialog's only button closes it through DismissListener, which reads
        // createWidgetDialog from this activity.
        btnCreateWidget.setOnClickListener(new DismissListener(this));
	}
	
	private void checkGameInstalls()
	{
		// Only an exact GameBoostActivity instance runs these checks; subclasses return at once.
		if (getClass() != GameBoostActivity.class) {
			return;
		}
		
		SharedPreferences preferences = app.getGlobalSettingPreference();
		final Context context = getApplicationContext();
		
		// Each flag is written only once the package is found, so the check repeats on every
		// onStart until the game is installed, then logs a single time.
		if (!preferences.getBoolean("clashofclans_install_collected", false)) {
			if (AppManagerUtil.isAppInstalled(context, "com.supercell.clashofclans")) {
				Statistics.logEvent("部落冲突已经安装");
				preferences.edit().putBoolean("clashofclans_install_collected", true).commit();
			}
		}
		
		if (!preferences.getBoolean("clashroyale_install_collected", false)) {
			if (AppManagerUtil.isAppInstalled(context, "com.supercell.clashroyale")) {
				Statistics.logEvent("皇室战争已经安装");
				preferences.edit().putBoolean("clashroyale_install_collected", true).commit();
			}
		}
	}

	/**
	 * On the first call previous and current are both 0, so page 0 is made invisible and then
	 * visible again.
	 */
	private void switchPage() {
		contentPager.setCurrentItem(currentTab);
		((Page)pages.get(previousTab)).becomeInVisible();
		((Page)pages.get(currentTab)).becomeVisible();
	}
}
