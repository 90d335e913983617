/*
 * A defensive tower on the map keeps its combat stats per level, which it reads from scene text,
 * and runs a small state machine for building, levelling up and menu input. It also picks targets
 * from the enemy units in the map's object list. prepare sets the position and rally point, then
 * loads stats through prepareData. Each frame a subclass's draw calls one of the available*Attack
 * methods; each checks the reload timer, stores a chosen unit in targetUnit and then calls fire,
 * which subclasses override. onPressed highlights the tower, and a matching onReleased opens the
 * map's command buttons.
 */
package velnerel.game.ToyZ_Google;

import android.graphics.Bitmap;

import java.util.ArrayList;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class TowerBase extends Ctrl {

	/**
	 * Tower states; setState copies the old value into nLastState before switching.
	 */
	public static final int TOWER_STATE_PREPARE				= 0;
	public static final int TOWER_STATE_INPUT_CMD			= 1;
	public static final int TOWER_STATE_BUILDING			= 2;
	public static final int TOWER_STATE_LEVELUP				= 3;
	public static final int TOWER_STATE_LEVELUP2			= 4;
	public static final int TOWER_STATE_OPENDOOR			= 5;
	public static final int TOWER_STATE_IDLE				= 6;
	public static final int TOWER_STATE_INPUT_LVUP			= 7;
	public static final int TOWER_STATE_INPUT_RP			= 8;

	int nAttackRange;
	long tBuildTime;
	
	int nType;
	int TOWER_OFFSET = 0;

	int nShot = 0;
	int nLastState;
	int nState;
	int nLevel = 0;
	int nSuperLevel = 0;
	int nSuperType;
	int nArmorRating;
	int nCriticalRating;
	int nCristalIceRate = 0;
	int nReloadEff = 0;
	int nSpeedDown = 0;
	int nArmorDown = 0;
	int nMultiAttack = 1;
	int nHeroHealthRegain = 0;
	int nDockDamage = 0;
	int nNaifarmDamage = 0;
	int nAttackDamageMin;
	int nAttackDamageMax;
	int nNextAttackRange;
	int nRallyPointAngle;
	int nRallyPointLength = 80;
	int nMotionDelay = 100;
	int nNextPrice;
	int nPrice;
	int nSpecialization;
	int nHealth;
	int nAddDamage4FlyUnit = 0;
	int nAddDamage4WalkUnit = 0;
	int nReload;
	int nPriorityType = 0;
	long tReloadDelay;

	boolean bRallyPointBtn = false;

	/**
	 * Rally point is either 80 px from the center along nRallyPointAngle or the explicit point
	 * given to prepare.
	 */
	int xRallyPoint = 0, yRallyPoint = 0;

	boolean bBlllet = false;
	Motion mtTower = null;
	Map currentMap = null;
	int nAliveUnit;
	
	ArrayList<MyObj> cristalObjs = new ArrayList<MyObj>();

	boolean bWorking = false;
	boolean bShoot2FlyUnit = false;
	Unit   targetUnit = null;

	/**
	 * Records the build start time, which drawBuildingGauge later uses to size the progress bar.
	 */
	public TowerBase(Map map) {
		super();
		nLevel = 0;
		currentMap = map;
		nLastState = TOWER_STATE_PREPARE;
		nState = TOWER_STATE_PREPARE;
		nAttackRange = 100;
		tBuildTime = WorldTimer.getTime();
		Init();
	}

	public void Init() {
		nShot = 0;
		bBlllet = false;
		bWorking = false;
	}

	void prepareData() {
		_prepareData();
	}

	/**
	 * Levels 1 to 3 read scene (nType+1)*1000+nLevel-1, so type 0 at level 2 reads 1001; higher
	 * levels read 6000+nSuperType. Args 1 and 2 are min and max damage, 3 is reload, 4 is range
	 * and 5 is critical rating. Type 2, and super types 4 and 5, read args 1 and 2 as speed-down
	 * and armor-down instead, and use the armor-down value as fixed damage.
	 */
	void _prepareData() {
		if (nType != -1) {
			int nLv = nLevel - 1;
			currentMap.readGameData(1000);
			if (nLv < 3) {
				theText.readScene((nType + 1) * 1000 + nLv);
			} else {
				theText.readScene(nSuperType + 6000);
			}
			if (nType == 2) {
				nSpeedDown = theText.getIntArg(1);
				nArmorDown = theText.getIntArg(2);
				nAttackDamageMin = nArmorDown;
				nAttackDamageMax = nArmorDown;
			} else if (nLv >= 3 && (nSuperType == 4 || nSuperType == 5)) {
				nSpeedDown = theText.getIntArg(1);
				nArmorDown = theText.getIntArg(2);
				nAttackDamageMin = nArmorDown;
				nAttackDamageMax = nArmorDown;
			} else {
				nAttackDamageMin = theText.getIntArg(1);
				nAttackDamageMax = theText.getIntArg(2);
			}
			nReload = theText.getIntArg(3);
			nAttackRange = theText.getIntArg(4);
			nCriticalRating = theText.getIntArg(5);

			nNextAttackRange = 0;
			// Below level 3 it reads the next level's scene to get the upgrade price and range.
			if (nLevel < 3) {
				int nAddRange[] = {2022, 3022, 4030, 5022};
				theText.readScene((nType + 1) * 1000 + nLevel);
				// nR is a percentage discount. If getProtectData gives 200 and nR is 10, the
				// protected form of 20 is subtracted.
				int nR = theCommon.findMasteryID(30).getAuctualEffValue();
				nNextPrice	= def.protectData(theText.getIntArg(0));
				if (nR > 0) {
					nNextPrice -= def.protectData(def.getProtectData(nNextPrice) * nR / 100);
				}
				// nAddRange has four entries, so the mastery range bonus applies only to types 0
				// to 3; other types get none.
				nNextAttackRange = theText.getIntArg(4) + ((nType < 4) ? theCommon.findMasteryID(nAddRange[nType]).getAuctualEffValue() : 0);
			}
		}
	}

	/**
	 * x and y become the top-left corner from the center, so a center of 100 with width 40 gives x
	 * = 80. An angle of -1 means x2 and y2 are used as the rally point.
	 */
	void prepare(int cx, int cy, int w, int h, int angle, int x2, int y2, int nType) {
		this.nType = nType;
		this.x = cx - w / 2;
		this.y = cy - h / 2;
		this.w = w;
		this.h = h;
		this.cx = cx;
		this.cy = cy;

		if (angle != -1) {
			nRallyPointAngle = angle;
			xRallyPoint = cx + (int)(MathExt.cos(nRallyPointAngle) * 80.0);
			yRallyPoint = cy + (int)(MathExt.sin(nRallyPointAngle) * 80.0);
		} else {
			xRallyPoint = x2;
			yRallyPoint = y2;
		}
		prepareData();
	}

	void upgrade() {
		nLevel++;
	}

	/**
	 * True only inside the lane bitmap's width and height, on a pixel equal to 0xFFFF00FF, and
	 * inside the attack ellipse whose vertical radius is 0.8 of the range.
	 */
	boolean isAble2move(int x, int y) {
		Bitmap bmp = currentMap.stageData.getBGLaneImage().bmp;
		return x < bmp.getWidth() &&
			   y < bmp.getHeight() &&
			   0xFFFF00FF == bmp.getPixel(x, y) &&
			   MathExt.inEllipse(cx, cy, nAttackRange, (int)(nAttackRange * 0.8), x, y);
	}

	/**
	 * Rolls getRand(0, 100) against nCriticalRating, which is treated as a percentage.
	 */
	boolean calcCritical() {
		return theApp.getRand(0, 100) <= nCriticalRating;
	}

	void setState(int nS) {
		nLastState = nState;
		nState = nS;
	}

	/**
	 * Backs out only of the two menu-input states; any other state is left unchanged.
	 */
	void closePopMenu() {
		switch (nState) {
			case TowerBase.TOWER_STATE_INPUT_CMD:
				setState(TowerBase.TOWER_STATE_PREPARE);
				break;
			case TowerBase.TOWER_STATE_INPUT_LVUP:
				setState(TowerBase.TOWER_STATE_IDLE);
				break;
		}
	}

	/**
	 * The base class draws only the empty build plot, at half alpha while highlighted, and then
	 * restores full alpha.
	 */
	public void draw(Graphics g) {
		switch (nState) {
			case TowerBase.TOWER_STATE_PREPARE:
			case TowerBase.TOWER_STATE_INPUT_CMD:
				if (bHighlight)
					g.setAlpha(128);
				png.drawGeneralImage(g, 3, 0, cx, cy, 3);
				g.setAlpha(255);
				break;
		}
	}
	
	/**
	 * Highlight alpha applies only when idle; the tower motion is drawn 30 px below the center.
	 */
	void drawTower(Graphics g){
		if (nState == TOWER_STATE_IDLE)
			if (bHighlight)
				g.setAlpha(128);
		mtTower.draw(g, cx, cy + 30);
		g.setAlpha(255);
	}

	/**
	 * The bar shows only while the build frame TOWER_OFFSET is playing. Its width is
	 * elapsed*89/nDelay[0], so 1000 of 2000 time units gives 44 px.
	 */
	void drawBuildingGauge(Graphics g) {
		if (mtTower.nCurIndex == TOWER_OFFSET) {
			int nT = (int)(WorldTimer.getTime() - tBuildTime);
			int gaugeY = cy + 32;
			png.drawGeneralImage(g, 1, 5, cx - 45, gaugeY);
			g.reserveClip();
			g.setClip(cx - 45, gaugeY, nT * 89 / mtTower.nDelay[0], 15);
			png.drawGeneralImage(g, 1, 6, cx - 45, gaugeY);
			g.recoverClip();
		}
	}
	
	/**
	 * Returning true also restarts the timer. In the available*Attack methods it is evaluated
	 * before the enemy search, so the timer restarts even when no target is found.
	 */
	boolean isReloaded() {
		boolean bRet = false;
		if (tReloadDelay <= WorldTimer.getTime()) {
			setReloadTime();
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * The reload interval is nReload reduced by nReloadEff, so 1000 and 200 give 800 time units.
	 */
	void setReloadTime() {
		tReloadDelay = WorldTimer.getTime() + (nReload - nReloadEff);
	}

	void availableCryStalAttack(){
		if(!bWorking && isReloaded() && findCryStalEnemy2())
			fire();		
	}
	
	void availableAttack() {
		if (!bWorking && isReloaded() && findEnemy())
			fire();
	}
	void availableFireAttack() {
		if (!bWorking && isReloaded() && findFireEnemy())
			fire();
	}
	

	/**
	 * True only for units whose state is below UNIT_DYING and whose position lies in the attack
	 * ellipse.
	 */
	boolean findTargetInterSection(Unit unit){
		boolean bInterSection = false;
		final int rh = (int)(nAttackRange * 0.8);
		if (unit.nState < Unit.UNIT_DYING) {
			if(MathExt.inEllipse(cx, cy, nAttackRange, rh, unit.x, unit.y))
				bInterSection = true;
		}
		return bInterSection;	
	}
	
	/**
	 * Counts every enemy unit flagged with crystal damage on the map, whichever tower applied it.
	 */
	int findCryStalDemageCount(){
		
		int nDemageCount = 0; 

		ArrayList<MyObj> objs = currentMap.objs;
		for (int i = 0; i < objs.size(); i++) {
			MyObj o = objs.get(i);
			if (o.nObjType == MyObj.OBJ_UNIT_E) {
				Unit u = (Unit)o;
				if (u != null) {
					if(u.bCrystalDemage)
						nDemageCount++;
				}
			}
		}
		return nDemageCount;
	}
	
	/**
	 * For each unit this tower crystal-damaged, it restores the unit and then applies this tower's
	 * current nSpeedDown and nArmorDown.
	 */
	void CryStalDemageUpdate(){
		ArrayList<MyObj> objs = currentMap.objs;
		for (int i = 0; i < objs.size(); i++) {
			MyObj o = objs.get(i);
			if (o.nObjType == MyObj.OBJ_UNIT_E) {
				Unit u = (Unit)o;
				if (u.bCrystalDemage) {
					if(u.CristalTower == this){
						u.restorecrystalDemage();
						u.crystalDemage(nSpeedDown, nArmorDown);
					}
				}
			}
		}
	}
	
	boolean findCryStalEnemy(){
		return false;
	}
	
	/**
	 * A candidate is an enemy object in state 4 or lower and inside the ellipse. A unit of type
	 * 777 counts only while bSelected; types 200 and above count only if bShoot2FlyUnit. The map's
	 * selectedEnemy wins at once. Otherwise nPriorityType 0 keeps the largest nCurLength and any
	 * other value keeps the smallest, with ties kept by list order. Lengths 30, 50 and 40 under
	 * priority 0 pick 50.
	 */
	boolean findFireEnemy(){
		final ArrayList<MyObj> objs = currentMap.objs;
		Unit unit = null;
		double nM = 0;
		final int rh = (int)(nAttackRange * 0.8);
		for (int i = 0; i < objs.size(); i++) {
			MyObj o = objs.get(i);
			if (o.nObjType == MyObj.OBJ_UNIT_E) {
				Unit u = (Unit)o;
				if (u.nState <= 4) {
					if ((u.nUnitType != 777 && (u.nUnitType < 200 || bShoot2FlyUnit)) ||
						(u.nUnitType == 777 && u.bSelected)
					   ) {
						if(MathExt.inEllipse(cx, cy, nAttackRange, rh, u.x, u.y)){
							final double l = u.nCurLength;
							if (unit == null) {
								nM = l;
								unit = u;
								if (currentMap.selectedEnemy == u){
									unit = u;
									break;
								}
							} else {
								if (currentMap.selectedEnemy == u) {
									unit = u;
									break;
								} else if (nPriorityType == 0) {
									if (l > nM) {
										nM = l;
										unit = u;
									}
								} else if (l < nM) {
									nM = l;
									unit = u;
								}
							}
						}
					}
				}
			}
		}
		targetUnit = unit;
		if (unit != null)
			unit.setTargetedTime();
		return unit != null;
	}
	
	/**
	 * Uses the same selection as findFireEnemy, but also skips units that are crystal-damaged,
	 * frozen, or already marked bCrystalFind. The previous target's mark is cleared first, and the
	 * new target is marked so later calls skip it.
	 */
	boolean findCryStalEnemy2(){
		final ArrayList<MyObj> objs = currentMap.objs;
		Unit unit = null;
		double nM = 0;
		final int rh = (int)(nAttackRange * 0.8);
		if(targetUnit != null)
			targetUnit.bCrystalFind = false;
		for (int i = 0; i < objs.size(); i++) {
			MyObj o = objs.get(i);
			if (o.nObjType == MyObj.OBJ_UNIT_E) {
				Unit u = (Unit)o;
				if (u.nState <= 4) {
					if ((u.nUnitType != 777 && (u.nUnitType < 200 || bShoot2FlyUnit)) ||
						(u.nUnitType == 777 && u.bSelected)
					   ) {
						if(u.bCrystalDemage == false && u.bCrystalFind == false && u.bFreeze == false)
						if(MathExt.inEllipse(cx, cy, nAttackRange, rh, u.x, u.y)){
							final double l = u.nCurLength;
							if (unit == null) {
								nM = l;
								unit = u;
								if (currentMap.selectedEnemy == u){
									unit = u;
									break;
								}
							} else {
								if (currentMap.selectedEnemy == u) {
									unit = u;
									break;
								} else if (nPriorityType == 0) {
									if (l > nM) {
										nM = l;
										unit = u;
									}
								} else if (l < nM) {
									nM = l;
									unit = u;
								}
							}
						}
					}
				}
			}
		}
		targetUnit = unit;
		if (unit != null) {
			unit.bCrystalFind = true;
			unit.setTargetedTime();
		}
		return unit != null;
	}	
	/**
	 * Uses the same selection rules as findFireEnemy; the result is stored in targetUnit even when
	 * it is null.
	 */
	boolean findEnemy() {
		final ArrayList<MyObj> objs = currentMap.objs;
		Unit unit = null;
		double nM = 0;
		final int rh = (int)(nAttackRange * 0.8);
		for (int i = 0; i < objs.size(); i++) {
			MyObj o = objs.get(i);
			if (o.nObjType == MyObj.OBJ_UNIT_E) {
				Unit u = (Unit)o;
				if (u.nState <= 4) {
					if ((u.nUnitType != 777 && (u.nUnitType < 200 || bShoot2FlyUnit)) ||
						(u.nUnitType == 777 && u.bSelected)
					   ) {
						if(MathExt.inEllipse(cx, cy, nAttackRange, rh, u.x, u.y)){
							final double l = u.nCurLength;
							if (unit == null) {
								nM = l;
								unit = u;
								if (currentMap.selectedEnemy == u){
									unit = u;
									break;
								}
							} else {
								if (currentMap.selectedEnemy == u) {
									unit = u;
									break;
								} else if (nPriorityType == 0) {
									if (l > nM) {
										nM = l;
										unit = u;
									}
								} else if (l < nM) {
									nM = l;
									unit = u;
								}
							}
						}
					}
				}
			}
		}
		targetUnit = unit;
		if (unit != null)
			unit.setTargetedTime();
		return unit != null;
	}

	/**
	 * Does nothing here; subclasses spawn their projectile at targetUnit.
	 */
	void fire() {
	}

	void drawAttackRange(Graphics g) {
		drawAttackRange(g, false);
	}

	/**
	 * Shown only after the command-input state, and only when forced or during level-up or
	 * rally-point input.
	 */
	void drawAttackRange(Graphics g, boolean bForced) {
		if (nState > TOWER_STATE_INPUT_CMD && (bForced || nState == TOWER_STATE_INPUT_LVUP || nState == TOWER_STATE_INPUT_RP))
			_drawAttackRange(g, nAttackRange, 0x008000);
	}

	/**
	 * The ellipse height is 0.8 of its width to match inEllipse; range 100 fills a 200 by 160 box
	 * starting at cy-80.
	 */
	void _drawAttackRange(Graphics g, int range, int col) {
		g.setAlpha(64);
		g.setColor(col);
		int y = (int)(cy - range * 0.8);
		int h = (int)(range * 2 * 0.8);
		g.fillArc(cx - range, y, range * 2, h, 0, 360);
		g.setAlpha(255);
		g.drawArc(cx - range, y, range * 2, h, 0, 360);
	}

	/**
	 * Ignored while the map is taking rally-point input; only the empty plot or an idle tower can
	 * be pressed.
	 */
	public boolean onPressed(int x, int y) {
		boolean bPressed = false;
		if (!currentMap.bInputRP) {
			switch (nState) {
				case TowerBase.TOWER_STATE_PREPARE:
				case TowerBase.TOWER_STATE_IDLE:
					if (!bDisable) {
						if (inRect(x, y)) {
							bHighlight = true;
							CtrlScene.selectedButton = this;
							bPressed = true;
						}
					}
					break;
			}
		}
		return bPressed;
	}

	public boolean onDragged(int x, int y) {
		return false;
	}

	/**
	 * The highlight always clears, but the command buttons open only if this tower received the
	 * press and the release is inside it. nShowCmdBtn is 1 for an empty plot, 2 below level 4, and
	 * 3 otherwise.
	 */
	public boolean onReleased(int x, int y) {
		boolean bReleased = false;
		bHighlight = false;
		if (!currentMap.bInputRP) {
			switch (nState) {
				case TowerBase.TOWER_STATE_PREPARE:
					if (!bDisable) {
						if (CtrlScene.selectedButton == this && inRect(x, y)) {
							currentMap.nCmdBtnBlock = 1;
							currentMap.tempTower = this;
							currentMap.nShowCmdBtn = 1;
							currentMap.tShowCmdBtnTime = WorldTimer.getTime();
							if (notification != null) {
								notification.ctrlNotified();
							}
							CtrlScene.selectedButton = null;
							bReleased = true;
						}
					}
					break;
				case TowerBase.TOWER_STATE_IDLE:
					if (!bDisable) {
						if (CtrlScene.selectedButton == this && inRect(x, y)) {
							currentMap.nCmdBtnBlock = 1;
							currentMap.tempTower = this;
							currentMap.nShowCmdBtn = nLevel < 4 ? 2 : 3;
							currentMap.tShowCmdBtnTime = WorldTimer.getTime();
							if (notification != null) {
								notification.ctrlNotified();
							}
							CtrlScene.selectedButton = null;
							bReleased = true;
						}
					}
					break;
			}
		}
		return bReleased;
	}
}
