/*
 * Snapshots the installed application list once at construction, then returns the first entry
 * whose processName equals the given name, or null for a null name or no match.
 */
package com.selletor.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class InstalledAppFinder {

	private List<ApplicationInfo> installedApps;


	public InstalledAppFinder(Context context) {
		installedApps = context.getApplicationContext().getPackageManager()
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	public ApplicationInfo findByProcessName(String processName) {
		if (processName == null)
			return null;
		for (ApplicationInfo info : installedApps) {
			if (processName.equals(info.processName))
				return info;
		}
		return null;
	}
}
