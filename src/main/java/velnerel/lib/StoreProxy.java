/*
 * Handles store callbacks by writing purchase state into TD. Completion sets TD.nPurchase to 1
 * and, for TD.nPurchasePID below 3, calls var_.setAdShow(false) and var_.saveVideoAd(); closing
 * sets 1 on success and 2 otherwise.
 */
package velnerel.lib;

import android.util.Log;

import velnerel.game.ToyZ_Google.TD;
import velnerel.game.ToyZ_Google.var_;

public class StoreProxy {

	public String strPID = "";
	public String strItemName = "";
	public boolean bSuccess = false;
	
	public void onItemPurchaseComplete() {
		Log.d("kikoTest", "ItemPurchaseComplete TD.nPurchasePID = " + TD.nPurchasePID);
		if(TD.nPurchasePID < 3) {
			var_.setAdShow(false);
			var_.saveVideoAd();
		}
		
		TD.nPurchase = 1;
		// Logging failures are swallowed, so the completed state still stands.
		try {
			PurchaseLog objLog = new PurchaseLog();
			objLog.link(TD.nPurchasePID);
		} catch (Exception e) {
		   	
		}
	}
	
	public void onClose(boolean bSuccess) {
		TD.nPurchase = (bSuccess ? 1 : 2);
	}
}
