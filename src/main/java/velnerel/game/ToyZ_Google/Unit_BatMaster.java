/*
 * Runs a bat enemy whose skill lays a BatEgg at its own position on the map, then restores
 * nOldState and calls gogo.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_BatMaster extends Unit_Bat {

	Map curMap;

	public Unit_BatMaster(Map map) {
		curMap = map;
		
		UNIT_WIDTH = 65;
		UNIT_HEIGHT = 80;
		SetScale();
		motionIndex = MMR.MMRIDX_BAT_MASTER;
		bEnabledSkill = true;
	}
	
	@Override
	void prepareData(int nType) {
		super.prepareData(nType);
		// The first skill reload time is now plus nSkillDelay plus getRand(-2, 2), times 1000; for
		// example, a delay of 10 and a roll of -1 add 9000.
		tSkillReload = WorldTimer.getTime() + (nSkillDelay + Ctrl.theApp.getRand(-2, 2)) * 1000;
	}
	
	@Override
	void useSkill() {
		BatEgg egg = new BatEgg(curMap, this);
		egg.set(x, y, OBJ_EGG, 0, 0);
		curMap._addObj(egg);
		
		nState = nOldState;
		gogo();
	}
	
}
