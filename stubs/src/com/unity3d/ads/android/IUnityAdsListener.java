// Plain stand-in for the video ad library: the events it reports to the game.
package com.unity3d.ads.android;

public interface IUnityAdsListener
{
	void onHide();

	void onShow();

	void onVideoStarted();

	void onVideoCompleted(String rewardItemKey, boolean skipped);

	void onFetchCompleted();

	void onFetchFailed();
}
