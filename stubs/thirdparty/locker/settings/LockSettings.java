// Small replacement for the locker library's settings (thirdparty.locker.settings.LockSettings):
// the stored lock password, read when the settings are made, and the keypad's options.
package thirdparty.locker.settings;

import android.content.Context;

import com.quick.gamebooster.R;

public class LockSettings {

    /** The stored password, or null when none has been set. */
    public final String password;
    /** Whether the keypad vibrates on a tap. No screen of the app changes it. */
    public final boolean tactileFeedback = true;
    /** Whether the keypad's delete and OK keys swap places. No screen of the app changes it. */
    public final boolean switchButtons = false;

    public LockSettings(Context context) {
        String stored = LockPreferenceEditor.preferences(context)
                .getString(context.getString(R.string.pref_key_password), null);
        password = stored == null || stored.length() == 0 ? null : stored;
    }
}
