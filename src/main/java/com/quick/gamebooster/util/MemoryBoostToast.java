/*
 * Shows a centered short toast with the boost-finished layout, reusing one Toast across calls
 * under a class lock.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.gamebooster.R;

public class MemoryBoostToast {
    /**
     * One Toast object is reused across calls. It is created from the application context.
     */
    private static Toast toast = null;

    public static synchronized void showMemoryBoostToast(Context context
            , CharSequence infoSequence) {
        Context appContext = context.getApplicationContext();
        if (null == toast) {
            toast = new Toast(appContext);
        }

        CharSequence temp = infoSequence;

        // Plain strings are parsed as HTML markup; other CharSequence types, such as spanned text,
        // are shown as they are.
        if (infoSequence instanceof String) {
            temp = Html.fromHtml((String) infoSequence);
        }

        // A fresh view is inflated each call; the throwaway LinearLayout only supplies layout
        // params and is not attached.
        View layout = LayoutInflater.from(appContext).inflate(R.layout.widget_boost_finish_info,
                new LinearLayout(appContext), false);

        TextView infoText = (TextView) layout.findViewById(R.id.boost_finish_info);
        infoText.setText(temp);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
