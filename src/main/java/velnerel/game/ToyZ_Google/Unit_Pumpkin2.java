/*
 * Pumpkin variant sized 40 by 50 with its own motions, keeping the same attack frame.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

class Unit_Pumpkin2 extends Unit_Pumpkin {

	public Unit_Pumpkin2() {
		UNIT_WIDTH = 40;
		UNIT_HEIGHT = 50;
		SetScale();
		motionIndex = MMR.MMRIDX_PUMPKIN2;
	}
	
}
