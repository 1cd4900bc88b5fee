/*
 * Lists font plugins in a popup and marks the one whose info string equals the reader's current
 * base font family. The current font is read again on each getView, so the mark follows a font
 * change on the next redraw. Rows are recycled through convertView and tagged with the plugin id.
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
import com.mirotro.framework.data.model.DPlugin;
import com.mirotro.zlibrary.text.view.style.ZLTextBaseStyle;
import com.mirotro.zlibrary.text.view.style.ZLTextStyleCollection;

import java.util.List;

public class PopFontAdapter extends BaseAdapter
{
	private Context mContext;
	private List<DPlugin> plugins;
	private LayoutInflater layoutInflater;
	
	/**
	 * Refreshed on every getView call, and holds the family that was read for the last row drawn.
	 */
	private String currentFont;
	
	public PopFontAdapter(List<DPlugin> plugins)
	{
		this.mContext = CoreApplication.mContext;
		this.plugins = plugins;
		this.layoutInflater = LayoutInflater.from(CoreApplication.mContext);
	}
	
	@Override
	public int getCount()
	{
		return plugins.size();
	}

	@Override
	public Object getItem(int position)
	{
		return plugins.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ZLTextStyleCollection collection = ZLTextStyleCollection.Instance();
		ZLTextBaseStyle baseStyle = collection.getBaseStyle();
		currentFont = baseStyle.getFontFamily();

		DPlugin dPlugin = plugins.get(position);
		
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.dlg_pop_font_item, null);
		}
		
		// Tags the row with the plugin id so that code holding the row view can find which plugin
		// it shows.
		convertView.setTag(dPlugin.id);
		
		TextView fontTitle = (TextView) convertView.findViewById(R.id.title);
		fontTitle.setText(dPlugin.name);
		
		ImageView fontImage = (ImageView) convertView.findViewById(R.id.font_select);  
		// Compares the plugin's info string with the family name; useThisFont stores that same
		// string. Both branches set the image, so a recycled row never keeps an old mark.
		if (dPlugin.info.equals(currentFont))
		{
			fontImage.setImageResource(R.drawable.fontzoom_select_btn_on);
		}
		else
		{
			fontImage.setImageResource(R.drawable.fontzoom_select_btn_off); 
		}
		
		return convertView;
	}
}
