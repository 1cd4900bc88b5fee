/*
 * Stand-in for the AdChina ad SDK's full screen finish listener, which is not here: called when a
 * shown full screen ad ends.
 */
package com.adchina.android.ads;

import android.content.Context;

public interface AdFullScreenFinishListener {

	void finished(Context context, Object data);
}
