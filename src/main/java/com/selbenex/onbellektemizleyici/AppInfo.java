/*
 * Holds what the app list shows for one installed package, filled in through its setters: names,
 * version, install date, total and cache sizes and icon. The two getHumanreadable methods turn the
 * cache size and the install date into display text, the first through MemoryStatus.formatSize.
 */
package com.selbenex.onbellektemizleyici;

import android.graphics.drawable.Drawable;

import java.text.DateFormat;
import java.util.Date;

/**
 * One installed application as the list shows it. Sizes are in bytes.
 */
public class AppInfo {
	private String packageName;
	private String versionName;
	private int versionCode;
	private Date installitionDate;
	private long size;
	private long cacheSize;
	private String appname;
	private Drawable icon;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public Date getInstallitionDate() {
		return installitionDate;
	}

	public void setInstallitionDate(Date installitionDate) {
		this.installitionDate = installitionDate;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getHumanreadableCache() {
		// A 30000-byte cache reads "29.3 KB"; anything under 1024 bytes keeps its exact count, as
		// "512 B".
		return MemoryStatus.formatSize(cacheSize);
	}

	/**
	 * The install date in the device's date format.
	 */
	public String getHumanreadableInstallitionDate() {
		// Uses the default locale's default date style; the date must have been set first, since
		// formatting a null Date throws instead of giving empty text.
		return DateFormat.getDateInstance().format(installitionDate);
	}
}
