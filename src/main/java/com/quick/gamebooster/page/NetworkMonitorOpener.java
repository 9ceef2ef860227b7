/*
 * Click handler for the traffic entry: starts NetworkMonitorActivity with parent_type set to
 * from_data_page, as the protection and report openers do.
 */
package com.quick.gamebooster.page;

import android.content.Intent;
import android.view.View;

import com.quick.gamebooster.activity.NetworkMonitorActivity;

class NetworkMonitorOpener implements View.OnClickListener {

    final DataPage owner;

    NetworkMonitorOpener(DataPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, NetworkMonitorActivity.class);
        intent.putExtra("parent_type", "from_data_page");
        owner.activity.startActivity(intent);
    }
}
