/*
 * Runs a tower that keeps a single Unit_Hero. After building, it goes straight to opening its
 * door, and addHero spawns the hero when the door motion ends. While idle, it reopens the door
 * when no hero is alive and isReloaded allows it. onReleased moves the rally point and sends the
 * hero straight to it. upgrade reloads the hero with data id 950+nLevel-1.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Tower_Hero extends TowerBase {
	final int MAX_SOLDIER_CNT = 1;
	int nAliveSoldier = 0;
	public Tower_Hero(Map map) {
		super(map);
		TOWER_OFFSET=17;
		bRallyPointBtn = true;
		nState = TOWER_STATE_BUILDING;
		nAttackRange = 100;
	}
	void prepareData(){
		_prepareData();
		try {
			if( mtTower != null )
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(  Ctrl.theMMR.load(0));
			mtTower.setMotion(TOWER_OFFSET,2*1000);
		}catch(Exception e){}
	}
	void fire() {
	}
	boolean findEnemy() {
		return false;
	}
	/**
	 * Only this tower's units with nState up to 6 are reloaded; the hero at level 2 gets data 951.
	 */
	void upgrade() {
		super.upgrade();
		for(int i=0;i<currentMap.objs.size();i++){
			MyObj o = currentMap.objs.get(i);
			if ( o.nObjType == MyObj.OBJ_UNIT ) {
				Unit u = (Unit)o;
				if( u.parentTower ==  this )
					if( u.nState <= 6 ){
						u.prepareData(nLevel-1 + 950 );
						u.applyMastery();
					}
			}
		}
	}
	public void draw(Graphics g) {
		super.draw( g );
		switch(nState){
		case TOWER_STATE_BUILDING:
			if( mtTower.isEnd() ){
				if( mtTower.nCurIndex == TOWER_OFFSET ){
					mtTower.setMotion(TOWER_OFFSET+1, 100);
					theSound.playSound(16,false,100);
				}
				else{
					// Finishing the build opens the door rather than going idle, so the first hero
					// appears right after building: motion 17+0+3=20 at level 1.
					mtTower.setMotion(TOWER_OFFSET+(nLevel-1)*3+3, 100);
					setState(TOWER_STATE_OPENDOOR);
				}
			} else
				drawBuildingGauge(g);
			break;
		// This case falls through into LEVELUP2/OPENDOOR, so the motion end is checked in the same
		// frame.
		case TOWER_STATE_LEVELUP:
			{
				mtTower.setMotion(TOWER_OFFSET+1+(nLevel-1)*3, 100);
				nState = TOWER_STATE_LEVELUP2;
			}
		case TOWER_STATE_LEVELUP2:
		case TOWER_STATE_OPENDOOR:
			if( mtTower.isEnd() ){
				if( nState == TOWER_STATE_OPENDOOR )addHero();
				mtTower.setMotion(TOWER_OFFSET+2+(nLevel-1)*3, 100);
				setState(TOWER_STATE_IDLE);
				Map.bInputRP		=false;
			}
		default:
			break;
		}
		drawTower( g );
		if( nState >= TOWER_STATE_IDLE ){
			// Runs each idle frame; a replacement hero is spawned only when nAliveUnit is 0 and
			// isReloaded returns true.
			if( nAliveUnit < MAX_SOLDIER_CNT && isReloaded() ){
				mtTower.setMotion(TOWER_OFFSET+(nLevel-1)*3+3, 100);
				setState(TOWER_STATE_OPENDOOR);
				Map.bInputRP		=false;
			}
			else if( nState == TOWER_STATE_INPUT_RP )	
				drawAttackRange(g, true);
		}
	}
	void addHero(){
		// The nAliveUnit guard stops a second hero even if the door state ends again.
		if( nAliveUnit == 0 ){
			Unit_Hero u = new Unit_Hero(this,currentMap);
			u.prepareData(nLevel-1 + 950 );
			u.loadMotion();
			
			u.nState = Unit.UNIT_APPEAR;

			// The fixed UID 1000 is not a slot index; this class moves the hero to the rally point
			// itself, not to a slot offset.
			u.UID = 1000;
			currentMap.addUserUnit( u );
			nAliveUnit++;

			// Resets the static kill counter for the new hero.
			Unit_Hero.nHeroKilledUnit=0;
		}
	}
	// 타워 선택
	public boolean onReleased(int px, int py) {
		int i;
		MyObj o;
		if( super.onReleased(px, py) )return true;
		switch(nState){
		case TOWER_STATE_INPUT_CMD:
		case TOWER_STATE_INPUT_LVUP:
		case TOWER_STATE_INPUT_RP: {
				if( isAble2move(px,py) ){ // 맵 영역 위?
					xRallyPoint = px;
					yRallyPoint = py;
					currentMap.addObj(px,py,MyObj.OBJ_RP_FLAG,0,1000);
					for(i=0;i<currentMap.objs.size();i++){
						o = currentMap.objs.get(i);
						if ( o.nObjType == MyObj.OBJ_UNIT ) {
							Unit u = (Unit)o;
							if ( u.parentTower ==  this )
								if( u.nState <= 6 ){
									// Before the move, the hero's current opponent has its own
									// atkTargetedUnit set to null, breaking the pairing.
									if( u.atkTargetedUnit != null )
										u.atkTargetedUnit.atkTargetedUnit = null;
									u.go2(u.x,u.y,(int)MathExt.getAngle(u.x,u.y,px,py),(int)MathExt.getLength(u.x,u.y,px,py),0);
								}
						}
					}
				}
				else if( nState == TOWER_STATE_INPUT_RP )
					currentMap.addObj(px,py,MyObj.OBJ_RP_X,0,1000);
				// The rally-point input mode ends here whether or not the tap landed on walkable
				// ground.
				if( nState == TOWER_STATE_INPUT_RP ){
					setState( TOWER_STATE_IDLE );
					Map.bInputRP = false;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
}
