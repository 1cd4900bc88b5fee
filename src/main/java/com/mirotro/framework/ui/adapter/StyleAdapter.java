/*
 * Lists background styles, each row showing the style's drawable and info text. A check mark
 * appears on the row whose position equals current. Rows are recycled through convertView, and the
 * drawable and text are reset for each position.
 */
package com.mirotro.framework.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreno.wanjuan.R;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.ui.controls.model.StyleModel;

import java.util.List;

public class StyleAdapter extends BaseAdapter
{
	private List<StyleModel> styles;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Index of the selected style. It is set only in the constructor and nothing in this class
	 * changes it afterwards.
	 */
	private int 	current = 0;

	public StyleAdapter(List<StyleModel> styles, int current)
	{
		this.styles = styles;
		layoutInflater = LayoutInflater.from(CoreApplication.mContext);
		context = CoreApplication.mContext;
		this.current = current;
	}
	
	@Override
	public int getCount()
	{
		return styles.size();
	}

	@Override
	public Object getItem(int position)
	{
		return styles.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.dlg_pop_background_item, null);
		}
		
		// The check is hidden on every other row, so a recycled row that once held the current
		// style shows no mark on another row.
		if (current == position)
		{
			ImageView isCheck = (ImageView)convertView.findViewById(R.id.is_check);
			isCheck.setVisibility(View.VISIBLE);
		}
		else
		{
			convertView.findViewById(R.id.is_check).setVisibility(View.GONE);
		}
		
		StyleModel style = styles.get(position);
		TextView themeName = (TextView) convertView.findViewById(R.id.theme_info);
		ImageView themeImage = (ImageView) convertView.findViewById(R.id.theme_image);
		// drawid is a drawable resource id and info is the text shown beside it.
		themeImage.setImageDrawable(context.getResources().getDrawable(style.drawid));
		themeName.setText(style.info);
			
		return convertView;
	}
}
