/*
 * Shows the books on the shelf in a grid. Each time the screen comes to the front, it reads the
 * books through DShelfManager and binds them with a fresh ShelfAdapter. The market button is
 * inherited from ShelfBaseActivity and opens WebActivity. The MobclickAgent calls in onResume and
 * onPause follow the activity's lifecycle for usage statistics.
 */
package com.evreno.wanjuan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.mirotro.framework.data.manager.DShelfManager;
import com.mirotro.framework.ui.activity.IActivity;
import com.mirotro.framework.ui.activity.ShelfBaseActivity;
import com.mirotro.framework.ui.adapter.ShelfAdapter;

/**
 * 书架: the launcher. The books on the shelf in a grid, read again on every resume; the market
 * button opens the store home page.
 */
public class ShelfActivity extends ShelfBaseActivity implements IActivity {
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns on MobclickAgent's error reporting for this screen.
		MobclickAgent.onError(this);
		SetTitle(getString(R.string.shelf_title));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_shelf, null);
		setContentView(view);
		// gridView must be set here, because onResume fills it.
		gridView = (GridView) view.findViewById(R.id.shelf_grid);
		marketButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ShelfActivity.this, WebActivity.class));
			}
		});
	}

	public void SetTitle(CharSequence title) {
		setTitle(title);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A new adapter is built on each resume, so shelf changes made while another screen was on
		// top show up.
		gridView.setAdapter(new ShelfAdapter(new DShelfManager().getShelfBooks()));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
