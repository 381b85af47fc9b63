// Stand-in for the maker's promotion of its other apps (not rebuilt here): it shows nothing and
// only lets the app's code run.
package com.zeroneframework.myapps;

import android.app.Activity;

public class MyAppsNotification {

	public MyAppsNotification(Activity act, int icon, String packageName, String language) {
	}

	public void showAll() {
	}
}
