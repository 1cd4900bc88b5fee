/*
 * Expandable-list adapter over raw lists. groups holds maps whose "titel" entry is the header
 * text. children holds, per group position, a list of maps with APKNAME, APKURL, APKPRO and
 * APKSIZE entries. Group and child views are new DownloadGroupView and DownloadItemView instances,
 * filled through the ids those classes assign. Ids are positions, and both lists are read on every
 * call, so changes show once the list view refreshes.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralrinor.android.ad.AppLogger;

import java.util.List;
import java.util.Map;

public class DownloadListAdapter extends BaseExpandableListAdapter{
	List groups = null;
	List children = null;
	Context context = null;
	public DownloadListAdapter(Context context,List group, List child) {
		this.groups = group;
		this.children = child;
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Both indexes must be in range, and children.get(groupPosition) must be a List or the
		// cast fails.
		return  ((List)children.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		AppLogger.log("DDD1",children.toString());
		// convertView is ignored, so every call builds a fresh row.
		DownloadItemView view = new DownloadItemView(context);
		((TextView)view.findViewById(302)).setText(""+((Map<String, String>)((List)children.get(groupPosition)).get(childPosition)).get("APKNAME"));
		((TextView)view.findViewById(303)).setText(""+((Map<String, String>)((List)children.get(groupPosition)).get(childPosition)).get("APKURL"));
		TextView progressText = (TextView)view.findViewById(304);

		// An empty or missing APKPRO shows "0"; otherwise the stored text is shown.
		if(TextUtils.isEmpty(((Map<String, String>)((List)children.get(groupPosition)).get(childPosition)).get("APKPRO")))
		{
			progressText.setText("0");
		}
		else
		{
			progressText.setText(""+((Map<String, String>)((List)children.get(groupPosition)).get(childPosition)).get("APKPRO"));
		}
		((TextView)view.findViewById(305)).setText("/"+((Map<String, String>)((List)children.get(groupPosition)).get(childPosition)).get("APKSIZE"));
		ProgressBar progressBar = (ProgressBar)view.findViewById(306);
		// APKSIZE sets the bar's maximum and APKPRO its position, both through Integer.parseInt,
		// so a non-numeric value throws NumberFormatException. For example, APKPRO "512" and
		// APKSIZE "2048" make the row read 512 and /2048 with the bar one quarter full.
		if(TextUtils.isEmpty(((Map<String, String>)((List)children.get(groupPosition)).get(childPosition)).get("APKSIZE")))
		{
			progressBar.setMax(0);
		}
		else
		{
			progressBar.setMax(Integer.parseInt(""+((Map<String, String>)((List)children.get(groupPosition)).get(childPosition)).get("APKSIZE")));

		}
		if(TextUtils.isEmpty(((Map<String, String>)((List)children.get(groupPosition)).get(childPosition)).get("APKPRO")))
		{
			
			progressBar.setProgress(0);
		}
		else
		{
			progressBar.setProgress(Integer.parseInt(""+((Map<String, String>)((List)children.get(groupPosition)).get(childPosition)).get("APKPRO")));
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List)children.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return  groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DownloadGroupView view = new DownloadGroupView(context);
		TextView titleView = (TextView)view.findViewById(202);
		// The key must match the one the caller stores for the group.
		titleView.setText(((Map<String, String>)groups.get(groupPosition)).get("titel"));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
