/*
 * Shows the background choices from ThemePreference in a grid. Tapping a cell stores its position
 * as the theme, rebinds the grid and redraws the reading activity. The dialog stays open after a
 * choice.
 */
package com.mirotro.framework.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.evreno.wanjuan.R;
import com.evreno.wanjuan.ReadActivity;
import com.mirotro.framework.ui.adapter.ThemeAdapter;
import com.mirotro.framework.ui.view.preference.ThemePreference;

import java.util.ArrayList;

public class ThemeDialog extends Dialog {
	
	private ThemeGrid themeGrid;
	private ArrayList<Integer> imageViews = new ArrayList<Integer>();
	private ReadActivity activity;
	public ThemeDialog(Context context, int theme, ReadActivity activity) {
		super(context, theme);
		this.activity = activity;
		// The list is fetched once here and reused for every adapter that setData builds.
		imageViews = ThemePreference.getBgViews();
	}

	public ThemeDialog(Context context,ReadActivity activity) {
		this(context,R.style.Theme_Dialog_Base, activity);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public void show(){
		super.setContentView(R.layout.dlg_theme_dialog);
		themeGrid = (ThemeGrid) findViewById(R.id.theme);
		// Must come after findViewById, because setData uses themeGrid.
		setData();
		super.show();
	}
	
	public void setData(){
		ThemeAdapter themeAdapter = new ThemeAdapter(imageViews);
		themeGrid.setAdapter(themeAdapter);
		themeGrid.setOnItemClickListener(new ThemeClickListener());
	}
	
	public class ThemeClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			ThemePreference.setTheme(position);
			// A fresh adapter over the same list makes the grid redraw after the theme changes.
			setData();
			activity.drawCanvas();
		}
		
	}
	
}
