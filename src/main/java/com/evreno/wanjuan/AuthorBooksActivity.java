/*
 * Shows the books of one hot author as a paged list: the author comes in as a parcelable intent
 * extra, page 1 is fetched when the activity is created, and each tap on the list footer fetches
 * the next page and appends it. Both fetch tasks query NHotAuthorManager by the author's name and
 * the current page and write the result into the shared books field, which their listeners then
 * read. The list is a MergeAdapter that gains one BookListAdapter section per loaded page, with
 * the footer view kept below all sections. Tapping an item opens BookDetailActivity with that
 * book; the two title bar buttons close the activity or open DownLoadActivity.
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
import com.mirotro.framework.data.model.DHotAuthor;
import com.mirotro.framework.network.HttpException;
import com.mirotro.framework.network.manager.NHotAuthorManager;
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

public class AuthorBooksActivity extends MarketBaseActivity
  implements IActivity, AdapterView.OnItemClickListener,
  View.OnClickListener
{
  /**
   * Holds only the most recently fetched page; each task replaces it. It stays null until a fetch
   * succeeds, which is how the first load detects failure.
   */
  private List<DBook> books;
  private DHotAuthor dHotAuthor;
  private ListView listView;
  private MergeAdapter mergeAdapter;
  private MoreBookTask moreBookTask;
  private TextView moreTextView;
  private LinearLayout moreView;
  /**
   * Page number sent to NHotAuthorManager.getAuthor; the first load uses 1, and each footer click
   * asks for the next one.
   */
  private int page = 1;

  /**
   * Listener for footer page loads: it shows the loading message on the footer before the fetch
   * and restores the result message after it, on success or failure.
   */
  private TaskListener MoreBookTaskListener = new TaskAdapter()
  {
    public void onPostExecute(GenericTask task, TaskResult result)
    {
      super.onPostExecute(task, result);
      AuthorBooksActivity.this.moreTextView.setText(AuthorBooksActivity.this.getString(R.string.market_tips_more_result));
      // A failed page leaves books unchanged, so the result tells it apart: the stale list is not
      // appended again, and the page number goes back for the next click.
      if (result != TaskResult.OK)
      {
        AuthorBooksActivity.this.page -= 1;
        AuthorBooksActivity.this.ShowNetWorkError();
        return;
      }
      AuthorBooksActivity.this.setMoreListViewData();
    }

    public void onPreExecute(GenericTask task)
    {
      super.onPreExecute(task);
      AuthorBooksActivity.this.moreTextView.setText(AuthorBooksActivity.this.getString(R.string.market_tips_more_loading));
    }

    public String getName()
    {
      return "MoreBookTaskAdapter";
    }
  };

  private TaskListener BookTaskListener = new TaskAdapter()
  {
    public void onPreExecute(GenericTask task)
    {
      super.onPreExecute(task);
      AuthorBooksActivity.this.pDialog.show();
    }

    // Success is judged by books being non-null, not by result. A failed first fetch never assigns
    // books, so only a toast is shown and neither the list nor the footer is built.
    public void onPostExecute(GenericTask task, TaskResult result)
    {
      super.onPostExecute(task, result);
      AuthorBooksActivity.this.pDialog.dismiss();
      if (AuthorBooksActivity.this.books == null)
      {
        AuthorBooksActivity.this.ShowNetWorkError();
        return;
      }
      AuthorBooksActivity.this.ShowView();
    }

    public String getName()
    {
      return "albumbooktasklistener";
    }
  };

  /**
   * Expects a DHotAuthor under the "author" extra; its name serves as both the title and the query
   * key for every fetch.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    MobclickAgent.onError(this);
    this.dHotAuthor = getIntent().getParcelableExtra("author");
    SetTitle(this.dHotAuthor.name);

    LayoutInflater viewInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = viewInflater.inflate(R.layout.ctrl_book_list, null);
    setContentView(contentView);
    // The dialog must exist before the first task starts, since BookTaskListener.onPreExecute
    // shows it.
    this.pDialog = new ProgressDialog(this);
    this.mergeAdapter = new MergeAdapter();
    // The footer is inflated once and reused; this activity handles its clicks, and only the
    // footer_more id starts a page load in onClick.
    this.moreView = ((LinearLayout)viewInflater.inflate(R.layout.ctrl_market_list_more_none, null));
    this.moreView.setOnClickListener(this);
    this.moreTextView = ((TextView)this.moreView.findViewById(R.id.footer_title_more));
    this.listView = ((ListView)contentView.findViewById(R.id.book_list));
    this.listView.setOnItemClickListener(this);
    this.backButton.setOnClickListener(new BackClickListener());
    this.menuButton.setOnClickListener(new DownLoadClickListener());

    // The first fetch uses page 1; ShowView runs only after it completes.
    BookTask task = new BookTask();
    task.setListener(this.BookTaskListener);
    task.execute();
  }

  /**
   * Each successful page is appended as a new adapter section after the previous ones. For
   * example, pages 1, 2 and 3 give three sections. An empty page adds nothing, yet page keeps the
   * number just requested.
   */
  private void setMoreListViewData()
  {
    if (this.books.size() > 0)
    {
      BookListAdapter bookListAdapter = new BookListAdapter(this, this.books);
      this.mergeAdapter.addAdapter(bookListAdapter);
      this.listView.requestLayout();
    }
  }

  /**
   * With no header views, list positions equal merged adapter positions, and the footer is at
   * position getCount(); the check stops the footer from being cast to a DBook.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (position < this.mergeAdapter.getCount())
    {
      DBook book = (DBook)this.mergeAdapter.getItem(position);
      Intent intent = new Intent(this, BookDetailActivity.class);
      intent.putExtra("book", book);
      startActivity(intent);
    }
  }

  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.footer_more:
      // One page at a time: a click while a page is loading is ignored. page grows before the
      // fetch and goes back if it fails.
      if ((this.moreBookTask != null) && (this.moreBookTask.getStatus() != AsyncTask.Status.FINISHED))
        break;
      this.page += 1;
      this.moreBookTask = new MoreBookTask();
      moreBookTask.setListener(this.MoreBookTaskListener);
      moreBookTask.execute();
      break;
    }
  }

  /**
   * Runs once, after the first page. The footer is added before setAdapter because older Android
   * ListViews accept footers only before an adapter is set.
   */
  public void ShowView()
  {
    this.listView.addFooterView(this.moreView);
    BookListAdapter bookListAdapter = new BookListAdapter(this, this.books);
    this.mergeAdapter.addAdapter(bookListAdapter);
    this.listView.setAdapter(this.mergeAdapter);
  }

  public void SetTitle(CharSequence title)
  {
    setTitle(title);
  }

  /**
   * Builds the toast with CoreApplication's application context rather than this activity.
   */
  public void ShowNetWorkError()
  {
    CustomToast toast = new CustomToast(CoreApplication.mContext);
    toast.setText(getString(R.string.sofeware_page_notfound_net));
    toast.setDuration(500);
    toast.show();
  }

  public void onResume()
  {
    super.onResume();
    // Umeng analytics session tracking, paired with onPause below.
    MobclickAgent.onResume(this);
  }

  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  /**
   * Fetches the first page. Its body matches MoreBookTask, and only the attached listener differs.
   * On HttpException it returns IO_ERROR and leaves books as it was.
   */
  private class BookTask extends GenericTask
  {
    private BookTask()
    {
    }

    protected TaskResult _doInBackground(TaskParams... params)
    {
      try
      {
        NHotAuthorManager nHotAuthorManager = new NHotAuthorManager();
        // Writes the shared field that the listener reads after the task finishes.
        AuthorBooksActivity.this.books = nHotAuthorManager.getAuthor(AuthorBooksActivity.this.dHotAuthor.name, AuthorBooksActivity.this.page);
      }
      catch (HttpException e)
      {
        return TaskResult.IO_ERROR;
      }
      return TaskResult.OK;
    }
  }

  /**
   * Fetches the page that onClick has just raised; on IO_ERROR the listener lowers the page number
   * again.
   */
  private class MoreBookTask extends GenericTask
  {
    private MoreBookTask()
    {
    }

    protected TaskResult _doInBackground(TaskParams... params)
    {
      try
      {
        NHotAuthorManager nHotAuthorManager = new NHotAuthorManager();
        AuthorBooksActivity.this.books = nHotAuthorManager.getAuthor(AuthorBooksActivity.this.dHotAuthor.name, AuthorBooksActivity.this.page);
      }
      catch (HttpException e)
      {
        return TaskResult.IO_ERROR;
      }
      return TaskResult.OK;
    }
  }

  public class BackClickListener
    implements View.OnClickListener
  {
    public BackClickListener()
    {
    }

    @Override
    public void onClick(View v) {
      AuthorBooksActivity.this.finish();
    }
  }

  /**
   * Opens DownLoadActivity with no extras and leaves this activity running beneath it.
   */
  public class DownLoadClickListener
    implements View.OnClickListener
  {
    public DownLoadClickListener()
    {
    }

    @Override
    public void onClick(View v) {
      Intent intent = new Intent(AuthorBooksActivity.this, DownLoadActivity.class);
      AuthorBooksActivity.this.startActivity(intent);
    }
  }


}
