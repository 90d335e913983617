// Plain stand-in for the old licence-check library: there is no licence server here, so every
// check is refused (dontAllow() on the calling thread); nothing can pass it.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
	}

	public void checkAccess(LicenseCheckerCallback callback)
	{
		callback.dontAllow();
	}

	public void onDestroy()
	{
	}
}
