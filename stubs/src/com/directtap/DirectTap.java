// Plain stand-in for the ad-icon library: there are no ads, so the builders show nothing, except
// that the finish screen (shown on BACK) finishes the activity, so BACK exits the game.
package com.directtap;

import android.app.Activity;

public class DirectTap
{
	public static class Starter
	{
		public Starter(Activity activity, String applicationCode)
		{
		}

		public Starter setIconSize(int size)
		{
			return this;
		}

		public Starter setTestMode(boolean testMode)
		{
			return this;
		}

		public void start()
		{
		}
	}

	public static class Icon
	{
		public Icon(Activity activity)
		{
		}

		public Icon setIconNumber(int number)
		{
			return this;
		}

		public Icon setIconOrientation(int orientation)
		{
			return this;
		}

		public Icon setIconPosition(int position)
		{
			return this;
		}

		public void showOverlay()
		{
		}

		public static void dismissOverlay()
		{
		}
	}

	public static class FinishScreen
	{
		private final Activity mActivity;

		public FinishScreen(Activity activity)
		{
			mActivity = activity;
		}

		public FinishScreen setDirectTapListener(DirectTapListener listener)
		{
			return this;
		}

		public void show()
		{
			mActivity.finish();
		}
	}

	public static class FullScreen
	{
		public FullScreen(Activity activity)
		{
		}

		public FullScreen setDirectTapListener(DirectTapListener listener)
		{
			return this;
		}

		public void show()
		{
		}
	}
}
