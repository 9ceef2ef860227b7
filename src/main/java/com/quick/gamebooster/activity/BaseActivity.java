/*
 * Base activity that applies the saved language to the resources and stores the theme's background
 * colour in global preferences when created, and starts the Facebook SDK, logging a statistics
 * event if that start fails. Statistics sessions span onStart to onStop. A timed page event spans
 * onResume to onPause and is keyed by the static pageName, which every subclass shares. onResume
 * sets ApplicationEx.sActivityResumed to true and onPause sets it back to false, so the flag
 * follows the most recently resumed or paused screen.
 */
package com.quick.gamebooster.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.PackageUtil;
import com.quick.gamebooster.util.Statistics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseActivity extends Activity {
    /**
     * Static, so it is shared by every instance: onPause ends the timed event named by whichever
     * activity last ran onResume successfully.
     */
    private static String pageName = "";
    ApplicationEx app;

    public BaseActivity() {
        app = ApplicationEx.getInstance();
    }

    private void applyLanguageSetting() {
        try {
            String language = app.getGlobalSettingPreference().getString("lion_language", "DEFAULT");
            // "DEFAULT" follows the device language; any value other than the four handled here
            // leaves the configuration untouched.
            if (language.equals("DEFAULT")) {
                setLocale(new Locale(Locale.getDefault().getLanguage()));
            } else if (language.equals("en")) {
                setLocale(new Locale("en"));
            } else if (language.equals("zh")) {
                setLocale(new Locale("zh"));
            } else if (language.equals("in")) {
                setLocale(new Locale("in"));
            }
        } catch (Exception e) {
            Logger.d("error",e.getStackTrace().toString());
        }
    }

    private void setLocale(Locale locale) {
        // The Configuration returned here is changed in place and then pushed back with
        // updateConfiguration, so the new locale affects resources loaded after this call.
        Configuration config = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferences prefs = ((ApplicationEx) getApplication()).getGlobalSettingPreference();
        // A "theme" value that is not numeric throws NumberFormatException here, before the SDK
        // start and the language setup run.
        int theme = Integer.parseInt(prefs.getString("theme", "0"));

        TypedValue backgroundColor = new TypedValue();
        // The background attribute is resolved from the current theme with references followed;
        // the raw data is committed synchronously under "color".
        getTheme().resolveAttribute(R.attr.background, backgroundColor, true);
        int color = backgroundColor.data;
        prefs.edit().putInt("color", color).commit();

        //统计初始化
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Exception e) {
            // onCreate runs before onStart, so no statistics session is open yet; a short session
            // is opened only to log the failure and is then closed.
            Statistics.onStartSession(this);
            Map<String, String> map = new HashMap<String, String>();
            map.put("错误码", "Facebook初始化失败");
            Statistics.logEvent("用户操作失败", map);
            Statistics.onEndSession(this);
        }
        // Runs after super.onCreate, so a subclass that inflates its layout after calling
        // super.onCreate gets strings in the chosen language.
        applyLanguageSetting();
    }

    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        try {
            PackageManager packagemanager = getPackageManager();
            ActivityInfo activityinfo = packagemanager.getActivityInfo(getComponentName(), 0);
            String s = activityinfo.loadLabel(packagemanager).toString();
            String appName = getResources().getString(R.string.app_name);
            // The activity label is used unless it is empty or equals the app name; for example, a
            // label "Settings" is logged as is, while a label equal to app_name falls back to the
            // class name, so "com.x.MainActivity" becomes "MainActivity".
            if (s != null && !"".equals(s) && !appName.equals(s)) {
                Statistics.logEvent(s, true);
                pageName = s;
            } else {
                //标签为空或等于应用名时使用类名
                String name = activityinfo.name;
                String className = name.substring(name.lastIndexOf(".") + 1);
                Statistics.logEvent(className, true);
                pageName = className;
            }
        } catch (Exception e) {
        }

        // Sent on every resume, after the page event has been logged.
        PackageUtil.sendBaseStatInfo((ApplicationEx) getApplication());
        ApplicationEx.sActivityResumed = true;
    }

    protected void onPause() {
        super.onPause();
        // Requests a garbage collection on each pause, before the resumed flag is cleared.
        Runtime.getRuntime().gc();
        ApplicationEx.sActivityResumed = false;
        AppEventsLogger.deactivateApp(this);
        Statistics.endTimedEvent(pageName);
    }

    protected void onStart(){
        super.onStart();
        Statistics.onStartSession(this);
    }

    protected void onStop(){
        super.onStop();
        Statistics.onEndSession(this);
    }



    protected <T extends View> T findViewById(Class<T> clas, int i) {
        // The class argument only fixes T for the caller; a view of another type fails with a
        // ClassCastException where the result is used.
        T view = findViewById(i);
        if (view == null)
            return null;
        else
            return view;
    }


}
