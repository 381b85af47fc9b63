/*
 * Measures storage with StatFs as block count times block size and formats byte counts for
 * display. setMemoryInfoToGrap fills the cache, free and used texts and widens the used and cache
 * bars to their share of the total bar's current width; the static methods report free space
 * alone.
 */
package com.selbenex.onbellektemizleyici;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Internal and external storage figures, and the memory graph of the main screen: the whole bar
 * is the internal storage, the used and the cache parts take their share of its width.
 */
public class MemoryStatus {
	TextView textView_cache;
	TextView textView_free;
	TextView textView_used;
	LinearLayout linearLayout_used;
	RelativeLayout relativeLayout_total;
	LinearLayout linearLayout_cache;

	public MemoryStatus(TextView textView_cache, TextView textView_free, TextView textView_used,
			LinearLayout linearLayout_used, RelativeLayout relativeLayout_total,
			LinearLayout linearLayout_cache, Activity act) {
		this.textView_cache = textView_cache;
		this.textView_free = textView_free;
		this.textView_used = textView_used;
		this.linearLayout_used = linearLayout_used;
		this.relativeLayout_total = relativeLayout_total;
		this.linearLayout_cache = linearLayout_cache;
	}

	public void setMemoryInfoToGrap(long cacheSize) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long total = stat.getBlockCountLong() * stat.getBlockSizeLong();
		long free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		// Used is whatever apps cannot get, so space the system keeps back counts as used.
		long used = total - free;

		textView_cache.setText(formatSize(cacheSize));
		textView_free.setText(formatSize(free));
		textView_used.setText(formatSize(used));

		// Skips the bars on a zero-size file system, which would divide by zero.
		if (total > 0) {
			// getWidth is 0 until the bar has been laid out, so an earlier call gives both parts
			// zero width.
			int width = relativeLayout_total.getWidth();
			// Multiplying before dividing keeps the precision: 1000 pixels with 286,720,000 of
			// 409,600,000 bytes used gives 700.
			linearLayout_used.getLayoutParams().width = (int) (width * used / total);
			linearLayout_cache.getLayoutParams().width = (int) (width * cacheSize / total);
			// Changing the layout params alone does not redraw; requestLayout applies the new
			// widths.
			linearLayout_used.requestLayout();
			linearLayout_cache.requestLayout();
		}
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// An unmounted card reports 0, the same as a full one.
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * Bytes in a short form: 512 B, 29.3 KB, 1.5 MB, 2.0 GB.
	 */
	public static String formatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		// Stops at GB, so larger sizes stay in GB, as "2048.0 GB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		if (unit == 0) {
			// Plain bytes keep their exact count, and negative sizes always land here.
			return size + " B";
		}
		// Locale.US forces a dot as the decimal mark on every device; 30000 bytes is 29.296 KB and
		// rounds to "29.3 KB".
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
