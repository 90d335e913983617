// Plain stand-in for the old licence-check library: an obfuscator that holds and does nothing.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
