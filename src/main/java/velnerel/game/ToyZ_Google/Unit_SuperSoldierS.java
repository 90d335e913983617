package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Unit_SuperSoldierS extends Unit_Soldier{
	/**
	 * Short-range soldier variant; its state 5 is a timed special attack inserted into melee.
	 */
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
			pMotion.initData(Ctrl.theMMR.load(25));
			pMotion.setMotion(0, (int)nMotionDelay);
		}catch(Exception ex){
		}
		OFFSET = 5;
		nNaturalArmor+=Ctrl.theCommon.findMasteryID(4061).getAuctualEffValue();
		nBombDmg = Ctrl.theCommon.findMasteryID(4080).getAuctualEffValue();
		// Both masteries add into the bomb damage used for the death blast.
		nBombDmg += Ctrl.theCommon.findMasteryID(4090).getAuctualEffValue();
	}
	
	
	int nBombDmg = 0;
	int nAddDmg = 0,nLastState = 0;
	long tSpActionTime = 0;
	/**
	 * Switches melee (4) into the special action (5) at most once every 5000 ms of world time, and
	 * only after the current motion has ended; nLastState lets state 5 return to it. Always
	 * returns false.
	 */
	boolean spActionCoolTime(){
		if(nState==4){
			if(WorldTimer.getTime() - tSpActionTime > 5000 && pMotion.isEnd()){
				nLastState = nState;
				nState = 5;
				tSpActionTime = WorldTimer.getTime();
			}
		}
		return false;
	}
	

	
	@Override
	void draw(Graphics g){
		// Facing is computed locally for each frame; without a target it follows the current path
		// point.
		boolean bLeft = (_nCurPoint[0]>x)?true:false;
		switch(nState){
		case 0:
			findEnemy();
		case 1:
			if(_findPath()){
				nState = (nState==1)?4:6;
			}
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+1, (int)nMotionDelay);
			
			break;
		case 4:
			if(atkTargetedUnit==null){
				goBack();
				break;
			}
			bLeft = ((Unit)atkTargetedUnit).x<x;
			if(((Unit)atkTargetedUnit).nState<=4){
				atkTargetedUnit.atkTargetedUnit = this;
				((Unit)atkTargetedUnit).nState = 4;
			}else{
				atkTargetedUnit = null;
			}
			findEnemy();
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+2, 200);
			atkMotion(1,true);
			// Called while in state 6 as well, but it only acts while nState is 4.
			spActionCoolTime();
			break;
		case 5:
			bLeft = (atkTargetedUnit!=null && ((Unit)atkTargetedUnit).x<x)?true:false;
			findEnemy();
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+4, (int)nMotionDelay);
			pMotion.bLoop = false;
			atkMotion(5,false);
			if(pMotion.isEnd()){
				nState = nLastState;
			}
			break;
		case 6:
			findEnemy();
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET, (int)nMotionDelay);
			spActionCoolTime();
			break;
		case 9:
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+3, 200);
			pMotion.bLoop = false;
			if(parentTower.nSuperLevel==1){
				// The blast fires once per pass through frame 5; bBeatingFlag resets on any other
				// frame.
				if(pMotion.nCurFrame==5){
					if(!bBeatingFlag) currentMap.addEffObj(x, y, 100, 1000, 10000,nBombDmg);
					bBeatingFlag = true;
				} else bBeatingFlag = false;
			}
			if(pMotion.isEnd()){
				if(atkTargetedUnit!=null && ((Unit)atkTargetedUnit).nState<=4){
					atkTargetedUnit.atkTargetedUnit = null;
				}
				atkTargetedUnit = null;
				Tower_Barrack t = (Tower_Barrack)parentTower;
				t.tRegen[UID] = WorldTimer.getTime();
				nState = 10;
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
