/*
 * A Unit_Wolf with a size of 34 by 46, the gangsi motion set and an nAtkFrame of 5.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Gangsi extends Unit_Wolf{
	public Unit_Gangsi() {
		UNIT_WIDTH = 34;
		UNIT_HEIGHT = 46;
		SetScale();
		motionIndex = MMR.MMRIDX_GANGSI;		
		nAtkFrame = 5;
	}	
}
