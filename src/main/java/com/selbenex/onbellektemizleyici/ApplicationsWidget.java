/*
 * Totals the cache size of installed apps and asks the platform to free cache storage, both
 * through hidden PackageManager methods reached by reflection. getInstalledApps requests each
 * package's sizes and, through waitJob, polls the volatile wait flag that the size callback
 * clears, for at most 10 s per package. GetCacheSize sums the per-app cache sizes. Before summing,
 * it sleeps 2 s once if fewer callbacks than requests have completed. Cleaning requests share the
 * same flag, so each dACache waits for the previous request before issuing its own.
 */
package com.selbenex.onbellektemizleyici;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationsWidget {
	Context act;

	public ApplicationsWidget(Context act) {
		this.act = act;
	}

	volatile boolean wait = false;

	/**
	 * Sleeps until the pending callback clears wait, for at most 10 s, so getInstalledApps sorts
	 * by sizes that have arrived.
	 */
	private void waitJob() {
		for (int i = 0; wait && i < 1000; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * First request uses Integer.MAX_VALUE, 2,147,483,647; the second uses 200 times that,
	 * 429,496,729,400, as long. The second waits up to 10 s for the first's callback; neither
	 * waits for its own.
	 */
	public void deleteApplicationCache() {
		Long limit = (long) Integer.MAX_VALUE;
		dACache(limit);
		limit = limit * 200;
		dACache(limit);

	}

	// triggers the system procedure to clean all caches
	private void dACache(Long limit) {
		// Waits for any earlier size or cleaning request before marking this one pending.
		waitJob();
		PackageManager pm = act.getPackageManager();
		wait = true;
		try {
			Method freeStorageAndNotify = pm.getClass().getMethod(
					"freeStorageAndNotify", long.class,
					IPackageDataObserver.class);
			freeStorageAndNotify.invoke(pm, limit,
					new IPackageDataObserver.Stub() {
						@Override
						public void onRemoveCompleted(String packageName,
								boolean succeeded) {
							wait = false;
						}
					});
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private boolean isSystemPackage(PackageInfo pi) {
		return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**** Counter ***/

	volatile int count = 0;
	// sets the code/data/cache size info for an AppInfo instance
	private void getAppSize(final AppInfo app) {
		// Every failure path below clears this flag, so waitJob does not spin the full 10 s when
		// the hidden method is missing or throws.
		wait = true;
		PackageManager pm = act.getPackageManager();
		try {
			Method getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, app.getPackageName(),
					new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats pStats,
								boolean succeeded) throws RemoteException {
							try {
								app.setSize(pStats.dataSize + pStats.codeSize);
								// The cache size here adds externalCacheSize to cacheSize.
								app.setCacheSize(pStats.cacheSize
										+ pStats.externalCacheSize);
								// count tracks completed callbacks; GetCacheSize compares it with
								// requestCount.
								ComplateEvent();
								wait = false;
							} catch (Exception err) {
							}
						}
					});
		} catch (NoSuchMethodException e) {
			wait = false;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			wait = false;
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			wait = false;
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			wait = false;
			e.printStackTrace();
		} catch (Exception err) {
			wait = false;
		}
	}

	/**
	 * Synchronized because callbacks can run on threads other than the caller's, and ++ is not
	 * atomic.
	 */
	private synchronized void ComplateEvent() {
		count++;
	}

	int requestCount = 0;

	/**
	 * Builds an AppInfo with label, icon and sizes for each package, skipping system ones unless
	 * getSysPackages is set, then sorts with a Comparer for SortType.byCacheSizeAsc.
	 */
	public List<AppInfo> getInstalledApps(boolean getSysPackages) {
		List<AppInfo> res = new ArrayList<AppInfo>();

		List<PackageInfo> packs = act.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (!getSysPackages && isSystemPackage(p)) {
				continue;
			}
			// requestCount counts the packages processed, non-system ones unless getSysPackages is
			// set; neither it nor count is ever reset.
			requestCount++;
			AppInfo newInfo = new AppInfo();
			newInfo.setAppname(p.applicationInfo.loadLabel(act
					.getPackageManager()).toString());
			newInfo.setPackageName(p.packageName);
			newInfo.setIcon(p.applicationInfo.loadIcon(act.getPackageManager()));
			getAppSize(newInfo);
			// Blocks until this package's callback clears wait, or 10 s pass, before the next
			// package is requested.
			waitJob();

			res.add(newInfo);
		}
		Collections.sort(res, new Comparer(SortType.byCacheSizeAsc));
		return res;
	}

	long cacheSize = 0;
	/**
	 * Sums cache sizes over non-system apps; for example, caches of 100 and 300 give 400. An entry
	 * whose callback has not run yet adds whatever cache size it already held.
	 */
	public long GetCacheSize() {
		long size = 0;
		List<AppInfo> l = getInstalledApps(false);
		// Sleeps once for 2 s, with no recheck, when the cumulative counts differ.
		if (requestCount != count)
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		for (int i = 0; i < l.size(); i++) {
			size += l.get(i).getCacheSize();

		}
		return size;
	}
}
