/*
 * Carries one long id, passed to the constructor and kept in a public field.
 */
package com.quick.gamebooster.model2;

public class IdHolder {
    public long id;
    public IdHolder(long id) {
        this.id = id;
    }
}
