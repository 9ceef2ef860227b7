/*
 * Row click handler for the child-lock list that opens IllegalAccessActivity for the row's
 * package, but only when the activity has a recorded access time for it.
 */
package com.quick.gamebooster.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.view.ViewCache;

class IllegalAccessClickListener implements View.OnClickListener {

    final ChildLockerAdapter adapter;

    IllegalAccessClickListener(ChildLockerAdapter childLockerAdapter) {
        adapter = childLockerAdapter;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is the row root, so the lock button is looked up inside it to read the
        // position that bindView stored as its tag.
        ImageView addBtn = (ImageView)ViewCache.get(view, R.id.addBtn);
        int position = ((Integer)addBtn.getTag()).intValue();
        PackageItem item = (PackageItem)adapter.items.get(position);
        if (adapter.activity.accessTimeMap.containsKey(item.packageName))
        {
            Intent intent = new Intent(adapter.activity, IllegalAccessActivity.class);
            intent.putExtra("package_name", item.packageName);
            intent.putExtra("parent_type",  "from_child_locker");
            adapter.activity.startActivity(intent);
        }
    }
}
