/*
 * Wraps one running process and lazily attaches the matching ApplicationInfo, the PackageInfo with
 * its activities, and memory info. Each load method does nothing once its field is set. The caller
 * runs loadAppInfo before loadPackageInfo, which needs appInfo, and isLaunchable reports whether
 * every piece was found. Label and launch intent are computed on first use and cached, and tasks
 * are ordered by label.
 */
package com.selletor.apps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class RunningTask implements Comparable {
	private PackageManager packageManager;
   @Override
   public int compareTo(Object task) {
       return compareByLabel((RunningTask)task);
   }
	private MemoryInfoCache.MemoryInfo memoryInfo = null;
	private ApplicationInfo appInfo = null;
	private PackageInfo packageInfo = null;
	private ActivityManager.RunningAppProcessInfo processInfo = null;
	private String label = null;
	private Intent launchIntent = null;

	public RunningTask(Context context, ActivityManager.RunningAppProcessInfo proc) {
		this.processInfo = proc;
		this.packageManager = context.getApplicationContext().getPackageManager();
	}
	
	public MemoryInfoCache.MemoryInfo getMemoryInfo() {
		return memoryInfo;
	}

	public void loadAppInfo(InstalledAppFinder appFinder) {
		if (appInfo == null) {
			appInfo = appFinder.findByProcessName(processInfo.processName);
		}
	}
	
	public void loadMemoryInfo(MemoryInfoCache cache) {
		if (memoryInfo == null) {
			memoryInfo = cache.lookup(processInfo.processName);
		}
	}

	public ApplicationInfo getAppInfo() {
		return appInfo;
	}

	public void loadPackageInfo() {
		if (packageInfo == null && appInfo != null) {
			packageInfo = TaskContextMenu.getInstance().getPackageInfo(appInfo.packageName);
		}
	}

	public int compareByLabel(RunningTask task) {
		if(task!=null){
			// getLabel dereferences appInfo, so this needs both tasks to have a matched app; a
			// null argument sorts after this task.
			return getLabel().compareTo(task.getLabel());
		}
		return -1;
	}

	public boolean isLaunchable() {
		return processInfo != null && appInfo != null && packageInfo != null && packageInfo.activities != null
				&& packageInfo.activities.length > 0;
	}

	public String getPackageName() {
		return appInfo.packageName;
	}

	/**
	 * Tries three sources in turn: the package manager's launch intent, then an explicit MAIN
	 * intent when the package has exactly one activity, then LaunchIntentResolver. Only a non-null
	 * result is cached, so a failed lookup is retried on the next call.
	 */
	public Intent getLaunchIntent() {
		if (launchIntent != null)
			return launchIntent;

		launchIntent = null;
		try {
			launchIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
			if (launchIntent != null) {
				// cloneFilter keeps only the matching parts of the intent (action, data, type,
				// component, categories), dropping extras and flags before NEW_TASK is added.
				launchIntent = launchIntent.cloneFilter();
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return launchIntent;
			} else if (packageInfo.activities.length == 1) {
				launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.setClassName(packageInfo.packageName, packageInfo.activities[0].name);
				return launchIntent;
			} else {
				launchIntent = LaunchIntentResolver.resolve(packageInfo.packageName, packageManager);
				if (launchIntent != null) {
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					return launchIntent;
				}
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return null;
	}

	public String getLabel() {
		if (label == null) {
			label = appInfo.loadLabel(packageManager).toString();
		}
		return label;
	}
}
