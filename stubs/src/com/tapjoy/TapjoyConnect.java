// Plain stand-in for the offer/ad library: there are no offers or ads; a full-screen ad request
// is answered as failed at once.
package com.tapjoy;

public class TapjoyConnect
{
	private static final TapjoyConnect sInstance = new TapjoyConnect();

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return sInstance;
	}

	public void showOffers()
	{
	}

	public void getFullScreenAd(TapjoyFullScreenAdNotifier notifier)
	{
		notifier.getFullScreenAdResponseFailed(0);
	}

	public void showFullScreenAd()
	{
	}
}
