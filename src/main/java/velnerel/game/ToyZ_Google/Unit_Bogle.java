/*
 * A Unit_Wolf with a size of 36 by 38, the bogle motion set and an nAtkFrame of 7.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Bogle extends Unit_Wolf{
	public Unit_Bogle() {
		UNIT_WIDTH = 36;
		UNIT_HEIGHT = 38;
		SetScale();
		motionIndex = MMR.MMRIDX_BOGLE;		
		nAtkFrame = 7;
	}	
}
