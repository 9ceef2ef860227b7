/*
 * Traffic totals under one name, split into received, sent and combined CountedBytes, plus a list
 * of daily counters.
 */
package com.quick.gamebooster.model;

import java.util.ArrayList;

public class AppWeekStats
{
	public String name;
	public CountedBytes rxStats;
	public CountedBytes txStats;
	public CountedBytes totalStats;

	public ArrayList dailyStats;

	public AppWeekStats(String name){
		this.name = name;
		rxStats = new CountedBytes();
		txStats = new CountedBytes();
		totalStats = new CountedBytes();

		// Exactly seven zeroed counters are added here, so indexes 0 to 6 are valid and non-null
		// from construction on.
		dailyStats = new ArrayList();
		for(int i = 0; i <7; i++) {
			final CountedBytes newOne = new CountedBytes();
			dailyStats.add(newOne);
		}
	}
}
