/*
 * Robolectric tests for book downloads, from the detail screen's link or a stored record to a file
 * on the shelf, and for the download manager screen and queue. download() stores a DDownLoadTask
 * and optionally hands its id to CoreApplication.mDownLoadManager, which fetches from the stub
 * server. Each test then polls with waitFor, running the main looper, until the shelf, the store
 * or the manager's counters show the result. row() finds a task's list row by its id tag, and
 * served() fetches the same URL again to get the expected bytes.
 */
package com.mirotro.framework.file.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evreno.wanjuan.BookDetailActivity;
import com.evreno.wanjuan.DownLoadActivity;
import com.evreno.wanjuan.R;
import com.evreno.wanjuan.ShelfActivity;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.manager.DDownLoadTaskManager;
import com.mirotro.framework.data.manager.DShelfManager;
import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.data.model.DDownLoadTask;
import com.mirotro.framework.data.model.DShelf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Jobs 8 (book download to the shelf) and 9 (download manager screen), and the rules they rest on:
 * status changes, pause and resume position, the guessed charset, the receiver's messages, errors.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {

	/**
	 * Runs before each test. The mounted SD card state puts downloads on external storage, where
	 * the pause test looks for the partial file.
	 */
	@Before
	public void setUp() throws Exception {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		// Up to 300 rounds of 50 ms, about fifteen seconds, before the assertion fails. This is
		// longer than the web tests because whole files are downloaded.
		for (int i = 0; i < 300 && !ok; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ok = done.getAsBoolean();
			Thread.sleep(ok ? 0 : 50);
		}
		assertTrue(ok);
	}

	/** A stored download record of book "name" from url, queued in the process's manager. */
	static long download(String name, String url, boolean start) {
		DDownLoadTask task = new DDownLoadTask();
		// The download id comes from the URL's hash, so two records for one URL share it. The
		// value may be negative.
		task.res_downid = url.hashCode();
		task.res_name = name;
		task.res_url = url;
		// The id the store returns is the one used everywhere else: the manager's addTask, row
		// tags and findById.
		long id = new DDownLoadTaskManager().addTask(task);
		// With start false the record is only stored. The screen lists it, but nothing is fetched
		// until the manager's addTask receives it.
		if (start) CoreApplication.mDownLoadManager.addTask(id);
		return id;
	}

	static DShelf shelved(String name) {
		// Linear scan by name that returns the first match, or null while the book is not shelved
		// yet.
		for (DShelf shelf : new DShelfManager().getShelfBooks()) {
			if (name.equals(shelf.name)) return shelf;
		}
		return null;
	}

	static DownLoadActivity downLoadScreen() {
		DownLoadActivity activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		// Idling once lets the list adapter receive the stored tasks before the test reads rows.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static View row(DownLoadActivity activity, long id) {
		// the screen's next frames lay out the rows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// findViewWithTag compares with equals, and the long id is boxed to a Long. A row tagged
		// with an Integer of the same value would not be found.
		return activity.findViewById(R.id.download_list).findViewWithTag(id);
	}

	static byte[] served(String url) throws Exception {
		// A second, independent fetch of the URL, used as the expected file content.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void detailLinkDownloadsBookOntoTheShelf() throws Exception {
		DBook book = new DBook();
		book.bookid = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
		intent.putExtra("book", book);
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		ViewGroup links = detail.findViewById(R.id.book_detail_down_url);
		// The download links arrive asynchronously after setup, so the test waits for the first
		// one.
		waitFor(() -> links.getChildCount() > 0);
		((ViewGroup) links.getChildAt(0)).getChildAt(0).performClick(); // TXT (GBK)
		// The toast is the book's name followed by the download_added string.
		assertEquals("青锋录" + detail.getString(R.string.download_added), ShadowToast.getTextOfLatestToast());

		waitFor(() -> shelved("青锋录") != null);
		DShelf shelf = shelved("青锋录");
		// A GBK text is expected to be stored as GB18030, the larger charset that contains GBK.
		assertEquals("GB18030", shelf.encoding);
		assertArrayEquals(served("http://files.example/books/1-gbk.txt"), Files.readAllBytes(new File(shelf.path).toPath()));
		// A finished task leaves the store, so it no longer appears as a download.
		assertTrue(new DDownLoadTaskManager().getDownLoads().isEmpty());

		ShelfActivity launcher = Robolectric.buildActivity(ShelfActivity.class).setup().get();
		GridView grid = launcher.findViewById(R.id.shelf_grid);
		assertEquals("青锋录", ((DShelf) grid.getAdapter().getItem(0)).name);
	}

	@Test
	public void downLoadScreenShowsProgressPausesContinuesAndDeletes() throws Exception {
		String url = "http://files.example/books/2-gbk.txt?kb=2048";
		long id = download("寒江雪", url, true);
		long other = download("刀客行", "http://files.example/books/3-gbk.txt", false);
		DownLoadActivity activity = downLoadScreen();
		DDownLoadTaskManager store = new DDownLoadTaskManager();
		// progress reaches the row through DownLoadReceiver
		waitFor(() -> !"0%".equals(((TextView) row(activity, id).findViewById(R.id.down_loading_precent)).getText().toString()));
		ListView list = activity.findViewById(R.id.download_list);

		// pause: stored status 1 and position, the row's pause icon, the file stops growing
		list.performItemClick(row(activity, id), 1, id);
		assertEquals(1, store.findById(id).res_status);
		assertEquals(View.VISIBLE, row(activity, id).findViewById(R.id.down_state_pause).getVisibility());
		long paused = store.findById(id).res_download_len;
		File file = new File(Environment.getExternalStorageDirectory(), "wanjuan/books/2-gbk.txt");
		// After 100 ms any write in progress has finished. The file length then must not change
		// over the next 300 ms, and it stays below the full length.
		Thread.sleep(100);
		long stopped = file.length();
		Thread.sleep(300);
		// The stored position may trail the file because bytes can land after it is saved, hence
		// <= rather than equals.
		assertTrue(paused > 0 && paused <= stopped && stopped < store.findById(id).res_length);
		assertEquals(stopped, file.length());

		// continue: status 0, resumes from the position, completes with the whole file on the shelf
		list.performItemClick(row(activity, id), 1, id);
		assertEquals(0, store.findById(id).res_status);
		waitFor(() -> shelved("寒江雪") != null);
		// The finished file must match the served bytes exactly, so resuming neither repeats nor
		// skips any part.
		assertArrayEquals(served(url), Files.readAllBytes(new File(shelved("寒江雪").path).toPath()));
		// The completed task leaves the list, and only the unstarted one remains.
		assertEquals(1, list.getAdapter().getCount());

		// delete one (confirmed), then delete all
		list.getOnItemLongClickListener().onItemLongClick(list, row(activity, other), 0, other);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(null, store.findById(other));
		download("孤城月", "http://files.example/books/6-gbk.txt", true);
		// A fresh screen is built so that it lists the newly started task.
		DownLoadActivity again = downLoadScreen();
		again.findViewById(R.id.download_delete_all).performClick();
		ListView all = again.findViewById(R.id.download_list);
		waitFor(() -> all.getAdapter().getCount() == 0 && !again.progressDialog.isShowing());
		assertTrue(store.getDownLoads().isEmpty());
		// The wait gives a cancelled download time to finish anyway. Deleting all must mean the
		// book never reaches the shelf.
		Thread.sleep(300);
		assertEquals(null, shelved("孤城月"));
	}

	@Test
	public void encodingIsGuessedAndArchivesAreUnpacked() throws Exception {
		download("utf8", "http://files.example/books/10-utf8.txt?kb=32", true);
		download("zip", "http://files.example/books/11.zip?kb=32", true);
		waitFor(() -> shelved("utf8") != null && shelved("zip") != null);
		assertEquals("UTF-8", shelved("utf8").encoding);
		// The text inside the archive is also given a guessed charset, here GB18030.
		assertEquals("GB18030", shelved("zip").encoding);
		File text = new File(shelved("zip").path);
		assertEquals("11.txt", text.getName());
		// The archive is replaced by its extracted text, which is named after the archive, in the
		// same folder.
		assertTrue(text.length() > 0 && !new File(text.getParentFile(), "11.zip").exists());
	}

	@Test
	public void receiverMessagesAndErrorsReachTheRows() throws Exception {
		// Not started, so only the broadcasts sent here change the row.
		long id = download("剑鸣秋水", "http://files.example/books/5-gbk.txt", false);
		DownLoadActivity activity = downLoadScreen();
		row(activity, id);
		// Type 0 is a progress message. The progress extra is sent as a long, and 50 shows as
		// "50%".
		Intent progress = new Intent("com.evreno.wanjuan.DownLoadActivity").putExtra("type", 0).putExtra("taskid", id)
				.putExtra("process_speed", "5kbps | 1K / 2K").putExtra("process_progress", 50L);
		activity.sendBroadcast(progress);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50%", ((TextView) row(activity, id).findViewById(R.id.down_loading_precent)).getText().toString());
		assertEquals("5kbps | 1K / 2K", ((TextView) row(activity, id).findViewById(R.id.down_loading_data)).getText().toString());
		// A type 1 message for the task removes its row from the list.
		activity.sendBroadcast(new Intent("com.evreno.wanjuan.DownLoadActivity").putExtra("type", 1).putExtra("taskid", id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) activity.findViewById(R.id.download_list)).getAdapter().getCount());

		// a dead link: stored status 2, the toast, and the row's failed icon (type 9)
		long dead = download("孤城月", "http://files.example/books/missing.txt", false);
		DownLoadActivity screen = downLoadScreen();
		// The row is laid out before the task starts, so the failure message has a row to update.
		row(screen, dead);
		CoreApplication.mDownLoadManager.addTask(dead);
		waitFor(() -> new DDownLoadTaskManager().findById(dead).res_status == 2);
		// The failure reaches the screen through the looper after the stored status changes, hence
		// the extra idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载地址失效，请切换地址下载!", ShadowToast.getTextOfLatestToast());
		View row = row(screen, dead);
		assertEquals(View.VISIBLE, row.findViewById(R.id.down_state_fail).getVisibility());
		assertEquals(screen.getString(R.string.down_error_tips), ((TextView) row.findViewById(R.id.down_loading_data)).getText().toString());
	}

	@Test
	public void failedAndDeletedTasksGiveUpTheirDownloadSlots() throws Exception {
		DownLoadManager manager = CoreApplication.mDownLoadManager;
		DDownLoadTaskManager store = new DDownLoadTaskManager();
		for (int i = 0; i < 6; i++) download("dead" + i, "http://files.example/books/gone" + i + ".txt", true);
		// All six dead downloads must reach stored status 2 before the big ones are added.
		waitFor(() -> store.getDownLoads().stream().allMatch(t -> t.res_status == 2));
		long[] running = new long[6];
		for (int i = 0; i < 6; i++) running[i] = download("big" + i, "http://files.example/books/" + (20 + i) + "-gbk.txt", true);
		// An empty queue means all six big tasks got a slot, which they could only do if the
		// failed tasks gave theirs up.
		waitFor(() -> manager.getQueueTaskCount() == 0);
		for (long id : running) manager.deleteTask(id);
		// six slots are the most at once: the next task starts only once they are given up
		download("next", "http://files.example/books/30-gbk.txt?kb=32", true);
		// If deleting did not free the slots, "next" would stay queued and this wait would time
		// out.
		waitFor(() -> shelved("next") != null);
	}

	@Test
	public void queuedTasksArePausedContinuedAndDeletedEachOnce() throws Exception {
		DownLoadManager manager = CoreApplication.mDownLoadManager;
		for (int i = 0; i < 6; i++) download("big" + i, "http://files.example/books/" + (40 + i) + "-gbk.txt?kb=8192", true);
		// Six downloads are running, which fills every slot, so the next three stay queued.
		waitFor(() -> manager.getDownLoadingTaskCount() == 6);
		long[] queued = new long[3];
		for (int i = 0; i < 3; i++) queued[i] = download("queued" + i, "http://files.example/books/" + (50 + i) + "-gbk.txt", true);
		// continuing a queued task adds no second copy; pausing it takes it off the queue
		manager.continueTask(queued[0]);
		// Three, not four: the task was already queued.
		assertEquals(3, manager.getQueueTaskCount());
		manager.pauseTask(queued[0]);
		assertEquals(2, manager.getQueueTaskCount());
		// A paused queued task is counted as pausing instead of queued.
		assertEquals(1, manager.getPausingTaskCount());
		manager.continueTask(queued[0]);
		assertEquals(3, manager.getQueueTaskCount());
		// pause all: every queued task is paused and the cancelled downloads give up their slots
		manager.pauseAllTask();
		assertEquals(0, manager.getQueueTaskCount());
		assertEquals(0, manager.getDownLoadingTaskCount());
		// Only the three queued tasks count as pausing. The six running downloads end up in
		// neither count.
		assertEquals(3, manager.getPausingTaskCount());
		manager.delAllTask();
		// Deleting everything empties all of the manager's lists, not only the paused ones.
		assertEquals(0, manager.getTotalTaskCount());
	}
}
