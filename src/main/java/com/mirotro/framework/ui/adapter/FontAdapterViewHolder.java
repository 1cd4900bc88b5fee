/*
 * Binds one row of a font-download list to a DPlugin record and turns clicks on its button into
 * either a download request or a switch of the reader's base font. setData fills the views and
 * calls setStatus, which turns down_status into the button label. updateProgress, bindTask and
 * updateError refresh the row from download state. A click with status 0 sends an intent carrying
 * the plugin id to the download service, and a click with status 1 calls useThisFont. setActivity
 * must be called before useThisFont or updateComplete, because both call into fontActivity.
 */
package com.mirotro.framework.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreno.wanjuan.R;
import com.evreno.wanjuan.font.download.FontTask;
import com.mirotro.android.reader.FontActivity;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.manager.DPluginManager;
import com.mirotro.framework.data.model.DPlugin;
import com.mirotro.framework.file.image.ImageConfig;
import com.mirotro.framework.file.image.ImageManager;
import com.mirotro.framework.ui.controls.CustomToast;
import com.mirotro.zlibrary.text.view.style.ZLTextBaseStyle;
import com.mirotro.zlibrary.text.view.style.ZLTextStyleCollection;

import java.io.File;

public class FontAdapterViewHolder implements View.OnClickListener
{
	private FontActivity fontActivity;
	private Context          mContext;
	private DPlugin          dPlugin;
	/**
	 * Set to true only when the constructor receives a non-null itemView. setData and bindTask
	 * skip all view work while it is false.
	 */
	private boolean          hasInited = false;
	private ImageManager     imageManager;
	
	private ImageView        fontImageView;
	private TextView         sizeTextView;
	public  TextView      	 nameTextView;
	public  Button           button;	
	private TextView         percentTextView;
	private ProgressBar      progressBar;
	
	public FontAdapterViewHolder(View itemView, Context context)
	{
		mContext = context;
		if (itemView != null)
		{
			fontImageView   = (ImageView)    itemView.findViewById(R.id.font_img);
			sizeTextView    = (TextView)     itemView.findViewById(R.id.font_size);
			button          = (Button)       itemView.findViewById(R.id.install_button);
			button.setOnClickListener(this);
			nameTextView    = (TextView)     itemView.findViewById(R.id.font_name);
			percentTextView = (TextView)     itemView.findViewById(R.id.progress_txt);
			progressBar     = (ProgressBar) itemView.findViewById(R.id.progress);
			
			hasInited = true;
		}
		// Created even when itemView is null, so imageManager is never null after construction.
		imageManager = new ImageManager(ImageConfig.EnumImageType.Cover);
	}
	
	public void setActivity(FontActivity fontActivity)
	{
		this.fontActivity = fontActivity;
	}

	public void setData(DPlugin dPlugin)
	{
		this.dPlugin = dPlugin;
		if (hasInited)
		{
			imageManager.displayImage(dPlugin.image, fontImageView);
			sizeTextView.setText(dPlugin.size);
			percentTextView.setText("0%");
			progressBar.setProgress(0);
			nameTextView.setText(dPlugin.name);
			setStatus(dPlugin.down_status);
		}
	}
	
	/**
	 * Hides the progress views and re-enables the button before choosing a label, so a row leaving
	 * the downloading state looks idle again. For example, status 2 shows the "using" label. Any
	 * status other than 0, 1 or 2 leaves the current label unchanged.
	 */
	public void setStatus(int status)
	{
		progressBar.setVisibility(View.GONE);
		percentTextView.setVisibility(View.GONE);
		button.setEnabled(true);
		switch (status)
		{
			case 0:	button.setText(CoreApplication.mContext.getString(R.string.font_down_down));	break;
			case 1:	button.setText(CoreApplication.mContext.getString(R.string.font_down_chose));	break;
			case 2: button.setText(CoreApplication.mContext.getString(R.string.font_down_using));	break;
			default:	break;
		}
	}
	
	public void updateError(String name)
	{
		CustomToast customToast = new CustomToast(CoreApplication.mContext);
		customToast.setText(name + CoreApplication.mContext.getString(R.string.font_down_error_tips));
		customToast.setDuration(10);
		customToast.show();
	}
	
	/**
	 * perc is already a percentage. A value of 42 sets the bar to 42 and the text to "42%". The
	 * button is disabled so the row cannot request the same download again while it runs.
	 */
	public void updateProgress(String speed, long perc)
	{
		button.setText(CoreApplication.mContext.getString(R.string.font_down_downing));
		button.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		percentTextView.setVisibility(View.VISIBLE);
		progressBar.setProgress(Math.round(perc));
		percentTextView.setText(perc + "%");
	}
	
	/**
	 * An interrupted task leaves no complete file, so it puts the row back to status 0 (download)
	 * while still showing the percentage it reached.
	 */
	public void bindTask(FontTask fontTask)
	{
		if (hasInited)
		{
			percentTextView.setText(fontTask.getDownLoadPercent() + "%");
			progressBar.setProgress((int)fontTask.getDownLoadPercent());
			if (fontTask.isInterrupt())
				setStatus(0);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (button != null && v == button)
		{
			// Only statuses 0 and 1 react to a click. Status 2, the font in use, does nothing.
			switch (dPlugin.down_status)
			{
			case 0:	
				// The button is disabled before the service is started, so a quick second tap
				// cannot send a second request.
				button.setEnabled(false);
				Intent intent = new Intent("com.evreno.wanjuan.font.download.IDownFontService");
				intent.putExtra("type", 6);
				// The download service identifies the font by the plugin id, passed as "taskid".
				intent.putExtra("taskid", dPlugin.id);
				mContext.startService(intent);
				button.setText(mContext.getString(R.string.font_down_downing));
				break;
			case 1:
				useThisFont();
				break;
			}
		}
	}
	
	public void useThisFont()
	{
		ZLTextStyleCollection collection = ZLTextStyleCollection.Instance();
		ZLTextBaseStyle baseStyle = collection.getBaseStyle();
		DPluginManager dPluginManager = new DPluginManager();
		// Reloads the record by id so that down_path comes from stored data rather than from the
		// copy bound when the row was filled.
		dPlugin = dPluginManager.findById(dPlugin.id);
		File file = new File(dPlugin.down_path);
		// If the downloaded file is missing, nothing changes: the button keeps its label and the
		// font option is not touched.
		if (file.exists())
		{
			dPluginManager.updateFontsUsing(String.valueOf(dPlugin.id));
			// The plugin's info string becomes the reader's font family value. PopFontAdapter
			// compares against that same string to mark the current font.
			baseStyle.FontFamilyOption.setValue(dPlugin.info);
			button.setText(CoreApplication.mContext.getString(R.string.font_down_using));
			fontActivity.updateStatus(dPlugin.id);
		}
	}
	
	/**
	 * Passes the finished task id to the activity, which must already have been set through
	 * setActivity.
	 */
	public void updateComplete(long taskid)
	{
		fontActivity.updateComplete(taskid);
	}
}
