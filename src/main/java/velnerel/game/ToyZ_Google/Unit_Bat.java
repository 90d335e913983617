/*
 * Animates a flying enemy along three draw paths. The first is a skill motion that calls useSkill
 * once it ends. The second is a non-looping death motion that marks the unit UNIT_DEAD. The third
 * is a walking path that checks availableSkill and chooses its motion from the heading, split as
 * in Unit_Archermon.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.MMR;

public class Unit_Bat extends Unit {

	public Unit_Bat() {
		UNIT_WIDTH = 42;
		UNIT_HEIGHT = 36;
		motionIndex = MMR.MMRIDX_BAT;
	}
	
	/**
	 * The body is empty here; Unit_BatMaster overrides it to lay an egg.
	 */
	@Override
	void useSkill() {
		
	}
	
	@Override
	void draw(Graphics g) {
		findPath();
		switch (nState) {
		case UNIT_USE_SK:
			// The bat faces left when the heading is over 180 degrees, and it stops moving while
			// the skill motion plays once.
			bLeft = nCurAngle > 180;			
			stop();
			
			pMotion.setMotion(4, nMotionDelay);
			pMotion.setLoop(false);
			
			if (pMotion.isEnd()) {
				useSkill();
			}
			break;
			
		case UNIT_DYING:
			bLeft = nCurAngle > 180;			
			pMotion.setLoop(false);
			pMotion.setMotion(3, nMotionDelay);
			// When the death motion ends, the state becomes UNIT_DEAD and this frame is not drawn.
			if (pMotion.isEnd()) {
				nState = UNIT_DEAD;
				return;
			}
			break;
			
		default:
			bLeft = false;
			
			availableSkill();

			int nA = nCurAngle;
			// For example, a heading of 100 degrees uses motion 2 facing right, and 300 uses
			// motion 2 flipped.
			if (nA >= 45 && nA < 315) {
				if (nA < 135) {
					pMotion.setMotion(2, nMotionDelay);
				} else if (nA < 225) {
					pMotion.setMotion(0, nMotionDelay);					
				} else if (nA < 315) {
					bLeft = true;
					pMotion.setMotion(2, nMotionDelay);						
				}
			} else {
				pMotion.setMotion(1, nMotionDelay);
			}
			
			if (nState == UNIT_MOVE && atkTargetedUnit == null) {
				gogo();
			}
			break;
		}
		
		if (bLeft) {
			pMotion.drawFlipH(g, x, y);
		} else {
			pMotion.draw(g, x, y);
		}
		
		drawHealthBar(g);		
		
		Y = y;
	}	
	
}
