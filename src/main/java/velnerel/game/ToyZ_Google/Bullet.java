/*
 * Base projectile. The constructor asks the target where it will be after the flight time and
 * stores that as the aim point. prepare adds tower bonus damage, computes the angle and speed, and
 * starts the clock by raising the state from 0 to 1. Subclasses interpolate from (x,y) by speed
 * times elapsed ms and call isHitting and addHitEff on arrival.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.MathExt;

public class Bullet extends MyObj {
	int x, y;
	int tx, ty;
	int sx, sy;

	int arcHeight;
	int nDamage;
	long flowTime;
	
	long tFireTime; // shot time
	long tGoalTime; // hit time
	double length; // distance to the target
	double angle; // angle to the target
	Map currentMap = null;
	double speed = 1.0;
	
	boolean bCritical = false;
	
	Unit targetUnit;

	public Bullet(Map map, int sx, int sy, int t, Unit t_unit) {
		currentMap = map;
		targetUnit = t_unit;

		x = sx;
		y = sy;
		flowTime = t;

		int pos[] = new int[2];
		nState = 0;

		// If no position is predicted the state becomes -1, and prepare's increment then leaves it
		// at 0 instead of 1.
		if (!t_unit.calcPosition(flowTime, pos))
			nState = -1;

		tx = pos[0];
		ty = pos[1];
	}

	void prepare( TowerBase t, int damage ) {
		nDamage = damage;
		
		if ( t != null ) {
			int nD = 0;
			if ( targetUnit.isFly() )
				nD = t.nAddDamage4FlyUnit;
			
			nD += t.nAddDamage4WalkUnit;
			nDamage += nD;
		}
		
		length = MathExt.getLength(x, y, tx, ty);
		angle = MathExt.getAngle(x, y, tx, ty);

		nState++;
		tFireTime = WorldTimer.getTime();
		tGoalTime = tFireTime + flowTime;
		// Speed is in pixels per ms: a length of 300 over a flowTime of 600 gives 0.5.
		speed = length / (double) flowTime;
	}
	
	boolean isHitting( int nType, int nAtkType, boolean bHide ) {
		boolean result = true;
		
		if ( targetUnit.nState < Unit.UNIT_DYING ) {
			if ( nType >= 10 && nType <= 12 )
				if ( targetUnit.isFly() && targetUnit.nHealth <= nDamage )
					Ctrl.theCommon.insertAchievement( 19, true );
			
			if ( nType == 12 ) {
				// The static nDownArmor is set only around this _damaged call and is reset to 0
				// right after it.
				Map.nDownArmor = Ctrl.theCommon.findMasteryID( 2071 ).getAuctualEffValue() + Ctrl.theCommon.findMasteryID( 2081 ).getAuctualEffValue();
			}
			targetUnit._damaged( nAtkType, nDamage, bCritical );
			Map.nDownArmor = 0;
			
			nState = 2;
			if ( bHide )
				tDisappear = 0;
		} else
			result = false;
		
		return result;
	}
	
	void addHitEff( int px, int py, int objType, int kind, int time ) {
		if ( currentMap != null ) {
			if ( kind == 12 )
				currentMap.addEffUnitObj( px, py, objType, kind, time, targetUnit );
			else
				currentMap.addEffObj( px, py, objType, kind, time );
		}
	}
	
}
