/*
 * Opens the system uninstall screen for packages given by name, starting one ACTION_DELETE
 * activity per package with request code 1, so each result returns to the activity passed in.
 */
package com.selbenex.onbellektemizleyici;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class Uninstaller {

	Activity act;

	public Uninstaller(Activity a) {
		this.act = a;
	}

	public void uninstall(String pckgName) {
		Uri packageURI = Uri.parse("package:" + pckgName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		act.startActivityForResult(uninstallIntent, 1);
	}

	/**
	 * Starts one uninstall screen per name, in list order, without waiting for any to finish.
	 */
	public void uninstall(List<String> pckgNames) {
		for (String pckgName : pckgNames) {
			uninstall(pckgName);
		}
	}

	@SuppressWarnings("unused")
	private void uni(String appn) {
		PackageManager pm = act.getPackageManager();
		try {

			@SuppressWarnings("rawtypes")
			Class[] types = new Class[] { String.class, IPackageDeleteObserver.class, int.class };
			@SuppressWarnings("unchecked")
			Method deletePackage = pm.getClass().getMethod("deletePackage", types);

			deletePackage.invoke(pm, appn, new IPackageDeleteObserver.Stub() {

				@Override
				public void packageDeleted(String packageName, int returnCode) throws RemoteException {

				}
			}, 1);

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
