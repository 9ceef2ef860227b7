/*
 * Lists media items, each either a TrafficEntry or an AppTrafficItem, with a thumbnail, a label, a
 * time and a detail line. The public action field switches rows between share mode and delete
 * mode: getView reads it to set the button text and the delete icon's visibility, and the click
 * listeners read it when they fire. Deletions and renames are first announced on the default
 * EventBus and only then applied to the list in memory, followed by notifyDataSetChanged, which
 * posts a MediaListEmptyEvent once the list is empty. getView writes each row's position into the
 * tags of its widgets, and the listeners, created once per inflated view, read positions back from
 * those tags.
 */
package com.quick.gamebooster.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model2.DualInfoSetter;
import com.quick.gamebooster.model2.DualItemSetter;
import com.quick.gamebooster.model2.InfoSetter;
import com.quick.gamebooster.model2.ItemSetter;
import com.quick.gamebooster.model2.MediaListEmptyEvent;
import com.quick.gamebooster.model.AppTrafficItem;
import com.quick.gamebooster.model.TrafficEntry;
import com.quick.gamebooster.traffic.BoostDataManager;
import com.quick.gamebooster.util.ThumbnailLoader;
import com.quick.gamebooster.util.ApkShareHelper;
import com.quick.gamebooster.util.ListViewUtils;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.ThumbnailHelper;
import com.quick.gamebooster.view.dialog.RenameDialog;
import com.quick.gamebooster.view.dialog.RenameListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class MediaListAdapter extends BaseAdapter {
    /**
     * A single formatter is shared by all instances; it renders each item's timestamp field with
     * minute precision.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The mode defaults to SHARE. A change shows up in button texts only as rows are rebound, but
     * listeners check it on each click.
     */
    public MediaAction action = MediaAction.SHARE;
    Context context;
    ArrayList mediaList;
    private ListView listView;
    private LayoutInflater inflater;
    /**
     * The position chosen by the edit button, read later by renameListener. It starts at 0 by Java
     * default and is set to -1 when a rename is cancelled.
     */
    int selectedPosition;

    /**
     * On OK, builds a copy of the selected item that carries the new label, posts the old and new
     * pair, and then renames the list element in place.
     */
    RenameListener renameListener = new RenameListener() {
        @Override
        public void onOK(String s) {
            // A negative index means the rename was cancelled; an empty name is ignored, so a
            // label is never set blank.
            if (selectedPosition < 0 || s.isEmpty()) {
                return;
            }
            Object data = getItem(selectedPosition);
            // The class comparison is exact, so anything that is not exactly a TrafficEntry goes
            // to the AppTrafficItem branch.
            if (TrafficEntry.class == data.getClass()) {
                // Copying field by field gives the event an object separate from the list element,
                // with every field but the label unchanged.
                TrafficEntry newEntry = new TrafficEntry();
                TrafficEntry oldEntry = (TrafficEntry) data;
                newEntry.label = oldEntry.label;
                newEntry.rxBytes = oldEntry.rxBytes;
                newEntry.uid = oldEntry.uid;
                newEntry.packageName = oldEntry.packageName;
                newEntry.path = oldEntry.path;
                newEntry.txBytes = oldEntry.txBytes;
                newEntry.totalBytes = oldEntry.totalBytes;

                newEntry.label = s;

                // The event is posted while oldEntry still has the previous label; the list
                // element is renamed only on the next line.
                EventBus.getDefault().post(new DualItemSetter().setInfo(oldEntry, newEntry));
                oldEntry.label = newEntry.label;
            } else {
                // Copies the same way as above but with AppTrafficItem's own fields, including
                // type and without uid or totalBytes.
                AppTrafficItem newEntry = new AppTrafficItem();
                AppTrafficItem oldEntry = (AppTrafficItem) data;
                newEntry.label = oldEntry.label;
                newEntry.type = oldEntry.type;
                newEntry.packageName = oldEntry.packageName;
                newEntry.path = oldEntry.path;
                newEntry.rxBytes = oldEntry.rxBytes;
                newEntry.txBytes = oldEntry.txBytes;

                newEntry.label = s;

                // As in the other branch, the pair is posted before the element in the list takes
                // the new label.
                EventBus.getDefault().post(new DualInfoSetter().setInfo(oldEntry, newEntry));
                oldEntry.label = newEntry.label;
            }
            // Refreshes the rows so the renamed label appears.
            notifyDataSetChanged();
        }

        @Override
        public void onCancel() {
            selectedPosition = -1;
        }
    };

    public MediaListAdapter(Context c) {
        this.context = c;
        this.inflater = LayoutInflater.from(c);
    }

    /**
     * Stores the caller's list itself, so deletions made here also remove elements from the
     * caller's list.
     */
    public void setMediaList(ArrayList list) {
        this.mediaList = list;
    }

    @Override
    public void notifyDataSetChanged() {
        ListViewUtils.setListViewHeightBasedOnChildrenNumber(listView, 4);
        LocaleManager.updateLocaleIfNeed(context);
        // A null list posts nothing, while an empty list posts the event on every refresh, before
        // the base class notifies observers.
        if (mediaList != null && mediaList.size() == 0) {
            EventBus.getDefault().post(new MediaListEmptyEvent());
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.mediaList != null) {
            return this.mediaList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.mediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaViewHolder holder = null;
        if (convertView == null) {
            // The listeners below are attached only once per inflated view; reused views keep them
            // and take their current positions from the tags set at the end of getView.
            convertView = this.inflater.inflate(R.layout.media_list_item, null);
            holder = new MediaViewHolder(this);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.category = (TextView) convertView.findViewById(R.id.category);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.detail = (TextView) convertView.findViewById(R.id.detail);
            holder.action = (Button) convertView.findViewById(R.id.action);
            holder.edit = (Button) convertView.findViewById(R.id.edit);

            // The delete icon acts only in DELETE mode, and in SHARE mode getView also makes it
            // invisible.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MediaAction.DELETE == action) {
                        // The tag is the Integer position written by getView and is unboxed here.
                        Object item = getItem((Integer) view.getTag());
                        if (item.getClass() == TrafficEntry.class) {
                            // The removal event is posted before the element leaves the list, so
                            // subscribers still see the full item.
                            EventBus.getDefault().post(new ItemSetter().setInfo((TrafficEntry) item));
                        } else {
                            EventBus.getDefault().post(new InfoSetter().setInfo((AppTrafficItem) item));
                        }

                        // Because item is declared as Object, the remove(Object) overload runs and
                        // removes the first element equal to it, not an index.
                        mediaList.remove(item);
                        notifyDataSetChanged();
                    }
                }
            });

            // This initial 0 is always overwritten by the position tag before getView returns.
            holder.action.setTag(0);
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In share mode a statistics event is logged with the item's label as its only
                    // parameter, with a different event name for each item class; the file is
                    // shared only when checkMediaAvailable accepts the path.
                    if (MediaAction.SHARE == action) {
                        Object item = mediaList.get((Integer) view.getTag());
                        Map<String, String> map = new HashMap<>();
                        String path = "";
                        if (item.getClass() == TrafficEntry.class) {
                            path = ((TrafficEntry) item).path;
                            map.put("软件名称", ((TrafficEntry) item).label);
                            Statistics.logEvent("分享视频", map);
                        } else {
                            path = ((AppTrafficItem) item).path;
                            map.put("软件名称", ((AppTrafficItem) item).label);
                            Statistics.logEvent("分享截屏", map);
                        }

                        if (ThumbnailHelper.checkMediaAvailable(path)) {
                            ApkShareHelper.shareMediaWithFile(context, path);
                        }
                    } else {
                        // In delete mode the button removes the item exactly like the delete icon,
                        // so both controls delete.
                        Object item = mediaList.get((Integer) view.getTag());

                        if (item.getClass() == TrafficEntry.class) {
                            EventBus.getDefault().post(new ItemSetter().setInfo((TrafficEntry) item));
                        } else {
                            EventBus.getDefault().post(new InfoSetter().setInfo((AppTrafficItem) item));
                        }

                        mediaList.remove(item);
                        notifyDataSetChanged();
                    }
                }
            });

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Editing works in either mode, and the chosen position is kept for
                    // renameListener.
                    selectedPosition = (Integer) view.getTag();
                    Object info = getItem(selectedPosition);
                    String originName = null;
                    String originPath = null;
                    if (TrafficEntry.class == info.getClass()) {
                        originName = ((TrafficEntry) info).label;
                        originPath = ((TrafficEntry) info).path;
                    } else {
                        originName = ((AppTrafficItem) info).label;
                        originPath = ((AppTrafficItem) info).path;
                    }

                    // The context has to be an Activity for this cast; no dialog is shown if the
                    // activity is finishing or the media fails checkMediaAvailable.
                    if (!((Activity) context).isFinishing() &&
                            ThumbnailHelper.checkMediaAvailable(originPath)) {
                        RenameDialog dialog = new RenameDialog(context, originName);
                        // All dialogs share one listener, so only the most recently selected
                        // position is renamed.
                        dialog.setListener(renameListener);
                        dialog.show();
                    }
                }
            });

            // A row tap does nothing in DELETE mode; otherwise it opens the item through
            // BoostDataManager, with playGameVideo for a TrafficEntry and viewPicture for an
            // AppTrafficItem.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MediaAction.DELETE != action) {
                        // The row view's tag is its holder rather than a position, so the position
                        // is read from the action button's tag.
                        MediaViewHolder holder = (MediaViewHolder) view.getTag();
                        Object item = getItem((Integer) holder.action.getTag());

                        String path = "";
                        if (TrafficEntry.class == item.getClass()) {
                            path = ((TrafficEntry) item).path;
                        } else {
                            path = ((AppTrafficItem) item).path;
                        }

                        // Media that fails the check is neither opened nor logged.
                        if (ThumbnailHelper.checkMediaAvailable(path)) {
                            BoostDataManager boostDataManager =
                                    ApplicationEx.getInstance().boostDatabase;
                            if (TrafficEntry.class == item.getClass()) {
                                boostDataManager.playGameVideo(context, path);
                                Map<String, String> map = new HashMap<>();
                                map.put("软件名称", ((TrafficEntry) item).label);
                                Statistics.logEvent("播放视频", map);
                            } else {
                                boostDataManager.viewPicture(context, path);
                                Map<String, String> map = new HashMap<>();
                                map.put("软件名称", ((AppTrafficItem) item).label);
                                Statistics.logEvent("查看截屏", map);
                            }
                        }
                    }
                }
            });

            // getView later reads this holder back from reused views.
            convertView.setTag(holder);
        } else {
            holder = (MediaViewHolder) convertView.getTag();
        }

        Object item = getItem(position);

        // Declared as Object, but both branches assign Strings, so the casts further down succeed.
        Object detail;
        Object time;
        // TrafficEntry fields are displayed as follows: totalBytes is the timestamp, txBytes the
        // size and rxBytes the duration in milliseconds. For example, txBytes 5242880 with rxBytes
        // 125000 shows "5.00M / 2" plus the minute unit, "5" plus the second unit.
        if (TrafficEntry.class == item.getClass()) {
            TrafficEntry entry = (TrafficEntry) item;
            holder.thumbnail.setImageBitmap(
                    ThumbnailLoader.getInstance(context).getThumbnailForMedia(entry.path, true));
            CharSequence label = entry.label;
            // A missing label, or the literal text "null", is shown as the others string.
            if (label == null || label.equals("null")) {
                label = ApplicationEx.getInstance().getResources().getText(R.string.others);
            }
            holder.category.setText(label);
            time = dateFormat.format(new Date(entry.totalBytes));
            detail = formatSize(entry.txBytes) + "M / " + formatDuration(entry.rxBytes);
        } else {
            // For AppTrafficItem, txBytes is the timestamp and rxBytes the size, and no duration
            // is shown.
            AppTrafficItem entry = (AppTrafficItem) item;
            holder.thumbnail.setImageBitmap(
                    ThumbnailLoader.getInstance(context).getThumbnailForMedia(entry.path, false));
            CharSequence label = entry.label;
            if (label == null || label.equals("null")) {
                label = ApplicationEx.getInstance().getResources().getText(R.string.others);
            }
            holder.category.setText(label);
            time = dateFormat.format(new Date(entry.txBytes));
            detail = formatSize(entry.rxBytes) + "M";
        }

        holder.time.setText((String) time);
        holder.detail.setText((String) detail);

        // SHARE mode hides the delete icon and labels the button share; any other mode shows the
        // icon and labels the button delete.
        if (MediaAction.SHARE == action) {
            holder.deleteIcon.setVisibility(View.INVISIBLE);
            holder.action.setText(
                    ApplicationEx.getInstance().getResources().getText(R.string.share_action));
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.action.setText(
                    ApplicationEx.getInstance().getResources().getText(R.string.delete));
        }

        // The position tags are refreshed on every bind, because the listeners installed at
        // inflation rely on them to find the current item.
        holder.deleteIcon.setTag(position);
        holder.thumbnail.setTag(position);
        holder.action.setTag(position);
        holder.edit.setTag(position);

        return convertView;
    }

    /**
     * Converts bytes to megabytes with two decimals; for example, 1572864 gives 1.50.
     * String.format uses the default locale, so the decimal separator can differ.
     */
    private String formatSize(long size) {
        float mbSize = size / 1024.f / 1024.f;
        return String.format("%.2f", mbSize);
    }

    /**
     * Splits milliseconds into whole minutes and the remaining whole seconds, truncating both; for
     * example, 61500 gives 1 minute and 1 second. The localized units are appended with no spaces.
     */
    private String formatDuration(long duration) {
        long minutes = duration / 1000 / 60;
        long seconds = duration / 1000 - minutes * 60;
        return minutes + ApplicationEx.getInstance().getResources().getString(R.string.minute)
                + seconds + ApplicationEx.getInstance().getResources().getString(R.string.second);
    }
}
