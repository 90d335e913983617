/*
 * Connects Unity Ads and sign-in callbacks to the game flags shared through var_, def and Ctrl.
 * setVideoShow initializes the ad SDK once, guarded by var_.m_bFirstVideoInit, and onResume
 * rebinds the SDK to this activity while var_.m_bVideoShow is set. A pending show request is
 * served when a fetch completes, and a video watched to the end hides the ticket banner.
 */
package velnerel.lib;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import velnerel.game.ToyZ_Google.Ctrl;
import velnerel.game.ToyZ_Google.def;
import velnerel.game.ToyZ_Google.var_;

	public class UnityAdActivity extends GooglePlusActivity implements IUnityAdsListener {
		
		boolean bShow = false;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			
			
		}
		
		/**
		 * The flag is set before init, so every later call does nothing.
		 */
		public void setVideoShow() {
			if (!var_.m_bFirstVideoInit) {
				Log.d("AdTest", "setVidewShow()");
				var_.m_bFirstVideoInit = true;
				UnityAds.init(this, "YOUR_UNITY_GAME_ID", this);
				
				UnityAds.setTestMode(false);
				UnityAds.changeActivity(this);
			}
		}

		@Override
		protected void onPause() {
			super.onPause();
		}
		

		/**
		 * Run after onCreate or after onPause
		 */
		@Override
		protected void onResume() {
			super.onResume();
			if (var_.m_bVideoShow) { 
				UnityAds.changeActivity(this);
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			return super.onKeyDown(keyCode, event);
		}

        @Override
        public void onSignInFailed() {
            Log.d("AdTest", "onSignInFailed()!!");
            def.bGoogleStart = false;
        }

        @Override
        public void onSignInSucceeded() {
            // Records the login in def and var_, then persists the login flag.
            Log.d("AdTest", "onSignInSucceeded()!! ID = " + getInvitationId());
            def.bGoogleStart = true;
            var_.bGoogleLoginCheck = true;
            var_.saveGoogleLoginCheck();
        }
        
        
        
		@Override
		public void onHide() {
			Log.d("AdTest", "UnityAds onHide()");
		}

		@Override
		public void onShow() {
			Log.d("AdTest", "UnityAds onShow()");
		}

		@Override
		public void onVideoStarted() {
			Log.d("AdTest", "UnityAds onVideoStarted()");
			// Set as soon as playback starts, before it is known whether the video is skipped.
			ArmActivity.bCompleteAdTest = true;
		}

		@Override
		public void onVideoCompleted(String rewardItemKey, boolean skipped) {
			// skipped가 없으면 영상끝까지 본것
			Log.d("AdTest", "UnityAds onVideoCompleted! rewardItemKey = " + rewardItemKey + "skipped = " + skipped);
			// Only a video that was not skipped hides the banner.
			if (!skipped) {
				GameView.hideTicketBanner();
			}
			
		}

		@Override
		public void onFetchCompleted() {
			Log.d("AdTest", "UnityAds onFetchCompleted()");
			// Acts only when a show was requested, and clears the request first so a later fetch
			// does not show again. If ads cannot show, the common scene switches to 1071 instead.
			if (var_.m_bNowVideoShow) {
				var_.m_bNowVideoShow = false; 
            	if (!UnityAds.canShow() || !UnityAds.canShowAds()) {
            		Ctrl.theCommon.nScene = 1071;
            	}
            	else {
            		UnityAds.show();
            		Log.d("AdTest", "UnityAds show()");
            	}
			}
		
		}

		@Override
		public void onFetchFailed() {
			Log.d("AdTest", "UnityAds onFetchFailed()");
		}
		
		
		
	}
