/*
 * Implements one tower with four super types, 0 to 3. The type chooses the motion block
 * (TOWER_OFFSET 0, 14, 28 or 39), whether flying units can be hit, and the attack pattern. fire()
 * aims and starts a motion; type 0 spawns a ShotgunBullet immediately, while types 1–3 set nShot
 * to 1 and let draw() release the projectile on a set motion frame. nShot then runs 1, 2 (and 3
 * for type 3) back to 0, and bWorking is cleared when the sequence ends. Types 0–2 take their shot
 * origins from pos, indexed by super type and direction.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Tower_SuperGrade extends TowerBase
{
	int nTargetingAngle;

	public Tower_SuperGrade(Map aMap)
	{
		super(aMap);

		nShot = 0;
		nLevel = 4;
		nAttackRange = 150;;
		nState = TOWER_STATE_BUILDING;
	}
	
	@Override
	void prepareData()
	{
		_prepareData();
		
		// An nSuperType outside 0..3 matches no case, so this switch leaves TOWER_OFFSET and
		// bShoot2FlyUnit as they were.
		switch( nSuperType )
		{
		case 0:
			TOWER_OFFSET = 0;
			bShoot2FlyUnit = true;
			break;
			
		case 1:
			TOWER_OFFSET = 14;
			bShoot2FlyUnit = true;
			break;

		case 2:
			TOWER_OFFSET = 28;
			bShoot2FlyUnit = false;
			break;

		case 3:
			TOWER_OFFSET = 39;
			bShoot2FlyUnit = false;
			break;
		}
		
		try
		{
			if( mtTower != null )
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(Ctrl.theMMR.load(15));
			mtTower.setMotion(TOWER_OFFSET, 100);
		}
		catch(Exception e)
		{
		}
	}

	int nShot;
	
	@Override
	void fire() 
	{
		bWorking = true;

		int p[] = new int[2];

		switch( nSuperType )
		{
		case 0:
		case 1:
			targetUnit.calcPosition(150L, p);
			// Types 0 and 1 use 12 sectors of 30 degrees, found by adding 15 and dividing by 30.
			// For example, 200 becomes 215, which is sector 7 and motion TOWER_OFFSET + 9.
			nTargetingAngle = (int)MathExt.getAngle( cx, cy - 20, p[0], p[1] - targetUnit.UNIT_HEIGHT / 2 );
			nTargetingAngle += 15;
			if( nTargetingAngle >= 360 )	nTargetingAngle = 0;
			
			if( nTargetingAngle != 0 )	nTargetingAngle /= 30;
			
			if( nSuperType == 0 )
			{
				mtTower.setMotion(TOWER_OFFSET + 2 + nTargetingAngle, 70);
				mtTower.setLoop(false);
				
				// Type 0 fires at once from row 0 of pos. For sector 7 the pair is (-25, -30), so
				// the bullet starts at (cx - 25, cy).
				addSGBullet( cx + pos[nSuperType][nTargetingAngle * 2], cy + 30 + pos[nSuperType][nTargetingAngle * 2 + 1], targetUnit);
			}
			else 
			{
				// Type 1 keeps the motion looping until draw sees frame 1 and releases the arrow
				// there.
				mtTower._setMotion(TOWER_OFFSET + 2 + nTargetingAngle, 70, true);
				mtTower.setLoop(true);
				nShot = 1;
			}
			break;
		case 2:
			targetUnit.calcPosition(200L, p);
			// Type 2 aims at the position predicted for 200 and uses 8 sectors of 45 degrees,
			// found by adding 22 and dividing by 45. For example, 100 becomes 122, which is sector
			// 2, matching the 8 pairs in row 2 of pos.
			nTargetingAngle = (int)MathExt.getAngle( cx - 2, cy - 25, p[0], p[1] - targetUnit.UNIT_HEIGHT / 2 );
			nTargetingAngle += 22;
			if( nTargetingAngle >= 360 )	nTargetingAngle = 0;
			
			if( nTargetingAngle != 0 )	nTargetingAngle /= 45;
			// 타워 애니
			mtTower.setMotion(TOWER_OFFSET + 2 + nTargetingAngle, 100);
			nShot = 1;
			break;
			
		case 3:
			// Type 3 ignores further fire() calls until its bomb cycle resets nShot to 0.
			if( nShot == 0 )
			{
				mtTower.setMotion(TOWER_OFFSET + 2, 100);
				mtTower.setLoop(false);
				nShot = 1;
			}
			break;
		}
	}
	@Override
	public void draw(Graphics g) 
	{
		super.draw(g);
		
		switch(nState)
		{
			case TOWER_STATE_BUILDING:
				if( mtTower.isEnd() )
				{	mtTower.setMotion(TOWER_OFFSET + 1, 10000);	setState( TOWER_STATE_IDLE );	}
				break;
				
			case TOWER_STATE_IDLE:
			case TOWER_STATE_INPUT_LVUP:
				switch( nSuperType )
				{
				case 0:
					if( mtTower.nCurIndex > TOWER_OFFSET + 1 && mtTower.isEnd() )
					{
						mtTower.setMotion(TOWER_OFFSET + 1, 10000);
						bWorking = false;
					}
					break;
					
				case 1:
					// The arrow is released on motion frame 1. Looping is then turned off, and the
					// cycle finishes once isEnd reports true.
					if( nShot == 1 && mtTower.nCurFrame == 1 )
					{
						targetUnit.setTargetedTime();
						addBigArrow( cx + pos[nSuperType][nTargetingAngle * 2], cy + 30 + pos[nSuperType][nTargetingAngle * 2 + 1], targetUnit);
						nShot = 2;
						mtTower.setLoop(false);
					}
					if( nShot == 2 && mtTower.isEnd() )	
					{
						bWorking = false;
						nShot = 0;
					}
					break;
					
				case 2:
					if( nShot == 1 && mtTower.nCurFrame == 2 )
					{
						targetUnit.setTargetedTime();
						addBigBullet( cx + pos[nSuperType][nTargetingAngle * 2], cy + 30 + pos[nSuperType][nTargetingAngle * 2 + 1], targetUnit);
						nShot = 2;
					}
					if( nShot == 2 && mtTower.isEnd() )	
					{
						// After a type 2 shot the idle pose depends on the sector's parity. Even
						// sectors return to TOWER_OFFSET + 10 and odd sectors to TOWER_OFFSET + 1.
						mtTower.setMotion(TOWER_OFFSET + ((nTargetingAngle % 2) == 0 ? 10 : 1), 1000);
						bWorking = false;
						nShot = 0;
					}
					break;
					
				case 3:
					// Type 3 plays motion +2 once, then loops motion +3 and drops the bomb on
					// frame 1 from 80 above the usual origin. If no bomb is returned, the cycle
					// ends at once.
					if( nShot == 1 && mtTower.isEnd() )
					{
						mtTower.setMotion(TOWER_OFFSET + 3, 100);
						mtTower.setLoop(true);
						nShot = 2;
					}
					else if( nShot == 2 && mtTower.nCurFrame == 1 )
					{
						BigBomb bomb = addBigBomb( cx, cy + 30 - 80, targetUnit);
						if( bomb == null )
						{
							mtTower.setMotion(TOWER_OFFSET + 1, 10000);
							bWorking = false;
							nShot = 0;
						}
						else
						{
							nShot = 3;
						}
					}
					else if( nShot == 3 && mtTower.isEnd() )	
					{
						mtTower.setMotion(TOWER_OFFSET + 1, 10000);
						bWorking = false;
						nShot = 0;
					}
					break;
				}
				break;
		}

		drawTower( g );
		
		if (nState >= TOWER_STATE_IDLE)
		{
			availableAttack();
		}
	}
	ShotgunBullet addSGBullet( int sx, int sy, Unit target )
	{
		ShotgunBullet tf = new ShotgunBullet(currentMap, sx, sy, 150, target);
		tf.prepare(this, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		tf.bCritical = calcCritical(); 
		tf.nObjType = MyObj.OBJ_BULLET;
		tf.Y = 10000;
		
		if (tf.nState == 1)	currentMap._addObj(tf);
		else
			tf = null;
		return tf;
	}
	BigBullet addBigBullet( int sx, int sy, Unit target )
	{
		// Unlike the other helpers, this one adds the bullet to the map without checking nState
		// and always returns it.
		BigBullet tf = new BigBullet(currentMap, sx, sy, 150, target);
		tf.prepare(this, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		tf.bCritical = calcCritical(); 
		tf.nObjType = MyObj.OBJ_BULLET;
		tf.Y = 10000;
		currentMap._addObj(tf);

		return tf;
	}
	BigArrow addBigArrow( int sx, int sy, Unit target )
	{
		BigArrow tf = new BigArrow(currentMap, sx, sy, 150, target, nTargetingAngle);
		tf.prepare(this, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		tf.bCritical = calcCritical(); 
		tf.nObjType = MyObj.OBJ_BULLET;
		tf.Y = 10000;
		
		if (tf.nState == 1)	currentMap._addObj(tf);
		else
			tf = null;
		return tf;
	}
	BigBomb addBigBomb( int sx, int sy, Unit target )
	{
		// addBigBomb marks the target itself, while types 1 and 2 call setTargetedTime in draw
		// before calling their helpers.
		target.setTargetedTime();
		
		BigBomb tf = new BigBomb(currentMap, sx, sy, 1000, target);
		tf.prepare(this, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		tf.bCritical = calcCritical(); 
		tf.nObjType = MyObj.OBJ_BULLET;
		tf.Y = 10000;
		
		if (tf.nState == 1)	currentMap._addObj(tf);
		else
			tf = null;
		return tf;
	}
	
	// x, y offsets of the shot origin per super type and direction
	int pos[][]		= {
	{
			0, -75,
			10, -68,
			18, -58,
			25, -50,
			26, -43,
			18, -30,
			-3, -24,
			-25, -30,
			-33, -42,
			-32, -55,
			-26, -63,
			-15, -70,
	},
	{
			0, -85,
			20, -80,
			30, -73,
			33, -60,
			33, -41,
			15, -36,
			0, -35,
			-18, -50,
			-28, -45,
			-20, -55,
			-22, -72,
			-12, -68,
	},
	{
			0, -88,
			22, -76,
			25, -52,
			22, -40,
			0, -30,
			-20, -36,
			-30, -53,
			-25, -75,
	}
	};
}
