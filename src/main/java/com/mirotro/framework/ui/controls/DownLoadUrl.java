/*
 * Turns the download links stored as JSON text in a DBook into word cells, laid out in rows by
 * BookTags.addWord. A click builds a DDownLoadTask from the link and the book and stores it
 * through DDownLoadTaskManager. Only when that returns a positive id is the id passed to the app's
 * download manager. In either case a toast names the book.
 */
package com.mirotro.framework.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evreno.wanjuan.R;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.manager.DDownLoadTaskManager;
import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.data.model.DDownLoadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>功能描述：</b>图书详情的下载地址, 按宽度排成几行; 点一个地址把该书加入下载管理并开始下载<br>
 */
public class DownLoadUrl extends LinearLayout {

	public DownLoadUrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * dBook.urls 是 JSON 数组, 每项 {"downid", "name", "url"}
	 */
	public void setUrl(final DBook dBook, int width) throws JSONException {
		// A null or malformed urls string throws JSONException before any cell is added. A bad
		// element later on leaves the earlier cells in place, and old cells are never cleared, so
		// calling setUrl again appends.
		JSONArray urls = new JSONArray(dBook.urls);
		for (int i = 0; i < urls.length(); i++) {
			final JSONObject url = urls.getJSONObject(i);
			TextView view = BookTags.addWord(this, url.optString("name"), width);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DDownLoadTask dDownLoadTask = new DDownLoadTask();
					// A missing downid becomes 0, and a missing url becomes an empty string.
					dDownLoadTask.res_downid = url.optInt("downid");
					dDownLoadTask.res_name = dBook.name;
					dDownLoadTask.res_author = dBook.author;
					dDownLoadTask.res_image = dBook.image;
					dDownLoadTask.res_url = url.optString("url");
					long taskid = new DDownLoadTaskManager().addTask(dDownLoadTask);
					CustomToast toast = new CustomToast(CoreApplication.mContext);
					// 同一地址已在下载管理中时不再添加
					if (taskid > 0) {
						CoreApplication.mDownLoadManager.addTask(taskid);
						toast.setText(dBook.name + getContext().getString(R.string.download_added));
					} else {
						toast.setText(dBook.name + getContext().getString(R.string.download_exists));
					}
					toast.show();
				}
			});
		}
	}
}
