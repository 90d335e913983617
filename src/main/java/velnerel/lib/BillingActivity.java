/*
 * Runs a Play license check and a one-item consumable purchase flow on top of the ad-showing
 * activity chain. onCreate starts the billing helper's asynchronous setup. runBillService stores
 * the caller's StoreProxy in the static tmpProxy and queries inventory: an item already owned is
 * consumed, otherwise a purchase flow starts with a random payload, and a matching purchase is
 * then consumed. A successful consume marks the proxy successful and notifies it; failures put
 * text in resMsg, call showDialog(3) and close the proxy through releaseBillconn. runArmService
 * separately starts a license check whose callback either clears GameView.bRunLock or shows dialog
 * 0.
 */
package velnerel.lib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

import google.billing.util.IabHelper;
import google.billing.util.IabResult;
import google.billing.util.Inventory;
import google.billing.util.Purchase;

import java.util.UUID;

import velnerel.game.ToyZ_Google.TD;

public class BillingActivity extends DirectTapActivity
{
	protected static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7cea\ufffd\u0334\ufffd".getBytes();
	/**
	 * Holds the one purchase in progress and is shared by all three billing listeners, so a second
	 * runBillService call before the first ends replaces it.
	 */
	public static StoreProxy tmpProxy = null;
	/**
	 * Written just before each showDialog call in this class.
	 */
	static String    resMsg;
	public static boolean	bInitChecked = false;
	public static String AID = "", CID = "", PID = "";

	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	private Handler mHandler;
	protected boolean runArmService()
	{
		String	deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)),BASE64_PUBLIC_KEY);

		// checkAccess returns at once; the outcome arrives later through MyLicenseCheckerCallback,
		// so true only means the check was started.
		mChecker.checkAccess(mLicenseCheckerCallback);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// Nothing runs on success; purchases begin only when runBillService is called, and
				// the helper should be set up by then.
				if (result.isSuccess()) {
				}
				else
				{
					resMsg = "Problem setting up in-app billing: " + result;
					showDialog(3);
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		if(mChecker != null)	mChecker.onDestroy();
		// flagEndAsync clears the helper's in-progress marker before dispose, and the field is
		// then nulled.
		if(mHelper != null) {mHelper.flagEndAsync(); mHelper.dispose();}
		mHelper = null;
		super.onDestroy();
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	protected boolean runBillService(Object pProxy)
	{
		tmpProxy = (StoreProxy)pProxy;
		tmpProxy.bSuccess = false;
		// The random UUID is sent as the developer payload, and the purchase listener compares it
		// with the returned payload to match the purchase to this request.
		tmpProxy.strItemName = UUID.randomUUID().toString();

		resMsg = "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u07fd\ufffd\ufffd\u03f4\ufffd.\r\n\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\u067d\ufffd \ufffd\u00f5\ufffd \ufffd\ufffd\ufffd\u05bd\u02bd\u00ff\ufffd.";
		// Control continues in mGotInventoryListener.
		mHelper.queryInventoryAsync(mGotInventoryListener);
		return true;
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			if(result.isFailure())
			{
				// The result detail replaces the message only when debug logging is on; otherwise
				// the text set in runBillService is shown.
				if(mHelper.mDebugLog)resMsg = "Error purchasing: " + result;
				showDialog(3);
				releaseBillconn();
			}
			else
			{
				// An owned copy is consumed instead of bought again, which delivers the item
				// through mConsumeFinishedListener and frees the SKU for later purchases.
				if(inventory.hasPurchase(tmpProxy.strPID))mHelper.consumeAsync(inventory.getPurchase(tmpProxy.strPID), mConsumeFinishedListener);
				else
				{
					// Request code 10001 comes back through onActivityResult, where
					// handleActivityResult routes it to mPurchaseFinishedListener.
					mHelper.launchPurchaseFlow(BillingActivity.this, tmpProxy.strPID, 10001, mPurchaseFinishedListener, tmpProxy.strItemName);
				}
			}
		}
	};

	private void releaseBillconn()
	{
		if(tmpProxy != null)
		{
			tmpProxy.onClose(tmpProxy.bSuccess);
			tmpProxy = null;
		}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			if(result.isFailure())
			{
				TD.nPurchase = 2;
				// A -1005 response sets TD.nPurchase but skips the dialog and releaseBillconn.
				if(result.getResponse() != -1005)
				{
					if(mHelper.mDebugLog)resMsg = "Error purchasing: " + result;
					showDialog(3);
					releaseBillconn();
				}
			}
			else if(tmpProxy != null)
			{
				// Both the SKU and the payload must match; otherwise the proxy is closed with
				// bSuccess still false.
				if(purchase.getSku().equals(tmpProxy.strPID) && purchase.getDeveloperPayload().equals(tmpProxy.strItemName))
				{
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
				else
				{
					releaseBillconn();
				}
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			if(result.isSuccess()) 
			{
				if(tmpProxy != null)
				{
					// bSuccess is set before the callbacks so onItemPurchaseComplete and onClose
					// see a finished purchase.
					tmpProxy.bSuccess  = true;
					tmpProxy.onItemPurchaseComplete();
					tmpProxy.onClose(true);
				}
			}
			else
			{
				if(mHelper.mDebugLog)resMsg = "Error purchasing: " + result;
				showDialog(3);
				releaseBillconn();
			}
		}
	};

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback
	{
		public void allow()
		{
			// Each callback returns early on a finishing activity so no dialog or unlock touches
			// it.
			if (isFinishing()) return;

			GameView.bRunLock = false;
		}

		public void dontAllow()
		{
			if (isFinishing()) return;

			resMsg = "Not proper installation.";
			showDialog(0);
		}

		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode)
		{
			if (isFinishing()) return;

			resMsg = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u07fd\ufffd\ufffd\u03f4\ufffd.(" + errorCode + ")";
			showDialog(0);
		}
	} 

	// The helper object
	IabHelper mHelper;
	private String base64EncodedPublicKey;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// handleActivityResult returns false for requests the helper did not start, and those go
		// to the base class.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
