/*
 * Adapter that shows each bookmark's name, creation date and percent in reused rows. It reads the
 * list it was given on every call, so changes to that list appear after notifyDataSetChanged.
 */
package com.mirotro.framework.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evreno.wanjuan.R;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.model.DBookMark;

import java.util.List;

/**
 * <b>功能描述：</b> 书签列表适配器<br>
 */
public class BookMarkAdapter extends BaseAdapter {
	private List<DBookMark> dBookMarks;
	private LayoutInflater layoutInflater;

	public BookMarkAdapter(List<DBookMark> bookMarks) {
		dBookMarks = bookMarks;
		layoutInflater = LayoutInflater.from(CoreApplication.mContext);
	}

	@Override
	public int getCount() {
		return dBookMarks.size();
	}

	@Override
	public Object getItem(int position) {
		return dBookMarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is offered for reuse. Every text field is then
		// overwritten, so no old values remain.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.ctrl_book_marks_item, null);
		}
		DBookMark dBookMark = dBookMarks.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.book_mark_title);
		title.setText(dBookMark.name);
		TextView bookMarkCreateDate = (TextView) convertView.findViewById(R.id.book_mark_createdate);
		bookMarkCreateDate.setText(dBookMark.createdate);
		TextView bookMarkPercent = (TextView) convertView.findViewById(R.id.book_mark_percent);
		bookMarkPercent.setText(dBookMark.percent);
		return convertView;
	}
}
