// Stand-in for the Facebook SDK's app event logger (com.facebook.appevents.AppEventsLogger):
// analytics are not rebuilt, so activating and deactivating the app records nothing.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
