/*
 * Wolf-type unit sized 36 by 40 with its own motions, attacking on frame 4.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Pumpkin extends Unit_Wolf {
	
	public Unit_Pumpkin() {
		UNIT_WIDTH = 36;
		UNIT_HEIGHT = 40;
		SetScale();
		motionIndex = MMR.MMRIDX_PUMPKIN;
		nAtkFrame = 4;
	}
}
