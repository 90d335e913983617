/*
 * Final boss built on the golem's behavior. Its skill randomly gives one of three buff pairs to
 * other enemy-side units in sight. Its attack damages every friendly unit within 100 pixels of a
 * point beside it. When it dies it spawns ten type-98 units on its line before being marked dead.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.MMR;

public class Unit_LastBoss extends Unit_Golem {
	Map curMap;

	public Unit_LastBoss(Map map) {
		curMap = map;
		UNIT_WIDTH = 54;
		UNIT_HEIGHT = 70;
		SetScale();
		motionIndex = MMR.MMRIDX_LASTBOSS;
		bEnabledSkill = true;
		nAtkFrame = 4;
	}

	
	void useSkill() {
		// Choice 0 gives shield and haste, 1 gives heal and haste, and any other value gives
		// shield and heal. The shield is nSkillValue percent of each unit's nHealth, so 20 percent
		// of 500 is 100.
		int nType = Ctrl.theApp.getRand(0, 2);
		for(int i=0; i<currentMap.objs.size(); i++){
			MyObj o = currentMap.objs.get(i);
			if(o.nObjType != OBJ_UNIT_E||o==this) continue;
			Unit u = (Unit) o;
			if(MathExt.getLength(u.x, u.y, x, y)<=nSightRange){
				switch(nType){
				case 0:
					u.shield(u.nHealth*nSkillValue/100);
					u.fast(nSkillValue*100);
					break;
				case 1:
					u.recoveryHP(nSkillValue);
					u.fast(nSkillValue*100);
					break;
				default:
					u.shield(u.nHealth*nSkillValue/100);
					u.recoveryHP(nSkillValue);
					break;
				}
			}
		}
		nState = nOldState;
		gogo();
	}
	
	void draw(Graphics g) {
		switch (nState) {
		case UNIT_DYING:
			stop();
			bLeft = nCurAngle > 180 ? true : false;
			pMotion.setMotion(4, nMotionDelay);
			pMotion.bLoop = false;
			if (pMotion.isEnd()) {
				// Ten child units spawn on the boss's line, and nChildUnitCnt counts each one.
				for(int i=0; i<10; i++){
					curMap.addUnit(98, nChoicedLine, this, false);
					nChildUnitCnt++;
				}
				gogo();
				nState = UNIT_DEAD;
				break;
			}
			if (bLeft)
				pMotion.drawFlipH(g, x, y);
			else
				pMotion.draw(g, x, y);
			break;
		default:
			super.draw(g);
			break;
		}

		
	}
	
	void atkMotion(int atkFrame) {
		if (pMotion.nCurFrame == atkFrame) {
			if (!bBeatingFlag) {
				if(atkTargetedUnit != null){
					// The splash is centered 80 pixels toward the target's side. One damage roll
					// is shared by all friendly units at UNIT_READY or earlier within 100 pixels.
					int _x = x+(atkTargetedUnit.x<x?-80:80);
					int damage = Ctrl.theApp.getRand(nAttackDamageMin, nAttackDamageMax);
					for(int i=0; i<Ctrl.theCommon.map.objs.size(); i++){
						MyObj o = Ctrl.theCommon.map.objs.get(i);
						if(o.nObjType != OBJ_UNIT) continue;
						Unit u = (Unit) o;
						if(u.nState<=UNIT_READY){
							if((int)MathExt.getLength(_x, y, u.x, u.y)<=100){
								if(u._damaged(ATK_TYPE_FIXED, damage, false, true)&&	u==atkTargetedUnit)
									atkTargetedUnit = null;
							}
						}
					}
				}
				bBeatingFlag = true;
			}
		} else {
			bBeatingFlag = false;
		}
	}
	
}
