/*
 * Measures network latency by timing HTTP GETs to a fixed URL list (the other branch uses shell
 * pings) and keeps a smoothed running average, which a once-per-second UI-thread task reports to a
 * LatencyListener. The test body posts start, per-host and finish messages to a main-looper
 * Handler. The start message schedules LatencyUpdateTask. The finish message clears running, which
 * makes that task's next tick call onTestEnd and stop. The running flag, listener and average
 * fields are shared between the test body and the update task, and averageLock guards the average.
 */
package com.quick.gamebooster.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quick.gamebooster.executor.TaskExecutor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LatencyTester {
	
	private static LatencyTester instance = null;
	
	@SuppressLint("HandlerLeak")
	private class LatencyHandler extends Handler {
		
		public LatencyHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: /// message that starts the test
				scheduleUpdates(msg.arg1);
				break;
			case 1: /// message that respond with latency for each host
				onHostLatency(msg.arg1);
				break;
			case 2: /// message that finishes the test
				finishTest(msg.arg1);
				running.set(false);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Pulls icmp_seq and the time value out of one ping line: "64 bytes from host: icmp_seq=1
	 * ttl=117 time=12.3 ms" gives {"1", "12.3"}. When find() fails, group() throws
	 * IllegalStateException, so a non-matching line returns null.
	 */
	public static String[] extractInfoFromPingOutput(String input) {
		String[] result = null;
		try {
			String regex = "icmp_seq=([0-9]+)\\s.* time=([0-9]+(\\.[0-9]+)?)";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(input);
			matcher.find();
			String seq = matcher.group(1);
			String time = matcher.group(2);
			result = new String[]{seq, time};
		} catch (IllegalStateException e) {
		}
		return result;
	}
	
	/**
	 * Handles the start message: tells the listener the test began and schedules the first update
	 * tick one second later, creating LatencyUpdateTask once and reusing it across tests. Nothing
	 * is scheduled when no listener is set, and the argument is not read.
	 */
	private void scheduleUpdates(int latencyResult) {
		if (listener != null) {
			listener.onTestStart();
			if (updateTask == null) {
				updateTask = new LatencyUpdateTask(this);
			}
			TaskExecutor.scheduleTaskOnUiThread(1000/*one second*/, updateTask);
		}
	}
	
	private void onHostLatency(int latency) {
		if (listener != null) {
		}
	}
	
	/**
	 * Stores the result code, then sums only positive latencies but divides by every map entry:
	 * 30, 0 and 50 give 80 / 3 = 26 by integer division.
	 */
	final void finishTest(int latencyResult) {
		this.latencyResult = latencyResult;
		if (listener != null) {
			int total = 0;
			for (Number lat : latencyByHost.values()) {
				if (lat.longValue() > 0) {
					total += lat.longValue();
				}
			}
			int average = 0;
			if (latencyByHost.values().size() > 0) {
				average = total / latencyByHost.values().size();
			}
		}
	}
	
	private boolean useFaviconProbes() {
		return false;
	}
	
	/**
	 * useFaviconProbes returns false, so this always takes the probeFavicons branch.
	 */
	final void runLatencyTest() {
		if (useFaviconProbes()) {
			runPingTest();
		} else {
			probeFavicons();
		}
	}
	
	private void runPingTest() {
		pingAllHosts();
	}
	
	/**
	 * Pings each host in order until the list ends or running is cleared, posting each result
	 * truncated to int and recording it under mapLock, then posts the finish message with arg1 1.
	 */
	private void pingAllHosts() {
		handler.obtainMessage(0, 0).sendToTarget();
		for (int i = 0; i < hosts.size() && running.get(); i++) {
			String host = hosts.get(i);
			double latency = ping(host, 5);
			Logger.logDebug("latency", "url: " + host + ", latency: " + latency);
			handler.obtainMessage(1, (int)latency, 0).sendToTarget();
			synchronized (mapLock) {
				latencyByHost.put(host, latency);
			}
		}
		/// test done
		handler.obtainMessage(2, 1, 0).sendToTarget();
	}
	
	/**
	 * Runs one ping packet with -W timeout. The parsed times are summed and divided by their count,
	 * so a single 30 ms reply yields 30. The result is 0 on a nonzero exit status or on any exception.
	 */
	public double ping(String ip, int timeout) {
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		double avgLatency = 0;
		try {
			process = runtime.exec("ping -c 1 -W " + timeout + " " + ip);
			int result = process.waitFor();
			InputStream input = process.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			double latencies[] = {0d, 0d, 0d};
			int i = 0;
			while(result == 0) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				String[] extracted = extractInfoFromPingOutput(line);
				if (extracted != null) {
					Logger.logDebug("net-latency", "line: " + line);
					latencies[i++] = Double.parseDouble(extracted[1]);
				}
			}
			avgLatency = i > 0 ? (latencies[0] + latencies[1] + latencies[2]) / i : 0;
		} catch (Exception e) {
		} finally {
			if (process != null) {
				process.destroy();
			}
			process = null;
			return avgLatency;
		}
	}
	
	private void probeFavicons() {
		/// message started
		handler.obtainMessage(0, 2).sendToTarget();
		// The 15 URLs are five repeated three times; each repeat overwrites its earlier map entry,
		// so latencyByHost ends with five keys while every positive sample is offered to the
		// average.
		for (int i = 0; i < faviconUrls.size() && running.get(); i++) {
			String url = faviconUrls.get(i);
			long latency = measureUrlLatency(url);
			Logger.logDebug("latency", "url: " + url + ", latency: " + latency);
			/// response item
			handler.obtainMessage(1, (int)latency, 0).sendToTarget();
			synchronized (mapLock) {
				latencyByHost.put(url, latency);
			}
			if (latency > 0/*we got something*/) {
				/// compute average
				synchronized (averageLock) {
					// A sample is dropped when it would move the average by 30% or more, that is,
					// when it differs from the average by 60% or more. With average 100, a sample
					// of 140 gives 120 and a sample of 200 is dropped. While the average is 0, the
					// first sample is taken as is.
					long testAverage = averageLatency.get() > 0 ? (averageLatency.get() + latency) / 2 : latency;
					if (averageLatency.get() > 0 && Math.abs(testAverage - averageLatency.get()) * 10 >= averageLatency.get() * 3/*30% deviation*/) {
						/// deviation too large, skip this sample
					} else {
						averageLatency.set(testAverage);
					}
				}
			}
		}
		handler.obtainMessage(2, 2, 0).sendToTarget();
	}
	
	/**
	 * Returns elapsed wall-clock milliseconds for a successful request, and 0 for an unsuccessful
	 * status, a timeout or any Throwable, so callers treat 0 as no sample.
	 */
	private long measureUrlLatency(String url) {
		long latency = 0;
		long start = System.currentTimeMillis();
		try {
			if (isUrlReachable(url)) {
				latency = System.currentTimeMillis() - start;/*msec*/
			} else {
				/// time out?
				latency = 0;
			}
		} catch (Exception e) {
		} catch (Throwable e) {
		} finally {
			
		}
		return latency;
	}
	
	/**
	 * Builds a fresh client per call with 2-second connect and read timeouts and returns true only
	 * for a 2xx response; finally closes the response on every path, including the early return.
	 */
	private boolean isUrlReachable(String url) {
	    OkHttpClient client = new OkHttpClient.Builder()
	            .connectTimeout(2/*seconds*/*1000, TimeUnit.MILLISECONDS)
	            .readTimeout(2/*seconds*/*1000, TimeUnit.MILLISECONDS)
	            .build();
	    Response response = null;
		try {
			Request request = new Request.Builder().url(url).build();
			response = client.newCall(request).execute();
	        if (response != null && response.isSuccessful()) {  
	        	return true;
	        }
		} catch (Exception e) {
		} finally {
			if (null != response && response.isSuccessful()) {
			}
			if (null != response) {
				response.close();
			}
		}
		return false;
	}
	
	private static final List<String> hosts = Arrays.asList(new String[]{"8.8.8.8", "www.bing.com", "www.yahoo.com", "www.google.com", "www.facebook.com", "en.wikipedia.org"});
	
	private static final List<String> faviconUrls = Arrays.asList(new String[]{"http://www.bing.com/favicon.ico", "http://www.yahoo.com/favicon.ico", "https://www.google.com/favicon.ico","https://www.facebook.com/favicon.ico", "https://en.wikipedia.org/favicon.ico", 
			"http://www.bing.com/favicon.ico", "http://www.yahoo.com/favicon.ico", "https://www.google.com/favicon.ico","https://www.facebook.com/favicon.ico", "https://en.wikipedia.org/favicon.ico", 
			"http://www.bing.com/favicon.ico", "http://www.yahoo.com/favicon.ico", "https://www.google.com/favicon.ico","https://www.facebook.com/favicon.ico", "https://en.wikipedia.org/favicon.ico"}); 
	
	private LatencyHandler handler = null;
	
	/**
	 * Set by startTestNetworkLatency and cleared by cancel or the finish message; the test loops
	 * and the update task both poll it.
	 */
	AtomicBoolean running = new AtomicBoolean(false);
	
	LatencyListener listener;
	
	Runnable updateTask;
	
	/**
	 * Latest latency per host or URL, held as Number because pings store Double and HTTP probes
	 * store Long; writes from the test loops take mapLock.
	 */
	private HashMap<String, Number> latencyByHost = new HashMap<String, Number>();
	private Object mapLock = new Object();
	
	private int latencyResult;
	
	/**
	 * Smoothed average and the value last sent to the listener, in milliseconds; changed under
	 * averageLock by the probe loop and LatencyUpdateTask, and zeroed on cancel and at test end.
	 */
	AtomicLong averageLatency = new AtomicLong();
	AtomicLong lastReported = new AtomicLong();
	
	Object averageLock = new Object();
	
	/**
	 * Binding the handler to the main looper makes every message, and the onTestStart call it
	 * triggers, run on the main thread.
	 */
	public LatencyTester() {
		handler = new LatencyHandler(Looper.getMainLooper());
	}
	
	/**
	 * A call made while a test is running is ignored and keeps the first listener; otherwise the
	 * map is cleared before running is set and the runner is handed to TaskExecutor.
	 */
	public void startTestNetworkLatency(LatencyListener listener) {
		if (running.get()) {
			Logger.logDebug("latency", "Test running!");
			return;
		}
		this.listener = listener;
		latencyByHost.clear();
		running.set(true);
		TaskExecutor.run(new LatencyTestRunner(this));
	}
	
	/**
	 * Clearing running stops a test loop at its next check; because the listener is also dropped,
	 * the update task's next tick stops rescheduling without calling onTestEnd.
	 */
	public void cancelTestNetworkLatency() {
		running.set(false);
		averageLatency.set(0);
		lastReported.set(0);
		listener = null;
	}
}
