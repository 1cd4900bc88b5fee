/*
 * Adapter for the download list that keeps the task list it was given, not a copy. Rows are bound
 * through a DownLoadTaskViewHolder. The remove methods change that shared list and then refresh,
 * and removeAll also dismisses the progress dialog of the DownLoadActivity passed in as context.
 */
package com.mirotro.framework.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evreno.wanjuan.DownLoadActivity;
import com.evreno.wanjuan.R;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.model.DDownLoadTask;

import java.util.List;

/**
 * <b>功能描述：</b> 图书下载之适配器<br>
 */
public class DownLoadTaskAdapter extends BaseAdapter {
	private List<DDownLoadTask> dDownLoadTasks;
	private LayoutInflater layoutInflater;
	private Context mContext;

	public DownLoadTaskAdapter(Context context,List<DDownLoadTask> tasks) {
		this.dDownLoadTasks = tasks;
		this.layoutInflater = LayoutInflater.from(CoreApplication.mContext);
		this.mContext=context;
	}

	@Override
	public int getCount() {
		return dDownLoadTasks.size();
	}

	@Override
	public Object getItem(int position) {
		return dDownLoadTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * taskid is not read. The task must already be in the shared list before this refresh can show
	 * it.
	 */
	public void addItem(long taskid) {
		this.notifyDataSetChanged();
	}

	public void removeItem(long taskid) {
		// Each task whose id matches is removed, with a refresh after each removal.
		for (int index = 0; index < dDownLoadTasks.size(); index++) {
			if (dDownLoadTasks.get(index).id == taskid) {
				dDownLoadTasks.remove(index);
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The context must be a DownLoadActivity, or the cast after the refresh throws
	 * ClassCastException.
	 */
	public void removeAll() {
		dDownLoadTasks.clear();
		this.notifyDataSetChanged();
		((DownLoadActivity) mContext).progressDialog.dismiss();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.ctrl_download_list_item, null);
			
		}
		DDownLoadTask dDownLoadTask = dDownLoadTasks.get(position);
		// The row is tagged with its task id as a Long, so the row can be matched to its task by
		// id.
		convertView.setTag(Long.valueOf(dDownLoadTask.id));
		// A new holder is built on every call, so the view lookups repeat even for a reused row.
		DownLoadTaskViewHolder downLoadTaskViewHolder = new DownLoadTaskViewHolder(convertView);
		downLoadTaskViewHolder.setData(dDownLoadTask);
		return convertView;
	}
}
