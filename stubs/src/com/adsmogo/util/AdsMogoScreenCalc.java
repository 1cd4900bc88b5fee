/*
 * Stand-in for the ad mediation SDK's screen helper, which is not here: screen size, density and
 * dip to pixel conversion from the activity's display metrics.
 */
package com.adsmogo.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AdsMogoScreenCalc {

	public static int[] getWidthAndHeight(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static double getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	public static double convertToScreenPixels(int dip, double density) {
		return dip * density;
	}
}
