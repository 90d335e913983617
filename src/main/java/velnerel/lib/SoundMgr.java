/*
 * Plays numbered sound resources through one lazily created MediaPlayer per index. Channel 0
 * carries effects and channel 1 carries background music, and ridLast tracks the last sound
 * started on each channel. A player's level is the master nVolume times nBGM for looping players,
 * or nFX for one-shot players. initSound must run before any method that uses the AudioManager.
 */
package velnerel.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import velnerel.game.ToyZ_Google.MainApp;
import velnerel.game.ToyZ_Google.R;

public class SoundMgr   implements MediaPlayer.OnCompletionListener
{
	AudioManager  am		=   null;
	public int 		nVolume;

	int 			nMaxVolume;

	/**
	 * Indices 0 to 37; each index maps to one raw resource and one cached player.
	 */
	final int 		SND_MAX_SND = 38;

	public MediaPlayer[] 	mp 		= new MediaPlayer[SND_MAX_SND];
	public boolean[] 		bLoaded = new boolean [SND_MAX_SND];

	/**
	 * Index 0 is for effects and index 1 for background music; -1 means nothing is recorded.
	 */
	public int [] 			ridLast	= new int [2];

	/**
	 * Per-channel percentages that setVolume multiplies into the master nVolume.
	 */
	public int	nBGM =	50;
	public int	nFX  =	50;
	
	MainApp theApp;
	
	public void initSound (MainApp app)
	{
	
		theApp = app; 
		
	    am = (AudioManager) GameView.mContext.getSystemService (Context.AUDIO_SERVICE);
	    nMaxVolume =(am.getStreamMaxVolume (AudioManager.STREAM_MUSIC));
	}

	public void playSound (int RID, boolean bLoop, int priority)
	{
		// Looping sounds go on channel 1 and one-shot sounds on channel 0.
		playSound (RID, bLoop ? 1 : 0, bLoop, priority);
	}

	public void playSound (int RID, int nChannel, boolean bLoop, int priority)
	{
		// Nothing plays while the keyguard restricts input.
		if (!GameView.km.inKeyguardRestrictedInputMode())
		{
			if (nVolume <= 0 || (nFX == 0 && nChannel == 0) || (nBGM == 0 && nChannel == 1))
				return;

			if (mp [RID] == null) 
			{
				try {
					// sound resources are numbered consecutively from the first raw resource id
					mp [RID] = MediaPlayer.create (GameView.mContext, R.raw.snd00 + RID);
				} catch (Exception e) {
					System.out.println (e.getStackTrace());
				}
				// a failed create leaves no player, whether it threw or returned null
				if (mp [RID] == null)
				{
					ridLast [nChannel] = -1;
					return;
				}
			}
	
			// A looping track that is already playing on its channel is not restarted.
			if (bLoop && ridLast [nChannel] == RID && mp [RID].isPlaying())
				return;

			ridLast [nChannel] = RID;
			if (mp [RID].isLooping () != bLoop) 
				mp [RID].setLooping (bLoop);

			setVolume (RID);

			mp [RID].start ();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		
	}

	public void setVolume (int RID)
	{
		if (mp [RID] != null)
		{
			// For example, nVolume 80 and a looping player with nBGM 50 give 0.8 × 50 / 100 = 0.4
			// on both sides.
			float	fSnd 	= ((float)nVolume / 100.0f);		
			float	n 	= fSnd * (mp [RID].isLooping () ? nBGM : nFX) / 100.0f;
			mp [RID].setVolume (n, n);
		}
	}

	public void setAllVolume ()
	{
		for (int i = 0; i < mp.length; i ++)
		{			
			setVolume (i);
		}		
	}

	// pause player
	public void pauseSound (boolean bPause)
	{
		// Resuming first resyncs nVolume with the system stream.
		if (!bPause)
			setDefaultVolume ();

		for (int i = 0; i < mp.length; i ++)
		{
			if (mp [i] != null && mp [i].isLooping ())
			{
				if (bPause)
				{
					if (mp [i].isPlaying ())
					{
						// Rewinding means a resumed track starts again from its beginning.
						mp [i].seekTo (0);
						mp [i].pause ();
					}
				}
				else
				{
					// Only the last background track is resumed; other looping players stay
					// paused.
					if (ridLast [1] == i)
					{					
						setVolume (i);
						mp [i].start ();
					}
				}
			}
		}
	}

	// stop player
	public void stopSound (int RID)
	{
		if (mp [RID] != null && mp [RID].isPlaying ())
		{
			mp [RID].seekTo (0);
			mp [RID].pause  ();
		}
	}

	public void stopAllSounds () 
	{
		for (int i = 0; i < mp.length; i ++)
		{
			stopSound (i);
		}
		for (int i = 0; i < 2; i ++)
		{
			ridLast [i] = -1;			
		}
	}

	public void release ()
	{
		for (int i = 0; i < mp.length; i ++)
		{
			if (mp [i] != null)
			{
				mp [i].stop ();
				mp [i].release ();
				mp [i] = null;
			}
		}
		// The array itself is nulled, so no method that touches mp may run after release.
		mp = null;
	}

	public void setDefaultVolume ()
	{
		int 	nCheckVolume	= am.getStreamVolume (AudioManager.STREAM_MUSIC);
		// A muted stream is raised to 1; for example, with a maximum of 15 this gives nVolume 100
		// / 15 = 6.
		if(nCheckVolume == 0)
		{
			nCheckVolume = 1;
		}
	    nVolume	= (nCheckVolume) * 100 / nMaxVolume;

		am.setStreamVolume (AudioManager.STREAM_MUSIC, nCheckVolume, 0);

	}

	public void setMainVolume (int nRate)
	{
		nVolume = nRate;
		// For example, nMaxVolume 15 and nRate 50 set stream index 7 by integer division.
		am.setStreamVolume (AudioManager.STREAM_MUSIC, nMaxVolume * nRate / 100, 0);
	}


	public int getMainVolume ()
	{
		return (am.getStreamVolume (AudioManager.STREAM_MUSIC) * 100 / nMaxVolume);
	}

	public void volumeChange (boolean bUp)
	{
		nVolume += (bUp ? 10 : -10);

		if (nVolume > 100)
			nVolume = 100;
		else if (nVolume < 0)
			nVolume = 0;

		setMainVolume (nVolume);
	}

	public void _volumeChange (boolean bUp, boolean bgm)
	{
		// Only the field changes; players keep their current level until setVolume or setAllVolume
		// runs.
		int n  = (bUp ? 10 : -10);
		if (bgm)
		{
			nBGM += n;
	
			if (nBGM > 100)
				nBGM = 100;
			else if (nBGM < 0)
				nBGM = 0;			
		}
		else
		{
			nFX  += n;
	
			if (nFX > 100)
				nFX = 100;
			else if (nFX < 0)
				nFX = 0;			
		}
	}

}
