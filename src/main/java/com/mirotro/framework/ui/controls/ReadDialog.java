/*
 * Menu dialog shown over the reading screen with six actions: font settings, seek, theme, bookmark
 * list, add bookmark and night mode. show inflates the layout and attaches the listeners. Every
 * listener first dismisses this dialog, then opens another dialog, calls into ReadActivity, or
 * changes stored state and redraws. Only the four-argument constructor sets the shelf, activity
 * and first line that these listeners use.
 */
package com.mirotro.framework.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.evreno.wanjuan.R;
import com.evreno.wanjuan.ReadActivity;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.manager.DBookMarkManager;
import com.mirotro.framework.data.model.DBookMark;
import com.mirotro.framework.data.model.DShelf;
import com.mirotro.framework.ui.view.preference.ThemePreference;

import java.text.DecimalFormat;
import java.util.Date;

public class ReadDialog extends Dialog {
	private View fontView;
	private View seekView;
	private View themeView;
	private View addMarkView;
	private View nightView;
	private View bookmarksView;

	public View dialogView;
	private DShelf dShelf;
	private ReadActivity readActivity;
	/**
	 * Text saved as the new bookmark's name.
	 */
	private String firstLine;

	public ReadDialog(Context context, DShelf shelf, ReadActivity activity, String firstLine) {
		this(context, R.style.Theme_Dialog_Base);
		dShelf = shelf;
		readActivity = activity;
		this.firstLine = firstLine;

	}

	public ReadDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public ReadDialog(Context context) {
		this(context, R.style.Theme_Dialog_Base);
	}

	public void show() {

		// The views are looked up on each show, after the content view is set.
		super.setContentView(R.layout.dlg_read_menu);
		themeView = this.findViewById(R.id.theme);
		seekView = this.findViewById(R.id.seek);
		bookmarksView = this.findViewById(R.id.bookmarks);
		fontView = this.findViewById(R.id.font);
		addMarkView = this.findViewById(R.id.addmark);
		nightView = this.findViewById(R.id.night);

		fontView.setOnClickListener(new FontListener());
		seekView.setOnClickListener(new SeekListener());
		themeView.setOnClickListener(new ThemeListener());
		bookmarksView.setOnClickListener(new BookMarksListener());
		addMarkView.setOnClickListener(new AddMarkListener());
		nightView.setOnClickListener(new NightListener());
		super.show();
	}

	public class AddMarkListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			dismiss();

			DBookMarkManager dBookMarkManager = new DBookMarkManager();

			final DBookMark dBookMark = new DBookMark();

			// The bookmark records the shelf's current startpoint as its position.
			dBookMark.shelfid = dShelf.id;
			dBookMark.startposition = dShelf.startpoint;
			dBookMark.name = firstLine;
			Date date = new Date();
			dBookMark.createdate = date.toLocaleString();
			// 阅读进度的百分比格式
			DecimalFormat percentFormat = new DecimalFormat("##0.00 ");

			// startpoint * 100L is computed in long arithmetic, then divided as a float by the
			// length. For example, startpoint 2500 and length 10000 give 25.0, which the pattern's
			// trailing space formats as "25.00 %".
			dBookMark.percent = ((percentFormat.format((float) (dShelf.startpoint * 100L) / dShelf.length))
					+ "%");

			dBookMarkManager.add(dBookMark);

			CustomToast customToast = new CustomToast(CoreApplication.mContext);
			customToast.setText("添加书签成功");
			customToast.setDuration(10);
			customToast.show();
		}
	}

	public class BookMarksListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			dismiss();
			readActivity.startMarks();
		}
	}

	public class ThemeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();
			// Sub-dialogs are built from getContext() and given readActivity so they can redraw
			// the page.
			ThemeDialog tDialog = new ThemeDialog(getContext(), readActivity);
			tDialog.show();

		}

	}

	public class SeekListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();

			SeekDialog seekDialog = new SeekDialog(getContext(), readActivity, dShelf);
			seekDialog.show();

		}

	}

	public class FontListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();
			FontDialog fDialog = new FontDialog(getContext(), readActivity);
			fDialog.show();

		}

	}

	public class NightListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();

			// Theme 6 acts as night mode. From 6 it returns to theme 0, and from any other theme
			// it switches to 6, so an earlier non-zero day theme is not restored.
			if (ThemePreference.getThemeMode() == 6) {
				ThemePreference.setTheme(0);
			} else {
				ThemePreference.setTheme(6);
			}
			// Redraws so the new theme shows at once.
			readActivity.drawCanvas();
		}
	}

}
