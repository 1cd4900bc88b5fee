/*
 * Runnable that reports one ad-wall event through the shared AdRequestManager on whatever thread
 * runs it, trying a second time when the first report returns false.
 */
package cn.ralrinor.android.ad;

import android.content.Context;

class AdDownloadRunnable implements Runnable {
	private final Context context;
	private final String adId;
	private final String ext;
	private final String rsd;
	private final int taskType;

	/**
	 * Takes ext before adId, matching the argument order of reportAdWallEvent rather than the
	 * field order.
	 */
	AdDownloadRunnable(Context context, String ext, String adId, String rsd,
			int taskType) {
		this.context = context;
		this.adId = adId;
		this.ext = ext;
		this.rsd = rsd;
		this.taskType = taskType;
	}

	@Override
	public void run() {
		// a failed report is retried once
		if (!AdRequestManager.getInstance(context).reportAdWallEvent(ext, adId,
				rsd, taskType)) {
			AdRequestManager.getInstance(context).reportAdWallEvent(ext, adId,
					rsd, taskType);
		}
	}
}
