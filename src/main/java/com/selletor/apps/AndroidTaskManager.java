/*
 * Shows the running processes that belong to an installed app with at least one activity, sorted
 * by label. Each resume registers a receiver for a load-finished broadcast and calls refreshTasks.
 * Its background thread builds a fresh MemoryInfoCache, turns each process into a RunningTask,
 * builds a new adapter and broadcasts. The receiver then hides the progress indicator and attaches
 * that adapter on the main thread. loadingState is shared by the thread and the UI: it blocks a
 * second concurrent load and makes list clicks do nothing while a load runs.
 */
package com.selletor.apps;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selletor.utils.Logger;
import com.shapeyourapp.diskmemoryinfo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidTaskManager extends android.support.v7.app.AppCompatActivity {

	private TaskListViews.TaskListAdapter adapter;
	private ArrayList<RunningTask> tasks;
	private MemoryInfoCache memoryInfoCache = null;
	ActivityManager activityManager = null;
	private InstalledAppFinder appFinder = null;
	/**
	 * 0 means idle and 1 means a load is running; refreshTasks sets it on the main thread and the
	 * loader thread clears it.
	 */
	private int loadingState = 0;
	private BroadcastReceiver loadFinishReceiver = new LoadFinishReceiver();

	private ListView getListView() {
		return ((ListView) findViewById(R.id.listbody));
	}
	private Toolbar toolbar;

	private void loadTasks() {
		final List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

		StringBuffer outBuff=new StringBuffer();
		PackageManager pckManager = getPackageManager();

		List<ApplicationInfo> applications = pckManager.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo applicationInfo : applications) {
			String packageName=applicationInfo.packageName;
			String appName=applicationInfo.name;
			Logger.log("test", "App: " + appName + " Package: " + packageName);

			try {
				PackageInfo packageInfo = pckManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
				outBuff.append(packageInfo.packageName +"*******:"+ "\n");
				String[] requestedPermissions=packageInfo.requestedPermissions;
				if(requestedPermissions!=null){
					for (int i = 0; i < requestedPermissions.length; i++) {
						Logger.log("test", requestedPermissions[i]);
						outBuff.append(requestedPermissions[i]+"\n");
					}
					outBuff.append("\n");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		tasks = new ArrayList<RunningTask>();
		for (final ActivityManager.RunningAppProcessInfo proc : procList) {
			// Processes named "system" or "com.android.phone" are never listed.
			if (proc.processName.equals("system") || proc.processName.equals("com.android.phone"))
				continue;
			// loadAppInfo must run before loadPackageInfo, which needs appInfo; isLaunchable then
			// keeps only processes with a matched app, found package info and at least one
			// activity.
			RunningTask task = new RunningTask(this, proc);
			task.loadAppInfo(appFinder);
			task.loadPackageInfo();
			task.loadMemoryInfo(memoryInfoCache);
			if (task.isLaunchable()) {
				tasks.add(task);
				Logger.log("ProcessAdd", task.getLabel());
			} else {
				Logger.log("ProcessAddNot", proc.processName);
			}
		}
		// Ordered by label through RunningTask.compareTo.
		Collections.sort(tasks);
		adapter = new TaskListViews.TaskListAdapter(this, tasks);
	}

	void refreshTasks() {
		// The indicator is shown on every call, but a thread starts only when idle; a call made
		// during a load relies on that load's broadcast to hide it.
		setProgressBarIndeterminateVisibility(true);
		if (loadingState == 0) {
			loadingState = 1;
			new Thread(new Runnable() {
				@Override
				public void run() {
					memoryInfoCache = new MemoryInfoCache();
					loadTasks();
					// Cleared before the broadcast, so list clicks work by the time the receiver
					// attaches the adapter.
					loadingState = 0;
					Intent intent = new Intent("com.yangjiao.androidtaskmanager.ACTION_LOAD_FINISH");
					sendBroadcast(intent);
				}
			}).start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		appFinder = new InstalledAppFinder(this);
		// Needed before any load, because RunningTask.loadPackageInfo goes through
		// TaskContextMenu.getInstance(); init keeps an existing instance bound to its first
		// activity.
		TaskContextMenu.init(this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// use the toolbar as the action bar
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static singleton so the next onCreate binds a new instance to the new
		// activity.
		TaskContextMenu.getInstance().release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A load that finishes while paused is not received, but the next onResume starts a fresh
		// load anyway.
		unregisterReceiver(loadFinishReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter loadFinishFilter = new IntentFilter("com.yangjiao.androidtaskmanager.ACTION_LOAD_FINISH");
		registerReceiver(loadFinishReceiver, loadFinishFilter);
		// Rebuilt on every resume so apps installed in the meantime can be matched.
		appFinder = new InstalledAppFinder(this);
		refreshTasks();
	}

	private class LoadFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setProgressBarIndeterminateVisibility(false);
			getListView().setAdapter(adapter);
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clicks are ignored while a reload is running.
					if (loadingState == 0) {
						RunningTask task = (RunningTask) parent.getItemAtPosition(position);
						TaskContextMenu.getInstance().createDialog(task).show();
					}
				}
			});
		}
	}
}
