// Plain stand-in for the video ad library: no ad exists. init() reports the fetch as finished
// (onFetchCompleted(), on the calling thread); canShow()/canShowAds() stay false and show() does
// nothing. changeActivity() may be called before init().
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds
{
	public static void init(Activity activity, String gameId, IUnityAdsListener listener)
	{
		listener.onFetchCompleted();
	}

	public static void setTestMode(boolean testMode)
	{
	}

	public static void changeActivity(Activity activity)
	{
	}

	public static boolean canShow()
	{
		return false;
	}

	public static boolean canShowAds()
	{
		return false;
	}

	public static boolean show()
	{
		return false;
	}
}
