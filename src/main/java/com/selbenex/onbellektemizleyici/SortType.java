/*
 * Four keys, each ascending and descending; Comparer reads both from the constant.
 */
package com.selbenex.onbellektemizleyici;

/**
 * The orders the application list can be sorted in.
 */
public enum SortType {
	byNameAsc, byNameDsc, byDateAsc, byDateDsc, bySizeAsc, bySizeDsc, byCacheSizeAsc, byCacheSizeDsc
}
