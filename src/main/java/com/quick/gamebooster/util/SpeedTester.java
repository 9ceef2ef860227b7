package com.quick.gamebooster.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Message;
import android.util.Log;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.ScanState;
import com.quick.gamebooster.traffic.BandwidthManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Measures download speed by pulling data from up to two URLs on background threads, while a
 * one-second timer samples the device-wide received byte count from TrafficStats. The count covers
 * every interface and app, so other traffic on the device is included in the result.
 */
public class SpeedTester {

    /**
     * Number of timer ticks counted while connected before the final average is reported; at one
     * tick per second this is about 20 seconds of sampling.
     */
    static int MAX_SAMPLES = 20;

    static int MSG_CONNECT_FAIL = 0x1;
    static int MSG_CURRENT_SPEED = 0x02;

    static int MSG_FINAL_SPEED = 0x03;

    /**
     * The test is abandoned once failCount reaches this. An empty URL list sets it directly, and
     * each blank URL or failed download adds one.
     */
    static int FAIL_LIMIT = 2;
    private static int THREAD_COUNT = 2;
    private static int BUFFER_SIZE = 1 * 1024;

    static int INITIAL_VALUE = 0;
    static int FAIL_INCREMENT = 1;
    static int PRIMARY_INDEX = 0;
    static int SECONDARY_INDEX = 1;
    private static int TIMEOUT_SECONDS = 5;

    public Timer timer;

    AtomicInteger sampleCount = new AtomicInteger(0);
    /**
     * Holds boxed Long byte deltas, one per tick. They are read back with a (long) cast, so only
     * Long values may be added.
     */
    ArrayList speeds = new ArrayList();

    AtomicLong lastTotalBytes = new AtomicLong(0);
    AtomicLong currentTotalBytes = new AtomicLong(0);
    AtomicLong averageSpeed = new AtomicLong(0);
    AtomicInteger failCount = new AtomicInteger(INITIAL_VALUE);
    AtomicLong currentSpeed = new AtomicLong(0);
    AtomicInteger counter = new AtomicInteger(0);

    AtomicBoolean connected = new AtomicBoolean(false);

    Thread speedThread1;  // Thread downloading from the primary URL
    Thread speedThread2;  // Thread downloading from the secondary URL
    Thread monitorThread;  // Thread fetching the URLs and starting the download threads

    Context context;

    public SpeedListener listener;

    SpeedHandler handler = new SpeedHandler(this);

    String urlList = " , ";
    String[] urlParts = {"", ""};

    /**
     * The running flag of each ScanState acts as a stop request: testSpeed keeps reading only
     * while it is false, and setting it true ends the download.
     */
    ScanState primaryTask = new ScanState();
    ScanState secondaryTask = new ScanState();

    public AtomicBoolean primaryRunning = new AtomicBoolean(false);

    public AtomicBoolean secondaryRunning = new AtomicBoolean(false);

    public void init(Context context, SpeedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void finishOperation() {

        // Resetting the counter and setting the stop flags of primaryTask and secondaryTask
        sampleCount.set(0);
        primaryTask.running.set(true);
        secondaryTask.running.set(true);

        // Interrupting threads if they are not null
        if (speedThread1 != null) {
            speedThread1.interrupt();
        }
        if (speedThread2 != null) {
            speedThread2.interrupt();
        }
        if (monitorThread != null) {
            monitorThread.interrupt();
        }

        // Canceling the timer if it is not null
        if (timer != null) {
            timer.cancel();
        }

        counter.set(0);
        failCount = new AtomicInteger(INITIAL_VALUE);
    }

    public void close() {

        // Downloads and the timer stop first, so no further samples are added while the average
        // below is computed.
        finishOperation();

        // If the listener is not null, calling its stop method and setting it to null
        if (listener != null) {
            listener.stop();
        }
        // The listener is cleared before the final-speed message is handled, so the handler finds
        // no listener and finalSpeed is not called after a close. The value still reaches
        // BandwidthManager below.
        listener = null;

        // Calculating the average speed
        long sum = INITIAL_VALUE;
        // The first sample is skipped because it spans from start() to the first connected tick,
        // which can include connection setup and more than one second. Example: samples 900, 300
        // and 500 average to (300 + 500) / 2 = 400.
        synchronized (speeds) {
            if (speeds.isEmpty()) {
                return;
            }
            for (int i = 1; i < speeds.size(); i++) {
                sum += (long) speeds.get(i);
            }
            // With zero or one sample the divisor is 1 and the sum is 0, so the average is 0 rather
            // than a division by zero.
            int size = speeds.size() > 1 ? speeds.size() - 1 : 1;
            averageSpeed.set(sum / size);
            speeds.clear();
        }

        // Creating a message to send the final speed to the handler
        Message message = new Message();
        message.what = MSG_FINAL_SPEED;
        message.obj = averageSpeed.get();
        handler.sendMessage(message);

        // Setting the average speed in the BandwidthManager
        BandwidthManager.instance().setUserNetworkBandwidth(averageSpeed.get());
    }

    /**
     * Exceptions are swallowed here; primaryRunning is true only while this thread is inside
     * testSpeed.
     */
    public void thread1Start() {
        speedThread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    primaryRunning.set(true);
                    testSpeed(primaryTask);
                } catch (Exception e) {
                } finally {
                    // Clearing the running flag after the thread finishes
                    primaryRunning.set(false);
                }
            }
        });
        speedThread1.start();
    }

    public void thread2Start() {
        speedThread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    secondaryRunning.set(true);
                    testSpeed(secondaryTask);
                } catch (Exception e) {
                } finally {
                    // Clearing the running flag after the thread finishes
                    secondaryRunning.set(false);
                }
            }
        });
        speedThread2.start();
    }

    /**
     * Records the baseline byte count, fetches the URLs on a separate thread, and samples once per
     * second from now on. The listener's start runs on the caller's thread.
     */
    public void start() {

        Logger.logDebug("realTimeStartTime", "  start  " + System.currentTimeMillis());

        // Setting the initial value of the current speed to 0
        currentSpeed.set(INITIAL_VALUE);

        // If the listener is not null, calling its start method
        if (listener != null) {
            listener.start();
        }

        // Getting the total number of bytes received over all network interfaces
        lastTotalBytes.set(TrafficStats.getTotalRxBytes());
        Logger.logDebug("realTime_result", "  TrafficStats lastall   " + FileSizeFormatter.speedUtil(context, lastTotalBytes.get()));

        // Creating a new thread that fetches the download URLs and starts the measuring threads
        monitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Getting the comma-separated URL list
                urlList = SpeedTestApi.getUrl();

                // If the URL list is empty, setting the fail count to 2 and returning
                if (urlList.isEmpty()) {
                    // Jumping straight to the limit makes the next timer tick report a connection
                    // failure.
                    failCount.getAndSet(FAIL_LIMIT);
                    return;
                } else {
                    failCount.getAndSet(INITIAL_VALUE);
                }

                // Splitting the URL list into two parts to use them for speed measurement
                urlParts = urlList.split(",");

                // Logging the first URL for debugging purposes
                Log.d("qwer", urlParts[PRIMARY_INDEX]);

                // Setting the URLs for the two speed measurement threads
                primaryTask.text = urlParts[PRIMARY_INDEX];
                // The list must contain at least one comma. An entry consisting of a single space
                // marks that URL as absent.
                secondaryTask.text = urlParts[SECONDARY_INDEX];

                // If the first URL is blank, incrementing the fail count and starting the second speed measurement thread
                if (primaryTask.text.equals(" ")) {
                    // With one URL absent the count starts at 1, so a single failed download is
                    // enough to reach the limit.
                    failCount.addAndGet(FAIL_INCREMENT);
                    // The flag is cleared before the thread starts; otherwise testSpeed's read
                    // loop would end immediately.
                    secondaryTask.running.set(false);
                    thread2Start();
                }
                // If the second URL is blank, incrementing the fail count and starting the first speed measurement thread
                else if (secondaryTask.text.equals(" ")) {
                    failCount.addAndGet(FAIL_INCREMENT);
                    primaryTask.running.set(false);
                    thread1Start();
                }
                // If both URLs are set, starting both speed measurement threads
                else {
                    primaryTask.running.set(false);
                    thread1Start();
                    secondaryTask.running.set(false);
                    thread2Start();
                }
            }
        });

        // Starting the monitor thread
        monitorThread.start();

        // The task runs on the Timer's own thread. Results go through handler, so listener
        // callbacks happen on the handler's looper thread.
        timer = new Timer();
        // Schedule the timer task to run every 1000ms
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If the fail count reaches the fail limit
                if (failCount.get() >= FAIL_LIMIT) {
                    // Cancel the timer task
                    timer.cancel();

                    // Send a message to the handler indicating connection failure
                    Message message = new Message();
                    message.what = MSG_CONNECT_FAIL;
                    message.obj = context.getResources().getString(R.string.connected_failed);
                    handler.sendMessage(message);

                    // Ends any download that is still reading.
                    primaryTask.running.set(true);
                    secondaryTask.running.set(true);
                }

                // If a network connection is established
                if (connected.get()) {
                    // Sampling only begins once a download has received a successful response;
                    // until then each tick only checks the fail limit.
                    Logger.logDebug("realTimeStartTime", "  timer  " + System.currentTimeMillis());
                    // If the fail count is less than the fail limit
                    if (failCount.get() < FAIL_LIMIT) {
                        // Increase the sample count
                        sampleCount.set(sampleCount.get() + 1);

                        // Gather the total bytes received and calculate the speed
                        currentTotalBytes.set(TrafficStats.getTotalRxBytes());
                        // Bytes received since the previous tick, which is bytes per second at
                        // this period. Example: totals of 5,000,000 then 6,250,000 give 1,250,000.
                        long result = currentTotalBytes.get() - lastTotalBytes.get();
                        Logger.logDebug("realTime_result", "  TrafficStats currentAll   " + FileSizeFormatter.speedUtil(context, currentTotalBytes.get()) + " lastAll  " + FileSizeFormatter.speedUtil(context, lastTotalBytes.get()));
                        currentSpeed.set(result);
                        // The baseline is only updated here, so the first sample covers everything
                        // since start().
                        lastTotalBytes.set(currentTotalBytes.get());
                        synchronized (speeds) {
                            speeds.add(currentSpeed.get());
                        }

                        // Send a message to the handler indicating the current speed
                        Message message = new Message();
                        message.what = MSG_CURRENT_SPEED;
                        message.obj = currentSpeed.get();
                        handler.sendMessage(message);

                        // If the sample count is greater than or equal to the maximum allowed sample count
                        if (sampleCount.get() >= MAX_SAMPLES) {
                            // Both downloads stop before reporting, so they add no traffic after
                            // the measurement window.
                            primaryTask.running.set(true);
                            secondaryTask.running.set(true);
                            // Calculate the average speed, skipping the first sample
                            long sum = INITIAL_VALUE;
                            synchronized (speeds) {
                                for (int i = 1; i < speeds.size(); i++) {
                                    sum += (long) speeds.get(i);
                                }
                                int size = speeds.size() > 1 ? speeds.size() - 1 : 1;
                                averageSpeed.set(sum / size);
                                speeds.clear();
                            }

                            // Send a message to the handler indicating the final speed
                            Message message1 = new Message();
                            message1.what = MSG_FINAL_SPEED;
                            message1.obj = averageSpeed.get();
                            handler.sendMessage(message1);

                            // Cancel the timer task
                            timer.cancel();

                            // Pass the average speed to the BandwidthManager
                            BandwidthManager.instance().setUserNetworkBandwidth(averageSpeed.get());
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Downloads task.text and discards the data; the bytes matter only as traffic seen by
     * TrafficStats. Each call builds its own client with 5-second connect and read timeouts.
     */
    public void testSpeed(ScanState task) {
        try {
            Call call = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build()
                    .newCall(new Request.Builder().url(task.text).build());
            Response response = call.execute();

            try {
                if (response.isSuccessful()) {
                    // The first successful response from either URL starts sampling in the timer.
                    connected.set(true);
                    InputStream stream = response.body().byteStream();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // Ends at end of stream or once the stop flag is set. The flag is checked after
                    // each read, so one more buffer may be read after a stop.
                    while (stream.read(buffer) != -1 && !task.running.get()) {
                        // Read data into buffer
                    }
                    stream.close();
                    call.cancel();
                } else {
                    // A non-success status counts as one failure; two failures across both threads
                    // abandon the test.
                    failCount.addAndGet(FAIL_INCREMENT);
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Logger.logDebug("error", e.getStackTrace().toString());
            failCount.addAndGet(FAIL_INCREMENT);
        }
    }

}
