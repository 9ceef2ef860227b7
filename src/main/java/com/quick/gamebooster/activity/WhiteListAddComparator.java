/*
 * Orders apps by label with String.compareTo, which is case-sensitive, so "Zoo" sorts before
 * "apple"; a null app or a null label counts as equal to anything.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.model.AppInfo;

import java.util.Comparator;

public class WhiteListAddComparator implements Comparator{
	final WhiteListAddActivity activity;
	
	public WhiteListAddComparator(WhiteListAddActivity activity) {
		this.activity = activity;
	}
	@Override
	public int compare(Object lhs, Object rhs) {
		return compare((AppInfo) lhs, (AppInfo) rhs);
	}
	
	public int compare(AppInfo o1, AppInfo o2) {
		if (o1 == null || o2 == null) {
			return 0;
		}
		
		if (o1.getAppLable() == null || o2.getAppLable() == null) {
			return 0;
		}
		
		return o1.getAppLable().compareTo(o2.getAppLable());
	}
}
