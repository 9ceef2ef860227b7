/*
 * Non-cancelable message dialog that can count down on a button and close itself. The title,
 * content and seconds are set before showing. onCreate applies them and, for a positive count,
 * schedules a repeating one-second task on TaskExecutor. The UI-thread part of that task either
 * updates the button or dismisses the dialog.
 */
package com.quick.gamebooster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.view.ViewCache;

public class CountdownDialog extends Dialog implements View.OnKeyListener {

    /**
     * Never changed from false, so setCancelable(false) in onCreate blocks back-key cancels and
     * onKey reports keys as consumed.
     */
    private boolean cancelable = false;
    private String content;
    private String title;
    /**
     * Decremented inside the executor task and read on the UI thread. At zero or below, no
     * countdown runs.
     */
    int countdownSeconds;

    public CountdownDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCountdownTime(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forbid_action_and_countdown_dialog);

        ((TextView) ViewCache.get(getWindow().getDecorView(), R.id.tv_title)).setText(title);
        ((TextView) ViewCache.get(getWindow().getDecorView(), R.id.tv_content)).setText(content);

        // With no positive count, the button is hidden and nothing is scheduled, so the dialog
        // stays open until the caller dismisses it.
        if (countdownSeconds > 0) {
            ((Button) ViewCache.get(getWindow().getDecorView(), R.id.btn_countdown)).setText(countdownSeconds + "");
        } else {
            ((Button) ViewCache.get(getWindow().getDecorView(), R.id.btn_countdown)).setVisibility(View.GONE);
        }
        setCancelable(cancelable);
        if (countdownSeconds > 0) {
            // Ticks once a second; the dialog closes itself when the count drops below zero
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    // Trace for 3: the button shows 3, then 2, 1 and 0 at one-second steps. On the
                    // fourth tick the count is -1, so the task is removed and the dialog closes
                    // about four seconds after it was created.
                    --countdownSeconds;
                    TaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (countdownSeconds < 0) {
                                TaskExecutor.removeScheduledTask(countdownTask);
                                dismiss();
                            } else {
                                ((Button) ViewCache.get(getWindow().getDecorView(), R.id.btn_countdown)).setText(countdownSeconds + "");
                            }
                        }
                    });
                }
            };
            // Both the initial delay and the period are 1000 ms, so the first decrement happens
            // one second after onCreate.
            TaskExecutor.scheduleTaskAtFixedRateIgnoringTaskRunningTime(1000L, 1000L, countdownTask);
        }
    }

    /**
     * Kept in a field so the UI-thread runnable can remove this same task from TaskExecutor.
     */
    Runnable countdownTask;

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returns true, meaning the key is consumed, while the dialog is not cancelable.
        return !cancelable;
    }
}
