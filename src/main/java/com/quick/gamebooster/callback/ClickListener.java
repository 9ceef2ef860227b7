/*
 * Callback interface with one no-argument method for implementers to receive a click.
 */
package com.quick.gamebooster.callback;

public interface ClickListener {
    void onClick();
}
