/*
 * Callback pair that FeatureDialog calls when its OK or cancel button is tapped.
 */
package com.quick.gamebooster.view.dialog;

public interface ChoiceListener {

    public void onOK();

    public void onCancel();
}
