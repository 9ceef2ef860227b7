/*
 * Shows short messages through one shared, lazily created Toast with a custom TextView layout,
 * placed at the bottom center 80dp above the edge. show calls it directly on the main thread and
 * posts to the main thread from other threads. Each call reuses the same Toast and replaces its
 * text. Null or empty messages are ignored.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;

public class ToastHelper {
    static volatile Toast toast = null;
    static TextView toastView;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        if (msg == null || msg.isEmpty()) return;

        if (Looper.getMainLooper() == Looper.myLooper()) {

            getToast();
            toastView.setText(msg);
            toast.show();

        } else {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    getToast();
                    toastView.setText(msg);
                    toast.show();
                }
            });
        }
    }

    /**
     * Creates the shared Toast once, with a check on each side of the class lock so later calls
     * skip the lock once toast is set. Uses the application context and, on API 21+, raises the
     * view's Z so it draws above other content.
     */
    public static void getToast() {

        if (toast == null) {
            synchronized (ToastHelper.class) {

                if (toast == null) {
                    Context context = ApplicationEx.getInstance();

                    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

                    toastView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_toast, null);

                    if (Build.VERSION.SDK_INT >= 21) {
                        toastView.setZ(Float.MAX_VALUE);
                    }

                    toast.setView(toastView);

                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtil.dpToPx(context, 80));

                }
            }
        }

    }


}
