/*
 * Holds the adapter version number that WeiQianAdapter logs when loaded.
 */
package com.adsmogo.adapters.sdk;

public class WeiQianVersion {
	/**
	 * <b>内部使用</b>
	 * 适配器版本号
	 */
	public static final int versionCode = 100;
}
