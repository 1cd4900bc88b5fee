/*
 * Banner ad view built from an AdInfo. adjustLayout picks a single-image or double-image
 * arrangement from the integer width/height ratio. Each builder clears the view, applies
 * background colour or bitmap and alpha, and lays out title and description text, the cached
 * images and, for style 0, a close button. Both builders make the whole banner clickable through
 * AdClickListener and start a background thread that reports the ad as shown. The colour,
 * background and alpha setters only store strings, so they must be called before adjustLayout. A
 * null AdInfo hides the view and leaves it unbuilt.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrinor.android.ad.AppLogger;
import cn.ralrinor.android.ad.BitmapLoader;
import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.listener.AdClickListener;
import cn.ralrinor.android.model.AdInfo;

/**
 * 横幅广告控件
 *
 */
public class BannerAdView extends RelativeLayout {

	/**
	 * Read from the display metrics during each build and used only to size the close button in
	 * pixels.
	 */
	private float density;

	/**
	 * Reset per build; true only when bgColor parsed, which skips the bitmap and black fallbacks.
	 */
	private boolean bgSet;

	private ImageView leftImage = null;

	private ImageView rightImage = null;

	private MarqueeTextView textView = null;

	/**
	 * 描述文字
	 */
	private MarqueeTextView subTextView = null;

	private LinearLayout contentLayout = null;

	private RelativeLayout.LayoutParams closeParams;

	/**
	 * Both become 50 dp in pixels per build. The double layout uses them for both side images; the
	 * single layout sizes its left image from width instead.
	 */
	private int imageSize = 0;

	private int imageWidth = 0;

	/**
	 * Package-visible so the shown-report tasks can read it; stays null when the constructor got
	 * no data.
	 */
	AdInfo adData = null;

	private Button closeButton;

	// 文字
	private String text;

	// 背景
	private Bitmap bgBitmap;

	// 图片
	private Bitmap imageBitmap;

	// 右边图片
	private Bitmap rightBitmap;

	// style==0 有关闭 否则无关闭按钮
	private int style;

	// 文字颜色配色
	private String textColorCode = null;

	// 背景颜色配色
	private String bgColor = null;

	// 透明度
	private String alpha = null;

	/**
	 * Defaults that the constructor arguments replace whenever data is non-null; the layout ratio
	 * and several text sizes, margins and image sizes derive from these values.
	 */
	int width = 320;

	int height = 50;

	/**
	 * 横幅条布局<br>
	 * 系统根据宽高比选择布局：<br>
	 * 1. 左边图片和中间文字；<br>
	 * 2. 左边图片，右边图片，和中间文字 <br>
	 * @param context  上下文
	 * @param data  横幅广告数据
	 * @param style 样式
	 * @param width  宽
	 * @param height 高
	 *            
	 */
	public BannerAdView(Context context, AdInfo data, int style, int width, int height) {
		super(context);
		// A null AdInfo only hides the view, and adData stays null; adjustLayout needs non-null
		// data because both builders read adData without a check.
		if (data == null) {
			this.setVisibility(View.GONE);
		} else {// 赋值
			this.adData = data;
			this.context = context;
			this.style = style;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * 带关闭按钮的横幅
	 */
	public BannerAdView(Context context, AdInfo data, int width, int height) {
		super(context);
		if (data == null) {
			this.setVisibility(View.GONE);
		} else {// 赋值
			this.adData = data;
			this.context = context;
			// Same as the five-argument constructor with style fixed at 0, so this banner always
			// gets a close button.
			this.style = 0;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * 根据布局模式应用不同的样式;
	 * 
	 * @param layoutMode
	 *            布局模式 0单图布局 1双图布局
	 */
	private void applyLayout(int layoutMode) {
		// Only modes 0 and 1 build anything; adjustLayout passes one of these two.
		if (layoutMode == 1) {
			// 双图布局
			buildDoubleImage();
		}
		if (layoutMode == 0) {
			buildSingleImage();
		}
	}

	/**
	 * 构建单个图片（左边是显示图片，右边是关闭按钮）
	 */
	private void buildSingleImage() {

		leftImage = new ImageView(context);
		textView = new MarqueeTextView(context);

		leftImage.setScaleType(ImageView.ScaleType.FIT_XY);

		DisplayMetrics metrics2 = context.getResources().getDisplayMetrics();
		density = metrics2.density;

		// 50 dp converted to pixels through CommonUtils for the current screen.
		imageSize = CommonUtils.dpToPx(context, 50);
		imageWidth = imageSize;

		// 显示背景
		bgBitmap = adData.getCachedBitmap("bg_bm");

		// 图片1
		imageBitmap = adData.getCachedBitmap("i_bm");

		text = adData.getTextDesc();

		// Reset so the result of an earlier build does not carry over into this one.
		bgSet = false;
		// 配色
		if (bgColor != null && bgColor.length() > 0) {
			// An invalid colour string makes Color.parseColor throw; the error is swallowed and
			// bgSet stays false, so the bitmap or black fallback applies.
			try {
				setBackgroundColor(Color.parseColor(bgColor));
				bgSet = true;
			} catch (Exception ex) {
			}
		}

		if (!bgSet) {
			if (bgBitmap != null) {
				setBackgroundDrawable(new BitmapDrawable(bgBitmap));
			} else {
				setBackgroundColor(Color.BLACK);
			}
		}

		if (alpha != null && alpha.length() > 0) {
			try {
				// Parsed as a decimal integer and given to the background drawable set just above,
				// so this step must follow the background step; non-numeric text is ignored.
				int alphaInt = Integer.parseInt(alpha);
				this.getBackground().setAlpha(alphaInt);
			} catch (Exception ex) {
			}
		}

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL); // 设置了容器的方向
		RelativeLayout.LayoutParams container_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		container_params.addRule(ALIGN_PARENT_TOP);

		container_params.leftMargin = CommonUtils.dpToPx(context, 2);

		container_params.topMargin = CommonUtils.dpToPx(context, 2);

		textView = new MarqueeTextView(context);

		textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

		int text_color = Color.BLACK;
		// When no code was set, the ad's style colour is copied into the field, so later builds of
		// this view reuse it.
		if (textColorCode == null) {
			textColorCode = adData.getStyleColor();
		}
		// Parsing is tried first. The short codes "0" to "3" make parseColor throw, the error is
		// swallowed, and the checks below map them to black, white, red and blue. Any other
		// unparseable value keeps black.
		try {
			text_color = Color.parseColor(textColorCode);
		} catch (Exception ex) {
		}
		if ("0".equals(textColorCode)) {// 黑
			text_color = Color.BLACK;
		}
		if ("1".equals(textColorCode)) {// 白
			text_color = Color.WHITE;
		}

		if ("2".equals(textColorCode)) {// 红
			text_color = Color.RED;
		}
		if ("3".equals(textColorCode)) {// 蓝
			text_color = Color.BLUE;
		}

		textView.setTextColor(text_color);
		// 控制文字内容大小
		if (text == null || text.length() == 0) {
			// Integer division on height: for height 50 the title gets 50/10 = 5 dip when there is
			// no description and 50/14 = 3 dip when there is one.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (height / 10));
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (height / 14));
		}

		LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		textView.setLayoutParams(text_params);

		textView.setText(adData.getTitle());

		// Earlier children are removed so a second adjustLayout call replaces the content instead
		// of stacking it; the background set above is not affected.
		this.removeAllViews();

		contentLayout.addView(textView);

		if (text != null && text.length() > 0) {

			// In this layout the description sits directly in the RelativeLayout, not inside
			// contentLayout. It is pushed down by a top margin of width/4, which is 80 for the
			// default width 320.
			TextView tv = new TextView(context);
			tv.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

			tv.setTextColor(text_color);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (height / 20));
			RelativeLayout.LayoutParams content_container_params2 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			content_container_params2.topMargin = width / 4;
			content_container_params2.leftMargin = CommonUtils.dpToPx(context, 2);
			tv.setLayoutParams(content_container_params2);
			tv.setText(text);

			this.addView(tv);
		}

		this.addView(contentLayout, container_params);

		if (imageBitmap != null) {
			leftImage.setImageBitmap(imageBitmap);

			RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			image_params.addRule(ALIGN_PARENT_TOP);
			image_params.addRule(ALIGN_PARENT_LEFT);
			image_params.addRule(CENTER_VERTICAL);

			// The left image is a width/4 square, for example 80 by 80 at width 320, rather than
			// imageSize.
			image_params.height = width / 4;
			image_params.width = width / 4;
			this.addView(leftImage, image_params);
		}

		// 关闭按钮
		if (style == 0) {
			closeButton = new Button(context);
			closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			closeParams.addRule(ALIGN_PARENT_RIGHT);
			closeParams.addRule(ALIGN_PARENT_TOP);

			// 25 dp rounded to the nearest pixel: at density 2.0, 25*2+0.5 = 50.5 becomes 50.
			closeParams.height = (int) (25 * density + 0.5f);
			closeParams.width = (int) (25 * density + 0.5f);
			Bitmap tempBM = BitmapLoader.loadBitmapFromAssetOrFile(context,
					"aduu_res/close.png", true);
			closeButton.setBackgroundDrawable(new BitmapDrawable(tempBM));
			this.addView(closeButton, closeParams);

			// Closing through this listener only hides and clears the banner; it does not notify
			// AdView.adListener as the double layout's listener does.
			closeButton.setOnClickListener(new BannerCloseListener(this));
		}

		// Taps on the banner that no child consumes go to AdClickListener; the close button
		// handles its own taps.
		this.setOnClickListener(new AdClickListener(context, this, adData, 0));

		// The thread started right after this sends one shown report per build, so every
		// adjustLayout call reports the ad again.
		this.setFocusable(true);
		this.setClickable(true);

		// 发送显示回报
		new Thread(new BannerLoadTask(this)).start();
	}

	/**
	 * 构建双图布局（左边图片，右边图片，中间文字）
	 * 
	 */
	private void buildDoubleImage() {
		// The background, alpha and colour steps match the single layout. The differences are a
		// right image from "r_bm", fixed text sizes, the description inside the text column, 50 dp
		// image squares and a 20 dp close button.
		rightImage = new ImageView(context);
		leftImage = new ImageView(context);

		textView = new MarqueeTextView(context);
		subTextView = new MarqueeTextView(context);

		leftImage.setScaleType(ImageView.ScaleType.FIT_XY);
		rightImage.setScaleType(ImageView.ScaleType.FIT_XY);

		DisplayMetrics metrics2 = context.getResources().getDisplayMetrics();
		density = metrics2.density;

		imageSize = CommonUtils.dpToPx(context, 50);
		imageWidth = imageSize;

		// 显示背景
		bgBitmap = adData.getCachedBitmap("bg_bm");

		// 图片1
		imageBitmap = adData.getCachedBitmap("i_bm");

		// 右边图片
		rightBitmap = adData.getCachedBitmap("r_bm");

		text = adData.getTextDesc();

		bgSet = false;
		// 配色
		if (bgColor != null && bgColor.length() > 0) {
			try {
				setBackgroundColor(Color.parseColor(bgColor));
				bgSet = true;
			} catch (Exception ex) {
			}
		}

		if (!bgSet) {
			if (bgBitmap != null) {
				setBackgroundDrawable(new BitmapDrawable(bgBitmap));
			} else {
				setBackgroundColor(Color.BLACK);
			}
		}

		if (alpha != null && alpha.length() > 0) {
			try {
				int alphaInt = Integer.parseInt(alpha);
				this.getBackground().setAlpha(alphaInt);
			} catch (Exception ex) {
			}
		}

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL); // 设置了容器的方向
		RelativeLayout.LayoutParams container_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		container_params.addRule(ALIGN_PARENT_TOP);
		// 为左右图标留出宽度

		container_params.leftMargin = CommonUtils.dpToPx(context, 50);
		// Room on the right is kept only when a right image exists, while the 50 dp left margin is
		// always kept, even without a left image.
		if (rightBitmap != null) {
			container_params.rightMargin = CommonUtils.dpToPx(context, 50);
		}

		container_params.topMargin = CommonUtils.dpToPx(context, 2);

		textView = new MarqueeTextView(context);

		textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

		int text_color = Color.BLACK;
		if (textColorCode == null) {
			textColorCode = adData.getStyleColor();
		}
		try {
			text_color = Color.parseColor(textColorCode);
		} catch (Exception ex) {
		}
		if ("0".equals(textColorCode)) {// 黑
			text_color = Color.BLACK;
		}
		if ("1".equals(textColorCode)) {// 白
			text_color = Color.WHITE;
		}

		if ("2".equals(textColorCode)) {// 红
			text_color = Color.RED;
		}
		if ("3".equals(textColorCode)) {// 蓝
			text_color = Color.BLUE;
		}

		textView.setTextColor(text_color);
		// 控制文字内容大小
		if (text == null || text.length() == 0) {
			// Fixed sizes here: a lone title is 20 dip; with a description the title is 15 dip and
			// the description below it is 18 dip.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		}

		LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		textView.setLayoutParams(text_params);

		textView.setText(adData.getTitle());

		this.removeAllViews();

		contentLayout.addView(textView);

		if (text != null && text.length() > 0) {

			// Replaces the subTextView made at the top of the method; the description is stacked
			// under the title inside contentLayout.
			subTextView = new MarqueeTextView(context);

			subTextView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

			subTextView.setTextColor(text_color);
			subTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

			LinearLayout.LayoutParams content_container_params2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			subTextView.setLayoutParams(content_container_params2);
			subTextView.setText(text);

			contentLayout.addView(subTextView);
		}

		this.addView(contentLayout, container_params);

		if (imageBitmap != null) {
			leftImage.setImageBitmap(imageBitmap);

			RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			image_params.addRule(ALIGN_PARENT_TOP);
			image_params.addRule(ALIGN_PARENT_LEFT);
			image_params.addRule(CENTER_VERTICAL);

			image_params.height = imageSize;
			image_params.width = imageWidth;
			this.addView(leftImage, image_params);
		}

		if (rightBitmap != null) {
			rightImage.setImageBitmap(rightBitmap);

			RelativeLayout.LayoutParams image_params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			image_params2.addRule(ALIGN_PARENT_RIGHT);
			image_params2.addRule(ALIGN_PARENT_BOTTOM);
			image_params2.addRule(CENTER_VERTICAL);

			image_params2.height = imageSize;
			image_params2.width = imageWidth;
			this.addView(rightImage, image_params2);
		}

		// 关闭按钮
		if (style == 0) {
			closeButton = new Button(context);
			closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			closeParams.addRule(ALIGN_PARENT_RIGHT);
			closeParams.addRule(ALIGN_PARENT_TOP);

			// 20 dp rounded to the nearest pixel: density 1.5 gives 20*1.5+0.5 = 30.5, stored as
			// 30.
			closeParams.height = (int) (20 * density + 0.5f);
			closeParams.width = (int) (20 * density + 0.5f);
			Bitmap tempBM = BitmapLoader.loadBitmapFromAssetOrFile(context,
					"aduu_res/close.png", true);
			closeButton.setBackgroundDrawable(new BitmapDrawable(tempBM));
			this.addView(closeButton, closeParams);

			// Unlike the single layout, this listener also calls AdView.adListener.onDismissScreen
			// when a listener is registered.
			closeButton.setOnClickListener(new BannerDismissListener(this));
		}

		this.setOnClickListener(new AdClickListener(context, this, adData, 0));

		// Like the single layout, each build starts one more shown-report thread after this.
		this.setFocusable(true);
		this.setClickable(true);
		// 发送显示回报
		new Thread(new BannerRefreshTask(this)).start();

	}

	/**
	 * 根据宽高比调整布局样式
	 * 
	 */
	public void adjustLayout() {

		// Integer division: 320x50 gives 6 and the double layout, and 300x250 gives 1 and the
		// single layout. Any width under three times the height picks the single layout.
		int ratio = width / height;
		AppLogger.log("DDD", width + "x" + height);
		if (ratio < 3) {
			// 单图布局
			applyLayout(0);
		}

		if (ratio >= 3) {
			// 双图布局
			applyLayout(1);
		}

	}

	/**
	 * 设定文字颜色代码
	 * 
	 * @param textColor
	 */
	public void setTextColorCode(String textColor) {
		// Only stored; takes effect at the next adjustLayout. It accepts a parseable colour string
		// or one of the codes "0" to "3".
		this.textColorCode = textColor;
	}

	/**
	 * 设定背景颜色
	 * 
	 * @param bgColor
	 *            背景颜色
	 */
	public void setBgColor(String bgColor) {
		// Only stored; at the next build it must parse with Color.parseColor, or the bitmap or
		// black fallback applies.
		this.bgColor = bgColor;
	}

	/**
	 * 透明度
	 * 
	 * @param alpha
	 */
	public void setAlphaValue(String alpha) {
		// Only stored; at the next build it is parsed as a decimal integer and passed to the
		// background drawable's setAlpha.
		this.alpha = alpha;
	}

	/**
	 * Set by the constructors only when data is non-null; the builders and both report tasks read
	 * it.
	 */
	Context context;
}
