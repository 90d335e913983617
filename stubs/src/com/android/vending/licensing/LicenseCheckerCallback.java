// Plain stand-in for the old licence-check library: the answer a licence check reports.
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	/**
	 * This enum is empty, unlike the library's enum of error codes.
	 */
	enum ApplicationErrorCode
	{
	}
}
