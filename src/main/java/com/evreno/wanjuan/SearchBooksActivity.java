/*
 * Shows the books found for a search keyword as a paged list, with a footer row that loads the
 * next page when tapped. onCreate builds the list and starts BookTask for page 1. Its listener
 * either shows a network toast or installs the MergeAdapter with the footer. Each footer tap runs
 * MoreBookTask for the following page, and its listener appends that page as one more
 * BookListAdapter inside the same MergeAdapter. Both tasks write into the shared books and page
 * fields from the background, and the listeners read them afterwards. Tapping a book opens
 * BookDetailActivity with that book.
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
import com.mirotro.framework.network.manager.NSearchManager;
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
 * 搜索图书清单
 */
public class SearchBooksActivity extends MarketBaseActivity implements
		IActivity, AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView listView;
	/**
	 * Holds only the most recently fetched page and is null until a fetch assigns it. Each page is
	 * handed to its own BookListAdapter, so reassigning this field to the next page does not
	 * change the rows already shown.
	 */
	private List<DBook> books;
	/**
	 * Joins one BookListAdapter per loaded page, in load order, so list positions run straight
	 * across pages.
	 */
	private MergeAdapter mergeAdapter;
	/**
	 * Footer row whose clicks go to this activity's onClick, which only reacts when the clicked id
	 * is R.id.footer_more.
	 */
	private LinearLayout moreView;
	private String keyword;
	/**
	 * 1-based page number sent to NSearchManager. It is increased before each "more" request and
	 * decreased again when that request fails.
	 */
	private int page = 1;
	private TextView moreTextView;
	/**
	 * Last "more" task started, or null before the first footer tap; onClick checks its status so
	 * only one page request runs at a time.
	 */
	private MoreBookTask moreTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);

		// getStringExtra returns null when the extra is missing; the same value is both the title
		// and the search term.
		keyword = this.getIntent().getStringExtra("keyword");
		SetTitle(keyword);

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

		
		// The first request runs while page is still 1. Its listener shows the progress dialog
		// before the fetch and dismisses it afterwards.
		BookTask task = new BookTask();
		task.setListener(BookTaskListener);
		task.execute(new TaskParams[0]);
	}

	private void setMoreListViewData() {
		// An empty page adds no adapter, so the list and footer stay as they were. page keeps its
		// increased value, so the next tap asks for the page after it.
		if ((books.size() > 0) && (books != null)) {
			BookListAdapter adapter = new BookListAdapter(this, books);
			mergeAdapter.addAdapter(adapter);
			// Asks the list to lay itself out again after the new page's rows are added.
			listView.requestLayout();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		// position counts the footer as well, so a tap on the "more" footer is kept out here.
		// getItem is cast to DBook.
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
			// One page at a time: a tap while a page is loading is ignored. The page is
			// incremented before the task starts, so the request below asks for the next page.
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

		// The footer is added before setAdapter, which ListView requires on older Android
		// versions. The first page becomes the first piece of the MergeAdapter.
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
			moreTextView.setText(getString(R.string.market_tips_more_loading));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			moreTextView.setText(getString(R.string.market_tips_more_result));
			// A failed "more" request leaves the previous page in books, so the result decides:
			// the network toast, nothing is appended a second time, and the page is asked again.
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
			// The choice rests on books, not on result. books starts null and an HttpException
			// leaves it null, so a failed first fetch shows only the toast, with no list and no
			// footer.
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
	 * Fetches the current page (1 at this point) for keyword on the background thread and stores
	 * it in books; an HttpException returns IO_ERROR and leaves books unchanged.
	 */
	private class BookTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				NSearchManager nSearchManager = new NSearchManager();
				books = nSearchManager.getSearch(keyword, page);
			} catch (HttpException e) {
				return TaskResult.IO_ERROR;
			}
			return TaskResult.OK;
		}
	}	
	
	/**
	 * Same fetch as BookTask, but it runs after onClick has already moved page forward; its result
	 * decides whether MoreBookTaskListener rolls page back.
	 */
	private class MoreBookTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				NSearchManager nSearchManager = new NSearchManager();
				books = nSearchManager.getSearch(keyword, page);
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
			Intent intent = new Intent(SearchBooksActivity.this,
					DownLoadActivity.class);
			startActivity(intent);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics SDK can time each visit to this
		// screen.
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
