/*
 * Enumerates the three frame styles that an interstitial ad can be drawn with.
 */
package cn.ralrinor.android;

/**
 * The frame drawn around an interstitial ad.
 */
public enum BorderType {
	Black, White, None
}
