/*
 * Shows a speed ranking list built from BatteryMonitor's txSamples. The data is loaded on a
 * background thread through TaskExecutor.run, then handed back to the UI thread. There, a
 * non-empty list refreshes the ad, fills the adapter through notifyChange and hides the loading
 * text. An empty list hides the scroll view and shows the no-data tip in the loading view instead.
 */
package com.quick.gamebooster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.traffic.BatteryMonitor;
import com.quick.gamebooster.view.ListScrollView;
import com.quick.gamebooster.view.ViewCache;

import java.util.ArrayList;

public class GameProtectSpeedRankActivity extends BaseActivity  {

    /**
     * The list object given to the adapter. notifyChange clears and refills this same instance
     * instead of assigning a new list.
     */
    public ArrayList rankItems = new ArrayList();
    public SpeedRankAdapter adapter;
    public ListView listView;
    private AQuery query;
    AdController adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list_page);

        query = new AQuery(this);
        // AQuery calls the handler by method name, so onReturn must stay public and take a single
        // View.
        query.id(R.id.ll_back).clicked(this, "onReturn");
        query.id(R.id.txtIntro).text(R.string.speed_rank);
        query.id(R.id.txt_title).text(getResources().getString(R.string.speed_rank));

        adapter = new SpeedRankAdapter(this, this, rankItems);
        listView = (ListView) findViewById(R.id.data_list);
        listView.setAdapter(adapter);

        //广告
            adLoader = new AdController(this, new SpeedRankAd(this, this.getWindow().getDecorView(), "YOUR_FACEBOOK_PLACEMENT_ID", "", "游戏保护报告联网速度排行广告位", true));

        // loadData runs off the UI thread, and every view change is posted back with
        // runOnUiThread.
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {

                // txSamples supplies the rows of this ranking.
                final ArrayList list = BatteryMonitor.instance().loadData().txSamples;

                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //加载广告
                        if (list.size() > 0) {
                            // The ad is refreshed only when there is something to list.
                            adLoader.refreshAD();
                            notifyChange(list);
                            TextView loadingView = ViewCache.get(getWindow().getDecorView(), R.id.loading_view);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            ListScrollView gameboost_scrollview = ViewCache.get(getWindow().getDecorView(), R.id.gameboost_scrollview);
                            gameboost_scrollview.setVisibility(View.GONE);
                            TextView loadingView = ViewCache.get(getWindow().getDecorView(), R.id.loading_view);
                            loadingView.setText(R.string.no_list_tips);
                        }
                    }
                });
            }
        });
    }


    public void notifyChange(ArrayList rankItems) {
        // Hides the loading view, then replaces the list contents and tells the adapter to redraw.
        query.id(R.id.loading_view).getView().setVisibility(View.GONE);

        this.rankItems.clear();
        this.rankItems.addAll(rankItems);
        adapter.notifyDataSetChanged();


    }

    public void onReturn(View view) {
        this.finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onResume() {
        super.onResume();
    }

}
