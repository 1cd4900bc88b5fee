package com.evreno.wanjuan;

import android.app.Activity;

/**
 * PLACEHOLDER so the market screens compile: the download manager screen is issue 3's, which
 * replaces this file.
 */
public class DownLoadActivity extends Activity {
}
