/*
 * Five feature toggles, all false by default; each setter returns this, so settings chain, for
 * example new ProtectSettings().setCoolDown(true).setBoostGame(true).
 */
package com.quick.gamebooster.model2;

public class ProtectSettings {
    public boolean networkProtect = false;
    public boolean batterySave = false;
    public boolean coolDown = false;
    public boolean boostGame = false;
    public boolean gameLagFix= false;

    public ProtectSettings() {
    }

    public ProtectSettings setNetworkProtect(boolean val) {
        this.networkProtect = val;
        return this;
    }

    public ProtectSettings setBatterySave(boolean val) {
        this.batterySave = val;
        return this;
    }

    public ProtectSettings setCoolDown(boolean val) {
        this.coolDown = val;
        return this;
    }

    public ProtectSettings setBoostGame(boolean val) {
        this.boostGame = val;
        return this;
    }

    public ProtectSettings setGameLagFix(boolean val) {
        this.gameLagFix = val;
        return this;
    }


    /**
     * Returns true when any toggle is set, and the plain | reads all five fields. With only
     * coolDown set it returns true; a fresh instance returns false.
     */
    public boolean isSomethingEnabled() {
        return networkProtect | batterySave | coolDown | boostGame | gameLagFix;
    }
}
