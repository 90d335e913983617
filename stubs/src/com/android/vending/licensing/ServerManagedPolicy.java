// Plain stand-in for the old licence-check library: a policy that holds and does nothing.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy
{
	public ServerManagedPolicy(Context context, Obfuscator obfuscator)
	{
	}
}
