/*
 * Receives RenameDialog's edited text on OK, or a cancel notice.
 */
package com.quick.gamebooster.view.dialog;

public interface RenameListener {

    public void onOK(String after);

    public void onCancel();
}
