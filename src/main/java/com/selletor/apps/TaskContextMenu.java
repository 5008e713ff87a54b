/*
 * Singleton tied to the task-manager activity: init stores the first activity it is given, and
 * getInstance returns null after printing a stack trace if init has not run or release has cleared
 * it. createDialog builds a per-task dialog whose four items switch to, kill, show settings for,
 * or uninstall the app. getPackageInfo loads a package together with its activities for
 * RunningTask. release drops both static references so the next init rebinds to a new activity.
 */
package com.selletor.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.shapeyourapp.diskmemoryinfo.R;

public class TaskContextMenu {

	/**
	 * Static, so the constructor's this.activity assignment sets the class-wide field.
	 */
	private static AndroidTaskManager activity;

	private static TaskContextMenu instance = null;

	private TaskContextMenu(AndroidTaskManager activity) {
		this.activity = activity;
	}

	public static TaskContextMenu getInstance() {
		if (instance != null) {
			return instance;
		} else {
			try {
				throw new Exception("ContextMenus has no activity");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static TaskContextMenu init(AndroidTaskManager activity) {
		if (instance == null) {
			instance = new TaskContextMenu(activity);
		}
		return instance;
	}

	public Dialog createDialog(final RunningTask task) {
		Dialog dialog = new AlertDialog.Builder(activity).setTitle(task.getLabel())
				.setItems(R.array.menu_task_operation, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Switching to this app itself does nothing.
							if (task.getPackageName().equals(activity.getPackageName()))
								return;
							Intent launchIntent = task.getLaunchIntent();
							if (launchIntent == null) {
								Toast.makeText(activity, R.string.message_switch_fail, Toast.LENGTH_LONG).show();
								return;
							}
							try {
								activity.startActivity(launchIntent);
							} catch (Exception e) {
								Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
							}
							break;
						case 1:
							// The restart is requested before the self check, and the list is
							// refreshed only for other apps.
							activity.activityManager.restartPackage(task.getPackageName());
							if (task.getPackageName().equals(activity.getPackageName()))
								return;
							activity.refreshTasks();
							break;
						case 2:
							try {
								Intent info = new Intent();
								info.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								info.addCategory(Intent.CATEGORY_DEFAULT);
								info.setData(Uri.parse("package:" + task.getPackageName()));
								info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(info);
							} catch (ActivityNotFoundException ex) {
								ex.printStackTrace();
							}
							break;
						case 3:
							// Opens the system uninstall screen through ACTION_DELETE with a
							// package: URI; any failure shows the exception message.
							Uri packageUri = Uri.fromParts("package", task.getPackageName(), null);
							Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
							try {
								activity.startActivity(uninstallIntent);
							} catch (Exception e) {
								Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					}
				}).create();
		return dialog;
	}

	public PackageInfo getPackageInfo(String packageName) {
		// Stays null when the package is not found, which makes RunningTask.isLaunchable false.
		PackageInfo info = null;
		PackageManager pm = activity.getPackageManager();
		try {
			info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	public void release() {
		activity = null;
		instance = null;
	}
}
