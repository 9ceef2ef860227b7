package com.quick.gamebooster.presenter;

import android.app.Activity;
import android.content.Context;

import com.analytics.Tracker;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.util.AppManagerUtil;

/**
 * A Presenter helper belongs to the activity context.
 * 
 * @see AppManagerUtil
 */
public class ActivityHelper {

    private AppManagerUtil packageUtils;
    private Activity activity;
    private ApplicationEx application;
    private Tracker tracker;

    /**
     * Constructor of ActivityHelper
     * 
     * @param context
     *            The context of the activity
     */
    public ActivityHelper(Context context) {
        // The context must be an Activity whose Application is an ApplicationEx, or these casts
        // throw ClassCastException. A package utility and a tracker are then built on that
        // activity.
        activity = (Activity) context;
        application = (ApplicationEx) activity.getApplication();
        packageUtils = new AppManagerUtil(activity);
        tracker = new Tracker(activity);
    }

}
