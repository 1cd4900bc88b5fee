/*
 * Shows the books of one album as a paged list: the album comes in as a parcelable intent extra,
 * page 1 is fetched when the activity is created, and each tap on the list footer fetches the next
 * page and appends it. Both fetch tasks write the current page into the shared books field, and
 * their listeners read that field afterwards to build the list. The list is a MergeAdapter that
 * gains one BookListAdapter section per loaded page, with the footer view kept below all sections.
 * Tapping an item opens BookDetailActivity with that book; the two title bar buttons close the
 * activity or open DownLoadActivity.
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
import com.mirotro.framework.data.model.DAlbum;
import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.network.HttpException;
import com.mirotro.framework.network.manager.NAlbumManager;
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

public class AlbumBooksActivity extends MarketBaseActivity
  implements IActivity, AdapterView.OnItemClickListener,
  View.OnClickListener
{
  /**
   * Holds only the most recently fetched page, not the whole list; each task replaces it. It stays
   * null until a fetch succeeds, which is how the first load detects failure.
   */
  private List<DBook> books;
  private DAlbum dAlbum;
  private ListView listView;
  private MergeAdapter mergeAdapter;
  private MoreBookTask moreBookTask;
  private TextView moreTextView;
  private LinearLayout moreView;
  /**
   * Page number sent to NAlbumManager.getAlbum; the first load uses 1, and each footer click asks
   * for the next one.
   */
  private int page = 1;

  /**
   * Listener for footer page loads: it swaps the footer text to the loading message before the
   * fetch and back to the result message after it, whatever the outcome.
   */
  private TaskListener MoreBookTaskListener = new TaskAdapter()
  {
    public void onPostExecute(GenericTask task, TaskResult result)
    {
      super.onPostExecute(task, result);
      AlbumBooksActivity.this.moreTextView.setText(AlbumBooksActivity.this.getString(R.string.market_tips_more_result));
      // A failure leaves books as it was (the previous page), so the result tells a failed page
      // apart: the old list is not added again, and the page number goes back for the next click.
      if (result != TaskResult.OK)
      {
        AlbumBooksActivity.this.page -= 1;
        AlbumBooksActivity.this.ShowNetWorkError();
        return;
      }
      AlbumBooksActivity.this.setMoreListViewData();
    }

    public void onPreExecute(GenericTask task)
    {
      super.onPreExecute(task);
      AlbumBooksActivity.this.moreTextView.setText(AlbumBooksActivity.this.getString(R.string.market_tips_more_loading));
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
      AlbumBooksActivity.this.pDialog.show();
    }

    // Success is judged by books being non-null rather than by result. A failed first fetch never
    // assigns books, so it stays null and only a toast is shown, with no list and no footer.
    public void onPostExecute(GenericTask task, TaskResult result)
    {
      super.onPostExecute(task, result);
      AlbumBooksActivity.this.pDialog.dismiss();
      if (AlbumBooksActivity.this.books == null)
      {
        AlbumBooksActivity.this.ShowNetWorkError();
        return;
      }
      AlbumBooksActivity.this.ShowView();
    }

    public String getName()
    {
      return "albumbooktasklistener";
    }
  };

  /**
   * Expects a DAlbum under the "album" extra; its name becomes the title and its albumid is used
   * for every fetch.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    MobclickAgent.onError(this);
    this.dAlbum = getIntent().getParcelableExtra("album");
    SetTitle(this.dAlbum.name);

    LayoutInflater viewInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = viewInflater.inflate(R.layout.ctrl_book_list, null);
    setContentView(contentView);
    // The dialog must exist before the first task starts, because BookTaskListener.onPreExecute
    // shows it.
    this.pDialog = new ProgressDialog(this);
    this.mergeAdapter = new MergeAdapter();
    // The footer is inflated once and reused; its click listener is this activity, so only its
    // footer_more id triggers a page load in onClick.
    this.moreView = ((LinearLayout)viewInflater.inflate(R.layout.ctrl_market_list_more_none, null));
    this.moreView.setOnClickListener(this);
    this.moreTextView = ((TextView)this.moreView.findViewById(R.id.footer_title_more));
    this.listView = ((ListView)contentView.findViewById(R.id.book_list));
    this.listView.setOnItemClickListener(this);
    this.backButton.setOnClickListener(new BackClickListener());
    this.menuButton.setOnClickListener(new DownLoadClickListener());

    // The first fetch runs with page still 1; ShowView is not called until this task finishes.
    BookTask task = new BookTask();
    task.setListener(this.BookTaskListener);
    task.execute();
  }

  /**
   * Each successful page becomes its own adapter section appended after the earlier ones. For
   * example, after pages 1 and 2 the merge adapter holds two sections. An empty page adds nothing,
   * but page stays at the number just requested.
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

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // No header views are added here, so list positions match merged adapter positions, and the
    // footer sits at position getCount(); the check keeps it from being cast to a DBook.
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
      // One page at a time: a click while a page is loading is ignored. page is raised before the
      // fetch and lowered again if it fails.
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
   * Called once, after the first page arrives. The footer is added before setAdapter, because
   * older Android ListViews accept footers only before an adapter is set.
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
   * Uses the application context from CoreApplication rather than this activity for the toast.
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
    // Umeng analytics session tracking is paired with onPause below.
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
   * Fetches the first page. Its body matches MoreBookTask; the two differ only in the listener
   * attached to them. On HttpException it returns IO_ERROR and leaves books unchanged.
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
        NAlbumManager nAlbumManager = new NAlbumManager();
        // Writes the shared field that the listener reads once the task has finished.
        AlbumBooksActivity.this.books = nAlbumManager.getAlbum(AlbumBooksActivity.this.dAlbum.albumid, AlbumBooksActivity.this.page);
      }
      catch (HttpException e)
      {
        return TaskResult.IO_ERROR;
      }
      return TaskResult.OK;
    }
  }

  /**
   * Fetches the page that onClick has just raised. A failure returns IO_ERROR, and the listener
   * then lowers the page number again.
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
        NAlbumManager nAlbumManager = new NAlbumManager();
        AlbumBooksActivity.this.books = nAlbumManager.getAlbum(AlbumBooksActivity.this.dAlbum.albumid, AlbumBooksActivity.this.page);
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
      AlbumBooksActivity.this.finish();
    }
  }

  /**
   * Opens DownLoadActivity with no extras; this activity is not finished.
   */
  public class DownLoadClickListener
    implements View.OnClickListener
  {
    public DownLoadClickListener()
    {
    }

    @Override
    public void onClick(View v) {
      Intent intent = new Intent(AlbumBooksActivity.this, DownLoadActivity.class);
      AlbumBooksActivity.this.startActivity(intent);
    }
  }


}
