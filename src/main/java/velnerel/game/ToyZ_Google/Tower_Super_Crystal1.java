/*
 * Runs a tower that plays a build animation, then idles and fires crystal bullets at its target.
 * prepareData loads the motion set and starts the build motion. draw moves the tower from build to
 * idle, restores the idle motion after a shot, and calls availableCryStalAttack on each frame once
 * idle. fire starts the shot motion and spawns one crystal through checkTowerDirection and
 * addCrystal. bBlllet is set only when the crystal was really added to the map, and while it stays
 * true fire does nothing.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Tower_Super_Crystal1 extends TowerBase {

	/**
	 * Set to 1 by fire while the shot motion plays; draw sets it back to 0 when that motion ends.
	 */
	int nShot = 0;
	public Tower_Super_Crystal1(Map map) {
		super(map);
		nLevel = 4;
		nSuperLevel = 0;			
	}
	
	@Override
	void prepareData() {
		_prepareData();
		// The ice rate is the sum of the actual effect values of the two masteries.
		nCristalIceRate = theCommon.findMasteryID(4070).getAuctualEffValue();
		nCristalIceRate += theCommon.findMasteryID(4080).getAuctualEffValue();
		TOWER_OFFSET = 13;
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
		if (!bBlllet) {
			bWorking = true;		
			mtTower.setMotion(TOWER_OFFSET + 2, 50);
			nShot = 1;
			checkTowerDirection();
		}
	}
	
	void checkTowerDirection() {
		int _x = cx;
		int _y = cy - 35;
		// The crystal starts 35 pixels above the tower centre.
		CrystalBullet1 crystal = addCrystal(_x, _y, targetUnit, 0);
		if (crystal != null) {
			bBlllet = true;
		}
	}
	
	@Override
	public void draw(Graphics g) {
		super.draw(g);
		switch (nState) {
		case TOWER_STATE_BUILDING:
			// under construction: switch to the idle motion once the build animation ends
			if (mtTower.isEnd()) {
				mtTower.setMotion(TOWER_OFFSET + 1, 100);
				setState(TOWER_STATE_IDLE);
				theSound.playSound(16, false, 100);
			} else
				drawBuildingGauge(g);
			break;
		}
		
		drawTower(g);
		
		
		// Once the shot motion ends, the idle motion is restored and bWorking and nShot are
		// cleared, so the tower is ready for the next shot.
		if (nState >= TOWER_STATE_IDLE && nShot == 1) {
			if (mtTower.isEnd()) {
				mtTower.setMotion(TOWER_OFFSET + 1, 100);
				bWorking = false;
				nShot = 0;
			}
		}
		
		if (nState >= TOWER_STATE_IDLE) {
			availableCryStalAttack();
		}
	}
	
	CrystalBullet1 addCrystal(int x, int y, Unit tUnit, int nTargetingAngle) {
		CrystalBullet1 crystal = new CrystalBullet1(currentMap, x, y, 1000, tUnit, nTargetingAngle);
		crystal.prepare(this, nLevel, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		crystal.bCritical = calcCritical();
		
		crystal.nObjType = MyObj.OBJ_CRISTAL;
		// Y gets the fixed value 10000 instead of a screen row, whereas units copy their y into Y
		// on each frame.
		crystal.Y = 10000;
		
		// A state of 1 after prepare means the crystal is live; otherwise null is returned, so
		// checkTowerDirection leaves bBlllet false.
		if (crystal.nState == 1) {
			currentMap._addObj(crystal);
		} else {
			crystal = null;
		}
		
		return crystal;		
	}
	
}
