/*
 * Hosts the game view on the UI thread and connects the game's render thread to Android. onCreate
 * installs a static Handler before it inflates the layout, so every message the game posts reaches
 * onGameMessage on the UI thread. There the messages open store pages, sharing, ads or the soft
 * keyboard, or finish the activity. Lifecycle callbacks and non-BACK keys are passed on to the
 * game view. The games-service methods post their work to the UI thread, except sign-out and the
 * sign-in check.
 */
package velnerel.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.unity3d.ads.android.UnityAds;

import velnerel.game.ToyZ_Google.Ctrl;
import velnerel.game.ToyZ_Google.FakeEditText;
import velnerel.game.ToyZ_Google.R;
import velnerel.game.ToyZ_Google.TD;
import velnerel.game.ToyZ_Google.def;
import velnerel.game.ToyZ_Google.var_;

/**
 * Launcher activity: inflates the game view, runs the game's UI-thread requests (GameView.MSG_*)
 * and forwards the activity lifecycle and the games-service calls.
 */
public class ArmActivity extends BillingActivity
{
	public static long nReward = 0;				// offer-wall currency, moved to MainApp each frame
	public static boolean bCompleteAdTest = false;	// a video ad was started
	public static boolean bShowKeyboard = false;	// the soft keyboard was opened for the edit field

	static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

	TD gameView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The render thread posts to the handler within its first frames.
		GameView.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onGameMessage(msg);
			}
		};

		setContentView(R.layout.main);
		gameView = (TD) findViewById(R.id.game);
		gameView.setArmActivity(this);
		GameView.editText = (FakeEditText) findViewById(R.id.edit);
		// Runs after setArmActivity and the edit field are assigned, so the started game can reach
		// both.
		gameView.OnStart();

		StartGoogle();

		if (def.bDoArmAuthentication)
		{
			GameView.bRunLock = true;
			runArmService();
		}
	}

	void onGameMessage(Message msg)
	{
		switch (msg.what)
		{
		case GameView.MSG_PURCHASE:
			runBillService(msg.obj);
			break;
		case GameView.MSG_GOOGLE_DOWNLOAD:
			try {
				// The store app's scheme is tried first; when no activity handles it, the catch
				// opens the same package on the web store page.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + msg.obj)));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + msg.obj)));
			}
			break;
		case GameView.MSG_SHOW_SHARE:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + getPackageName());
			// With a null title the chooser uses the system's default heading.
			startActivity(Intent.createChooser(share, null));
			break;
		case GameView.MSG_TICKET_HIDE:		// a video ad was watched to the end: its reward question
			// The flag is cleared before the scene changes, so a repeated message with no new ad
			// start leaves the scene as it is.
			if (bCompleteAdTest)
			{
				bCompleteAdTest = false;
				Ctrl.theCommon.nScene = 1091;
			}
			break;
		case GameView.MSG_SHOW_ADMOB_BANNER:
		case GameView.MSG_CHARTBOOST:
			if (var_.IsAdShow()) showFullScreenWith(null);
			break;
		case GameView.MSG_SHOPADFULL_BANNER_SHOW:
		case GameView.MSG_CHARTBOOSTVIDEO_SHOW:
			setVideoShow();
			if (UnityAds.canShow() && UnityAds.canShowAds()) UnityAds.show();
			else Ctrl.theCommon.nScene = 1071;		// "no ad to show"
			break;
		case GameView.MSG_MOBVISTA_USE:
			setVideoShow();
			break;
		case GameView.MSG_INPMODE:
			// Only a non-empty string replaces the field's text; null or an empty string keeps
			// what was typed before.
			if (msg.obj != null && ((String) msg.obj).length() > 0) GameView.editText.setText((String) msg.obj);
			GameView.editText.requestFocus();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(GameView.editText, InputMethodManager.SHOW_FORCED);
			// Recorded so that BACK in onKeyDown hides the keyboard first.
			bShowKeyboard = true;
			break;
		case GameView.MSG_INPMODE + 8450:
			// Unlike MSG_INPMODE, this writes msg.obj even when it is null or empty, and it
			// neither focuses the field nor shows the keyboard.
			GameView.editText.setText((String) msg.obj);
			break;
		case GameView.MSG_OPENBANNER:
			startDirectTap();
			break;
		case GameView.MSG_OPENBANNER2:
			startDirectTap2();
			break;
		case GameView.MSG_CLOSEBANNER:
			hideDirectTap();
			break;
		case GameView.MSG_DESTROY:
			finish();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Both dialogs show resMsg and cannot be cancelled, so only their button closes them.
		AlertDialog.Builder b = new AlertDialog.Builder(this).setMessage(resMsg).setCancelable(false);
		if (id == 0)
		{
			// Closing the license dialog ends the activity.
			return b.setTitle(R.string.msgLicense).setPositiveButton(R.string.btnClose, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { finish(); }
			}).create();
		}
		if (id == 3)
		{
			return b.setTitle(R.string.msgBilling).setPositiveButton(R.string.btnOk, null).create();
		}
		// Any other id is handled by BillingActivity.
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// onCreateDialog runs once per id and the dialog is then reused, so without this a later
		// showDialog would repeat the first message.
		super.onPrepareDialog(id, dialog);
		((AlertDialog) dialog).setMessage(resMsg);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gameView.OnResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus also resumes the game, for example when a dialog closes and no onResume
		// call comes.
		if (hasFocus) gameView.OnResume();
	}

	@Override
	protected void onPause()
	{
		// The game pauses before the activity's own onPause, in the reverse order of onResume,
		// where the activity comes back first.
		gameView.OnPause();
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		gameView.OnRestart();
	}

	@Override
	protected void onStop()
	{
		gameView.OnStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// The game view is released before the activity's own teardown.
		gameView.OnDestroy();
		super.onDestroy();
	}

	// Keys that no view took go to the game (the edit field, not the game view, holds the focus);
	// BACK stays with the activity.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The game view gets the key first; the default handling runs only when it returns false.
		if (keyCode != KeyEvent.KEYCODE_BACK) return gameView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
		// BACK first hides a keyboard opened by MSG_INPMODE; the super call still follows, and its
		// default handling finishes the activity.
		if (bShowKeyboard)
		{
			bShowKeyboard = false;
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(GameView.editText.getWindowToken(), 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// BACK never reaches the game; for other keys the game's result is ignored and super
		// decides the return value.
		if (keyCode != KeyEvent.KEYCODE_BACK) gameView.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	// Games-service calls from the render thread, run on the UI thread.

	public boolean GooglePlus_IsLogin()
	{
		return isSignedIn();
	}

	public void GooglePlusLogin()
	{
		// Posted to the UI thread because the game calls these methods from its render thread.
		runOnUiThread(new Runnable() { public void run() { beginUserInitiatedSignIn(); } });
	}

	/** Connects the games service: a player who signed in before is signed in again. */
	public void StartGoogle()
	{
		// Signs in only when def.bGoogleStart is set; onCreate calls this after the view has
		// started.
		if (def.bGoogleStart) GooglePlusLogin();
	}

	public void GooglePlusLogout()
	{
		signOut();		// at once: the title screen that follows asks GooglePlus_IsLogin()
	}

	public void GP_Achievement()
	{
		runOnUiThread(new Runnable() { public void run() { showAchievements(); } });
	}

	public void GP_ReaderBoardTotal()
	{
		runOnUiThread(new Runnable() { public void run() { showLeaderboards(); } });
	}

	public void GP_AchievementUnLock(final int idx)
	{
		// idx is captured as final so the Runnable can use it later on the UI thread;
		// GP_ReaderBoard does the same with area and score.
		runOnUiThread(new Runnable() { public void run() { unlockAchievement(idx); } });
	}

	public void GP_ReaderBoard(final int area, final int score)
	{
		runOnUiThread(new Runnable() { public void run() { submitScore(area, score); } });
	}
}
