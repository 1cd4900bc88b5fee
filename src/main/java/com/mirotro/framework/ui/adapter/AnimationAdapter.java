/*
 * Adapter that lists page-turn styles, each with an image and a caption, and puts a check mark on
 * the row whose position equals current. current is fixed at construction, so a new selection
 * needs a new adapter. Rows are reused through convertView.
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
import com.mirotro.framework.ui.controls.model.StyleModel;

import java.util.List;

/**
 * <b>功能描述：</b> 翻页效果列表项适配器<br>
 */
public class AnimationAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<StyleModel> styles;
	private int current = 0;

	public AnimationAdapter(List<StyleModel> styles, int current) {
		this.layoutInflater = LayoutInflater.from(CoreApplication.mContext);
		this.context = CoreApplication.mContext;
		this.styles = styles;
		// current is the position of the selected style. Only the row at that position shows the check
		// mark.
		this.current = current;
	}

	@Override
	public int getCount() {
		return styles.size();
	}

	@Override
	public Object getItem(int position) {
		return styles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.dlg_pop_animation_item, null);
		// Both branches set the check mark, because a reused row may still show the mark from its
		// previous position.
		if (current == position) {
			ImageView iv_is_check = (ImageView) convertView.findViewById(R.id.is_check);
			iv_is_check.setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.is_check).setVisibility(View.GONE);
		}
		StyleModel styleModel = styles.get(position);
		TextView info = (TextView) convertView.findViewById(R.id.theme_info);
		ImageView image = (ImageView) convertView.findViewById(R.id.theme_image);

		// drawid is read as a drawable resource id from the application resources.
		image.setImageDrawable(context.getResources().getDrawable(styleModel.drawid));
		info.setText(styleModel.info);
		return convertView;
	}
}
