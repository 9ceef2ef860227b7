/*
 * Lists installed apps that can be added to the allowed list, with a search box that narrows them
 * by app name. onCreate starts getListData on a background thread. getListData drops packages that
 * are already allowed or on either ignore list, sorts the rest, and then fills allPackages and the
 * filtered displayedPackages on the UI thread. Because that update is queued before onCreate's own
 * UI runnable, the lists are filled before the adapter is refreshed and the loading view is
 * hidden. Each search edit rebuilds displayedPackages from allPackages.
 */
package com.quick.gamebooster.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ListView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.lock.WhiteListManager;
import com.quick.gamebooster.filter.ProcessFilterUtils;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.PackageInfoCache;
import com.quick.gamebooster.view.SearchView;
import com.quick.gamebooster.view.TextChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BlockAddWhiteListActivity
  extends BaseActivity
{
  BlockAddWhiteListAdapter adapter;
  ListView listView;
  View loadingView;
  public SearchView searchView;
  private com.androidquery.AQuery viewQuery;
  WhiteListManager whiteListManager;
  /**
   * Every eligible package name in sorted order; written only on the UI thread once loading
   * finishes.
   */
  List allPackages = new ArrayList();
  /**
   * The part of allPackages that matches the current search key; it is always cleared and refilled
   * as a whole.
   */
  List displayedPackages = new ArrayList();
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blocklist_whitelist);
    whiteListManager = WhiteListManager.instance(getApplicationContext());
    adapter = new BlockAddWhiteListAdapter(this, this);
    listView = ((ListView)findViewById(R.id.list_view));
    listView.setVisibility(View.VISIBLE);
    listView.setAdapter(adapter);
    viewQuery = new com.androidquery.AQuery(this);
    viewQuery.id(R.id.ll_back).clicked(this, "onReturn");
    viewQuery.id(R.id.txt_title).text(R.string.add_block_white_list);
    viewQuery.id(R.id.add_whitelist).gone();
    viewQuery.id(R.id.img_right_titile).gone();
    viewQuery.id(R.id.txtIntro).gone();
    loadingView = findViewById(R.id.loading_view);
    loadingView.setVisibility(View.VISIBLE);
    searchView = ((SearchView)findViewById(R.id.searchView));
    searchView.setSearchViewListener(new TextChangeListener()
    {
      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
        // Each keystroke filters from the full list rather than the previous result, so deleting
        // characters widens the match again.
        String searchKey = searchView.getSearchKey();
        List filtered = BlockAddWhiteListActivity.this.filterList(searchKey, allPackages);
        displayedPackages.clear();
        displayedPackages.addAll(filtered);
        adapter.notifyDataSetChanged();
      }
      
      // Nothing is needed here: an emptied box reaches onTextChanged with an empty key, and
      // filterList then returns every package.
      public void afterTextChanged(Editable editable) {}
    });
    // Package lookup and sorting run off the UI thread; view visibility changes only inside the
    // runnable posted back to it.
    TaskExecutor.run(new Runnable()
    {
      public void run()
      {
        getListData();
        TaskExecutor.runOnUiThread(new Runnable()
        {
          public void run()
          {
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
          }
        });
      }
    });
  }
  
  // Collects installed packages that are neither whitelisted nor ignored, sorted
  public void getListData()
  {
    // The ignore list comes from the traffic package's WhiteListManager, which is a different
    // class from the lock WhiteListManager that supplies the allowed list on the next line.
    List ignoredPackages = com.quick.gamebooster.traffic.WhiteListManager.getInstance(getApplicationContext()).getIgnoreAndUnShowList();
    List whiteList = whiteListManager.getWhiteList();
    List ignoredSysProcesses = ProcessFilterUtils.getIgnoreSysProcessList();
    List packageInfoList = PackageInfoCache.getInstance().getPackageInfoList(getApplicationContext());
    synchronized (displayedPackages)
    {
      final List sortedPackages = new ArrayList();
      Iterator iterator = packageInfoList.iterator();
      while (iterator.hasNext())
      {
        PackageInfo packageInfo = (PackageInfo)iterator.next();
        // A package is kept only when it appears in none of the three lists.
        if ((!whiteList.contains(packageInfo.packageName)) && (!ignoredPackages.contains(packageInfo.packageName)) && (!ignoredSysProcesses.contains(packageInfo.packageName))) {
          sortedPackages.add(packageInfo.packageName);
        }
      }
      // The order is defined by BlockAddWhiteListComparator, which is given this activity.
      Collections.sort(sortedPackages, new BlockAddWhiteListComparator(this));
      TaskExecutor.runOnUiThread(new Runnable()
      {
        public void run()
        {
          allPackages.clear();
          allPackages.addAll(sortedPackages);
          displayedPackages.clear();
          // Reapplies whatever search key is in the box, so text typed while loading still filters
          // the fresh list.
          displayedPackages.addAll(filterList(searchView.getSearchKey(), allPackages));
        }
      });
    }
  }
  
  public void onReturn(View view)
  {
    finish();
  }
  
  /**
   * Any lookup failure, such as a package uninstalled since the list was built, yields the
   * platform's default app icon.
   */
  public Drawable getPackageIcon(String packageName)
  {
    try
    {
      PackageManager packageManager = getApplication().getPackageManager();
      return packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
    }
    catch (Exception e)
    {
      return getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    }
  }
  
  /**
   * Only the app name is lowercased, not the key. For example, the name "Maps" becomes "maps",
   * which contains the key "ma" but not "Ma". An empty key returns the passed list object itself.
   */
  public synchronized List filterList(String searchKey, List packages)
  {
    if (!CommonUtil.isEmpty(searchKey))
    {
      ArrayList matches = new ArrayList();
      Iterator iterator = packages.iterator();
      while (iterator.hasNext())
      {
        String packageName = (String)iterator.next();
        if (AppManagerUtil.getNameByPackage(this, getApplicationContext(), packageName).toLowerCase().contains(searchKey)) {
          matches.add(packageName);
        }
      }
      return matches;
    }
    return packages;
  }
}
