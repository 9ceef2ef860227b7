/*
 * Long press on any view of a shortcut cell switches the activity to EDIT mode.
 */
package com.quick.gamebooster.activity;

import android.view.View;

class ShortcutGameLongClickListener implements View.OnLongClickListener {
    
    final ShortcutGridAdapter adapter;
        
    ShortcutGameLongClickListener(ShortcutGridAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public boolean onLongClick(View v) {
        adapter.activity.setMode(EditMode.EDIT);
        // Returning true consumes the long press, so no click is fired after it.
        return true;
    }
    
    
}
