/*
 * Lists the picture records of one game and switches the list between a share mode and an edit
 * mode. The game is chosen by the "packname" intent extra. doInit reads the extras, sets the
 * title, attaches a MediaListAdapter, installs a long-press listener and loads the data
 * synchronously through getMediaList. setWorkMode keeps workMode and the adapter's action in step:
 * EDIT maps to DELETE and SHARE maps to SHARE. A long press enters edit mode. onChangeWorkMode and
 * the back key leave it.
 */
package com.quick.gamebooster.page;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.adapter.MediaAction;
import com.quick.gamebooster.adapter.MediaListAdapter;
import com.quick.gamebooster.model.AppTrafficItem;
import com.quick.gamebooster.model.TrafficBase;

import java.util.ArrayList;

public class PictureListPage extends Page {
    private View loadingView;
    private AQuery query;
    ListView listView;
    MediaListAdapter adapter;
    /**
     * The same list object is passed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    ArrayList mediaList = new ArrayList();
    private String packName;
    /**
     * Starts in SHARE. Only setWorkMode changes it.
     */
    private PictureWorkMode workMode = PictureWorkMode.SHARE;
    public PictureListPage(Activity activity, int contentResId) {
        super(activity, contentResId);
    }

    @Override
    protected void doInit() {
        loadingView = getView().findViewById(R.id.loading_view);
        // The loading view stays visible and the list stays hidden until getMediaList has filled
        // the adapter.
        loadingView.setVisibility(View.VISIBLE);
        packName = this.activity.getIntent().getStringExtra("packname");
        String gameName = this.activity.getIntent().getStringExtra("gamename");
        query = new AQuery(activity);
        query.id(R.id.txt_title).text(gameName);
        query.id(R.id.img_right_titile).gone();
        adapter = new MediaListAdapter(activity);
        listView = (ListView) getView().findViewById(R.id.list_view);
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        // A long press enters edit mode only while the adapter is in SHARE. Returning true
        // consumes the press, so no regular item click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                MediaListAdapter adapter = (MediaListAdapter) listView.getAdapter();
                if (MediaAction.SHARE == adapter.action) {
                    setWorkMode(PictureWorkMode.EDIT);
                }
                return true;
            }
        });
        getMediaList();
    }

    /**
     * Runs on the calling thread. It fetches every media record for packName and keeps only those
     * whose runtime class is exactly AppTrafficItem, so subclasses are excluded by the == class
     * test.
     */
    public void getMediaList() {
        ArrayList medias = ApplicationEx.getInstance().boostDatabase.getAppMediaByPackname(packName);
        if (mediaList != null) mediaList.clear();
        for (Object obj : medias) {
            TrafficBase record = (TrafficBase) obj;
            if (record.getClass() == AppTrafficItem.class) {
                mediaList.add(record);
            }
        }
        adapter.setMediaList(mediaList);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // Only an empty result shows the tip. A non-empty result does not remove a tip shown
        // earlier.
        if (mediaList.size() == 0) {
            showNoDataView(activity.getString(R.string.no_picture_tips));
        }
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it stores the new mode, sets the
     * adapter's action to match, and redraws the rows.
     */
    final void setWorkMode(PictureWorkMode mode) {
        if (this.workMode != mode) {
            this.workMode = mode;
            MediaListAdapter adapter = null;
            if (listView != null) {
                adapter = (MediaListAdapter) listView.getAdapter();
            }
            if (PictureWorkMode.EDIT == mode) {
                if (adapter != null) {
                    adapter.action = MediaAction.DELETE;
                }
            } else {
                if (adapter != null) {
                    adapter.action = MediaAction.SHARE;
                }
            }
            adapter.notifyDataSetChanged();
            // The no-data tip is shown again after the redraw when the list is empty.
            if (mediaList.size() == 0) {
                showNoDataView(activity.getString(R.string.no_picture_tips));
            }
        }
    }

    /**
     * Only leaves edit mode. In SHARE mode a call has no effect.
     */
    public void onChangeWorkMode(final View srcElement) {
        if (this.workMode == PictureWorkMode.EDIT) {
            setWorkMode(PictureWorkMode.SHARE);
        }
    }
    @Override
    public boolean onBackPressed() {
        if (PictureWorkMode.EDIT == this.workMode) {
            setWorkMode(PictureWorkMode.SHARE);
            return true;
        } else {
            return false;
        }
    }
}
