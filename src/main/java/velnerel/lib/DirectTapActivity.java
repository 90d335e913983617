/*
 * Adds DirectTap ad icons, full screens and a finish screen to the activity chain. onCreate starts
 * the SDK with the application code, icon size 30 and test mode off. startDirectTap and
 * startDirectTap2 show one of two icon layouts when var_.IsAdShow() is true and record the choice
 * in nMainShow and bShow, so onResume can redraw the same layout; hideDirectTap clears both. The
 * listener callbacks show a loading spinner while the SDK prepares a screen and dismiss it when
 * the screen shows or cannot show.
 */
package velnerel.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.directtap.DirectTap;
import com.directtap.DirectTapListener;

import velnerel.game.ToyZ_Google.var_;

public class DirectTapActivity extends UnityAdActivity implements DirectTapListener 
{
	private static final String APPLICATION_CODE = "YOUR_DIRECTTAP_APPLICATION_CODE";
	private static final int ICON_SIZE = 30;

	private static final boolean TEST_MODE = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

			new DirectTap.Starter(this, APPLICATION_CODE)
				.setIconSize(ICON_SIZE)
				.setTestMode(TEST_MODE)
				.start();
	}
	
	/**
	 * 0 means no icons, 1 the first layout (orientation 1, position 51), 2 the second layout
	 * (position 48).
	 */
	int nMainShow = 0;
	protected void startDirectTap() 
	{
		if(var_.IsAdShow())
		{
			new DirectTap.Icon(this)
				.setIconNumber(4)
				.setIconOrientation(1)
				.setIconPosition(51)
				.showOverlay();
		}
		// The choice is recorded even when ads are off, so onResume tries again and shows the
		// icons if IsAdShow is true by then.
		nMainShow = 1;
		bShow = true;
	}

	protected void startDirectTap2() 
	{
		if(var_.IsAdShow())
		{
			new DirectTap.Icon(this)
				.setIconNumber(4)
				.setIconPosition(48)
				.showOverlay();
		}
		nMainShow = 2;
		bShow = true;
	}

	protected void hideDirectTap() 
	{
		nMainShow = 0;
		bShow =false;
		if(var_.IsAdShow())DirectTap.Icon.dismissOverlay();
	}
	
	protected void onResume()
	{
		super.onResume();

		// Redraws the recorded overlay with the same settings when the activity returns to the
		// foreground.
		if(bShow)
		{
			if(nMainShow == 1)
			{
				if(var_.IsAdShow())
				{
					new DirectTap.Icon(this)
						.setIconNumber(4)
						.setIconOrientation(1)
						.setIconPosition(51)
						.showOverlay();
				}
			}
			else if(nMainShow == 2)
			{
				if(var_.IsAdShow())
				{
					new DirectTap.Icon(this)
						.setIconNumber(4)
						.setIconPosition(48)
						.showOverlay();
				}
			}
		}
	}
		/* The Finish Screen is shown when the user presses the BACK key. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bKey = false;

		switch (keyCode) 
		{
		// Back always opens the finish screen and is consumed, so the base class only sees other
		// keys.
		case KeyEvent.KEYCODE_BACK:

			new DirectTap.FinishScreen(this).setDirectTapListener(this).show();
			bKey = true;
			
			break;
		}
		
		if(bKey == false)bKey = super.onKeyDown(keyCode, event);
		
		return bKey;
	}
	
	/* Trigger a Full Screen or Finish Screen from the Activity code. */
	public void showFullScreenWithout(View arg0) 
	{
		new DirectTap.FullScreen(this).show();
	}


	public void showFullScreenWith(View arg0) 
	{
		new DirectTap.FullScreen(this).setDirectTapListener(this).show();
	}
	
	public void showFinishScreen() 
	{
		new DirectTap.FinishScreen(this).setDirectTapListener(this).show();
	}

	/*
	 * DirectTapListener callbacks.
	 */
	
	private ProgressDialog progressDialog = null;
	boolean	bShow = false;
	
	@Override
	public void onStartWaiting(Activity activity)
	{
		// A new spinner is built only when none is showing, so repeated waits never stack dialogs.
		if (progressDialog == null || !progressDialog.isShowing()) 
		{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading...");
			// It cannot be cancelled; only onShow or onShowNotPossible dismiss it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	@Override
	public void onDismiss(Activity activity, int cause) 
	{
		// Nothing to do for any dismissal cause.
	}
	
	@Override
	public void onShow(Activity activity) 
	{
		if (progressDialog != null && progressDialog.isShowing()) 
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onShowNotPossible(Activity activity, int cause)
	{
		if (progressDialog != null && progressDialog.isShowing()) 
		{
			progressDialog.dismiss();
		}
	
		if (cause != 1 && cause != 0 && cause != 2 && cause != 3) 
		{
			String issueMessage = "Cause unknown (" + cause + ")"; 
		}
		return false;
	}

}
