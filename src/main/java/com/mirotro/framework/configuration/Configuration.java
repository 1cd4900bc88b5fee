/*
 * Names the app's directories and its update file. The paths are relative, so callers such as
 * DownLoadTask prepend the external storage directory, giving <storage>/wanjuan/books.
 */
package com.mirotro.framework.configuration;

/**
 * <b>功能描述：</b>程序在存储卡上的目录与文件名<br>
 */
public class Configuration {
	// 程序主目录, 在存储卡根目录下
	private static final String HOME_PATH = "/wanjuan";

	public static String getHomePath() {
		return HOME_PATH;
	}

	/**
	 * 下载的图书存放目录
	 */
	public static String getBookPath() {
		return HOME_PATH + "/books";
	}

	/**
	 * 软件更新包存放目录
	 */
	public static String getAppsPath() {
		return HOME_PATH + "/apps";
	}

	/**
	 * 软件更新包文件名
	 */
	public static String getApkName() {
		return "wanjuan.apk";
	}
}
