/*
 * Drives a crystal tower's attack as an eight-frame animation over the flight time. The first four
 * frames are drawn at the tower, and the rest as a beam stretched to the target's current
 * position. On landing the target gets a Cristal effect for 10000 with the tower's nSpeedDown and
 * nAttackDamageMax. prepare binds the tower to the target. The landing frame and each later
 * state-2 frame clear the target's crystal flags and the tower's bBlllet flag.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

class CrystalBullet extends Bullet {
    int nBoomMotionIndex = 0;
    double arcScale = 1.0;
    int nIncRange = 0;
    int nAddDmg = 0;
    /**
     * With a flowTime of 800 each frame lasts 800 / 8 = 100 ms.
     */
    int nTotalAni = 8;
    int nDelayTime = 100;
    boolean bCheck = false;
	
	int m_nAddXpos = 0;
	int m_nAddYpos = 0;
	int targetingAngle;	
	
	public CrystalBullet(Map map, int sx, int sy, int t, Unit t_unit, int nTargetingAngle) {
		super(map, sx, sy, t, t_unit);
		targetingAngle = nTargetingAngle;
		targetUnit = t_unit;
		bCheck = false;
	}

	void prepare( TowerBase t, int nL, int nD ) {
		super.prepare(t, nD);
	
		if ( nState == 1 ) {
			Ctrl.theSound.playSound( 34, false, 20 );
		}
	
		nBoomMotionIndex = 0;
		// The tower is kept so that draw can clear its flag and read its stats on landing.
		pTower = t;
		
		targetUnit.setCristalTower( pTower );
	}

	@Override
	void draw(Graphics g) {				
		if ( nState == 2 ) {
			long nT = WorldTimer.getTime() - tFireTime;
			
			tDisappear = WorldTimer.getTime() + 2000;
			nT = flowTime;
			arcHeight = 0;		
			pTower.bBlllet = false;	
			targetUnit.bCrestalFinish = true;
			nState = 2;
			targetUnit.bCrystalFind = false;
			targetUnit.InitCristalTower();
		} 
		else if (nState == 1) {
			long nT = WorldTimer.getTime() - tFireTime;
	
			if ( WorldTimer.getTime() >= tGoalTime ) {
				nState = 2;			
				if ( pTower.findCryStalDemageCount() >= 10 ) 
					Ctrl.theCommon.insertAchievement( 21, true );
			}	
			if ( nState != 2 ) {			
				drawCrystalFire(g);	
			}
			
			
			if ( nState == 2 ) {
				targetUnit.bCrystalFind = false;
				targetUnit.InitCristalTower();
				pTower.bBlllet = false;
				targetUnit.Cristal(10000, pTower.nSpeedDown, pTower.nAttackDamageMax);
			}
		}		
	}
	
	/**
	 * Draws beam frame nIndex, which is 4 to 7. The angle to the target's current body point is
	 * recomputed on each call, so the beam follows a moving target, and the beam image is clipped
	 * to the scaled tower-to-target distance. Frame 4 draws beam image 4 and impact 8, frames 5
	 * and 6 draw beam nIndex+1 and impact nIndex+3, and frame 7 draws beam 11 with no impact.
	 */
	void drawCrystalBar( Graphics g, int nIndex )   {
		
		
		long nT = WorldTimer.getTime() - tFireTime;

		int nTargetX = targetUnit.x;
		int nTargetY = targetUnit.y - (targetUnit.UNIT_HEIGHT/2);
				
		
		int nTestX = x;
		int nTestY = y;
		
		angle = MathExt.getAngle( nTestX, nTestY, nTargetX, nTargetY );
		
		sx = (int)(nTestX + MathExt.cos( angle ) * nT * speed);
		sy = (int)(nTestY + MathExt.sin( angle ) * nT * speed);
		
		float xDistance;
		float yDistance;
		float distance2;		
		
		float nUnitWidth = 0;
		float nUnitHeight = 0;
		
		if( nTestX  > (nTargetX + nUnitWidth) )
		{
			xDistance = ( nTestX - (nTargetX + nUnitWidth) );
		}
		else
		{				
			xDistance = ( (nTargetX + nUnitWidth) - nTestX );
		}						
		yDistance = ( nTestY - (nTargetY + nUnitHeight) );				
		
		if( yDistance < 0 )			
			yDistance *= -1;
		
		// With dx 30 and dy 40 this gives 50, and scaleX 2 with scaleY 1 makes it 75.
		distance2 = (float) Math.hypot( xDistance, yDistance );		
		
		// scale the beam length by the average screen scale
		float nScaleCheck = 0f;			
		nScaleCheck += GameView.scaleX;			
		distance2 *= (nScaleCheck + GameView.scaleY)/2f;
		
		if( distance2 < 0 )
		{				
			distance2 *= -1;
		}
		
		if( distance2 < 0 )
		{
			distance2 = 2;
		}					
		
		int nX = x;
		int nY = y;
		
		if( targetUnit != null )  {
			
			// Nothing is drawn once the target reaches UNIT_DEAD.
			if ( targetUnit != null && targetUnit.nState < Unit.UNIT_DEAD ) {	
				
				if( nIndex == 4 )
				{
					Ctrl.png.drawGeneralImageRotClip( g, 28, nIndex, nX, nY, (int)angle, 33, (int)distance2, x, y );
					Ctrl.png.drawGeneralImage( g, 28, 8, nTargetX, nTargetY, 3 );	
				}
				else if( nIndex == 7 )
				{
					Ctrl.png.drawGeneralImageRotClip( g, 28, 11, nX, nY, (int)angle, 33, (int)distance2, x, y );					
				}
				else
				{
					Ctrl.png.drawGeneralImageRotClip( g, 28, nIndex + 1, nX, nY, (int)angle, 33, (int)distance2, x, y );		
					int n = nIndex;
					n += 3;					
					Ctrl.png.drawGeneralImage( g, 28, n, nTargetX, nTargetY, 3 ); 
				}
			}
		}	
		

	}
	
	/**
	 * The frame is nT / (flowTime / 8) in integer math: a flowTime of 800 and an nT of 450 give
	 * 450 / 100 = 4, the first beam frame. Past flowTime the frame stays at 7.
	 */
	void drawCrystalFire(Graphics g) {						
		long nT = WorldTimer.getTime() - tFireTime;		
		int n = 0;

		if ( nT > flowTime )
			n = nTotalAni - 1;
		else
			n = (int) ( nT / (flowTime / nTotalAni));			

		Log.i( "devtag", "devtag n = " + n );
		if ( n < 0 )
			n = 0;
		
		if ( n < 4 )	{
			Ctrl.png.drawGeneralImage( g, 28, n, x, y, 3 );	
		}	else if ( n < nTotalAni ) {
			drawCrystalBar(g, n);
		}	
	
	
		
	}
	
	/**
	 * Calls the target's _damaged with zero damage and marks the shot finished. The slow and
	 * damage values are passed through Cristal in draw instead.
	 */
	boolean isHitting( int nType, int atkType, boolean bHide ) {
		boolean result = true;

		targetUnit._damaged( atkType, 0, false );
		Map.nDownArmor = 0;

		nState = 2;
		if( bHide )
			tDisappear = 0;

		return result;
	}
}
