/*
 * Wolf-type unit sized 36 by 44 with its own motions, attacking on frame 4.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Skeleton extends Unit_Wolf {

	public Unit_Skeleton() {
		UNIT_WIDTH = 36;
		UNIT_HEIGHT = 44;
		SetScale();
		motionIndex = MMR.MMRIDX_SKELETON;
		nAtkFrame = 4;
	}
}
