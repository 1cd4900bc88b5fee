/*
 * Holds the views of one download row and writes a task's cover, name, byte counts, progress and
 * state icon into them. The constructor looks up all views once. setData fills a row from a stored
 * task record, while bindTask, updateProgress, updateError and updateDecompress change the row
 * during a running download. setStatus shows exactly one of the three state icons.
 */
package com.mirotro.framework.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreno.wanjuan.R;
import com.mirotro.framework.file.download.DownLoadTask;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.model.DDownLoadTask;
import com.mirotro.framework.file.image.ImageConfig;
import com.mirotro.framework.file.image.ImageManager;
import com.mirotro.framework.file.tools.StorageUtils;

public class DownLoadTaskViewHolder {
	/**
	 * This is false when the holder was built with a null view. setData and bindTask then do
	 * nothing, but the other update methods assume a non-null view.
	 */
	private boolean hasInited = false;
	private ImageView coverImageView;
	private TextView nameTextView;
	private TextView dataTextView;
	private TextView percentTextView;
	private ProgressBar progressBar;
	public ImageView btn_downing;
	public ImageView btn_pause;
	public ImageView btn_fail;
	private ImageManager imageManager;

	public DownLoadTaskViewHolder(View parentView) {
		if (parentView != null) {
			coverImageView = (ImageView) parentView.findViewById(R.id.down_book_cover);
			nameTextView = (TextView) parentView.findViewById(R.id.down_book_name);
			dataTextView = (TextView) parentView.findViewById(R.id.down_loading_data);
			percentTextView = (TextView) parentView.findViewById(R.id.down_loading_precent);
			progressBar = (ProgressBar) parentView.findViewById(R.id.down_progress_bar);
			btn_downing = (ImageView) parentView.findViewById(R.id.down_state_downloading);
			btn_pause = (ImageView) parentView.findViewById(R.id.down_state_pause);
			btn_fail = (ImageView) parentView.findViewById(R.id.down_state_fail);
			hasInited = true;
		}
		// The image manager is created even for a null view, using the cover image setting.
		imageManager = new ImageManager(ImageConfig.EnumImageType.Cover);
	}
	public void setData(DDownLoadTask dDownLoadTask) {
		if (hasInited) {
			imageManager.displayImage(dDownLoadTask.res_image, coverImageView);
			nameTextView.setText(dDownLoadTask.res_name);
			dataTextView.setText(StorageUtils.size(dDownLoadTask.res_download_len) + "/" + StorageUtils.size(dDownLoadTask.res_length));
			// A total length of zero would divide by zero, so the row shows 0% instead.
			if (dDownLoadTask.res_length == 0) {
				percentTextView.setText("0%");
				progressBar.setProgress(0);
			} else {
				// The percent is an integer rounded down: 512 bytes of 2048 gives 51200 / 2048 =
				// 25, shown as 25%.
				long percent = dDownLoadTask.res_download_len * 100 / dDownLoadTask.res_length;
				progressBar.setProgress((int) Math.round(percent));
				percentTextView.setText(percent + "%");
			}
			setStatus(dDownLoadTask.res_status);
		}
	}
	
	
	/**
	 * 更新错误的进度
	 */
	public void updateError() {
		dataTextView.setText(CoreApplication.mContext.getString(R.string.down_error_tips));
		percentTextView.setText("0%");
	}

	/**
	 * 更新下载的进度
	 */
	public void updateProgress(String speed,long percent) {
		// percent uses the same 0 to 100 scale that setData computes.
		progressBar.setProgress((int) Math.round(percent));
		percentTextView.setText(percent + "%");
		dataTextView.setText(speed);
	}
	
	/**
	 * 更新解压的进度
	 */
	public void updateDecompress() {
		percentTextView.setText(CoreApplication.mContext.getString(R.string.download_depress));
	}
	/**
	 * 更新失败状态的显示
	 */
	public void updateSetError() {
		// Status 2 is the failed state in setStatus.
		setStatus(2);
	}
	
	
	public void setStatus(int status) {
		// 0 is downloading, 1 is paused and 2 is failed; any other value shows the downloading
		// icon.
		switch (status) {
		case 0:// 下载中
			btn_downing.setVisibility(View.VISIBLE);
			btn_pause.setVisibility(View.GONE);
			btn_fail.setVisibility(View.GONE);
			break;
		case 1:// 暂停
			btn_downing.setVisibility(View.GONE);
			btn_pause.setVisibility(View.VISIBLE);
			btn_fail.setVisibility(View.GONE);
			break;
		case 2:// 失败
			btn_downing.setVisibility(View.GONE);
			btn_pause.setVisibility(View.GONE);
			btn_fail.setVisibility(View.VISIBLE);
			break;
		default:
			btn_downing.setVisibility(View.VISIBLE);
			btn_pause.setVisibility(View.GONE);
			btn_fail.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 根据下载任务更新界面上的下载信息
	 * 
	 * @param downLoadTask
	 */
	public void bindTask(DownLoadTask downLoadTask) {
		if (hasInited) {
			// The speed is labeled kbps and the sizes are written as the task returns them, unlike
			// setData, which formats byte counts with StorageUtils.size.
			dataTextView.setText(downLoadTask.getDownLoadSpeed() + "kbps | "
					+ downLoadTask.getDownLoadSize() + " / " + downLoadTask.getTotalSize());
			progressBar.setProgress((int) downLoadTask.getDownLoadPercent());
			// Only an interrupt changes the icon here, and it changes it to paused; otherwise the
			// current icon stays as it is.
			if (downLoadTask.isInterrupt()) {
				setStatus(1);
			}
		}
	}
}
