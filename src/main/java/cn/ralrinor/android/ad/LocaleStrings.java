/*
 * Looks up a short UI string by key in simplified Chinese, traditional Chinese or English, chosen
 * from the default locale on every call. keys and each values array are parallel by index. For
 * example, "tip" at index 2 maps to the third entry of the chosen array.
 */
package cn.ralrinor.android.ad;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 国际化语言资源管理
 */
public class LocaleStrings {

	/**
	 * A new key needs a value at the same index in all three arrays. On a length mismatch,
	 * refilling for that language is skipped.
	 */
	protected static String[] keys = { "sure_dow", "sure_dow_again", "tip",
			"ok", "cancel", "downloading", "no_SDCard", "download_manager",
			"stop_download", "download_again", "freedow", "networkingfails" };

	// 简体中文
	protected static String[] zhCnValues = { "确定下载吗?", "确定重新下载?", "提示", "确定",
			"取消", "正在下载", "未加载SD card", "下载管理器", "下载中断", "重新下载", "免费下载",
			"联网失败，请检查网络设置！" };

	// 繁体中文
	protected static String[] zhTwValues = { "確定下載嗎?", "確定重新下載?", "提示", "確定",
			"取消", "正在下載", "未載入SD card", "下載管理器", "下載中斷", "重新下載", "免费下載",
			"聯網失敗，請檢查網路設置" };

	// 英文
	protected static String[] enValues = { "Are you sure download?",
			"Are you sure download again?", "Tip", "OK", "Cancel",
			"Downloading", "Removed SD card", "Sample Download Manager",
			"STOP! ", "Download Again", "Free Download",
			"Networking fails, check the network settings!" };

	/**
	 * Shared by all calls and rewritten on each call with the current locale's values. After a
	 * skipped refill it still holds whatever the previous language left.
	 */
	protected static Map stringCache = new HashMap();

	/**
	 * 通过字符串得到不同的语言值
	 */
	public static String getLocalizedString(String name) {
		// Only zh_CN and zh_TW match exactly. Any other locale, including Chinese without a
		// country, falls to English. An unknown name returns null.
		String result = null;
		Locale locale = Locale.getDefault();
		if (locale.equals(Locale.CHINA)) {

			if (keys.length == zhCnValues.length) {
				for (int i = 0; i < keys.length; i++) {
					stringCache.put(keys[i], zhCnValues[i]);
				}
			}
			result = (String) stringCache.get(name);
		} else if (locale.equals(Locale.TAIWAN)) {
			if (keys.length == zhTwValues.length) {

				for (int i = 0; i < keys.length; i++) {
					stringCache.put(keys[i], zhTwValues[i]);
				}
			}
			result = (String) stringCache.get(name);
		} else {
			if (keys.length == enValues.length) {

				for (int i = 0; i < keys.length; i++) {
					stringCache.put(keys[i], enValues[i]);
				}
			}
			result = (String) stringCache.get(name);
		}

		return result;
	}
}
