/*
 * A barrack soldier variant that loads its own motion set and mastery bonuses, then runs a
 * per-frame state machine inside draw covering moving, ranged shooting, melee fighting, idle
 * scanning and dying. Every frame picks an animation row as nSuperLevel*OFFSET plus a per-state
 * index, updates behaviour, then draws the sprite (mirrored when bLeft), the health bar and HP
 * regeneration. findEnemy is called from most states and can send the unit toward an enemy near
 * its rally slot. UNIT_READY picks a shooting target, UNIT_SHOOT fires on frame 1, and UNIT_DYING
 * hands the slot back to the barrack for regeneration.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.MMR;
import velnerel.lib.mmr.Motion;

public class Unit_SuperSoldierL extends Unit_Soldier{
	public Unit_SuperSoldierL(TowerBase t,Map map){
		super(t, map);
	}
	
	@Override
	void loadMotion(){
		try{
			if(pMotion!=null) pMotion = null;
			pMotion = new Motion();
			pMotion.initData(Ctrl.theMMR.load(MMR.MMRIDX_SUPERSOLDIER_L));
			pMotion.setMotion(0, nMotionDelay);
		}catch(Exception ex){
		}
		// Each super level owns five consecutive motion rows, so at level 1 the shoot row is 1*5+2
		// = 7.
		OFFSET = 5;
		// Armor and sight are added to the inherited values, while the bazooka and extra damage
		// values are assigned outright.
		nNaturalArmor+=Ctrl.theCommon.findMasteryID(4062).getAuctualEffValue();
		nSightRange += Ctrl.theCommon.findMasteryID(4063).getAuctualEffValue();
		nBazookaDmg = Ctrl.theCommon.findMasteryID(4081).getAuctualEffValue();
		nAddDmg = Ctrl.theCommon.findMasteryID(4091).getAuctualEffValue();
	}
	@Override
	void findEnemy(){
		if(parentTower==null) return;
		// Searching only happens while the soldier stands within the parent tower's attack range,
		// measured from the tower centre.
		if(MathExt.getLength(parentTower.cx,parentTower.cy,x,y)>parentTower.nAttackRange) return;
		
		// Outside UNIT_SHOOT, an existing target keeps being pursued; otherwise the map is scanned
		// around this soldier's rally slot.
		if(nState!=UNIT_SHOOT && atkTargetedUnit!=null){
			_findEnemy(atkTargetedUnit);
		}else{
			// The slot is the rally point plus this unit's offset pair from nSoldierPos, so UID 1
			// reads entries 2 and 3.
			int rx = parentTower.xRallyPoint+Tower_Barrack.nSoldierPos[UID*2];
			int ry = parentTower.yRallyPoint+Tower_Barrack.nSoldierPos[UID*2+1];
			for(int i=0;i<currentMap.objs.size();i++){
				MyObj o = currentMap.objs.get(i);
				if(o.nObjType==OBJ_UNIT_E){
					Unit u = (Unit)o;
					// Only enemies not yet past fight state with unit type below 200 count, and
					// the first one within nSightRange of the slot is taken.
					if(u.nState<=UNIT_FIGHT && u.nUnitType<200){ 
						if(MathExt.getLength(u.x,u.y,rx,ry)<=nSightRange){
							int x = u.x;
							// The soldier walks to one unit width on its own side of the enemy, to
							// the enemy's left when the enemy is further right.
							_go2(u,x+(u.x>this.x?-u.UNIT_WIDTH:u.UNIT_WIDTH),u.y);
							return;
						}
					}
				}
			}
		}
	}
	

	int nAddDmg=0,nBazookaDmg=0;
	@Override
	void draw(Graphics g){
		switch(nState){
		case UNIT_MOVE:
			// UNIT_MOVE scans for enemies and then falls through to the shared path-following
			// code.
			findEnemy();
		case UNIT_MOVE2:
			bLeft = _nCurPoint[0]>x; 
			if(_findPath()){
				nState = (nState==UNIT_MOVE2)?UNIT_FIGHT:UNIT_READY;
			}
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+1, nMotionDelay);
			
			break;
		case UNIT_SHOOT:
			findEnemy();
			bLeft = atkTargetedUnit==null?false:atkTargetedUnit.x<x;
			// Shooting continues only while the target stays within twice the sight range;
			// otherwise the target is dropped and the unit returns.
			if(nState==UNIT_SHOOT&&atkTargetedUnit!=null && MathExt.getLength(atkTargetedUnit.x,atkTargetedUnit.y,x,y)<=nSightRange*2){
				if(atkTargetedUnit.nState>UNIT_FIGHT){
					atkTargetedUnit = null;
					goBack();
					break;
				}
				pMotion.setMotion(parentTower.nSuperLevel*OFFSET+2, nMotionDelay*2);
				// bBeatingFlag limits firing to one shot per pass through frame 1 and is cleared
				// on every other frame.
				if(pMotion.nCurFrame==1){
					if(bBeatingFlag==false){
						if(atkTargetedUnit!=null){
							// Level 0 hits directly and shows an effect jittered by up to 10
							// pixels; level 1 launches a Bazooka carrying nBazookaDmg+nAddDmg,
							// added to the map only if prepare left it in state 1.
							if(parentTower.nSuperLevel==0){
								currentMap.addEffObj(atkTargetedUnit.x + Ctrl.theApp.getRnd(-10, 10),atkTargetedUnit.y-atkTargetedUnit.UNIT_HEIGHT/2 + Ctrl.theApp.getRnd(-10, 10),OBJ_EFFECT,5,150);
								if(atkTargetedUnit.damaged(this)){
									atkTargetedUnit = null;
									nState = UNIT_READY;
								}
								Ctrl.theSound.playSound(30, false, 11);
							}else if(parentTower.nSuperLevel==1){
								atkTargetedUnit.setTargetedTime();
								Bazooka b = new Bazooka(currentMap,x,y-UNIT_HEIGHT/2,500,atkTargetedUnit);
								b.prepare(parentTower,nBazookaDmg+nAddDmg);
								b.nObjType = OBJ_BULLET;
								b.Y = 10000;
								if(b.nState==1){
									currentMap._addObj(b);
									Ctrl.theSound.playSound(29, false, 11);
								}
							}
						}
						
						bBeatingFlag = true;
					}
				}else{
					bBeatingFlag = false;
				}
			}else{
				atkTargetedUnit = null;
				goBack();
			}
			break;
		case UNIT_FIGHT:
			if(atkTargetedUnit==null){
				goBack();
				break;
			}
			bLeft = atkTargetedUnit.x<x;
			if(atkTargetedUnit.nState<=UNIT_FIGHT){
				// A live target is forced to fight back against this soldier.
				atkTargetedUnit.atkTargetedUnit = this;
				atkTargetedUnit.nState = UNIT_FIGHT;
			}else{
				atkTargetedUnit = null;
			}
			findEnemy();
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+4, nMotionDelay);
			atkMotion(1,true);
			break;
		case UNIT_READY:
			bLeft = _nCurPoint[0]>x;
			findEnemy();
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET, nMotionDelay);
			// findEnemy may already have changed the state, in which case the target scan is
			// skipped.
			if(nState!=UNIT_READY) break;
			for(int i=0;i<currentMap.objs.size();i++){
				MyObj o = currentMap.objs.get(i);
				//맵의 적들을 탐색
				if(o.nObjType==OBJ_UNIT_E){
					Unit u = (Unit)o;
					// Enemies qualify within twice the sight range, and type 777 only when it is
					// selected.
					if(MathExt.getLength(u.x,u.y,x,y)<nSightRange*2 && u.nState<=UNIT_FIGHT && 
							(u.nUnitType!=777 || (u.nUnitType==777 && u.bSelected)) ) {
						//시야 범위의 두 배 안에서 처음 찾은 적을 타게팅
						atkTargetedUnit = u;
						nState = UNIT_SHOOT;
						break;
					}
				}
			}
			break;
		case UNIT_DYING:
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+3, nMotionDelay);
			pMotion.bLoop = false;
			if(pMotion.isEnd()){
				if(atkTargetedUnit!=null && atkTargetedUnit.nState<=UNIT_FIGHT){
					atkTargetedUnit.atkTargetedUnit = null;
				}
				atkTargetedUnit = null;
				Tower_Barrack t = (Tower_Barrack)parentTower;
				// The death time is stored in this UID's barrack slot before the unit is marked
				// dead.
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
