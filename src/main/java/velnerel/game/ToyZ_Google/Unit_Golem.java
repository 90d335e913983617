/*
 * Drives a ground enemy unit whose draw call advances a state machine each frame. The unit walks
 * with a walk motion chosen by its angle. It fights its target, dealing damage once on a fixed
 * attack frame. It casts a skill that shields nearby enemy-side units, or it plays its death
 * motion. prepareData schedules the first skill time, and the cast restores the earlier state and
 * resumes movement.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.MMR;

public class Unit_Golem extends Unit {
	
	public Unit_Golem() {
		UNIT_WIDTH = 70;
		UNIT_HEIGHT = 80;
		SetScale();
		motionIndex = MMR.MMRIDX_GOLEM;
		bEnabledSkill = true;
		nAtkFrame = 6; 
	}

	void prepareData(int nType) {
		super.prepareData(nType);
		// The first skill comes nSkillDelay seconds from now plus a random -2..2 seconds; a delay
		// of 10 gives 8000 to 12000.
		tSkillReload = WorldTimer.getTime() + (nSkillDelay+Ctrl.theApp.getRand(-2, 2))*1000;
	}
	
	void attack() {
		if (bFreeze) return;
		pMotion.setMotion(3, nMotionDelay);
		atkMotion(nAtkFrame);
	}
	
	boolean isFly() {
		return false;
	}
	
	void draw(Graphics g) {
		findPath();
		
		switch(nState){
		case UNIT_USE_SK:
			stop();
			bLeft = nCurAngle>180?true:false;
			pMotion.setMotion(5, nMotionDelay);
			pMotion.bLoop = false;
			// The skill applies only after the non-looping cast motion has finished.
			if(pMotion.isEnd())
				useSkill();
			break;
		case UNIT_FIGHT:
			if(atkTargetedUnit == null){
				bBeatingFlag=false;
				if(pMotion.isEnd()){
					nState = UNIT_MOVE;
					gogo();
				}
				break;
			}
			stop();
			availableSkill();
			if(atkTargetedUnit != null)
				bLeft = atkTargetedUnit.x >= x?false:true;
			attack();
			break;
		case UNIT_DYING:
			bLeft = nCurAngle>180?true:false;
			pMotion.setMotion(4, nMotionDelay);
			pMotion.bLoop = false;
			if(pMotion.isEnd()){
				nState = UNIT_DEAD;
				return;
			}			
			break;
		default:
			bLeft = false;
			availableSkill();
			int nA = nCurAngle;
			// Angles outside 45..314 use motion 1, 45..134 use motion 2, 135..224 use motion 0,
			// and 225..314 use motion 2 flipped.
			if(!(45<=nA && nA<315)){
				pMotion.setMotion(1, nMotionDelay);
			}else{
				if(nA<135){
					pMotion.setMotion(2, nMotionDelay);
				}else if(nA<225){
					pMotion.setMotion(0, nMotionDelay);
				}else if(nA<315){
					bLeft = true;
					pMotion.setMotion(2, nMotionDelay);
				}			
			}
			if(nState == UNIT_MOVE){
				if(atkTargetedUnit == null)
					gogo();
			}
			break;
		}
		if(bLeft)
			pMotion.drawFlipH(g, x, y);
		else
			pMotion.draw(g, x, y);
		drawHealthBar(g);
		Y=y;
	}

	void atkMotion(int atkFrame) {
		// Damage lands once per pass through the attack frame. bBeatingFlag blocks repeats while
		// that frame stays shown and is cleared on any other frame.
		if(pMotion.nCurFrame == atkFrame){
			if(!bBeatingFlag){
				if(atkTargetedUnit != null){
					if(atkTargetedUnit.damaged(this)){
						atkTargetedUnit = null;
					}
				}
				bBeatingFlag = true;
				
			}
		}else{
			bBeatingFlag = false;
		}
	}
	
	void useSkill() {
		for(int i=0; i<currentMap.objs.size(); i++){
			MyObj o = currentMap.objs.get(i);
			if(o.nObjType != OBJ_UNIT_E||o==this) continue;
			Unit u = (Unit) o;
			// Only other enemy-side units with state at most UNIT_FIGHT and within sight range get
			// nSkillValue as shield.
			if(u.nState<=UNIT_FIGHT){
				if(MathExt.getLength(u.x, u.y, x, y)<=nSightRange){
					u.shield(nSkillValue);
				}
			}
		}
		nState = nOldState;
		gogo();
	}
	
	
}
