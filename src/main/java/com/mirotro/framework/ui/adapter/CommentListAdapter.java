/*
 * Adapter that shows each comment's author, source and text in a newly inflated row.
 */
package com.mirotro.framework.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evreno.wanjuan.R;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.model.DComment;

import java.util.List;

/**
 * <b>功能描述：</b>评论列表适配器<br>
 */
public class CommentListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * The list is public so callers can change the comments in place. It must not be null, and
	 * notifyDataSetChanged must follow a change for the list view to update.
	 */
	public List<DComment> dComments;
	private Context context;

	public CommentListAdapter(List<DComment> mComments) {
		this.dComments = mComments;
		layoutInflater = LayoutInflater.from(CoreApplication.mContext);
		this.context = CoreApplication.mContext;
	}

	@Override
	public int getCount() {
		return dComments.size();
	}

	@Override
	public Object getItem(int position) {
		return dComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each visible row costs one inflate and three view
		// lookups.
		View view = layoutInflater.inflate(R.layout.ctrl_market_comment_list_item, null);
		TextView user = (TextView) view.findViewById(R.id.comment_author);
		TextView source = (TextView) view.findViewById(R.id.comment_source);
		TextView content = (TextView) view.findViewById(R.id.comment_content);
		DComment dComment = dComments.get(position);
		user.setText(dComment.user);
		source.setText(dComment.source);
		content.setText(dComment.content);
		return view;
	}
}
