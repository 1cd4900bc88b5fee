/*
 * Text ad view that joins the ad's title and description into one scrolling MarqueeTextView line.
 * build applies the stored background colour (black by default), alpha and text colour (white by
 * default), and replaces any earlier children. It also makes the whole view open the ad through
 * AdClickListener and starts a thread that reports the ad as shown. The setters only store
 * strings, so they must be called before build.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.listener.AdClickListener;
import cn.ralrinor.android.model.AdInfo;

/**
 * 文字类广告的控件<br>
 * 支持文字广告的自定义样式：<br>
 * 1.setTextColor(String textColor):设定文字广告的文字颜色(十六进制值:#FFFFFFFF)<br>
 * 2.setBgColor(String bgColor):设定文字广告的背景颜色(十六进制值:#FFFFFFFF)<br>
 * 3.setAlphaValue(String alpha):设定文字广告的透明度(十进制值:0-255)<br>
 */
public class TextAdView extends RelativeLayout {

	private MarqueeTextView textView = null;

	private LinearLayout container = null;

	/**
	 * Stays null when the constructor receives null data; build reads it without a check, so build
	 * needs a non-null AdInfo.
	 */
	AdInfo adData = null;

	/**
	 * Holds the title followed directly by the description, with no separator between them.
	 */
	String text = null;

	// 文字颜色配色
	private String textColor = null;

	// 背景颜色配色
	private String bgColor = null;

	// 透明度
	private String alpha = null;

	/**
	 * 构造函数:构造一个文字广告
	 * @param context 上下文
	 * @param data 文字广告数据
	 */
	public TextAdView(Context context, AdInfo data) {
		super(context);
		if (data == null) {
			this.setVisibility(View.GONE);
		} else {// 赋值
			this.adData = data;
			// The application context is kept instead of the one passed in, and is used for child
			// views, the click listener and the report thread.
			this.appContext = context.getApplicationContext();
		}

	}

	/**
	 * 构建文字广告视图。
	 */

	public void build() {

		textView = new MarqueeTextView(appContext);

		if (adData.getTitle() != null && adData.getTitle().length() >= 0) {
			text = adData.getTitle();
		}

		if (adData.getTextDesc() != null && adData.getTextDesc().length() >= 0) {
			text = text + adData.getTextDesc();
		}

		boolean bgSet = false;
		if (bgColor != null && bgColor.length() > 0) {
			// An unparseable colour string is swallowed, and the black default below applies.
			try {
				setBackgroundColor(Color.parseColor(bgColor));
				bgSet = true;
			} catch (Exception ex) {
			}
		}
		if (!bgSet) {
			setBackgroundColor(Color.BLACK);
		}

		if (alpha != null && alpha.length() > 0) {
			try {
				// For example "128" makes the background about half transparent; this relies on
				// the background set just above.
				int alphaInt = Integer.parseInt(alpha);
				this.getBackground().setAlpha(alphaInt);
			} catch (Exception ex) {
			}
		}

		// Stays white unless a parseable textColor was set; an invalid string keeps white.
		int text_color = Color.WHITE;
		if (textColor != null && textColor.length() > 0) {
			try {
				text_color = Color.parseColor(textColor);
			} catch (Exception ex) {
			}
		}
		textView.setTextColor(text_color);

		container = new LinearLayout(appContext);
		container.setOrientation(LinearLayout.VERTICAL); // 设置了容器的方向
		RelativeLayout.LayoutParams container_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container_params.topMargin= CommonUtils.dpToPx(appContext,2);
		textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		textView.setLayoutParams(text_params);
		textView.setText(text);
		container.addView(textView);

		// Clearing first means repeated build calls replace the text instead of adding more rows.
		this.removeAllViews();
		this.addView(container, container_params);

		this.setOnClickListener(new AdClickListener(appContext, this, adData, 0));

		// Each build also starts one more report thread below, so every build reports the ad as
		// shown again.
		this.setFocusable(true);
		this.setClickable(true);

		// 发送显示回报
		new Thread(new TextAdLoadTask(this)).start();
	}

	/**
	 * 设定文字广告的文字颜色(十六进制值:#FFFFFFFF) 
	 * @param textColor 文字广告的文字颜色(十六进制值:#FFFFFFFF)
	 */
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	/**
	 * 设定文字广告的背景颜色(十六进制值:#FFFFFFFF) 
	 * @param bgColor 文字广告的背景颜色(十六进制值:#FFFFFFFF)
	 */
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * 设定文字广告的透明度(十进制值:0-255)
	 * @param alpha 文字广告的透明度(十进制值:0-255)
	 */
	public void setAlphaValue(String alpha) {
		this.alpha = alpha;
	}

	// 上下文
	Context appContext;

}
