/*
 * List adapter that shows each album's cover, its name, and a count line built from two string
 * resources around the total. Covers load through an ImageManager set up for album images. Each
 * getView call inflates a new row and does not reuse convertView, so every bind pays for a full
 * inflate.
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
import com.mirotro.framework.data.model.DAlbum;
import com.mirotro.framework.file.image.ImageConfig;
import com.mirotro.framework.file.image.ImageManager;

import java.util.List;

/**
 * <b>功能描述：</b> 专辑列表适配器<br>
 */
public class AlbumAdapter extends BaseAdapter {
	private Context mContext;
	private List<DAlbum> dAlbums;
	private LayoutInflater layoutInflater;
	private ImageManager imageManager;

	public AlbumAdapter(Context context, List<DAlbum> albums) {
		this.mContext = context;
		this.dAlbums = albums;
		// Rows inflate with the application context, while the count text reads its strings from
		// the context passed in.
		layoutInflater = LayoutInflater.from(CoreApplication.mContext);
		imageManager = new ImageManager(ImageConfig.EnumImageType.Album);
	}

	@Override
	public int getCount() {
		return dAlbums.size();
	}

	@Override
	public Object getItem(int position) {
		return dAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.ctrl_album_list_item, null);
		ImageView coverImageView = (ImageView) view.findViewById(R.id.album_cover);
		TextView titleTextView = (TextView) view.findViewById(R.id.album_title);
		TextView introTextView = (TextView) view.findViewById(R.id.album_detail);
		DAlbum dAlbum = dAlbums.get(position);
		imageManager.displayImage(dAlbum.imgurl, coverImageView);
		titleTextView.setText(dAlbum.name);
		// For a total of 12, the text is the album_total string, then 12, then the album_unit
		// string.
		introTextView.setText(mContext.getString(R.string.album_total) + dAlbum.total + mContext.getString(R.string.album_unit));
		return view;
	}
}
