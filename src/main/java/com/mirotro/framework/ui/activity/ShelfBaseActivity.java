/*
 * Base activity for the bookshelf screens, built like the market base but with its own frame
 * layout and buttons for the market and for local books. onCreate sets the frame through
 * Activity's int overload, finds the title, the buttons and the panel, creates the progress
 * dialog, then re-applies the title. By default the View overloads of setContentView add subclass
 * content to the panel with full-size LinearLayout params.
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

import com.evreno.wanjuan.R;
import com.mirotro.framework.ui.controls.ProgressDialog;

/**
 * <b>功能描述：</b>书架基类Activity，提供公用的方法和属性<br>
 */
public class ShelfBaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Unlike the other fields this one is public, so code outside the activity can reach its
	 * progress dialog.
	 */
	public ProgressDialog pDialog;
	protected ImageView appImageView;
	protected TextView titleTextView;
	protected Button marketButton;// 跳转到书城
	protected Button menuButton;
	protected ViewGroup panelViewGroup; // 内容区域的layout
	protected ViewGroup rightPanelViewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shelf_base);
		titleTextView = (TextView) findViewById(R.id.title);
		marketButton = (Button) findViewById(R.id.meun_market);
		menuButton = (Button) findViewById(R.id.menu_localbooks);
		panelViewGroup = (ViewGroup) findViewById(R.id.panel);
		pDialog = new ProgressDialog(this);
		this.setTitle(this.getTitle());
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setContentView(View view) {
		// Both checks stop a call made before onCreate has found the panel from throwing; in that
		// case the view is not shown at all.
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
			// The title is read back after super.setTitle has stored it, so the bar and the window
			// title match.
			String str = (String) ShelfBaseActivity.this.getTitle();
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

		if (networkInfo == null || !networkInfo.isConnected()) { // 未连接网络
			netState = false;
		} else if (networkInfo.isRoaming()) { // 正在漫游

		}
		return netState;

	}
}
