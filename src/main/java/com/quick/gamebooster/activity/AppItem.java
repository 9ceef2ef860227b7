/*
 * Sortable app entry: enabled items come before disabled ones, and items with the same enabled
 * flag put the higher priority first.
 */
package com.quick.gamebooster.activity;

import java.util.HashSet;
import java.util.Set;

public class AppItem implements Comparable {
	public String packageName;
	public boolean enabled = true;

	@Deprecated
	public int priority;

	Set extras = new HashSet();

	public int compareTo(Object o) {
		return compareTo((AppItem) o);
	}

	/**
	 * Example: this priority 5 and other priority 2 give 2 - 5 = -3, so this sorts first.
	 */
	public int compareTo(AppItem another) {
		return this.enabled == another.enabled ? another.priority
				- this.priority : this.enabled == another.enabled ? 0
				: this.enabled ? -1 : 1;
	}
}
