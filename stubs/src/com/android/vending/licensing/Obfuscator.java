// Plain stand-in for the old licence-check library: marks the obfuscator handed to the policy.
package com.android.vending.licensing;

public interface Obfuscator
{
}
