/*
 * Stand-in for the ad mediation SDK's adapter base class (com.adsmogo.adapters.AdsMogoAdapter), which
 * is not here. Only what the adapters use of it: the layout reference, the core listener, the ration,
 * the request timer and the calls the mediation SDK makes on each adapter.
 */
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdsMogoAdapter {

	/** How long a request may take before requestTimeOut fires. */
	public static final long TIMEOUT_MILLIS = 30000;

	public final WeakReference<AdsMogoLayout> adMogoLayoutReference;
	/** Set by the mediation core; it receives the adapter's one result. */
	public AdsMogoCoreListener adsMogoCoreListener;
	private final Ration ration;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		public void run() {
			requestTimeOut();
		}
	};

	public AdsMogoAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		this.adMogoLayoutReference = new WeakReference<AdsMogoLayout>(adMogoLayout);
		this.ration = ration;
	}

	public Ration getRation() {
		return ration;
	}

	protected void startTimer() {
		timer.removeCallbacks(timeout);
		timer.postDelayed(timeout, TIMEOUT_MILLIS);
	}

	protected void shoutdownTimer() {
		timer.removeCallbacks(timeout);
	}

	/** Fired by the timer on the main thread; the base part only stops the timer. */
	public void requestTimeOut() {
		shoutdownTimer();
	}

	public void clearCache() {
		shoutdownTimer();
	}

	public abstract void handle();

	public abstract Ration click();

	public abstract void finish();
}
