/*
 * Stand-in for the umeng social share SDK's com.umeng.socialize.controller.UMSocialService (not
 * served by a public registry). It keeps the share content and image, and openShare hands them to
 * the system's share chooser instead of the SDK's platform panel.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private String shareContent;
	private UMImage shareImage;

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareImage(UMImage image) {
		this.shareImage = image;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(intent, activity.getTitle()));
	}
}
