/*
 * Runs a crystal tower that can hit flying units and keeps only one CrystalBullet in flight. fire
 * acts only while bBlllet is false. It starts the shoot motion and launches the bullet at once
 * through checkTowerDirection, which sets bBlllet when the bullet was added. draw restores the
 * idle motion when the shoot motion ends. Each level has three motions starting at offset 31.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Tower_Crystal extends TowerBase {
	int nShot = 0;
	public Tower_Crystal(Map map) {
		super(map);
	}
	/**
	 * The offset, motion set 53 and building state are set here, not in the constructor, so
	 * prepareData must run before draw.
	 */
	void prepareData(){
		_prepareData();
		TOWER_OFFSET=31;

		bShoot2FlyUnit = true;
		nState = TOWER_STATE_BUILDING;
		try {
			if( mtTower != null )
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(  Ctrl.theMMR.load(53));
			mtTower.setMotion(TOWER_OFFSET,2*1000);
		}catch(Exception e){}
	}
	void fire() {
		if( !bBlllet ){
			bWorking = true;
			// shoot motion
			mtTower.setMotion(TOWER_OFFSET+3+(nLevel-1)*3,50);
			nShot = 1;
			checkTowerDirection();
		}
	}
	void checkTowerDirection(){
		CrystalBullet crystal;
		int _x,_y;
		_x = cx;
		_y = cy-35;
		// The bullet starts 35 pixels above the tower centre with targeting angle 0.
		crystal = addCrystal( _x, _y, targetUnit, 0);
		if( crystal != null )bBlllet = true;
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
					mtTower.setMotion(TOWER_OFFSET+2, 100);
					setState(TOWER_STATE_IDLE);
				}
			} else
				drawBuildingGauge(g);

			break;
		// This case falls through to LEVELUP2 so the level-up motion is checked in the same frame.
		case TOWER_STATE_LEVELUP:
			{
				mtTower.setMotion(TOWER_OFFSET+1+(nLevel-1)*3, 100);
				nState = TOWER_STATE_LEVELUP2;
			}
		case TOWER_STATE_LEVELUP2:
			if( mtTower.isEnd() ){
				mtTower.setMotion(TOWER_OFFSET+2+(nLevel-1)*3, 100);
				setState(TOWER_STATE_IDLE);
			}
		default:
			break;
		}
		drawTower( g );
		if( nState >= TOWER_STATE_IDLE ){
			// Waiting for the shoot motion to end keeps bWorking true for the whole animation.
			if( nShot == 1 && mtTower.isEnd() ){
				mtTower.setMotion(TOWER_OFFSET+2+(nLevel-1)*3, 100);
				bWorking = false;
				nShot			=0;
			}
		}
		if( nState >= TOWER_STATE_IDLE )
			availableCryStalAttack();
	}
	/**
	 * Sets random damage and a critical roll, with no jitter on the target. The object is added to
	 * the map only when its nState is 1.
	 */
	CrystalBullet addCrystal(int x, int y, Unit tUnit, int nTargetingAngle) {
		CrystalBullet crystal = new CrystalBullet( currentMap, x,y,1000,tUnit,nTargetingAngle);
		crystal.prepare( this, nLevel, theApp.getRand( nAttackDamageMin, nAttackDamageMax) );
		crystal.bCritical = calcCritical();
		crystal.nObjType = MyObj.OBJ_CRISTAL;
		crystal.Y	= 10000;
		if( crystal.nState == 1 ) // find target?
			currentMap._addObj(crystal);
		else
			crystal = null;
		return crystal;
	}

}
