/*
 * Background task that prunes stored data about apps that are no longer installed. run reads the
 * installed package list once and removes missing packages from dataManager and prefManager. It
 * then asks the boost database for its game list and lets ClearUninstalledListener drop the
 * missing games. Any exception is logged and ends the pass.
 */
package com.quick.gamebooster.boost;

import android.content.pm.PackageInfo;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.util.PackageInfoCache;
import com.quick.gamebooster.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalAppListComparer
  extends BackgroundTask
{
  public void run()
  {
    compareLocalAppList();
  }
  
  public void compareLocalAppList()
  {
    try
    {
      List packageInfoList = PackageInfoCache.getInstance().getPackageInfoList(ApplicationEx.getInstance());
      clearUninstalledApps(packageInfoList);
      // The listener gets the same package snapshot, so both prunes judge against one installed
      // list.
      ApplicationEx.getInstance().boostDatabase.getBoostGameList(new ClearUninstalledListener(this, packageInfoList));
      return;
    }
    catch (Exception e)
    {
      Logger.d("gameboostactivity", e.getMessage());
    }
  }
  
  private void clearUninstalledApps(List packageInfoList)
  {
    ArrayList packageNames = new ArrayList();
    Iterator iterator = packageInfoList.iterator();
    while (iterator.hasNext())
    {
      PackageInfo packageInfo = (PackageInfo)iterator.next();
      packageNames.add(packageInfo.packageName);
    }
    // Passes the names of installed packages, which is the set to keep, not the names to remove.
    ApplicationEx.getInstance().dataManager.removeUninstalledPackages(packageNames);
    ApplicationEx.getInstance().prefManager.removeUninstalledPackages(packageNames);
  }
}
