/*
 * Click handler for the media entry: starts MediaMainActivity with no extras, unlike the other
 * openers on this page.
 */
package com.quick.gamebooster.page;

import android.content.Intent;
import android.view.View;

import com.quick.gamebooster.activity.MediaMainActivity;

class MediaOpener implements View.OnClickListener {

    final DataPage owner;

    MediaOpener(DataPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, MediaMainActivity.class);
        owner.activity.startActivity(intent);
    }
}
