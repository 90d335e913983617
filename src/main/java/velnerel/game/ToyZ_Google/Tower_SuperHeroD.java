/*
 * Runs a tower that keeps a single super hero dealer on the map. draw() plays the building motion,
 * then a door motion whose end calls addSuperHero. That method spawns the unit only when
 * nAliveUnit is 0, counts it and resets Unit_Hero.nHeroKilledUnit. When no unit is alive and
 * isReloaded allows it, the door cycle repeats. Every motion index here is TOWER_OFFSET plus
 * nSuperLevel * 3.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Tower_SuperHeroD extends Tower_Hero
{
	public Tower_SuperHeroD(Map aMap)
	{
		super(aMap);

		nLevel = 4;
		nSuperLevel = 0;
	}
	
	@Override
	void prepareData()
	{
		_prepareData();
		
		TOWER_OFFSET = 0;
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
	void upgrade() 
	{
		
	}
	@Override
	public void draw(Graphics g) 
	{
		switch(nState)
		{
			case TOWER_STATE_BUILDING:
				if (mtTower.isEnd())
				{
					mtTower.setMotion(TOWER_OFFSET + 2 + nSuperLevel * 3, 100);
					setState(TOWER_STATE_OPENDOOR);
				}
				break;

			case TOWER_STATE_OPENDOOR:
				if (mtTower.isEnd())
				{
					addSuperHero();
					setState(TOWER_STATE_IDLE);

					Map.bInputRP = false;
				}
				break;
			case TOWER_STATE_IDLE:
				// In the idle state this motion is set again on every frame, with 10000.
				mtTower.setMotion(TOWER_OFFSET + 1 + nSuperLevel * 3, 10000);
				break;
		}
		
		drawTower( g );
		
		if (nState >= TOWER_STATE_IDLE && nAliveUnit == 0 && isReloaded())
		{
			mtTower.setMotion(TOWER_OFFSET + 2 + nSuperLevel * 3, 100);
			setState(TOWER_STATE_OPENDOOR);
		}
		else if (nState == TOWER_STATE_INPUT_RP)
		{
			drawAttackRange(g, true);
		}
	}
	
	void addSuperHero()
	{
		if( nAliveUnit == 0 )
		{
			Unit_SuperHeroDealer u = new Unit_SuperHeroDealer(this, currentMap);
			u.prepareData(960);
			u.loadMotion();
			u.nState = Unit.UNIT_APPEAR;
			// UID 1001 marks the dealer, while Tower_SuperHeroH gives its healer 1002.
			u.UID = 1001;
			currentMap.addUserUnit(u);
			nAliveUnit++;
			Unit_Hero.nHeroKilledUnit = 0;
		}
	}
}
