/*
 * Runs a barracks tower that spawns soldiers instead of shooting, so fire and findEnemy do
 * nothing. draw runs a per-frame state machine: the build animation, the level-up animation and
 * the door opening. Once idle, it opens the door when a free soldier slot's regeneration time has
 * passed. When the door animation ends, addSoldier creates a soldier, and _addSoldier gives it a
 * slot and walks it from the tower to its spot beside the rally point. upgrade reloads this
 * tower's living soldiers, and onReleased moves the rally point and redirects them. prepareData
 * must run before draw, because draw uses mtTower.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Tower_Barrack extends TowerBase {
	/**
	 * Offsets from the rally point as x,y pairs, read at UID*2 and UID*2+1. There are four pairs,
	 * covering slots 0 to 3: slot 0 stands at (-15,+15) and slot 1 at (-15,-15).
	 */
	public static int[]	nSoldierPos	= {
		   -1*15, 1*15, -1*15, -1*15, 1*15, -1*15, 1*15, 1*15
	};
	int				MAX_SOLDIER_CNT	= 2;
	/**
	 * Per-slot time of the last spawn that isReloaded allowed. Both arrays have 10 entries, which
	 * bounds MAX_SOLDIER_CNT.
	 */
	long[]			tRegen			= new long[10];
	/**
	 * 1 when a soldier holds the slot, 0 when it is free.
	 */
	int[]			soldierSlot		= new int[10]; // 0:빈~, 1차있어
	public Tower_Barrack(Map map) {
		super(map);
		TOWER_OFFSET=7;
		bRallyPointBtn = true;
		nState = TOWER_STATE_BUILDING;
		nAliveUnit	=0;
	}
	void prepareData(){
		_prepareData();
		try {
			if( mtTower != null )
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(  Ctrl.theMMR.load(0) );
			mtTower.setMotion(TOWER_OFFSET, 2*1000);
		}catch(Exception e){}
// Mastery 4099 adds soldiers to the base of two.
MAX_SOLDIER_CNT = 2 + Ctrl.theCommon.findMasteryID(4099).getAuctualEffValue();
		nReloadEff	= Ctrl.theCommon.findMasteryID(4030).getAuctualEffValue();
		// Starting each timer far in the past lets the first isReloaded check pass at once, so the
		// first soldiers appear without waiting nReload.
		for(int i=0;i<MAX_SOLDIER_CNT;i++)tRegen[i] = - 999999;
	}
	void fire() {
	}
	boolean findEnemy() {
		return false;
	}
	void upgrade() {
		super.upgrade();
		// Only this tower's units with nState up to 6 are reloaded with data id nLevel-1+900 (901
		// at level 2), and their mastery is applied again; units in higher states are skipped.
		for(int i=0;i<currentMap.objs.size();i++){
			MyObj o = currentMap.objs.get(i);
			if ( o.nObjType == MyObj.OBJ_UNIT ) {
				Unit u = (Unit)o;
				if( u.parentTower ==  this )
					if( u.nState <= 6 ){
						u.prepareData(nLevel-1 + 900 );
						u.applyMastery();
					}
			}
		}
	}
	public void draw(Graphics g) {
		super.draw( g );
		// Motion index is TOWER_OFFSET + (nLevel-1)*3 + k, three motions per level: +1 level-up,
		// +2 idle, +3 door. Idle at level 2 is 7+3+2=12.
		switch(nState){
		case TOWER_STATE_BUILDING:
			if( mtTower.isEnd() ){
				mtTower.setMotion(TOWER_OFFSET+2+(nLevel-1)*3, 100);
				setState(TOWER_STATE_IDLE);
			} else
				drawBuildingGauge(g);
			break;
		// There is no break after this case, so the level-up motion starts and LEVELUP2 checks it
		// in the same frame.
		case TOWER_STATE_LEVELUP:
			{
				mtTower.setMotion(TOWER_OFFSET+1+(nLevel-1)*3, 100);
				nState = TOWER_STATE_LEVELUP2;
			}
		case TOWER_STATE_LEVELUP2:
		case TOWER_STATE_OPENDOOR:
			if( mtTower.isEnd() ){
				// Only the door state spawns a soldier; the level-up end just returns to idle.
				if( nState == TOWER_STATE_OPENDOOR )addSoldier();
				mtTower.setMotion(TOWER_OFFSET+2+(nLevel-1)*3, 100);
				setState(TOWER_STATE_IDLE);
				Map.bInputRP		=false;
			}
		default:
			break;
		}
		drawTower( g );
		// The input-state branch inside this block relies on TOWER_STATE_INPUT_RP being numbered
		// at or above TOWER_STATE_IDLE.
		if( nState >= TOWER_STATE_IDLE ){
			if( nAliveUnit < MAX_SOLDIER_CNT && isReloaded() ){
				mtTower.setMotion(TOWER_OFFSET+(nLevel-1)*3+3, 200);
				mtTower.setLoop(false);
				setState(TOWER_STATE_OPENDOOR);
				Map.bInputRP		=false;
			}
			else if( nState == TOWER_STATE_INPUT_RP )
				drawAttackRange(g, true);
		}
	}
	/**
	 * Looks for the first empty slot below MAX_SOLDIER_CNT whose last stamp is older than nReload.
	 * It re-stamps that slot when the door opens, so the next spawn for that slot waits another
	 * nReload.
	 */
	boolean isReloaded(){
		for(int i = 0 ; i < MAX_SOLDIER_CNT ; i++ ){
			if( soldierSlot[i] == 0){
				if( tRegen[i] + nReload<  WorldTimer.getTime() ){
					tRegen[i] =  WorldTimer.getTime();
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Scans all 10 slots, not just MAX_SOLDIER_CNT; if every slot is full it returns slot 0.
	 */
	int getSoldierID(){
		for(int i = 0 ; i < soldierSlot.length; i++ ){
			if( soldierSlot[i]==0 )return i;
		}
		return 0;
	}
	void _addSoldier(Unit u){
		u.UID = getSoldierID();
		soldierSlot[u.UID] = 1;
		int rx,ry;
		rx = xRallyPoint + nSoldierPos[ (int)u.UID*2      ];
		ry = yRallyPoint + nSoldierPos[ (int)u.UID*2+1 ];
		// The spawn point depends on the direction to the soldier's target spot: 31 pixels below
		// cy for angles in (90,270], otherwise 10 below.
		int nA = (int)MathExt.getAngle(cx, cy, rx, ry);
		int _cy = cy;
		_cy += (( nA > 90 && nA <= 270 )?31:10);
		u.x = cx; u.y =  _cy;
		// The walk starts from the spawn point, so the angle and length are measured from
		// (cx,_cy), not from the tower centre.
		u.go2( cx, _cy, (int)MathExt.getAngle(cx, _cy, rx, ry), (int)MathExt.getLength(cx, _cy, rx, ry), 0 );
		currentMap.addUserUnit( u );
		nAliveUnit++;
	}
	void addSoldier(){
		Unit_Soldier u;
		for(int i = 0 ; i < MAX_SOLDIER_CNT ; i++ ){
			if( soldierSlot[i] == 0 ){
				u = new Unit_Soldier(this,currentMap);
				u.prepareData(nLevel-1 + 900 );
				u.loadMotion();
				_addSoldier(u);
				break;
			}
		}
	}
	// 타워 선택
	public boolean onReleased(int px, int py) {
		int i;
		MyObj o;
		// A release the base class handles ends here with true; every other path returns false.
		if( super.onReleased(px, py) )return true;
		switch(nState){
		case TOWER_STATE_INPUT_CMD:
		case TOWER_STATE_INPUT_LVUP:
		case TOWER_STATE_INPUT_RP:
			// Walkable ground moves the rally point, drops a flag and sends each of this tower's
			// units with nState up to 6 to its own slot offset. Elsewhere, an X marker is shown
			// only while waiting for the rally point.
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
								u.go2(u.x,u.y,(int)MathExt.getAngle(u.x,u.y,
										nSoldierPos[(int)u.UID*2      ]+px,
										nSoldierPos[(int)u.UID*2 +1   ]+py),(int)MathExt.getLength(u.x,u.y,
										nSoldierPos[(int)u.UID*2      ]+px,
										nSoldierPos[(int)u.UID*2 +1   ]+py),0);
							}
					}
				}
			}
			else if( nState == TOWER_STATE_INPUT_RP )
				currentMap.addObj(px,py,MyObj.OBJ_RP_X,0,1000);
			// Whether the tap landed or not, the rally-point input mode ends here.
			if( nState == TOWER_STATE_INPUT_RP ){
				setState( TOWER_STATE_IDLE );
				Map.bInputRP = false;
			}
			break;
		default:
			break;
		}
		return false;
	}
}
