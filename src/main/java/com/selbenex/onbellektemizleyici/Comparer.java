/*
 * Compares two AppInfo by the key the SortType names, then negates the result for the four
 * descending types, so one key comparison serves both directions.
 */
package com.selbenex.onbellektemizleyici;

import java.util.Comparator;

/**
 * Orders apps by name (ignoring case), install date, size or cache size, ascending or descending
 * as the SortType says.
 */
public class Comparer implements Comparator<AppInfo> {
	SortType sortType;

	public Comparer(SortType sortType) {
		this.sortType = sortType;
	}

	@Override
	public int compare(AppInfo a, AppInfo b) {
		int result;
		switch (sortType) {
		case byNameAsc:
		case byNameDsc:
			// Both apps need a name here, and below an install date, or the comparison throws.
			result = a.getAppname().compareToIgnoreCase(b.getAppname());
			break;
		case byDateAsc:
		case byDateDsc:
			result = a.getInstallitionDate().compareTo(b.getInstallitionDate());
			break;
		case bySizeAsc:
		case bySizeDsc:
			result = Long.compare(a.getSize(), b.getSize());
			break;
		// Only the two cache-size types reach this branch.
		default:
			result = Long.compare(a.getCacheSize(), b.getCacheSize());
			break;
		}
		switch (sortType) {
		case byNameDsc:
		case byDateDsc:
		case bySizeDsc:
		case byCacheSizeDsc:
			return -result;
		default:
			return result;
		}
	}
}
