// Stand-in for the Facebook Audience Network media cache flag, under the short name its caller
// uses (com.facebook.ads.m; e asks for all media to be cached before the ad is reported loaded).
package com.facebook.ads;

public enum m {
    e
}
