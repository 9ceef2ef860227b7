/*
 * Asks the user for screen-capture permission through MediaProjectionManager and passes the answer
 * on over EventBus or to statsHelper. AppLockManager's lockSuspended is set true while this
 * activity exists and cleared one second after onDestroy. Approval in screenshot mode posts the
 * grant and moves the task back, keeping the activity until a RecordFinishedEvent or
 * LongPressConfig event finishes it; a rejection posts the result and finishes; approval in record
 * mode hands the grant to statsHelper and finishes.
 */
package com.quick.gamebooster.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model2.LongPressConfig;
import com.quick.gamebooster.model2.RecordFinishedEvent;
import com.quick.gamebooster.model2.ResultIntent;
import com.quick.gamebooster.traffic.AppLockManager;
import com.quick.gamebooster.util.Logger;

import de.greenrobot.event.EventBus;

/**
 * 录屏，截屏
 */

public class StubRecorderActivity extends Activity {
    private MediaProjectionManager projectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stub_recorder);

        // Stays true while this activity runs; onDestroy clears it after a delay.
        AppLockManager.getInstance().lockSuspended = true;

        projectionManager = ApplicationEx.getInstance().unusedHelper.mediaProjectionManager;
        // MediaProjection and createScreenCaptureIntent exist only from API 21 (Lollipop), so
        // older devices just close this activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            // EventBus rejects registering the same subscriber twice, so registration is checked
            // first.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            try {
                // Any exception while building or launching the capture intent finishes the
                // activity, so no result is ever delivered.
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 522592);
            } catch (Exception e) {
                Logger.d("StubRecorderActivity", "createScreenCaptureIntent failed: " + e);
                finish();
            }
        }
    }

    /**
     * Either event ends the activity; in screenshot mode after approval, these events are the only
     * thing here that finishes it.
     */
    public void onEventMainThread(RecordFinishedEvent event) {
        finish();
    }

    public void onEventMainThread(LongPressConfig event) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On approval of a screenshot, which needs no time clock, the grant is posted and the task
        // moves back. The activity stays alive until one of the events finishes it.
        if (!ApplicationEx.getInstance().unusedHelper.recordMode && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new ResultIntent(resultCode, data));
            moveTaskToBack(false);
        } else if (resultCode != RESULT_OK) {
            // statsHelper may be null, in which case the rejection is not recorded but the result
            // is still posted.
            if (ApplicationEx.getInstance().statsHelper != null) {
                ApplicationEx.getInstance().statsHelper.userRejectRecordOrShot();
            }
            EventBus.getDefault().post(new ResultIntent(resultCode, data));
            finish();
        } else {
            // In record mode the grant goes to statsHelper instead of EventBus; if statsHelper is
            // null, the grant is dropped and the activity just finishes.
            if (ApplicationEx.getInstance().statsHelper != null) {
                ApplicationEx.getInstance().statsHelper.startTimeClock(resultCode, data);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("StubRecorderActivity", "onDestroy");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // lockSuspended is cleared one second after destruction rather than at once, so it stays
        // set briefly after this screen closes.
        TaskExecutor.scheduleTaskOnUiThread(1*1000L, new Runnable() {
            @Override
            public void run() {
                AppLockManager.getInstance().lockSuspended = false;
            }
        });
    }
}
