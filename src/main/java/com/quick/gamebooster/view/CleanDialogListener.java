/*
 * Callback pair that a dialog invokes when its OK or Cancel button is pressed.
 */
package com.quick.gamebooster.view;

public interface CleanDialogListener {
    void onOK();
    void onCancel();
}
