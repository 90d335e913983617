/*
 * Wolf variant using its own motion set and attack frame 4.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_IceWolf extends Unit_Wolf {

	public Unit_IceWolf() {
		motionIndex = MMR.MMRIDX_ICEWOLF;
		nAtkFrame = 4;
	}
}
