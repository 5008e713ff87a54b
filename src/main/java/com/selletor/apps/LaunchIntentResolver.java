package com.selletor.apps;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class LaunchIntentResolver {

	/**
	 * For a package without a launcher intent: an intent for its ACTION_MAIN activity, or null
	 * when it has none.
	 */
	public static Intent resolve(String packageName, PackageManager packageManager) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.setPackage(packageName);
		List<ResolveInfo> mainActivities = packageManager.queryIntentActivities(mainIntent, 0);
		if (mainActivities == null || mainActivities.isEmpty())
			return null;
		ActivityInfo activity = mainActivities.get(0).activityInfo;
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.setClassName(activity.packageName, activity.name);
		return launchIntent;
	}
}
