/*
 * Wolf-type unit sized 34 by 48 with its own motions, attacking on frame 5.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Slime extends Unit_Wolf {

	public Unit_Slime() {
		UNIT_WIDTH = 34;
		UNIT_HEIGHT = 48;
		SetScale();
		motionIndex = MMR.MMRIDX_SLIME;
		nAtkFrame = 5;
	}
	
}
