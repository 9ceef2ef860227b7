package com.quick.gamebooster.rate;

import android.app.Dialog;
import android.content.Context;

final class RateDialogFactory {

    /**
     * 创建一个弹出评分window
     *
     * @param activity         activity
     * @param opinionNeutral   不评分按钮
     * @param clickListener    点击监听
     * @param isFirstShowDilog 是否发送点击日志
     */
    static Dialog create(Context activity, boolean opinionNeutral, OnRateClickListener clickListener, boolean isFirstShowDilog) {
        // The last flag becomes the dialog's isFirstTime, which gates click logging.
        return new RateDialog(activity, opinionNeutral, clickListener, isFirstShowDilog);
    }
}
