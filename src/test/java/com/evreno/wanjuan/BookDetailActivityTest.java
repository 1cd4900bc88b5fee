/*
 * Tests BookDetailActivity, which is launched with a DBook in the "book" extra and loads that
 * book's details, comments and guesses from the StubServer. The tests check what the screen shows,
 * the intents its buttons start, comment paging through the "more" footer, and closing when the
 * extra is missing. The server is started once for the class. Loading happens off the main thread,
 * so waitFor idles the main looper and polls until the views show the expected content.
 */
package com.evreno.wanjuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.data.model.DHotAuthor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Job 7: the book detail screen over the stand-in server; and a missing "book" extra. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		// Once per class; the paging test restarts it after making a request fail.
		StubServer.start();
	}

	/**
	 * Idles first and then checks, sleeping 50 ms only while the condition is unmet, so the wait
	 * is capped at about 10 seconds over 200 rounds.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		for (int i = 0; i < 200 && !ok; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ok = done.getAsBoolean();
			Thread.sleep(ok ? 0 : 50);
		}
		assertTrue(ok);
	}

	/** The TextView under root that shows text, or null. */
	static TextView text(View root, String text) {
		// A depth-first search that returns the first match in pre-order; text must match exactly.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static BookDetailActivity open(int bookid) {
		DBook book = new DBook();
		// Only bookid is set, so the author, comments and links the tests expect all have to come
		// from the server.
		book.bookid = bookid;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
		intent.putExtra("book", book);
		return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
	}

	@Test
	public void detailShowsBookTagsCommentsGuessesAndLinks() throws Exception {
		BookDetailActivity activity = open(1);
		ShadowActivity shadow = shadowOf(activity);
		ViewGroup comments = activity.findViewById(R.id.book_detail_comments);
		ViewGroup guess = activity.findViewById(R.id.book_detail_guess);
		// The first comment page adds 8 rows; the guess list is filled separately, so both are
		// waited for.
		waitFor(() -> comments.getChildCount() == 8 && text(guess, "寒江雪") != null);
		assertEquals("林远山", ((TextView) activity.findViewById(R.id.book_detail_author)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.book_detail_content).getVisibility());
		View links = activity.findViewById(R.id.book_detail_down_url);
		assertTrue(text(links, "TXT (GBK)") != null && text(links, "ZIP") != null);

		// the "more" footer appends page 2 (3 more comments)
		TextView more = activity.findViewById(R.id.footer_title_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Page 2 adds 3 rows: 8 + 3 = 11.
		waitFor(() -> comments.getChildCount() == 11);
		assertTrue(text(comments, "推荐给朋友了。") != null);

		text(activity.findViewById(R.id.book_detail_tags), "武侠").performClick();
		// getNextStartedActivity returns started intents in order and removes each one, so every
		// click is checked against its own intent.
		Intent tag = shadow.getNextStartedActivity();
		assertEquals(TagBooksActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("武侠", tag.getStringExtra("tag"));

		text(guess, "寒江雪").performClick();
		Intent other = shadow.getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(2, ((DBook) other.getParcelableExtra("book")).bookid);

		activity.findViewById(R.id.book_recommend).performClick();
		// The recommend button starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("少年携一柄青锋剑下山"));
		activity.findViewById(R.id.book_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());

		activity.findViewById(R.id.book_online).performClick();
		assertEquals("http://books.example/#/search/青锋录", shadow.getNextStartedActivity().getStringExtra("url"));
		activity.findViewById(R.id.book_detail_author).performClick();
		Intent author = shadow.getNextStartedActivity();
		assertEquals("林远山", ((DHotAuthor) author.getParcelableExtra("author")).name);
		// Opening the author's list also finishes this activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedCommentPageIsAskedAgainAndATapWhileOneLoadsIsIgnored() throws Exception {
		BookDetailActivity activity = open(1);
		ViewGroup comments = activity.findViewById(R.id.book_detail_comments);
		TextView more = activity.findViewById(R.id.footer_title_more);
		waitFor(() -> comments.getChildCount() == 8 && more.getVisibility() == View.VISIBLE);
		System.setProperty("http.proxyPort", "1"); // page 2 fails: nothing answers
		more.performClick();
		// The footer going back to its idle text marks the failed request as finished.
		waitFor(() -> activity.getString(R.string.market_tips_more_result).contentEquals(more.getText()));
		// With the server restarted, the same page 2 can be asked for again and succeed.
		StubServer.start();
		more.performClick();
		more.performClick();
		Thread.sleep(1000); // both taps' requests would be done before either page is shown
		// The count must settle at 11; if the second tap were not ignored, a second page of 3
		// would take it to 14.
		waitFor(() -> comments.getChildCount() == 11);
	}

	@Test
	public void missingBookClosesWithToast() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
		BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		// Without the extra the activity finishes at once and shows the book_error toast.
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.book_error), ShadowToast.getTextOfLatestToast());
	}
}
