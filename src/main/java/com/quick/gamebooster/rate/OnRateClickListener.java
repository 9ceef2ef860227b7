package com.quick.gamebooster.rate;

/**
 * Told which button of the rating prompt was pressed; RateManager hands it to the dialog.
 */
public interface OnRateClickListener {
    void onClickRateNow();

    void onClickRemindMe();

    void onClickNoThanks();
}
