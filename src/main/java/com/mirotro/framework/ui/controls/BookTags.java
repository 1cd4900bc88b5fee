/*
 * Stacks word cells into horizontal rows inside this vertical layout and starts a new row when the
 * next cell would pass the width. addWord is static and is also used by DownLoadUrl and
 * GuessBooks; each row's Integer tag holds the width that row has used so far. setWord clears all
 * rows first and makes each cell start TagBooksActivity with its tag.
 */
package com.mirotro.framework.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evreno.wanjuan.R;
import com.evreno.wanjuan.TagBooksActivity;

import java.util.List;

/**
 * <b>功能描述：</b>图书详情的标签, 按宽度排成几行; 点一个标签打开该标签的图书清单<br>
 */
public class BookTags extends LinearLayout {

	public BookTags(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setWord(List<String> tags, int width) {
		removeAllViews();
		for (final String tag : tags) {
			TextView view = addWord(this, tag, width);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), TagBooksActivity.class);
					intent.putExtra("tag", tag);
					getContext().startActivity(intent);
				}
			});
		}
	}

	/**
	 * 在 parent 的最后一行加一个文字块; 放不下 width (为 0 时取屏幕宽度) 时另起一行
	 */
	static TextView addWord(LinearLayout parent, String word, int width) {
		// A negative width is treated the same as 0.
		if (width <= 0) {
			width = parent.getResources().getDisplayMetrics().widthPixels;
		}
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		LinearLayout row = null;
		// Only a last child tagged with an Integer counts as a row built here; any other child
		// leads to a new row.
		if (parent.getChildCount() > 0 && parent.getChildAt(parent.getChildCount() - 1).getTag() instanceof Integer) {
			row = (LinearLayout) parent.getChildAt(parent.getChildCount() - 1);
		}
		TextView view = (TextView) inflater.inflate(R.layout.ctrl_detail_word, parent, false);
		view.setText(word);
		// The cell is measured without limits to get its natural width, and its margins are added
		// next to get the full space it takes.
		view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
		int cell = view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
		// With width 300, a row holding 250 plus a 60-wide cell makes 310, so a new row starts. A
		// cell wider than the whole width still gets a row of its own and overflows it.
		if (row == null || (Integer) row.getTag() + cell > width) {
			row = new LinearLayout(parent.getContext());
			row.setOrientation(HORIZONTAL);
			row.setTag(Integer.valueOf(0));
			parent.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The row's running total grows by the full cell, margins included, and the next call
		// compares against that total.
		row.setTag(Integer.valueOf((Integer) row.getTag() + cell));
		row.addView(view);
		return view;
	}
}
