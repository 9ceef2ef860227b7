/*
 * Wraps Flurry event logging and records a user action path that is posted to a stats server. The
 * order of calls matters: startUserActionRecord clears the shared actionChain and turns recording
 * on, logAction appends codes only while recording is on, and stopUserActionRecord joins the codes
 * and posts them with the device's ANDROID_ID through sendNewUserAction, then turns recording off.
 * retryCount is static and shared by all sends.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.executor.TaskExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Statistics {

	private static final List<String> actionChain = new ArrayList<String>();
	private static boolean recording = false;
	static int retryCount = 0;

	public static void initStatisticSys() {
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(ApplicationEx.getInstance(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEvents(true);
	}

	public static void startUserActionRecord() {
		recording = true;
		actionChain.clear();
	}

	public static synchronized void stopUserActionRecord(Context context) {
		// Nothing is sent if recording was off or no action was logged, but recording is reset
		// below in every case.
		if (recording) {
			if (!actionChain.isEmpty()) {
				ApplicationEx.getInstance().newUserActionStats = false;
				String newDeviceId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

				final HttpPost httpost = new HttpPost("http://stats.example/user_path.php");
				StringBuilder aCBuilder = new StringBuilder();
				for (int i = 0; i < actionChain.size(); i++) {
					aCBuilder.append(actionChain.get(i));
					aCBuilder.append(",");
				}
				// The loop leaves a trailing comma, which is removed here: actions 3 and 7 give
				// "3,7".
				final String actionChainText = aCBuilder.deleteCharAt(aCBuilder.length() - 1).toString();
				// 包装参数
				final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("android_id", newDeviceId));
				nvps.add(new BasicNameValuePair("path", actionChainText));
				Logger.logDebug("action_debug", "send newUser action chain: " + newDeviceId + " action_chain: " + actionChainText);
				// 执行发送
				sendNewUserAction(httpost, nvps);
			}
		}
		recording = false;
	}

	/**
	 * Each call is one attempt; a non-200 status or an exception schedules another call through
	 * TaskExecutor with a delay of 500.
	 */
	public static void sendNewUserAction(final HttpPost httpost, final List<NameValuePair> nvps) {
		// after five attempts the counter is reset and nothing is sent
		if (retryCount >= 5) {
			retryCount = 0;
		} else {
			// From a counter of 0, attempts raise it to 1 through 5, so the sixth call stops the
			// chain; success leaves the counter where it was, so the next send starts from that
			// value.
			retryCount++;
			HttpResponse httpResponse = null;
			boolean success = false;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// Every retry reuses the same HttpPost, and its entity is set again on each
				// attempt.
				httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				httpResponse = httpClient.execute(httpost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The response body is read and discarded, then flagNewUserStatisticsStust is
					// called.
					EntityUtils.toString(httpResponse.getEntity());
					ApplicationEx.getInstance().flagNewUserStatisticsStust();
					success = true;
				}
				if (!success) {
					TaskExecutor.schedule(500, new Runnable() {

						public void run() {
							sendNewUserAction(httpost, nvps);
						}
					});
				}
				return;
			} catch (IOException e) {
				TaskExecutor.schedule(500, new Runnable() {

					public void run() {
						sendNewUserAction(httpost, nvps);
					}
				});
			} catch (Throwable e) {
				TaskExecutor.schedule(500, new Runnable() {

					public void run() {
						sendNewUserAction(httpost, nvps);
					}
				});
				// Other failures still schedule a retry and are then rethrown to the caller.
				throw e;
			} finally {
				// Each attempt builds its own client and shuts down its connections here.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	public static void logAction(int action) {
		if (recording) {
			actionChain.add(String.valueOf(action));
		}
	}

	public static void logEvent(String eventId) {
		FlurryAgent.logEvent(eventId);
		Logger.logDebug("StatisticsUtil", eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		FlurryAgent.logEvent(eventId, parameters);
		Logger.logDebug("StatisticsUtil", eventId + ", " + parameters.toString());
	}

	public static void logEvent(String eventId, boolean timed) {
		FlurryAgent.logEvent(eventId, timed);
		Logger.logDebug("StatisticsUtil", eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		FlurryAgent.logEvent(eventId, parameters, timed);
		Logger.logDebug("StatisticsUtil", eventId);
	}

	public static void endTimedEvent(String eventId) {
		FlurryAgent.endTimedEvent(eventId);
	}

	public static void onStartSession(Context context) {
		FlurryAgent.onStartSession(context);
	}

	public static void onEndSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

}
