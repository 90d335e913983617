/*
 * Hosts the Metaps offer-wall SDK: onCreate initialises it with this activity as receiver, and the
 * offer wall opens with a fixed user id and scenario. An install report runs on every resume and
 * after each launch. Rewards from the SDK are added to ArmActivity.nReward. Each SDK call has its
 * own try, so a failure is printed and shown as a toast and later calls are still attempted.
 */
package velnerel.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

public class MetapsActivity extends Activity implements Receiver {

	public static final String PREFS_NAME = "ToyZombie";
	public static final String POINTS_PARAM = "ToyZombiePointsAmount";

	private static final String APPLICATION_ID = "YOUR_APPLICATION_ID";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String APPLICATION_KEY = "YOUR_APPLICATION_KEY";
    private static final int SDK_MODE = 0;

	private String endUserId = null;
	private String scenario = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These values are passed to launchOfferWall.
		endUserId = "USER0000";
		scenario  = "REWARD01";

		// 초기화
		try {
			Factory.initialize(this, this, APPLICATION_ID, SDK_MODE);
		} catch (Exception e) {
			// 초기화 실패 로그 출력
			e.printStackTrace();
			Toast.makeText(MetapsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	 @Override
	 protected void onResume() {
	   super.onResume();
	   runInstallReport(null);
	 }

	// 오퍼월 호출 핸들러
	public void goMetapsOfferWall(View v) {
		try {
			 Factory.launchOfferWall(this, endUserId, scenario);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(MetapsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		runInstallReport(null);
	}

	// 인스톨리포트 호출 핸들러
	public void runInstallReport(View v) {
		try {
			Factory.runInstallReport();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(MetapsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// 리워드 정보가 정상적으로 전송되지 않았을때 처리
	@Override
	public boolean finalizeOnError(Offer offer) {
		StringBuffer buf = new StringBuffer();
		// Null fields become empty strings; the fields are logged on separate lines in the order
		// appId, campaignId, appName, status, errorCode.
		String appName = offer.getAppName() == null ? "" : offer.getAppName().trim();
		String appId = offer.getAppId() == null ? "" : offer.getAppId().trim();
		String campaignId = offer.getCampaignId() == null ? "" : offer.getCampaignId().trim();
		String status = String.valueOf(offer.getStatus());
		String errorCode = offer.getErrorCode() == null ? "" : offer.getErrorCode().trim();
		buf.append(appId).append("\n").append(campaignId).append("\n").append(appName).append("\n").append(status).append("\n").append(errorCode);
		Log.e("SampleActivity", buf.toString());
		return true;
	}

	@Override
	public boolean retrieve(int currencyAmount, Offer offer) {
		// 사용자에게 리워드 보상
		updatePointsCount(currencyAmount);
		return true;
	}
	private void updatePointsCount(int bouns) {
		// A static total shared with ArmActivity; the amount is added as given.
		ArmActivity.nReward += bouns;
	}
}
