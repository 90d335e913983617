/*
 * Drives a level-4 fire tower that launches one Fire1 bullet per fire() call. fire() marks the
 * tower as working and calls checkTowerDirection. That method predicts the target's position,
 * reduces the angle to one of 12 sectors, spawns the bullet at that sector's offset and plays the
 * matching tower motion. draw() finishes the building animation, clears bWorking and nShot on the
 * frame after a shot, and calls availableAttack while idle.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Tower_SuperFire1 extends TowerBase
{
	int nTargetingAngle;

	// x, y offsets of the fire point for each of the 12 directions
	int firepos[][]		= { {
							0, -80,
							60, -48,
							78, -22,
							84, 10,
							70, 52,
							36, 84,
							4, 94,
							-50, 78,
							-68, 54,
							-80, 12,
							-74, -12,
							-46, -56,
					}, {
							6, -80,
							60, -48,
							78, -22,
							88, 12,
							78, 46,
							36, 78,
							-1, 90,
							-56, 62,
							-70, 36,
							-80, 4,
							-68, -26,
							-42, -62,
					}, {
							6, -80,
							60, -48,
							78, -22,
							88, 12,
							78, 46,
							36, 78,
							-1, 90,
							-56, 62,
							-70, 36,
							-80, 4,
							-68, -26,
							-42, -62, } };

	public Tower_SuperFire1 (Map aMap)
	{
		super(aMap);
		
		nShot = 0;

		nLevel = 4;
		nSuperLevel = 0;
	}
	
	@Override
	void prepareData()
	{
		_prepareData();
		
		TOWER_OFFSET = 0;
		bShoot2FlyUnit = true;
		nState = TOWER_STATE_BUILDING;
		try
		{
			if( mtTower != null )
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(Ctrl.theMMR.load(54));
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
		nShot = 1;
		checkTowerDirection();
	}
	@Override
	public void draw(Graphics g) 
	{
		super.draw(g);

		switch(nState)
		{
			case TOWER_STATE_BUILDING:
				if( mtTower.isEnd() )
				{
					mtTower.setMotion(TOWER_OFFSET + 1, 100);
					setState( TOWER_STATE_IDLE );
				}
				break;
			case TOWER_STATE_INPUT_LVUP:
				if( mtTower.nCurIndex > TOWER_OFFSET + 1 && mtTower.isEnd() )
				{
					mtTower.setMotion(TOWER_OFFSET + 1, 1000);
					bWorking = false;
					
				}
		}

		drawTower( g );

		if (nState >= TOWER_STATE_IDLE && nShot == 1)
		{
			bWorking = false;
			nShot = 0;
		}

		if (nState >= TOWER_STATE_IDLE)
		{
			availableAttack();
		}
	}

	Fire1 addFire1( int sx, int sy, Unit target, int nAngle )
	{
		// The bullet gets 1500 and the sector index, with damage rolled between nAttackDamageMin
		// and nAttackDamageMax. Its aim point is shifted by getRand(0, 10) - 5 on each axis.
		Fire1 tf = new Fire1 (currentMap, sx, sy, 1500, target, nAngle);
		tf.prepare(this, nLevel, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		tf.bCritical = calcCritical(); 
		tf.tx += Ctrl.theApp.getRand(0, 10) - 5;
		tf.ty += Ctrl.theApp.getRand(0, 10) - 5;
		tf.nObjType = MyObj.OBJ_BULLET;
		tf.Y = 10000;
		
		// A bullet is added to the map only if its nState is 1 after prepare. Otherwise null is
		// returned and checkTowerDirection leaves the tower motion unchanged.
		if (tf.nState == 1)	currentMap._addObj(tf);
		else
			tf = null;
		return tf;
	}
	
	int getFireAngle( int nAngle )
	{
		return nAngle;
	}
	
	void checkTowerDirection()
	{
		int _x = cx;
		int _y = cy - 35;

		int[] p = new int[]{0,0};
		targetUnit.calcPosition( 150L, p);
		// The angle is measured from 20 above the tower centre to the mid-height of the position
		// calcPosition predicts for 150.
		int nTargetingAngle = (int)MathExt.getAngle( cx, cy - 20, p[0], p[1] - targetUnit.UNIT_HEIGHT / 2 );
		// Adding 15 centres each 30-degree sector on its direction. For example, a raw 350 becomes
		// 365, wraps to 0 and gives sector 0, while a raw 100 becomes 115 and 115 / 30 gives
		// sector 3.
		nTargetingAngle += 15;
		if( nTargetingAngle >= 360 )	nTargetingAngle = 0;

		nTargetingAngle = getFireAngle( nTargetingAngle );
		if( nTargetingAngle != 0 )	nTargetingAngle /= 30;
		Log.d("kiko","kiko nSuperType = " + nSuperType);

		// The sector selects a pair in row 0 of firepos, so it must stay within 0..11. Sector 3
		// reads the offset (84, 10) from the point (cx, cy - 35).
		Fire1 af = addFire1(_x + firepos[ 0 ][nTargetingAngle * 2], _y + firepos[0][nTargetingAngle * 2 + 1], targetUnit, nTargetingAngle);
		if( af != null )
		{
			bBlllet = true;
			
			int nMotion = (int)af.angle;
			int nAddAngle = 0;
			// The 12 sectors fold onto 8 tower motions. For example, sectors 4 and 5 both play
			// TOWER_OFFSET + 2 + 3.
			if( nTargetingAngle == 0 )		nAddAngle = 0;
			else if( nTargetingAngle == 1 || nTargetingAngle == 2 )		nAddAngle = 1;
			else if( nTargetingAngle == 3 )		nAddAngle = 2;
			else if( nTargetingAngle == 4 || nTargetingAngle == 5 )		nAddAngle = 3;
			else if( nTargetingAngle == 6 )		nAddAngle = 4;
			else if( nTargetingAngle == 7 || nTargetingAngle == 8 )		nAddAngle = 5;
			else if( nTargetingAngle == 9 )		nAddAngle = 6;
			else if( nTargetingAngle == 10 || nTargetingAngle == 11 )	nAddAngle = 7;
			
			nMotion = nAddAngle;
			
			// 타워 애니
			mtTower.setMotion(TOWER_OFFSET + 2 + nMotion, 100);
		}
	}
}
