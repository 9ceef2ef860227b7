/*
 * Screen that lists the apps on the ignore list, with a search box. onStart starts a thread that
 * loads installed apps into allApps and then posts a WhitelistConfig request on EventBus. The
 * WhitelistSettings reply arrives in onEventAsync on a background thread, which rebuilds whiteList
 * under its own lock and sends message 0 to the main-thread handler to show the filtered result.
 * Search edits refilter from whiteList under the same lock, so whiteList is the shared state that
 * both threads guard.
 */
package com.quick.gamebooster.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppInfo;
import com.quick.gamebooster.model2.WhitelistConfig;
import com.quick.gamebooster.model2.WhitelistSettings;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.PackageInfoCache;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.SearchView;
import com.quick.gamebooster.view.TextChangeListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 忽略进程主界面
 *
 */
public class WhiteListViewActivity extends BaseActivity {

	WhiteListViewAdapter adapter;
	Intent addIntent = null;
	/**
	 * These packages are dropped both from the user ignore list and from the final whiteList; the
	 * list is fixed-size.
	 */
	public static final List protectedPackages = Arrays.asList(new String[] { "com.lionmobi.powerclean",
			 "com.lionmobi.battery","com.mivamobi.locker",
			"com.lionmobi.powerlight", "com.quick.gamebooster" });
	/**
	 * Replaced as a whole by the loader thread started in onStart, and read by getWhiteList.
	 */
	ArrayList allApps = new ArrayList();
	ArrayList displayList = new ArrayList();
	/**
	 * Both the source of the rows and the lock shared by the event thread and the UI thread;
	 * displayList is the copy the adapter shows.
	 */
	ArrayList whiteList = new ArrayList();
	String tag = "WhitelistView";
	ListView listView;

	/**
	 * Empty until a WhitelistSettings event arrives, so getWhiteList finds no matches before then.
	 */
	private List ignoreCurrPkgList = new ArrayList();

	private List ignoreUserPkgList = new ArrayList();

	private Set ignoreSysPkgSet = new HashSet();

	private AQuery query;

	private Handler handler;

	public SearchView searchView;

	private Thread loadThread = null;

	View loadingView;

	int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whitelist);

		loadingView = findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		query = new AQuery(this);

		// AQuery binds clicks by method name, so onReturn and addwhitelist must stay public
		// methods that take a View.
		query.id(R.id.ll_back).clicked(this, "onReturn");
		query.id(R.id.txt_title).text(R.string.view_ignore_list);
		query.id(R.id.add_whitelist).clicked(this, "addwhitelist");
		// The add button is wired but hidden, so addwhitelist cannot be reached from this screen
		// as laid out.
		query.id(R.id.add_whitelist).gone();
		query.id(R.id.img_right_titile).gone();
		query.id(R.id.txtIntro).gone();

		adapter = new WhiteListViewAdapter(this, this, displayList);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setVisibility(View.GONE);
		listView.setAdapter(adapter);

		// Registration is guarded in both onCreate and onStart, because EventBus throws if the
		// same subscriber registers twice.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// Message 0 copies whiteList, filtered by the search key, into displayList under its lock, then swaps the loading view
		// for the list. The handler uses the main looper, so these view changes run on the UI
		// thread.
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 0: {
						Logger.i(tag, "refresh UI");
						synchronized (whiteList) {
							displayList.clear();
							displayList.addAll(filterApps(searchView.getSearchKey(), whiteList));
						}
						adapter.setData(displayList);
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
						Logger.i(tag, "refresh UI finish");
					}
						break;
					default:
						break;
				}
				return true;
			}
		});

		searchView = (SearchView) findViewById(R.id.searchView);

		//设置搜索框监听
		searchView.setSearchViewListener(new TextChangeListener() {

			/**
			 * 在这个方法里面动态 搜索列表
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same filtering as message 0, but it only refreshes the rows and leaves the
				// loading and list visibility unchanged.
				synchronized (whiteList) {
					List res = filterApps(searchView.getSearchKey(), whiteList);
					displayList.clear();
					displayList.addAll(res);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Statistics.logAction(39);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// A new loader thread starts on every onStart, so each return to the screen reloads the
		// apps and asks for the settings again.
		loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.i(tag, "start get all App");
				allApps = getAllApp();
				// The request is sent only after allApps is filled, so getWhiteList in the reply
				// handler sees the loaded apps.
				EventBus.getDefault().post(new WhitelistConfig(WhitelistConfig.TYPE_TWO));
				Logger.i(tag, "get sended  RequestWhiteListP");
			}
		});
		loadThread.start();

	}

	//use event bus
	public void onEventAsync(WhitelistSettings whiteListSetting) {
		Logger.i(tag, "got white list data");
		synchronized (whiteList) {
			ignoreCurrPkgList = whiteListSetting.getIgnorecurrpkglist();
			ignoreUserPkgList = whiteListSetting.getIgnoreuserpkg();
			ignoreSysPkgSet = whiteListSetting.getIgnoresysdefpkg();
			whiteList.clear();
			whiteList.addAll(getWhiteList());
			Iterator ite = whiteList.iterator();
			// The filtering stops early if the activity is finishing, and message 0 is still sent.
			while(ite.hasNext() && !isFinishing()){
				AppInfo app = (AppInfo) ite.next();
				if (protectedPackages.contains(app.getPkgName())) {
					ite.remove();
				}
			}
		}
		// Sent after the lock is released; the handler takes the lock again to read whiteList.
		handler.obtainMessage(0).sendToTarget();
	}

	public ArrayList getAllApp() {
		ArrayList tempApp = new ArrayList();
		try {

			// Any exception ends the loop and returns the apps collected so far, possibly none.
			List<PackageInfo> pinfo = PackageInfoCache.getInstance().getPackageInfoList(getApplicationContext());
			PackageManager p = PackageInfoCache.getInstance().getPackageManager(getApplicationContext());

			for (int i = 0; i < pinfo.size(); i++) {
				PackageInfo pi = pinfo.get(i);
				AppInfo app = new AppInfo();
				app.setAppLable(pi.applicationInfo.loadLabel(p).toString());
				app.setPkgName(pi.packageName);
				tempApp.add(app);
			}
		} catch (Exception e) {
		}
		return tempApp;
	}

	/**
	 * Builds the rows from two sources: the packages in ignoreUserPkgList, looked up through
	 * PackageManager, and the installed apps in allApps that are in ignoreCurrPkgList but not in
	 * ignoreUserPkgList. Each entry is classed as system or user by ignoreSysPkgSet, each group is
	 * sorted with WhiteListViewComparator, and user entries come before system ones. A package in
	 * both lists therefore appears once.
	 */
	public ArrayList getWhiteList() {
		ArrayList whiteList = new ArrayList();
		PackageManager pm = this.getPackageManager();
		ArrayList userlist = new ArrayList();
		ArrayList syslist = new ArrayList();
		Resources resources=this.getResources();
		if (ignoreUserPkgList.size() > 0) {
			Iterator localIgUserIte = ignoreUserPkgList.iterator();
			while(localIgUserIte.hasNext() && !isFinishing()){
				String pkgName = (String) localIgUserIte.next();

				// Protected packages are skipped before the null check; a null name ends the whole
				// loop rather than being skipped.
				if (protectedPackages.contains(pkgName)) {
					continue;
				}

				if (pkgName == null) {
					break;
				}
				AppInfo app = new AppInfo();
				try {
					// A package that is no longer installed makes this call throw; the catch below
					// then leaves it out of both lists.
					ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
					if (appInfo != null) {
						app.setPkgName(pkgName);
						app.setAppLable(appInfo.loadLabel(pm).toString());
						if (ignoreSysPkgSet.contains(pkgName)) {
							app.setVersionName(resources.getString(R.string.System_Task));
						} else {
							app.setVersionName(resources.getString(R.string.User_Task));
						}

					}
					if (ignoreSysPkgSet.contains(pkgName)) {
						syslist.add(app);
					}else{
						userlist.add(app);
					}
				} catch (Exception e) {
					Logger.d("error",e.getStackTrace().toString());
				}
			}
		}
		for (int j = 0; j < allApps.size() && !isFinishing(); j++) {
			// Apps with a null or empty label never appear from this source.
			if(((AppInfo) allApps.get(j)).getAppLable() == null
					|| ((AppInfo) allApps.get(j)).getAppLable().isEmpty())
				continue;

			String packageName = ((AppInfo) allApps.get(j)).getPkgName();

			if (ignoreCurrPkgList.contains(packageName)) {
				// Already added by the loop over ignoreUserPkgList, so it is skipped here to avoid
				// a duplicate row.
				if(ignoreUserPkgList.contains(packageName)) {
					continue;

				}

				if (ignoreSysPkgSet.contains(packageName)) {
					//系统任务
					((AppInfo) allApps.get(j)).setVersionName(resources.getString(R.string.System_Task));
					syslist.add(allApps.get(j));
				}else{
					//用户任务
					((AppInfo) allApps.get(j)).setVersionName(resources.getString(R.string.User_Task));
					userlist.add(allApps.get(j));
				}
			}

		}
		Collections.sort(userlist, new WhiteListViewComparator(this));
		Collections.sort(syslist, new WhiteListViewComparator(this));
		whiteList.addAll(userlist);
		whiteList.addAll(syslist);
		return whiteList;
	}

	public void onReturn(View button) {
		Logger.i(tag, "Exit");
		finish();
	}

	public void addwhitelist(View button) {
		addIntent = new Intent(WhiteListViewActivity.this,
				WhiteListAddActivity.class);
		startActivity(addIntent);
	}

	@Override
	protected void onDestroy() {
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		// Drops a message 0 that is still pending so the handler does not touch views after
		// destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public Drawable getPackageIcon(String pkgName) {
		try {
			PackageManager pm = getApplication().getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
			return appInfo.loadIcon(pm);
		} catch (Exception e) {
			// Any lookup failure, such as an unknown package, falls back to the system default app
			// icon.
			return getResources().getDrawable(
					android.R.drawable.sym_def_app_icon);
		}
	}

	/**
	 * 根据搜索框输入，动态的显示
	 */
	final List filterApps(String key, List inputData) {
		// An empty key returns inputData itself, not a copy; otherwise a row matches when its
		// lowercased label contains the key, so the key "cam" matches the label "Camera".
		if (!CommonUtil.isEmpty(key)) {
			List filterTasks = new ArrayList();

			for (Iterator<AppInfo> iter = inputData.iterator(); iter.hasNext(); ) {
				AppInfo bean = iter.next();
				String filter = bean.getAppLable().toLowerCase();
				if (filter.contains(key)) {
					filterTasks.add(bean);
				}
			}

			return filterTasks;
		}
		return inputData;
	}

}
