/*
 * Quick-settings dialog for the reader with three sliders: font size, line spacing and brightness.
 * show builds the layout and loads current values from the preference classes. Each listener
 * records the value only while the user drags, then on release writes it to its preference and
 * asks ReadActivity to redraw. All three listeners share one startSeek flag.
 */
package com.mirotro.framework.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.widget.SeekBar;

import com.evreno.wanjuan.R;
import com.evreno.wanjuan.ReadActivity;
import com.mirotro.framework.ui.view.preference.BrightnessPreference;
import com.mirotro.framework.ui.view.preference.FontPreference;

public class FontDialog extends Dialog {
	private SeekBar fontSizeBar;
	private SeekBar lineSpacingBar;
	private SeekBar brightnessBar;

	private int fontSizeProgress = 0;
	private int lineSpacingProgress = 0;
	private int brightnessProgress = 0;

	/**
	 * True between the start and stop of a touch drag. onProgressChanged ignores changes outside a
	 * drag, so the setProgress calls in show are not taken as user input.
	 */
	private boolean startSeek = false;

	private ReadActivity activity;

	public FontDialog(Context context, int theme, ReadActivity readActivity) {
		super(context, theme);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		activity = readActivity;

	}

	public FontDialog(Context context, ReadActivity readActivity) {
		this(context, R.style.Theme_Dialog_Base, readActivity);
	}

	public void show() {
		// The layout is inflated on every show, so the bars always start from the saved
		// preferences.
		super.setContentView(R.layout.dlg_font_quick_setting);
		fontSizeBar = (SeekBar) this.findViewById(R.id.font_size);
		lineSpacingBar = (SeekBar) this.findViewById(R.id.line_gap);
		brightnessBar = (SeekBar) this.findViewById(R.id.brightness);

		// Ranges are 0–70 for font size, 0–24 for line spacing and 0–255 for brightness.
		fontSizeBar.setMax(70);
		lineSpacingBar.setMax(24);
		brightnessBar.setMax(255);

		fontSizeBar.setProgress(FontPreference.getFontSize(activity));
		lineSpacingBar.setProgress(FontPreference.getLineSpacing());
		brightnessBar.setProgress(BrightnessPreference.getBright());

		fontSizeBar.setOnSeekBarChangeListener(new FontSizeListener());
		lineSpacingBar.setOnSeekBarChangeListener(new LineSpacingListener());
		brightnessBar.setOnSeekBarChangeListener(new BrightNessListener());

		super.show();
	}

	public class BrightNessListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			if (startSeek) {
				brightnessProgress = progress;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			startSeek = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			startSeek = false;
			// The value applied is the last progress seen during a drag; each such field starts at
			// 0.
			int bright = brightnessProgress;

			// Values below 20 are ignored: releasing at 15 leaves the stored brightness and the
			// page unchanged.
			if (bright >= 20) {
				BrightnessPreference.setBright(bright);
				activity.drawCanvas();
			}
		}

	}

	public class FontSizeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			if (startSeek) {
				fontSizeProgress = progress;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			startSeek = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			startSeek = false;
			int size = fontSizeProgress;

			// Sizes below 6 are ignored: releasing at 5 changes nothing, while at 6 the size is
			// saved and the page redrawn.
			if (size >= 6) {
				FontPreference.setFontSize(size);
				activity.drawCanvas();
			}
		}

	}

	public class LineSpacingListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			if (startSeek) {
				lineSpacingProgress = progress;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			startSeek = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			startSeek = false;
			int spacing = lineSpacingProgress;
			// Line spacing has no lower limit, so any value from 0 to 24 is saved.
			FontPreference.setLineSpacing(spacing);
			activity.drawCanvas();
		}

	}
}
