/*
 * Wraps one private SharedPreferences file holding the first-prompt flag and the dismissal count
 * that RateDialog writes and RateManager reads.
 */
package com.quick.gamebooster.rate;

import android.content.Context;
import android.content.SharedPreferences;

public class RatePrefs {

    private String prefsName = "is_frist";
    private String timeKey = "time";
    private String numberKey = "number"; //记录当前是第几次点误点击
    private String firstTimeKey = "frist_time";

    private SharedPreferences prefs;
    /**
     * One editor is kept for the object's lifetime; each setter commits synchronously, so a value
     * is written before the setter returns.
     */
    private SharedPreferences.Editor editor;

    public RatePrefs(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * 首次评分key
     */
    public boolean getPrefBoolean(boolean type) {
        // The argument is only the fallback for an absent key.
        return prefs.getBoolean(firstTimeKey,type);
    }

    /**
     * 设置首次评分
     */
    public void setPrefBoolean(boolean type){
       editor.putBoolean(firstTimeKey, type);
       editor.commit();
    }

    /**
     * 点击不评分不评分后续第几次
     */
    public void setPrefIntNumber(int number) {
        editor.putInt(numberKey, number).commit();
    }

    /**
     * 获取点击不评分的次数
     */
    public int getPrefIntNumber() {
        return prefs.getInt(numberKey, 0);
    }
}
