/*
 * Flies an arrow from a start point to a unit's body point, both fixed at construction, over 500
 * ms with a vertical offset scaled by distance. Unlike Bullet subclasses it keeps its own timing
 * fields and does no position prediction. Damage lands only if, at landing, the last recorded
 * point lies within 10 pixels of the unit's current body point.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

class ArrowE extends MyObj {
	int flowTime = 500;
	int nDamage = 0;

	int nAngle;
	double nLength, nSpeed;
	
	Unit targetUnit = null;
	int sx, sy;
	int _sx;
	int x, y;
	int drawAngle = 0;
	long tFireTime;
	long tGoalTime;
	int arcHeight;

	/**
	 * -1000 means no point from a previous frame yet, so the first flying frame records one
	 * without drawing.
	 */
	int _sy = -1000;

	public ArrowE( Map map, int sx, int sy, Unit t_unit, int dmg ) {
		nState = 0;
		// A target that is already dying leaves nState at 0, and draw then does nothing.
		if ( t_unit.nState < Unit.UNIT_DYING ) {
			x = sx;
			y = sy;
			nState = 1;
			tFireTime = WorldTimer.getTime();
			tGoalTime = tFireTime + flowTime;
			nDamage = dmg;
			nAngle = (int)MathExt.getAngle( sx, sy, t_unit.x, t_unit.y - (t_unit.UNIT_HEIGHT - 10) );
			nLength = (int)MathExt.getLength( sx, sy, t_unit.x, t_unit.y - (t_unit.UNIT_HEIGHT - 10) );
			nSpeed = nLength / flowTime;
			targetUnit = t_unit;
		}
	}

	@Override
	void draw(Graphics g) {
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
			
			sx = (int)(x + MathExt.cos( nAngle ) * nT * nSpeed);
			sy = (int)(y + MathExt.sin( nAngle ) * nT * nSpeed);
			double ta = 180*nT/flowTime;
			// The offset grows with distance: nLength 150 gives 150 / 1.5 = 100 at launch, since
			// the cosine of 0 is 1.
			arcHeight = (int)( MathExt.cos( ta ) * nLength / 1.5 );
			if ( nState == 2 )
				arcHeight = 0;
			
			if ( _sy != -1000 ) {
				drawAngle = (int)MathExt.getAngle( _sx, _sy, sx, sy - arcHeight );
				Ctrl.png.drawGeneralImageRot( g, 1, (nAngle%360 > 180)? 0:1, sx, sy-arcHeight, drawAngle, 3 );
			}
			
			if ( WorldTimer.bStart ) {
				_sx = sx;
				_sy = sy - arcHeight;
			}
			
			int nR = 10;
			if ( nState == 2 && targetUnit.nState < Unit.UNIT_DYING ) {
				if ( nR >= (int)MathExt.getLength( _sx, _sy, targetUnit.x, targetUnit.y - (targetUnit.UNIT_HEIGHT - 10) ) )	{
					targetUnit._damaged( 1, nDamage, false );
					tDisappear = 0;					
				}
			}
		}
	}

}
