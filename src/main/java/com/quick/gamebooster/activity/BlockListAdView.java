/*
 * Ad host for the block list screen that, on top of the default show handling, reveals the
 * screen's ad separator once an ad is displayed.
 */
package com.quick.gamebooster.activity;

import android.view.View;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.DefaultAdHost;

class BlockListAdView extends DefaultAdHost {
    final BlockListActivity blockListActivity;

    public BlockListAdView(BlockListActivity blockListActivity,View container, String adKey, String placementId, String key, boolean useIndex) {
        super(container, adKey, placementId, key, useIndex);
        this.blockListActivity = blockListActivity;
    }



    @Override
    public void onAdShow() {
        // Base handling runs first, then the separator is made visible.
        super.onAdShow();
         blockListActivity.findViewById(R.id.ad_separator_view).setVisibility(View.VISIBLE);

    }
}
