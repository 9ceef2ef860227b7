/*
 * Tracks per-package network traffic while running. Sample events arrive through EventBus and are
 * processed at most once per 30 seconds. Their cumulative counters become deltas in
 * PackageTrafficStats, which are added into today's DailyTrafficRecord map, saved through
 * TrafficStore and announced with a ModeConfig event. The month list comes from TrafficStore and
 * is reloaded two minutes after stored data changes. start must precede event processing because
 * initData creates the maps; stop saves, clears caches and halts sampling. Separate locks guard
 * the delta map, today's map and the month list.
 */
package com.quick.gamebooster.traffic;

import android.content.Context;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.lock.NetworkStatsDatabase;
import com.quick.gamebooster.lock.TrafficStore;
import com.quick.gamebooster.model.AppNetworkInfo;
import com.quick.gamebooster.model.AppTraffic2;
import com.quick.gamebooster.model.DailyTrafficRecord;
import com.quick.gamebooster.model.NamedValue;
import com.quick.gamebooster.model2.AppInfoHolder;
import com.quick.gamebooster.model2.ModeConfig;
import com.quick.gamebooster.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/** 
 * 流量管理器
 */
public class TrafficManager
{
	Context context = null;
	
	/**
	 * Holds each package's last cumulative readings, so every new sample is diffed against them.
	 */
	private HashMap trafficMap = null; //<包名,流量记录>
	private final Object trafficLock = new Object();
	
	private HashMap todayTrafficMap = null; //<包名,流量记录>
	private final Object todayLock = new Object();
	
	/**
	 * Set when today's map has unsaved changes. saveTodayTraffic writes only while it is true.
	 */
	AtomicBoolean trafficChanged = new AtomicBoolean(false);
	private AtomicBoolean running = new AtomicBoolean(false);
	private long lastSaveTime = 0;
	
	private ArrayList monthTrafficList = null;
	private final Object monthLock = new Object();
	AtomicBoolean monthLoaded = new AtomicBoolean(false);
	
	public List whiteList;
	
	/**
	 * The field is volatile so the double-checked locking in instance() publishes a fully built
	 * object.
	 */
	static volatile TrafficManager sInstance = null;
	/**
	 * Only the first caller's context is kept; later arguments are ignored.
	 */
	public static TrafficManager instance(Context context)
	{
		if (sInstance == null)
		{
			synchronized (TrafficManager.class)
			{
				if (sInstance == null)
				{
					sInstance = new TrafficManager(context);
				}
			}
		}
		return sInstance;
	}
	
	private TrafficManager(Context ctx)
	{
		super();
		context = ctx;
		// Handlers can receive events as soon as the singleton exists, but onEventAsync returns
		// early until start sets running.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Grants one slot per 30 seconds and records the time as it does so. With lastSaveTime at 0
	 * the first call passes, and a call 20 seconds later returns false.
	 */
	private boolean isSaveDue()
	{
		boolean saveDue = false;
		long now = System.currentTimeMillis();
		
		if (now - lastSaveTime > 30*1000)
		{
			lastSaveTime = now;
			saveDue = true;
		}
		return saveDue;
	}
	
	/**
	 * 接收应用流量变化信息
	 */
	public void onEventAsync(AppInfoHolder infoHolder)
	{
		// Samples inside the 30-second window are dropped, not merged. The next accepted delta
		// therefore spans the whole gap since the last accepted sample.
		if (!running.get() || !isSaveDue())
			return;
		
		ArrayList<AppTraffic2> infos = (ArrayList<AppTraffic2>) infoHolder.info.trafficList;
		for (AppTraffic2 tInfo : infos)
		{
			addTrafficBytes(tInfo.packageName, tInfo.rxBytes, tInfo.txBytes);			
		}
		syncTraffic();
	}
	
	private void logTraffic(String text)
	{
		Logger.logDebug("traffic", text);
	}
	
	private void addTrafficBytes(String pkg, long uidrx, long uidtx)
	{
		synchronized(trafficLock)
		{
			// Reusing the stored counter lets the reading be diffed against the previous one. A
			// new package starts with a zero delta.
			PackageTrafficStats flow = (PackageTrafficStats)trafficMap.get(pkg);
			if (flow == null)
				flow = new PackageTrafficStats(this, pkg);
			flow.updateTrafficBytes(uidrx, uidtx);
			trafficMap.put(pkg, flow);
		}
	}
	
	/**
	 * Order matters. Folding deltas into today's map sets trafficChanged, the save depends on that
	 * flag, and only then are listeners notified.
	 */
	private void syncTraffic()
	{
		flushTrafficMap();				
		saveTodayTraffic();
		postTrafficChanged(false);
	}
	
	private void flushTrafficMap()
	{
		synchronized (trafficLock)
		{
			Set es = trafficMap.entrySet();
			Iterator it = es.iterator();
			while (it.hasNext())
			{
				Map.Entry tfc = (Map.Entry) it.next();
				PackageTrafficStats flow = (PackageTrafficStats) tfc.getValue();
				// Every tracked package is passed on each sync; packages with a zero delta are
				// skipped by accumulateTodayTraffic.
				this.accumulateTodayTraffic(flow.packageName, flow.totalBytes);	
			}
		}
	}
	
	private void accumulateTodayTraffic(String pkg, long bytes)
	{
		// A zero delta returns before it touches the map or the changed flag.
		if (bytes == 0)
			return;
		
		synchronized (todayLock)
		{
			DailyTrafficRecord stat = (DailyTrafficRecord)todayTrafficMap.get(pkg);
			if (stat == null)
			{
				stat = new DailyTrafficRecord();
				stat.bytes = bytes;
			} 
			else
			{
				// A record dated on an earlier day is restarted with this delta instead of added
				// to, which rolls the map over at midnight. For example, 800 bytes stored
				// yesterday plus a 200-byte delta today gives 200.
				int year = Calendar.getInstance().get(Calendar.YEAR);
		    	int month = Calendar.getInstance().get(Calendar.MONTH);
		    	int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		    	
		    	int y = stat.year;
		    	int m = stat.month;
		    	int d = stat.day;
		    	if (y == year && m == month && d == day)
		    	{
		    		stat.bytes += bytes;
		    	}
		    	else
		    	{
		    		stat.bytes = bytes;
		    	}
			}
			
			stat.packageName = pkg;
			// Type 1 marks packages the boost database lists as games; type 2 covers all others.
			stat.type = 2;
			if (ApplicationEx.getInstance().boostDatabase.isBoostGame(pkg))
			{
				stat.type = 1;
			}
			
			// The stored date is refreshed on every update so the next comparison checks against
			// today.
			stat.year = Calendar.getInstance().get(Calendar.YEAR);
			stat.month = Calendar.getInstance().get(Calendar.MONTH);
			stat.day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			stat.time = System.currentTimeMillis();
			
			// whiteList may still be null because initData fills it asynchronously. New records for
			// whitelisted packages are not inserted.
			if (this.whiteList == null || !this.whiteList.contains(pkg))
			{
				todayTrafficMap.put(pkg, stat);
			}
		}
		trafficChanged.set(true);
	}
	
	/**
	 * isIgnore travels in ModeConfig.enabled. removePackageItemData passes true and the other
	 * callers pass false.
	 */
	private void postTrafficChanged(boolean isIgnore)
	{
		ModeConfig config = new ModeConfig();
		config.enabled = isIgnore;
		EventBus.getDefault().post(config);
	}
	
	private void loadTodayTraffic()
	{
		synchronized (todayLock)
		{
			// The map is replaced wholesale by stored values, so the changed flag is cleared
			// afterwards.
			todayTrafficMap = TrafficStore.instance(context).getTodayAll();
		}
		trafficChanged.set(false);
	}
	
	final void loadMonthList()
	{
		synchronized (monthLock)
		{
			monthTrafficList = TrafficStore.instance(context).getThisMonthList();
			monthLoaded.set(true);
		}
	}
	
	/**
	 * Loads after 120000 ms. The flag is checked again when the task runs, so a load by
	 * getMonthList in the meantime makes the task a no-op.
	 */
	private void scheduleMonthLoad()
	{
		if (!monthLoaded.get())
		{
			TaskExecutor.schedule(120000, new Runnable()
			{
				@Override
				public void run()
				{
					if (!monthLoaded.get())
						loadMonthList();
				}
			});
		}
	}

	/**
	 * Clearing the flag first makes getMonthList load synchronously if it is called before the
	 * delayed task runs.
	 */
	private void scheduleMonthReload()
	{
		monthLoaded.set(false);
		scheduleMonthLoad();
	}
	
	private void saveTodayTraffic()
	{
		// Writes only when today's map changed. After a save the month list is scheduled for
		// reload, since the stored data just changed.
		if (trafficChanged.get())
		{
			synchronized (todayLock)
			{
				TrafficStore.instance(context).saveTrafficMap(todayTrafficMap);
			}
			trafficChanged.set(false);
			
			logTraffic("saveTrafficInfo");
			scheduleMonthReload();
		}
	}
	
	/**
	 * Maps are created only when missing. Today's map is then replaced from the store and the
	 * month list is loaded synchronously. The whitelist is fetched on a background task and
	 * applied on the UI thread.
	 */
	private void initData()
	{
		if (trafficMap == null)
		{
			trafficMap = new HashMap();
		}
		if (todayTrafficMap == null)
		{
			todayTrafficMap = new HashMap();
		}
		if (monthTrafficList == null)
		{
			monthTrafficList = new ArrayList();
		}
		
		monthLoaded.set(false);
		loadTodayTraffic();
		loadMonthList();
		TaskExecutor.run(new Runnable()
		{
			@Override
			public void run()
			{
				final List ignoreAndUnShowList = WhiteListManager.getInstance(context).getIgnoreAndUnShowList();
				TaskExecutor.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Reuses the existing list object when there is one, clearing it before
						// the new packages are copied in.
						if(whiteList==null)
							whiteList = new ArrayList();
						else
							whiteList.clear();
						whiteList.addAll(ignoreAndUnShowList);
					}
				});
			}
		});
	}
	
	private void startMonitor()
	{
		SampleManager.instance().start();
	}
	
	private void stopMonitor()
	{
		SampleManager.instance().stop();
	}
	
	private void clearCaches()
	{
		synchronized (trafficLock)
		{
			if (trafficMap != null && !trafficMap.isEmpty())
				trafficMap.clear();
		}
		
		// trafficChanged is reset only when there was something to clear. stop saves before
		// calling this, so pending changes are written first.
		synchronized (todayLock)
		{
			if (todayTrafficMap != null && !todayTrafficMap.isEmpty())
			{
				todayTrafficMap.clear();
				trafficChanged.set(false);
			}
		}
	}
	
	/**
	 * running is set only after initData and sampling have started, so events arriving during
	 * setup are ignored.
	 */
	public void start()
	{
		if (!running.get())
		{
			initData();
			startMonitor();
			running.set(true);
		}
	}
	
	public void stop()
	{
		// Pending changes to today's map are saved before clearCaches empties it; otherwise they
		// would be lost.
		if (running.get())
		{
			stopMonitor();
			saveTodayTraffic();
			clearCaches();
			running.set(false);
		}
	}
	
	/**
	 * Returns the input list itself while the whitelist is still null. Otherwise it returns a new
	 * list without whitelisted package names.
	 */
	private ArrayList filterWhiteList(ArrayList list)
	{
		if(whiteList != null){
			ArrayList resultList = new ArrayList();
			for(Object i : list){
				NamedValue n = (NamedValue) i;
				if(!whiteList.contains(n.name)){
					resultList.add(n);
				}
			}
			list = resultList;
		}
		return list;
	}
	
	/**
	 * Sums the filtered today list, so whitelisted packages are left out of the total.
	 */
	public long getTodayTraffic()
	{
		long totalBytes = 0;
		List list = this.getTodayList();
		for (Object i : list)
		{
			NamedValue n = (NamedValue) i;
			totalBytes += n.bytes;
		}
		return totalBytes;
	}
	
	public long getMonthTraffic()
	{
		long totalBytes = 0;
		List list = this.getMonthList();
		for (Object i : list)
		{
			NamedValue n = (NamedValue) i;
			totalBytes += n.bytes;
		}
		return totalBytes;
	}
	
	public ArrayList getTodayList()
	{
		ArrayList list = new ArrayList();
		synchronized (todayLock)
		{
			// Reads straight from the store when the map is null, for example before start has
			// run.
			if (todayTrafficMap == null)
				todayTrafficMap = TrafficStore.instance(context).getTodayAll();
			
			Set es = todayTrafficMap.entrySet();
			Iterator it = es.iterator();
			while (it.hasNext())
			{
				Map.Entry tfc = (Map.Entry) it.next();
				DailyTrafficRecord value = (DailyTrafficRecord) tfc.getValue();
				NamedValue nv = new NamedValue(value.packageName, value.bytes);
				list.add(nv);
			}
		}
		
		// Sorting ascending and then reversing puts the largest byte counts first; filtering
		// happens after the sort.
		Collections.sort(list, new TrafficComparator2(this));
		Collections.reverse(list);
		list=filterWhiteList(list);
		return list;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList getMonthList()
	{
		if (!monthLoaded.get())
			loadMonthList();
		
		// Sorts a shallow clone so the cached month list keeps its own order.
		ArrayList list = (ArrayList)monthTrafficList.clone();
		Collections.sort(list, new TrafficComparator2(this));
		Collections.reverse(list);
		list = filterWhiteList(list);
		return list;
	}
	
	public ArrayList getThisMonthDayTrafficList()
	{
		ArrayList list = TrafficStore.instance(context).getThisMonthDayTrafficList();
		return list;
	}
	
	/**
	 * Keeps only records from the current year and month. Earlier days keep their totalBytes on
	 * their own day, and days after today are dropped. Today's record stays whole on the 1st; on
	 * other days it is split. For example, on the 10th with total 900 and today 300, the 10th gets
	 * 300 and the 9th gets 600.
	 */
	private ArrayList splitRecordsByDay(ArrayList list)
	{
		// 分解成日
    	//给查询结果重新按照“日”维度设置流量数据
		ArrayList splitList = new ArrayList();
    	for (AppNetworkInfo info : (ArrayList<AppNetworkInfo>) list)
        {
    		Calendar cal_record = Calendar.getInstance();
    		cal_record.setTimeInMillis(info.time);
    		int y = cal_record.get(Calendar.YEAR);
    		int m = cal_record.get(Calendar.MONTH);
    		int d = cal_record.get(Calendar.DAY_OF_MONTH);
    		
    		Calendar now = Calendar.getInstance();
    		int year = now.get(Calendar.YEAR);
        	int month = now.get(Calendar.MONTH);
        	int day = now.get(Calendar.DAY_OF_MONTH);
    		
        	if (y != year || m != month)
        		continue;
    		
        	if (d < day)
        	{
	        	DailyTrafficRecord aDay = new DailyTrafficRecord(info.packageName, info.type, year, month, d, info.totalBytes, System.currentTimeMillis());
	        	splitList.add(aDay);
        	}
        	else if (d == day)
        	{
        		if (day == 1)
        		{
		        	DailyTrafficRecord aDay = new DailyTrafficRecord(info.packageName, info.type, year, month, day, info.totalBytes, System.currentTimeMillis());
		        	splitList.add(aDay);
        		}
        		else if (day>1)
        		{        			
		        	DailyTrafficRecord aDay = new DailyTrafficRecord(info.packageName, info.type, year, month, day, info.todayBytes, System.currentTimeMillis());
		        	DailyTrafficRecord aDayPrev = new DailyTrafficRecord(info.packageName, info.type, year, month, day-1, info.totalBytes-info.todayBytes, System.currentTimeMillis());
		        	splitList.add(aDay);
		        	splitList.add(aDayPrev);
        		}
        	}
        }
    	
    	return splitList;
	}
	
	public void updateData()
	{
		// Once the old table's records are moved into TrafficStore, the table is removed, so later
		// calls do nothing.
		if (NetworkStatsDatabase.instance(context).isNetMonitorTableExists())
		{
			ArrayList list = NetworkStatsDatabase.instance(context).sqlGetAppNetworkInfoList(1);
			ArrayList splitList = splitRecordsByDay(list);
			
			TrafficStore.instance(context).saveTrafficList(splitList);
			NetworkStatsDatabase.instance(context).removeNetMonitorTable();
			
			postTrafficChanged(false);
		}
	}
	
	/**
	 * While running, the package leaves both in-memory maps and its today record goes to
	 * BoostAppStore. Whether running or not, its stored data is invalidated and the month list
	 * reloaded.
	 */
	public void removePackageItemData(String pkg)
	{
		if (running.get())
		{
			synchronized(trafficLock)
			{
				trafficMap.remove(pkg);
			}
			synchronized(todayLock)
			{
				DailyTrafficRecord dele = (DailyTrafficRecord)todayTrafficMap.get(pkg);
				todayTrafficMap.remove(pkg);
				// The map is marked dirty even when the package had no record, so the next save
				// rewrites it without that package.
				trafficChanged.set(true);
				Logger.logDebug("traffic", "remove: "+pkg);
				if(dele!= null)
				{
					BoostAppStore.getInstance().storeTrafficInfo(dele);
				}
			}
		}
		TrafficStore.instance(context).invalidatePackageData(pkg);
		scheduleMonthReload();
		
		postTrafficChanged(true);
	}
	
	public void removeUninstalledPackages(List pkgList)
	{
		ArrayList<String> oldPackages = (ArrayList<String>) TrafficStore.instance(context).getPackageList();
		for (String pkg : oldPackages)
		{
			// Every stored package missing from pkgList is invalidated and removed through
			// removePackageItemData.
			if (!pkgList.contains(pkg))
			{
				TrafficStore.instance(context).invalidatePackageData(pkg);
				removePackageItemData(pkg);
			}
		}
		
		scheduleMonthReload();
		postTrafficChanged(false);
	}
	
	/**
	 * Reverses removePackageItemData. The record goes back into today's map while running, and the
	 * package is revalidated in the store.
	 */
	public void restorePackageItemData(DailyTrafficRecord item)
	{
		if (running.get())
		{
			synchronized(todayLock)
			{
				todayTrafficMap.put(item.packageName, item);
				trafficChanged.set(true);
			}
		}
		
		TrafficStore.instance(context).validatePackageData(item.packageName);
		scheduleMonthReload();
		postTrafficChanged(false);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		EventBus.getDefault().unregister(this);
	}
}
