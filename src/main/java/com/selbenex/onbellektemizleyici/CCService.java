/*
 * A service that, for each start command, runs one full cache cleaning with its notice to the user
 * and then stops.
 */
package com.selbenex.onbellektemizleyici;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by BlockerBootReceiver: cleans all caches, tells the user what was freed and stops.
 * onStartCommand runs on the main thread, where the toast can be shown.
 */
public class CCService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Applications(this).CleanCacheWithNotification();
		// START_NOT_STICKY means a killed service is not restarted to clean again.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
