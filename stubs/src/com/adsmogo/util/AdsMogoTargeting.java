/*
 * Stand-in for the ad mediation SDK's targeting settings, which is not here: the host app sets no
 * targeting, so every value is unset (null).
 */
package com.adsmogo.util;

public class AdsMogoTargeting {

	public static String getAppName() { return null; }
	public static String getKeywords() { return null; }
	public static String getBirthday() { return null; }
	public static String getPostalCode() { return null; }
}
