/*
 * Lock button handler that resolves the row's PackageItem from the position tag and toggles its
 * lock only if the activity's checkPermission accepts it.
 */
package com.quick.gamebooster.activity;

import android.view.View;

import com.quick.gamebooster.model.PackageItem;

class LockToggleListener implements View.OnClickListener {

    final ChildLockerAdapter adapter;

    LockToggleListener(ChildLockerAdapter childLockerAdapter) {
        adapter = childLockerAdapter;
    }

    @Override
    public void onClick(View view) {
        int position = ((Integer)view.getTag()).intValue();
        PackageItem pkg = (PackageItem) adapter.items.get(position);
        if (adapter.activity.checkPermission(pkg))
        {
            adapter.toggleLock(pkg);
        }
    }
}
