/*
 * Shows recommended items as rows with a cover image, a title and a description. Each row's
 * download view opens the item's downurl through an ACTION_VIEW intent. Rows are inflated fresh on
 * every call, and each download view gets its own DownListener that holds the row position. Covers
 * are loaded through an ImageManager set up for cover images.
 */
package com.mirotro.framework.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreno.wanjuan.R;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.model.DRecommend;
import com.mirotro.framework.file.image.ImageConfig;
import com.mirotro.framework.file.image.ImageManager;

import java.util.List;

public class RecommendAdapter extends BaseAdapter
{
	private List<DRecommend> recommends;
	
	private LayoutInflater  layoutInflater;
	private Context 		mContext;
	private int             currentPosition = 0;
	private ImageManager    imageManager;
	
	public RecommendAdapter(Context context, List<DRecommend> recommends)
	{
		this.mContext = context;
		this.recommends = recommends;
		this.layoutInflater = LayoutInflater.from(CoreApplication.mContext);
		
		imageManager = new ImageManager(ImageConfig.EnumImageType.Cover);
	}
	
	@Override
	public int getCount()
	{
		return recommends.size();
	}

	@Override
	public Object getItem(int position)
	{
		return recommends.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		currentPosition = position;
		
		View view = layoutInflater.inflate(R.layout.ctrl_recommend_item, null);
		
		DRecommend recommend = recommends.get(position);
		
		ImageView coverImage = (ImageView)view.findViewById(R.id.rec_cover);
		TextView   name      = (TextView)view.findViewById(R.id.rec_title);
		TextView   description = (TextView)view.findViewById(R.id.rec_detail);	
		TextView   down = (TextView)view.findViewById(R.id.rec_down);
		
		// Each row gets a listener fixed to its own position, so taps on different rows open
		// different links.
		down.setOnClickListener(new DownListener(position));
		
		imageManager.displayImage(recommend.imgurl, coverImage);
		
		name.setText(recommend.name);
		description.setText(recommend.description);
					
		return view;
	}
	
	/**
	 * On a click, looks up the recommendation at the stored position when the tap happens, parses
	 * its downurl into a Uri and asks the system to view it. Which app opens depends on the URI;
	 * an http link, for example, normally opens a browser.
	 */
	class DownListener implements View.OnClickListener
	{
		// position of the item whose download button was bound
		private final int position;
		
		DownListener(int position)
		{
			this.position = position;
		}
		
		@Override
		public void onClick(View v)
		{
			DRecommend recommend = recommends.get(position);
	    	Uri downUri = Uri.parse(recommend.downurl);
			Intent intent = new Intent(Intent.ACTION_VIEW,downUri);  
			mContext.startActivity(intent);
		}
	}
}
