/*
 * Click handler shared by the three tappable views of a shortcut grid cell, where each view's tag
 * is its position in the activity's gameList. In EDIT mode the tapped game is removed, the grid is
 * refreshed, and its package name is posted on EventBus as a StringHolderB; otherwise the game is
 * boosted.
 */
package com.quick.gamebooster.activity;

import android.view.View;

import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.model2.StringHolderB;

import de.greenrobot.event.EventBus;

class ShortcutGameClickListener implements View.OnClickListener {
    
    final ShortcutGridAdapter adapter;
        
    ShortcutGameClickListener(ShortcutGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (EditMode.EDIT == adapter.activity.mode) {
                AppIconInfo info = adapter.activity.gameList.get((Integer) v
                                .getTag());
                // Removes the entry by object after the position lookup.
                adapter.activity.gameList.remove(info);
                adapter.activity.gameAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(
                                new StringHolderB(info.packageName));
        } else {
                AppIconInfo info = adapter.activity.gameList.get((Integer) v
                                .getTag());
                adapter.activity.boostGame(info.packageName);
        }
    }
}
