/*
 * Runs a flame tower that aims where its target will be. fire calls checkTowerDirection, which
 * predicts the target's position 150 time units ahead and reduces the aiming angle to one of
 * twelve 30-degree sectors. It spawns a Fire from that sector's muzzle offset and picks one of
 * eight aiming motions. draw clears the shooting state on the next idle frame, and availableAttack
 * is polled every idle frame. Each level has ten motions.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Tower_Fire extends TowerBase {
	/**
	 * One row per nSuperType, each holding twelve x,y muzzle offsets indexed by sector*2. Sector 0
	 * is (6,-80) and sector 3 is (88,12).
	 */
	int firepos[][] = {
		{  6, -80, 60, -48, 78, -22, 88, 12, 78, 46, 36, 78, -1, 90, -56, 62, -70, 36, -80, 4, -68, -26, -42, -62  }
		,
		{  6, -80, 60, -48, 78, -22, 88, 12, 78, 46, 36, 78, -1, 90, -56, 62, -70, 36, -80, 4, -68, -26, -42, -62  }
		,
		{  6, -80, 60, -48, 78, -22, 88, 12, 78, 46, 36, 78, -1, 90, -56, 62, -70, 36, -80, 4, -68, -26, -42, -62  }
	};
	int nShot = 0;
	public Tower_Fire(Map map) {
		super(map);
		TOWER_OFFSET=0;

		bShoot2FlyUnit	=true;
		nState = TOWER_STATE_BUILDING;
	}
	void prepareData(){
		_prepareData();
		try {
			if( mtTower != null )
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(  Ctrl.theMMR.load(53));
			mtTower.setMotion(TOWER_OFFSET,2*1000);
		}catch(Exception e){}
	}
	/**
	 * There is no bBlllet check here, so every call fires.
	 */
	void fire() {
		bWorking = true;
		nShot = 1;
		checkTowerDirection();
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
					mtTower.setMotion(TOWER_OFFSET+2, 1*1000);
					setState(TOWER_STATE_IDLE);
				}
			} else
				drawBuildingGauge(g);

			break;
		case TOWER_STATE_LEVELUP:
			{
				mtTower.setMotion(TOWER_OFFSET+1+(nLevel-1)*10, 100);
				nState = TOWER_STATE_LEVELUP2;
			}
		case TOWER_STATE_LEVELUP2:
			if( mtTower.isEnd() ){
				mtTower.setMotion(TOWER_OFFSET+2+(nLevel-1)*10, 100);
				setState(TOWER_STATE_IDLE);
			}
		default:
			break;
		}
		drawTower( g );
		if( nState >= TOWER_STATE_IDLE ){
			// No animation is awaited here, so bWorking is cleared on the first idle frame after
			// firing.
			if( nShot == 1 ){
				bWorking = false;
				nShot			=0;
			}
		}
		if( nState >= TOWER_STATE_IDLE )
			availableAttack();
	}
	Fire addFire(int x, int y, Unit tUnit, int nTargetingAngle) {
		Fire fire = new Fire( currentMap, x,y,1500,tUnit,nTargetingAngle);
		fire.prepare( this, nLevel, theApp.getRand( nAttackDamageMin, nAttackDamageMax) );
		fire.bCritical = calcCritical();
		fire.tx += Ctrl.theApp.getRand( 0, 10 ) - 5;
		fire.ty += Ctrl.theApp.getRand( 0, 10 ) - 5;
		fire.nObjType = MyObj.OBJ_BULLET;
		fire.Y	= 10000;
		if( fire.nState == 1 ) // find target?
			currentMap._addObj(fire);
		else
			fire = null;
		return fire;
	}
	int getFireAngle(int nAngle){
		return nAngle;
	}
	void checkTowerDirection(){
		Fire fire;
		int _x,_y;
		_x = cx;
		_y = cy-35;
		int p[] = new int[2];
		
		// p receives the target's predicted position. The aim point is 20 above the tower centre
		// and half the unit's height up the target.
		targetUnit.calcPosition( 150L, p );
		int nTargetingAngle2 = (int)MathExt.getAngle(cx,cy-20,p[0],p[1]-targetUnit.UNIT_HEIGHT/2);
		// The +15 offset centres each 30-degree sector on its angle, and any sum of 360 or more
		// becomes 0. For example, 350 becomes 365, then 0, which is sector 0; 44 becomes 59, which
		// is sector 1.
		nTargetingAngle2+=15;
		if(nTargetingAngle2>=360)nTargetingAngle2=0;
		nTargetingAngle2 = getFireAngle(nTargetingAngle2);
		int nTargetingAngle = nTargetingAngle2;
		// angle is reduced to one of twelve 30-degree sectors
		if( nTargetingAngle != 0 )
			nTargetingAngle2 = nTargetingAngle / 30;
		else
			nTargetingAngle2 = nTargetingAngle;
		// The muzzle is 35 pixels above the tower centre plus the sector's firepos offset.
		fire = addFire( firepos[nSuperType][nTargetingAngle2*2]+_x, firepos[nSuperType][nTargetingAngle2*2+1]+_y, targetUnit ,nTargetingAngle2); 
		if( fire != null ){
			bBlllet = true;
			int angle = (int)fire.angle;
			int idxMotion = 0;
			// Sector to motion: 0→0, 1–2→1, 3→2, 4–5→3, 6→4, 7–8→5, 9→6, 10–11→7. The conditions
			// never overlap, so only one applies.
			if( nTargetingAngle2 == 1 || nTargetingAngle2 == 2 ){
				idxMotion = 1;
			} if( nTargetingAngle2 == 3 ){
				idxMotion = 2;
			} if( nTargetingAngle2 == 4 || nTargetingAngle2 == 5 ){
				idxMotion = 3;
			} if( nTargetingAngle2 == 6 ){
				idxMotion = 4;
			} if( nTargetingAngle2 == 7 || nTargetingAngle2 == 8 ){
				idxMotion = 5;
			} if( nTargetingAngle2 == 9 ){
				idxMotion = 6;
			} if( nTargetingAngle2 == 10 || nTargetingAngle2 == 11 ){
				idxMotion = 7;
			}
			// At level 2 in sector 4, the motion is 0+3+10+3=16.
			mtTower.setMotion(TOWER_OFFSET+3+(nLevel-1)*10+idxMotion,100);
		}
	}
}
