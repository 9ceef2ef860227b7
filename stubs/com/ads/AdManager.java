// Stand-in for an ad network's manager (com.ads.AdManager): no ad service is rebuilt, and its one
// caller only creates it, so it holds nothing.
package com.ads;

import android.content.Context;

public class AdManager {

    public AdManager(Context context) {
    }
}
