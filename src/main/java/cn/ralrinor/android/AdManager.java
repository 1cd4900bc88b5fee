/*
 * Copies the app's settings into SdkConfig, then creates the InterstitialManager on the calling
 * thread and runs its checkUpdate on a new background thread, so init returns before the check
 * ends. Call it from the UI thread, where the manager's handler must be made.
 */
package cn.ralrinor.android;

import android.content.Context;

import cn.ralrinor.android.ad.SdkConfig;
import cn.ralrinor.android.download.InterstitialManager;

/**
 * Entry point of the SDK: stores the app's configuration, then registers the device and checks
 * the SDK's init reply (update prompt) off the UI thread.
 */
public class AdManager {

	/**
	 * @param interval banner refresh in seconds; -9 keeps a banner until the app replaces it
	 * @param changeMode the banner change mode
	 * @param updateMode stored (1: on) and logged; the server's init reply alone decides the update prompt
	 * @param channel the app's channel number
	 */
	public static void init(Context context, String appId, String appSecret, int interval, int changeMode, int updateMode, int channel) {
		SdkConfig.setAppId(appId);
		SdkConfig.setAppSecret(appSecret);
		SdkConfig.setInterval(interval);
		// Change mode and channel are kept as decimal strings, so channel 7 is stored as "7".
		SdkConfig.setChangeMode(String.valueOf(changeMode));
		// Any value but 1, such as 0 or 2, stores false.
		SdkConfig.setUpdateMode(updateMode == 1);
		SdkConfig.setChannel(String.valueOf(channel));
		// created here so that its handler belongs to the UI thread
		final InterstitialManager manager = InterstitialManager.getInstance(context);
		new Thread(new Runnable() {
			public void run() {
				manager.checkUpdate();
			}
		}).start();
	}
}
