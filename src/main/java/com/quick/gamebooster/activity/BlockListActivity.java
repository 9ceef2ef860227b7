/*
 * Shows the log of blocked network activity, newest first, with an ad slot and a link to the game
 * protection settings. onCreate reads block records from NetworkStatsDatabase on a background
 * thread. On the UI thread it then either refreshes the ad and fills blockList through
 * notifyChange, or hides the scroll view and shows an empty-state message in the loading view. The
 * parent_type extra tells where the screen was opened from. It picks a statistics event, and the
 * notification value makes back also open GameBoostActivity.
 */
package com.quick.gamebooster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.adapter.BlockedAppAdapter;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.lock.NetworkStatsDatabase;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.ListScrollView;
import com.quick.gamebooster.view.ViewCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockListActivity
  extends BaseActivity
{
  /**
   * Maps parent_type extra values to statistics event names; a value not in the map logs nothing.
   */
  private static final Map parentTypeTitles = new HashMap()
  {
    {
      put("from_speed_page", "拦截记录-实时网速");
      put("from_notification", "拦截记录-通知栏");
      put("from_game_protect", "拦截记录-遊戲保護");
    }
  };
  public BlockedAppAdapter adapter;
  AdController adManager;
  /**
   * Shared by reference with the adapter, so notifyChange refills it in place and never reassigns
   * it.
   */
  public ArrayList blockList = new ArrayList();
  public ListView listView;
  private com.androidquery.AQuery viewQuery;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_common_list_page);
    viewQuery = new com.androidquery.AQuery(this);
    viewQuery.id(R.id.ll_back).clicked(this, "onReturn");
    viewQuery.id(R.id.txtIntro).clicked(this, "jumpToGameProtectPage");
    viewQuery.id(R.id.txtIntro).text(R.string.block_list_intro);
    viewQuery.id(R.id.txt_title).text(getResources().getString(R.string.block_list));
    // The title's right button opens the allowed apps, which are never blocked.
    viewQuery.id(R.id.img_right_titile).background(R.drawable.ic_menu).visible().clicked(this, "openWhiteList");
    adapter = new BlockedAppAdapter(this, blockList);
    listView = ((ListView)findViewById(R.id.data_list));
    listView.setAdapter(adapter);
    BlockListAdView adItem = new BlockListAdView(this, getWindow().getDecorView(), "YOUR_PLACEMENT_ID", "", "拦截记录广告位", true);
    adManager = new AdController(this, adItem);
    TaskExecutor.run(new Runnable()
    {
      public void run()
      {
        // Newest blocked entries first
        final List blockInfoList = NetworkStatsDatabase.instance(getApplicationContext()).getBlockInfoList();
        Collections.reverse(blockInfoList);
        TaskExecutor.runOnUiThread(new Runnable()
        {
          public void run()
          {
            // The ad is refreshed only when there are records to show alongside it.
            if (blockInfoList.size() > 0)
            {
              adManager.refreshAD();
              notifyChange((ArrayList)blockInfoList);
              ((TextView)ViewCache.get(getWindow().getDecorView(), R.id.loading_view)).setVisibility(View.GONE);
              return;
            }
            ((ListScrollView)ViewCache.get(getWindow().getDecorView(), R.id.gameboost_scrollview)).setVisibility(View.GONE);
            ((TextView)ViewCache.get(getWindow().getDecorView(), R.id.loading_view)).setText(R.string.no_block_list_tips);
          }
        });
      }
    });
    String parentType = getIntent().getStringExtra("parent_type");
    // The emptiness check runs before the map lookup, so a missing extra logs no event.
    if ((!CommonUtil.isEmpty(parentType)) && (parentTypeTitles.containsKey(parentType))) {
      Statistics.logEvent((String)parentTypeTitles.get(parentType));
    }
  }
  
  public void notifyChange(ArrayList items)
  {
    // Hides the loading view so any caller that supplies items also removes the placeholder.
    viewQuery.id(R.id.loading_view).getView().setVisibility(View.GONE);
    blockList.clear();
    blockList.addAll(items);
    adapter.notifyDataSetChanged();
  }
  
  public void onReturn(View view)
  {
    finish();
  }
  
  public void openWhiteList(View view)
  {
    startActivity(new Intent(this, BlockWhiteListActivity.class));
  }
  
  public void jumpToGameProtectPage(View view)
  {
    startActivity(new Intent(this, GameProtectSettingActivity.class));
  }
  
  public void onBackPressed()
  {
    // The default back handling runs first, then a screen opened from the notification also starts
    // GameBoostActivity.
    super.onBackPressed();
    String parentType = getIntent().getStringExtra("parent_type");
    if ((!CommonUtil.isEmpty(parentType)) && (parentType.equals("from_notification"))) {
      startActivity(new Intent(this, GameBoostActivity.class));
    }
  }
  
  protected void onResume()
  {
    super.onResume();
    // Checked on every resume, so turning protection on in the settings screen hides the intro
    // link on return.
    if (!ApplicationEx.getInstance().networkProtectEnabled)
    {
      viewQuery.id(R.id.txtIntro).visible();
      return;
    }
    viewQuery.id(R.id.txtIntro).gone();
  }
}
