/*
 * Lays out the names of guessed books in rows through BookTags.addWord, replacing any earlier
 * cells; each cell opens BookDetailActivity with the whole DBook as the "book" extra.
 */
package com.mirotro.framework.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evreno.wanjuan.BookDetailActivity;
import com.mirotro.framework.data.model.DBook;

import java.util.List;

/**
 * <b>功能描述：</b>图书详情的"猜你喜欢", 按宽度排成几行; 点一本书打开它的详情<br>
 */
public class GuessBooks extends LinearLayout {

	public GuessBooks(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setWord(List<DBook> books, int width) {
		removeAllViews();
		for (final DBook book : books) {
			TextView view = BookTags.addWord(this, book.name, width);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), BookDetailActivity.class);
					// That this compiles shows DBook is Serializable or Parcelable, so the book is
					// copied into the Intent rather than shared with the new screen.
					intent.putExtra("book", book);
					getContext().startActivity(intent);
				}
			});
		}
	}
}
