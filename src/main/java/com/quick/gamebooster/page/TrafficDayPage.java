/*
 * Shows today's per-app traffic as a list, a pie chart with a legend, and a total. getMediaList
 * fetches today's list on a background task. Then, on the UI thread, it refills dataList (shared
 * with the adapter), computes the slices in parseDataList and draws them in initChartView. That
 * order is required because initChartView reads percentages, sliceLabels and totalTraffic, which
 * parseDataList sets. The page registers on EventBus in its constructor and reloads when a
 * ModeConfig event has enabled set. An AdController is created in doInit and refreshed through
 * refreshAD.
 */
package com.quick.gamebooster.page;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quick.gamebooster.R;
import com.quick.gamebooster.adapter.TrafficListAdapter;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.NamedValue;
import com.quick.gamebooster.model2.ModeConfig;
import com.quick.gamebooster.traffic.TrafficManager;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.PieChart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class TrafficDayPage extends Page {
    private PieChart pieChart;

    private TextView totalTrafficView;
    private AQuery query;
    ListView listView;
    TrafficListAdapter adapter;
    /**
     * Shared by reference with the adapter, so loads clear and refill it rather than replacing it.
     */
    ArrayList dataList = new ArrayList();
    /**
     * One color per slice index. Index 4 is the combined "other" slice.
     */
    private String[] sliceColors = new String[] {"#FF4A90E2", "#FFF5A623", "#FFB8E986", "#FFF8E71C", "#FFDDDDDD"};
    private long totalTraffic = 0l;
    private long otherTraffic = 0l;
    private LinearLayout legendContainer;
    private static DecimalFormat percentFormat = new DecimalFormat("##0.0");
    /**
     * parseDataList first fills this with byte counts, then overwrites each entry with a
     * one-decimal percentage.
     */
    float[] percentages;
    /**
     * Holds color strings taken from sliceColors, indexed like percentages.
     */
    String[] sliceLabels;
    View loadingView;
    private AdController adView;
    public TrafficDayPage(Activity activity, int contentResId) {
        super(activity, contentResId);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void doInit() {
        loadingView = getView().findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);

        query = new AQuery(activity);
        query.id(R.id.img_right_titile).gone();
        adapter = new TrafficListAdapter(activity, dataList, "day_page");
        listView = (ListView) getView().findViewById(R.id.list_view);
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);

        pieChart = (PieChart) getView().findViewById(R.id.viewPieChart);
        totalTrafficView = (TextView) getView().findViewById(R.id.mTvTotalTraffic);
        legendContainer = (LinearLayout)getView().findViewById(R.id.mLinPieListView);
        adView = new AdController(activity, new DefaultAdHost(getView(), "YOUR_PLACEMENT_ID", "", "今日流量监控广告位", true));
        getMediaList();
    }

    /**
     * EventBus runs this off the main thread. It only starts a new load, and that load posts its
     * own view updates to the UI thread.
     */
    public void onEventAsync(ModeConfig event) {
        if (dataList == null) return;
        if (event.enabled) {
            getMediaList();
        }
    }
    public void getMediaList() {
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                // The fetch runs on the background task. Every view change happens inside the
                // runOnUiThread block.
                final ArrayList todayList = TrafficManager.instance(activity).getTodayList();
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataList != null) {
                            dataList.clear();
                        }
                        // An empty day hides the chart container and shows the no-data text. The
                        // chart and legend are not redrawn.
                        if (todayList.size() == 0) {
                            getView().findViewById(R.id.lin_container).setVisibility(View.INVISIBLE);
                            showNoDataView(activity.getResources().getString(R.string.no_data));
                            loadingView.setVisibility(View.GONE);
                        } else {
                            removeNoDataView();
                            getView().findViewById(R.id.lin_container).setVisibility(View.VISIBLE);
                            dataList.addAll(todayList);
                            adapter.notifyDataSetChanged();
                            listView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            // parseDataList must run before initChartView, which reads the arrays
                            // it builds.
                            parseDataList();
                            initChartView();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds at most five slices. getMediaList calls it only with a non-empty dataList. Example:
     * bytes 50, 20, 10, 10, 6 and 4 give a total of 100 and slices 50, 20, 10, 10 and 10 (6 + 4),
     * which become 50.0, 20.0, 10.0, 10.0 and 10.0 percent.
     */
    public void parseDataList() {
        totalTraffic = 0l;
        otherTraffic = 0l;
        int size;
        // Caps the slice count at five. Fewer entries give one slice each.
        if (dataList.size() >= 5)  {
            size = 5;
            percentages = new float[size];
            sliceLabels = new String[size];
        } else {
            size = dataList.size();
            percentages = new float[size];
            sliceLabels = new String[size];
        }
        // the first four entries get their own slice, the rest are summed into the fifth
        for (int i = 0; i < dataList.size(); i++) {
            NamedValue dataCount = (NamedValue)dataList.get(i);
            totalTraffic += dataCount.bytes;
            // Index 4 is rewritten on every later entry with the running sum, so it ends as the
            // total of entries 4 to n-1.
            if (i < 4) {
                percentages[i] = dataCount.bytes;
                sliceLabels[i] = sliceColors[i];
            } else {
                otherTraffic += dataCount.bytes;
                percentages[4] = otherTraffic;
                sliceLabels[4] = sliceColors[4];
            }
        }
        float totalParts = 0f;
        float currentPercentage = 0f;
        String percentage = "";
        for(int i = 0 ; i < percentages.length ; i ++) {
            try {
                // Each slice becomes its share times 100, formatted to one decimal. Commas are
                // replaced because locales that use a comma as the decimal separator would make
                // Float.valueOf fail. Example: 1 of 3 bytes gives "33.3".
                percentage = percentFormat.format(percentages[i] / totalTraffic * 100f);
                percentage = percentage.replaceAll(",", ".");
                percentages[i] = Float.valueOf(percentage);
            } catch (Exception e) {
                Map params = new HashMap();
                params.put("错误信息", percentage + "#" + percentages[i] + "#" + totalTraffic);
                com.quick.gamebooster.util.Statistics.logEvent("流量格式化错误", params);
                percentages[i] = 0f;
            }
            totalParts += percentages[i];
            // currentPercentage sums every slice except the last, so the last can be recomputed
            // below.
            if (i != (percentages.length - 1)) {
                currentPercentage += percentages[i];
            }
        }
        // The last slice takes up any rounding gap. Example: 33.3, 33.3 and 33.3 total 99.9, so
        // the last becomes 100 - 66.6 = 33.4, rounded to one decimal.
        if (totalParts != 100f) {
             percentages[percentages.length - 1] = 100f - currentPercentage;
            // round the last slice to one decimal
            percentages[percentages.length - 1] = Math.round(percentages[percentages.length - 1] * 10f) / 10f;
        }
    }

    /**
     * The pie chart receives the percentages with their color strings. The legend is cleared first
     * so a reload does not stack rows.
     */
    public void initChartView() {
        pieChart.initSrc(percentages, sliceLabels, null);
        totalTrafficView.setText(activity.getResources().getString(R.string.traffic_total) + " " + Formatter.formatFileSize(activity, totalTraffic));

        legendContainer.removeAllViews();

        // One legend row per slice. Rows 0 to 3 show the app name looked up from the package. Row
        // 4 shows the "other" label.
        for(int i = 0 ; i < percentages.length ; i ++) {
            LinearLayout itemContainer = (LinearLayout)LayoutInflater.from(activity)
                    .inflate(R.layout.layout_pie_chart_list_item, null);
            ((TextView) itemContainer
                    .findViewById(R.id.imgSign))
                    .getBackground()
                    .setColorFilter(Color.parseColor(sliceColors[i]), PorterDuff.Mode.SRC_IN);

            ((TextView) itemContainer.findViewById(R.id.mPieListItemName)).setText(i < 4 ?
                    AppManagerUtil.getNameByPackage(this, activity, ((NamedValue)dataList.get(i)).name) : activity.getString(R.string.other_type));
            ((TextView) itemContainer.findViewById(R.id.mPieListItemRatio)).setText(String.valueOf(percentages[i]) + "%");

            legendContainer.addView(itemContainer , LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            legendContainer.setGravity(Gravity.CENTER);
        }
    }
    /**
     * adView is created in doInit, so before that this call does nothing.
     */
    @Override
    public void refreshAD() {
        if(adView != null) {
            adView.refreshAD();
        }
    }

    /**
     * Finalization unregisters from EventBus, pairing with the registration in the constructor.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }
}
