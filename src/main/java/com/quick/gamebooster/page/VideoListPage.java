/*
 * Lists the video records of one game and switches the list between a share mode and an edit mode.
 * The game is chosen by the "packname" intent extra. doInit reads the extras, sets the title,
 * wires clicks on lin_container to onChangeWorkMode, installs a long-press listener and loads the
 * data synchronously through getMediaList. setWorkMode keeps workMode and the adapter's action in
 * step: EDIT maps to DELETE and SHARE maps to SHARE. A long press enters edit mode. A container
 * click or the back key leaves it.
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
import com.quick.gamebooster.model.TrafficBase;
import com.quick.gamebooster.model.TrafficEntry;

import java.util.ArrayList;

public class VideoListPage extends Page {
    private View loadingView;
    private AQuery query;
    ListView listView;
    MediaListAdapter adapter;
    /**
     * Created in doInit, then handed to the adapter and refilled in place on each load.
     */
    ArrayList mediaList;
    private String packName;
    /**
     * Starts in SHARE. Only setWorkMode changes it.
     */
    private VideoWorkMode workMode = VideoWorkMode.SHARE;
    public VideoListPage(Activity activity, int contentResId) {
        super(activity, contentResId);
    }

    @Override
    protected void doInit() {
        loadingView = getView().findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        packName = this.activity.getIntent().getStringExtra("packname");
        String gameName = this.activity.getIntent().getStringExtra("gamename");
        query = new AQuery(activity);
        query.id(R.id.txt_title).text(gameName);
        // AQuery finds the handler by its name, so renaming onChangeWorkMode breaks this click
        // wiring without a compile error.
        query.id(R.id.lin_container).clicked(this, "onChangeWorkMode");
        query.id(R.id.img_right_titile).gone();
        mediaList = new ArrayList();
        adapter = new MediaListAdapter(activity);
        listView = (ListView) getView().findViewById(R.id.list_view);
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);

        // A long press enters edit mode only while the adapter is in SHARE. Returning true
        // consumes the press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                MediaListAdapter adapter = (MediaListAdapter) listView.getAdapter();
                if (MediaAction.SHARE == adapter.action) {
                    setWorkMode(VideoWorkMode.EDIT);
                }
                return true;
            }
        });
        getMediaList();
    }

    /**
     * Runs on the calling thread. It keeps only records whose runtime class is exactly
     * TrafficEntry, so subclasses are excluded.
     */
    public void getMediaList() {
        ArrayList medias = ApplicationEx.getInstance().boostDatabase.getAppMediaByPackname(packName);
        if (mediaList != null) {
            mediaList.clear();
        }
        for (Object obj : medias) {
            TrafficBase record = (TrafficBase) obj;
            if (record.getClass() == TrafficEntry.class) {
                        mediaList.add(record);
            }
        }

        adapter.setMediaList(mediaList);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // Only an empty result shows the tip. A non-empty load does not remove a tip shown
        // earlier.
        if (mediaList.size() == 0) {
            showNoDataView(activity.getString(R.string.no_video_tips));
        }
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it stores the mode, sets the adapter's
     * matching action and redraws the rows.
     */
    final void setWorkMode(VideoWorkMode mode) {
        if (this.workMode != mode) {
            VideoWorkMode oldWorkMode = this.workMode;
            this.workMode = mode;
            MediaListAdapter adapter = null;
            if (listView != null) {
                adapter = (MediaListAdapter) listView.getAdapter();
            }
            if (VideoWorkMode.EDIT == mode) {
                if (adapter != null) {
                    adapter.action = MediaAction.DELETE;
                }
            } else {
                if (adapter != null) {
                    adapter.action = MediaAction.SHARE;
                }
            }
            adapter.notifyDataSetChanged();
            if (mediaList.size() == 0) {
                showNoDataView(activity.getString(R.string.no_video_tips));
            }
        }
    }

    /**
     * Reached through the lin_container click. It only leaves edit mode and does nothing in SHARE.
     */
    public void onChangeWorkMode(final View srcElement) {
        if (this.workMode == VideoWorkMode.EDIT) {
            setWorkMode(VideoWorkMode.SHARE);
        }
    }
    @Override
    public boolean onBackPressed() {
        if (VideoWorkMode.EDIT == this.workMode) {
            setWorkMode(VideoWorkMode.SHARE);
            return true;
        } else {
            return false;
        }
    }
}
