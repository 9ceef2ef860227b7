/*
 * Serializable named time span from start to end, marked active by default.
 */
package com.quick.gamebooster.model;

import java.io.Serializable;

public class TrafficRecord implements Serializable
{
	public String name;
	public long start;
	public long end;
	public boolean active = true;
}
