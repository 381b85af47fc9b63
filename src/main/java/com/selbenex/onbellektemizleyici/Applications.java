/*
 * Lists installed packages with their sizes and asks the platform to free cache storage, both
 * through hidden PackageManager methods reached by reflection. Results arrive in observer
 * callbacks on other threads. The shared volatile wait flag is set before a request and cleared in
 * its callback, and waitJob polls it so the caller can block until the result is in.
 * getInstalledApps drives a loader task's progress bar as it builds AppInfo entries.
 * CleanCacheWithNotification reports the free space gained through a notification and a toast.
 */
package com.selbenex.onbellektemizleyici;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Applications {
	/**
	 * Taken from the context at construction and used to load labels and icons in
	 * getInstalledApps.
	 */
	PackageManager      packageManager;
	Context act;
	
	public Applications(Context act)
	{
		this.act = act;
		packageManager=act.getPackageManager();
	}
	
	public void CleanCacheWithNotification()
	{
		// Free internal plus external bytes before and after cleaning; what the cleaning freed
		// (after less before) is shown to the user.
		long freeBefore=MemoryStatus.getAvailableInternalMemorySize()+MemoryStatus.getAvailableExternalMemorySize();
		deleteApplicationCache();
		long freeAfter=MemoryStatus.getAvailableInternalMemorySize()+MemoryStatus.getAvailableExternalMemorySize();
		
		// Example: 800 free before and 1,300 after gives 500. The difference can be zero or
		// negative if free space shrank meanwhile.
		long fark=freeAfter-freeBefore;
		Notifications.showNotification(fark, act);
		Notifications.showToast(fark, act);
	}
	
	/**
	 * True when the FLAG_SYSTEM bit is set in the package's application flags; used to drop system
	 * packages when getSysPackages is false.
	 */
	private boolean isSystemPackage(PackageInfo pi) {
	return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	/**
	 * Opens the system app-details screen for pckgName through a package: URI; any failure to
	 * start it is swallowed, so nothing reaches the caller.
	 */
	public void showApplicationDetailsActivity(String pckgName)
	{
		try {
			  act.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
			      .parse("package:" + pckgName)));
			} catch (Exception e) {

			}
	}
	/**
	 * Starts one exact activity as a launcher entry. FLAG_ACTIVITY_NEW_TASK is needed because act
	 * may be a non-Activity Context, and setFlags replaces any flags set earlier. An
	 * ActivityNotFoundException is not caught here.
	 */
	public void launchComponent(String packageName,String name)
	{
		Intent launch_intent = new Intent(Intent.ACTION_MAIN);
		launch_intent.addCategory(Intent.CATEGORY_LAUNCHER);
		launch_intent.setComponent(new ComponentName(packageName, name));
		launch_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(launch_intent);
	   }

	/**
	 * Searches every launcher activity for one whose package matches application_name ignoring
	 * case, and launches only the first match. With no match nothing happens, and exceptions are
	 * swallowed. The NO_ANIMATION flag stays on the query intent and is not passed to the launch.
	 */
	public void startApplication(String application_name)
	{
	  try {
		  Intent intent = new Intent(Intent.ACTION_MAIN);
		  intent.addCategory(Intent.CATEGORY_LAUNCHER);
		  intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		  List<ResolveInfo> resolveinfo_list = act.getPackageManager().queryIntentActivities(intent, 0);
		  for(ResolveInfo info :resolveinfo_list)
		  {
			  
		    if(info.activityInfo.packageName.equalsIgnoreCase(application_name))
		    {
		     launchComponent(info.activityInfo.packageName, info.activityInfo.name);
		     break;
		    }
		  }
		  }catch(ActivityNotFoundException e)
		  {

		  }catch (Exception e) {

		  }
		}

	/**
	 * Builds one AppInfo per installed package, skipping system ones unless getSysPackages is set.
	 * The progress maximum is set to the package count, and each index is reported to
	 * listLoaderTask as its entry is added.
	 */
	public List<AppInfo> getInstalledApps(boolean getSysPackages,boolean getCacheNulls,UninstalAllActivity2.ListLoaderTask listLoaderTask,boolean waitForCache) {
	List<AppInfo> res = new ArrayList<AppInfo>();

	List<PackageInfo> packsTemp = act.getPackageManager().getInstalledPackages(0);
	List<PackageInfo> packs = new ArrayList<PackageInfo>();
			if (!getSysPackages) {
		for(PackageInfo packageInfo:packsTemp)
	{
		if(!isSystemPackage(packageInfo))
		{
			packs.add(packageInfo);
		}
	}
	} else {
        // The unfiltered list from the package manager is used as is.
        packs=packsTemp;
	}
	listLoaderTask.prgd.setMax(packs.size());
	for(int i=0;i<packs.size();i++) {
		PackageInfo p = packs.get(i);
		AppInfo newInfo = new AppInfo();
		newInfo.setPackageName(p.packageName);
        newInfo.setVersionName(p.versionName);
        newInfo.setVersionCode(p.versionCode);
        try {
			// getField throws when PackageInfo has no public firstInstallTime field; the catch
			// then leaves the install date unset.
			Field f = p.getClass().getField("firstInstallTime");
			if (f != null) {
				Date dt = new Date(p.firstInstallTime);
				newInfo.setInstallitionDate(dt);
			}
		}catch(Exception err){
			
		}
		// Sizes arrive through an asynchronous observer callback, not before this call returns;
		// with waitForCache it is awaited, so the sort below sees them.
		getAppSize(newInfo);
		// Without waitForCache, the size may land after sorting, so an entry's position reflects
		// whatever size it held at that moment.
		if (waitForCache) {
			waitJob();
		}
		newInfo.setAppname(p.applicationInfo.loadLabel(packageManager)
				.toString());
		newInfo.setIcon(p.applicationInfo.loadIcon(packageManager));

		res.add(newInfo);
				listLoaderTask.progress(i);

	}
	// Sorted once, with a Comparer for SortType.byCacheSizeAsc, after all entries are built.
	Collections.sort(res, new Comparer(SortType.byCacheSizeAsc));
	return res;
	}

	/**
	 * Set before each reflective request and cleared by its callback on another thread; volatile
	 * so the polling loop in waitJob sees the change.
	 */
	volatile boolean wait = false;
	// Sleeps until the pending callback clears wait, for at most 10 s.
	private void waitJob()
	{
		for (int i = 0; wait && i < 1000; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once and leaves wait as it is.
				return;
			}
		}
	}

	/**
	 * Requests cleaning twice: first with Integer.MAX_VALUE, 2,147,483,647, then with 200 times
	 * that, 429,496,729,400. The product is computed as long, so it does not overflow.
	 */
	public void deleteApplicationCache() {
		Long limit=(long) Integer.MAX_VALUE;
		dACache(limit);
		limit=limit *200;
		dACache(limit);

	}
	// triggers the system procedure to clean all caches
	private void dACache(Long limit)
	{
	  PackageManager pm = act.getPackageManager();
	  try {
	    // Hidden PackageManager method reached by reflection; if it is missing or the call fails,
	    // the stack trace is printed and the method returns. Otherwise it returns once the
	    // cleaning, which runs on another thread, has called back.
	    Method freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);    
	    // Set right before invoking, so the callback's clearing cannot be overwritten by a later
	    // set.
	    wait=true;
	    freeStorageAndNotify.invoke(pm, limit, new IPackageDataObserver.Stub() {
	      @Override
	      public void onRemoveCompleted(String packageName, boolean succeeded)
	      {
	        wait=false;
	      }
	    });
	    waitJob();
	  } catch(NoSuchMethodException e) {
	    e.printStackTrace();
	  }catch(IllegalArgumentException e) {
	    e.printStackTrace();
	  }catch(IllegalAccessException e) {
	    e.printStackTrace();
	  }catch(InvocationTargetException e) {
	    e.printStackTrace();
	  }
	}
	
	// sets the code/data/cache size info for an AppInfo instance
	private void getAppSize(final AppInfo app) {
		// Cleared when the stats callback runs, which is what waitJob in getInstalledApps polls
		// for.
		wait=true;
			  PackageManager pm = act.getPackageManager();
	  try {
	    Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);  
	    getPackageSizeInfo.invoke(pm, app.getPackageName(), new IPackageStatsObserver.Stub() {
	      @Override
	      public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
	    	  try{
		        // Size is data plus code, and cache is stored on its own. A failure while storing
		        // is swallowed, and wait is still cleared below.
		        app.setSize(pStats.dataSize+pStats.codeSize);
		        app.setCacheSize(pStats.cacheSize);
	    	  }
	    	  catch(Exception err){}
	    	  wait=false;
	      }
	    });
	  } catch(NoSuchMethodException e) {
	    e.printStackTrace();
	  }catch(IllegalArgumentException e) {
	    e.printStackTrace();
	  }catch(IllegalAccessException e) {
	    e.printStackTrace();
	  }catch(InvocationTargetException e) {
	    e.printStackTrace();
	  }
	}
}
