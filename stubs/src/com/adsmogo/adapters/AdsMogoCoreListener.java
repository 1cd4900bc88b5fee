/*
 * Stand-in for the ad mediation SDK's core listener, which is not here: the success and failure
 * calls an adapter makes on the mediation core.
 */
package com.adsmogo.adapters;

import android.view.ViewGroup;

public interface AdsMogoCoreListener {

	void requestAdSuccess(ViewGroup adView, int adType);

	void requestAdSuccess(ViewGroup adView, int adType, int width, int height);

	void requestAdFail(ViewGroup adView);
}
