/*
 * Sizes a ListView's layout height to the measured height of at most a given number of its
 * adapter's rows plus the dividers between them.
 */
package com.quick.gamebooster.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {
    //  遍历计算ListView高度，适配所有的Adapter
    public static void setListViewHeightBasedOnChildrenNumber(ListView listView,
                                                              int childrenNumber) {
        if (listView == null) {
            return;
        }

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is built fresh from the adapter and measured with measure(0, 0), which passes
        // UNSPECIFIED in both dimensions, so rows report their natural height regardless of the
        // list width.
        for (int i = 0, len = listAdapter.getCount(); i < len && i < childrenNumber; i++) {

            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n measured rows need n - 1 dividers; e.g. 3 rows of 40 px with childrenNumber 5 and 2 px
        // dividers give 120 + 2 * 2 = 124.
        params.height = totalHeight
                + (listView.getDividerHeight() * (Math.min(listAdapter.getCount(), childrenNumber) - 1));

        listView.setLayoutParams(params);
    }
}
