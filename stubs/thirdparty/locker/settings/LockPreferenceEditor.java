// Small replacement for the locker library's settings editor (thirdparty.locker.settings
// .LockPreferenceEditor): reads and writes the lock's values in the app's default shared
// preferences, under keys given as string resources. Writes are kept until apply().
package thirdparty.locker.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.quick.gamebooster.R;

public class LockPreferenceEditor {

    private final Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public LockPreferenceEditor(Context context) {
        this.context = context;
        this.preferences = preferences(context);
        this.editor = preferences.edit();
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public boolean isCurrentPasswordEmpty() {
        String password = preferences.getString(context.getString(R.string.pref_key_password), null);
        return password == null || password.length() == 0;
    }

    public Long getLongOrNull(int keyRes) {
        String key = context.getString(keyRes);
        return preferences.contains(key) ? Long.valueOf(preferences.getLong(key, 0L)) : null;
    }

    public void put(int keyRes, String value) {
        editor.putString(context.getString(keyRes), value);
    }

    public void put(int keyRes, long value) {
        editor.putLong(context.getString(keyRes), value);
    }

    /** Stores the text of the string resource valueRes. */
    public void putString(int keyRes, int valueRes) {
        put(keyRes, context.getString(valueRes));
    }

    public void apply() {
        editor.apply();
    }
}
