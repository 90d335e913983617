/*
 * Fires a rocket in a straight line at the unit's mid-height point, leaving trail effects, and
 * damages only its target on arrival. Landing sets state 2, and the next draw spawns a jittered
 * explosion and removes the rocket.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

class Bazooka extends Bullet {
	long tShotTime = 0;
	
	public Bazooka(Map map, int sx, int sy, int t, Unit t_unit) {
		super(map, sx, sy, t, t_unit);
		ty -= t_unit.UNIT_HEIGHT / 2;
		// The first trail puff is due 100 ms after construction, and later puffs every 100 ms.
		tShotTime = WorldTimer.getTime() + 100;
	}
	
	void draw(Graphics g) {
		if ( nState == 2 )	 {
			currentMap.addEffObj( sx + Ctrl.theApp.getRnd( -10, 10 ), sy + Ctrl.theApp.getRnd( -10, 10 ), OBJ_EFFECT, 6, 200 );
			tDisappear = 0;
		}
		else if ( nState == 1 ) {
			long nT = WorldTimer.getTime() - tFireTime;

			if ( WorldTimer.getTime() >= tGoalTime ) {
				tDisappear = WorldTimer.getTime() + 10000;
				nState = 2;
				nT = flowTime;
				arcHeight = 0;
			}

			sx = (int) (x + MathExt.cos(angle) * nT * speed);
			sy = (int) (y + MathExt.sin(angle) * nT * speed);

			Ctrl.png.drawGeneralImageRot(g, 1, 7, sx, sy, (int)angle, 3);
			if ( nT > 150 && tShotTime <= WorldTimer.getTime() ) {
				// Each puff is placed where the rocket was 150 ms earlier, so the trail lags
				// behind the sprite.
				currentMap.addEffObj( (int)(x + MathExt.cos(angle) * (nT-150) * speed), (int)(y + MathExt.sin(angle) * (nT-150) * speed), OBJ_EFFECT, 7, 450);
				tShotTime = WorldTimer.getTime() + 100;
			}
			if ( nState == 2 ) {
				isHitting(100, 2, false);
				tDisappear = WorldTimer.getTime() + 10000;
			}
		}
	}
	
	/**
	 * Unlike Bullet's version this has no achievement or armor step. It returns false without
	 * damage if the target is dying.
	 */
	boolean isHitting( int nType, int atkType, boolean bHide ) {
		boolean result = true;
		if ( targetUnit.nState < Unit.UNIT_DYING ) {
			targetUnit._damaged( atkType, nDamage, bCritical, true );
			nState = 2;
			if( bHide )
				tDisappear = 0;
		} else {
			result = false;
		}
		return result;
	}

}
