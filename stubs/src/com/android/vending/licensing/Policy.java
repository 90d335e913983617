// Plain stand-in for the old licence-check library: marks the policy handed to the checker.
package com.android.vending.licensing;

public interface Policy
{
}
