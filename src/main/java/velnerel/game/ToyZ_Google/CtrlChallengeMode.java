/*
 * Runs a challenge setup screen where minus and plus buttons adjust four rows: life, gold, level
 * and plane count. prepare loads limits from text scenes 0–4 and restores the area's saved
 * adjustments from theCommon. Each frame, draw shows each value and its bonus and then calls
 * procNotification, which applies any click within the limits. Game values pass through
 * def.protectData and are read back with getProtectData. The nTemp* fields keep plain deltas,
 * which are written to theCommon when button 200 is pressed.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;

public class CtrlChallengeMode extends CtrlScene {

	@Override
	void prepare() {
		// Clearing the old children keeps a repeated prepare from stacking duplicate buttons.
		removeAllChild();

		nTempCurLife = 0;
		nTempCurGold = 0;
		nTempCurPlane = 0;
		nTempCurLV = 0;

		// The map id is (area + 1) * 10000, e.g. area 2 reads 30000.
		theCommon.map.readGameData((theCommon.nCurrentArea + 1) * 10000);

		// Life (scene 0) and gold (scene 1) arrays are used as index 0 minimum, 1 maximum, 2
		// starting value and 3 bonus multiplier.
		theText.readScene(0);
		for (int i = 0; i < 4; i++) {
			nLife[i] = def.protectData(theText.getIntArg(i));
		}

		theText.readScene(1);
		for (int i = 0; i < 4; i++)
			nGold[i] = def.protectData(theText.getIntArg(i));

		// When saved data exists, each stored delta is added to the starting value, and a zero
		// delta falls back to the default.
		if (theCommon.loadChallengeData(theCommon.nCurrentArea) == true) {
			nTempCurLife = theCommon.nCommonCurLife[theCommon.nCurrentArea];
			nTempCurGold = theCommon.nCommonCurGold[theCommon.nCurrentArea];
			nTempCurPlane = theCommon.nCommonCurPlane[theCommon.nCurrentArea];
			nTempCurLV = theCommon.nCommonCurLV[theCommon.nCurrentArea];

			if (theCommon.nCommonCurLife[theCommon.nCurrentArea] != 0) {
				nCurLife = nLife[2] + def.protectData(nTempCurLife);
			} else {
				nCurLife = nLife[2];
			}

			if (theCommon.nCommonCurGold[theCommon.nCurrentArea] != 0) {
				nCurGold = nGold[2] + def.protectData(nTempCurGold);
			} else {
				nCurGold = nGold[2];
			}

			if (theCommon.nCommonCurPlane[theCommon.nCurrentArea] != 0) {
				nCurPlane = def.protectData(nTempCurPlane);
			} else {
				nCurPlane = 0;
			}

			if (theCommon.nCommonCurLV[theCommon.nCurrentArea] != 0) {
				nCurLV = def.protectData(nTempCurLV);
			} else {
				nCurLV = 0;
			}
		} else {
			nCurLife = nLife[2];
			nCurGold = nGold[2];
			nCurPlane = 0;
			nCurLV = 0;

			nTempCurLife = 0;
			nTempCurGold = 0;
			nTempCurPlane = 0;
			nTempCurLV = 0;
		}

		// Scene 3 gives the plane bonus base and the plane cap, and the last value of scene 4 is
		// the base of the level bonus.
		theText.readScene(2);
		for (int i = 0; i < 4; i++)
			settingData[i] = def.protectData(theText.getIntArg(i));

		theText.readScene(3);
		nPlaneBlock = def.protectData(theText.getIntArg(0));
		nMaxPlane = def.protectData(theText.getIntArg(1));
		theText.readScene(4);
		for (int i = 0; i < 4; i++)
			nDifficultLevel[i] = def.protectData(theText.getIntArg(i));

		CtrlButton btn;
		// Minus buttons on the left send 0, 10, 20 and 30, and plus buttons on the right send 1,
		// 11, 21 and 31, one pair per row spaced nSpace pixels apart.
		for (int i = 0; i < 4; i++) {
			btn = new CtrlButton(sx - 108, sy + 140 + nSpace * i,
					png.prepareImages(26, 4));
			btn.setNotify(new CtrlNotify(this, i * 10));
			addChild(btn);
		}

		for (int i = 0; i < 4; i++) {
			btn = new CtrlButton(sx + 37, sy + 140 + nSpace * i,
					png.prepareImages(26, 5));
			btn.setNotify(new CtrlNotify(this, i * 10 + 1));
			addChild(btn);
		}

		// The bottom buttons send 100 and 200 and the top-right one sends 999; procNotification
		// turns these ids into theCommon.nScene.
		btn = new CtrlButton(sx - 188, sy + 395, png.prepareImages(26, 2));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		btn.setNotify(new CtrlNotify(this, 100));
		addChild(btn);

		// Placed 40 pixels right of the previous button, using that button's width.
		btn = new CtrlButton(btn.x + btn.w + 40, sy + 395, png
				.prepareImages(26, 3));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		btn.setNotify(new CtrlNotify(this, 200));
		addChild(btn);

		btn = new CtrlButton(sx + 200, sy, png.prepareImages(8, 1));
		btn.setNotify(new CtrlNotify(this, 999));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
		this.bClipping = false;
	}

	/** 도전 모드 설정 데이터 */
	int[] settingData = new int[10];
	/** 난이도 설정 값 */
	int[] nDifficultLevel = new int[10];
	int[] nLife = new int[4];
	int[] nGold = new int[4];
	/**
	 * Layout origin is horizontally centered and 230 pixels above screen center.
	 */
	int sx = GameView.cx;
	int sy = GameView.cy - 230;
	int nSpace = 63;
	int nCurLV = 0;
	int nTempCurLV = 0;
	int nCurLife;
	int nCurGold;
	int nCurPlane;
	int nPlaneBlock;
	int nMaxPlane;
	int nTempCurLife;
	int nTempCurGold;
	int nTempCurPlane;
	int[] nBonus = new int[4];
	String[] strDifficultLevel = { "easy", "nomal", "hard", "hell" };

	@Override
	public void draw(Graphics g) {

		png.drawGeneralImage(g, 26, 17, sx, sy, 17);

		// 여기에 기타 정보들을 불러온다.
		// 생명 보충, 황금 보즈원, 난이도 설정, 잔기

		int nV;
		int nX, nY;
		// Life and gold pay (maximum − current) × multiplier, so lowering them raises the bonus,
		// while level and planes double per step. For example, level 3 gives nDifficultLevel[3] <<
		// 2, and level 0 gives 0.
		for (int i = 0; i < 4; i++) {
			nY = sy + 140 + 24 + nSpace * i;
			nV = 0;

			switch (i) {
			case 0:
				nBonus[i] = (nLife[1] - nCurLife)
						* def.getProtectData(nLife[3]);
				nV = def.getProtectData(nCurLife);
				break;
			case 1:
				nBonus[i] = (nGold[1] - nCurGold)
						* def.getProtectData(nGold[3]);
				nV = def.getProtectData(nCurGold);
				break;
			case 2:
				nBonus[i] = (nCurLV > 0) ? nDifficultLevel[3] << (def
						.getProtectData(nCurLV) - 1) : 0;
				break;
			case 3:
				nBonus[i] = (nCurPlane > 0) ? nPlaneBlock << (def
						.getProtectData(nCurPlane) - 1) : 0;
				nV = def.getProtectData(nCurPlane);
				break;
			}

			// The level row shows image 22 + level instead of a number.
			if (i == 2) {
				png.drawGeneralImage(g, 26,
						22 + def.getProtectData(nCurLV), sx - 16,
						nY, 3);
			} else
				theMisc._drawNumber(g, png.prepareImages(26, 8),
						sx - 16, nY, 25, 32, nV, 23, 3);

			// The position returned by the bonus number places the icon drawn after each of the
			// first three bonuses.
			if (i == 3) {
				nX = theMisc._drawNumber(g, png
						.prepareImages(26, 8), sx + 144, nY, 25, 32,
						def.getProtectData(nBonus[i]), 23, 6);
			} else
				nX = theMisc._drawNumber(g, png
						.prepareImages(26, 8), sx + 165, nY, 25, 32,
						def.getProtectData(nBonus[i]), 23, 3);

			if (i < 3) {
				png.drawGeneralImage(g, 26, 9, nX - 2, nY, 10);
			}
		}

		// Children draw over the panel, and procNotification runs every frame to apply any click
		// received.
		super.draw(g);

		procNotification();
	}

	@Override
	public void procNotification() {
		// Each click moves the protected value one step (1, or 100 for gold) only while it is
		// inside its limits, and mirrors the step in the plain nTemp* delta.
		if (nNotificationID != -1) {
			switch (nNotificationID) {
			case 0:
				if (nCurLife > nLife[0]) {
					nCurLife -= def.protectData(1);
					nTempCurLife -= 1;
				}
				break;
			case 1: // +
				if (nCurLife < nLife[1]) {
					nCurLife += def.protectData(1);
					nTempCurLife += 1;
				}
				break;
			case 10:
				if (nCurGold > nGold[0]) {
					nCurGold -= def.protectData(100);
					nTempCurGold -= 100;
				}
				break;
			case 11:
				if (nCurGold < nGold[1]) {
					nCurGold += def.protectData(100);
					nTempCurGold += 100;
				}
				break;
			case 20:
				if (nCurLV > 0) {
					nCurLV -= def.protectData(1);
					nTempCurLV -= 1;
				}
				break;
			case 21:
				// Level is capped at 3.
				if (nCurLV < def.protectData(3)) {
					nCurLV += def.protectData(1);
					nTempCurLV += 1;
				}
				break;
			case 30:
				if (nCurPlane > 0) {
					nCurPlane -= def.protectData(1);
					nTempCurPlane -= 1;
				}
				break;
			case 31:
				if (nCurPlane < nMaxPlane) {
					nCurPlane += def.protectData(1);
					nTempCurPlane += 1;
				}
				break;
			// Any other id leaves the screen; for 200, the deltas are saved only when the plane
			// bonus does not exceed nBlockPoint, and the scene changes either way.
			default:
				if (nNotificationID == 200
						&& nBonus[3] <= theCommon.nBlockPoint) {
					theCommon.nCommonCurLife[theCommon.nCurrentArea] = nTempCurLife;
					theCommon.nCommonCurGold[theCommon.nCurrentArea] = nTempCurGold;
					theCommon.nCommonCurPlane[theCommon.nCurrentArea] = nTempCurPlane;
					theCommon.nCommonCurLV[theCommon.nCurrentArea] = nTempCurLV;
				}

				theCommon.nScene = nNotificationID;
				break;
			}
			// Reset so each click is applied once.
			nNotificationID = -1;
		}
	}
}
