/*
 * Name paired with an integer count, both public and starting as defaults.
 */
package com.quick.gamebooster.model;

public class NamedCount
{
	public String name;
	public int count;
}
