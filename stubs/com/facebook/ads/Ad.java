// Stand-in for the Facebook Audience Network ad type (com.facebook.ads.Ad). No ad service is
// rebuilt: see NativeAd.
package com.facebook.ads;

public interface Ad {
}
