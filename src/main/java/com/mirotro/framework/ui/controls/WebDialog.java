/*
 * Built like ProgressDialog but with the dialog_web layout; requestWindowFeature has to come
 * before setContentView.
 */
package com.mirotro.framework.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.evreno.wanjuan.R;

/**
 * <b>功能描述：</b>网页加载中的提示框<br>
 */
public class WebDialog extends Dialog {

	public WebDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_web);
	}
}
