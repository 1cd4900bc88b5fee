/*
 * A Dialog with no title whose whole content is the ctrl_progress_dialog layout; the title feature
 * must be requested before setContentView, or Android throws.
 */
package com.mirotro.framework.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.evreno.wanjuan.R;

/**
 * The "loading" dialog the screens show while their first request runs.
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ctrl_progress_dialog);
	}
}
