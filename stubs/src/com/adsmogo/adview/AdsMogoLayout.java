/*
 * Stand-in for the ad mediation SDK's layout (com.adsmogo.adview.AdsMogoLayout), which is not here:
 * the view the adapters add their ads to, with the activity reference, the config center and the
 * scheduler they use.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.adsmogo.config.AdsMogoConfigCenter;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AdsMogoLayout extends RelativeLayout {

	public final WeakReference<Activity> activityReference;
	public final AdsMogoConfigCenter configCenter = new AdsMogoConfigCenter();
	public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	public AdsMogoLayout(Activity activity) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
	}
}
