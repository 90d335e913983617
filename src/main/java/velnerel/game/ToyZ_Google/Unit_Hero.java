/*
 * Controls a friendly hero bound to a tower. It appears at the tower, walks to the tower's rally
 * point, engages enemies near that point, fights them, then walks back. Movement is time-based:
 * go2 stores a start point, angle, length and start time, and _findPath derives the position from
 * elapsed time on each draw. loadMotion sets up the motion, health regeneration and mastery
 * bonuses. A static kill counter shared by all heroes adds up to 20 percent damage.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.MMR;
import velnerel.lib.mmr.Motion;

public class Unit_Hero extends Unit {
	/**
	 * Shared by every hero and raised on each kill made by the single-target attack.
	 */
	static int nHeroKilledUnit=0;
	int nHPGenDelay;
	int nAddDmg2Boss=0;
	int nDecreaseDmgByBoss		= 0;
	int OFFSET = 4;
	
	public Unit_Hero(TowerBase t, Map map) {
		currentMap = map;
		parentTower = t;
		nState = UNIT_MOVE;
	}
	
	void loadMotion(){
		UNIT_WIDTH = 50;
		UNIT_HEIGHT = 80;
		SetScale();
		try {
			if(pMotion!=null) pMotion=null;
			pMotion = new Motion();
			pMotion.initData(Ctrl.theMMR.load(MMR.MMRIDX_HERO));
			pMotion.setMotion(0, nMotionDelay);
		} catch (Exception e) {
		}
		initHPGen();
		applyMastery();
	}
	
	/**
	 * Adds mastery effect values to armor and to both damage bounds, and sets the parent tower's
	 * reload effect.
	 */
	void applyMastery(){
		nNaturalArmor += Ctrl.theCommon.findMasteryID(6020).getAuctualEffValue();
		nAttackDamageMin += Ctrl.theCommon.findMasteryID(6021).getAuctualEffValue();
		nAttackDamageMax += Ctrl.theCommon.findMasteryID(6021).getAuctualEffValue();
		parentTower.nReloadEff = Ctrl.theCommon.findMasteryID(6030).getAuctualEffValue();
	}
	
	void findPath(){
	}
	
	boolean     bHPGen	= false;
	long	       tHPGen	= 0;
	void initHPGen(){
		MasteryCard mc =Ctrl.theCommon.findMasteryID(40);
		bHPGen = (mc.getLevel()>0);
		if(bHPGen){
			// The delay is effect value + 10000 - actual effect value, so it is 10000 when both
			// match. Each elapsed delay restores 5 HP in HPGen.
			nHPGenDelay = mc.getEffValue()+10000-mc.getAuctualEffValue();
			setHPGenTime();
		}
	}
	
	void setHPGenTime(){
		tHPGen = WorldTimer.getTime()+nHPGenDelay;
	}
	
	void HPGen(){
		if(bHPGen&&WorldTimer.getTime()>tHPGen){
			this.recoveryHP(5);
			setHPGenTime();
		}
	}
	
	void go2(int sx, int sy, int angle, int length, int state){
		atkTargetedUnit = null;
		_nCurPoint[0] = sx;
		_nCurPoint[1] = sy;
		nMoveAngle = angle;
		nMoveLength = length;
		nState = state;
		tMoveStartTime = WorldTimer.getTime();
	}
	
	boolean _findPath(){
		// While chasing, a missing target, or one past the fighting states, sends the hero back.
		if(nState == UNIT_MOVE2&&(atkTargetedUnit==null||atkTargetedUnit.nState>UNIT_FIGHT)){
			goBack();
			return false;
		}
		boolean bArrived = false;
		  long nT = WorldTimer.getTime() - tMoveStartTime;
		// Distance is speed times elapsed time / 1000, capped at nMoveLength, which marks arrival.
		// Speed 60 after 1500 gives 90.
		int nCurLen = nSpeed * (int)nT/1000;
		if(nMoveLength <= nCurLen){
			nCurLen = nMoveLength;
			bArrived = true;
		}
		x = _nCurPoint[0] + (int)(MathExt.cos(nMoveAngle)*nCurLen);
		y = _nCurPoint[1] + (int)(MathExt.sin(nMoveAngle)*nCurLen);
		return bArrived;
	}
	
	void findEnemy(){
		if(atkTargetedUnit != null) return;
		if(parentTower == null) return;
		if(nCurHealth <= 0) return;
		for(int i=0; i<currentMap.objs.size(); i++){
			MyObj o = currentMap.objs.get(i);
			if(o.nObjType != OBJ_UNIT_E) continue;
			Unit u = (Unit) o;
			if(u.nState>UNIT_FIGHT) continue;
			// Types below 200, or a selected 777, are engaged within sight of the rally point. The
			// hero heads to a spot half their width plus 10 on its own side of them, and they stop
			// and target it. Other types except 777 are fought in place within half the sight
			// range plus 10.
			if(u.nUnitType<200||(u.nUnitType==777&&u.bSelected)){
				if(MathExt.getLength(u.x, u.y, parentTower.xRallyPoint, parentTower.yRallyPoint)<=nSightRange){
					int tx, ty;
					tx = u.x+(u.x>x?-(u.UNIT_WIDTH/2+10):(u.UNIT_WIDTH/2+10));
					ty = u.y;
					go2(x, y, (int) MathExt.getAngle(x, y, tx, ty)
							,(int) MathExt.getLength(x, y, tx, ty), UNIT_MOVE2);
					atkTargetedUnit = u;
					atkTargetedUnit.atkTargetedUnit = this;
					u.stop();
					return;
				}
			}else if(u.nUnitType!=777){
				if(MathExt.getLength(u.x, u.y, x, y)<=nSightRange/2+10){
					atkTargetedUnit = u;
					nState = UNIT_FIGHT;
					return;
				}
			}
		}
	}
	void goBack(){
		int rx = parentTower.xRallyPoint;
		int ry = parentTower.yRallyPoint;
		go2(x, y, (int) MathExt.getAngle(x, y, rx, ry)
				,(int) MathExt.getLength(x, y, rx, ry), UNIT_MOVE);
	}

	void _atkMotion(int atkFrame, int atkFrame2, int dmg, boolean bGlobal){
		if(pMotion.nCurFrame == atkFrame||pMotion.nCurFrame == atkFrame2){
			if(!bBeatingFlag){
				// The global hit calls hitRange at a point 80 pixels from the hero toward the
				// target, then drops the target.
				if(bGlobal){
					if(nAddDmg2Boss>0)
						dmg += (nAddDmg2Boss*dmg)/100;
					if(atkTargetedUnit != null){
						currentMap.hitRange(ATK_TYPE_FIXED, x+(atkTargetedUnit.x<x?-80:80), y, 50, dmg, 0, true, true);
						atkTargetedUnit = null;
					}
				}else{
					if(atkTargetedUnit != null&&dmg==0){
						int nD = Ctrl.theApp.getRand(nAttackDamageMin, nAttackDamageMax);
						if(nAddDmg2Boss>0)
							nD += (nAddDmg2Boss*nD)/100;
						if(nHeroKilledUnit>0){
							// The kill bonus is kills * 100 / total monsters, capped at 20. 15
							// kills of 50 gives 30, capped to 20, so 100 damage becomes 120.
							int nR= (nHeroKilledUnit*100)/currentMap.nTotalMonsterCount;
							if(nR>20) nR = 20;
							nD += (nD*nR)/100;
						}
						if(nD>=500)
							Ctrl.theCommon.insertAchievement(16, true);
						// A kill raises the shared counter, clears the target and returns the hero
						// to the rally point.
						if(atkTargetedUnit != null&&atkTargetedUnit._damaged(ATK_TYPE_FIXED, nD, calcCritical(), true)){
							nHeroKilledUnit++;
							if(nHeroKilledUnit>100)
								Ctrl.theCommon.insertAchievement(22, true);
							atkTargetedUnit = null;
							goBack();
						}
					}
				}
				bBeatingFlag = true;
				if(UID==1001)
					Ctrl.theSound.playSound(13, false, 10);
				else
				Ctrl.theSound.playSound(12, false, 10);
			}
		}else{
			bBeatingFlag = false;
		}
	}
	
	void _atkMotion(int atkFrame, int atkFrame2){
		_atkMotion(atkFrame, atkFrame2, 0, false);
	}

	void atkMotion(int atkFrame){
		_atkMotion(atkFrame, -1000);
	}
	
	void draw(Graphics g){
		boolean bLeft = (_nCurPoint[0]>x?true:false);
		
		switch(nState){
		case UNIT_APPEAR:
			pMotion.setMotion(0, nMotionDelay);
			pMotion.bLoop = false;
			pMotion.draw(g, parentTower.cx+5, parentTower.cy-20);
			if(pMotion.isEnd()){
				x = parentTower.cx;
				y = parentTower.cy+30;
				goBack();
			}
			return;
		case UNIT_DYING:
			pMotion.setMotion(1, 200);
			pMotion.bLoop = false;
			if(pMotion.isEnd()){
				parentTower.setReloadTime();
				nState = UNIT_DEAD;
				return;
			}			
			break;
		// Moving falls through, so the hero scans for enemies and still advances along its path.
		case UNIT_MOVE:
			findEnemy();
		case UNIT_MOVE2:
			// Arriving from a chase, or with a target set, starts the fight; otherwise the hero
			// waits.
			if(_findPath())
				nState = nState==UNIT_MOVE2||atkTargetedUnit!=null?UNIT_FIGHT:UNIT_READY;
			pMotion.setMotion(4, 100);
			break;
		case UNIT_READY:
			findEnemy();
			pMotion.setMotion(5, 100);
			break;
		case UNIT_FIGHT:
			if(atkTargetedUnit==null){
				goBack();
				break;
			}
			bLeft = (atkTargetedUnit.x<x?true:false);
			// Targets below type 200 are held fighting the hero while alive and dropped afterward.
			// Higher types are dropped when dead or when the attack motion ends.
			if(atkTargetedUnit.nState<=UNIT_FIGHT){
				if(atkTargetedUnit.nUnitType<200){
					atkTargetedUnit.atkTargetedUnit = this;
					atkTargetedUnit.nState = UNIT_FIGHT;
				}
			}else{
				if(atkTargetedUnit.nUnitType<200){
					atkTargetedUnit = null;
				}
			}
			pMotion.setMotion(6, nMotionDelay);
			if(atkTargetedUnit!=null&&atkTargetedUnit.nUnitType>=200&&atkTargetedUnit.nState>=UNIT_DEAD){		// 공격대상이 Dead인가?
				atkTargetedUnit = null;
				goBack();
			}
			if(atkTargetedUnit!=null) _atkMotion(1, 4);
			if(pMotion.isEnd()){
				if(atkTargetedUnit!=null&&atkTargetedUnit.nUnitType>=200){
					atkTargetedUnit = null;
					goBack();
				}
			}
			break;
		}
		if(bLeft)
			pMotion.drawFlipH(g, x, y);
		else
			pMotion.draw(g, x, y);
		_drawHealthBar(g, 0x00008000);
		
		HPGen();
		
		Y=y;
	}
}
