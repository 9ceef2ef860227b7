// Stand-in for the Facebook Audience Network AdChoices icon (com.facebook.ads.AdChoicesView). The
// stand-in never loads an ad, so there is no ad to explain and the view stays empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd ad) {
        this(context, ad, false);
    }

    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
