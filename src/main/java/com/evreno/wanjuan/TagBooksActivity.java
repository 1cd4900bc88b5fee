/*
 * Lists the books carrying a tag taken from the launching intent, one page at a time, with a
 * footer row that loads more when tapped. onCreate sets up the list and starts BookTask for page
 * 1. Its listener shows a network toast or attaches the MergeAdapter together with the footer.
 * Each footer tap starts MoreBookTask for the next page, whose listener adds that page as a
 * further BookListAdapter in the same MergeAdapter. The tasks store their pages in the shared
 * books field from the background and the listeners read it afterwards. A tapped book opens in
 * BookDetailActivity.
 */
package com.evreno.wanjuan;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.umeng.analytics.MobclickAgent;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.network.HttpException;
import com.mirotro.framework.network.manager.NTagManager;
import com.mirotro.framework.task.GenericTask;
import com.mirotro.framework.task.TaskAdapter;
import com.mirotro.framework.task.TaskListener;
import com.mirotro.framework.task.TaskParams;
import com.mirotro.framework.task.TaskResult;
import com.mirotro.framework.ui.activity.IActivity;
import com.mirotro.framework.ui.activity.MarketBaseActivity;
import com.mirotro.framework.ui.adapter.BookListAdapter;
import com.mirotro.framework.ui.controls.CustomToast;
import com.mirotro.framework.ui.controls.ProgressDialog;

import java.util.List;

/**
 * 标签图书清单
 */
public class TagBooksActivity extends MarketBaseActivity implements
		IActivity, AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView listView;
	/**
	 * Only the latest fetched page, null until a fetch assigns it. Every page gets its own
	 * adapter, so replacing this reference does not affect rows already on screen.
	 */
	private List<DBook> books;
	/**
	 * Concatenates the per-page adapters in the order they were loaded; positions count across all
	 * of them.
	 */
	private MergeAdapter mergeAdapter;
	/**
	 * Footer row with this activity as its click listener; onClick handles it only when the
	 * clicked id is R.id.footer_more.
	 */
	private LinearLayout moreView;
	private String tag;
	/**
	 * 1-based page number sent to NTagManager. It goes up by one on every "more" tap and goes
	 * back down when that page fails.
	 */
	private int page = 1;
	private TextView moreTextView;
	/**
	 * Most recent "more" task, null until the footer is first tapped, and used by onClick to allow
	 * a single page request at a time.
	 */
	private MoreBookTask moreTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);

		// Null when the intent has no "tag" extra; the same string serves as the title and as the
		// query.
		tag = this.getIntent().getStringExtra("tag");
		SetTitle(tag);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ctrl_book_list, null);
		setContentView(view);
		// 创建提示框
		pDialog = new ProgressDialog(this);
		mergeAdapter = new MergeAdapter();
		moreView = (LinearLayout) inflater.inflate(
				R.layout.ctrl_market_list_more_none, null);
		moreView.setOnClickListener(this);
		moreTextView = (TextView) moreView.findViewById(R.id.footer_title_more);

		listView = (ListView) view.findViewById(R.id.book_list);
		listView.setOnItemClickListener(this);
		backButton.setOnClickListener(new BackClickListener()); // 绑定底部返回按钮事件
		menuButton.setOnClickListener(new DownLoadClickListener()); // 绑定底部下载管理按钮事件

		
		// Runs with page at 1. The listener shows the progress dialog before the fetch and
		// dismisses it when the fetch ends.
		BookTask task = new BookTask();
		task.setListener(BookTaskListener);
		task.execute(new TaskParams[0]);
	}

	private void setMoreListViewData() {
		// When the page comes back empty, nothing is added and the list stays as it was, while
		// page stays increased, so a further tap requests the page after it.
		if (books.size() > 0) {
			BookListAdapter adapter = new BookListAdapter(this, books);
			mergeAdapter.addAdapter(adapter);
			// Requests a new layout pass so the appended rows are measured and shown.
			listView.requestLayout();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		// Positions at or beyond the merged item count belong to the footer, so those taps open
		// nothing.
		if (position < mergeAdapter.getCount()) {
			DBook book = (DBook) mergeAdapter.getItem(position);
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("book", book);
			startActivity(intent);
		} 
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_more:
			// One page at a time: a tap while a page is loading is ignored. The page number is
			// increased before fetching, so the task requests the following page.
			if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED)
				break;
			page++;
			moreTask = new MoreBookTask();
			moreTask.setListener(MoreBookTaskListener);
			moreTask.execute(new TaskParams[0]);
			break;
		}
	}

	public void ShowView() {

		// The footer must be attached before setAdapter on older Android versions. The first page
		// is the first piece of the merged adapter.
		listView.addFooterView(moreView);
		BookListAdapter adapter = new BookListAdapter(this, books);
		mergeAdapter.addAdapter(adapter);
		listView.setAdapter(mergeAdapter);

	}

	public void SetTitle(CharSequence title) {
		setTitle(title);
	}

	public void ShowNetWorkError() {
		CustomToast toast = new CustomToast(
				CoreApplication.mContext);
		toast.setText(getString(R.string.sofeware_page_notfound_net));
		toast.setDuration(500);
		toast.show();
	}

	private TaskListener MoreBookTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			// The footer shows the loading text for the length of the request; onPostExecute puts
			// the normal text back in both the success and the failure case.
			moreTextView.setText(getString(R.string.market_tips_more_loading));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			moreTextView.setText(getString(R.string.market_tips_more_result));
			// If a "more" request fails, books keeps the prior page, so the result decides: the
			// network toast, that page is not appended again, and the failed page is asked again.
			if (result != TaskResult.OK) {
				page--;
				ShowNetWorkError();
			} else {
				setMoreListViewData();
			}
		}

		@Override
		public String getName() {
			return "MoreBookTaskAdapter";
		}
	};
	private TaskListener BookTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			pDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			pDialog.dismiss();
			// Checks books rather than result: it starts null and stays null when the fetch
			// throws, so a failed first load shows just the toast, with no list and no footer.
			if (books == null)
				ShowNetWorkError();
			else
				ShowView();
		}

		@Override
		public String getName() {
			return "albumbooktasklistener";
		}
	};

	/**
	 * Loads the tag's current page, which is 1 here, in the background into books; an
	 * HttpException gives IO_ERROR without touching books.
	 */
	private class BookTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				NTagManager nTagManager = new NTagManager();
				books = nTagManager.getBooks(tag,page);
			} catch (HttpException e) {
				return TaskResult.IO_ERROR;
			}
			return TaskResult.OK;
		}
	}	
	
	/**
	 * Identical request to BookTask, made after onClick has raised page; the returned result tells
	 * the listener whether to lower page again.
	 */
	private class MoreBookTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				NTagManager nTagManager = new NTagManager();
				books = nTagManager.getBooks(tag,page);
			} catch (HttpException e) {
				return TaskResult.IO_ERROR;
			}
			return TaskResult.OK;
		}
	}	
	
	public class BackClickListener implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	public class DownLoadClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(TagBooksActivity.this,
					DownLoadActivity.class);
			startActivity(intent);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Matched by MobclickAgent.onPause so the analytics SDK records how long the screen was
		// open.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
