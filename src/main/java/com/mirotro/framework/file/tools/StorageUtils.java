/*
 * Checks whether external storage is mounted and writable, and formats byte counts for display.
 */
package com.mirotro.framework.file.tools;

import android.os.Environment;

import java.text.DecimalFormat;

/**
 * <b>功能描述：</b>存储卡状态与文件大小显示<br>
 */
public class StorageUtils {

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡是否可写
	 */
	public static boolean isSdCardWritable() {
		return isSDCardPresent() && Environment.getExternalStorageDirectory().canWrite();
	}

	/**
	 * 文件大小的显示文字, 如 512B, 12.5K, 1.2M
	 * 
	 * @param size
	 *            字节数
	 */
	public static String size(long size) {
		// One optional decimal: 500 gives 500B, 12800 gives 12.5K, 1258291 gives 1.2M and 1024
		// gives 1K.
		DecimalFormat format = new DecimalFormat("0.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "K";
		}
		return format.format(size / (1024.0 * 1024.0)) + "M";
	}
}
