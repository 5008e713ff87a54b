/*
 * Adapter for a list of RunningTask rows, each showing icon, label and memory size, that opens the
 * task's context dialog on tap. Rows are recycled, and a ViewHolder stored as the row's tag means
 * findViewById runs only when a row is first inflated.
 */
package com.selletor.apps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.shapeyourapp.diskmemoryinfo.R;

import java.util.ArrayList;

public class TaskListViews {

	private static class ViewHolder {
		ImageView icon;
		TextView nameView;
		TextView sizeView;
	}

	public static final class TaskListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<RunningTask> tasks;
		private PackageManager packageManager;

		public TaskListAdapter(Context context, ArrayList<RunningTask> tasks) {
			inflater = LayoutInflater.from(context);
			this.tasks = tasks;
			this.packageManager = context.getPackageManager();
		}

		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_main, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.list_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.list_name);
				holder.sizeView = (TextView) convertView.findViewById(R.id.list_size);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RunningTask task = tasks.get(position);
			convertView.setVisibility(View.VISIBLE);
			// Listed tasks have non-null appInfo, because the loader adds only launchable tasks.
			holder.icon.setImageDrawable(task.getAppInfo().loadIcon(packageManager));
			holder.nameView.setText(task.getLabel());

			MemoryInfoCache.MemoryInfo memoryInfo = task.getMemoryInfo();
			if (memoryInfo == null) {
				holder.sizeView.setText(R.string.memory_unknown);
			} else {
				// The size is divided by 1024 and shown with a K suffix; for example, 20480 shows
				// as 20K.
				holder.sizeView.setText((int) Math.ceil((memoryInfo.size) / 1024) + "K");
			}
			// Reassigned on every bind so a recycled row opens the dialog for the task it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TaskContextMenu.getInstance().createDialog(task).show();
				}
			});

			return convertView;
		}
	}
}
