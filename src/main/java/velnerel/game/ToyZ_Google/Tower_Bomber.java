/*
 * Runs an artillery tower. fire starts the first shoot motion, and draw then steps nShot through
 * three stages. When that motion ends, draw plays the next motion. On frame 2 of it, draw launches
 * a Bomb at targetUnit. When it ends, draw returns to the idle motion two indexes back. Each level
 * has four motions starting at offset 27.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Tower_Bomber extends TowerBase {
	int nShot = 0;
	public Tower_Bomber(Map map) {
		super(map);
		TOWER_OFFSET=27;

		nAttackRange = 200;
		nState = TOWER_STATE_BUILDING;
		try {
			if( mtTower != null )
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(  Ctrl.theMMR.load(0));
			mtTower.setMotion(TOWER_OFFSET,2*1000);
		}catch(Exception e){}
	}
	void fire() {
		bWorking = true;
		// shoot motion
		mtTower.setMotion(TOWER_OFFSET+3+(nLevel-1)*4,50);
		nShot = 1;
	}
	public void draw(Graphics g) {
		super.draw( g );
		switch(nState){
		case TOWER_STATE_BUILDING:
			// Building takes two motions: when motion 27 ends, motion 28 plays with sound 16, and
			// when that ends the tower goes idle.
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
		// This case falls through to LEVELUP2 on purpose, so the motion end is checked in the same
		// frame.
		case TOWER_STATE_LEVELUP:
			{
				mtTower.setMotion(TOWER_OFFSET+1+(nLevel-1)*4, 100);
				nState = TOWER_STATE_LEVELUP2;
			}
		case TOWER_STATE_LEVELUP2:
			if( mtTower.isEnd() ){
				mtTower.setMotion(TOWER_OFFSET+2+(nLevel-1)*4, 100);
				setState(TOWER_STATE_IDLE);
			}
		default:
			break;
		}
		drawTower( g );
		if( nState >= TOWER_STATE_IDLE ){
			if( nShot == 1 && mtTower.isEnd() ){
				mtTower.setMotion(mtTower.nCurIndex+1, 50);
				nShot++;
			}else if( nShot == 2 & mtTower.nCurFrame == 2 ){
				// A null bomb means no target was found. The tower then drops back to idle at once
				// and clears nShot, so it can fire again.
				if( addBomb( cx, cy+30 - 65, targetUnit ) == null)
				{
					mtTower.setMotion(mtTower.nCurIndex-2, 2*1000);
					bWorking = false;
					nShot			=0;
				}
				else
					nShot++;
			}else if( nShot == 3 && mtTower.isEnd() ){
				// nCurIndex-2 goes from the second shoot motion back to idle: at level 1, 31-2=29,
				// which is 27+2.
				mtTower.setMotion(mtTower.nCurIndex-2, 2*1000);
				bWorking = false;
				nShot			=0;
			}
		}
		if( nState >= TOWER_STATE_IDLE )
			availableAttack();
	}
	/**
	 * Marks the target as targeted and builds a bomb with random damage between nAttackDamageMin
	 * and nAttackDamageMax. It adds getRand(0,10)-5 to each target coordinate. The bomb is added
	 * to the map only when its nState is 1.
	 */
	Bomb addBomb(int x, int y, Unit tUnit){
		tUnit.setTargetedTime();
		Bomb bomb = new Bomb( currentMap, x,y,1000,tUnit);
		bomb.prepare( this, nLevel, theApp.getRand( nAttackDamageMin, nAttackDamageMax) );
		bomb.bCritical = calcCritical();
		bomb.tx += Ctrl.theApp.getRand( 0, 10 ) - 5;
		bomb.ty += Ctrl.theApp.getRand( 0, 10 ) - 5;
		bomb.nObjType = MyObj.OBJ_BULLET;
		bomb.Y	= 10000;
		if( bomb.nState == 1 ) // find target?
			currentMap._addObj(bomb);
		else
			bomb = null;
		return bomb;
	}

}
