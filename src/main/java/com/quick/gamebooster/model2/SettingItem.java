/*
 * Pairs one SettingKey with its on or off state; both are public and set at construction.
 */
package com.quick.gamebooster.model2;

public class SettingItem {
    public SettingKey setting;
    public boolean enabled;

    public SettingItem(SettingKey setting, boolean enabled) {
        this.setting = setting;
        this.enabled = enabled;
    }
}
