// Plain stand-in for the ad-icon library: the events of its full and finish screens.
package com.directtap;

import android.app.Activity;

public interface DirectTapListener
{
	void onStartWaiting(Activity activity);

	void onDismiss(Activity activity, int cause);

	void onShow(Activity activity);

	boolean onShowNotPossible(Activity activity, int cause);
}
