package com.adsmogo.adapters.api;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the ad's WebView. A WebView without one drops the page's JavaScript alerts;
 * with it they get the default handling.
 */
class AdWebChromeClient extends WebChromeClient {
}
