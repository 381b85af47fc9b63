/*
 * Builds one message, the freed size followed by the memoryFreed string, and shows it either as a
 * status-bar notification or as a long toast.
 */
package com.selbenex.onbellektemizleyici;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/**
 * Tells the user how much memory a cleaning freed, as a notification or a toast.
 */
public class Notifications {
	static final String CHANNEL_ID = "memoryFreed";
	/**
	 * A fixed id, so each new report replaces the previous notification instead of adding one.
	 */
	static final int NOTIFICATION_ID = 1;

	public static void showNotification(long memoryFreed, Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android O and later need a channel; creating it again with the same id on each call
			// adds no second channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text(memoryFreed, context));
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public static void showToast(long memoryFreed, Context context) {
		Toast.makeText(context, text(memoryFreed, context), Toast.LENGTH_LONG).show();
	}

	private static String text(long memoryFreed, Context context) {
		// 409,600 freed bytes become "400.0 KB" followed by the string.
		return MemoryStatus.formatSize(memoryFreed) + " " + context.getString(R.string.memoryFreed);
	}
}
