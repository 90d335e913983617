/*
 * Small 40 by 40 wolf-type unit with its own motions, attacking on frame 4.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Minimon extends Unit_Wolf {

	public Unit_Minimon() {
		UNIT_WIDTH = 40;
		UNIT_HEIGHT = 40;
		SetScale();
		motionIndex = MMR.MMRIDX_MINIMON;
		nAtkFrame = 4;
	}
}
