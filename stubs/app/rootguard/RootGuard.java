// Small replacement for the root speed-changer library (app.rootguard.RootGuard). guard() does the
// library's root check for real: it looks for an su binary where rooted devices keep one. Changing
// a game's clock needs the library's native code injected into the game's process, which is not
// rebuilt, so setTimeVelocity changes nothing.
package app.rootguard;

import android.content.Context;

import java.io.File;

public final class RootGuard {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su"
    };

    private RootGuard() {
    }

    /** True when root is there to take hold of the package's process. */
    public static boolean guard(String packageName, Context context) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static void setTimeVelocity(String packageName, int level) {
    }
}
