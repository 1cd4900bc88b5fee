/*
 * Runs one activity the way Android would, taps through views named in system properties and saves
 * the last screen as a PNG. The intent is built from the properties, with its extras parsed by
 * putExtra and model. Each tap either follows the activity the tap started or waits about a second
 * on the same screen. settle runs before and after the taps so that looper tasks and background
 * work finish before the decor view is measured, laid out and drawn into a bitmap at the display's
 * pixel size.
 */
package com.evreno.wanjuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirotro.framework.network.manager.NBaseManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import stubs.server.MarketServer;
import stubs.server.StubServer;

/**
 * The start command (README): runs the app under Robolectric the way Android would and writes
 * target/<Activity>.png. System properties:
 * start.activity  the activity class (default: the launcher, com.evreno.wanjuan.ShelfActivity);
 * start.action    an intent action;
 * start.clicks    texts of views to tap in turn, separated by ';' (a tap that opens a screen
 *                 goes on there; the PNG is of the last screen);
 * start.extras    name=value extras separated by ';'. A value is a string, or int:5, long:5,
 *                 boolean:true, or a model: DBook:3 / DCategory:11 / DAlbum:1 (that entry of the
 *                 stand-in catalogue), DHotAuthor:name, or Model{json} with the model's fields.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		StubServer.start();
		// a device with its SD card in (the book downloads and the update go there)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String name = System.getProperty("start.activity", "");
		// An unset or empty start.activity falls back to the launcher screen, so with no
		// properties the shelf is what gets drawn.
		if (name.isEmpty()) name = ShelfActivity.class.getName();
		Intent intent = new Intent();
		intent.setClassName(RuntimeEnvironment.getApplication(), name);
		String action = System.getProperty("start.action", "");
		if (!action.isEmpty()) intent.setAction(action);
		String extras = System.getProperty("start.extras", "");
		// The lookahead skips a ';' that a '}' follows with no '{' in between, so a ';' inside a
		// JSON model stays in its extra. For example, b=DBook{"name":"a;b"};n=int:2 splits into
		// two entries. An empty property gives one empty entry, which the '=' check drops.
		for (String extra : extras.split(";(?![^{]*})")) {
			int eq = extra.indexOf('=');
			// Entries without '=' or starting with '=' are skipped. Only the key is trimmed, and
			// everything after the first '=' is kept, so a value may itself contain '='.
			if (eq > 0) putExtra(intent, extra.substring(0, eq).trim(), extra.substring(eq + 1));
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		// setup() drives the activity through create, start, resume and visible before anything is
		// tapped.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		// start.clicks: texts of views to tap in turn, as a user would (';' between); a tap that
		// opens a screen goes on there, and the text of a list row taps the row
		for (String text : System.getProperty("start.clicks", "").split(";")) {
			// The split of an unset property yields one empty string, and stray separators do too;
			// both tap nothing.
			if (text.isEmpty()) continue;
			// The search always starts at the current activity's decor view, so after a screen
			// change the next text is looked up on the new screen.
			View view = find(activity.getWindow().getDecorView(), text);
			if (view == null) throw new IllegalArgumentException("no view shows " + text);
			tap(view);
			shadowOf(Looper.getMainLooper()).idle();
			// Under Robolectric startActivity only records the intent, and this call takes it off
			// the queue. The script therefore builds the next activity itself, and an intent with
			// no component is not followed.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// type is reassigned so the PNG is named after the last screen reached, not the
				// first.
				type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				activity = Robolectric.buildActivity(type, next).setup().get();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			} else {
				// a second, as a user takes before the next tap
				for (int i = 0; i < 20; i++) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(50);
				}
			}
		}
		settle();

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		View decor = activity.getWindow().getDecorView();
		// The decor is measured and laid out by hand at the display size before drawing. With the
		// class qualifiers w360dp-h640dp at hdpi (1.5x) that is 540 by 960 pixels.
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and a missing target folder makes the
		// FileOutputStream throw.
		File png = new File("target", type.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("StartApp: " + intent + " " + intent.getExtras() + " -> " + png.getAbsolutePath());
	}

	/**
	 * Depth-first search in child order. It returns the first TextView, which includes Buttons,
	 * whose whole text equals the given one; a partial match does not count.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * A row of an AdapterView has to go through performItemClick to reach the list's
	 * OnItemClickListener. So the method climbs from the view until some ancestor's parent is an
	 * AdapterView and taps that row at its position and id. Only if the climb ends without finding
	 * one, when a parent is no longer a View, is the view itself clicked.
	 */
	private static void tap(View view) {
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/** Runs the main looper until its tasks, the background tasks and the covers are done. */
	static void settle() throws InterruptedException {
		// quiet counts consecutive rounds that began with an idle looper; any pending task resets
		// it to 0.
		int quiet = 0;
		// The loop stops after 20 quiet rounds in a row (about a second) or after 200 rounds
		// (about ten seconds of real time) at the latest.
		for (int i = 0; i < 200 && quiet < 20; i++) {
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The real sleep gives background threads time to post results, since idleFor only
			// advances the looper's clock.
			Thread.sleep(50);
		}
	}

	private static void putExtra(Intent intent, String key, String value) throws Exception {
		// A prefix ends at the first ':' or '{', whichever comes first.
		int colon = value.indexOf(':');
		int brace = value.indexOf('{');
		// For example, "int:5" gives kind "int" and rest "5". "DBook:3" gives "DBook" and "3".
		// "DBook{...}" gives "DBook" and "{...}", because the ':' inside the JSON comes after the
		// brace. "hello" gives an empty kind.
		String kind = colon > 0 && (brace < 0 || colon < brace) ? value.substring(0, colon)
				: brace > 0 ? value.substring(0, brace) : "";
		// The ':' after the kind is skipped only when it is there, so a '{' stays as the first
		// character of the JSON.
		String rest = kind.isEmpty() ? value : value.substring(kind.length() + (value.charAt(kind.length()) == ':' ? 1 : 0));
		switch (kind) {
		// A malformed number throws NumberFormatException and stops the run.
		case "int": intent.putExtra(key, Integer.parseInt(rest)); return;
		case "long": intent.putExtra(key, Long.parseLong(rest)); return;
		case "boolean": intent.putExtra(key, Boolean.parseBoolean(rest)); return;
		case "DBook": case "DCategory": case "DAlbum": case "DHotAuthor":
			intent.putExtra(key, model(kind, rest));
			return;
		// An unknown prefix puts the whole value, colon included, as a string, so "a:b" arrives as
		// "a:b".
		default: intent.putExtra(key, value);
		}
	}

	/** A model filled from JSON ({...}) or from its entry in the stand-in catalogue. */
	private static Parcelable model(String kind, String ref) throws Exception {
		JSONObject json;
		if (ref.startsWith("{")) {
			json = new JSONObject(ref);
		} else if (kind.equals("DHotAuthor")) {
			json = new JSONObject().put("name", ref);
		} else {
			// Each model kind maps to its catalogue array and the key that holds its id, for
			// example DCategory to "categories" and "cid".
			String list = kind.equals("DBook") ? "books" : kind.equals("DCategory") ? "categories" : "albums";
			String id = kind.equals("DBook") ? "bookid" : kind.equals("DCategory") ? "cid" : "albumid";
			json = MarketServer.find(MarketServer.catalogue().getJSONArray(list), id, ref);
			if (json == null) throw new IllegalArgumentException("no " + kind + " " + ref + " in the catalogue");
			if (kind.equals("DBook")) {
				// A book also gets an image URL built from its id, so its cover can be fetched.
				json.put("image", "http://api.books.example/cover/" + ref + ".png");
			}
		}
		if (kind.equals("DBook")) return NBaseManager.parseBook(json);
		// Other kinds are built through a public no-argument constructor and filled only through
		// public fields whose names match JSON keys.
		Object model = Class.forName("com.mirotro.framework.data.model." + kind).getConstructor().newInstance();
		for (Field f : model.getClass().getFields()) {
			if (!json.has(f.getName())) continue;
			Object v = json.get(f.getName());
			// int and long fields need JSON numbers, or the cast throws. Every other field gets
			// String.valueOf of the value, so only String-compatible fields take it.
			f.set(model, f.getType() == int.class ? ((Number) v).intValue()
					: f.getType() == long.class ? ((Number) v).longValue() : (Object) String.valueOf(v));
		}
		return (Parcelable) model;
	}
}
