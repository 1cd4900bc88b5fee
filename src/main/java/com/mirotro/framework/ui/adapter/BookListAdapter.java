/*
 * Backs a list view with a list of DBook. Each row layout is inflated once and then reused, and it
 * is filled with name, author and intro; the cover is loaded through one ImageManager shared by
 * all rows.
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
import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.file.image.ImageConfig;
import com.mirotro.framework.file.image.ImageManager;

import java.util.List;

/**
 * <b>功能描述：</b> 图书列表适配器: one page of market books, with cover, name, author and intro<br>
 */
public class BookListAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so changes made to it show up once the adapter is
	 * told the data changed.
	 */
	private List<DBook> dBooks;
	private LayoutInflater layoutInflater;
	private ImageManager imageManager;

	public BookListAdapter(Context context, List<DBook> books) {
		this.dBooks = books;
		this.layoutInflater = LayoutInflater.from(context);
		// One ImageManager serves every row and is set to the Cover image type.
		this.imageManager = new ImageManager(ImageConfig.EnumImageType.Cover);
	}

	@Override
	public int getCount() {
		return dBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return dBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still shows the previous book, so every field below, the cover included,
		// must be overwritten.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.ctrl_book_list_item, parent, false);
		}
		DBook book = dBooks.get(position);
		((TextView) convertView.findViewById(R.id.book_name)).setText(book.name);
		((TextView) convertView.findViewById(R.id.book_author)).setText(book.author);
		((TextView) convertView.findViewById(R.id.book_intro)).setText(book.intro);
		imageManager.displayImage(book.image, (ImageView) convertView.findViewById(R.id.book_cover));
		return convertView;
	}
}
