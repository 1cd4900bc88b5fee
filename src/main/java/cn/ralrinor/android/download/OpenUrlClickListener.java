/*
 * Dialog button listener that opens its stored URL through CommonUtils.openUrl when pressed,
 * ignoring which button was pressed and the stored manager.
 */
package cn.ralrinor.android.download;

import android.content.Context;
import android.content.DialogInterface;

import cn.ralrinor.android.ad.CommonUtils;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final InterstitialManager owner;
	private final Context context;
	private final String url;

	OpenUrlClickListener(InterstitialManager owner, Context context,
			String url) {
		this.owner = owner;
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.openUrl(context, url);
	}
}
