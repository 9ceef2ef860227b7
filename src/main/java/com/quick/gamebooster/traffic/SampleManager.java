/*
 * Runs one TrafficSampler shared by reference-counted start and stop calls, and reposts each
 * sample on the default EventBus wrapped in an AppInfoHolder. It also listens on that bus: a
 * ScreenOffEvent stretches the sample period to 30 minutes after saving the current one, and a
 * LockStartEvent puts the saved period back.
 */
package com.quick.gamebooster.traffic;

import com.quick.gamebooster.model.TrafficSession;
import com.quick.gamebooster.model2.AppInfoHolder;
import com.quick.gamebooster.model2.LockStartEvent;
import com.quick.gamebooster.model2.ScreenOffEvent;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.TrafficSampler;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 提供Sample数据更新事件
 */
public class SampleManager {
    private SampleManager() {
        startCount.set(0);
        EventBus.getDefault().register(this);
    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully constructed
     * instance.
     */
    public static SampleManager instance() {
        if (instance == null) {
            synchronized (SampleManager.class) {
                if (instance == null) {
                    instance = new SampleManager();
                }
            }
        }
        return instance;
    }

    private static volatile SampleManager instance;

    private TrafficSampler sampler;
    private AtomicInteger startCount = new AtomicInteger(0);
    private SampleForwarder listener;
    /**
     * Period in milliseconds to restore after slowDown, where 0 means nothing is saved; before any
     * slow-down, a restore applies this 3000 ms.
     */
    private long samplePeriod = 3 * 1000;

    {
        listener = new SampleForwarder(this);
        sampler = new TrafficSampler("single-sampler");
    }

    private void log(String msg) {
        Logger.logDebug("sample-manager", msg);
    }

    void postSampleEvent(TrafficSession position) {
        EventBus.getDefault().post(new AppInfoHolder(position));
    }

    private void startSampler() {
        sampler.start();
        sampler.addListener(listener);
    }

    private void stopSampler() {
        sampler.stop();
        sampler.removeListener(listener);
    }

    public void start() {
        // Only a start that finds the count at 0 launches the sampler; later calls just add to the
        // count.
        if (startCount.get() == 0) {
            startSampler();
            log("start sampler!");
        } else {
            log("already started!");
        }
        startCount.getAndIncrement();
    }

    public void stop() {
        // The sampler stops only when this call brings the count back to 0, e.g. two starts need
        // two stops.
        if (startCount.decrementAndGet() == 0) {
            stopSampler();
            log("stop sampler");
        } else {
            log("already stopped!");
        }
    }

    private synchronized void slowDown() {
        long current = sampler.getSamplePeriod();
        // When the period is already 30 minutes it is not saved, so a second ScreenOffEvent keeps
        // the earlier period.
        if (current != 1800000L) {
            samplePeriod = current;
        }
        // 30 minutes
        sampler.setSamplePeriod(1800000L);
        log("slow frequency!");
    }

    private synchronized void restoreFrequency() {
        // A restore resets the saved period to 0, so repeated LockStartEvents leave the period
        // unchanged.
        if (samplePeriod > 0) {
            sampler.setSamplePeriod(samplePeriod);
            samplePeriod = 0;
        }
        log("recover frequency!");
    }

    @SuppressWarnings("unused")
    public void onEventAsync(ScreenOffEvent e) {
        slowDown();
    }

    @SuppressWarnings("unused")
    public void onEventAsync(LockStartEvent e) {
        restoreFrequency();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }
}
