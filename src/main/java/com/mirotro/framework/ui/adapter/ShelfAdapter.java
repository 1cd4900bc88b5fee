/*
 * Grid adapter for the bookshelf. getView builds a new cell with newView, which stores a
 * ViewHolder in the view's tag, then fills it with bindView, which reads that tag back. The cover
 * has three cases. An image URL is loaded through ImageManager. No image but a path shows the
 * default book cover. No image and no path shows the "add book" tile, so a DShelf without either
 * acts as the add slot.
 */
package com.mirotro.framework.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreno.wanjuan.R;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.model.DShelf;
import com.mirotro.framework.file.image.ImageConfig;
import com.mirotro.framework.file.image.ImageManager;

import java.util.List;

public class ShelfAdapter extends BaseAdapter
{	
	private List<DShelf> dShelfs;
	private LayoutInflater layoutInflater;
	private Context context;
	private ImageManager imageManager;
	
	public ShelfAdapter(List<DShelf> dShelfs)
	{
		this.dShelfs = dShelfs;
		this.layoutInflater = LayoutInflater.from(CoreApplication.mContext);
		this.context = CoreApplication.mContext;
		this.imageManager = new ImageManager(ImageConfig.EnumImageType.Cover);
	}
	
	@Override
	public int getCount()
	{
		return dShelfs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dShelfs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, so every cell is built new and always carries a ViewHolder tag.
		View view = newView();
		bindView(view, dShelfs.get(position));
		
		return view;
	}
	
	public View newView() 
	{
		ViewHolder viewHolder = new ViewHolder();
		View view = layoutInflater.inflate(R.layout.ctrl_book_grid_item, null);
		viewHolder.name = (TextView)view.findViewById(R.id.name);
		viewHolder.image = (ImageView)view.findViewById(R.id.cover);
		view.setTag(viewHolder);
		return view;
	}

	/**
	 * Expects a view made by newView, since it casts the tag to ViewHolder.
	 */
	public void bindView(View view, DShelf dShelf) 
	{
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		viewHolder.name.setText(dShelf.name);
		// For example, a shelf entry with image null and path "/sdcard/a.txt" gets the default
		// cover, while one with both null gets the add tile.
		if (dShelf.image == null)
		{
			if (dShelf.path != null)
			{
				Drawable default_cover = context.getResources().getDrawable(R.drawable.defaultbook);
				viewHolder.image.setImageDrawable(default_cover);
			}
			else
			{
				Drawable add_book = context.getResources().getDrawable(R.drawable.bs_grid_cover_add);
				viewHolder.image.setImageDrawable(add_book);
			}
		}
		else
		{
			imageManager.displayImage(dShelf.image, viewHolder.image);
		}
	}
	
	/**
	 * Caches the two child views of a cell so bindView needs no lookups.
	 */
	class ViewHolder 
	{
		public TextView name;
		public ImageView image;
	}
}
