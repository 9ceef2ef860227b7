/*
 * Same single-string shape as StringHolder, kept as a separate type.
 */
package com.quick.gamebooster.model2;

public class StringHolderB {
    public String value;

    public StringHolderB(String val) {
        this.value = val;
    }
}
