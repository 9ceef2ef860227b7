/*
 * Callback with one method for reacting when the password view is hidden.
 */
package com.quick.gamebooster.lock;

public interface PasswordViewHideListener {
    void onPasswordViewHide();
}
