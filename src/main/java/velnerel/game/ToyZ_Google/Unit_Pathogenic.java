/*
 * Wolf-type unit sized 36 by 60 with its own motions, attacking on frame 4.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Pathogenic extends Unit_Wolf {

	public Unit_Pathogenic() {
		UNIT_WIDTH = 36;
		UNIT_HEIGHT = 60;
		SetScale();
		motionIndex = MMR.MMRIDX_PATHOGENIC;
		nAtkFrame = 4;
	}
	
}
