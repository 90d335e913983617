/*
 * Plays one motion set of a MotionData frame by frame and draws its parts through PNGList. Call
 * initData first, then setMotion or a _setMotion variant to pick a set and per-frame delays. After
 * that, call draw or drawFlipH on each tick; each draw calls nextFrame, which advances by time
 * read from WorldTimer or the system clock. When pUnit is set, drawing also adds a selection
 * ellipse, a status tint through g.copy_paint's color filter, scaling by nScaleSize, and shield
 * and speed overlays.
 */
package velnerel.lib.mmr;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;

import velnerel.game.ToyZ_Google.Ctrl;
import velnerel.game.ToyZ_Google.PNGList;
import velnerel.game.ToyZ_Google.Unit;
import velnerel.game.ToyZ_Google.WorldTimer;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class Motion {

	public PNGList png;
	public Unit pUnit = null;
	public int nCurFrame = 0;
	public int nOldFrame = 0;
	public int nEndFrame = 0;
	/**
	 * Set to -1 by initData, so the first setMotion call with any non-negative index always
	 * applies.
	 */
	public int nCurIndex = 0;
	public int nLength = 0;
	/**
	 * Wait per frame before advancing. A fresh array of zeros is made by each _setMotion. Unless
	 * bHoldDelay is set, nextFrame zeroes a frame's delay once it is passed, so after the first
	 * pass frames advance as soon as any time has elapsed.
	 */
	public int[] nDelay;
	/**
	 * Time at which the current frame began, in the units of getCurTime.
	 */
	long nTime;
	/**
	 * While true, nextFrame does nothing. It is set when a non-looping motion reaches its end
	 * frame and cleared by start, reset or an open-ended _setMotion.
	 */
	public boolean bWaiting = false;
	/**
	 * Stays true through later loops until reset or _setMotion clears it.
	 */
	public boolean bEnd = false;
	public boolean bHoldDelay = false;
	public boolean bShow = true;
	public boolean bLoop = true;
	
	public MotionData motionData = null;
	public MotionSet mSet = null;
	public boolean bUsedRealTime = false;


	public void initData( MotionData data ) {
		this.png = Ctrl.png ;
		motionData = data;
		nCurIndex = -1;
	}

	public MotionData getMotionData() {
		return motionData;
	}
	
	/**
	 * delete empties the MotionData object itself, so any other holder of the same object,
	 * including MMR's cache, loses its sets too.
	 */
	public void releaseMotionData() {
		motionData.delete();
		motionData = null;
		System.gc();
	}

	/**
	 * Restarts at frame 0 and plays to the last frame. nDelay is kept as is, so delays already
	 * zeroed stay zero.
	 */
	public void reset() {
		bLoop = true;
		bEnd = false;
		bHoldDelay = false;
		nCurFrame = 0;
		nEndFrame = nLength;
		nTime = getCurTime();
		bWaiting = false;
	}
	
	/**
	 * Does nothing when idx is already playing; otherwise it restarts at frame 0 with the delay
	 * held on every loop.
	 */
	public void setMotion( int idx, int delay ) {
		if( nCurIndex != idx ) {
			_setMotion( idx, 0, -1, delay, true );
		}
	}

	/**
	 * With bReset true, the motion restarts even when idx is already playing.
	 */
	public void _setMotion( int idx, int delay, boolean bReset ) {
		if( bReset ) {
			_setMotion( idx, 0, -1, delay, true );
		}
		else setMotion( idx, delay );
	}

	
	/**
	 * endFrm -1 means play to the last frame, and only that case clears bWaiting, so a ranged call
	 * leaves a paused motion paused. Example: (2, 1, 3) plays frames 1 and 2 of set 2. Delays stay
	 * zero unless a caller sets them. A bad idx fails on the first line, so it only logs and
	 * leaves every field unchanged.
	 */
	public void _setMotion( int idx, int startFrm, int endFrm ) {
		try {
			mSet = motionData.mSet[ idx ];
			nDelay = new int[ mSet.nCount ];
			bEnd = false;
			nCurFrame = startFrm;
			nLength = mSet.nCount;
			nCurIndex = idx;
			nEndFrame = endFrm==-1?nLength:endFrm;
			nTime = getCurTime();
			if( endFrm == -1 ) {
				bWaiting = false;
			}
			bLoop = true;
		}
		catch(ArrayIndexOutOfBoundsException e )
		{
			Log.i("MotionLog", "Index Error " + 
					"idx = " + idx + 
					"startFrame = " + startFrm +
					"endFrm = "  + endFrm + 
					"mSet.nCount = " + (mSet == null ? -1 : mSet.nCount)
					);
		}
	}
	
	public void _setMotion( int idx, int startFrm, int endFrm, int _delay ) {
		_setMotion( idx, startFrm, endFrm, _delay, false );
	}
	
	/**
	 * With _bHoldDelay false, each frame's delay applies only to the first pass.
	 */
	public void _setMotion( int idx, int startFrm, int endFrm, int _delay, boolean _bHoldDelay ) {
		_setMotion( idx, startFrm, endFrm );
		setDelayAll( _delay );
		bHoldDelay = _bHoldDelay;
	}

	public void setShow( boolean b ) { bShow = b; }
	public void setLoop( boolean b ) { bLoop = b; }
	public void setCurFrame( int f ) { nCurFrame = f; }
	public void setEndFrame( int f ) { nEndFrame = f; }
	public boolean isEnd() { return bEnd; }
	
	public void start() {
		bWaiting = false;
	}
	
	public void setDelay( int delay ) {
		setDelay( nCurFrame, delay );
	}
	/**
	 * The value is cast to short, so values above 32767 wrap.
	 */
	public void setDelay( int idx, int _delay ) {
		nDelay[ idx ] = (short)_delay;
	}
	public void setDelayAll( int _delay ) {
		for(int i=0; i<mSet.nCount; i++ )
			nDelay[ i ] = (short)_delay;
	}

	/**
	 * Steps in order: selection ellipse, tint, parts, nextFrame, clearing the tint, then overlays,
	 * so the overlays are never tinted. The frame drawn is the one before nextFrame advances it.
	 */
	public void draw( Graphics g, int _x, int _y ) {
		if( mSet == null )	return;
		if( !bShow )	return;
		
		if( pUnit != null ) {
			// selection draw
			if( pUnit.bSelected ) {
				g.setColor( 0xff0000 );
				g.drawArc( 
						_x - 5 - pUnit.UNIT_WIDTH / 2, 
						pUnit.y - 5 - pUnit.UNIT_WIDTH / 4, 
						pUnit.UNIT_WIDTH + 10, pUnit.UNIT_WIDTH/2, 
						0, 360 
				);
			}
			
			
			// Priority is freeze, crystal, slow, stun, poison, then burn. Slow, poison and burn
			// tint only even frames, so they blink.
			if( pUnit.bFreeze ) g.copy_paint.setColorFilter( new PorterDuffColorFilter( 0x800000ff, PorterDuff.Mode.SRC_ATOP ) );
			else if( pUnit.bCrystalDemage ) g.copy_paint.setColorFilter( new PorterDuffColorFilter( 0x400000ff, PorterDuff.Mode.SRC_ATOP ) );
			else if( pUnit.bSlow && nCurFrame%2 == 0 )	{
				g.copy_paint.setColorFilter( new PorterDuffColorFilter( pUnit.nSlowType == 0 ? 0x800000ff : 0x80000000, PorterDuff.Mode.SRC_ATOP ) );
			}
			else if( pUnit.bStun ) g.copy_paint.setColorFilter( new PorterDuffColorFilter( 0x80ffff00, PorterDuff.Mode.SRC_ATOP ) );
			else if( pUnit.bPoison && nCurFrame%2 == 0 ) g.copy_paint.setColorFilter( new PorterDuffColorFilter( 0x8000ff00, PorterDuff.Mode.SRC_ATOP )  );
			else if( pUnit.bBurn && nCurFrame%2 == 0 ) g.copy_paint.setColorFilter( new PorterDuffColorFilter( 0x80ff0000, PorterDuff.Mode.SRC_ATOP ) ) ;
		}

		Image img;
		{
			for( int i=0; i<mSet.nIdx[nCurFrame].length; i++ ) {
				// Stored part numbers are 1-based. A stored 1 selects image 0, and a stored 0
				// wraps to 255.
				int p = (mSet.nIdx[ nCurFrame ][ i ]-1)&0xff;
				// nScaleSize is in tenths and 10 means unscaled. With 15, an offset of 20 becomes
				// 30 and the image grows to 1.5 times its size. On OutOfMemoryError the part is
				// skipped for this frame.
				if( pUnit != null && pUnit.nScaleSize != 10 ) {
					try {
						img = png.prepareImages( motionData.strMMR, p );
						img.forceSize( (img.bmp.getWidth() * pUnit.nScaleSize/10), (img.bmp.getHeight() * pUnit.nScaleSize / 10) );
						img
						.drawScaled( 
								g, 
								mSet.cx[nCurFrame][i] * pUnit.nScaleSize/10+_x, 
								mSet.cy[nCurFrame][i] * pUnit.nScaleSize/10+_y, 
								Graphics.LEFT | Graphics.TOP
						);
					} catch (OutOfMemoryError e) { }
				}
				else {
					png.drawGeneralImage(
							g,
							motionData.strMMR, 
							p, 
							_x + mSet.cx[nCurFrame][i], 
							_y + mSet.cy[nCurFrame][i], 
							Graphics.LEFT | Graphics.TOP
					);
				}
			}
			nextFrame();
			g.copy_paint.setColorFilter( null );

			if( pUnit != null ) {

				if( pUnit.nShieldArmor > 0 ) {
					// Image 9 and image 10 alternate every 300 time units. The box extends 20
					// pixels past each side and 25 above the unit.
					png.drawGeneralImageScaled(
							g, 1, 9+(int)(getCurTime()/300%2), 
							pUnit.x - pUnit.UNIT_WIDTH / 2 - 20,
							pUnit.y - pUnit.UNIT_HEIGHT - 25,
							pUnit.UNIT_WIDTH + 40, pUnit.UNIT_HEIGHT + 50,
							Graphics.LEFT | Graphics.TOP);
				}

				// Image 11 and image 12 alternate every 200 time units, and they are drawn only
				// while nState is below 9.
				if( pUnit.bFast && pUnit.nState < 9 ) {
					png.drawGeneralImage(
							g, 1, 11+(int)(getCurTime()/200%2), 
							pUnit.x,
							pUnit.y - pUnit.UNIT_HEIGHT - 10,
							Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
			
			
		}
	}
	
	/**
	 * Mirrors draw. The tint rules and overlays are the same, but each part's offset is reflected
	 * about _x.
	 */
	public void drawFlipH( Graphics g, int _x, int _y ) {
		if( mSet == null )	return;
		if( !bShow )	return;
		
		
		if( pUnit != null ) {
			// selection draw
			if (pUnit.bSelected ) {
				g.setColor( 0xff0000 );
				g.drawArc( 
						_x - 5 - pUnit.UNIT_WIDTH / 2, 
						pUnit.y - 5 - pUnit.UNIT_WIDTH / 4, 
						pUnit.UNIT_WIDTH + 10, pUnit.UNIT_WIDTH/2, 
						0, 360 
				);
			}
			
			if( pUnit.bFreeze ) g.copy_paint.setColorFilter( new PorterDuffColorFilter( 0x800000ff, PorterDuff.Mode.SRC_ATOP ) );
			else if( pUnit.bCrystalDemage ) g.copy_paint.setColorFilter( new PorterDuffColorFilter( 0x400000ff, PorterDuff.Mode.SRC_ATOP ) );
			else if( pUnit.bSlow && nCurFrame%2 == 0 )	{
				g.copy_paint.setColorFilter( new PorterDuffColorFilter( pUnit.nSlowType == 0 ? 0x800000ff : 0x80000000, PorterDuff.Mode.SRC_ATOP ) );
			}
			else if( pUnit.bStun ) g.copy_paint.setColorFilter( new PorterDuffColorFilter( 0x80ffff00, PorterDuff.Mode.SRC_ATOP ) );
			else if( pUnit.bPoison && nCurFrame%2 == 0 ) g.copy_paint.setColorFilter( new PorterDuffColorFilter( 0x8000ff00, PorterDuff.Mode.SRC_ATOP )  );
			else if( pUnit.bBurn && nCurFrame%2 == 0 ) g.copy_paint.setColorFilter( new PorterDuffColorFilter( 0x80ff0000, PorterDuff.Mode.SRC_ATOP ) ) ;
		}

			
		for( int i=0; i<mSet.nIdx[nCurFrame].length; i++ ) {
			
			int p = (mSet.nIdx[ nCurFrame ][ i ] - 1 ) & 0xff;
			Image img = png.prepareImages( motionData.strMMR, p );
			
			if( pUnit != null && pUnit.nScaleSize != 10 ) {

				int nOriginalWidth = img.bmp.getWidth();    //원래 이미지의 넓이, 높이 값을 보관해 둔다
				int nOriginalHeight = img.bmp.getHeight();
				
				img.forceSize( (img.bmp.getWidth() * pUnit.nScaleSize/10), (img.bmp.getHeight() * pUnit.nScaleSize / 10) );
				img
				.drawImageFlipHScale2( 
						g, 
						_x + mSet.cx[nCurFrame][i] * pUnit.nScaleSize/10, 
						_y + mSet.cy[nCurFrame][i] * pUnit.nScaleSize/10, 
						nOriginalWidth,
						nOriginalHeight,
						(float)(pUnit.nScaleSize * 0.1),
						Graphics.LEFT | Graphics.TOP
				);
			}
			else {
				// Reflects the part about _x. With _x 100, cx 10 and width 30, it is drawn at 60,
				// so its right edge lands at 90, mirroring an unflipped left edge at 110.
				g.drawImageFlipH( img, _x - ( (int) img.getWidth()  + mSet.cx[nCurFrame][i] ), mSet.cy[nCurFrame][i] + _y,  Graphics.LEFT | Graphics.TOP );
			}
		
		}
		
			
		nextFrame();
		g.copy_paint.setColorFilter( null );

		if( pUnit != null ) {
			if( pUnit.nShieldArmor > 0 ) {
				png.drawGeneralImageScaled(
						g, 1, 9+(int)(getCurTime()/300%2), 
						pUnit.x - pUnit.UNIT_WIDTH / 2 - 20,
						pUnit.y - pUnit.UNIT_HEIGHT - 25,
						pUnit.UNIT_WIDTH + 40, pUnit.UNIT_HEIGHT + 50,
						Graphics.LEFT | Graphics.TOP);
			}
			if( pUnit.bFast && pUnit.nState < 9 ) {
				png.drawGeneralImage(
						g, 1, 11+(int)(getCurTime()/200%2), 
						pUnit.x,
						pUnit.y - pUnit.UNIT_HEIGHT - 10,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

	
	/**
	 * bUsedRealTime selects the system clock instead of WorldTimer, for example so playback can
	 * continue while world time is held.
	 */
	public long getCurTime() {
		return 
				bUsedRealTime ? System.currentTimeMillis() : WorldTimer.getTime();
	}
	
	/**
	 * Advances at most one frame per call. Example: delay 100, nTime 1000, now 1250: the overshoot
	 * of 150 is capped to 99, so nTime becomes 1151 and the next frame starts partly elapsed.
	 * Passing nEndFrame either wraps to frame 0 or, when not looping, stays on the last frame and
	 * sets bWaiting.
	 */
	public void nextFrame() {
		if( bWaiting )	return;
		long tCur = getCurTime();
		long tFlow = (tCur - nTime);
		if( tFlow > nDelay[nCurFrame] ) {
			long tMargin = tFlow - nDelay[nCurFrame];
			if( tMargin > nDelay[nCurFrame] )	
				tMargin = nDelay[nCurFrame]-1;
			if( !bHoldDelay ) 		
				nDelay[nCurFrame] = 0;
			nTime = tCur - tMargin;
			if( ++nCurFrame >= nEndFrame ) {
				bEnd = true;
				if( bLoop ) {
					nCurFrame = 0;
				}
				else {
					nCurFrame--;
					bWaiting = true;
				}
			}
			nOldFrame = nCurFrame;
		}
	}
}
