/*
 * Key and label paired with a long value, all in public fields.
 */
package com.quick.gamebooster.model;

public class NamedEntry
{
	public String key;
	public String label;
	public long value;
}
