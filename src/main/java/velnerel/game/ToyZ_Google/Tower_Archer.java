/*
 * Archer tower that loads one tower motion and two archer motions. Each frame draw advances the
 * build and level-up animations, draws the tower and archers, returns finished shot animations to
 * rest, and attacks once idle. fire alternates shots between the two archers.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Tower_Archer extends TowerBase {
	/**
	 * Each level uses 16 motion indices, and the second archer's frames start 8 above the first
	 * archer's.
	 */
	final int ARCHER_OFFSET = 16;
	Motion archerMotion[] = new Motion[2];
	int nTurn = 0;	
	boolean bShot[] = new boolean[2];

	public Tower_Archer(Map map) {
		super(map);
		TOWER_OFFSET = 0;
		bShoot2FlyUnit = true;
		nAttackRange = 150;
		nState = TowerBase.TOWER_STATE_BUILDING;
		try{
			if (mtTower != null) {
				mtTower = null;
			}
			mtTower = new Motion();
			mtTower.initData(Ctrl.theMMR.load(0));
			mtTower.setMotion(TOWER_OFFSET, 2000);
			
			for (int i = 0; i < 2; ++i) {
				if (archerMotion[i] != null) {
					archerMotion[i] = null;
				}
				archerMotion[i] = new Motion();
				archerMotion[i].initData(Ctrl.theMMR.load(1));
				archerMotion[i].setMotion(0, nMotionDelay);
			}
		}catch(Exception e){
			
		}	
	}

	/**
	 * Even nTurn fires from the left archer and odd from the right. The angle picks frame 2 for 45
	 * to 134, 6 for 135 to 224, 0 for 225 to 314, and 4 otherwise. Level 2, archer 1, angle 180
	 * gives 16+6+1+8 = 31. nTurn advances only when an arrow is created.
	 */
	void fire() {
		final int nT = nTurn % 2;		
		int x = cx;
		int y = cy - 35;
		if (nT == 0)
			x -= 5;
		else {
			x += 10;
			y -= 5;
		}

		final Arrow a = addArrow(x, y, targetUnit);
		if (a != null) {
			int dir = (int)a.angle;
			int nIdx = 0;
			if (dir >= 45 && dir <= 315) {
				if (dir < 135)
					nIdx = 2;
				else if (dir < 225)
					nIdx = 6;
				else if (dir < 315)
					nIdx = 0;
			} else
				nIdx = 4;
			archerMotion[nT].setMotion((nLevel - 1) * ARCHER_OFFSET + nIdx + 1 + nT * 8, nMotionDelay / 2);
			bShot[nT] = true;
			nTurn++;
		}
	}

	public void draw(Graphics g) {
		super.draw(g);
		switch (nState) {
			case TowerBase.TOWER_STATE_BUILDING:
				// The first time the build motion ends it moves to the next frame and plays a
				// sound; the second time it sets the idle frames and enters IDLE.
				if (mtTower.isEnd()) {
					if(mtTower.nCurIndex == TOWER_OFFSET){
						mtTower.setMotion(TOWER_OFFSET + 1, 100);
						theSound.playSound(16, false, 100);
					}else {
						mtTower.setMotion(TOWER_OFFSET + 2, 1000);
						archerMotion[0].setMotion((nLevel - 1) * ARCHER_OFFSET, nMotionDelay);
						archerMotion[1].setMotion((nLevel - 1) * ARCHER_OFFSET + 8, nMotionDelay);
						setState(TowerBase.TOWER_STATE_IDLE);
					}
				} else {
					drawBuildingGauge(g);
				}
				break;
			case TowerBase.TOWER_STATE_LEVELUP:
				mtTower.setMotion(TOWER_OFFSET + 1 + (nLevel - 1) * 2, 100);
				nState = TowerBase.TOWER_STATE_LEVELUP2;
			// LEVELUP has no break, so the end check runs in the same frame.
			case TowerBase.TOWER_STATE_LEVELUP2:
				if (mtTower.isEnd()) {
					final int nT = TOWER_OFFSET + 2 + (nLevel - 1) * 2;
					mtTower.setMotion(nT, 100);
					setState(TowerBase.TOWER_STATE_IDLE);
				}
				break;
		}
		drawTower(g);
		if(nState >= TOWER_STATE_IDLE){
			for (int i = 1; i >= 0; --i) {
				if (bShot[i])
					if (archerMotion[i].isEnd()) {
						// Steps back one index from the shot frame, for example from 31 to 30.
						archerMotion[i].setMotion(archerMotion[i].nCurIndex - 1, nMotionDelay);
						bShot[i] = false;
					}
				archerMotion[i].draw(g, cx, cy + 30);
			}
		}
		if (nState >= TOWER_STATE_IDLE)
			availableAttack();
	}

	/**
	 * An archer's motion moves up one level (16 indices) only if it sits below the new level's
	 * base index for that archer.
	 */
	void upgrade() {
		super.upgrade();
		int n = (nLevel - 1) * ARCHER_OFFSET;
		for (int i = 0; i < 2; ++i)
			if (i * 8 + n > archerMotion[i].nCurIndex)
				archerMotion[i].setMotion(archerMotion[i].nCurIndex + ARCHER_OFFSET, nMotionDelay);
	}

	/**
	 * The arrow is created with a random damage between min and max. Its aim point is shifted by
	 * getRand(0,10)-5 on each axis, and it is added to the map only if prepare left it in state 1;
	 * otherwise null is returned.
	 */
	Arrow addArrow(int x, int y, Unit unit) {
		Arrow a = null;
		a = new Arrow(currentMap, x, y, 500, unit);
		a.prepare(this, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		a.bCritical = calcCritical();
		a.tx += theApp.getRand(0, 10) - 5;
		a.ty += theApp.getRand(0, 10) - 5;

		a.nObjType = MyObj.OBJ_ARROW;
		a.Y = 10000;
		if (a.nState == 1) {
			currentMap._addObj(a);
		} else {
			a = null;
		}
		return a;
	}
}
