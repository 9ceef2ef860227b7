/*
 * Maintains package exclusion sets from three sources: a bundled assets database, static config
 * plus the launcher package, and a user table. In that table, state 1 marks a package ignored and
 * state 2 un-ignored. The constructor loads every set once. The Ignore/UnIgnore methods write the
 * user table and mirror each change in memory. Async EventBus handlers take add and remove
 * requests plus menu-config requests, answering the latter with a WhitelistSettings event.
 * getIgnoreAndUnShowList supplies the filter TrafficManager uses.
 */
package com.quick.gamebooster.traffic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quick.gamebooster.data.AssetsDatabase;
import com.quick.gamebooster.model2.PackageHolder;
import com.quick.gamebooster.model2.PackageHolderB;
import com.quick.gamebooster.model2.WhitelistConfig;
import com.quick.gamebooster.model2.WhitelistSettings;
import com.quick.gamebooster.util.DbManager;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.PackageUtil;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.WhiteListConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WhiteListManager {
	
	private static WhiteListManager instance = null;
	
	SQLiteDatabase ignoreDb = null;
	SQLiteDatabase userDb = null;
	AssetsDatabase dbHelper = null;
	String logTag = "WhiteList";
	
	/**
	 * The constructor reads this static, so getInstance assigns it before calling new. Only the
	 * first caller's context is kept.
	 */
	private static Context appContext = null;
	
	private Set lionDefaultPkgs = new HashSet();
	private Set  systemIgnorePkgs = new HashSet();
	private Set  noShowPkgs = new HashSet();
	private Set  userIgnorePkgs = new HashSet();
	private Set  userUnignorePkgs = new HashSet();
	
	private Cursor pendingCursor = null;
	
	public WhiteListManager(){
		dbHelper = new AssetsDatabase(appContext);
		ignoreDb = dbHelper.getDatabase("ignoreliondefdb");
		
		userDb = DbManager.getInstance(appContext).getdb("lionigoredb");
		
		// Replaces the initial empty set with the configured one. The launcher package is added
		// when it can be found.
		noShowPkgs = WhiteListConfig.getIgnore_NoShow_Pkg();
		
		// 将launcher包名添加到noShow列表
		String pkg = PackageUtil.getLauncherPackageName(appContext);
		if (pkg != null) {
			noShowPkgs.add(pkg);
		}
		
		lionDefaultPkgs = getIgnoreLionDefPkg();
		systemIgnorePkgs = WhiteListConfig.getIgnoreSysPkg(appContext);

		userIgnorePkgs = getIgnoreUserPkgSet();		
		userUnignorePkgs = getUnIgnoreUserPkgSet();
	}
	
	/**
	 * Combines only the bundled-database defaults and the system set, without user choices. A
	 * package found in both appears twice in the list.
	 */
	public List getIgnoreAndUnShowList(){
		ArrayList list = new ArrayList();
		list.addAll(lionDefaultPkgs);
		list.addAll(systemIgnorePkgs);
		return list;
	}
	
	/**
	 * Creates the singleton lazily under the class lock; later calls ignore their context.
	 */
	public static synchronized WhiteListManager getInstance(Context context){
		if(instance==null){
			appContext = context;
			instance = new WhiteListManager();
		}
		return instance;
	}
	
	/**
	 * Joins the user-ignored, default and system packages, then removes user-un-ignored ones.
	 * removeAll drops every copy, so a package present in several sets disappears entirely.
	 */
	public synchronized List getCurwhiteList(){

		List list = new ArrayList();
		
		try {
			list.addAll(userIgnorePkgs);
			list.addAll(lionDefaultPkgs);
			list.addAll(systemIgnorePkgs);
			
			list.removeAll(userUnignorePkgs);	// 当前忽略列表自动去除用户已恢复正常管理的应用包名
			
		} catch (Exception e) {
		}
		return list;
	}
	
	public void Register(){
		if(!(EventBus.getDefault().isRegistered(this))){
			EventBus.getDefault().register(this);
		}
	}
	
	/**
	 * With instance cleared, the next getInstance builds a new manager and reloads every set from
	 * the databases.
	 */
	public void unRegister(){
		instance = null;
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}
	
	/**
	 * Writes state 1 for the package. The in-memory sets change only after execSQL succeeds, so a
	 * failed write leaves them as they were.
	 */
	public synchronized void IgnoreUserPkgAdd(String pkgname){
		if(userDb==null || pkgname==null) return;
		try {
			String sql = "insert or replace into userigorelist(pkgname,state) values(?,1)";
			userDb.execSQL(sql, new Object[]{pkgname});
			
			userIgnorePkgs.add(pkgname);
			userUnignorePkgs.remove(pkgname);
			
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Mirrors IgnoreUserPkgAdd with state 2, moving the package from the ignored set to the
	 * un-ignored set.
	 */
	public synchronized void UnIgnoreUserPkgAdd(String pkgname){
		if(userDb==null || pkgname==null) return;
		try {
			String sql = "insert or replace into userigorelist(pkgname,state) values(?,2)";
			userDb.execSQL(sql, new Object[]{pkgname});
			userIgnorePkgs.remove(pkgname);
			userUnignorePkgs.add(pkgname);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads Package_Name for rows whose IsUserList is not "1", newest id first. If an exception
	 * occurs, the packages gathered so far are returned.
	 */
	public synchronized Set getIgnoreLionDefPkg(){
		Set pkgSet = new HashSet();
		try {
			if (ignoreDb!=null) {
				pendingCursor = ignoreDb.query("Pwhitelist", new String[] { "Package_Name" }, "IsUserList"+"!=?", new String[] { "1" }, null, null, "id" + " desc", null);
				int count = pendingCursor.getCount();
				pendingCursor.moveToFirst();
				for (int k = 0; k < count; ++k) {
					pkgSet.add(pendingCursor.getString(pendingCursor.getColumnIndex("Package_Name")));
					pendingCursor.moveToNext();
				}
				pendingCursor.close();
			}
		} catch (Exception e) {
		}		
		return pkgSet;
	}
	
	public synchronized Set getIgnoreUserPkgSet(){
		Set pkgSet = new HashSet();
		try {
			if (userDb!= null) {
				String pkgname = null;
				// Uses the same query as getIgnoreUserPkgList; the set form drops duplicates and
				// the id order.
				Cursor cursor = userDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"1"});
				while(cursor.moveToNext()) {
					pkgname = cursor.getString(0);
					pkgSet.add(pkgname);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}				
		return pkgSet;
	}
	
	public synchronized List getIgnoreUserPkgList(){
		List list = new ArrayList();
		try {
			if (userDb!= null) {
				String pkgname = null;
				Cursor cursor = userDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"1"});
				while(cursor.moveToNext()) {
					pkgname = cursor.getString(0);
					list.add(pkgname);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}				
		return list;
	}
	
	public synchronized Set getUnIgnoreUserPkgSet(){
		Set pkgSet = new HashSet();
		try {
			if (userDb!= null) {
				String pkgname = null;
				Cursor cursor = userDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"2"});
				while(cursor.moveToNext()) {
					pkgname = cursor.getString(0);
					pkgSet.add(pkgname);
				}
				cursor.close();
			}			
		} catch (Exception e) {
		}
		return pkgSet;
	}
	
	public synchronized List getUnIgnoreUserPkgList(){
		List list = new ArrayList();
		try {
			if (userDb!= null) {
				String pkgname = null;
				Cursor cursor = userDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"2"});
				while(cursor.moveToNext()) {
					pkgname = cursor.getString(0);
					list.add(pkgname);
				}
				cursor.close();
			}			
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 接收加入白名单请求
	 */
	public void onEventAsync(PackageHolder holder) 
	{
		String packageName = holder.getPackageName();
		// IgnoreUserPkgAdd catches its own exceptions, so this catch covers failures while
		// building or logging the statistics event.
		try 
		{
			IgnoreUserPkgAdd(packageName);
			Map map = new HashMap();
			map.put("软件名称", holder.getPackageName());
			Statistics.logEvent("加入白名单", map);
		} 
		catch (Exception e) 
		{
			Logger.logError(logTag, "add withelist err: " + packageName);
		}
	}
	
	/**
	 * 接收移除白名单
	 */
	public void onEventAsync(PackageHolderB holder) 
	{
		String packageName = holder.getPackageName();
		try 
		{
			UnIgnoreUserPkgAdd(packageName);
			Map map = new HashMap();
			map.put("软件名称", holder.getPackageName());
			Statistics.logEvent("移出白名单", map);
		} 
		catch (Exception e) 
		{
			Logger.logError(logTag, "dell withelist err: " + packageName);
		}
	}
	
	/**
	 * 接受请求白名单菜单配置列表请求
	 */
		public void onEventAsync(WhitelistConfig config){
			// TYPE_ONE replies with the user's un-ignored list and TYPE_TWO with the ignored list;
			// both carry the current whitelist and the system set. Any other type gets no reply.
			if(config.getwhitelisttype()==WhitelistConfig.TYPE_ONE){
				EventBus.getDefault().post(new WhitelistSettings(getCurwhiteList(),systemIgnorePkgs,getUnIgnoreUserPkgList(),WhitelistSettings.TYPE_ONE));
			}
			if(config.getwhitelisttype()==WhitelistConfig.TYPE_TWO){
				EventBus.getDefault().post(new WhitelistSettings(getCurwhiteList(),systemIgnorePkgs,getIgnoreUserPkgList(),WhitelistSettings.TYPE_TWO));
			}
		}

}
