/*
 * Samples byte counters on a Timer every samplePeriod milliseconds, 3000 by default. Each tick
 * builds a TrafficSession holding the device-wide receive and send totals plus one entry per
 * installed package that requests INTERNET and has a positive count for its uid. It then passes
 * the session to every registered listener on the timer thread. The running flag guards start and
 * stop; stop also clears all listeners, so callers must add them again after a restart. Changing
 * the period while running replaces the timer.
 */
package com.quick.gamebooster.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.callback.OnDataUpdateListener;
import com.quick.gamebooster.model.AppTraffic2;
import com.quick.gamebooster.model.TrafficSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrafficSampler{
	
	private Timer timer;
	
	/**
	 * Initialized when the class loads, so ApplicationEx.getInstance() must already return the
	 * application by then.
	 */
	private static Context appContext = ApplicationEx.getInstance().getApplicationContext();
	
	private ArrayList<OnDataUpdateListener> listeners = new ArrayList<OnDataUpdateListener>();
	
	private Object listenerLock = new Object();
	
	private AtomicBoolean running = new AtomicBoolean(false);
	
	private long samplePeriod = 3000;
	
	@SuppressWarnings("unused")
	private String samplerName = "network_sampler";
	
	public TrafficSampler(String name) {
		this.samplerName = name;
	}
	
	/**
	 * copiedListeners is the live list, not a copy; holding listenerLock for the whole loop makes
	 * addListener and removeListener on other threads wait until every listener has run.
	 */
	private void notifyListeners(TrafficSession traffic) {
		synchronized (listenerLock){
			ArrayList<OnDataUpdateListener> copiedListeners = listeners;
			for(OnDataUpdateListener updateListener : copiedListeners){
				updateListener.updateData(traffic);
			}
		}
	}
	
	@SuppressLint("InlinedApi")
	private boolean isTrackedPackage(PackageInfo info) {
		int flags = info.applicationInfo.flags;
		return ((flags & ApplicationInfo.FLAG_INSTALLED) > 0);
	}
	
	
	@SuppressLint("UseValueOf")
    final void sampleTraffic() {
		TrafficSession current = new TrafficSession();
		current.setDuration(this.samplePeriod);
		// TrafficStats totals count bytes since boot, not bytes in this period.
		current.setTotalBytes(TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes());
		PackageManager manager = appContext.getPackageManager();
		List<PackageInfo> packages = new ArrayList<PackageInfo>();
		try {
			// If the lookup throws, packages stays empty and listeners still get a session with
			// totals only.
			packages = manager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		} catch (Exception e) {
			Logger.logDebug("sample", TraceUtils.getFileLineMethod()+e.getMessage());
		}
		finally{
			for (PackageInfo info : packages) {
				if (!isTrackedPackage(info)) {
					continue;
				}
				String[] permissions = info.requestedPermissions;
				boolean hasInternetPermission = false;
				if (permissions != null && permissions.length > 0) {
					for (String permission : permissions) {
						if (Manifest.permission.INTERNET.equals(permission)) {
							hasInternetPermission = true;
							break;/// found before loop end
						}
					}
				}
				if (!hasInternetPermission) {
					continue;/// not qualified
				}
				int uid = info.applicationInfo.uid;
				long rcvd = TrafficStats.getUidRxBytes(uid);
				long send = TrafficStats.getUidTxBytes(uid);
				String packagename = info.packageName;
				// TrafficStats reports -1 when per-uid counts are unsupported, so this test also
				// drops those; packages sharing a uid each get that uid's full counts.
				if (rcvd > 0 || send > 0) {
					current.add(new AppTraffic2(packagename, rcvd, send));
				}
			}
			notifyListeners(current);
		}
	}
	
	
	private void startTimer() {
		if (this.timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// Each start builds a new Timer because a cancelled one cannot be reused. The first sample
		// runs at once and later ones follow at fixed delay; a period of zero or less makes
		// schedule throw.
		timer.schedule(new SampleTask(this), 0, this.samplePeriod);
	}
	
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	private void startSampling() {
		
		startTimer();
	}
	
	private void stopSampling() {
		stopTimer();
		//clear listeners
		synchronized (listenerLock){
			if(listeners!=null && !listeners.isEmpty()) {
				 listeners.clear();
			}
		}
	}
	
	public void start() {
		if (running.get() == false) {
			startSampling();
			running.set(true);
		}
	}
	
	public void stop() {
		if (running.get() == true) {
			stopSampling();
			running.set(false);
		}
	}
	
	public void addListener(OnDataUpdateListener updateListener){
		synchronized (listenerLock){
			if(listeners==null){
				listeners = new ArrayList<OnDataUpdateListener>();
			}
			listeners.add(updateListener);
		}
	}
	
	public void removeListener(OnDataUpdateListener updateListener){
		synchronized (listenerLock){
			if(listeners!=null){
				listeners.remove(updateListener);
			}
		}
	}
	
	private void restartIfRunning() {
		if (running.get() == true) {
			startTimer();
		}
	}
	
	public long getSamplePeriod() {
		return this.samplePeriod;
	}
	
	/**
	 * The running timer keeps its old period, so it is rebuilt; when stopped, the value applies at
	 * the next start.
	 */
	public void setSamplePeriod(long sample_period) {
		this.samplePeriod = sample_period;
		restartIfRunning();
	}
	
}
