/*
 * Shows the allowed apps, which are never blocked, with a search box and a title button that opens
 * BlockAddWhiteListActivity to add more. The list is reloaded through WhiteListManager's callback
 * on every onResume, so entries added on the add screen appear on return. allWhiteList holds the
 * full loaded list and shownWhiteList the part matching the search key. Both search callbacks
 * rebuild shownWhiteList and refresh the adapter.
 */
package com.quick.gamebooster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ListView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.callback.OnListLoadedListener;
import com.quick.gamebooster.lock.WhiteListManager;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.view.SearchView;
import com.quick.gamebooster.view.TextChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import thirdparty.gallery.StringUtils;

public class BlockWhiteListActivity
  extends BaseActivity
{
  /**
   * Built with Arrays.asList, so the list has a fixed size and calls to add or remove throw
   * UnsupportedOperationException.
   */
  public static final List defaultWhiteList = Arrays.asList(new String[] { "com.lionmobi.powerclean", "com.lionmobi.battery", "com.mivamobi.locker", "com.lionmobi.powerlight", "com.quick.gamebooster" });
  WhiteListAdapter adapter;
  ListView listView;
  View loadingView;
  public SearchView searchView;
  private com.androidquery.AQuery viewQuery;
  private Intent addIntent = null;
  /**
   * The full list from the last load; search filters always start from here.
   */
  List allWhiteList = new ArrayList();
  /**
   * The entries that match the current search key.
   */
  List shownWhiteList = new ArrayList();
  private String tag = "BlockWhiteListActivity";
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blocklist_whitelist);
    loadingView = findViewById(R.id.loading_view);
    loadingView.setVisibility(View.VISIBLE);
    viewQuery = new com.androidquery.AQuery(this);
    viewQuery.id(R.id.ll_back).clicked(this, "onReturn");
    viewQuery.id(R.id.txt_title).text(R.string.block_white_list);
    viewQuery.id(R.id.img_right_titile).getView().setBackgroundResource(R.drawable.ic_add);
    viewQuery.id(R.id.img_right_titile).visible().clicked(this, "addwhitelist");
    adapter = new WhiteListAdapter(this, this);
    listView = ((ListView)findViewById(R.id.list_view));
    listView.setVisibility(View.GONE);
    listView.setAdapter(adapter);
    searchView = ((SearchView)findViewById(R.id.searchView));
    searchView.setSearchViewListener(new TextChangeListener()
    {
      public void afterTextChanged(Editable editable)
      {
        // An emptied box restores the full list, the same result that onTextChanged gives through
        // filterList for an empty key.
        if (StringUtils.isEmpty(editable.toString()))
        {
          shownWhiteList.clear();
          shownWhiteList.addAll(allWhiteList);
          adapter.notifyDataSetChanged();
        }
      }
      
      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
        String searchKey = searchView.getSearchKey();
        List filtered = BlockWhiteListActivity.this.filterList(searchKey, allWhiteList);
        shownWhiteList.clear();
        shownWhiteList.addAll(filtered);
        adapter.notifyDataSetChanged();
      }
    });
  }
  
  protected void onResume()
  {
    super.onResume();
    // Loading here rather than in onCreate refreshes the list each time the add screen returns.
    getWhiteList();
  }
  
  public void getWhiteList()
  {
    WhiteListManager.instance(this).loadWhiteList(new OnListLoadedListener()
    {
      public void onDataLoaded(ArrayList whiteList)
      {
        // A reload keeps the search text in the box applied.
        shownWhiteList.clear();
        shownWhiteList.addAll(filterList(searchView.getSearchKey(), whiteList));
        // filterList with an empty key returns whiteList itself, so both lists copy from the
        // loaded data and not from each other.
        allWhiteList.clear();
        allWhiteList.addAll(whiteList);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
      }
    });
  }
  
  public void onReturn(View view)
  {
    finish();
  }
  
  public void addwhitelist(View view)
  {
    addIntent = new Intent(this, BlockAddWhiteListActivity.class);
    startActivity(addIntent);
  }
  
  /**
   * Uses the same matching rule as the add screen: the lowercased app name must contain the key
   * exactly as typed, and an empty key returns the passed list object.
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
