/*
 * Drives a fire tower that shares motion resource 54 with Tower_SuperFire1 at offset 10 and
 * launches one Fire2 projectile per attack cycle. fire() starts a cycle only when bBlllet is false
 * and nShot is 0; it then sets nShot to 1 and plays the attack motion. When that motion ends on a
 * later draw, FireAttack spawns the Fire2 and sets bBlllet, and the tower returns to its idle
 * motion. availableFireAttack is polled only while bBlllet is false.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Tower_SuperFire2 extends TowerBase
{
	int nTargetingAngle;

	public Tower_SuperFire2(Map aMap)
	{
		super(aMap);

		nLevel = 4;
		nSuperLevel = 0;
	}
	
	@Override
	void prepareData()
	{
		_prepareData();
		
		TOWER_OFFSET = 10;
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

	@Override
	void fire() 
	{
		// This guard stops repeated fire() calls from restarting the motion while a shot is
		// pending or a bullet is out.
		if( !bBlllet && nShot == 0 )
		{
			bWorking = true;
			nShot = 1;
			checkTowerDirection();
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
				break;
		}
		
		drawTower( g );
		
		// The projectile is spawned only after the attack motion ends. nShot returns to 0 even
		// when FireAttack returns false.
		if (nState >= TOWER_STATE_IDLE && nShot == 1 && mtTower.isEnd() && !bBlllet)
		{
			FireAttack();
			Log.i("kiko666", "kiko666 FireAttack Start");
			mtTower.setMotion(TOWER_OFFSET + 1, 100);
			bWorking = false;
			nShot = 0;
		}
		if (nState >= TOWER_STATE_IDLE && !bBlllet)
		{
			availableFireAttack();
		}

	}

	boolean FireAttack()
	{
		boolean res = true;
		// 발사
		int _x = cx + 2;
		int _y = cy - 23;
		
		{
			Fire2 af = addFire2(_x, _y, targetUnit);
			if( af == null )  return false;
			bBlllet = true;
			
			int nAddXpos = 0;
			int nAddYpos = 0;
			af.setMotion( 0x10, 50, nAddXpos, nAddYpos );
		}
		return res;
	}

	Fire2 addFire2( int sx, int sy, Unit target )
	{
		// Fire2 gets 500, and prepare receives 0x10 in the position where Tower_SuperFire1 passes
		// its nLevel.
		Fire2 tf = new Fire2 (currentMap, sx, sy, 500, target);
		tf.prepare(this, 0x10, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		tf.bCritical = calcCritical(); 
		tf.tx += Ctrl.theApp.getRand(0, 10) - 5;
		tf.ty += Ctrl.theApp.getRand(0, 10) - 5;
		tf.nObjType = MyObj.OBJ_BULLET;
		tf.Y = 10000;
		
		// A null result here makes FireAttack return false without setting bBlllet, so
		// availableFireAttack keeps being polled.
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
		// 타워 애니
		mtTower.setMotion(TOWER_OFFSET + 2, 100);
	}
}
