// Stand-in for the Facebook Audience Network media view (com.facebook.ads.MediaView), placed in
// ad layouts. The stand-in never loads an ad, so there is no cover image or video to show.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd ad) {
    }
}
