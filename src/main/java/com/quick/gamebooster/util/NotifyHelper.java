/*
 * Reports notification show and click events to a stats server and supplies the app's version
 * code, distribution channel and a background update check. postClickNotify picks the first
 * pending notification record from preferences, works out how long it waited, and hands a
 * NetworkUsage item to postNofityTask, which runs postNotifyData on a new thread. That method
 * gathers device and app fields into JSON, signs it, posts it as a form and, on HTTP 200, records
 * when and what it sent. NetworkUsage fields are reused: label is the event type, packageName the
 * notification description, rxBytes the show time, txBytes the click time and totalBytes their
 * difference.
 */
package com.quick.gamebooster.util;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.Log;

import com.appupdate.lib.checker.UpdateChecker;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.data.AesCipher;
import com.quick.gamebooster.model.NetworkUsage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NotifyHelper {

    // 放到新线程发送,不要阻塞UI
    public static void postNofityTask(final Context context,
                                      final NetworkUsage item) {
        // Each call starts its own unpooled thread, so concurrent posts complete in no fixed
        // order.
        new Thread(new Runnable() {
            public void run() {
                postNotifyData(context, item);
            }
        }).start();
    }

    /**
     * Only an Activity whose Application is ApplicationEx, or a Service, yields a preference; any
     * other Context leaves it null, so the first getString throws, the outer catch logs it and
     * nothing is sent.
     */
    static void postNotifyData(Context context, NetworkUsage item) {

        try {

            SharedPreferences preference = null;

            // If the Activity's Application is not an ApplicationEx this cast throws and the outer
            // catch ends the post.
            if (context instanceof Activity) {
                ApplicationEx ma = (ApplicationEx) ((Activity) context)
                        .getApplication();
                preference = ma.getGlobalSettingPreference();
            } else if (context instanceof Service) {
                preference = context.getSharedPreferences(
                        "com.quick.gamebooster_preferences", Context.MODE_PRIVATE);
            }

            String aid = Secure.getString(context.getContentResolver(),
                    Secure.ANDROID_ID);

            JSONObject data = new JSONObject();
            // sub_ch:子渠道
            data.put("sub_ch", preference.getString("sub_ch", ""));
            // aid:设备ID
            data.put("aid", aid);
            // client:客户端类型,1是android
            data.put("client", 1);
            // model:设备型号
            data.put("model", ScreenUtil.getDeviceModel());
            // imei:设备IMEI号
            data.put("imei", AesCipher.encrypt(CryptoHelper.getIMEI((context
                    .getApplicationContext()))));
            // osver:系统版本
            data.put("osver", ScreenUtil.getOSVersion());
            // ch:渠道
            data.put("ch", getChannel(context));
            // api_level:SDK版本数值
            data.put("api_level", Build.VERSION.SDK_INT);
            // ver:客户端版本
            data.put("ver", pkgVersion(context));
            // type:格式,click,show
            data.put("type", item.label);
            // Carries the item's packageName, which postClickNotify fills with the stored
            // notification description.
            data.put("notification_type", item.packageName);
            // time_zone
            data.put("time_zone", Calendar.getInstance().getTimeZone()
                    .getID());

            // Show events carry no duration; for clicks "during" is totalBytes, the seconds from
            // show to click.
            if (!item.label.equals("notification_show")) {
                data.put("during", item.totalBytes);
            }

            HttpPost httpPost = new HttpPost(
                    "http://stats.booster.example/analysis/api.php");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("data", data.toString()));
            // sig：md5(前缀+data+后缀)
            String sig = CommonUtil.MD5Encode("SIG_PREFIX_PLACEHOLDER" + data.toString()
                    + "SIG_SUFFIX_PLACEHOLDER");
            params.add(new BasicNameValuePair("sig", sig));

            HttpResponse resp;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                // Both fields go as an application/x-www-form-urlencoded body in UTF-8.
                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                resp = httpClient.execute(httpPost);
                // Any other status, or an exception, leaves the stored post time and type
                // unchanged, and a non-200 reply is not logged.
                if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    EntityUtils.toString(resp.getEntity());
                    // notify_post_time and notify_post_type record the last successful post;
                    // commit() writes synchronously on this worker thread.
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putLong("notify_post_time",
                            System.currentTimeMillis());
                    editor.putString("notify_post_type", item.label);
                    editor.commit();
                }
            } catch (ClientProtocolException e) {
                Logger.e("boosttools",
                        "postNofityData ClientProtocolException: "
                                + e.getMessage());
                Logger.d("error", Log.getStackTraceString(e));
            } catch (IOException e) {
                Logger.e("boosttools", "postNofityData IOException: "
                        + e.getMessage());
                Logger.d("error", Log.getStackTraceString(e));
            } finally {
                // A new client is created per post, so its connection manager is shut down on
                // every path to free its connections.
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            Logger.e("boosttools", "postNofityData exception: "
                    + e.getMessage());
        }
    }

    /**
     * synchronized on the class, so two concurrent calls cannot both read the same pending record
     * before it is cleared.
     */
    public synchronized static void postClickNotify(Activity ma) {
        try {
            ApplicationEx application = (ApplicationEx) ma
                    .getApplication();
            SharedPreferences preference = application
                    .getGlobalSettingPreference();
            SharedPreferences.Editor editor = preference.edit();

            NetworkUsage item = new NetworkUsage();
            item.label = "notification_click";

            // Checks the kinds in a fixed order: cpu, temp, app, auto, mem, junkfeq, junksize,
            // update. Only the first kind whose extra key is non-empty is used per call and the
            // others stay pending. Clearing that extra key marks it consumed, while its showtime
            // and desc keys are left in place.
            if (!TextUtils.isEmpty(preference.getString(
                    "notify_cpu_extra_toserver", ""))) {
                // rxBytes holds the show time, which the subtraction below treats as seconds since
                // the epoch.
                item.rxBytes = preference.getLong("notify_cpu_showtime_toserver",
                        0);
                item.packageName = preference.getString(
                        "notify_cpu_desc_toserver", "");
                editor.putString("notify_cpu_extra_toserver", "");
                editor.commit();
            } else if (!TextUtils.isEmpty(preference.getString(
                    "notify_temp_extra_toserver", ""))) {
                item.rxBytes = preference.getLong(
                        "notify_temp_showtime_toserver", 0);
                item.packageName = preference.getString(
                        "notify_temp_desc_toserver", "");
                editor.putString("notify_temp_extra_toserver", "");
                editor.commit();
            } else if (!TextUtils.isEmpty(preference.getString(
                    "notify_app_extra_toserver", ""))) {
                item.rxBytes = preference.getLong("notify_app_showtime_toserver",
                        0);
                item.packageName = preference.getString(
                        "notify_app_desc_toserver", "");
                editor.putString("notify_app_extra_toserver", "");
                editor.commit();
            } else if (!TextUtils.isEmpty(preference.getString(
                    "notify_auto_extra_toserver", ""))) {
                item.rxBytes = preference.getLong(
                        "notify_auto_showtime_toserver", 0);
                item.packageName = preference.getString(
                        "notify_auto_desc_toserver", "");
                editor.putString("notify_auto_extra_toserver", "");
                editor.commit();
            } else if (!TextUtils.isEmpty(preference.getString(
                    "notify_mem_extra_toserver", ""))) {
                item.rxBytes = preference.getLong("notify_mem_showtime_toserver",
                        0);
                item.packageName = preference.getString(
                        "notify_mem_desc_toserver", "");
                editor.putString("notify_mem_extra_toserver", "");
                editor.commit();
            } else if (!TextUtils.isEmpty(preference.getString(
                    "notify_junkfeq_extra_toserver", ""))) {
                item.rxBytes = preference.getLong(
                        "notify_junkfeq_showtime_toserver", 0);
                item.packageName = preference.getString(
                        "notify_junkfeq_desc_toserver", "");
                editor.putString("notify_junkfeq_extra_toserver", "");
                editor.commit();
            } else if (!TextUtils.isEmpty(preference.getString(
                    "notify_junksize_extra_toserver", ""))) {
                item.rxBytes = preference.getLong(
                        "notify_junksize_showtime_toserver", 0);
                item.packageName = preference.getString(
                        "notify_junksize_desc_toserver", "");
                editor.putString("notify_junksize_extra_toserver", "");
                editor.commit();
            } else if (!TextUtils.isEmpty(preference.getString(
                    "notify_update_extra_toserver", ""))) {
                item.rxBytes = preference.getLong("notify_update_showtime_toserver",
                        0);
                item.packageName = preference.getString(
                        "notify_update_desc_toserver", "");
                editor.putString("notify_update_extra_toserver", "");
                editor.commit();
            } else {
                // No pending record: zero values make the check below skip the post.
                item.rxBytes = 0;
                item.packageName = "";
            }

            // A record with no show time or an empty description is dropped here even though its
            // extra key was already cleared. Example: show time 1000 and now 1060 give totalBytes
            // 60, sent as "during".
            if (item.rxBytes != 0 && !TextUtils.isEmpty(item.packageName)) {
                item.txBytes = System.currentTimeMillis() / 1000;
                item.totalBytes = item.txBytes - item.rxBytes;
                // Passes the Activity, which postNotifyData needs to find the preferences.
                postNofityTask(ma, item);
            }
        } catch (Exception e) {
            Logger.e("boosttools", "postClickNotify exception: "
                    + e.getMessage());
        }
    }

    /**
     * Returns the installed versionCode of this app, or 0 if the lookup throws.
     */
    public static int pkgVersion(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Resolves the channel in order: the "channel" preference, then the "channel" meta-data in the
     * manifest, then "googleplay". An Activity, Service or Application context is required; any
     * other kind leaves preference null and the getString below throws, which this method does not
     * catch.
     */
    public static String getChannel(Context context) {
        SharedPreferences preference = null;
        if (context instanceof Activity) {
            ApplicationEx ma = (ApplicationEx) ((Activity) context)
                    .getApplication();
            preference = ma.getGlobalSettingPreference();
        } else if (context instanceof Service) {
            preference = context.getSharedPreferences(
                    "com.quick.gamebooster_preferences", Context.MODE_PRIVATE);
        } else if (context instanceof Application) {
            ApplicationEx ma = ApplicationEx.getInstance();
            preference = ma.getGlobalSettingPreference();
        }

        String value = preference.getString("channel", "");
        if (TextUtils.isEmpty(value)) {

            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                value = applicationInfo.metaData.getString("channel");
            } catch (PackageManager.NameNotFoundException e) {
                Logger.d("error", e.getStackTrace().toString());
            }
        }

        // Covers both an empty stored value and a missing or empty meta-data entry.
        if (TextUtils.isEmpty(value)) {
            value = "googleplay";
        }

        return value;
    }

    public synchronized static void checkUpdate(UpdateChecker curChecker, final Context context,
                                                final SharedPreferences preference, final Handler handler) {
        // A new check starts only when there is no current checker or it reports itself updatable;
        // synchronized keeps two callers from making that decision at once.
        if (curChecker == null || curChecker.isUpdatable()) {
            new Thread() {
                @Override
                public void run() {
                    // The handler always gets a message with what 123; obj holds the new
                    // UpdateChecker, or stays null if LocaleManager is not initialised or
                    // construction throws, so the handler must allow a null obj.
                    Message msg = new Message();
                    try {
                        msg.what = 123;

                        Locale language = LocaleManager.get().getLocale();
                        UpdateChecker tmpChecker = new UpdateChecker(context, preference, handler, null, language);
                        msg.obj = tmpChecker;
                    } catch (Exception exception) {
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

}
