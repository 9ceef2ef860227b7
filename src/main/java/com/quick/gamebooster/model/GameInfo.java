package com.quick.gamebooster.model;

import java.io.Serializable;

/**
 * One mini game of the game list. urlTemplate is a format string that takes the language code;
 * expandable and expanded are the list row's description state.
 */
public class GameInfo implements Serializable
{
	public int gameId;
	public String name;
	public String description;
	public String urlTemplate;
	public int iconResId;
	public int viewType;
	public boolean inBanner;
	public boolean expandable;
	public boolean expanded;
}
