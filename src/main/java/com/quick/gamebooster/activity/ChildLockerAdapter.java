/*
 * List adapter for the child-lock screen that shows each package's icon, name, lock state and last
 * recorded blocked access, reading lock state from the activity's lockedApps and access times from
 * its accessTimeMap. The lock button goes to LockToggleListener and the row root to
 * IllegalAccessClickListener, and both find their item through the position stored as the lock
 * button's tag. toggleLock flips membership in lockedApps, redraws just that row, then hands a
 * LockChangeTask to TaskExecutor to update the lock store.
 */
package com.quick.gamebooster.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.view.ViewCache;

import java.util.Date;
import java.util.List;

class ChildLockerAdapter extends BaseAdapter {
    final ChildLockerActivity activity;
    private Context context;
    private ListView listView;
    List items;

    public ChildLockerAdapter(ChildLockerActivity childLockerActivity, Context context1, ListView listView1, List list) {
        super();
        activity = childLockerActivity;
        context = context1;
        listView = listView1;
        items = list;
    }

    /**
     * Redraws one row in place without notifying the whole list. The item is found by reference,
     * not equals; a row that is off screen gives a null child and is skipped. Example: an item at
     * index 12 with first visible position 10 maps to child 2.
     */
    private void refreshItem(PackageItem item)
    {
        int index = -1;
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i) != item)
                continue;
            index = i;
            break;
        }

        if (index != -1)
        {
            // 子view的下标是相对第一个可见项的
            View itemView = listView.getChildAt(index - listView.getFirstVisiblePosition());
            if (itemView != null)
            {
                bindView(itemView, index);
            }
        }
    }

    /**
     * isLocked records the state before the toggle: true when the package was in lockedApps and is
     * now removed, false when it was just added. LockChangeTask uses it to remove or add the
     * package in the store.
     */
    final void toggleLock(PackageItem item){
        boolean isLocked = true;
        if (activity.lockedApps.contains(item.packageName))
        {
            activity.lockedApps.remove(item.packageName);
        }
        else
        {
            activity.lockedApps.add(item.packageName);
            isLocked = false;
        }

        refreshItem(item);
        TaskExecutor.run(new LockChangeTask(this, isLocked, item));
    }

    private void bindView(View itemView, int position)
    {
        PackageItem item = (PackageItem)items.get(position);
        // 图标
        if (item.icon == null)
        {
            // Loaded once and cached on the item so later binds skip the lookup.
            item.icon = AppManagerUtil.getPackageIcon(item.getPkgName());
        }

        if (item.icon != null)
        {
            ((ImageView)ViewCache.get(itemView, R.id.process_icon)).setImageDrawable(item.icon);
        }
        else
        {
            ((ImageView)ViewCache.get(itemView, R.id.process_icon)).setImageResource(android.R.drawable.sym_def_app_icon);
        }

        // 名字
        ((TextView)ViewCache.get(itemView, R.id.tv_processname)).setText(item.getName());

        // 锁定状态
        if (activity.lockedApps.contains(item.packageName))
        {
            ((ImageView)ViewCache.get(itemView, R.id.addBtn)).setImageResource(R.drawable.app_locked);
        }
        else
        {
            ((ImageView)ViewCache.get(itemView, R.id.addBtn)).setImageResource(R.drawable.app_unlock);
        }

        // 违规访问信息
        ((TextView)ViewCache.get(itemView, R.id.tv_illegal_access_count)).setVisibility(View.VISIBLE);
        if (activity.accessTimeMap.containsKey(item.packageName))
        {
            String mask = activity.getResources().getString(R.string.illegal_access_last_time_info);
            // The stored value is a millisecond timestamp, formatted with the activity's shared
            // dateFormat.
            String time = ChildLockerActivity.dateFormat.format(new Date(((Long) activity.accessTimeMap.get(item.packageName)).longValue()));
            String info = String.format(mask, new Object[] { time });
            ((TextView)ViewCache.get(itemView, R.id.tv_illegal_access_count)).setText(info);
        }
        else
        {
            ((TextView)ViewCache.get(itemView, R.id.tv_illegal_access_count)).setText(R.string.no_illegal_access_tips);
        }

        // 记录位置
        ((ImageView)ViewCache.get(itemView, R.id.addBtn)).setTag(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        View itemView = view;
        // Listeners are attached only when a row is inflated; recycled rows keep them, which works
        // because they read the position from the tag that bindView rewrites on every bind.
        if(itemView == null) {
            itemView = activity.getLayoutInflater().inflate(R.layout.gameboost_list_item, viewGroup, false);
            // 设置按钮点击事件
            ((ImageView)ViewCache.get(itemView, R.id.addBtn)).setOnClickListener(new LockToggleListener(this));
            // 违规提示点击事件
            ((FrameLayout)ViewCache.get(itemView, R.id.layout_root)).setOnClickListener(new IllegalAccessClickListener(this));
        }

        bindView(itemView, index);
        return itemView;
    }
}
