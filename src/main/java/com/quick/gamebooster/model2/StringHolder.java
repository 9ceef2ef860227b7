/*
 * Wraps one string value, passed to the constructor and kept in a public field.
 */
package com.quick.gamebooster.model2;

public class StringHolder {
    public String value;

    public StringHolder(String val) {
        this.value = val;
    }
}
