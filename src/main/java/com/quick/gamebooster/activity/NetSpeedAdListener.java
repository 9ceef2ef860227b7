/*
 * Ad host for the network speed screen: once an ad has loaded, it sets the bottom margin of
 * layout_network_info to zero, so the info block sits directly against whatever follows it.
 */
package com.quick.gamebooster.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.DefaultAdHost;

class NetSpeedAdListener extends DefaultAdHost {



    public NetSpeedAdListener(LionNetworkSpeedActivity activity, View v, String placement, String format, String name, boolean canDetail) {
        super(v, placement, format, name, canDetail);
        this.activity = activity;
    }

    public void onAdLoaded() {
        // The cast requires layout_network_info to be a child of a LinearLayout; setLayoutParams
        // is needed so the new margin triggers a relayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.activity.findViewById(R.id.layout_network_info).getLayoutParams();
        layoutParams.bottomMargin = 0;
        this.activity.findViewById(R.id.layout_network_info).setLayoutParams(layoutParams);
    }
    final LionNetworkSpeedActivity activity;
}
