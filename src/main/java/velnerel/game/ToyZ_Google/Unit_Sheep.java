/*
 * Wolf-type unit sized 36 by 50 with its own motions, attacking on frame 4.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Sheep extends Unit_Wolf {

	public Unit_Sheep() {
		UNIT_WIDTH = 36;
		UNIT_HEIGHT = 50;
		SetScale();
		motionIndex = MMR.MMRIDX_SHEEP;
		nAtkFrame = 4;
	}
	
}
