/*
 * List adapter over the activity's shownWhiteList of package names, showing each package's icon
 * and name with a remove button. It reads that list directly, so WhiteListRemoveListener edits the
 * list and then calls notifyDataSetChanged. The remove button's tag holds the row index and is
 * refreshed on every bind.
 */
package com.quick.gamebooster.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.AppManagerUtil;

class WhiteListAdapter extends BaseAdapter {
    final BlockWhiteListActivity activity;
    private LayoutInflater inflater;

    public WhiteListAdapter(BlockWhiteListActivity blockWhiteListActivity, Context context) {
        super();
        activity = blockWhiteListActivity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activity.shownWhiteList.size();
    }

    @Override
    public Object getItem(int index) {
        return activity.shownWhiteList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        WhiteListViewHolder2 whiteListViewHolder2;
        // Views are looked up and the remove listener attached only once per inflated row; the
        // holder kept as the tag serves recycled rows.
        if(view == null) {
            view = inflater.inflate(R.layout.white_list_item, null);
            whiteListViewHolder2 = new WhiteListViewHolder2(activity);
            whiteListViewHolder2.iconView = (ImageView)view.findViewById(R.id.imageview_icon);
            whiteListViewHolder2.ramText = (TextView)view.findViewById(R.id.tv_task_ram);
            whiteListViewHolder2.titleText = (TextView)view.findViewById(R.id.textview_title);
            whiteListViewHolder2.removeButton = (ImageView)view.findViewById(R.id.removeBtn);
            whiteListViewHolder2.removeButton.setOnClickListener(new WhiteListRemoveListener(this));
            view.setTag(whiteListViewHolder2);
        } else {
            whiteListViewHolder2 = (WhiteListViewHolder2)view.getTag();
        }
        // Icon and name are resolved from the package name on every bind, with no caching.
        whiteListViewHolder2.iconView.setImageDrawable(AppManagerUtil.getPackageIcon((String) activity.shownWhiteList.get(index)));
        whiteListViewHolder2.titleText.setText(AppManagerUtil.getNameByPackage(this, activity.getApplicationContext(), (String) activity.shownWhiteList.get(index)));
        // The index is rewritten each time because a recycled row may now show a different
        // position.
        whiteListViewHolder2.removeButton.setTag(Integer.valueOf(index));
        return view;
    }
}
