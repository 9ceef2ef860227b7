/*
 * Orders NamedValue entries by ascending byte count. Callers reverse the sorted list to put the
 * largest first.
 */
package com.quick.gamebooster.traffic;

import com.quick.gamebooster.model.NamedValue;

import java.util.Comparator;

class TrafficComparator2 implements Comparator
{
	final TrafficManager owner;

	TrafficComparator2(TrafficManager trafficmanager)
	{
		owner = trafficmanager;
	}

	public int compare(Object x, Object y)
	{
		return compare((NamedValue)x, (NamedValue)y);

	}

	public int compare(NamedValue x, NamedValue y)
	{
		if(x.bytes > y.bytes)
			return 1;
		return x.bytes >= y.bytes ? 0 : - 1;
	}

}
