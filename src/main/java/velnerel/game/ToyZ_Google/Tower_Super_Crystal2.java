/*
 * Runs a tower whose shot is split across frames. fire only marks a pending shot and restarts the
 * idle motion. draw releases the CrystalBullet2 once the current motion has ended and bBlllet is
 * false. nShot links the two steps: it is 1 from fire until the bullet is released, and until then
 * further fire calls do nothing. While idle, draw also calls availableFireAttack on each frame.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Tower_Super_Crystal2 extends TowerBase {
	int nTargetingAngle;
	public Tower_Super_Crystal2(Map map) {
		super(map);
		nLevel = 4;
		nSuperLevel = 0;		
	}
	
	@Override
	void prepareData() {
		_prepareData();
		TOWER_OFFSET = 16;
		bShoot2FlyUnit = true;		
		nState = TOWER_STATE_BUILDING;
		try {
			if (mtTower != null) {
				mtTower = null;
			}
			mtTower = new Motion();
			mtTower.initData(Ctrl.theMMR.load(54));
			mtTower.setMotion(TOWER_OFFSET, 100);
		} catch (Exception e) {
			
		}
	}
	
	@Override
	void fire() {
		if (nShot == 0) {
			bWorking = true;					
			nShot = 1;
			// Here checkTowerDirection only restarts the idle motion, so the bullet waits until
			// that motion ends in draw.
			checkTowerDirection();
		}
	}
	
	@Override
	public void draw(Graphics g) {
		super.draw(g);
		switch (nState) {
		case TOWER_STATE_BUILDING:
			if (mtTower.isEnd()) {
				mtTower.setMotion(TOWER_OFFSET + 1, 100);
				setState(TOWER_STATE_IDLE);
			}
			break;
			
		case TOWER_STATE_INPUT_LVUP:
			// The motion is reset, with a slower delay of 1000, only when its index is past the
			// idle motion.
			if (mtTower.nCurIndex > TOWER_OFFSET + 1) {
				if (mtTower.isEnd()) {
					mtTower.setMotion(TOWER_OFFSET + 1, 1000);
					bWorking = false;
					
				}
			}
			break;
		}
		
		drawTower(g);
		
		if (nState >= TOWER_STATE_IDLE) {
			if (nShot == 1) {
				if (mtTower.isEnd()) {	
					// While bBlllet stays true, nShot remains 1 and the release is tried again on
					// later frames.
					if (!bBlllet) {
						FireAttack();
						mtTower.setMotion(TOWER_OFFSET + 1, 100);
						bWorking = false;
						nShot = 0;
					}
				}
			}
			
			availableFireAttack();
		}
	}
	
	void FireAttack() {
		int _x = cx;
		int _y = cy;
		CrystalBullet2 bullet = addCrystalBullet2(_x, _y, targetUnit);
		if (bullet != null) {
			bBlllet = true;			
			bullet.setMotion(5, 200, 0, 0);
		}
	}
	
	CrystalBullet2 addCrystalBullet2(int x, int y, Unit tUnit) {
		CrystalBullet2 bullet = new CrystalBullet2(currentMap, x, y, 500, tUnit);
		// The bullet is prepared with a fixed level of 5, not with nLevel.
		bullet.prepare(this, 5, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		bullet.bCritical = calcCritical();
		// The aim point is shifted by getRand(0, 10) - 5 on each axis; for example, a roll of 2
		// moves tx by -3.
		bullet.tx += Ctrl.theApp.getRand(0, 10) - 5;
		bullet.ty += Ctrl.theApp.getRand(0, 10) - 5;
		
		bullet.nObjType = MyObj.OBJ_CRISTAL;
		bullet.Y = 10000;
		
		if (bullet.nState == 1) {
			currentMap._addObj(bullet);
		} else {
			bullet = null;
		}
		
		return bullet;		
	}
	
	int getFireAngle(int nAngle) {
		return nAngle;
	}

	void checkTowerDirection() {
		mtTower.setMotion(TOWER_OFFSET + 1, 100);		
	}
}
