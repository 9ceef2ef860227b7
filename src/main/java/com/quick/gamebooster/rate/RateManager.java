/*
 * Decides whether the rating prompt may appear and shows it. One shared instance holds thresholds
 * set through chained setters, so settings made by any caller persist for all later ones.
 * shouldShowRateDialog reads the dismissal count and first-prompt flag from RatePrefs and counters
 * from RateStore. showRateDialog builds a RateDialog through RateDialogFactory and shows it as
 * non-cancelable.
 */
package com.quick.gamebooster.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.quick.gamebooster.util.Logger;

import java.util.Date;

public class RateManager {

    private static final RateManager instance = new RateManager();

    private OnRateClickListener clickListener;

    /**
     * 安装之后多少天显示提醒
     */
    private int installDays = 3;

    /**
     * 启动多少次之后显示提醒
     */
    private int launchTimes = 10;

    /**
     * 提升多少次用户体验后显示评分
     */
    private int boostTimes = 3;

    /**
     * 提升提醒间隔天数
     */
    private int remindInterval = 1;

    /**
     * 提醒日期
     */
    private int remindDay = -1;

    /**
     * 是否显示不评分按钮
     */
    private boolean showNeutralButton = true;

    /**
     * Debug模式
     */
    private boolean debug = false;

    /**
     * 是否发送评分弹窗的点击日志
     */
    private boolean sendLog = false;

    private RateManager() {
    }

    public static RateManager build() {
        return instance;
    }


    /**
     * 是否发送评分弹窗的点击日志
     */
    public RateManager setmIsSendLog(boolean sendLog) {
        this.sendLog = sendLog;
        return this;
    }

    public RateManager setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public RateManager setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public RateManager setBoostTimes(int boostTimes) {
        this.boostTimes = boostTimes;
        return this;
    }

    public RateManager setShowNeutralButton(boolean showNeutralButton) {
        this.showNeutralButton = showNeutralButton;
        return this;
    }

    public RateManager setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public RateManager setOnClickButtonListener(OnRateClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Returns true whenever debug is set or the conditions hold, even if showRateDialog then skips
     * a finishing activity or its show throws.
     */
    public boolean showRateDialogIfMeetsConditions(Activity activity) {

        boolean isShow = false;
        if (debug || shouldShowRateDialog(activity)) {
            isShow = true;
            showRateDialog(activity);
        }
        return isShow;
    }

    public void showRateDialog(Activity activity) {
        // sendLog becomes the dialog's isFirstTime, so with it false the dialog never clears the
        // first-prompt flag and shouldShowRateDialog stays on its first branch.
        Dialog dialog = RateDialogFactory.create(activity, showNeutralButton, clickListener, sendLog);
        // Back presses and outside touches cannot close the dialog, so only its buttons end it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                Logger.logDebug("error", e.getStackTrace().toString());
            }
        }
    }


    public boolean shouldShowRateDialog(Context context) {
        boolean isShow;

        RatePrefs ratePrefs = new RatePrefs(context);
        // While the first-prompt flag is unset or true, only the agree flag and boost count
        // matter; once it is cleared the install age is also checked; a count of 3 or more always
        // yields false.
        if (ratePrefs.getPrefBoolean(true) && ratePrefs.getPrefIntNumber() < 3) {
            isShow = RateStore.getIsAgreeShowDialog(context) && hasEnoughBoosts(context);
        } else if (ratePrefs.getPrefIntNumber() < 3) {
            isShow = RateStore.getIsAgreeShowDialog(context) &&
                    hasInstalledLongEnough(context) && hasEnoughBoosts(context);
        } else {
            isShow = false;
        }

        return isShow;
    }

    private boolean hasEnoughBoosts(Context context) {
        return RateStore.getBoostTimes(context) >= boostTimes;
    }

    private boolean hasInstalledLongEnough(Context context) {
        return isDaysElapsed(RateStore.getInstallDate(context), installDays);
    }

    private boolean isDaysElapsed(long instanceMillis, int days) {
        Date today = new Date();
        // The long literal keeps the product in long arithmetic: 3 days is 259,200,000 ms, while
        // int math would overflow from 25 days (2,160,000,000) on.
        return (today.getTime() - instanceMillis >= days * 24L * 60 * 60 * 1000);
    }

}
