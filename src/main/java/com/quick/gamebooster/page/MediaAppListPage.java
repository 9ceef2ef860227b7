/*
 * Shows the media apps stored in the boost database in a list, and reloads that list whenever an
 * ItemHolderB, InfoHolderB, InfoHolder or ItemHolder event arrives on the default EventBus. doInit
 * attaches a MediaRecordAdapter to the list, registers the page, then fills the list. Each event
 * handler reruns the same fill. Below Lollipop no data is read and a version notice is shown
 * instead.
 */
package com.quick.gamebooster.page;

import android.app.Activity;
import android.os.Build;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.adapter.MediaRecordAdapter;
import com.quick.gamebooster.model2.InfoHolder;
import com.quick.gamebooster.model2.InfoHolderB;
import com.quick.gamebooster.model2.ItemHolder;
import com.quick.gamebooster.model2.ItemHolderB;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class MediaAppListPage extends Page {
    private ApplicationEx app;
    private ListView mediaListView;
    public MediaAppListPage(Activity activity, int contentResId) {
        super(activity, contentResId);
    }

    @Override
    protected void doInit() {
        app = ApplicationEx.getInstance();
        mediaListView = (ListView) getView().findViewById(R.id.media_list);
        MediaRecordAdapter adapter = new MediaRecordAdapter(activity);
        // The adapter is also handed the ListView it is attached to.
        adapter.setListView(mediaListView);
        mediaListView.setAdapter(adapter);
        // The check stops a repeated doInit from registering this page with EventBus a second
        // time.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initRootView();
    }
    /**
     * Delivered on the main thread, so the handler can touch the list and the no-data view
     * directly.
     */
    public void onEventMainThread(ItemHolderB event) {
        initRootView();
    }
    public void onEventMainThread(InfoHolderB event) {
        initRootView();
    }
    public void onEventMainThread(InfoHolder event) {
        initRootView();
    }
    public void onEventMainThread(ItemHolder event) {
        initRootView();
    }

    /**
     * The fetched list is handed to the adapter and the adapter is notified. The empty state is
     * then chosen by size, so a refresh that brings entries back also removes an earlier no-data
     * view.
     */
    private void initRootView(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showNoDataView(activity.getResources().getString(R.string.unsupport_version__tips));
        }else {
            ArrayList bgProcessList = app.boostDatabase.getMediaAppList();
            ((MediaRecordAdapter)mediaListView.getAdapter()).setMediaList(bgProcessList);
            ((BaseAdapter)mediaListView.getAdapter()).notifyDataSetChanged();
            // An empty result shows the no-media tip. Any entries remove the tip.
            if (bgProcessList.size() == 0) {
                showNoDataView(activity.getResources().getString(R.string.no_media_tips));
            }else {
                removeNoDataView();
            }
        }
    }
}
