package com.evreno.wanjuan;

import android.app.Activity;

/*
 * PLACEHOLDERS so the shelf and the market lists compile while the book detail and web page
 * screens (issue 3) are left out of the build: the lists and the shelf only name these classes in
 * their Intents. Issue 3 deletes this file when it builds the real BookDetailActivity.java and
 * WebActivity.java.
 */
class BookDetailActivity extends Activity {
}

class WebActivity extends Activity {
}
