// Plain stand-in for the games sign-in base activity: signing in is local (no account, no
// network). The signed-in flag, the unlocked achievements (index 0..24) and the best score per
// area (0..6) are kept in memory by this activity; the show calls list them in a plain dialog.
package velnerel.lib;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class GooglePlusActivity extends Activity
{
	private boolean mSignedIn = false;
	private final TreeSet<Integer> mAchievements = new TreeSet<Integer>();
	private final TreeMap<Integer, Long> mScores = new TreeMap<Integer, Long>();

	public void onSignInFailed()
	{
	}

	public void onSignInSucceeded()
	{
	}

	protected String getInvitationId()
	{
		return null;
	}

	protected void beginUserInitiatedSignIn()
	{
		mSignedIn = true;
		onSignInSucceeded();
	}

	protected void signOut()
	{
		mSignedIn = false;
	}

	protected boolean isSignedIn()
	{
		return mSignedIn;
	}

	/** Ignored while signed out; unlocking twice is harmless. */
	public synchronized void unlockAchievement(int index)
	{
		if (mSignedIn) mAchievements.add(index);
	}

	/** Ignored while signed out; keeps the best score of the area. */
	public synchronized void submitScore(int area, long score)
	{
		if (!mSignedIn) return;
		Long old = mScores.get(area);
		if (old == null || score > old) mScores.put(area, score);
	}

	public synchronized void showAchievements()
	{
		StringBuilder text = new StringBuilder();
		for (Integer index : mAchievements) text.append("Achievement ").append(index).append('\n');
		showList("Achievements", text.length() == 0 ? "None unlocked." : text.toString());
	}

	public synchronized void showLeaderboards()
	{
		StringBuilder text = new StringBuilder();
		for (Map.Entry<Integer, Long> e : mScores.entrySet()) text.append("Area ").append(e.getKey()).append(": ").append(e.getValue()).append('\n');
		showList("Scores", text.length() == 0 ? "No scores." : text.toString());
	}

	private void showList(final String title, final String text)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				if (isFinishing()) return;
				new AlertDialog.Builder(GooglePlusActivity.this).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
