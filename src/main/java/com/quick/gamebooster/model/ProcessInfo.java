package com.quick.gamebooster.model;

/**
 * A blocked app: name is its package, path the package that was protected, and size the block
 * time in milliseconds.
 */
public class ProcessInfo
{
	public String name;
	public String path;
	public long size;
}
