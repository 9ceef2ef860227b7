/*
 * List adapter for the game-boost candidate list, using GameBoostViewHolder to avoid repeated view
 * lookups on recycled rows. Each row shows the package icon and name, and its add button carries
 * the PackageItem itself as its tag, so the single shared GameBoostRemoveListener can move that
 * item out of the list. Icons are loaded through getPackageIcon on first display and cached on the
 * item.
 */
package com.quick.gamebooster.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.view.ViewCache;

import java.util.List;

class GameBoostAdapter extends BaseAdapter {
    final GameBoostListActivity activity;
    private Context context;
    List items;
    /**
     * One listener instance serves every row; it tells rows apart by the button's tag.
     */
    private View.OnClickListener clickListener = new GameBoostRemoveListener(this);

    public GameBoostAdapter(GameBoostListActivity activity, Context context, ListView listView, List list) {
        super();
        this.activity = activity;
        this.context = context;
        this.items = list;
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
    public View getView(int index, View view, ViewGroup viewGroup)
    {
        GameBoostViewHolder viewHolder = null;
        // The holder is stored as the view's tag so the else branch can recover it from a recycled
        // row. The access-count text is hidden only here at inflation; nothing in this adapter
        // shows it again, so recycled rows keep it hidden.
        if(view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.gameboost_list_item, viewGroup, false);
            viewHolder = new GameBoostViewHolder();
            viewHolder.root = (LinearLayout)view.findViewById(R.id.front);
            viewHolder.icon = (ImageView)view.findViewById(R.id.process_icon);
            viewHolder.addButton = (ImageView)view.findViewById(R.id.addBtn);
            viewHolder.titleText = (TextView)view.findViewById(R.id.tv_processname);
            view.setTag(viewHolder);

            // 记录访问次数和时间不需要显示
            ((TextView)ViewCache.get(view, R.id.tv_illegal_access_count)).setVisibility(View.GONE);
        } else {
            viewHolder = (GameBoostViewHolder) view.getTag();
        }

        PackageItem pkg = (PackageItem)items.get(index);
        // Any exception while resolving or setting the icon falls back to the system default app
        // icon.
        try {
            Drawable drawable;
            if(pkg == null) {
                viewHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            } else {

                drawable = pkg.icon;
                // A null result from getPackageIcon is stored too, so a package with no icon is
                // looked up again on the next bind.
                if(drawable == null) {
                    drawable = getPackageIcon(pkg.getPkgName());
                    pkg.icon = drawable;
                }
                if(drawable != null)
                {
                    viewHolder.icon.setImageDrawable(drawable);
                } else {
                    viewHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                }
            }

        } catch (Exception e) {
            viewHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        viewHolder.titleText.setText(pkg.getName());
        viewHolder.addButton.setOnClickListener(clickListener);
        viewHolder.addButton.setTag(pkg);
        return view;
    }

    /**
     * Looks up the application with GET_UNINSTALLED_PACKAGES and loads its icon; returns null when
     * the package can't be found or loading fails, after logging.
     */
    protected Drawable getPackageIcon(String packageName) {
        Drawable drawable = null;
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if(appInfo != null) {
                drawable = appInfo.loadIcon(pm);
            }
        } catch(Exception e1) {
            Logger.d("error",e1.getStackTrace().toString());
        }
        return drawable;
    }
}
