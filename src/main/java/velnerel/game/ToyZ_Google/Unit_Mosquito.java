/*
 * Bat-type unit sized 40 by 30 with its own motions, attacking on frame 2.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Mosquito extends Unit_Bat {

	public Unit_Mosquito() {
		UNIT_WIDTH = 40;
		UNIT_HEIGHT = 30;
		SetScale();
		motionIndex = MMR.MMRIDX_MOSQUITO;
		nAtkFrame = 2;
	}
}
