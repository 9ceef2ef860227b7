/*
 * Receives the stored boosted-game list and removes entries whose package is not in the installed
 * PackageInfo list passed to the constructor. It first collects the games that match an installed
 * package. It then removes each other game that has a non-empty package name from the boost
 * database. If anything was removed, it posts one BoostCacheChangedEvent.
 */
package com.quick.gamebooster.boost;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.callback.OnItemsLoadedListener;
import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.model2.BoostCacheChangedEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

class ClearUninstalledListener
  implements OnItemsLoadedListener
{
  final LocalAppListComparer owner;
  final List packageInfos;
  
  ClearUninstalledListener(LocalAppListComparer comparer, List infos)
  {
    owner = comparer;
    packageInfos = infos;
  }
  
  // Drops boosted games whose package is no longer installed
  public void onDataLoaded(ArrayList boostApps)
  {
    ArrayList installedApps = new ArrayList();
    int i = 0;
    while (i < boostApps.size())
    {
      AppIconInfo app = (AppIconInfo)boostApps.get(i);
      Iterator iterator = packageInfos.iterator();
      while (iterator.hasNext())
      {
        PackageInfo packageInfo = (PackageInfo)iterator.next();
        // A game counts as installed as soon as one PackageInfo has the same package name; the
        // break stops the inner scan there.
        if (app.packageName.equals(packageInfo.packageName))
        {
          installedApps.add(app);
          break;
        }
      }
      i += 1;
    }
    // i is reused as a flag and set to 1 on any removal, so the event is posted once no matter how
    // many games were removed.
    i = 0;
    Iterator iterator = boostApps.iterator();
    while (iterator.hasNext())
    {
      AppIconInfo app = (AppIconInfo)iterator.next();
      // Entries with an empty package name are never removed.
      if ((!installedApps.contains(app)) && (!TextUtils.isEmpty(app.packageName)))
      {
        ApplicationEx.getInstance().boostDatabase.removeBoostApp(app.packageName, false);
        i = 1;
      }
    }
    if (i != 0) {
      EventBus.getDefault().post(new BoostCacheChangedEvent());
    }
  }
}
