/*
 * A Unit_Wolf with a size of 40 by 52, the ghost motion set and an nAtkFrame of 5.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Ghost extends Unit_Wolf{
	public Unit_Ghost() {
		UNIT_WIDTH = 40;
		UNIT_HEIGHT = 52;
		SetScale();
		motionIndex = MMR.MMRIDX_GHOST;		
		nAtkFrame = 5;
	}	
}
