/*
 * Each attach starts a fetch on a worker thread through InterstitialManager and schedules the next
 * one on the main-looper handler. The fetched AdInfo comes back as message 0, and show replaces
 * the slot's child view with one built for its style. Once the view leaves the window, the
 * attached flag drops late results and removing the refresh runnable stops further requests.
 */
package cn.ralrinor.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.SdkConfig;
import cn.ralrinor.android.ads.BannerAdView;
import cn.ralrinor.android.ads.PopupAdView;
import cn.ralrinor.android.ads.TextAdView;
import cn.ralrinor.android.download.InterstitialManager;
import cn.ralrinor.android.model.AdInfo;

/**
 * A banner slot: once attached to a window it requests an ad and shows it in the view its style
 * selects (1 banner, 2 text, 3 popup), then requests again every configured interval (-9: never).
 * The views report themselves shown; the listener hears of each result.
 */
public class AdView extends RelativeLayout {

	/**
	 * Static, so one listener serves every AdView; setting it on any instance replaces it for all.
	 */
	public static AdListener adListener = null;

	private AdViewSize bannerSize = AdViewSize.SIZE_320X50;
	private String bgColor = null;
	private String textColor = null;
	private boolean closeable = true;
	private boolean attached = false;
	/**
	 * False until the first ad is shown; after that each new ad also fires onAdSwitch.
	 */
	private boolean shown = false;

	/**
	 * Bound to the main looper so show runs on the UI thread even though the fetch posts from a
	 * worker; ads arriving after detach are dropped.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && attached) {
				show((AdInfo) msg.obj);
			}
		}
	};

	private final Runnable refresh = new Runnable() {
		public void run() {
			requestAd();
		}
	};

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerSize(AdViewSize size) {
		bannerSize = size;
	}

	@Override
	public void setBackgroundColor(int color) {
		// Overridden to store the colour for the ad views instead of painting this layout.
		bgColor = colorCode(color);
	}

	public void setTextColor(int color) {
		textColor = colorCode(color);
	}

	/** Accepted for the apps that call it: the banner, text and popup views lay out their own lines. */
	public void setSingleLine(boolean singleLine) {
	}

	public void setCloseable(boolean closeable) {
		this.closeable = closeable;
	}

	public void setAdViewListener(AdListener listener) {
		adListener = listener;
	}

	private static String colorCode(int color) {
		// Eight hex digits of ARGB, so 0xFFFF0000 becomes "#FFFF0000"; negative ints print as
		// their unsigned bits.
		return String.format("#%08X", color);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		requestAd();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		handler.removeCallbacks(refresh);
		super.onDetachedFromWindow();
	}

	private void requestAd() {
		// created on the UI thread, which its handler needs
		final InterstitialManager manager = InterstitialManager.getInstance(getContext(), 0, bannerSize.sizeName());
		new Thread(new Runnable() {
			public void run() {
				manager.fetchAdToHandler(handler);
			}
		}).start();
		int interval = SdkConfig.getInterval(getContext());
		if (interval != -9) {
			// Each request schedules the next, so with an interval of 30 the view refetches every
			// 30000 ms while attached.
			handler.postDelayed(refresh, interval * 1000L);
		}
	}

	private void show(AdInfo ad) {
		Context context = getContext();
		int width = CommonUtils.dpToPx(context, bannerSize.width);
		int height = CommonUtils.dpToPx(context, bannerSize.height);
		// Only the newest ad stays in the slot.
		removeAllViews();
		if ("2".equals(ad.getStyle())) {
			TextAdView text = new TextAdView(context, ad);
			text.setTextColor(textColor);
			text.setBgColor(bgColor);
			text.build();
			addView(text, new LayoutParams(width, height));
		} else if ("3".equals(ad.getStyle())) {
			PopupAdView popup = new PopupAdView(context, ad, closeable ? 0 : 1);
			popup.buildView();
			addView(popup, new LayoutParams(width, height));
		} else {
			BannerAdView banner = new BannerAdView(context, ad, closeable ? 0 : 1, bannerSize.width, bannerSize.height);
			banner.setBgColor(bgColor);
			banner.setTextColorCode(textColor);
			banner.adjustLayout();
			addView(banner, new LayoutParams(width, height));
		}
		if (adListener != null) {
			if (shown) {
				adListener.onAdSwitch();
			}
			adListener.onReceiveSuccess();
		}
		shown = true;
	}
}
