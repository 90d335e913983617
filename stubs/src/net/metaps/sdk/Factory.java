// Plain stand-in for the offer-wall library: there is no offer wall, so nothing is shown and no
// reward is ever reported.
package net.metaps.sdk;

import android.app.Activity;

public class Factory
{
	public static void initialize(Activity activity, Receiver receiver, String applicationId, int sdkMode)
	{
	}

	public static void launchOfferWall(Activity activity, String endUserId, String scenario)
	{
	}

	public static void runInstallReport()
	{
	}
}
