/*
 * Shows the rating prompt and turns its two buttons into persisted reminder state. onCreate picks
 * the wording from the dismissal count in RatePrefs. onClick tells the listener and logs a click
 * event when the dialog was built with isFirstTime. It then either opens the Play Store or records
 * another dismissal. A successful store launch and the cancel button share the same tail, which
 * bumps the count and calls the RateStore setters. A failed direct launch instead ends the prompt
 * through RateStore.setAgreeShowDialog.
 */
package com.quick.gamebooster.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.util.Statistics;

public class RateDialog extends Dialog implements View.OnClickListener {
    private boolean showCancelButton;
    private Context context;
    private RatePrefs ratePrefs;
    private OnRateClickListener clickListener;

    /**
     * When true, clicks are logged and the first-prompt flag in RatePrefs is cleared; RateManager
     * passes its sendLog setting here.
     */
    private boolean isFirstTime;

    public RateDialog(Context context, boolean showCancelButton, OnRateClickListener clickListener,
            boolean isFirstTime) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.showCancelButton = showCancelButton;
        this.clickListener = clickListener;
        this.context = context;
        ratePrefs = new RatePrefs(this.context);
        this.isFirstTime = isFirstTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        Button ratingsInfoButton = (Button) findViewById(R.id.ok_button);
        // The constructor context must be an Activity, otherwise this cast throws.
        ApplicationEx applicationEx = (ApplicationEx) (((Activity) context).getApplication());

        applicationEx.getGlobalSettingPreference();

        TextView grade1Text = (TextView) findViewById(R.id.content_text);
        // 三次没点给五星的引导策略
        switch (ratePrefs.getPrefIntNumber()) {
            case 0:
                // 首次点击，不处理
                break;
            case 1:
                //再次点击
            case 2:
                //最后一次点击
                grade1Text.setText(R.string.score_dialog_two);
                // 引导点五星
                ratingsInfoButton.setText(context.getString(R.string.score_dialog_button));
                break;

        }

        if (showCancelButton) {
            findViewById(R.id.cancel_button).setOnClickListener(this);
        } else {
            findViewById(R.id.cancel_button).setVisibility(View.GONE);
        }
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once before any branch writes it, so both the rate path and the later path below
        // see the value as it was on entry; an unset flag reads as true.
        boolean isFirstDia = ratePrefs.getPrefBoolean(true);
        switch (v.getId()) {
            case R.id.ok_button:
                if (clickListener != null) {
                    clickListener.onClickRateNow();
                }
                if (isFirstTime && isFirstDia) {
                    Statistics.logEvent("首次弹评分-点击评分");
                    ratePrefs.setPrefBoolean(false);
                } else if (isFirstTime && !isFirstDia) {
                    Statistics.logEvent("再次弹评分-点击评分");
                }
                try {
                    String packageName = getContext().getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            PlayStoreUri.storeUri(packageName));
                    // Targets the Play Store app's browser activity directly; if that start
                    // throws, the catch retries the same URI without a class so the system picks a
                    // handler.
                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    getContext().startActivity(intent);
                    System.gc();
                    // 成功打开商店后与“稍后”一样重置提醒计数
                    break;
                } catch (Exception e) {
                    String packageName = getContext().getPackageName();
                    // Whatever the fallback's outcome, RateStore.setAgreeShowDialog(false) is
                    // called and the method returns before the count and timer updates below.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                PlayStoreUri.storeUri(packageName));
                        getContext().startActivity(intent);
                    } catch (Exception e1) {
                        RateStore.setAgreeShowDialog(getContext(), false);
                        dismiss();
                        return;
                    } catch (Throwable throwable) {
                        RateStore.setAgreeShowDialog(getContext(), false);
                        dismiss();
                        return;
                    }

                    RateStore.setAgreeShowDialog(getContext(), false);
                    dismiss();
                    return;
                }
            case R.id.cancel_button:
                if (clickListener != null) {
                    clickListener.onClickRemindMe();
                }
                break;
            default:
                return;
        }

        if (isFirstTime && isFirstDia) {
            Statistics.logEvent("首次弹评分-点击稍后");
            ratePrefs.setPrefBoolean(false);
        } else if (isFirstTime && !isFirstDia) {
            Statistics.logEvent("再次弹评分-点击稍后");
        }
        // Each pass adds one to the dismissal count; starting from 0, the third pass stores 3, and
        // RateManager.shouldShowRateDialog returns false for any count of 3 or more.
        ratePrefs.setPrefIntNumber(ratePrefs.getPrefIntNumber() + 1);
        RateStore.setInstallDate(context);
        RateStore.setRemindInterval(getContext());
        RateStore.setRemindDay(getContext());
        // Stores a boost count of 0 through RateStore, the same store whose getBoostTimes value
        // RateManager compares with its boostTimes threshold.
        RateStore.setBoostTimes(getContext(), 0);

        dismiss();
    }
}
