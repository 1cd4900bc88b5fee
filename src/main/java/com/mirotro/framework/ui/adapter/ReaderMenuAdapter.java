/*
 * Turns a list of ReaderMenuModel entries into icon-and-label rows for a reader menu dialog. Rows
 * are recycled through convertView and refilled from each model's drawid and name. Rows are
 * inflated through the application context, while icons are resolved through the context given to
 * the constructor.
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
import com.mirotro.framework.ui.controls.model.ReaderMenuModel;

import java.util.List;

public class ReaderMenuAdapter extends BaseAdapter
{
	private List<ReaderMenuModel> readerMenus;
	private LayoutInflater layoutInflater;
	private Context mContext;
	
	public ReaderMenuAdapter(Context context, List<ReaderMenuModel> readerMenus)
	{
		this.readerMenus = readerMenus;
		this.layoutInflater = LayoutInflater.from(CoreApplication.mContext);
		this.mContext = context;
	}
	
	@Override
	public int getCount()
	{
		return readerMenus.size();
	}

	@Override
	public Object getItem(int position)
	{
		return readerMenus.get(position);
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
			convertView = layoutInflater.inflate(R.layout.dlg_reader_menu_item, null);
		}

		ReaderMenuModel readerMenuModel = readerMenus.get(position);

		ImageView menuIcon = (ImageView) convertView.findViewById(R.id.menu_icon);
		TextView menuName = (TextView) convertView.findViewById(R.id.menu_name);
		
		// drawid is a drawable resource id. The icon and the name are both reset on every call, so
		// a recycled row shows no stale entry.
		menuIcon.setImageDrawable(mContext.getResources().getDrawable(readerMenuModel.drawid));
		menuName.setText(readerMenuModel.name);
		
		return convertView;
	}
}
