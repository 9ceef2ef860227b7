/*
 * Sends an install-referrer broadcast and checks what the app's receiver writes into the default
 * shared preferences. sendReferrer delivers the broadcast, drains the main looper, and then
 * returns the preferences so that each test can read the stored keys.
 */
package com.quick.gamebooster.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallRefererReceiverTest {

    private SharedPreferences sendReferrer(String referrer) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
        context.sendBroadcast(intent);
        // Broadcast delivery is queued on the main looper, so without this idle the preferences
        // would be read before the receiver has written anything.
        ShadowLooper.idleMainLooper();
        return context.getSharedPreferences("com.quick.gamebooster_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void referrerBroadcastStoresChannelAndSubChannel() {
        // The extra arrives URL-encoded (%3D for '=', %26 for '&'). The stored "referrer" is
        // expected decoded, and each pair's value is expected under its own key.
        SharedPreferences prefs = sendReferrer("utm_source%3Dgp%26channel%3Dads%26sub_ch%3Dspring");
        assertEquals("ads", prefs.getString("channel", null));
        assertEquals("spring", prefs.getString("sub_ch", null));
        assertEquals("utm_source=gp&channel=ads&sub_ch=spring", prefs.getString("referrer", null));
    }

    @Test
    public void pairWithoutValueStopsTheRest() {
        // channel has an empty value, and then even the well-formed sub_ch pair after it is not
        // stored.
        SharedPreferences prefs = sendReferrer("channel=&sub_ch=late");
        assertNull(prefs.getString("channel", null));
        assertNull(prefs.getString("sub_ch", null));
    }
}
