/*
 * Runs an enemy archer that walks its path until an OBJ_UNIT comes within its sight range, then
 * stops and shoots it. Each draw first calls findPath, then steps through a state machine:
 * shooting, melee fight, dying, and a default walking branch that chooses a motion from the
 * heading and calls findEnemy. Hits land on frame 4 of the attack motion, and bBeatingFlag makes
 * sure there is one hit per pass through that frame. Finally the unit is drawn, flipped when bLeft
 * is set, along with its health bar, and y is copied into Y.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.MMR;

public class Unit_Archermon extends Unit {
	Map currentMap = null;
	
	public Unit_Archermon(Map _map) {
		currentMap = _map;
		
		UNIT_WIDTH = 36;
		UNIT_HEIGHT = 50;
		nMotionDelay = 100;
		motionIndex = MMR.MMRIDX_ARCHERMON;
		nSightRange = 100;
	}

	void findEnemy() {		
		// The search runs only when the archer has no target or is frozen, and only while its
		// health is above 0. It takes the first OBJ_UNIT in list order whose state is at most
		// UNIT_READY and which is within range.
		if ((atkTargetedUnit == null || bFreeze) && nCurHealth > 0) {
			Unit unit;
			MyObj obj;
			for (int i = 0; i < currentMap.objs.size(); i++) {
				obj = currentMap.objs.get(i);
				if (obj.nObjType == OBJ_UNIT) {
					unit = (Unit)obj;
					if (unit.nState <= UNIT_READY && (MathExt.getLength(unit.x, unit.y, x, y) <= nSightRange)) {
						nState = UNIT_SHOOT;
						atkTargetedUnit = unit;
						stop();
						return;
					}
				}
			}
		}
	}
	
	@Override
	void draw(Graphics g) {
		findPath();
		switch (nState) {
		case UNIT_SHOOT:
			if (atkTargetedUnit == null) {
				bBeatingFlag = false;
				if (pMotion.isEnd()) {
					nState = UNIT_MOVE;
					gogo();
				}
				break;
			}
						
			// If the target has moved out of sight range, the archer drops it and calls gogo, as
			// it does when the target is gone.
			if (MathExt.getLength(x, y, atkTargetedUnit.x, atkTargetedUnit.y) > nSightRange) {
				atkTargetedUnit = null;
				gogo();
				break;
			}
			
			bLeft = (x > atkTargetedUnit.x);
			
			pMotion.setMotion(3, nMotionDelay);
			// Damage is applied once, when the motion reaches frame 4. It is half of a roll
			// between min and max; for example, a roll of 13 deals 6. It is critical when
			// getRand(0, 100) is at most nCriticalRating. If _damaged returns true, the target is
			// cleared.
			if (pMotion.nCurFrame == 4) {
				if (!bBeatingFlag) {					
					if (atkTargetedUnit != null) {
						int nD = Ctrl.theApp.getRand(nAttackDamageMin, nAttackDamageMax);
						if (atkTargetedUnit._damaged(ATK_TYPE_NATURAL, nD / 2, Ctrl.theApp.getRand(0, 100) <= nCriticalRating)) {
							atkTargetedUnit = null;
						}
					}
					bBeatingFlag = true;
				}
			} else {
				bBeatingFlag = false;
			}
			
			// A target that has reached UNIT_DYING or a later state is released, and the archer
			// calls gogo.
			if (atkTargetedUnit != null && atkTargetedUnit.nState >= UNIT_DYING) {
				atkTargetedUnit = null;
				gogo();
			}
			
			break;
			
		case UNIT_FIGHT:			
			if (atkTargetedUnit == null) {
				bBeatingFlag = false;
				if (pMotion.isEnd()) {
					nState = UNIT_MOVE;
					gogo();
				}
				break;
			}
			
			stop();
			bLeft = (atkTargetedUnit.x < x);
									
			// While frozen, the archer still faces its target, but no attack motion is set and no
			// damage is dealt.
			if (!bFreeze) {
				pMotion.setMotion(5, 100);
				if (pMotion.nCurFrame == 4) {
					if (!bBeatingFlag) {					
						if (atkTargetedUnit != null) {
							int nD = Ctrl.theApp.getRand(nAttackDamageMin, nAttackDamageMax);
							if (atkTargetedUnit._damaged(ATK_TYPE_NATURAL, nD / 2, Ctrl.theApp.getRand(0, 100) <= nCriticalRating)) {
								atkTargetedUnit = null;
							}
						}
						bBeatingFlag = true;
					}
				} else {
					bBeatingFlag = false;
				}			
			}
			break;
			
		case UNIT_DYING:
			// The death motion keeps playing until tDisappear passes; then the state becomes
			// UNIT_DEAD and the archer is no longer drawn.
			if (tDisappear < WorldTimer.getTime()) {
				nState = UNIT_DEAD;
				return;
			}
			
			atkTargetedUnit = null;	
			bLeft = nCurAngle > 180;
			pMotion.setLoop(false);
			pMotion.setMotion(4, nMotionDelay);
			break;
			
		default:
			bLeft = false;
			
			findEnemy();

			int nA = nCurAngle;
			// The heading is in degrees: 45 to 134 uses motion 2, 135 to 224 uses motion 0, 225 to
			// 314 uses motion 2 flipped, and any other value uses motion 1. For example, 270 gives
			// a flipped motion 2.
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
	
	/**
	 * addArrow rolls fresh damage for an ArrowE and adds the arrow to the map only if its state is
	 * 1; otherwise it returns null.
	 */
	ArrowE addArrow(int x, int y, Unit tUnit) {
		int nD = Ctrl.theApp.getRand(nAttackDamageMin, nAttackDamageMax);
		ArrowE arrow = new ArrowE(currentMap, x, y, tUnit, nD);
		arrow.nObjType = OBJ_ARROW_E;
		arrow.Y = y + 10000;
		
		if (arrow.nState == 1) {	
			currentMap._addObj(arrow);			
		} else {
			arrow = null;
		}
		
		return arrow;
	}
}
