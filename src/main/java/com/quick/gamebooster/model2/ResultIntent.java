/*
 * Pairs a request code with an Intent, both stored as given by the constructor.
 */
package com.quick.gamebooster.model2;

import android.content.Intent;

public class ResultIntent {
    public int requestCode;
    public Intent intent;

    public ResultIntent(int requestCode, Intent intent) {
        this.requestCode = requestCode;
        this.intent = intent;
    }
}
