/*
 * Holds the Application handed to it in a final field and does nothing else with it.
 */
package com.mirotro.zlibrary.ui.android.library;

import android.app.Application;

/**
 * The reader's library: the application it runs in.
 */
public class ZLAndroidLibrary {
	private final Application myApplication;

	public ZLAndroidLibrary(Application application) {
		myApplication = application;
	}
}
