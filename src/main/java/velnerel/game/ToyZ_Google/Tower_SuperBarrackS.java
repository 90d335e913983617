/*
 * Runs a top-level barrack tower that never shoots but keeps a squad of super soldiers.
 * prepareData loads the tower motion and sizes the squad from mastery values. Each draw frame then
 * steps through building, open-door and idle states. Whenever the tower is idle, has fewer alive
 * units than MAX_SOLDIER_CNT and isReloaded is true, it replays the door motion, and when that
 * motion ends addSuperSoldier fills the first empty slot.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Tower_SuperBarrackS extends Tower_Barrack
{
	public Tower_SuperBarrackS(Map aMap)
	{
		super(aMap);

		nLevel = 4;
		nSuperLevel = 0;
	}
	
	@Override
	void prepareData()
	{
		_prepareData();
		
		TOWER_OFFSET = 30;
		try
		{
			if( mtTower != null )
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(Ctrl.theMMR.load(21));
			mtTower.setMotion(TOWER_OFFSET, 100);
		}
		catch(Exception e)
		{
		}

		// This runs after _prepareData, so the mastery value is added to whatever base range that
		// call set.
		nAttackRange += Ctrl.theCommon.findMasteryID(4060).getAuctualEffValue();
		
		// Squad size is two plus the mastery value, so a value of 1 gives 3 soldiers. The loop
		// below sets each of those tRegen slots to -999999.
		MAX_SOLDIER_CNT = Ctrl.theCommon.findMasteryID(4070).getAuctualEffValue() + 2;
		nSuperLevel = Ctrl.theCommon.findMasteryID(4080).getLevel() > 0 ? 1 : 0;
		for(int i=0;i<MAX_SOLDIER_CNT;i++)
		{
			tRegen[i] = -999999L;
		}
	}

	@Override
	void fire() 
	{

	}
	
	@Override
	boolean findEnemy() 
	{
		return false; 
	}
	
	@Override
	public void draw(Graphics g) 
	{
		switch(nState)
		{
			case TOWER_STATE_BUILDING:
				if (mtTower.isEnd())
				{
					mtTower.setMotion(TOWER_OFFSET + 2, 100);
					mtTower.bLoop = false;
					setState(TOWER_STATE_OPENDOOR);
				}
				break;

			case TOWER_STATE_OPENDOOR:
				if (mtTower.isEnd())
				{
					addSuperSoldier();
					
					mtTower.setMotion(TOWER_OFFSET + 1, 100);
					setState(TOWER_STATE_IDLE);

					Map.bInputRP = false;
				}
				break;
		}
		
		drawTower( g );
		
		// This is checked after drawTower on every frame, so a lost soldier starts a new door
		// cycle once isReloaded allows it. Each cycle adds at most one soldier.
		if (nState >= TOWER_STATE_IDLE && nAliveUnit < MAX_SOLDIER_CNT	 && isReloaded())
		{
			mtTower.setMotion(TOWER_OFFSET + 2, 100);
			mtTower.bLoop = false;
			setState(TOWER_STATE_OPENDOOR);
		}
		else if (nState == TOWER_STATE_INPUT_RP)
		{
			drawAttackRange(g, true);
		}

	}
	
	void addSuperSoldier()
	{
		for (int i = 0; i < MAX_SOLDIER_CNT; i++)
		{
			// A slot value of 0 counts as free, and the break stops the loop after one soldier is
			// added.
			if (soldierSlot[i] == 0)
			{
				Unit_SuperSoldierS u = new Unit_SuperSoldierS(this, currentMap);
				u.prepareData(910);
				u.loadMotion();
				_addSoldier(u);
				break;
			}
		}
	}
	
	@Override
	void upgrade() 
	{
		
	}
}
