/*
 * Robolectric tests of cleaning and listing outside the main screen: the boot broadcast starting
 * CCService, ApplicationsWidget's cache total and order, Applications' list, progress and app
 * start, and Uninstaller's delete screens. Each test starts from UninstalAllActivity2Test's
 * installed apps, storage figures and cleaning shadow. Calls that wait on package sizes run on
 * their own thread, while idleUntil keeps the main looper turning until their result is set.
 */
package com.selbenex.onbellektemizleyici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The boot-time clean, the widget's cache total and the Applications and Uninstaller helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UninstalAllActivity2Test.FreeingPackageManager.class)
public class CleaningTest {
	Application app;

	@Before
	public void installApps() throws Exception {
		// Resets the shadow's static counters and the storage figures, then installs the four
		// example apps and the app itself.
		UninstalAllActivity2Test.installApps();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void bootStartsCCServiceWhichCleansAndReportsTheFreedSize() {
		// the cleaning takes a while, and the freed size is read after it
		UninstalAllActivity2Test.FreeingPackageManager.millis = 200;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Delivers the queued broadcast so that the boot receiver runs and asks for the service.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(CCService.class.getName(), service.getComponent().getClassName());

		// The recorded start does not create the service, so the test builds it and runs
		// onStartCommand with start id 1.
		Robolectric.buildService(CCService.class, service).create().startCommand(0, 1);
		// One cleaning asks the package manager to free storage twice.
		assertEquals(2, UninstalAllActivity2Test.FreeingPackageManager.calls);
		NotificationManager manager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// Each shadow call sets free space to 30,100 blocks rather than adding to it, so the
		// cleaning frees 100 × 4096 = 409,600 bytes, 400.0 KB, in all; with the 200 ms delay this
		// holds only if the size is measured after the callbacks.
		assertEquals("400.0 KB freed", shadowOf(notification).getContentText());
		assertEquals("400.0 KB freed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void widgetSumsCacheAndExternalCacheOfNonSystemApps() throws Exception {
		UninstalAllActivity2Test.install("com.example.epsilon", "Epsilon", 1000, 500, 0, 0);
		// System apps are skipped, so this one's 14,000 bytes are not in the total.
		UninstalAllActivity2Test.install("com.example.system", "System", 7000, 7000, 0,
				ApplicationInfo.FLAG_SYSTEM);
		final AtomicLong total = new AtomicLong(-1);
		new Thread(() -> total.set(new ApplicationsWidget(app).GetCacheSize())).start();
		UninstalAllActivity2Test.idleUntil(() -> total.get() >= 0);
		// One term per non-system app, Epsilon counting its cache and external cache; the app
		// itself adds 0.
		assertEquals(24600 + 90000 + 30000 + 60000 + 1500, total.get());

		final AtomicReference<List<AppInfo>> apps = new AtomicReference<List<AppInfo>>();
		new Thread(() -> apps.set(new ApplicationsWidget(app).getInstalledApps(false))).start();
		UninstalAllActivity2Test.idleUntil(() -> apps.get() != null);
		// sorted by the cache sizes it waited for
		assertEquals(List.of(app.getPackageName(), "com.example.epsilon", "com.example.alpha",
				"com.example.delta", "com.example.gamma", "com.example.beta"), packageNames(apps.get()));
	}

	/**
	 * Keeps the list's order, so the assertions check the sorting too.
	 */
	static List<String> packageNames(List<AppInfo> apps) {
		List<String> names = new ArrayList<String>();
		for (AppInfo info : apps) {
			names.add(info.getPackageName());
		}
		return names;
	}

	@Test
	public void applicationsListsNonSystemAppsWithProgressAndStartsThem() throws Exception {
		UninstalAllActivity2Test.install("com.example.system", "System", 7000, 0, 0,
				ApplicationInfo.FLAG_SYSTEM);
		UninstalAllActivity2 activity = Robolectric.buildActivity(UninstalAllActivity2.class)
				.create().get();
		// The task comes from a created activity, so its progress dialog exists and can be checked
		// afterwards.
		UninstalAllActivity2.ListLoaderTask task = activity.new ListLoaderTask(false, false);
		final AtomicReference<List<AppInfo>> apps = new AtomicReference<List<AppInfo>>();
		new Thread(() -> apps.set(new Applications(app).getInstalledApps(false, false, task, true)))
				.start();
		UninstalAllActivity2Test.idleUntil(() -> apps.get() != null);
		// sorted by the cache sizes it waited for; the system app is left out
		assertEquals(List.of(app.getPackageName(), "com.example.alpha", "com.example.delta",
				"com.example.gamma", "com.example.beta"), packageNames(apps.get()));
		// Five listed packages: the app, Alpha, Beta, Delta and Gamma; the system app is not
		// counted.
		assertEquals(5, task.prgd.getMax());

		// Without a launcher activity the start below would find nothing to open.
		UninstalAllActivity2Test.addLauncher("com.example.beta");
		new Applications(app).startApplication("com.example.beta");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.beta.Main", started.getComponent().getClassName());
		// The start comes from the application context, not from an activity, so Android needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void uninstallerOpensOneUninstallScreenPerPackageForResult() {
		UninstalAllActivity2 activity = Robolectric.buildActivity(UninstalAllActivity2.class)
				.create().get();
		new Uninstaller(activity).uninstall(List.of("com.example.beta", "com.example.gamma"));
		// the shadow hands the screens back latest first
		for (String name : List.of("com.example.gamma", "com.example.beta")) {
			ShadowActivity.IntentForResult started = shadowOf(activity)
					.getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_DELETE, started.intent.getAction());
			assertEquals("package:" + name, started.intent.getDataString());
			// Every delete screen uses request code 1.
			assertEquals(1, started.requestCode);
		}
	}
}
