/*
 * Orders package names with String.compareTo, which is case-sensitive, so "Zoo" sorts before
 * "apple"; a null on either side counts as equal.
 */
package com.quick.gamebooster.activity;

import java.util.Comparator;

public class BlockAddWhiteListComparator implements Comparator{
	final BlockAddWhiteListActivity activity;
	
	public BlockAddWhiteListComparator(BlockAddWhiteListActivity activity) {
		this.activity = activity;
	}
	@Override
	public int compare(Object lhs, Object rhs) {
		return compare((String) lhs, (String) rhs);
	}
	
	public int compare(String o1, String o2) {
		if (o1 == null || o2 == null) {
			return 0;
		}
		
		return o1.compareTo(o2);
	}
}
