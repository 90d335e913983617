/*
 * A Unit_Wolf with two motion sets chosen by OFFSET. Moving to the second set also adds 100 to
 * nUnitType. While OFFSET is 4, any state below UNIT_READY clears both its attack target and that
 * target's link back to it, and the state returns to UNIT_MOVE.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.MMR;

public class Unit_Dragon extends Unit_Wolf {
	public Unit_Dragon() {
		UNIT_WIDTH = 50;
		UNIT_HEIGHT = 64;
		SetScale();
		motionIndex = MMR.MMRIDX_DRAGON;
		nAtkFrame = 4;
	}
	
	@Override
	void draw(Graphics g) {
		if (nState == UNIT_DYING) {
			bLeft = nCurAngle > 180;
			pMotion.setLoop(false);
			// The death motion comes from the current set, so motion 3 is used before the switch
			// and motion 7 after it.
			pMotion.setMotion(OFFSET + 3, nMotionDelay);
			
			if (pMotion.isEnd()) {
				nState = UNIT_DEAD;
				return;
			}
			
			if (bLeft) {
				pMotion.drawFlipH(g, x, y);
			} else {
				pMotion.draw(g, x, y);	
			}
						
			Y = y;
		} else {
			if (OFFSET == 4 && nState < UNIT_READY) {
				if (atkTargetedUnit != null) {
					atkTargetedUnit.atkTargetedUnit = null;
				}
				atkTargetedUnit = null;
				nState = UNIT_MOVE;
			}
			
			if (nState != UNIT_DYING) {
				super.draw(g);
			}
		}
		
		// below 30% health switch to the second motion set
		if (OFFSET == 0) {
			// For example, an nHealth of 250 gives a threshold of 75, so the switch happens at 74
			// or less, and only once, because OFFSET no longer equals 0.
			if (nCurHealth < (nHealth * 30 / 100)) {
				OFFSET = 4;
				nUnitType += 100;
			}
		}		
	}	
}
