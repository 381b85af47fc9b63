/*
 * Gathers installed packages and their sizes for UninstalAllActivity2's loader task, and asks the
 * platform to free cache storage, through hidden PackageManager methods reached by reflection.
 * getInstalledApps fetches and filters the packages and hands each one to the loader task's
 * addItem. getApp builds one AppInfo, blocking on that object's monitor until the size callback
 * notifies it. The volatile wait flag is set by each size or cleaning request and cleared by its
 * callback. waitJob polls that flag only below API level 14.
 */
package com.selbenex.onbellektemizleyici;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Applications2 {
	Activity act;
	UninstalAllActivity2 uninstalAllActivity;

	public Applications2(Activity act,UninstalAllActivity2 uninstalAllActivity) {
		this.act = act;
		this.uninstalAllActivity=uninstalAllActivity;
	}

	private boolean isSystemPackage(PackageInfo pi) {
		return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Opens the system app-details screen for pckgName through a package: URI; any failure to
	 * start it is swallowed.
	 */
	public void showApplicationDetailsActivity(String pckgName) {
		try {
			act.startActivity(new Intent(
					android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + pckgName)));
		} catch (Exception e) {

		}
	}

	/**
	 * Explicit launcher start; setFlags replaces earlier flags, and an ActivityNotFoundException
	 * reaches the caller.
	 */
	public void launchComponent(String packageName, String name) {
		Intent launch_intent = new Intent(Intent.ACTION_MAIN);
		launch_intent.addCategory(Intent.CATEGORY_LAUNCHER);
		launch_intent.setComponent(new ComponentName(packageName, name));
		launch_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(launch_intent);
	}

	/**
	 * Launches the first launcher activity whose package matches application_name ignoring case;
	 * with no match nothing happens, and exceptions are swallowed.
	 */
	public void startApplication(String application_name) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			List<ResolveInfo> resolveinfo_list = act.getPackageManager()
					.queryIntentActivities(intent, 0);
			for (ResolveInfo info : resolveinfo_list) {

				if (info.activityInfo.packageName
						.equalsIgnoreCase(application_name)) {
					launchComponent(info.activityInfo.packageName,
							info.activityInfo.name);
					break;
				}
			}
		} catch (ActivityNotFoundException e) {

		} catch (Exception e) {

		}
	}
	/**
	 * Replaced with a new empty list at the start of each getInstalledApps call and returned by
	 * it.
	 */
	List<AppInfo> res ;
	/**
	 * Fetches packages with GET_ACTIVITIES, drops system ones unless getSysPackages is set, and
	 * passes each remaining package to listLoaderTask.addItem. This method adds nothing to res
	 * itself; it sorts and returns res as it stands when the loop ends.
	 */
	public List<AppInfo> getInstalledApps(boolean getSysPackages,boolean getCacheNulls,UninstalAllActivity2.ListLoaderTask listLoaderTask) {
		 PackageManager packageManager = act.getPackageManager();
		 res = new ArrayList<AppInfo>();

		List<PackageInfo> packsTemp = new ArrayList<PackageInfo>();
		try 
		{
			packsTemp=packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
		}catch(Exception err)
		{
			Log.d("tt","deneme");
			try
			{
				// retry once after a pause
				Thread.sleep(20000);
				// If this second attempt also fails, packsTemp stays the empty list, so no package
				// is handed on and the progress maximum becomes 0.
				packsTemp=packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
				
			}catch(Exception err2){}
		}
		List<PackageInfo> packs = new ArrayList<PackageInfo>();
		if (!getSysPackages) {
			for (PackageInfo packageInfo : packsTemp) {
				if (!isSystemPackage(packageInfo)) {
					packs.add(packageInfo);
				}
			}
		} else {
			packs = packsTemp;
		}

		listLoaderTask.prgd.setMax(packs.size());
		for (int i = 0; i < packs.size(); i++) {
			final PackageInfo p = packs.get(i);	
			listLoaderTask.addItem(p);
		}
		
		Collections.sort(res, new Comparer(SortType.byCacheSizeAsc));
		return res;
	}
	/**
	 * Returns null for packages filtered out by cache size, so callers must check the result.
	 */
	public AppInfo getApp(boolean getCacheNulls, PackageInfo p) {
		AppInfo newInfo = new AppInfo();
		newInfo.setPackageName(p.packageName);
		newInfo.setVersionName(p.versionName);
		newInfo.setVersionCode(p.versionCode);
		try {
			Field f = p.getClass().getField("firstInstallTime");
			if (f != null) {
				Date dt = new Date(p.firstInstallTime);
				newInfo.setInstallitionDate(dt);
			}
		} catch (Exception err) {

		}
		// Blocks up to 10,000 ms for the size callback, which calls notifyAll on the same object;
		// on timeout it continues with whatever sizes newInfo holds. The request is made inside
		// the block, so the callback cannot notify before this thread waits.
		synchronized (newInfo) {
			getAppSize(newInfo);
			try {
				newInfo.wait(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Kept when getCacheNulls is set or the cache is above 24600: a cache of exactly 24600
		// gives null, while 24601 is kept. Label and icon are loaded only for kept entries.
		if (getCacheNulls || newInfo.getCacheSize() > 24600) {
			PackageManager packageManager = act.getPackageManager();
			newInfo.setAppname(p.applicationInfo.loadLabel(packageManager)
					.toString());
			newInfo.setIcon(p.applicationInfo.loadIcon(packageManager));
			return newInfo;
		} else {
			return null;
		}

	}
	/**
	 * Shared by size and cleaning requests, so a size callback clearing it also ends a wait begun
	 * for cleaning.
	 */
	volatile boolean wait = false;
	private void waitJob() {
		// Below API level 14 this sleeps until the delete callback clears wait, for at most 10 s;
		// from 14 on it returns at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			for (int i = 0; wait && i < 1000; i++) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Two requests, Integer.MAX_VALUE (2,147,483,647) and then 200 times that (429,496,729,400),
	 * computed as long. Below API level 14 the second waits for the first's callback; neither call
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
		// Lets any earlier request finish first; the flag is set again only after that.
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

	// sets the code/data/cache size info for an AppInfo instance
	private void getAppSize(final AppInfo app) {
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
								synchronized (app) {
									app.setSize(pStats.dataSize
											+ pStats.codeSize);
									app.setCacheSize(pStats.cacheSize);
									// Wakes the thread blocked in getApp's wait; the flag is
									// cleared under the same lock.
									app.notifyAll();
									wait = false;
								}
							} catch (Exception err) {
								// A failure while storing sizes skips notifyAll, so getApp then
								// waits out its full 10 s.
								Log.d("error",err.getMessage());
							}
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
}
