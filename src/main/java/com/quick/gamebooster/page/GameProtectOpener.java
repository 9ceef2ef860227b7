/*
 * Click handler for the game protection entry: starts GameProtectActivity with the extra
 * parent_type set to from_data_page.
 */
package com.quick.gamebooster.page;

import android.content.Intent;
import android.view.View;

import com.quick.gamebooster.activity.GameProtectActivity;

class GameProtectOpener implements View.OnClickListener {

    final DataPage owner;

    GameProtectOpener(DataPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, GameProtectActivity.class);
        intent.putExtra("parent_type", "from_data_page");
        owner.activity.startActivity(intent);
    }
}
