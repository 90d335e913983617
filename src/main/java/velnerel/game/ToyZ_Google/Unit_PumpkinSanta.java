/*
 * Golem-type unit whose skill heals every enemy-side unit in sight range, itself included. Its
 * attack spawns a hit effect over the target before damaging it.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.MathExt;
import velnerel.lib.mmr.MMR;

public class Unit_PumpkinSanta extends Unit_Golem {

	public Unit_PumpkinSanta() {
		UNIT_WIDTH = 60;
		UNIT_HEIGHT = 76;
		SetScale();
		motionIndex = MMR.MMRIDX_PUMPKIN_ST;
		bEnabledSkill = true;
		nAtkFrame = 5;
	}

	void attack() {
		if (bFreeze)
			return;
		pMotion.setMotion(3, nMotionDelay);
		// On motion frame 3, once per pass, an effect appears above the target shifted -10..+10
		// horizontally, and then damage applies.
		if (pMotion.nCurFrame == 3) {
			if (!bBeatingFlag) {
				MyObj o = new MyObj();
				o.nSubType = 8;
				if (atkTargetedUnit != null) {
					o._set(atkTargetedUnit.x - 10 + Ctrl.theApp.getRand(0, 20),
							atkTargetedUnit.y - atkTargetedUnit.UNIT_HEIGHT/2, OBJ_EFFECT, 300);
					Ctrl.theCommon.map._addEffObj(o);
				}
				if (atkTargetedUnit != null&&atkTargetedUnit.damaged(this)) {
					atkTargetedUnit = null;
				}
				bBeatingFlag = true;
			}
		} else {
			bBeatingFlag = false;
		}
	}
	
	void useSkill() {
		for(int i=0; i<currentMap.objs.size(); i++){
			MyObj o = currentMap.objs.get(i);
			if(o.nObjType != OBJ_UNIT_E) continue;
			Unit u = (Unit) o;
			if(MathExt.getLength(u.x, u.y, x, y)<=nSightRange){
				u.recoveryHP(nSkillValue);
			}
		}
		nState = nOldState;
		gogo();
	}
}
