/*
 * Single public string field with no constructor; it stays null until assigned.
 */
package com.quick.gamebooster.model2;

public class StringField {
    public String value;
}
