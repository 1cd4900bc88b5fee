/*
 * Hosts a JavaScript-enabled WebView that opens the URL from the intent, or a fixed reader address
 * when none is given, with toolbar buttons for shelf, home, back, forward, refresh and exit.
 * MyWebViewClient keeps navigation inside the view, shows webDialog while a page loads, and hides
 * it when loading finishes or fails. home and shelf set the clearHistory flag before loading. The
 * client then wipes the history at the next history update, so those pages start a fresh back
 * stack for the back key and the previous button.
 */
package com.evreno.wanjuan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.mirotro.framework.ui.controls.WebDialog;

public class WebActivity extends Activity {
    private WebView webView;
    private WebDialog webDialog;
    
    private View backView;
    private View homeView;
    private View previousView;
    private View forwardView;
    private View refreshView;
    private View shelfView;
    /**
     * One-shot flag set by home and shelf, then read and reset in
     * MyWebViewClient.doUpdateVisitedHistory.
     */
    private boolean clearHistory;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        this.setContentView(R.layout.activity_web);

        webDialog = new WebDialog(this);
        
        String url = getIntent().getStringExtra("url");
        webView = (WebView)findViewById(R.id.webview);

        backView = findViewById(R.id.bar_back_button);
        homeView = findViewById(R.id.home);
        previousView = findViewById(R.id.back);
        forwardView = findViewById(R.id.forward);
        refreshView = findViewById(R.id.refresh);
        shelfView = findViewById(R.id.bar_shelf_button);
        
        shelfView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shelf();
			}
		});
        
        homeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				home();
			}
		});
        
        previousView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				previous();
			}
		});
        
        forwardView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forward();
			}
		});
        
        refreshView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
        
        backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
        
        
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new MyWebViewClient());
        
        // A null or empty extra falls back to the reader's root address.
        if(url!=null && url.length()>0) {
            webView.loadUrl(url);
        } else {
        	webView.loadUrl("http://reader.example");
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks WebView history first. Example: open A, follow a link to B; the first
        // back returns to A, and the second finds no history and lets the default handling close
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	public void shelf() {
		// History is cleared once the new page is committed (doUpdateVisitedHistory); cleared
		// before the load, the page left would stay in the back stack.
		clearHistory = true;
		webView.loadUrl("http://reader.example/#/shelf");
	}

	public void home() {
		clearHistory = true;
		webView.loadUrl("http://reader.example");
	}
	/**
	 * Does nothing when there is no earlier page, and forward below likewise does nothing with no
	 * later page.
	 */
	public void previous() {
		if (webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
		}
	}
	public void forward() {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}
	public void refresh() {
		webView.reload();
	}
	public void exit() {
		this.finish();
	}

    
    @Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

	public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	webDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	webDialog.dismiss();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        	super.doUpdateVisitedHistory(view, url, isReload);
        	// The flag is reset first so only the first history update after home or shelf clears.
        	// Example: visit A then B, tap home; once home is committed, only home remains, so the
        	// back key finishes the activity.
        	if (clearHistory) {
        		clearHistory = false;
        		view.clearHistory();
        	}
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
        	// Dismisses here as well, so a failed load does not leave the loading dialog on
        	// screen.
        	webDialog.dismiss();
        }
    }
}
