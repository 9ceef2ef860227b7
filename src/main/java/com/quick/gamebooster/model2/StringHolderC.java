/*
 * A third single-string holder, identical in shape to StringHolder.
 */
package com.quick.gamebooster.model2;

public class StringHolderC {
    public String value;

    public StringHolderC(String val) {
        this.value = val;
    }
}
