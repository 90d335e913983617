/*
 * Reuses the door cycle of Tower_SuperHeroD with motion block 3 of the same resource. It summons a
 * Unit_SuperHeroHealer with data 970 and UID 1002 instead of the dealer, and only when nAliveUnit
 * is 0.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.Motion;

public class Tower_SuperHeroH extends Tower_SuperHeroD
{
	public Tower_SuperHeroH(Map aMap)
	{
		super(aMap);
		
		nSuperLevel = 0;
	}
	
	@Override
	void prepareData()
	{
		_prepareData();
		
		TOWER_OFFSET = 3;
		try
		{
			if( mtTower != null )
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(Ctrl.theMMR.load(52));
			mtTower.setMotion(TOWER_OFFSET, 100);
		}
		catch(Exception e)
		{
		}
	}

	@Override
	void addSuperHero()
	{
		if( nAliveUnit == 0 )
		{
			Unit_SuperHeroHealer u = new Unit_SuperHeroHealer(this, currentMap);
			u.prepareData(970);
			u.loadMotion();
			u.nState = Unit.UNIT_APPEAR;
			u.UID = 1002;
			currentMap.addUserUnit(u);
			nAliveUnit++;
			Unit_Hero.nHeroKilledUnit = 0;
		}
	}
}
