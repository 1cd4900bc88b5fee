/*
 * Each comment row comes from CommentListAdapter.getView with no view to recycle and becomes a
 * direct child of this vertical layout.
 */
package com.mirotro.framework.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mirotro.framework.data.model.DComment;
import com.mirotro.framework.ui.adapter.CommentListAdapter;

import java.util.List;

/**
 * <b>功能描述：</b>图书详情的评论列表 (在滚动的详情页里, 所以不是 ListView)<br>
 */
public class CommentList extends LinearLayout {

	public CommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 把一页评论的行加在已显示的评论之后
	 */
	public void setAdapter(List<DComment> dComments) {
		CommentListAdapter adapter = new CommentListAdapter(dComments);
		// Rows are never removed here, so passing the same page twice shows it twice.
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
