/*
 * Receives store purchase results and records them in TD.nPurchase: 1 for success, 2 for failure.
 * A completed purchase whose id is below 3 also turns ads off and saves that via var_.
 */
package velnerel.lib;

import android.util.Log;

import velnerel.game.ToyZ_Google.TD;
import velnerel.game.ToyZ_Google.var_;

public class MSStoreProxy {

	public MSStoreProxy() {
	}
	

	public int nPrice;
	public int nType;
	public Network NL = null;
	public String strPID;
	public String strItemName = "";
	public String strLink = null;
	
	public Object objParam = null;
	public boolean bSuccess = false;
	
	public void onItemPurchaseComplete() {
		Log.d("devTest", "ItemPurchaseComplete TD.nPurchasePID = "+TD.nPurchasePID);
		
		if(TD.nPurchasePID<3){
			var_.setAdShow(false);
			var_.saveVideoAd();
		}
		TD.nPurchase = 1;
		// A logging failure is swallowed, so the purchase state set above stays.
		try {
			PurchaseLog PL = new PurchaseLog();
			PL.link(TD.nPurchasePID);
		} catch(Exception e) {
			
		}
	}

	public void onClose(boolean bSuccess) {
		TD.nPurchase = bSuccess ? 1 : 2;
	}
}
