/*
 * Feeds the page's boost game list into a grid, one cell per AppIconInfo, with an action whose
 * meaning depends on the page's ListMode. Cells get their click and long-click listeners only when
 * first inflated. Each bind writes the current position into the action views' tags, so the shared
 * listeners find the right entry after a view is recycled. In EDIT mode a tap removes the entry,
 * redraws the grid and posts the package on the event bus; otherwise it asks the page to start
 * that game.
 */
package com.quick.gamebooster.page;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.model2.StringHolderB;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.view.ViewCache;

import de.greenrobot.event.EventBus;

class BoostGameAdapter extends BaseAdapter {
    final GameBoostPage page;

    BoostGameAdapter(GameBoostPage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        // Count and items read the page's list directly, so any change to page.boostGameList must
        // be followed by notifyDataSetChanged before the grid is next laid out.
        return page.boostGameList.size();
    }

    @Override
    public Object getItem(int position) {
        return page.boostGameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Listeners are attached only to freshly inflated cells; recycled cells keep theirs and
        // depend on the position tags rewritten further down on every bind.
        if (convertView == null) {
            view = page.activity.getLayoutInflater().inflate(R.layout.gameboost_grid_item, parent, false);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ListMode.EDIT == page.mode) {
                        // The tag holds the position from the view's latest bind, and the list is
                        // indexed at click time.
                        AppIconInfo aii = (AppIconInfo) page.boostGameList.get(((Integer) v.getTag()).intValue());
                        // The list is shrunk and the grid notified before the package is posted,
                        // so the cell is gone before any subscriber reacts.
                        page.boostGameList.remove(aii);
                        page.boostGameAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new StringHolderB(aii.packageName));
                        Statistics.logAction(18);
                    } else {
                        AppIconInfo aii = (AppIconInfo) page.boostGameList.get(((Integer) v.getTag()).intValue());
                        page.startGame(aii.packageName);
                        Statistics.logAction(12);
                    }
                }
            };
            View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the click listener on the same
                    // view does not also fire.
                    page.setMode(ListMode.EDIT);
                    return true;
                }
            };

            ViewCache.get(view, R.id.layout_container).setOnClickListener(onClickListener);
            ViewCache.get(view, R.id.item_delete).setOnClickListener(onClickListener);
            ViewCache.get(view, R.id.tvLaunch).setOnClickListener(onClickListener);

            ViewCache.get(view, R.id.layout_container).setOnLongClickListener(onLongClickListener);
            ViewCache.get(view, R.id.item_delete).setOnLongClickListener(onLongClickListener);
            ViewCache.get(view, R.id.tvLaunch).setOnLongClickListener(onLongClickListener);

        }

        AppIconInfo ai = (AppIconInfo) page.boostGameList.get(position);
        // Icon and label are looked up once and cached on the AppIconInfo, so later binds of the
        // same entry skip the package lookup.
        if (ai.icon == null) {
            ai.icon = AppManagerUtil.getPackageIcon(ai.packageName);
        }
        Drawable d = (ai != null) ? ai.icon : null;
        // When no icon can be found, the system's default app icon is shown instead.
        if (d != null) {
            ((ImageView) ViewCache.get(view, R.id.process_icon)).setImageDrawable(d);
        } else {
            ((ImageView) ViewCache.get(view, R.id.process_icon)).setImageResource(android.R.drawable.sym_def_app_icon);
        }

        if (TextUtils.isEmpty(ai.label)) {
            ai.label = AppManagerUtil.getNameByPackage(this, page.activity, ai.packageName);
        }
        ((TextView) ViewCache.get(view, R.id.tv_processname)).setText(ai.label);
        ((ImageView) ViewCache.get(view, R.id.item_delete)).setVisibility((page.mode == ListMode.EDIT) ? View.VISIBLE : View.GONE);
        ((ImageView) ViewCache.get(view, R.id.item_delete)).setTag(ai);
        ((TextView) ViewCache.get(view, R.id.tvLaunch)).setText((page.mode == ListMode.EDIT) ? R.string.delete : R.string.boost);

        // These Integer tags replace the AppIconInfo tag set on item_delete just above, which is
        // what lets the click listener cast the tag to Integer.
        ViewCache.get(view, R.id.layout_container).setTag(Integer.valueOf(position));
        ((TextView) ViewCache.get(view, R.id.tvLaunch)).setTag(Integer.valueOf(position));
        ((ImageView) ViewCache.get(view, R.id.item_delete)).setTag(Integer.valueOf(position));

        return view;
    }

}
