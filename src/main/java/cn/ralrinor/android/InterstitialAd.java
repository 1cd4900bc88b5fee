/*
 * Keeps one static listener, which WebPageHelper tells when an HTML5 interstitial fails to load.
 */
package cn.ralrinor.android;

/**
 * Holds the listener of the interstitial ads that InterstitialManager requests and shows.
 */
public class InterstitialAd {
	public static AdListener adListener = null;
}
