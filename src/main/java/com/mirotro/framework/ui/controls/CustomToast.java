/*
 * Creates one short Toast up front with empty text; setText and setDuration change that same
 * Toast, so when several setText calls come before show, only the last text is shown.
 */
package com.mirotro.framework.ui.controls;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short message: a Toast with its text and duration set apart from its creation.
 */
public class CustomToast {
	private final Toast toast;

	public CustomToast(Context context) {
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	public void setText(CharSequence text) {
		toast.setText(text);
	}

	/** Toast.LENGTH_LONG shows long; any other value shows short. */
	public void setDuration(int duration) {
		toast.setDuration(duration);
	}

	public void show() {
		toast.show();
	}
}
