/*
 * Compares AppWeekStats for the sort in GameReportWeekAdapter.setList, returning 1 or -1 by
 * totalStats.bytes, otherwise the case-insensitive name comparison, so only equal bytes with equal
 * names give 0.
 */
package com.quick.gamebooster.adapter;

import com.quick.gamebooster.model.AppWeekStats;

import java.util.Comparator;

class ReportTimeComparator implements Comparator<AppWeekStats> {
	final GameReportWeekAdapter adapter;

	ReportTimeComparator(GameReportWeekAdapter adapter) {
		this.adapter = adapter;
	}

	public int compare(AppWeekStats app1, AppWeekStats app2) {
        return app1.totalStats.bytes > app2.totalStats.bytes ? 1 : (app1.totalStats.bytes < app2.totalStats.bytes ? -1 : app1.name.compareToIgnoreCase(app2.name));
	}
}
