/*
 * Shows this month's per-app traffic list with a total, and a line chart of daily traffic for the
 * month. Two independent background loads feed it. getTrafficList refills dataList (shared with
 * the adapter) and the total text. getDayData builds a ChartLine from the daily byte counts and
 * passes it through checkChecked into updateChartView. updateChartView uses the lineChart field,
 * so demo1Line must run first, and getDayData runs both in one UI-thread task in that order. The
 * page registers on EventBus in its constructor and reloads both parts when a ModeConfig event has
 * enabled set.
 */
package com.quick.gamebooster.page;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quick.gamebooster.R;
import com.quick.gamebooster.adapter.TrafficListAdapter;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.NamedValue;
import com.quick.gamebooster.model2.ModeConfig;
import com.quick.gamebooster.traffic.TrafficManager;
import com.quick.gamebooster.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import thirdparty.lineChart.ChartLine;
import thirdparty.lineChart.DataPoint;
import thirdparty.lineChart.LineChartView;

public class TrafficMonthPage extends Page {
    private LineChartView chartView;
    private AQuery query;
    ListView listView;
    TrafficListAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place.
     */
    ArrayList dataList = new ArrayList();
    /**
     * Set by demo1Line before updateChartView reads it.
     */
    ChartLine lineChart;
    View loadingView;
    public TrafficMonthPage(Activity activity, int contentResId) {
        super(activity, contentResId);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void doInit() {
        loadingView = getView().findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        query = new AQuery(activity);
        query.id(R.id.img_right_titile).gone();
        adapter = new TrafficListAdapter(activity, dataList, "month_page");
        listView = (ListView) getView().findViewById(R.id.list_view);
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        chartView = (LineChartView) findViewById(R.id.chartView);
        // Both loads post their own UI tasks, so either may finish first. They touch separate
        // views.
        getTrafficList();
        getDayData();
    }

    /**
     * EventBus runs this off the main thread. It only starts the two loads, and each posts its own
     * UI work.
     */
    public void onEventAsync(ModeConfig event) {
        if (dataList == null) return;
        if (event.enabled) {
            getTrafficList();
            getDayData();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    public void getTrafficList() {
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                final ArrayList monthList = TrafficManager.instance(activity).getMonthList();
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataList != null) {
                            dataList.clear();
                        }
                        // An empty month hides the container and shows the no-data text. The total
                        // and list are left as they were.
                        if (monthList.size() == 0) {
                            getView().findViewById(R.id.lin_container).setVisibility(View.INVISIBLE);
                            showNoDataView(activity.getResources().getString(R.string.no_data));
                            loadingView.setVisibility(View.GONE);
                        } else {
                            removeNoDataView();
                            getView().findViewById(R.id.lin_container).setVisibility(View.VISIBLE);
                            dataList.addAll(monthList);
                            // Runs after addAll so that the total matches the refilled list.
                            updateTotalTraffic();
                            adapter.notifyDataSetChanged();
                            listView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sums the bytes field of every entry and formats the result with Formatter.formatFileSize.
     * Example: 1000, 2000 and 500 give 3500 bytes.
     */
    final void updateTotalTraffic() {
        long bytes = 0L;
        for (Object obj : dataList) {
            NamedValue dataCount = (NamedValue) obj;
            bytes += dataCount.bytes;
        }
        TextView textview = (TextView) findViewById(R.id.mTvTotalTraffic);
        textview.setText(activity.getResources().getString(R.string.traffic_total) + " " + Formatter.formatFileSize(activity, bytes));
    }
    public void getDayData() {
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                // One value per day of the month. Later code casts each one to long, so the
                // elements must be Long.
                final ArrayList dayList = TrafficManager.instance(activity).getThisMonthDayTrafficList();
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Builds the line first, because checkChecked leads to updateChartView,
                        // which reads lineChart.
                        lineChart = demo1Line(dayList);
                        checkChecked(dayList);
                    }
                });
            }
        });
    }

    /**
     * Fixes the chart options and passes them unchanged, with the day list, to updateChartView.
     */
    public void checkChecked(ArrayList spentList) {
        boolean hideYAixsTitles = false;
        int yAixsPostion = 0;
        int xAixsPostion = 3;
        int drawModel = 4;
        boolean showHorGridLine = false;
        boolean showVerGridLine = true;
        boolean showStandardLine = true;
        int standardLineStyle = 8;
        boolean showYAuxAixsTitles = false;
        updateChartView(hideYAixsTitles, yAixsPostion, xAixsPostion, drawModel, showHorGridLine,
                showVerGridLine, showStandardLine, standardLineStyle, showYAuxAixsTitles, spentList);
    }

    public void updateChartView(boolean hideYAixsTitles, int yAixsPostion, int xAixsPostion, int drawModel,
                                boolean showHorGridLine, boolean showVerGridLine, boolean showStandardLine,
                                int standardLineStyle, boolean showYAuxAixsTitles, ArrayList spentList) {
        // Sorting a clone leaves spentList in day order for the X titles. The maximum is the last
        // element after sorting. Example: [300, 100, 200] sorts to [100, 200, 300], so the maximum
        // is 300. An empty list leaves it at 0.
        ArrayList temp = (ArrayList<Long>) spentList.clone();
        Collections.sort(temp);
        double maxIncome = 0;
        if (!temp.isEmpty()) {
            maxIncome = (long) temp.get(temp.size() - 1);
        }
        lineChart.setDrawModel(drawModel);
        chartView.getChartAttrs().setTouchLineColor(Color.parseColor("#fff000"));
        chartView.getChartAttrs().setTouchLineWidth(4);
        // Old lines are removed before the new one is added, so a reload does not draw the month
        // twice.
        chartView.cleanOldLines();
        chartView.setAixsLineAlign(true);
        chartView.setShowHorGridLine(showHorGridLine);
        chartView.setShowVerGridLine(showVerGridLine);
        chartView.setHideYAixsTitles(hideYAixsTitles);
        chartView.setShowYAuxAixsTitles(showYAuxAixsTitles);
        chartView.setyAixsPostion(yAixsPostion);
        chartView.setxAixsPostion(xAixsPostion);
        chartView.setShowStandardLine(showStandardLine);
        chartView.setStandardLineStyle(standardLineStyle);
        // The Y titles are built from the rounded-up maximum with 4 as the second argument. The X
        // titles come from demoXAixsTitles. The fresh line is added and the chart redrawn.
        chartView.updateYAixsTitles(Math.ceil(maxIncome), 4).updateYAuxAixsTitles(120).updateXAixsTitles
                (demoXAixsTitles(spentList)).addChartLine(lineChart).drawToUpdate();
    }

    /**
     * Returns the labels "1" to "n", one per list entry. Example: three days give "1", "2", "3".
     * An empty list gives no labels.
     */
    public List demoXAixsTitles(ArrayList spentList) {
        List<String> xAixsTitles = new ArrayList<>();
        for(int i = 1; i < spentList.size() + 1; i++) {
            xAixsTitles.add(i + "");
        }

        return xAixsTitles;
    }

    /**
     * Makes one data point per day. Each point's value is the byte count and its title is that
     * value as a double string, so 1024 becomes "1024.0".
     */
    public ChartLine demo1Line(ArrayList spentList) {
        final ChartLine lineChart = new ChartLine();
        List<DataPoint> dataPoits = new ArrayList<>();
        for (int i = 0; i < spentList.size(); i++) {
            long spent = (long) spentList.get(i);
            DataPoint item = new DataPoint();
            Logger.d("y - 轴", spent + "");
            item.setAixsVal((double)spent);
            item.setTitle(String.valueOf(item.getAixsVal()));
            dataPoits.add(item);
        }
        lineChart.setDataPoints(dataPoits);
        lineChart.setLineWidth(dp2px(2)); //px
        lineChart.setLineColor(Color.parseColor("#FF00A580"));
        lineChart.setFillColor(Color.parseColor("#FF00A580"));
        lineChart.setDrawModel(4);
        return lineChart;
    }

    /**
     * Converts using the system display metrics, not the activity's, and truncates toward zero.
     * Example: 2 dp at density 1.5 gives 3 px.
     */
    public static int dp2px(float dp) {
        Resources r = Resources.getSystem();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }
}
