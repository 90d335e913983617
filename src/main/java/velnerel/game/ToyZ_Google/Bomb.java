/*
 * Lobs a bomb along a straight ground path with a cosine vertical offset, drawn as a Motion
 * animation. On landing it damages an area around the landing point and replays the motion as an
 * explosion until it ends. prepare must run before draw, because it loads m, sets the timing and
 * raises the state from 0 to 1.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

class Bomb extends Bullet {
	public Motion m = null;
	/**
	 * This is the motion played on landing, and prepare sets it.
	 */
	int nBoomMotionIndex = 0;
	double arcScale = 1.0;
	int nIncRange = 0;
	int nAddDmg = 0;

	public Bomb(Map map, int sx, int sy, int t, Unit t_unit) {
		super(map, sx, sy, t, t_unit);
	}

	void prepare( TowerBase t, int nL, int nD ) {
		super.prepare(t, nD);
		try {
			if (m != null)
				m = null;

			m = new Motion();
			m.initData(Ctrl.theMMR.load(2));
			m.setMotion( nL, 50 );
		} catch ( Exception e ) {
		}

		if ( nState == 1 ) {
			Ctrl.theSound.playSound( 1, false, 20);
		}

		nIncRange = Ctrl.theCommon.findMasteryID( 3020 ).getAuctualEffValue();
		nBoomMotionIndex = 0;
		nAddDmg = t.nAddDamage4WalkUnit;
	}
	
	@Override
	void draw(Graphics g) {
		if ( nState == 2 ) {
			if ( m.isEnd() )
				tDisappear = 0;
			else
				m.draw( g, sx, sy );
		}
			
		else if (nState == 1) {
			long nT = WorldTimer.getTime() - tFireTime;

			if ( WorldTimer.getTime() >= tGoalTime ) {
				tDisappear = WorldTimer.getTime() + 10000;
				nState = 2;
				nT = flowTime;
				arcHeight = 0;
			}

			sx = (int) (x + MathExt.cos( angle ) * nT * speed);
			sy = (int) (y + MathExt.sin( angle ) * nT * speed);
			double ta = 180*nT/flowTime;
			// With arcScale 1.0 the offset starts at 100 and is forced to 0 on landing.
			arcHeight = (int)( MathExt.cos( ta ) * 100 * arcScale );
			if ( nState == 2 )
				arcHeight = 0;

			m.draw( g, sx, sy - arcHeight);
			if ( nState == 2 )	{
				isHitting( 10, 2, true );
				Ctrl.theSound.playSound( 4, false, 20);
				tDisappear = WorldTimer.getTime() + 10000;
				m.setMotion( nBoomMotionIndex, 30 );
			}
		}
	}

	/**
	 * The radius is 50 plus half the range bonus, so a bonus of 20 gives 60. An achievement is
	 * recorded when hitRange reports 10 or more. The method returns false without damage if the
	 * target is dying.
	 */
	boolean isHitting(int nType, int atkType, boolean bHide) {
		boolean result = false;

		if ( targetUnit.nState < Unit.UNIT_DYING ) {
			if ( currentMap.hitRange( atkType, sx, sy, nIncRange/2 + 50, nDamage, nAddDmg, false, bCritical ) >= 10 )
				Ctrl.theCommon.insertAchievement( 20, true );

			nState = 2;
			if ( bHide )
				tDisappear = 0;
			result = true;
		}
		return result;
	}
}
