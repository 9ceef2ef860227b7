/*
 * Callback pair that ConfirmDialog calls on OK, or on a cancel tap or dialog cancel.
 */
package com.quick.gamebooster.view.dialog;

public interface ConfirmListener {
    public void onOK();

    public void onCancel();
}
