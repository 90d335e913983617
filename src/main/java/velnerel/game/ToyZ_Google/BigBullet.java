/*
 * Flies a shot straight at the unit's mid-height point. On arrival it damages the target with
 * isHitting type 21 and adds a hit effect. If mastery 3070 has a level and the target still lives,
 * it may also change the target's state for 4000 ms.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

class BigBullet extends Bullet {	
	public BigBullet(Map map, int sx, int sy, int t, Unit t_unit) {
		super(map, sx, sy, t, t_unit);
		ty -= t_unit.UNIT_HEIGHT / 2;
		Ctrl.theSound.playSound( 21, false, 10);
	}

	void draw(Graphics g) {		
		if (nState == 1) {
			long nT = WorldTimer.getTime() - tFireTime;
			
			if ( WorldTimer.getTime() >= tGoalTime )	{
				nState = 2;
				tDisappear = 0;
				nT = flowTime;
			}

			sx = (int)(x  + MathExt.cos( angle ) * nT * speed);
			sy = (int)(y  + MathExt.sin( angle ) * nT * speed);
			Ctrl.png.drawGeneralImage( g, 7, 4, sx, sy, 3 );
			if (nState == 2) {
				Ctrl.theSound.playSound( 4, false, 20);
				isHitting( 21, 2, true );				
				if ( targetUnit.nState < Unit.UNIT_DYING ) {
					MasteryCard mc = Ctrl.theCommon.findMasteryID( 3070 );
					if ( mc.getLevel() > 0 ) {
						// The threshold is mastery 3080's value plus 10: a value of 5 is compared
						// as 15 against getRnd(100).
						if ( Ctrl.theApp.getRnd( 100 ) < Ctrl.theCommon.findMasteryID( 3080 ).getAuctualEffValue() + 10 ) {
							targetUnit.changeState( Ctrl.theApp.getRnd(3), 4000, 1 );
						}
					}
				}
				addHitEff( tx, ty, OBJ_EFFECT, 2, 300 );
			}
		}
	}
}
