/*
 * Lists the books of the DCategory passed under the "category" extra, one server page at a time.
 * onCreate binds the list and footer and starts BookTask for page 1. Its listener adds the footer
 * and sets a MergeAdapter holding one BookListAdapter. Each footer click advances page and runs
 * MoreBookTask, and each successful page is appended as another BookListAdapter, so the merged
 * list grows page by page. Both tasks write the shared books field off the main thread, and their
 * listeners read it back; tapping a book opens BookDetailActivity with that DBook under "book".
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
import com.mirotro.framework.data.model.DCategory;
import com.mirotro.framework.network.HttpException;
import com.mirotro.framework.network.manager.NCategoryManager;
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

public class CategoryBooksActivity extends MarketBaseActivity implements IActivity, AdapterView.OnItemClickListener, View.OnClickListener {
    private DCategory category;
    private ListView listView;
    /**
     * Page last requested: 1 for the first load, raised by a footer click and lowered again on
     * failure.
     */
    private int page = 1;
    private LinearLayout moreView;
    private TextView moreTextView;
    /**
     * Holds only the most recent page; earlier pages live on in the adapters inside mergeAdapter.
     */
    private List<DBook> books;
    /**
     * Collects one BookListAdapter per loaded page, so positions run across all pages in load
     * order; for example, two pages of 20 give positions 0 to 39.
     */
    private MergeAdapter mergeAdapter;
    private MoreBookTask moreTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        category = getIntent().getParcelableExtra("category");
        SetTitle(category.name);

        LayoutInflater viewInflater = (LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View contentView = viewInflater.inflate(R.layout.ctrl_book_list, null);
        setContentView(contentView);
        pDialog = new ProgressDialog(this);
        mergeAdapter = new MergeAdapter();
        // Footer that loads the next page; it is attached to the list only after the first page
        // succeeds.
        moreView =  (LinearLayout) viewInflater.inflate(R.layout.ctrl_market_list_more_none, null);
        moreView.setOnClickListener(this);
        moreTextView = (TextView) moreView.findViewById(R.id.footer_title_more);
        listView = (ListView) contentView.findViewById(R.id.book_list);
        listView.setOnItemClickListener(this);
        backButton.setOnClickListener(new BackClickListener());
        menuButton.setOnClickListener(new DownLoadClickListener());
        // First-page load; its listener, not this method, attaches the adapter and the footer.
        BookTask task = new BookTask();
        task.setListener(BookTaskListener);
        task.execute();
    }

    /**
     * Listener for pages after the first; a failed request shows the network error, nothing is
     * appended (books still holds the previous page then) and the page number goes back, so the
     * next click asks for that page again.
     */
    private TaskListener MoreBookTaskListener = new TaskAdapter() {
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
            moreTextView.setText(getString(R.string.market_tips_more_loading));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            moreTextView.setText(getString(R.string.market_tips_more_result));

            if (result != TaskResult.OK) {
                page = page - 1;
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

    /**
     * Appends the latest page as its own adapter. An empty page adds nothing but keeps the raised
     * page number, so if page 3 comes back empty, the next click asks for page 4.
     */
    private void setMoreListViewData() {
    	
        if (books.size() > 0 ) {
            BookListAdapter bookListAdapter = new BookListAdapter(this, books);
            mergeAdapter.addAdapter(bookListAdapter);
            listView.requestLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position includes the footer. Tapping the footer reports position == getCount(),
        // which this check keeps out.
        if (position < mergeAdapter.getCount()) {
            // MergeAdapter maps the flat position to the page adapter that holds it and returns
            // that page's DBook.
            DBook book = (DBook) mergeAdapter.getItem(position);
            Intent intent = new Intent(this, BookDetailActivity.class);
            // "book" is the key BookDetailActivity reads its parcel from.
            intent.putExtra("book", book);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_more:
                // One page at a time: a click while a page is loading is ignored. The page is
                // advanced before the request and rolled back if it fails.
                if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
                    break;
                }
                page = page + 1;
                moreTask = new MoreBookTask();
                moreTask.setListener(MoreBookTaskListener);
                moreTask.execute();
                break;
        }
    }

    /**
     * Listener for the first page. The dialog is dismissed before the result is checked. A null
     * books list shows the network toast without setting any adapter, so the footer never appears
     * and no further page can be requested.
     */
    private TaskListener BookTaskListener = new TaskAdapter() {

        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
            pDialog.show();
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            pDialog.dismiss();

            if (books == null) {
                ShowNetWorkError();
            } else {
                ShowView();
            }
        }

        @Override
        public String getName() {
            return "albumbooktasklistener";
        }
    };

    /**
     * Called once, after the first page succeeds; the footer is added before setAdapter, the order
     * that older ListView versions require.
     */
    public void ShowView() {
        listView.addFooterView(moreView);
        BookListAdapter bookListAdapter = new BookListAdapter(this, books);
        mergeAdapter.addAdapter(bookListAdapter);
        listView.setAdapter(mergeAdapter);
    }

    private class BookTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                NCategoryManager manager = new NCategoryManager();
                books = manager.getCategory(category.cid, category.parentid, page);
            } catch (HttpException e) {
                return TaskResult.IO_ERROR;
            }

            return TaskResult.OK;
        }
    }

    /**
     * Same request as BookTask, run with the more listener; it reads page after onClick has
     * already raised it.
     */
    private class MoreBookTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                NCategoryManager manager = new NCategoryManager();
                // books is assigned only on success; an HttpException skips the assignment and
                // leaves the previous page in place.
                books = manager.getCategory(category.cid, category.parentid, page);
            } catch (HttpException e) {
                return TaskResult.IO_ERROR;
            }

            return TaskResult.OK;
        }
    }

    @Override
    public void SetTitle(CharSequence title) {
        setTitle(title);
    }

    public void ShowNetWorkError() {
        CustomToast tst = new CustomToast(CoreApplication.mContext);
        tst.setText(getString(R.string.sofeware_page_notfound_net));
        tst.setDuration(500);
        tst.show();
    }

    public class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            CategoryBooksActivity.this.finish();
        }
    }

    public class DownLoadClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Intent intent = new Intent(CategoryBooksActivity.this, DownLoadActivity.class);
            CategoryBooksActivity.this.startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
