/*
 * Lets the user browse device storage and pick one office or PDF document, returning its absolute
 * path in the "SelectedFiles" extra with RESULT_OK. Start-up builds the toolbar, the list and a
 * storage-event receiver, and setupListView ends by listing the storage roots. Tapping a folder
 * pushes a HistoryEntry and lists it; the ".." row or Back pops one entry and restores its scroll
 * position. The shared items list feeds the adapter and is rebuilt by loadStorageRoots or
 * loadDirectory. currentDir is null whenever the root list is shown, and the media receiver
 * reloads whichever view is current when storage changes.
 */
package com.application.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.ui.view.SharedDocumentCell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import unnamed.ActivityNavigator;
import unnamed.AdsHelper;
import unnamed.AlertDialog2;
import androidx.appcompat.app.AlertDialog;
import unnamed.Logger;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BaseListAdapter;
import unnamed.PermissionHelper;

public class FileManagerActivity extends BaseActivity2 {

	public static final String TAG = FileManagerActivity.class.getSimpleName();
	public ListView listView;
	public FileListAdapter adapter;
	public TextView emptyView;
	/**
	 * Null means the storage-root list is shown; it is set only after loadDirectory has listed a
	 * folder, and mediaReceiver uses it to pick which view to rebuild.
	 */
	public File currentDir;
	public PermissionHelper permissionHelper;
	public Toolbar mToolbar;
	/**
	 * Backing list read directly by FileListAdapter; every rebuild clears and refills it, then
	 * calls notifyDataSetChanged.
	 */
	public ArrayList<FileItem> items = new ArrayList<FileItem>();
	/**
	 * Stack of levels the user can return to; the last element is the folder just left.
	 */
	public ArrayList<HistoryEntry> history = new ArrayList<HistoryEntry>();
	/**
	 * 1024 * 1024 * 1536 = 1,610,612,736 bytes, which still fits in int before widening to long;
	 * zero would disable the size check in the click handler.
	 */
	public long maxFileSize = 1024 * 1024 * 1536;  // 1.5 GB
	/**
	 * Stops double registration, since both onCreate and onResume call registerMediaReceiver;
	 * onPause clears it after unregistering.
	 */
	public boolean receiverRegistered = false;
	/**
	 * The result intent carries this whole list, so every path added before finish is returned.
	 */
	public ArrayList<String> selectedFiles = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById; setupToolbar runs before initHelper
		// because the ads helper is attached to mToolbar.
		setContentView(R.layout.activity_media_picker);
		setupWindow();
		setupToolbar();
		requestStoragePermission();
		registerMediaReceiver();
		bindViews();

		initHelper();
	}

	public final void setupToolbar() {
		mToolbar = findViewById(R.id.toolbar2);
		mToolbar.setTitle(getResources().getString(R.string.MediaPicker));
		setToolbar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	/***
	 * Ads Helper
	 */

	public final void initHelper() {
		try {
			AdsHelper.getInstance(this).attach(this, this, mToolbar);
		}
		catch (Exception ex) {
			Logger.e(TAG, ex.toString());
		}
	}

	public final void bindViews() {

		try {
			listView = findViewById(R.id.listView);
			emptyView = findViewById(R.id.list_empty_view);
			setupListView();

			View fabBtn = findViewById(R.id.fabBtn);
			// finish() is called without setResult, so the caller receives the default
			// RESULT_CANCELED.
			fabBtn.setOnClickListener(v -> {

				finish();
				ActivityNavigator.exit(this);
			});
		}
		catch (Exception ex) {
			Logger.e(TAG, ex);
		}
	}

	public final void setupListView() {
		adapter = new FileListAdapter(this);
		// Consuming every touch keeps taps on the empty-state text from reaching views beneath it.
		emptyView.setOnTouchListener((view1, motionEvent) -> true);

		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int vis, int total) {
			}
		});
		listView.setOnItemClickListener((adapterView, view, i, l) -> {
			if (i >= 0 && i < items.size()) {
				FileItem item = items.get(i);
				File file = item.file;
				// Only the ".." row built by loadDirectory has a null file; a null-file row with
				// the literal icon id does nothing, any other pops one history level.
				if (file == null) {
					if (item.iconRes == 2131231302) {

					}
					else {
						HistoryEntry he = history.remove(history.size() - 1);
						if (he.directory != null) {
							loadDirectory(he.directory);
						}
						else {
							loadStorageRoots();
						}
						// Applied after the reload because loadDirectory and loadStorageRoots
						// reset the list position.
						listView.setSelectionFromTop(he.firstVisiblePosition, he.topOffset);
					}
				}
				else if (file.isDirectory()) {
					// The current position is saved before navigating and removed again if listing
					// fails, so the stack always matches the folder on screen.
					HistoryEntry he = new HistoryEntry();
					he.firstVisiblePosition = listView.getFirstVisiblePosition();
					// The top pixel of the first visible child, paired with its index, lets
					// setSelectionFromTop restore the exact scroll offset.
					he.topOffset = listView.getChildAt(0).getTop();
					he.directory = currentDir;
					history.add(he);
					if (!loadDirectory(file)) {
						history.remove(he);
						return;
					}
					listView.setSelection(0);
				}
				else {
					// Checks run in this order: readability, then size, then emptiness. A 2 GB
					// file exceeds 1,610,612,736 and shows FileUploadLimit, while a zero-length
					// file is ignored silently.
					if (!file.canRead()) {
						showErrorDialog(getString(R.string.AccessError));

						return;
					}

					if (maxFileSize != 0 && file.length() > maxFileSize) {
						showErrorDialog(getString(R.string.FileUploadLimit));
						return;
					}

					if (file.length() == 0) {
						return;
					}

					Intent intent = new Intent();

					selectedFiles.add(file.getAbsolutePath());
					intent.putExtra("SelectedFiles", selectedFiles);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

		loadStorageRoots();
	}

	public final void loadStorageRoots() {
		currentDir = null;
		items.clear();
		// Despite its name, this holds the primary storage mount path, which is matched against
		// the mount points read below.
		String state = Environment.getExternalStorageDirectory().getAbsolutePath();
		FileItem fileItem = new FileItem();
		// Non-removable primary storage is titled InternalStorage with the blue icon; removable
		// storage or API levels below GINGERBREAD get "SdCard" with the gray icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Environment.isExternalStorageRemovable()) {
			fileItem.title = getString(R.string.InternalStorage);
		}
		else {
			fileItem.title = "SdCard";
		}
		fileItem.iconRes = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || Environment.isExternalStorageRemovable()) ? R.drawable.ic_storage_gray : R.drawable.ic_storage_blue;
		fileItem.sizeText = getStorageInfo(state);
		fileItem.file = Environment.getExternalStorageDirectory();
		items.add(fileItem);
		try {
			// Each /proc/mounts line is split on spaces into "device mountpoint ...": info[0] is
			// the device and info[1] is the mount point.
			BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
			HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
			String str = null;
			ArrayList<String> devicePaths = new ArrayList<String>();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// Because && binds tighter than ||, a line is skipped when it names none of /mnt,
				// /storage or /sdcard, or when it contains asec, tmpfs or none.
				if (!line.contains("/mnt") && !line.contains("/storage") && !line.contains("/sdcard") || line.contains("asec") || line.contains("tmpfs") || line.contains("none")) {
					continue;
				}
				String[] info = line.split(" ");
				// Mount points are grouped by device so that every mount of the primary storage's
				// device can be dropped. If /dev/x is mounted at both the primary path and
				// /mnt/sdcard, both are removed and only other devices remain.
				if (!hashMap.containsKey(info[0])) {
					hashMap.put(info[0], new ArrayList<String>());
				}
				hashMap.get(info[0]).add(info[1]);
				if (info[1].equals(state)) {
					str = info[0];
				}
				devicePaths.add(info[1]);
			}
			bufferedReader.close();
			// If no line matched the primary path, no extra storage entries are added.
			if (str != null) {
				devicePaths.removeAll(hashMap.get(str));
				for (String selectedPath : devicePaths) {
					try {
						fileItem = new FileItem();
						if (selectedPath.toLowerCase().contains("sd")) {
							fileItem.title = "SdCard";
						}
						else {
							fileItem.title = "ExternalStorage";
						}
						fileItem.iconRes = R.drawable.ic_storage_gray;
						// A StatFs failure on one path is caught here, so one bad mount does not
						// drop the entries after it.
						fileItem.sizeText = getStorageInfo(selectedPath);
						fileItem.file = new File(selectedPath);
						items.add(fileItem);
					}
					catch (Exception e) {
						Logger.e(TAG, e);
					}
				}
			}
		}
		catch (Exception e) {
			Logger.e("tmessages", e.toString());
		}
		// The system root row is appended last even when reading /proc/mounts failed.
		fileItem = new FileItem();
		fileItem.title = "/";
		fileItem.sizeText = getString(R.string.SystemRoot);
		fileItem.iconRes = R.drawable.ic_directory;
		fileItem.file = new File("/");
		items.add(fileItem);
		ActivityNavigator.resetListView(listView);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Byte counts are blocks × block size in long, so 1,000,000 blocks of 4096 bytes give
	 * 4,096,000,000 without overflow. An empty string is returned when the total is zero, and
	 * getItemViewType then reports type 1.
	 */
	public final String getStorageInfo(String path) {
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();
		String line1 = "";
		if (totalBlocks * blockSize == 0) {
			line1 = "";
		}
		else {
			String free = AppUtils.formatSize(availableBlocks * blockSize);
			String total = AppUtils.formatSize(totalBlocks * blockSize);
			line1 = getString(R.string.FreeOfTotal) + free + " / " + total;
		}
		return line1;
	}

	/**
	 * Returns true when the list was replaced, including the unmounted-storage case below. Returns
	 * false after showing an error dialog, leaving items and currentDir untouched.
	 */
	public final boolean loadDirectory(File f) {
		if (f.canRead()) {
			emptyView.setText(R.string.docs_no_files);
			File[] files = null;
			try {
				files = f.listFiles();
			}
			catch (Exception e) {
				showErrorDialog(e.getLocalizedMessage());
				return false;
			}
			// listFiles yields null when the path is not a directory or an I/O error occurs.
			if (files == null) {
				showErrorDialog("UnknownError");
				return false;
			}
			currentDir = f;
			items.clear();
			// Directories sort before files, and within each group names sort case-insensitively.
			Arrays.sort(files, (lhs, rhs) -> {
				if (lhs.isDirectory() != rhs.isDirectory()) {
					return lhs.isDirectory() ? -1 : 1;
				}
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			});
			for (File file : files) {
				if (file.getName().startsWith(".")) {
					continue;
				}
				FileItem item = new FileItem();
				item.title = file.getName();
				item.file = file;

				if (file.isDirectory()) {
					item.iconRes = R.drawable.ic_directory;
					item.sizeText = getString(R.string.Folder);
				}
				else {
					String fileName = file.getName();
					// The extension is the last dot-separated segment: "report.final.PDF" gives
					// "PDF", and a name without a dot gives "?".
					String[] sp = fileName.split("\\.");
					item.extension = sp.length > 1 ? sp[sp.length - 1] : "?";
					item.sizeText = AppUtils.formatSize(file.length());
					fileName = fileName.toLowerCase();
					// Only files ending in these document suffixes are listed; every non-hidden
					// directory is kept regardless.
					if (!fileName.endsWith(".xls") &&
							!fileName.endsWith(".xlsx") &&
							!fileName.endsWith(".doc") &&
							!fileName.endsWith(".docx") &&
							!fileName.endsWith(".pdf") &&
							!fileName.endsWith(".ppt") &&
							!fileName.endsWith(".pptx")) {
						continue;
					}
				}
				items.add(item);
			}

			// Inserted at index 0 with a null file. Its subtitle shows the folder on top of
			// history, which is where tapping it or Back will return.
			FileItem item = new FileItem();
			item.title = "..";
			if (history.size() > 0) {
				HistoryEntry he = history.get(history.size() - 1);
				if (he.directory != null) {
					item.sizeText = he.directory.toString();
				}
				else {
					item.sizeText = getString(R.string.Folder);
				}
			}
			else {
				item.sizeText = getString(R.string.Folder);
			}
			item.iconRes = R.drawable.ic_directory;
			item.file = null;
			items.add(0, item);

			ActivityNavigator.resetListView(listView);
			adapter.notifyDataSetChanged();

			return true;
		}
		// An unreadable path under external storage while the media is neither mounted nor mounted
		// read-only shows an empty list with a status text. It returns true so the navigation step
		// is kept.
		if ((f.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().toString())
				|| f.getAbsolutePath().startsWith("/sdcard")
				|| f.getAbsolutePath().startsWith("/mnt/sdcard"))
				&& !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			currentDir = f;
			items.clear();
			if (Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
				emptyView.setText("UsbActive");
			}
			else {
				emptyView.setText("NotMounted");
			}
			ActivityNavigator.resetListView(listView);
			adapter.notifyDataSetChanged();
			return true;
		}
		showErrorDialog(getString(R.string.AccessError));
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back mirrors the ".." row while history remains; with an empty stack it falls through to
		// the default behaviour.
		if (history.size() > 0) {
			HistoryEntry he = history.remove(history.size() - 1);
			if (he.directory != null) {
				loadDirectory(he.directory);
			}
			else {
				loadStorageRoots();
			}
			listView.setSelectionFromTop(he.firstVisiblePosition, he.topOffset);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				ActivityNavigator.exit(this);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_document, menu);
		return true;
	}

	/***
	 * Permission Helper
	 */

	public final void requestStoragePermission() {
		try {
			// The helper is created, and WRITE_EXTERNAL_STORAGE registered with it, only when
			// ActivityNavigator reports that runtime permissions are needed.
			if (ActivityNavigator.needsRuntimePermission()) {
				permissionHelper = PermissionHelper.create(this);
				permissionHelper.setEnabled(false);
				permissionHelper.addPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
		catch (Exception ex) {
			Logger.e(TAG, ex.toString());
		}
	}

	public AlertDialog createPermissionDialog(final String perm) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.app_name) + " requires " + perm + " permission");
		AlertDialog dialog = builder.create();
		// The Request button routes back through the helper to ask for the same permission again.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", (dialog1, which) -> permissionHelper.requestPermission(perm));
		dialog.setTitle(getResources().getString(R.string.Permission));
		return dialog;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionHelper.handleResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		permissionHelper.handleResult(requestCode);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers because onPause unregistered the receiver; the adapter refresh redraws rows
		// with the current items.
		registerMediaReceiver();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPermissionRationale(String perm) {
		createPermissionDialog(perm).show();
	}

	@Override
	public void onPermissionDenied(String perm) {

		ActivityNavigator.showToast(this, getString(R.string.PermissionNotGranted));
	}

	@Override
	public void onPermissionGranted(String perm) {
	}

	@Override
	public void onPermissionsDenied(String[] permission) {
		ActivityNavigator.showToast(this, getString(R.string.PermissionNotGranted));
	}

	@Override
	public void onPermissionCheckFinished() {

	}

	/**
	 * Rebuilds the list with a fresh adapter and reloads the storage roots once access is granted.
	 */
	@Override
	public void onPermissionsGranted(final String[] permission) {
		try {
			setupListView();
		}
		catch (Exception ex) {
			Logger.e(TAG, ex.toString());
		}
	}

	public final void registerMediaReceiver() {

		if (!receiverRegistered) {
			receiverRegistered = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			filter.addAction(Intent.ACTION_MEDIA_CHECKING);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_NOFS);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_SHARED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			// Storage broadcasts carry a file: URI, so without this data scheme the filter would
			// match none of them.
			filter.addDataScheme("file");
			registerReceiver(mediaReceiver, filter);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (receiverRegistered) {
				unregisterReceiver(mediaReceiver);
				receiverRegistered = false;
			}
		}
		catch (Exception ex) {
			Logger.e(TAG, ex);
		}
	}

	public BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds whichever view is current: the roots when currentDir is null, otherwise
			// that folder.
			Runnable r = () -> {
				try {
					if (currentDir == null) {
						loadStorageRoots();
					}
					else {
						loadDirectory(currentDir);
					}
				}
				catch (Exception ex) {
					Logger.e(TAG, ex);
				}
			};
			// An unmount runs the rebuild 1000 ms later via the list view's message queue; every
			// other storage action rebuilds immediately.
			if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
				listView.postDelayed(r, 1000);
			}
			else {
				r.run();
			}
		}
	};

	public final void showErrorDialog(String error) {
		AlertDialog2.Builder bd = new AlertDialog2.Builder(this);
		bd.setTitle(getString(R.string.app_name));
		bd.setMessage(error);
		bd.setPositiveButton("OK");
		bd.show();
	}

	/**
	 * One saved navigation level: the folder to return to, null meaning the root list, plus the
	 * scroll index and pixel offset to restore.
	 */
	public class HistoryEntry {
		public File directory;
		public int firstVisiblePosition;
		public int topOffset;
	}

	public class FileListAdapter extends BaseListAdapter {

		public Context mContext;
		/**
		 * Positions set to true here are drawn with a translucent blue background in getView; all
		 * others are transparent.
		 */
		public SparseBooleanArray checkedPositions;

		public FileListAdapter(Context context) {
			mContext = context;
			new ArrayList<>();
			checkedPositions = new SparseBooleanArray();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			SharedDocumentCell cell;
			// Recycled views are reused as SharedDocumentCell; a new cell is created only when
			// none is supplied.
			if (view == null) {
				view = cell = new SharedDocumentCell(mContext);
			}
			else {
				cell = (SharedDocumentCell) view;
			}
			FileItem item = items.get(i);
			// Rows with an icon show it; rows without one show the extension as an uppercase badge
			// of at most four characters, so "docx" becomes "DOCX".
			if (item.iconRes != 0) {
				cell.setTextAndValueAndTypeAndThumb(item.title, item.sizeText, null, null, item.iconRes);
			}
			else {
				cell.setTextAndValueAndTypeAndThumb(item.title, item.sizeText, item.extension.toUpperCase().substring(0, Math.min(item.extension.length(), 4)), item.thumb, 0);
			}
			view.setBackgroundColor(checkedPositions.get(i) ? 0x9934B5E4 : 0x00000000);
			return view;
		}

		@Override
		public int getItemViewType(int i) {
			FileItem item = items.get(i);
			// View type 0 means the row has a subtitle; type 1 covers rows with an empty sizeText,
			// such as storage reporting zero total size.
			if (item.sizeText.length() > 0) {
				return 0;
			}
			else {
				return 1;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}

	/**
	 * One list row. A null file marks the ".." row, and iconRes 0 makes the adapter show the
	 * extension badge instead of an icon.
	 */
	public class FileItem {
		public File file;
		public String title;
		public String sizeText = "";
		public String extension = "";
		public String thumb;
		public int iconRes;
	}
}
