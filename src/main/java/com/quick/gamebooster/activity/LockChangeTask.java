/*
 * Persists one lock toggle to LockStore, then posts a CountdownChangedEvent on the default
 * EventBus so subscribers can react.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.lock.LockStore;
import com.quick.gamebooster.model2.CountdownChangedEvent;
import com.quick.gamebooster.model.PackageItem;

import de.greenrobot.event.EventBus;

class LockChangeTask implements Runnable {
    final ChildLockerAdapter adapter;
    final boolean wasLocked;
    final PackageItem item;

    LockChangeTask(ChildLockerAdapter childLockerAdapter, boolean flag, PackageItem packageItem) {
        adapter = childLockerAdapter;
        wasLocked = flag;
        item = packageItem;
    }

    @Override
    public void run() {
        // wasLocked is the state before the toggle, so true removes the package from the store and
        // false adds it.
        if (wasLocked)
        {
            LockStore.getInstance().removeLockApp(item.packageName);
        }
        else
        {
            LockStore.getInstance().addLockApp(item.packageName);
        }

        EventBus.getDefault().post(new CountdownChangedEvent());
    }
}
