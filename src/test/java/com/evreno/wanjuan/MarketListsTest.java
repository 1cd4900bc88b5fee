/*
 * Tests the shelf screen and the market list screens (search, category, album, author, tag)
 * against StubServer. open() starts an activity with its one extra and waits until the book list
 * gets an adapter or a toast appears, which is how these screens report loads that succeed or
 * fail. books() counts list rows minus footer views. more() taps the "more" footer and waits for
 * its text to return to idle. waitFor advances the main looper in 50 ms steps with short real
 * sleeps, stopping at about 10 seconds of wall time.
 */
package com.evreno.wanjuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.manager.DShelfManager;
import com.mirotro.framework.data.model.DAlbum;
import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.data.model.DCategory;
import com.mirotro.framework.data.model.DHotAuthor;
import com.mirotro.framework.data.model.DShelf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Jobs 1 to 6: the shelf and the market book lists against the stand-in book market. */
@RunWith(RobolectricTestRunner.class)
public class MarketListsTest {

	@Before
	public void server() throws Exception {
		// Run before each test; two tests change http.proxyPort and rely on it.
		StubServer.start();
	}

	@Test
	public void startShowsShelfAndMarketButtonOpensStore() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CoreApplication);
		DShelf shelf = new DShelf();
		shelf.name = "青锋录";
		shelf.path = "/sdcard/wanjuan/qingfeng.txt";
		// The shelf record is saved before the activity starts, so its grid shows exactly that one
		// entry.
		new DShelfManager().add(shelf);

		ShelfActivity activity = Robolectric.buildActivity(ShelfActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.shelf_grid);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("青锋录", ((DShelf) grid.getAdapter().getItem(0)).name);

		activity.findViewById(R.id.meun_market).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void searchListsMatchingBooksAndOpensOne() {
		Activity activity = open(SearchBooksActivity.class, "keyword", "萧白");
		ListView list = list(activity);
		assertEquals(6, books(list));
		for (int i = 0; i < 6; i++) {
			assertEquals("萧白", ((DBook) list.getItemAtPosition(i)).author);
		}
		// Position 1 is the second book in the list.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("剑鸣秋水", ((DBook) detail.getParcelableExtra("book")).name);
	}

	@Test
	public void searchFailureShowsNetworkToast() {
		Activity activity = open(SearchBooksActivity.class, "keyword", "出错");
		// A failed search never sets an adapter and shows the network toast instead.
		assertNull(list(activity).getAdapter());
		assertEquals(activity.getString(R.string.sofeware_page_notfound_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryListsItsBooksAndItsSubCategories() {
		DCategory category = new DCategory();
		category.cid = 1;
		category.name = "小说";
		Activity activity = open(CategoryBooksActivity.class, "category", category);
		// The title comes from the category's name.
		assertEquals("小说", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(8, books(list(activity)));
		assertEquals("青锋录", ((DBook) list(activity).getItemAtPosition(0)).name);
	}

	@Test
	public void albumListsItsBooks() {
		DAlbum album = new DAlbum();
		album.albumid = 2;
		album.name = "星海书单";
		ListView list = list(open(AlbumBooksActivity.class, "album", album));
		assertEquals(3, books(list));
		assertEquals("星海远航", ((DBook) list.getItemAtPosition(0)).name);
	}

	@Test
	public void authorListsHisBooks() {
		DHotAuthor author = new DHotAuthor();
		author.name = "林远山";
		ListView list = list(open(AuthorBooksActivity.class, "author", author));
		assertEquals(3, books(list));
		assertEquals("刀客行", ((DBook) list.getItemAtPosition(2)).name);
	}

	@Test
	public void tagListsTaggedBooks() {
		ListView list = list(open(TagBooksActivity.class, "tag", "青春"));
		assertEquals(2, books(list));
		assertEquals("花开半夏", ((DBook) list.getItemAtPosition(0)).name);
	}

	@Test
	public void morePagesAppendUntilAnEmptyPage() {
		DCategory category = new DCategory();
		category.cid = 11;
		category.parentid = 1;
		category.name = "武侠";
		Activity activity = open(CategoryBooksActivity.class, "category", category);
		// For category 11, page 1 has 8 books, page 2 adds 1 (9 in all), and page 3 is empty. That
		// leaves 9, with no toast, so an empty page is not an error.
		assertEquals(8, books(list(activity)));
		more(activity);
		assertEquals(9, books(list(activity)));
		assertEquals("剑胆琴心", ((DBook) list(activity).getItemAtPosition(8)).name);
		more(activity);
		assertEquals(9, books(list(activity)));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedMorePageShowsToastAndAppendsNothing() {
		Activity activity = open(TagBooksActivity.class, "tag", "连载");
		assertEquals(8, books(list(activity)));
		// For this tag the second page fails, so the count stays at 8 and the network toast
		// appears.
		more(activity);
		assertEquals(8, books(list(activity)));
		assertEquals(activity.getString(R.string.sofeware_page_notfound_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedMorePageIsAskedAgainAndATapWhileOneLoadsIsIgnored() throws Exception {
		DCategory category = new DCategory();
		category.cid = 1;
		category.name = "小说";
		Activity activity = open(CategoryBooksActivity.class, "category", category);
		System.setProperty("http.proxyPort", "1"); // page 2 fails: nothing answers
		more(activity);
		// The server is restarted only after the failed page, so the count is still the first
		// page's 8.
		StubServer.start();
		assertEquals(8, books(list(activity)));
		activity.findViewById(R.id.footer_more).performClick();
		activity.findViewById(R.id.footer_more).performClick();
		Thread.sleep(1000); // both taps' requests would be done before either page is shown
		// One retried page of 7 gives 8 + 7 = 15; if both taps had loaded pages, the count would
		// go past 15.
		waitFor(() -> books(list(activity)) == 15);
	}

	@Test
	public void searchWithoutKeywordShowsNetworkToast() {
		// With a null extra, neither putExtra runs, so the intent carries no keyword.
		Activity activity = open(SearchBooksActivity.class, null, null);
		assertNull(list(activity).getAdapter());
		assertEquals(activity.getString(R.string.sofeware_page_notfound_net), ShadowToast.getTextOfLatestToast());
	}

	private static Activity open(Class<? extends Activity> type, String key, Object extra) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (extra instanceof String) intent.putExtra(key, (String) extra);
		// Only String and Parcelable extras are put; any other value is dropped.
		if (extra instanceof Parcelable) intent.putExtra(key, (Parcelable) extra);
		final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Waits on either outcome, because a failure shows a toast and never sets an adapter.
		waitFor(() -> list(activity).getAdapter() != null || ShadowToast.shownToastCount() > 0);
		return activity;
	}

	/** Taps the "more" footer and waits for its page. */
	private static void more(Activity activity) {
		final TextView footer = (TextView) activity.findViewById(R.id.footer_title_more);
		// footer_more is the clickable footer; footer_title_more is the text inside it.
		activity.findViewById(R.id.footer_more).performClick();
		// The footer returns to this text once a page load ends, whether it succeeded or failed.
		final String idle = activity.getString(R.string.market_tips_more_result);
		waitFor(() -> idle.contentEquals(footer.getText()));
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.book_list);
	}

	private static int books(ListView list) {
		// When a footer is added, ListView.getAdapter() wraps the list and counts the footer too;
		// with 9 books and 1 footer that is 10 - 1 = 9.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void waitFor(BooleanSupplier condition) {
		// A wall-clock deadline of 10 seconds; each round moves the looper clock 50 ms and sleeps
		// 20 ms real time so background threads make progress.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
