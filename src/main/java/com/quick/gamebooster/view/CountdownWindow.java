/*
 * Adds a centred, translucent text view to the window manager as a TYPE_PHONE overlay that takes
 * neither focus nor touches, so the app beneath keeps its input, then lets a CountDownTimer
 * rewrite the number every second. The listener hears onCountdownStart right after the view is
 * added and onCountdownFinish right after it is removed.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;

/**
 * An overlay window over any app that shows the seconds left, one less each second. At zero it
 * removes itself and tells the listener.
 */
public class CountdownWindow {

    /**
     * Call on the UI thread.
     */
    public static void createAndShow(int seconds, final CountdownListener listener) {
        Context context = ApplicationEx.getInstance();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final TextView textView = new TextView(context);
        textView.setTextSize(48);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x99000000);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(String.valueOf(seconds));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
        windowManager.addView(textView, layoutParams);
        listener.onCountdownStart();

        // seconds * 1000L is computed as a long, so a large count of seconds cannot overflow int.
        new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding up shows the whole seconds still running: 2999 ms left gives (2999 +
                // 999) / 1000 = 3, not 2.
                textView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // The view goes first, so the listener is never called while the overlay is still
                // on screen.
                windowManager.removeView(textView);
                listener.onCountdownFinish();
            }
        }.start();
    }
}
