/*
 * Extends Tower_SuperBarrackS with motion set 21 at offset 33. Mastery 4071 sets the soldier
 * count, and any level of mastery 4081 sets nSuperLevel to 1. addSuperSoldier puts a
 * Unit_SuperSoldierL with data 920 into the first free slot through _addSoldier.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.Motion;

public class Tower_SuperBarrackL extends Tower_SuperBarrackS {
	public Tower_SuperBarrackL(Map map) {
		super(map);
	}
	void prepareData(){
		_prepareData();
		TOWER_OFFSET=33;
		try {
			if( mtTower != null )
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(  Ctrl.theMMR.load(21));
			mtTower.setMotion(TOWER_OFFSET,100);
		}catch(Exception e){}
	MAX_SOLDIER_CNT = 2 + Ctrl.theCommon.findMasteryID(4071).getAuctualEffValue();
	nSuperLevel = Ctrl.theCommon.findMasteryID(4081).getLevel() > 0 ? 1 : 0;
		// Starting the timers far in the past lets the first soldiers appear without waiting for a
		// reload.
		for(int i=0;i<MAX_SOLDIER_CNT;i++)tRegen[i] = - 999999;
	}
	void addSuperSoldier(){
		Unit_SuperSoldierL u;
		for(int i = 0 ; i < MAX_SOLDIER_CNT ; i++ ){
			if( soldierSlot[i] == 0 ){
				u = new Unit_SuperSoldierL(this,currentMap);
				// Data id 920 is fixed, whatever the tower level.
				u.prepareData( 920 );
				u.loadMotion();
				_addSoldier(u);
				break;
			}
		}
	}
}
