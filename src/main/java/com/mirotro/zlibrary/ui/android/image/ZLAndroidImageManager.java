package com.mirotro.zlibrary.ui.android.image;

/**
 * The reader's image manager; CoreApplication creates it at start and calls nothing of it.
 */
public class ZLAndroidImageManager {
}
