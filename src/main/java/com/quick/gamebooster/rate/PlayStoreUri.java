/*
 * Turns a package name into the Play Store details web URI; a null name gives null.
 */
package com.quick.gamebooster.rate;

import android.net.Uri;

final class PlayStoreUri {

    static Uri storeUri(String packageName) {
        if (packageName == null) {
            return null;
        }
        return Uri.parse("https://play.google.com/store/apps/details?id="
                + packageName);
    }

}
