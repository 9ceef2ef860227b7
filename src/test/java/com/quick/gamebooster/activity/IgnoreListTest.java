/*
 * Walks the ignore list end to end. Two user apps and a system app are installed and
 * lionmobiService is started. Notes is then added on the add screen reached from the menu, and the
 * view screen is checked. Finally a SkipConfig is posted on the default EventBus to run a boost
 * over fake running processes. The Ended subscriber collects the PackageItem events the boost
 * posts, and only Mail may appear: Notes is on the list and the app's own process is left alone.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppInfo;
import com.quick.gamebooster.model2.PackageItem;
import com.quick.gamebooster.model2.SkipConfig;
import com.quick.gamebooster.service.lionmobiService;
import com.quick.gamebooster.traffic.WhiteListManager;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {

    static final String NOTES = "com.example.notes";
    static final String MAIL = "com.example.mail";

    /** Collects the packages the boost ends, as it announces each one. */
    public static class Ended {
        /**
         * Packages in the order their events arrive; the test compares the whole list, so any
         * extra or repeated package fails it.
         */
        final List<String> packages = new ArrayList<>();

        /**
         * EventBus dispatches by the method name onEvent and its parameter type, so this receives
         * every posted PackageItem while registered.
         */
        public void onEvent(PackageItem item) {
            packages.add(item.getPackname());
        }
    }

    /**
     * Linear search by package name, casting each element to AppInfo. It returns -1 when the
     * package is absent, which the test uses both to wait for Notes and to check that Notes left
     * the list.
     */
    private static int indexOf(List<?> apps, String pkg) {
        for (int i = 0; i < apps.size(); i++) {
            if (pkg.equals(((AppInfo) apps.get(i)).getPkgName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void addedAppIsListedWithTheDefaultsAndSurvivesTheBoost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshStartApplication.install(NOTES, "Notes", 0);
        FreshStartApplication.install(MAIL, "Mail", 0);
        // Settings is installed with FLAG_SYSTEM and is never added by hand, yet it shows on the
        // view screen below as one of the list's defaults.
        FreshStartApplication.install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.menuWhitelist).performClick();
        final WhiteListAddActivity add = ChildLockerTest.open(menu);
        ChildLockerTest.waitFor(() -> indexOf(add.appList, NOTES) >= 0);
        // Builds the row view for Notes inside the list view and taps its removeBtn, which adds
        // the app to the ignore list.
        add.adapter.getView(indexOf(add.appList, NOTES), null, add.findViewById(R.id.list_view))
                .findViewById(R.id.removeBtn).performClick();
        assertEquals("Notes was added to the ignore list", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, indexOf(add.appList, NOTES));
        // Polls WhiteListManager until its current list holds Notes, rather than checking at once.
        ChildLockerTest.waitFor(() -> WhiteListManager.getInstance(app).getCurwhiteList().contains(NOTES));

        add.findViewById(R.id.img_right_titile).performClick();
        final WhiteListViewActivity view = ChildLockerTest.open(add);
        // Two entries, Notes and the system Settings app, listed in that order.
        ChildLockerTest.waitFor(() -> view.displayList.size() == 2);
        assertEquals(NOTES, ((AppInfo) view.displayList.get(0)).getPkgName());
        assertEquals("com.android.settings", ((AppInfo) view.displayList.get(1)).getPkgName());

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(am).setProcesses(Arrays.asList(   // this app first, as Android lists it
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 2000, new String[]{app.getPackageName()}),
                new ActivityManager.RunningAppProcessInfo(MAIL, 2001, new String[]{MAIL}),
                new ActivityManager.RunningAppProcessInfo(NOTES, 2002, new String[]{NOTES})));
        Ended ended = new Ended();
        EventBus.getDefault().register(ended);
        EventBus.getDefault().post(new SkipConfig());   // what a boost asks for
        ChildLockerTest.waitFor(() -> ended.packages.contains(MAIL));
        // Only Mail is ended: Notes is on the ignore list and the first process, this app's own,
        // is skipped.
        assertEquals(Arrays.asList(MAIL), ended.packages);
    }
}
