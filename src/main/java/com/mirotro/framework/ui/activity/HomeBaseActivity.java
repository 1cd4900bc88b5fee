/*
 * Base activity that shows subclass content inside a panel, copies the window title into a title
 * view, and reports whether a network connection is up. Nothing here assigns the protected views.
 * Until a subclass sets panelViewGroup and titleTextView, setContentView with a view and the title
 * copying do nothing.
 */
package com.mirotro.framework.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <b>功能描述：</b> 基类Activity，提供公用的方法和属性<br>
 */
public class HomeBaseActivity extends Activity implements View.OnClickListener {

	protected ImageView appImageView;
	protected TextView titleTextView;
	protected Button storeButton;// 跳转到书城
	protected Button menuButton;
	protected ViewGroup panelViewGroup;
	protected ViewGroup rightPanelViewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-applying the current title runs the override below, which copies the title into
		// titleTextView when that view exists.
		this.setTitle(this.getTitle());
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setContentView(View view) {
		if (view != null && panelViewGroup != null) {
			panelViewGroup.addView(view,
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (view != null && panelViewGroup != null) {
			panelViewGroup.addView(view, params);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (titleTextView != null) {
			String str = (String) HomeBaseActivity.this.getTitle();
			titleTextView.setText(str);
		}
	}

	/**
	 * 获取网络连接情况
	 */
	public boolean getNetWork() {
		boolean netState = true;
		ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();

		// No active network, or one that exists but is not connected, gives false; any connected
		// network gives true.
		if (networkInfo == null || !networkInfo.isConnected()) { // 未连接网络
			netState = false;
		} else if (networkInfo.isRoaming()) { // 正在漫游

		}
		return netState;

	}
}
