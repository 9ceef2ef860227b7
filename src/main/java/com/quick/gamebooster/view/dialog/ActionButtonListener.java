/*
 * Callback that AppInfoDialog runs after its cancel button closes the dialog.
 */
package com.quick.gamebooster.view.dialog;

public interface ActionButtonListener {
    public void onActionButtonClick();
}
