/*
 * Closes the dialog it belongs to when its button is pressed; the stored manager is not read.
 */
package cn.ralrinor.android.download;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final InterstitialManager owner;

	DismissClickListener(InterstitialManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
