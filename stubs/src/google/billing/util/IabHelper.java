// Plain stand-in for the in-app billing helper classes: there is no store here. Set-up succeeds,
// the inventory is empty and every purchase fails, unless a test has called
// setNextPurchasePaid(true): then the next purchase succeeds once, echoing the requested sku and
// extraData (as developer payload), and its consume succeeds. Listeners are called at once, on
// the calling thread.
package google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper
{
	private static boolean sNextPurchasePaid = false;

	public boolean mDebugLog = false;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey)
	{
	}

	/** For tests only: whether the next purchase is paid (it is used up by that purchase). */
	public static void setNextPurchasePaid(boolean paid)
	{
		sNextPurchasePaid = paid;
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		if (sNextPurchasePaid)
		{
			sNextPurchasePaid = false;
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku, extraData));
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(6, "Payment not completed for sku " + sku), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
	}

	/**
	 * Always returns false; the library's helper returns true for the request code of its own
	 * purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void flagEndAsync()
	{
	}

	public void dispose()
	{
	}
}
