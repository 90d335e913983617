/*
 * A melee barrack soldier variant that loads its motion set and mastery bonuses, then runs a state
 * machine in draw for moving, fighting, a periodic special attack, idling and dying.
 * spActionCoolTime switches a fighting unit into UNIT_SP_ACTION and stores the previous state in
 * nLastState. That state is restored once the non-looping special motion ends. At super level 1
 * the death animation also releases a blast carrying nBombDmg.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.MMR;
import velnerel.lib.mmr.Motion;

public class Unit_SuperSoldierS extends Unit_Soldier{
	public Unit_SuperSoldierS(TowerBase t,Map map){
		super(t, map);
		UNIT_HEIGHT = 40;
		SetScale();
	}
	@Override
	void loadMotion(){
		try{
			if(pMotion!=null) pMotion = null;
			pMotion = new Motion();
			pMotion.initData(Ctrl.theMMR.load(MMR.MMRIDX_SUPERSOLDIER_S));
			pMotion.setMotion(0, nMotionDelay);
		}catch(Exception ex){
		}
		OFFSET = 5;
		nNaturalArmor+=Ctrl.theCommon.findMasteryID(4061).getAuctualEffValue();
		// nBombDmg is the sum of two mastery values.
		nBombDmg = Ctrl.theCommon.findMasteryID(4080).getAuctualEffValue();
		nBombDmg += Ctrl.theCommon.findMasteryID(4090).getAuctualEffValue();
	}
	
	
	int nBombDmg = 0;
	int nAddDmg = 0,nLastState = 0;
	long tSpActionTime = 0;
	/**
	 * Switches only from UNIT_FIGHT, only once more than 5000 ms of world time have passed since
	 * the last special and the current motion has finished; the return value is always false.
	 */
	boolean spActionCoolTime(){
		if(nState==UNIT_FIGHT){
			if(WorldTimer.getTime() - tSpActionTime > 5000 && pMotion.isEnd()){
				nLastState = nState;
				nState = UNIT_SP_ACTION;
				tSpActionTime = WorldTimer.getTime();
			}
		}
		return false;
	}
	

	
	@Override
	void draw(Graphics g){
		// Facing defaults to the next path point; fight and special states override it from the
		// target's position.
		boolean bLeft = (_nCurPoint[0]>x)?true:false;
		switch(nState){
		case UNIT_MOVE:
			findEnemy();
		case UNIT_MOVE2:
			if(_findPath()){
				nState = (nState==UNIT_MOVE2)?UNIT_FIGHT:UNIT_READY;
			}
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+1, nMotionDelay);
			
			break;
		case UNIT_FIGHT:
			if(atkTargetedUnit==null){
				goBack();
				break;
			}
			bLeft = atkTargetedUnit.x<x;
			if(atkTargetedUnit.nState<=UNIT_FIGHT){
				atkTargetedUnit.atkTargetedUnit = this;
				atkTargetedUnit.nState = UNIT_FIGHT;
			}else{
				atkTargetedUnit = null;
			}
			findEnemy();
			// Melee uses row +2 with a fixed 200 ms frame delay instead of nMotionDelay.
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+2, 200);
			atkMotion(1,true);
			spActionCoolTime();
			break;
		case UNIT_SP_ACTION:
			bLeft = (atkTargetedUnit!=null && atkTargetedUnit.x<x)?true:false;
			findEnemy();
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+4, nMotionDelay);
			pMotion.bLoop = false;
			atkMotion(5,false);
			if(pMotion.isEnd()){
				nState = nLastState;
			}
			break;
		case UNIT_READY:
			findEnemy();
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET, nMotionDelay);
			spActionCoolTime();
			break;
		case UNIT_DYING:
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+3, 200);
			pMotion.bLoop = false;
			// Only super level 1 releases the death blast.
			if(parentTower.nSuperLevel==1){
				// The blast fires once per pass through frame 5; bBeatingFlag resets on any other
				// frame.
				if(pMotion.nCurFrame==5){
					if(!bBeatingFlag) currentMap.addEffObj(x, y, OBJ_EFFECT, 1000, 10000,nBombDmg);
					bBeatingFlag = true;
				} else bBeatingFlag = false;
			}
			if(pMotion.isEnd()){
				if(atkTargetedUnit!=null && atkTargetedUnit.nState<=UNIT_FIGHT){
					atkTargetedUnit.atkTargetedUnit = null;
				}
				atkTargetedUnit = null;
				Tower_Barrack t = (Tower_Barrack)parentTower;
				// The death time is stored in this UID's barrack slot so the barrack can
				// regenerate it.
				t.tRegen[UID] = WorldTimer.getTime();
				nState = UNIT_DEAD;
				return;
			}
			break;
		}
		
		if(bLeft)
			pMotion.drawFlipH(g,x,y);
		else
			pMotion.draw(g,x,y);
		_drawHealthBar(g,0x8000);
		HPGen();
		Y = y;
	}
}
