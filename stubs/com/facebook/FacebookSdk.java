// Stand-in for the Facebook SDK's entry class (com.facebook.FacebookSdk): no sign-in or network
// service is rebuilt, so starting the SDK does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
