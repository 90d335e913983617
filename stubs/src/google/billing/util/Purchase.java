// Plain stand-in for the in-app billing helper classes: a purchase made through IabHelper.
package google.billing.util;

public class Purchase
{
	private final String mSku;
	private final String mDeveloperPayload;

	Purchase(String sku, String developerPayload)
	{
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}
}
