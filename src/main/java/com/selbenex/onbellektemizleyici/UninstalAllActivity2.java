/*
 * Lists installed apps with their cache sizes, lets the user filter, sort and act on them, and can
 * clear app caches and report the space freed. A load starts in startLoader: ListLoaderTask runs
 * the app query through Applications2 in the background, and each package passed to its addItem is
 * resolved by an AddApp task on a two-thread pool. Each resolved app goes into allContents. search
 * copies the matching ones into contents, which alone backs the list adapter, and getMemoryInfo
 * refreshes the cache graph and the freed-space toast. Filtering rebuilds contents in load order,
 * so an order has to be applied again after each search.
 */
package com.selbenex.onbellektemizleyici;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zeroneframework.advertisement.Advertisement;
import com.zeroneframework.myapps.MyAppsNotification;
import com.zeroneframework.share.Share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UninstalAllActivity2 extends Activity {

	/**
	 * Every app loaded so far, unfiltered; the source for search and for the total cache size.
	 */
	private List<AppInfo> allContents;
	/**
	 * The filtered and sorted subset the adapter shows; it is a new empty list on each load and
	 * null only before the first load, which onStart checks to start one.
	 */
	private List<AppInfo> contents;
	Advertisement adv;

	public ListAdapter adapter;
	ListView listView;
	AnaliticsTool anlt;
	Share share;
	Applications2 apps;
	Uninstaller unstl;

	private ListLoaderTask listTask = null;

	private int totalResults = 0;
	Activity act = this;

	boolean checkedAll = true;

	/**
	 * Static, so it is shared by all instances of this activity; replaced in each onCreate.
	 */
	static MemoryStatus ms;

	/**
	 * Starts blank, so a load before any typing shows every app.
	 */
	String lastSearchedText = "";

	// The order chosen in the sort menu; a load sorts by cache size ascending.
	SortType sortType = SortType.byCacheSizeAsc;

	/**
	 * Free internal storage from the last reading, kept statically as the baseline for the
	 * freed-space toast; 0 means there is no baseline yet.
	 */
	static long availableMemory;

	String[] itemsOnLogIn;
	String[] itemsOnLogOut;
	String[] itemsShort;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		adapter = new ListAdapter();
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		apps = new Applications2(act, this);

		unstl = new Uninstaller(act);

		adv = new Advertisement(act,
				(LinearLayout) findViewById(R.id.linearLayout_advertisement),
				R.string.addmobAppCode, R.string.addmobAppCode);
		adv.setAdvBanner();

		setButtons();

		share = new Share(act, // Mainactivity class
				R.string.select, // tittle
				R.string.app_name, // URL / app name
				R.string.pleasewait, // loading screen, or please wait
				R.string.feedBackMail, // feedback mail
				R.string.description, // your app description
				R.drawable.close, // close icon from resources
				R.drawable.facebook_logout_button, // fb logout button icon from
													// resources
				R.drawable.facebook_login_button, // fb login icon from
													// resources
				R.string.close // close string to display
		);
		listView.setTextFilterEnabled(true);

		anlt = new AnaliticsTool(act);
		anlt.startSession();

		listView.setFastScrollEnabled(true);

		ms = new MemoryStatus((TextView) findViewById(R.id.textView_cacheMemory),
				(TextView) findViewById(R.id.TextView_freeMemory),
				(TextView) findViewById(R.id.textView_usedMemory),
				(LinearLayout) findViewById(R.id.linearLayout5),
				((RelativeLayout) findViewById(R.id.RelativeLayoutMemory)),
				((LinearLayout) findViewById(R.id.linearLayout_cache)), act);

		MyAppsNotification myapps = new MyAppsNotification(this, R.drawable.icon, R.class.getName()
				.replace(".R", ""), "eng");
		myapps.showAll();

		availableMemory = MemoryStatus.getAvailableInternalMemorySize();

	}

	private void search(String appname, boolean notifyDataSetChanged) {
		// Does nothing before the first load, leaving contents as it is.
		if (allContents != null) {

			contents = new ArrayList<AppInfo>();

			// A null or empty query copies every app. Otherwise apps with no name are skipped and
			// the rest match by case-insensitive substring, e.g. "cal" matches both "Calendar" and
			// "Calculator".
			if (appname != null && appname.length() > 0) {
				for (AppInfo ca : allContents) {
					if (ca.getAppname() != null) {
						if (ca.getAppname().toLowerCase().indexOf(appname.toLowerCase()) > -1) {
							contents.add(ca);
						}
					}
				}
			} else {
				contents.addAll(allContents);
			}

			// Callers that sort afterwards pass false and notify themselves, so the list redraws
			// once, in its final order.
			if (notifyDataSetChanged) {
				adapter.notifyDataSetChanged();
			}

		}
	}

	private void setButtons() {

		Button btn_uninstallerBig = (Button) findViewById(R.id.btn_uninstallerBig);
		btn_uninstallerBig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears every app cache before reloading, which also turns on the freed-space
				// report.
				startLoader(true, true);
			}
		});

		final TextView editText_search = (TextView) findViewById(R.id.editTextSearch);
		editText_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Matching ignores case, so a change of case alone gives the same list and is
				// skipped. search rebuilds contents in load order, so the chosen order is applied
				// again.
				if (lastSearchedText != null
						&& editText_search.getText() != null
						&& !lastSearchedText.equalsIgnoreCase(editText_search.getText().toString())) {
					lastSearchedText = editText_search.getText().toString();
					search(lastSearchedText, false);
					Collections.sort(contents, new Comparer(sortType));
					adapter.notifyDataSetChanged();
				}

			}
		});

		Button btn_aramatextsil = (Button) findViewById(R.id.btn_aramatextsil);
		btn_aramatextsil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field fires afterTextChanged, which restores the full list when a
				// query was set.
				editText_search.setText("");
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_application, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		boolean ret = true;

		switch (item.getItemId()) {
		case R.id.menu_sort:
			showSortMenu();
			break;
		case R.id.menu_feedBack:
			share.feedBack();
			break;
		case R.id.menu_share:
			share.show();
			break;
		case R.id.menu_reload:
			// Reloads without clearing caches, keeping the memory graph on.
			startLoader(false, true);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A session is also started in onCreate; onStop ends it.
		anlt.startSession();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	private void getData(ListLoaderTask listLoaderTask) {
		allContents = apps.getInstalledApps(true, false, listLoaderTask);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Only the first start loads, since startLoader leaves contents non-null for later starts.
		if (contents == null) {
			startLoader(false, true);
		}
	}

	/**
	 * Resets the shown list and the sort order, stops the previous load's pool (dropping its
	 * queued work), cancels its task if it is still running, then starts a new ListLoaderTask.
	 */
	private void startLoader(boolean cleanCache, boolean drawMemory) {

		contents = new ArrayList<AppInfo>();
		sortType = SortType.byCacheSizeAsc;
		// Must run before the new task is built, because the ListLoaderTask constructor overwrites
		// thpe.
		if (thpe != null) {
			thpe.shutdownNow();
		}
		if (listTask != null && listTask.getStatus() != AsyncTask.Status.FINISHED) {
			listTask.cancel(true);
		}

		listTask = new ListLoaderTask(cleanCache, drawMemory);
		listTask.execute();
	}

	/**
	 * Adds one app from outside the loader, creating allContents if needed. It then refreshes the
	 * graph, reapplies the current query and the ascending cache-size order, and redraws the list.
	 */
	public void AddData(AppInfo res) {
		if (allContents == null) {
			allContents = new ArrayList<AppInfo>();
		}
		allContents.add(res);

		getMemoryInfo(false, true);

		totalResults = contents.size();

		search(lastSearchedText, false);
		Collections.sort(contents, new Comparer(SortType.byCacheSizeAsc));

		adapter.notifyDataSetInvalidated();
		adapter.notifyDataSetChanged();
		listView.invalidateViews();
		listView.invalidate();
	}

	/**
	 * Shared with the loader: each ListLoaderTask constructor replaces both, and addItem sends
	 * AddApp work to thpe.
	 */
	ArrayBlockingQueue<Runnable> taskQueue;
	ThreadPoolExecutor thpe;

	/**
	 * Shows a horizontal progress dialog while the app query runs in the background; the query can
	 * report progress through progress and hand packages to addItem.
	 */
	public class ListLoaderTask extends AsyncTask<Integer, Integer, AppInfo> {
		ProgressDialog prgd;

		boolean cleanCache = false;
		boolean drawMemory = false;

		boolean isin = false;

		public ListLoaderTask(boolean cCache, boolean drawMem) {
			cleanCache = cCache;
			drawMemory = drawMem;
			prgd = new ProgressDialog(act);
			prgd.setProgress(0);
			prgd.setMax(0);

			prgd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			prgd.setIndeterminate(false);
			prgd.setCancelable(false);

			prgd.setMessage(act.getResources().getString(R.string.loading));

			// The later call wins, so the dialog can be dismissed with back.
			prgd.setCancelable(true);

			// The pool has two threads and a fair queue of 2000 tasks; a task arriving when the
			// queue is full is only logged and never run.
			taskQueue = new ArrayBlockingQueue<Runnable>(2000, true);
			thpe = new ThreadPoolExecutor(2, 2, 100, TimeUnit.SECONDS, taskQueue,
					new RejectedExecutionHandler() {

						@Override
						public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
							Log.d("sds", "s");

						}
					});

		}

		public void progress(int i) {
			publishProgress(i);
		}

		public void addItem(final PackageInfo p) {
			// Below Honeycomb a pool thread starts the AddApp with execute; from Honeycomb on, the
			// AddApp runs on thpe directly through executeOnExecutor.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				thpe.submit(new Runnable() {
					public void run() {
						final AddApp addApp = new AddApp(p, prgd);
						addApp.execute();
					}
				});

			} else {
				AddApp addApp = new AddApp(p, prgd);
				addApp.executeOnExecutor(thpe);
			}

		}

		@Override
		protected void onPreExecute() {
			listView.setVisibility(View.GONE);
			prgd.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			prgd.setProgress(values[0]);
		}

		@Override
		protected AppInfo doInBackground(Integer... params) {

			// Starts from an empty list so a reload does not keep apps from the previous load.
			allContents = new ArrayList<AppInfo>();

			if (cleanCache) {
				apps.deleteApplicationCache();
			}

			getData(this);

			return null;
		}

		@Override
		protected void onPostExecute(AppInfo result) {
			try {
				// Shows the list once the query returns; AddApp tasks may still be adding rows
				// after this.
				listView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}

		/**
		 * Resolves one package into an AppInfo in the background, then on the UI thread adds it to
		 * the list and advances the shared progress dialog.
		 */
		public class AddApp extends AsyncTask<Integer, Integer, AppInfo> {

			PackageInfo packageInfo;
			ProgressDialog prgd;

			public AddApp(PackageInfo packageInfo, ProgressDialog prgd2) {
				this.packageInfo = packageInfo;
				this.prgd = prgd2;

			}

			public void progress(int i) {
				publishProgress(i);
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				prgd.setProgress(values[0]);
			}

			@Override
			protected AppInfo doInBackground(Integer... params) {
				return apps.getApp(false, packageInfo);
			}

			@Override
			protected void onPostExecute(AppInfo result) {
				try {
					// Each finished package counts one step, even one that resolves to null; the
					// dialog hides when progress reaches its max, e.g. on the 40th of 40.
					prgd.setProgress(prgd.getProgress() + 1);

					if (prgd.getProgress() == prgd.getMax()) {
						prgd.hide();
					}

					// Only real results refresh the list: filter with notify, update the graph and
					// toast, then reorder by ascending cache size.
					if (result != null) {
						allContents.add(result);

						search(lastSearchedText, true);
						getMemoryInfo(cleanCache, drawMemory);
						Collections.sort(contents, new Comparer(SortType.byCacheSizeAsc));
					}
				} catch (Exception e) {
					Log.d("", "");
				}

			}

		}
	}

	/**
	 * Shows contents as the one section of a SectionListAdapter; rows are read straight from
	 * contents, so the adapter must be notified after contents changes.
	 */
	public class ListAdapter extends SectionListAdapter {
		private static final int CONTENTS = 0;

		@Override
		public int getSectionCount() {
			// One section
			return 1;
		}

		@Override
		public int getRowCount(int section) {
			// Show the appropriate number of rows
			int count = 0;
			switch (section) {
			case CONTENTS:
				if (contents != null) {
					count = contents.size();
				}
				break;

			}
			return count;
		}

		@Override
		public View getView(int section, int row, View convertView, ViewGroup parent) {

			// A row is inflated on each call; if filling it throws, the row is still returned,
			// possibly partly filled.
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.listview_item_aramasonuclari, null);
			try {

				TextView textView_instalitionDate = (TextView) layout
						.findViewById(R.id.textView_instalitionDate);
				TextView textView_size = (TextView) layout.findViewById(R.id.textView_size);
				TextView textView_title = (TextView) layout.findViewById(R.id.textView_appname);
				ImageView imageView_image = (ImageView) layout.findViewById(R.id.imageView_appicon);
				final AppInfo content = contents.get(row);
				imageView_image.setImageDrawable(content.getIcon());
				textView_title.setText(content.getAppname() + " " + content.getVersionName());

				textView_size.setText(getString(R.string.cache) + " : "
						+ content.getHumanreadableCache());
				textView_instalitionDate.setText(content.getHumanreadableInstallitionDate());

				// Tapping a row opens the start/details menu for that app.
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showContentMenu(content);
					}
				});
			} catch (Exception e) {
			}
			return layout;
		}

		@Override
		public boolean isEnabled(int section, int row) {
			// Allow all the rows to be selected
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
			super.onItemClick(parent, view, section, row, id);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int section, int row,
				long id) {

			return false;
		}

	}

	/**
	 * When drawMemory is set, updates the cache graph from the total of all loaded apps. When
	 * clean is set, reports storage freed since the last reading and stores the new reading. Any
	 * exception is swallowed.
	 */
	private void getMemoryInfo(boolean clean, boolean drawMemory) {
		try {
			boolean hasBaseline = false;

			if (drawMemory) {
				ms.setMemoryInfoToGrap(getTotalCacheSize());
			}

			if (clean) {

				if (availableMemory != 0) {
					hasBaseline = true;
				}

				long availableNow = MemoryStatus.getAvailableInternalMemorySize();
				if (hasBaseline) {

					// E.g. a baseline of 500 MB and 620 MB now give a toast of 120 MB freed; no
					// gain gives no toast.
					long memoryFreed = availableNow - availableMemory;
					if (memoryFreed > 0) {
						Toast.makeText(
								act,
								MemoryStatus.formatSize(memoryFreed) + " "
										+ act.getString(R.string.memoryFreed),
								Toast.LENGTH_LONG).show();
					}
				}

				// Because the baseline is replaced on each call, each toast shows the gain since
				// the previous reading, not since the load began.
				availableMemory = availableNow;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Sums cache sizes over every loaded app, ignoring the filter: sizes of 10, 0 and 25 give 35.
	 */
	private long getTotalCacheSize() {
		long toplam = 0;
		for (AppInfo ai : allContents) {
			toplam = toplam + ai.getCacheSize();
		}
		return toplam;
	}

	@Override
	protected void onStop() {
		super.onStop();
		anlt.stopSession();
	}

	/**
	 * Offers the sort orders plus close. The tapped label is matched back to a SortType, stored in
	 * sortType so later searches keep it, and applied to contents. Close matches no label and
	 * leaves the order as it is.
	 */
	private void showSortMenu() {
		final String[] items = new String[7];
		items[0] = this.getResources().getString(R.string.byNameAsc);
		items[1] = this.getResources().getString(R.string.byNameDsc);
		items[2] = this.getResources().getString(R.string.byDateAsc);
		items[3] = this.getResources().getString(R.string.byDateDsc);

		items[4] = this.getResources().getString(R.string.byCacheSizeAsc);
		items[5] = this.getResources().getString(R.string.byCacheSizeDsc);

		items[6] = this.getResources().getString(R.string.close);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.select));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				SortType sort = null;
				if (getResources().getString(R.string.byNameAsc).equals(items[item])) {
					sort = SortType.byNameAsc;
				} else if (getResources().getString(R.string.byNameDsc).equals(items[item])) {
					sort = SortType.byNameDsc;
				} else if (getResources().getString(R.string.byDateDsc).equals(items[item])) {
					sort = SortType.byDateDsc;
				} else if (getResources().getString(R.string.byDateAsc).equals(items[item])) {
					sort = SortType.byDateAsc;
				} else if (getResources().getString(R.string.bySizeAsc).equals(items[item])) {
					sort = SortType.bySizeAsc;
				} else if (getResources().getString(R.string.bySizeDsc).equals(items[item])) {
					sort = SortType.bySizeDsc;
				}

				if (getResources().getString(R.string.byCacheSizeAsc).equals(items[item])) {
					sort = SortType.byCacheSizeAsc;
				} else if (getResources().getString(R.string.byCacheSizeDsc).equals(items[item])) {
					sort = SortType.byCacheSizeDsc;
				}

				if (sort != null) {
					sortType = sort;
					Collections.sort(contents, new Comparer(sort));
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Offers to start the app or open its system details page by package name; close does nothing.
	 */
	private void showContentMenu(final AppInfo content) {
		final String[] items = new String[3];
		items[0] = this.getResources().getString(R.string.startApp);
		items[1] = this.getResources().getString(R.string.showApplicationDetails);
		items[2] = this.getResources().getString(R.string.close);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(content.getAppname());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				if (getResources().getString(R.string.startApp).equals(items[item])) {
					apps.startApplication(content.getPackageName());
				} else if (getResources().getString(R.string.showApplicationDetails).equals(
						items[item])) {
					apps.showApplicationDetailsActivity(content.getPackageName());
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
