/*
 * Closes the re-download confirmation on cancel, without reporting anything or touching the cached
 * file.
 */
package cn.ralrinor.android.ads;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {

	final DownloadConfirmDialog dialog;

	DismissClickListener(final DownloadConfirmDialog d) {
		this.dialog = d;
	}
	
	public void onClick(DialogInterface dialogInterface, final int i) {
		dialogInterface.dismiss();
	};
}
