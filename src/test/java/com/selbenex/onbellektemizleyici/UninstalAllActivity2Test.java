/*
 * Robolectric tests of the main screen: its list, memory graph, clean button, search, sort dialog,
 * reload, row menu, share, feedback and analytics. Before each test, installApps puts four example
 * apps with fixed cache sizes and install days into the shadow package manager and fixes internal
 * storage through ShadowStatFs. The activity is then started with setup(), and each test waits
 * until its loading dialog hides. FreeingPackageManager replaces the platform's cache cleaning;
 * its static fields and the helpers here are shared with CleaningTest, which is why installApps
 * resets them.
 */
package com.selbenex.onbellektemizleyici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The main screen, started as the launcher starts it, over a few installed apps with cache sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UninstalAllActivity2Test.FreeingPackageManager.class)
public class UninstalAllActivity2Test {
	/**
	 * Install times are whole days after the epoch, so the date order is Gamma, Beta, Delta,
	 * Alpha.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;
	// Internal storage: 100,000 blocks of 4,096 bytes, 30,000 free; a cleaning frees 100 blocks.
	static final int BLOCKS = 100000;
	/**
	 * 30,000 × 4096 = 122,880,000 bytes, shown as "117.2 MB".
	 */
	static final int FREE_BLOCKS = 30000;
	/**
	 * 100 × 4096 = 409,600 bytes, shown as "400.0 KB".
	 */
	static final int FREED_BLOCKS = 100;

	/**
	 * The platform's cache cleaning: counts its calls, then on another thread frees FREED_BLOCKS of
	 * internal storage and calls back, after millis (0: before returning).
	 */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class FreeingPackageManager extends ShadowApplicationPackageManager {
		/**
		 * Static because Robolectric makes the shadow instances itself; tests set millis and read
		 * calls through the class.
		 */
		static int calls;
		static long millis;

		@Implementation
		protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
			calls++;
			Thread cleaning = new Thread(() -> {
				try {
					Thread.sleep(millis);
					// Free space is set to 30,100 blocks, not increased, so any number of calls
					// frees 100 blocks in all.
					int free = FREE_BLOCKS + FREED_BLOCKS;
					ShadowStatFs.registerStats(Environment.getDataDirectory(), BLOCKS, free, free);
					// The callback reports success from the worker thread, after the new figures
					// are in place.
					observer.onRemoveCompleted(null, true);
				} catch (Exception e) {
					// Checked exceptions from sleep or from the callback end the worker thread
					// with a RuntimeException.
					throw new RuntimeException(e);
				}
			});
			cleaning.start();
			// With millis 0 the caller spins until the worker ends, so storage and callback are
			// done when this returns; otherwise it returns at once.
			while (millis == 0 && cleaning.isAlive()) {
				Thread.yield();
			}
		}
	}

	static void install(String packageName, String label, long cacheSize,
			long externalCacheSize, long installTime, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		// Becomes the row's install date; 0 is the epoch.
		info.firstInstallTime = installTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// A label that needs no resources; the rows show it as the app name.
		info.applicationInfo.nonLocalizedLabel = label;
		// FLAG_INSTALLED is always added, so the package counts as installed.
		info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = cacheSize;
		stats.externalCacheSize = externalCacheSize;
		// Adding a package name again replaces its sizes, which the reload test relies on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
	}

	/** Every installed package reports its sizes, the app itself too (no cache). */
	static void installApps() throws Exception {
		FreeingPackageManager.calls = 0;
		FreeingPackageManager.millis = 0;
		// Set before the activity starts, since its graph reads these figures.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String self = RuntimeEnvironment.getApplication().getPackageName();
		// Fetched with its activities, services and receivers, so it keeps them when it is added
		// back with stats.
		shadowOf(pm).addPackage(pm.getPackageInfo(self, PackageManager.GET_ACTIVITIES
				| PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS), new PackageStats(self));
		// 24,600 bytes is exactly the main screen's limit and Alpha is left off there, so the
		// limit itself is excluded.
		install("com.example.alpha", "Alpha", 24600, 0, 4 * DAY, 0);
		install("com.example.beta", "Beta", 90000, 0, 2 * DAY, 0);
		install("com.example.delta", "Delta", 30000, 0, 3 * DAY, 0);
		install("com.example.gamma", "Gamma", 60000, 0, 1 * DAY, 0);
	}

	/** Gives the package a launcher activity named Main. */
	static void addLauncher(String packageName) {
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	/** Runs the main looper until the condition holds, as the device would while threads work. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		// After 60 seconds the assertion fails the test instead of letting it hang.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The pause lets worker threads run between looper passes.
			Thread.sleep(5);
		}
		// One last pass runs whatever was posted as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest load's progress dialog has counted every package and hidden. */
	static void waitForLoad() throws Exception {
		// Must be called after a load has begun: it takes the latest dialog first, and an older
		// one that is already hidden ends the wait at once.
		final ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		idleUntil(() -> !dialog.isShowing());
	}

	ActivityController<UninstalAllActivity2> controller;
	UninstalAllActivity2 activity;
	ListView listView;

	@Before
	public void startApp() throws Exception {
		installApps();
		// setup() creates, starts, resumes and shows the activity, which begins the first load.
		controller = Robolectric.buildActivity(UninstalAllActivity2.class).setup();
		activity = controller.get();
		listView = activity.findViewById(R.id.listview);
		waitForLoad();
	}

	View row(int position) {
		// A null convertView builds a fresh row each time, so reads never see a recycled one.
		return listView.getAdapter().getView(position, null, listView);
	}

	String rowText(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// This view holds the label and the version, as "Gamma 1.0".
			names.add(rowText(i, R.id.textView_appname));
		}
		return names;
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenListsAppsWithCacheOver24600BytesAscending() throws Exception {
		// Ascending by cache: 30,000, 60,000 and 90,000 bytes; Alpha at 24,600 and the app at 0
		// are left out.
		assertEquals(List.of("Delta 1.0", "Gamma 1.0", "Beta 1.0"), names());
		// Delta's 30,000 bytes / 1024 = 29.296, shown as 29.3 KB.
		assertEquals("Cache : 29.3 KB", rowText(0, R.id.textView_size));
		assertEquals(DateFormat.getDateInstance().format(3 * DAY),
				rowText(0, R.id.textView_instalitionDate));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Five packages are counted: the four examples and the app itself.
		assertEquals(5, dialog.getMax());
		assertEquals(5, dialog.getProgress());
		assertEquals(View.VISIBLE, listView.getVisibility());
		// the graph: cache of the listed apps, free and used internal storage
		assertEquals("175.8 KB", text(R.id.textView_cacheMemory));
		assertEquals("117.2 MB", text(R.id.TextView_freeMemory));
		// Used is 70,000 blocks: 286,720,000 bytes / 1,048,576 = 273.44 MB.
		assertEquals("273.4 MB", text(R.id.textView_usedMemory));
	}

	@Test
	public void cleanButtonFreesCachesReloadsAndToastsTheFreedSize() throws Exception {
		activity.findViewById(R.id.btn_uninstallerBig).performClick();
		waitForLoad();
		// One click, one cleaning, two calls into the shadow.
		assertEquals(2, FreeingPackageManager.calls);
		assertEquals("400.0 KB freed", ShadowToast.getTextOfLatestToast());
		// The shadow changes only storage, not the apps' cache sizes, so the reload lists the same
		// three apps.
		assertEquals(3, names().size());
		// Free is now 30,100 blocks: 123,289,600 bytes = 117.58 MB.
		assertEquals("117.6 MB", text(R.id.TextView_freeMemory));
	}

	@Test
	public void searchFiltersByNameIgnoringCaseAndClearBringsEveryRowBack() throws Exception {
		TextView search = activity.findViewById(R.id.editTextSearch);
		// "mM" matches only "Gamma", ignoring case.
		search.setText("mM");
		assertEquals(List.of("Gamma 1.0"), names());
		activity.findViewById(R.id.btn_aramatextsil).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(3, names().size());

		// a search left behind does not filter the screen when it is opened again
		search.setText("mM");
		// The first screen is torn down before a new one starts, and the rest of the test reads
		// the new list.
		controller.pause().stop().destroy();
		listView = Robolectric.buildActivity(UninstalAllActivity2.class).setup().get()
				.findViewById(R.id.listview);
		waitForLoad();
		assertEquals(3, names().size());
	}

	void sortBy(int item) {
		// Opens the sort dialog and picks a row by index.
		shadowOf(activity).clickMenuItem(R.id.menu_sort);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void sortDialogOrdersByNameDateAndCacheSizeAndCloseKeepsTheOrder() {
		// Dialog rows 0 to 5 sort by name, install date and cache size, each ascending then
		// descending; the dates run Gamma (day 1), Beta, Delta (day 3).
		String[][] orders = { { "Beta", "Delta", "Gamma" }, { "Gamma", "Delta", "Beta" },
				{ "Gamma", "Beta", "Delta" }, { "Delta", "Beta", "Gamma" },
				{ "Delta", "Gamma", "Beta" }, { "Beta", "Gamma", "Delta" } };
		for (int item = 0; item < orders.length; item++) {
			sortBy(item);
			List<String> expected = new ArrayList<String>();
			for (String name : orders[item]) {
				expected.add(name + " 1.0");
			}
			assertEquals("item " + item, expected, names());
		}
		sortBy(6);
		// Row 6 sorts nothing, so the last order, cache descending, stays.
		assertEquals(List.of("Beta 1.0", "Gamma 1.0", "Delta 1.0"), names());
	}

	@Test
	public void reloadShowsTheAppsAsThePackageManagerNowReportsThem() throws Exception {
		// Epsilon enters with 40,000 bytes; Gamma, installed again with 100 bytes, drops under the
		// limit.
		install("com.example.epsilon", "Epsilon", 40000, 0, DAY, 0);
		install("com.example.gamma", "Gamma", 100, 0, DAY, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_reload);
		waitForLoad();
		// Ascending: Delta 30,000, Epsilon 40,000, Beta 90,000.
		assertEquals(List.of("Delta 1.0", "Epsilon 1.0", "Beta 1.0"), names());
	}

	@Test
	public void rowMenuStartsTheAppOrShowsItsDetails() {
		addLauncher("com.example.delta");
		// Row 0 is Delta, the smallest listed cache; a click opens its menu, where item 0 starts
		// the app.
		row(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.delta", "com.example.delta.Main"),
				started.getComponent());

		row(0).performClick();
		// Item 1 opens the system's details page for the package.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		assertEquals("package:com.example.delta", started.getDataString());
	}

	@Test
	public void feedbackOpensAMailToTheFeedbackAddress() {
		shadowOf(activity).clickMenuItem(R.id.menu_feedBack);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + activity.getString(R.string.feedBackMail), mail.getDataString());
	}

	@Test
	public void shareOffersTheAppsNameAndDescription() {
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.select),
				chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains(activity.getString(R.string.app_name)));
		assertTrue(text.contains(activity.getString(R.string.description)));
	}

	@Test
	public void analyticsSessionStartsAndStopsWithTheActivity() throws Exception {
		idleUntil(() -> ShadowLog.getLogsForTag("EasyTracker").size() > 0);
		assertEquals("activityStart UninstalAllActivity2",
				ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
		controller.pause().stop();
		// Stopping, without destroying, is enough for the stop entry.
		idleUntil(() -> logged("activityStop UninstalAllActivity2"));
	}

	static boolean logged(String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			// An exact match on any entry under the tag, in any position.
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}
}
