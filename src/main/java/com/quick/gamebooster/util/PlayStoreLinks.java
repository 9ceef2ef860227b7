/*
 * Builds the store details page Uri for a package name, or returns null when the name is null.
 */
package com.quick.gamebooster.util;

import android.net.Uri;

public final class PlayStoreLinks {

    public static Uri getGooglePlay(String packageName) {
        if (packageName == null) return null;

        return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }

}
