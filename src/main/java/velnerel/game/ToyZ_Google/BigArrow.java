/*
 * Flies a large arrow straight at the unit's mid-height point. On arrival it hits through Bullet's
 * isHitting with type 12, which lowers armor by two mastery values for that hit only, and adds a
 * hit effect. Removal is set in the same frame.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

class BigArrow	extends Bullet {
	int[] defAngle = { 0, 42, 70, 90, 110, 160, 180, 222, 250, 270, 290, 330 };
	int shotAngle;

	public BigArrow(Map map, int sx, int sy, int t, Unit t_unit, int ang ) {
		super(map, sx, sy, t, t_unit);
		ty -= t_unit.UNIT_HEIGHT / 2;
		shotAngle = ang;
		Ctrl.theSound.playSound( 18, false, 20);
	}

	void draw(Graphics g) {
		if (nState == 1) {
			long nT = WorldTimer.getTime() - tFireTime;

			if ( WorldTimer.getTime() >= tGoalTime ) {
				nState = 2;
				tDisappear = 0;
				nT = flowTime;
			}

			sx = (int) (x + MathExt.cos(angle) * nT * speed);
			sy = (int) (y + MathExt.sin(angle) * nT * speed);

			Ctrl.png.drawGeneralImageRot( g, 7, 5, sx, sy, (int)angle, 3 );
			if ( nT >= flowTime) {
				isHitting( 12, 1, true );
				addHitEff( tx, ty, OBJ_EFFECT, 3, 150 );
			}
		}
	}
}
