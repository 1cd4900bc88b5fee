/*
 * Feeds a Gallery of advertisement images that appears to wrap around without end. The reported
 * count is huge, and each position is reduced modulo the ad list size, so position 5 with three
 * ads shows ad 2. Each getView loads the ad image through an ImageManager configured for ads and
 * tells the home page which index is being built, so the page can update its indicator dots. A
 * Handler redraws the adapter through the self reference when it receives message 0.
 */
package com.mirotro.framework.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evreno.wanjuan.R;
import com.mirotro.framework.data.model.DAd;
import com.mirotro.framework.file.image.ImageConfig;
import com.mirotro.framework.file.image.ImageManager;
import com.mirotro.framework.ui.page.MarketHomePage;

import java.util.ArrayList;
import java.util.List;

public class MarketAdGalleryAdapter extends BaseAdapter
{
	private List<DAd>			 ads = new ArrayList<>(); 
	private Context           	 mContext;
	/**
	 * Lets the anonymous Handler reach the adapter to call notifyDataSetChanged.
	 */
	private MarketAdGalleryAdapter self;
	private MarketHomePage 	 	 homePage;
	
	private ImageManager  imageManager;
	
	public MarketAdGalleryAdapter(MarketHomePage homePage, Context context, List<DAd> ads)
	{		
		this.ads = ads;
		this.mContext = context;
		this.self = this;
		this.homePage = homePage;
		
		imageManager = new ImageManager(ImageConfig.EnumImageType.Ad);
		
	}
	
	@Override
	public int getCount()
	{
		// Reporting Integer.MAX_VALUE lets the user scroll without reaching an end; an empty ad
		// list has no items, so no position is taken modulo a zero size.
		return ads.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position)
	{
		return ads.get(position % ads.size());
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.ctrl_market_home_ad_item, null);
		// Each item fills the whole Gallery cell, and FIT_XY below stretches the image to match.
		Gallery.LayoutParams lp = new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		ImageView adImage = (ImageView) view.findViewById(R.id.gallery_image);
		
		imageManager.displayImage(ads.get(position % ads.size()).imgurl, adImage);
		
		adImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Passes the index within the ad list, not the raw position. For position 7 with three
		// ads, that index is 1.
		homePage.changePointView(position % ads.size());
		
		return view;
	}
	
	/**
	 * Only message 0 acts; it redraws the gallery. Any exception in handling is silently dropped.
	 */
	private Handler mHandler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
			try
			{
				switch (msg.what)
		        {
		        	case 0:
		        		self.notifyDataSetChanged();
		        		break;
		        }
				
				super.handleMessage(msg);
			}
			catch (Exception e)
			{
			}
	    }
	};
}
