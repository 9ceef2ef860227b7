/*
 * Lists six setting identifiers, which SettingItem pairs with an enabled flag.
 */
package com.quick.gamebooster.model2;

public enum SettingKey {
    SETTING_LANGUAGE,
    SETTING_SOUND,
    SETTING_FLOAT_BUBBLE,
    SETTING_POWER_BOOST,
    SETTING_NETWORK_PROTECT,
    SETTING_AUTO_CLEAN
}
