/*
 * Checks that the game protection settings keep their mode switches off while the app lacks
 * usage-stats access. A mode saved as on shows unchecked once the screen opens. Tapping another
 * mode opens a guide dialog instead of saving the mode. The app-op mode and the stored flag are
 * both set before the activity is built, so the screen sees them from its first set up.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameProtectSettingTest {

    @Test
    public void switchStaysOffWithoutUsageAccess() {
        ApplicationEx app = ApplicationEx.getInstance();
        // MODE_DEFAULT rather than MODE_ALLOWED leaves usage access ungranted for this app's uid
        // and package.
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // commit() writes at once, so the saved "cool_down" flag exists before the activity is
        // built on the next line.
        app.getGlobalSettingPreference().edit().putBoolean("cool_down", true).commit();
        GameProtectSettingActivity settings = Robolectric.buildActivity(GameProtectSettingActivity.class).setup().get();
        CheckBox cool = settings.findViewById(R.id.cb_device_cooling);
        assertFalse(cool.isChecked());   // modes left on are cleared while access is missing

        CheckBox network = settings.findViewById(R.id.cb_network_protect);
        // The tap must not store "network_protect"; the read below defaults to false, so an absent
        // key passes too.
        network.performClick();
        assertFalse(app.getGlobalSettingPreference().getBoolean("network_protect", false));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.cancel_button).performClick();
        // Runs the work posted by the cancel tap, so the switch and stored flag below show its
        // outcome.
        ShadowLooper.idleMainLooper();
        assertFalse(network.isChecked());
        // Besides the unchecked box, the "cool_down" flag saved as true before set up must now
        // read false in storage.
        assertFalse(app.getGlobalSettingPreference().getBoolean("cool_down", false));
    }
}
