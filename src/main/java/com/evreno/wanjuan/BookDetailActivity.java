/*
 * Shows one book's detail page, starting from the DBook passed under the "book" extra and then
 * refreshing it from the network. onCreate binds the views, and setData starts two background
 * tasks at once: BookDetailTask replaces dBook with the server's copy, and CommtentTask loads the
 * first comment page into dComments. These tasks write shared fields off the main thread, and
 * their listeners read the fields back in onPostExecute. Only after the detail arrives does
 * showData fill the page and start GuessTask, whose result in guessDBooks feeds showGuess. The
 * more link requests further comment pages one at a time, and the share, recommend and online
 * buttons reuse dBook's fields.
 */
package com.evreno.wanjuan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.data.model.DComment;
import com.mirotro.framework.data.model.DHotAuthor;
import com.mirotro.framework.file.image.ImageConfig;
import com.mirotro.framework.file.image.ImageManager;
import com.mirotro.framework.network.HttpException;
import com.mirotro.framework.network.manager.NBookManager;
import com.mirotro.framework.network.manager.NCommentManager;
import com.mirotro.framework.network.manager.NRecBookManager;
import com.mirotro.framework.task.GenericTask;
import com.mirotro.framework.task.TaskAdapter;
import com.mirotro.framework.task.TaskListener;
import com.mirotro.framework.task.TaskParams;
import com.mirotro.framework.task.TaskResult;
import com.mirotro.framework.tools.StringUtil;
import com.mirotro.framework.ui.activity.IActivity;
import com.mirotro.framework.ui.activity.MarketBaseActivity;
import com.mirotro.framework.ui.controls.BookTags;
import com.mirotro.framework.ui.controls.CommentList;
import com.mirotro.framework.ui.controls.CustomToast;
import com.mirotro.framework.ui.controls.DownLoadUrl;
import com.mirotro.framework.ui.controls.GuessBooks;
import com.mirotro.framework.ui.controls.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BookDetailActivity extends MarketBaseActivity implements IActivity {
    private LayoutInflater viewInflater;
    private BookTags bookTags;
    private GuessBooks guessBooks;
    private CommentList commentListView;
    private View contentView;
    private DownLoadUrl downUrlView;
    private ImageView coverImageView;
    private TextView nameTextView, authorTextView, introTextView;
    private View detailView;
    /**
     * Starts as the intent's parcel, whose bookid the first comment request uses. BookDetailTask
     * replaces it before GuessTask reads it.
     */
    public DBook dBook;
    /**
     * Each CommtentTask assigns this field, so it holds only the page fetched last, not all pages
     * loaded so far.
     */
    private List<DComment> dComments;
    private List<DBook> guessDBooks;
    private TextView moreTextView;
    /**
     * Page number sent with the comment request; it is 1 for the load that setData starts.
     */
    private int commentPage = 1;
    /**
     * The task last started from the more link, kept so MoreCommentListener can tell whether it is
     * still running; the first-page task from setData is not stored here.
     */
    private CommtentTask moreCommentTask;
    private ImageManager imageManager;
    private List<String> tags;
    private View shareView, recommendView, onlineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        // The caller's parcel is needed for its bookid; without it no request below could be
        // built.
        dBook = getIntent().getParcelableExtra("book");

        // A missing parcel ends the activity before any view, listener or task below is created.
        if (dBook == null) {
            CustomToast tst = new CustomToast(CoreApplication.mContext);
            tst.setText(getString(R.string.book_error));
            tst.setDuration(500);
            tst.show();

            // 数据没加载完不能显示页面
            this.finish();
            return;
        }

        if (null != dBook.name) {
            this.SetTitle(dBook.name);
        }

        viewInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = viewInflater.inflate(R.layout.activity_book_detail, null);
        this.setContentView(contentView);
        coverImageView = (ImageView) findViewById(R.id.book_detail_cover);
        nameTextView = (TextView) findViewById(R.id.book_detail_name);
        authorTextView = (TextView) findViewById(R.id.book_detail_author);
        authorTextView.setOnClickListener(new AuthorClickListener());
        introTextView = (TextView) findViewById(R.id.book_detail_intro);
        detailView = findViewById(R.id.book_detail_content);
        // BookDetailTaskListener shows this dialog as soon as the detail task starts, so it must
        // exist before setData runs.
        pDialog = new ProgressDialog(this);
        shareView = findViewById(R.id.book_share);
        recommendView = findViewById(R.id.book_recommend);
        onlineView = findViewById(R.id.book_online);
        onlineView.setOnClickListener(new OnlineListener());
        shareView.setOnClickListener(new ShareListener());
        recommendView.setOnClickListener(new RecommendListener());

        downUrlView = (DownLoadUrl) findViewById(R.id.book_detail_down_url);
        bookTags = (BookTags) findViewById(R.id.book_detail_tags);
        guessBooks = (GuessBooks) findViewById(R.id.book_detail_guess);
        commentListView = (CommentList) findViewById(R.id.book_detail_comments);

        moreTextView = (TextView) findViewById(R.id.footer_title_more);
        moreTextView.setOnClickListener(new MoreCommentListener());

        backButton.setOnClickListener(new BackClickListener());
        menuButton.setOnClickListener(new DownLoadClickListener());
        imageManager = new ImageManager(ImageConfig.EnumImageType.Cover);
        // Called last, so every view and listener that the task callbacks touch is already bound.
        this.setData();
    }

    /**
     * Starts the detail and first comment requests together, and neither waits for the other. The
     * comment request therefore uses the intent's bookid while the detail may still be loading.
     */
    public void setData() {
        BookDetailTask task = new BookDetailTask();
        task.setListener(BookDetailTaskListener);
        task.execute();

        CommtentTask taskcomment = new CommtentTask();
        taskcomment.setListener(CommentTaskListener);
        taskcomment.execute();
    }

    /**
     * Runs on the main thread after the detail request. Each text is set only when its field is
     * non-null, and a missing link list or an empty tag list is replaced by the shared
     * empty-result layout.
     */
    public void showData() {
        detailView.setVisibility(View.VISIBLE);
        // Width of the root view, handed to the link and tag controls.
        int width = contentView.getWidth();
        imageManager.displayImage(dBook.image, coverImageView);

        if (dBook == null) {
            CustomToast tst = new CustomToast(CoreApplication.mContext);
            tst.setText(getString(R.string.book_error));
            tst.setDuration(500);
            tst.show();

            // 数据没加载完不能显示页面
            this.finish();
        } else {
            if (dBook.name != null) {
                nameTextView.setText(dBook.name);
            }

            if (dBook.author != null) {
                authorTextView.setText(dBook.author);
            }

            if (dBook.intro != null) {
                introTextView.setText(dBook.intro);
            }

            if (dBook.urls != null) {
                try {
                    downUrlView.removeAllViews();
                    // A failure inside the link control is printed and swallowed, so the rest of
                    // the page still fills in.
                    downUrlView.setUrl(dBook, width);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                View noneUrlView = viewInflater.inflate(R.layout.ctrl_market_result_none, null);
                downUrlView.removeAllViews();
                downUrlView.addView(noneUrlView);
            }

            // Rebuilt on each call, so tags from an earlier showData never carry over.
            tags = new ArrayList<String>();

            try {
                if (dBook.tags.length() > 0 && null != dBook.tags) {
                    // dBook.tags holds the text of a JSON array; for ["novel","classic"] the loop
                    // adds two strings. Bad JSON throws into the catch below and leaves tags
                    // empty, which then shows the empty-result layout.
                    JSONArray arr = new JSONArray(dBook.tags);

                    for (int i = 0; i < arr.length(); i++) {
                        tags.add(arr.getString(i));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (tags.size() > 0 && null != tags) {
                bookTags.setWord(tags, width);
            } else {
                View noneTagView = viewInflater.inflate(R.layout.ctrl_market_result_none, null);
                bookTags.removeAllViews();
                bookTags.addView(noneTagView);

            }

            // Started only here, once dBook holds the server's copy, so the guess request uses the
            // refreshed bookid.
            GuessTask taskguess = new GuessTask();
            taskguess.setListener(GuessTaskListener);
            taskguess.execute();
        }
    }

    /**
     * Hands the whole current dComments list to the comment control; after a more load, that list
     * is only the page just fetched.
     */
    public void showComments() {
        commentListView.setAdapter(dComments);
    }

    /**
     * The listener sends a null list to the network toast instead, so the else branch here is
     * reached only by an empty list.
     */
    private void showGuess() {
        int width = contentView.getWidth();

        if (guessDBooks != null && guessDBooks.size() > 0) {
            guessBooks.setWord(guessDBooks, width);
        } else {
            guessBooks.removeAllViews();
            View noneGuessView = viewInflater.inflate(R.layout.ctrl_market_result_none, null);
            guessBooks.addView(noneGuessView);
        }
    }

    @Override
    public void SetTitle(CharSequence title) {
        this.setTitle(title);
    }

    /**
     * Short toast on the application context, shown when the detail or guess result is null.
     */
    public void ShowNetWorkError() {
        CustomToast tst = new CustomToast(CoreApplication.mContext);
        tst.setText(getString(R.string.sofeware_page_notfound_net));
        tst.setDuration(500);
        tst.show();
    }

    public class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            BookDetailActivity.this.finish();
        }
    }

    public class DownLoadClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Intent intent = new Intent(BookDetailActivity.this, DownLoadActivity.class);
            BookDetailActivity.this.startActivity(intent);
        }
    }

    /**
     * Shows the progress dialog for the detail request and dismisses it afterwards, whatever the
     * result.
     */
    private TaskListener BookDetailTaskListener = new TaskAdapter() {

        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
            pDialog.show();
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);

            // On an HttpException, BookDetailTask keeps the intent's book. dBook is therefore null
            // here only if the manager returned null; otherwise the page shows whichever copy
            // dBook holds.
            if (dBook == null) {
                ShowNetWorkError();
            } else {
                showData();
            }

            pDialog.dismiss();
        }

        @Override
        public String getName() {
            return "BookDetailTaskListener";
        }

    };

    private class BookDetailTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                NBookManager manager = new NBookManager();
                // Overwrites the shared dBook from the background thread; the listener reads it
                // only after this returns.
                dBook = manager.getBook(dBook.bookid);
            } catch (HttpException e) {
                return TaskResult.IO_ERROR;
            }

            return TaskResult.OK;
        }

    }

    /**
     * Loading another page of comments. The page counter is advanced before the request (so the
     * first "more" click asks for page 2) and goes back if the request fails.
     */
    private TaskListener MoreCommentTaskListener = new TaskAdapter() {
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
            commentPage = commentPage + 1;
            // In the background, this list is replaced by the new page. If the request throws, the
            // empty list stays, and onPostExecute shows nothing new.
            dComments = new ArrayList<DComment>();
            moreTextView.setText(getString(R.string.market_tips_more_loading));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            moreTextView.setText(getString(R.string.market_tips_more_result));
            // The more link is removed from the comment list once a page load finishes, whether or
            // not it succeeded.
            commentListView.removeView(moreTextView);

            if (result != TaskResult.OK) {
                commentPage = commentPage - 1;
            }
            // On failure or an empty page, showComments is not called, so the comments already on
            // screen stay.
            if (dComments != null && dComments.size() > 0) {
                showComments();
            }
        }

        @Override
        public String getName() {
            return "MoreCommentTaskListener";
        }
    };

    class MoreCommentListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One page at a time: a click while a page is loading is ignored.
            if (moreCommentTask != null && moreCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            // A new task is built for each click, because a started AsyncTask cannot be executed
            // again.
            moreCommentTask = new CommtentTask();
            moreCommentTask.setListener(MoreCommentTaskListener);
            moreCommentTask.execute();
        }

    }

    /**
     * Handles the first comment page. The list is cleared, then either filled from dComments with
     * the more link made visible, or given the empty-result layout. An HttpException skips the
     * assignment, so a still-null list also takes the empty branch.
     */
    private TaskListener CommentTaskListener = new TaskAdapter() {
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            commentListView.removeAllViews();

            if (dComments != null && dComments.size() > 0) {
                showComments();
                // The more link appears only when the first page had comments.
                moreTextView.setVisibility(View.VISIBLE);
            } else {
                commentListView.removeAllViews();
                View noneCommentView = viewInflater.inflate(R.layout.ctrl_market_result_none, null);
                commentListView.addView(noneCommentView);
            }
        }

        @Override
        public String getName() {
            return "CommentTaskListener";
        }
    };

    private class CommtentTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                NCommentManager manager = new NCommentManager();
                // Uses commentPage as it stands; only MoreCommentTaskListener changes it, and it
                // does so before the request starts (and after it, if it failed).
                dComments = manager.getDComments(dBook.bookid, commentPage);
            } catch (HttpException e) {
                return TaskResult.IO_ERROR;
            }

            return TaskResult.OK;
        }

    }

    /**
     * A guess list that is still null, as after an HttpException, shows the network toast; an
     * empty list goes to showGuess and its empty layout.
     */
    private TaskListener GuessTaskListener = new TaskAdapter() {

        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);

            if (guessDBooks == null) {
                ShowNetWorkError();
            } else {
                showGuess();
            }
        }

        @Override
        public String getName() {
            return "GuessTaskListener";
        }

    };

    private class GuessTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                NRecBookManager manager = new NRecBookManager();
                guessDBooks = manager.getBooks(dBook.bookid);
            } catch (HttpException e) {
                return TaskResult.IO_ERROR;
            }

            return TaskResult.OK;
        }

    }

    /**
     * Opens WebActivity with a search address built by appending the book name, passed under the
     * "url" extra.
     */
    class OnlineListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BookDetailActivity.this, WebActivity.class);
            String url = "http://books.example/#/search/"+dBook.name;
            intent.putExtra("url", url);
            BookDetailActivity.this.startActivity(intent);
        }

    }

    class ShareListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String downUrl = MobclickAgent.getConfigParams(CoreApplication.mContext, "down_url");
            // Share text is the intro cut by StringUtil.subString to 80 with an empty suffix,
            // followed by the download address read from the online config parameter down_url.
            String content = StringUtil.subString(dBook.intro, 80, "") + downUrl;
            ImageManager imageManager = new ImageManager(ImageConfig.EnumImageType.Cover);
            Bitmap bitmap = imageManager.directImage(dBook.image);
            String appID = "Android";
            UMSocialService mController = UMServiceFactory.getUMSocialService(appID, RequestType.SOCIAL);
            mController.setShareContent(content);

            // The cover is attached only when a bitmap came back; otherwise the text is shared
            // alone.
            if (bitmap != null) {
                UMImage shareImage = new UMImage(BookDetailActivity.this, bitmap);
                mController.setShareImage(shareImage);
            }

            mController.openShare(BookDetailActivity.this, false);
        }

    }

    /**
     * Sends the same intro-plus-download-address text as ShareListener, but through the system
     * share chooser, with this activity's title as the chooser title.
     */
    class RecommendListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String downUrl = MobclickAgent.getConfigParams(CoreApplication.mContext, "down_url");
            String content = StringUtil.subString(dBook.intro, 80, "") + downUrl;
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain"); // 纯文本
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, BookDetailActivity.this.getString(R.string.share_subject));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(intent, getTitle()));
        }

    }

    /**
     * Opens the author's book list with a DHotAuthor that carries only the name, then finishes
     * this page so that back does not return to it.
     */
    class AuthorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DHotAuthor author = new DHotAuthor();
            author.name = dBook.author;
            Intent intent = new Intent(BookDetailActivity.this, AuthorBooksActivity.class);
            intent.putExtra("author", author);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and MobclickAgent.onPause below are called as a pair for
        // each period the page is visible.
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
