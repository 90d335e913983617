/*
 * Animates an arrow flying toward the aim point that Bullet's constructor predicted, in state 1
 * while flying and state 2 once landed. Each draw recomputes the position from elapsed time and
 * aims the sprite along the line from the previous frame's point. On landing it damages the target
 * through isHitting and spawns a hit effect.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

class Arrow extends Bullet	{
	int _sx = 0;
	/**
	 * -1000 means no earlier point has been stored yet, so the first flying frame only records a
	 * point and draws nothing.
	 */
	int _sy = -1000;
	int drawAngle = 0;

	public Arrow( Map map, int sx, int sy, int t, Unit t_unit )	{
		super( map, sx, sy, t, t_unit );

		try {
			Ctrl.theSound.playSound( 0, false, 20 );
		} catch ( NullPointerException e ) {}
		ty -= t_unit.UNIT_HEIGHT - 10;
	}
	
	void draw( Graphics g )	{
		if ( nState == 2 )	{
			Ctrl.png.drawGeneralImageRot( g, 1, 2, sx, sy, drawAngle, 3 );
		}

		if ( nState == 1 )	{
			long nT = WorldTimer.getTime() - tFireTime;
			
			if ( WorldTimer.getTime() >= tGoalTime )	{
				nState = 2;
				tDisappear = WorldTimer.getTime() + 2000;
				nT = flowTime;
				arcHeight = 0;
			}
			
			sx = (int)(x + MathExt.cos( angle ) * nT * speed);
			sy = (int)(y + MathExt.sin( angle ) * nT * speed);
			double ta = 180*nT/flowTime;
			arcHeight = (int)( MathExt.cos( ta ) * 50 );
			if ( nState == 2 )
				arcHeight = 0;
			
			if ( _sy != -1000 ) {
				drawAngle = (int)MathExt.getAngle( _sx, _sy, sx, sy - arcHeight );
				Ctrl.png.drawGeneralImageRot( g, 1, (angle%360 > 180)? 0:1, sx, sy-arcHeight, drawAngle, 3 );
			}
			
			if ( WorldTimer.bStart ) {
				_sx = sx;
				_sy = sy - arcHeight;
			}
			
			if ( nState == 2 ) {
				isHitting( 10, 1, true );
				addHitEff( tx, ty, OBJ_EFFECT, 10, 300 );
			}
		}
	}
}
