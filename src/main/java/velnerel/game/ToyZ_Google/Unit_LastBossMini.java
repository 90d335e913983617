/*
 * Summoned unit drawn with the last boss motions and OFFSET 6.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_LastBossMini extends Unit_Summonedmon {

	public Unit_LastBossMini(Map map) {
		super(map);
		OFFSET = 6;
		motionIndex = MMR.MMRIDX_LASTBOSS;
	}
}
