/*
 * Private hide-mode flag that stays false until setHideMode, which returns this so creation and
 * setting chain.
 */
package com.quick.gamebooster.model2;

public class HideModeConfig {

    private boolean hideMode;

    public HideModeConfig setHideMode(boolean bo) {
        this.hideMode = bo;
        return this;
    }

    public boolean getHideMode() {
            return hideMode;
    }
}
