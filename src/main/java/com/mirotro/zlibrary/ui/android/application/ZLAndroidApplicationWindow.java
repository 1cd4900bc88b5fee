package com.mirotro.zlibrary.ui.android.application;

/**
 * The reader's main window; CoreApplication only declares a field of this type.
 */
public class ZLAndroidApplicationWindow {
}
