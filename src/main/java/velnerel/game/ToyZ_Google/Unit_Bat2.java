/*
 * A Unit_Bat with a size of 40 by 40 and the MMRIDX_BAT2 motion set; all of its behaviour is
 * inherited.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Bat2 extends Unit_Bat {
	public Unit_Bat2() {
		UNIT_WIDTH = 40;
		UNIT_HEIGHT = 40;
		motionIndex = MMR.MMRIDX_BAT2;
	}	
}
