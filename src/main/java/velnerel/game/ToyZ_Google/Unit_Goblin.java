/*
 * A Unit_Wolf with a size of 36 by 40, the goblin motion set and an nAtkFrame of 5.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Goblin extends Unit_Wolf{
	public Unit_Goblin() {
		UNIT_WIDTH = 36;
		UNIT_HEIGHT = 40;
		SetScale();
		motionIndex = MMR.MMRIDX_GOBLIN;		
		nAtkFrame = 5;
	}	
}
