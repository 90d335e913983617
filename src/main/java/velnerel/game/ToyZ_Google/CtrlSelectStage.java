/*
 * Shows the six stages of the current area as a 2x3 grid with thumbnails, star marks and lock
 * overlays, plus two fixed buttons, and opens a difficulty popup for an open stage. prepare builds
 * the grid from theCommon.nCurrentArea. draw paints the grid and runs nSelectAniState: 0 grid
 * only, 1 popup growing, 2 popup with buttons. While popup buttons exist they take all touch
 * input, and procNotification maps button IDs to a stage choice, a difficulty, closing the popup
 * or a scene change.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlSelectStage extends CtrlScene {

	// 버튼 개수
	int nButtonCnt = 0;

	// 스테이지 섬네일
	Image[] thumbnailImage = new Image[6];

	// 잠긴 스테이지인가?
	boolean[] bLocked = new boolean[6];
	/**
	 * Set when the area's last stage (idx 5) is cleared.
	 */
	boolean bClearedArea = false;

	// 마스터리 카드가 등장할 것인가?
	boolean bBlinkBtn = false;

	// 개별 영역에서 사용할 버튼
	CtrlScene buttons = new CtrlScene();

	// 확대 축소 되도록
	long tAni = 0;

	// 화면 상태
	// 0: 일반상태, 1:확대 중, 2:버튼 출력 중
	int nSelectAniState = 0;

	void prepare() {
		removeAllChild();

		// 스테이지 선택 버튼 준비한다.
		Image img = png.prepareImages(8, 17);
		// 원본 데이터를 처리한다.
		StageData stageData = new StageData();

		nButtonCnt = 0;
		// idx = i*3 + j gives stage area*10 + idx. Buttons sit at x = 35 + (w+5)*j and y = 90 +
		// (h+5)*i, so idx also equals the child index, 0 to 5.
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				int idx = i * 3 + j;
				int stageNum = theCommon.nCurrentArea * 10 + idx;
				thumbnailImage[idx] = stageData.getThumbnail(stageNum);
				// 스토리 진행 여부 판단
				bLocked[idx] = !theCommon.isOpenStage(stageNum);
				CtrlButton btn = new CtrlButton(35 + ((int) img.getWidth() + 5) * j, 90 + ((int) img.getHeight() + 5) * i, img);
				btn.setNotify(new CtrlNotify(this, idx));
				// 섬네일이 없으면 비활성화.....
				if (thumbnailImage[idx] == null) {
					btn.bDisable = true;
				} else {
					// 스테이지 상태 정보를 불러온다.
					theCommon.loadStageState(stageNum);
					// The stage's five info flags become nReservedValue[0..4] as 1 or 0; drawStage
					// reads them for its marks.
					for (int k = 0; k < 5; k++)
						btn.nReservedValue[k] = (theCommon.getStageInfo(k)) ? 1 : 0;
				}
				addChild(btn);

				// 마지막 스테이지를 클리어했는가?
				if (idx == 5)
				{
					if (theCommon.isClearStage(stageNum) == true) {
						bClearedArea = true;
					}
				}
			}
		}

		// 우측 하단 버튼......
		img = png.prepareImages(8, 13);
		CtrlButton btn = new CtrlButton(GameView.ASW - (int) img.getWidth() - 10, GameView.ASH - (int) img.getHeight() - 15, img);
		btn.bFixed = true;
		btn.setNotify(new CtrlNotify(this, 1001));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);

		// 고정 위치 버튼.........
		img = png.prepareImages(8, 2);
		btn = new CtrlButton(GameView.ASW - (int) img.getWidth() - 20, 10, img);
		btn.bFixed = true;
		btn.setNotify(new CtrlNotify(this, 999));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);

		// Same rule as the area screen: blink when any card is available and its appear state is
		// not 100.
		bBlinkBtn = false;
		theCommon.map.readGameData(1001);
		for (int i = 0; i < theCommon.masteryCard.length; i++) {
			MasteryCard mc = theCommon.masteryCard[i];
			theText.readScene(mc.getUID());

			int n;
			if (0 == theText.getIntArg(3)) {
				n = 1;
			} else {
				if (theCommon.isClearStage(theText.getIntArg(3) - 11)
						|| mc.getAppearState() > 0)
					n = 1;
				else {
					n = 0;
				}
			}

			if (n == 1 && mc.getAppearState() != 100) {
				bBlinkBtn = true;
				break;
			}

		}

		bClipping = false;
	}

	void reset() {
	}

	void release() {
		// 썸네일 이미지를 해제한다.
		for (int i = 0; i < thumbnailImage.length; i++)
			thumbnailImage[i] = null;
	}

	public void draw(Graphics g) {
		// 배경 이미지.......
		png.drawGeneralImage(g, 8, 0, 0, 0);
		png.drawGeneralImage(g, 8, 16, 10, 15);

		theMisc.drawMyBlockPoint(g, this, def.getProtectData(theCommon.nBlockPoint), GameView.cx + 85, GameView.ASH - 20, 33);

		drawStage(g);

		switch (nSelectAniState) {
			case 0:
				break;
			case 1: {
				Image img = png.prepareImages(8, 33);
				int imgW = img.bmp.getWidth();
				// The popup width bounces over 300 ms from tAni and never falls below half the
				// image width.
				int nW = calcBounceEff(300, tAni, imgW, 30);
				if (nW < imgW / 2)
					nW = imgW / 2;
				img.forceWidth(nW);
				img.drawScaled(g, GameView.cx, GameView.cy, 0x03);

				// After 500 ms the difficulty buttons 200 and 201, 100 px apart, and close button
				// 210 are created; moving to state 2 keeps this from running again.
				if ((System.currentTimeMillis() - tAni) > 500) {
					// 난이도 선택 버튼
					int sx = 0, sy = 0;
					sx = GameView.cx;
					sy = GameView.cy - 118;

					sy += 40;
					for (int i = 0; i < 2; i++) {
						img = png.prepareImages(8, 29 + i);
						CtrlButton btn = new CtrlButton(sx - (int) img.getWidth() / 2, i * 100 + sy, img);
						btn.setNotify(new CtrlNotify(this, 200 + i));
						btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
						buttons.addChild(btn);
					}

					// 닫기 버튼
					CtrlButton btn = new CtrlButton(GameView.cx + 179, GameView.cy - 186, png.prepareImages(8, 1));
					btn.setNotify(new CtrlNotify(this, 210));
					btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
					buttons.addChild(btn);

					buttons.bClipping = false;
					nSelectAniState = 2;
				}
			}
				break;
			case 2:
				png.drawGeneralImage(g, 8, 33, GameView.cx, GameView.cy, 0x03);
				buttons.draw(g);
				break;
		}
		procNotification();
	}

	void drawStage(Graphics g) {
		for (int i = 0; i < child.size(); i++) {
			Ctrl ctrl = child.get(i);
			if (ctrl.bDisable == true)
				continue;
			ctrl.draw(g);
			// Only the six stage slots with a thumbnail get marks. Flag 0 draws nothing, flags 1
			// to 3 draw icon 32 and flag 4 draws icon 10, spaced 45 px from x+52.
			if (i < 6 && thumbnailImage[i] != null) {
				if (ctrl.bHighlight) {
					g.setAlpha(128);
				}

				for (int j = 0; j < 5; j++) {
					if (ctrl.nReservedValue[j] == 1) {
						if (j == 4) {
							png.drawGeneralImage(g, 8, 10, ctrl.x + 52 + (j - 1) * 45, ctrl.y + 148);
						} else if (j != 0) {
							png.drawGeneralImage(g, 8, 32, ctrl.x + 52 + (j - 1) * 45, ctrl.y + 148);
						}
					}
				}
				g.drawImage(thumbnailImage[i], ctrl.x + 17, ctrl.y + 14);
				if (bLocked[i]) {
					if (GameView.isKoeanLanguage() == true)
						png.drawGeneralImage(g, 8, 18, ctrl.x, ctrl.y);
					else
						png.drawGeneralImage(g, 8, 18, ctrl.x + 8, ctrl.y + 10);
				}
				g.setAlpha(255);
			} else {
				// 우측 하단 버튼 깜빡이......
				if (lockedNotification == null && ctrl.bFixed && bBlinkBtn == true && ctrl.notification.btnID == 1001) {
					// Icon 26 is always drawn, and icon 13 covers it during the second half of
					// each second.
					png.drawGeneralImage(g, 8, 26, ctrl.x, ctrl.y);
					if ((System.currentTimeMillis() % 1000) > 500)
						png.drawGeneralImage(g, 8, 13, ctrl.x, ctrl.y);
				}
			}
		}
	}

	public boolean onPressed(int x, int y) {
		// While popup buttons exist, they take all input and the grid ignores it.
		if (buttons.child.size() > 0)
			return buttons.onPressed(x, y);
		super.onPressed(x, y);
		return false;
	}

	public boolean onReleased(int x, int y) {
		if (buttons.child.size() > 0)
			return buttons.onReleased(x, y);
		super.onReleased(x, y);
		return false;
	}

	public void procNotification() {
		if (nNotificationID != -1) {
			theSound.playSound(3, false, 0);

			// IDs below 100 are stage slots: an open stage stores nCurrentStage and starts the
			// popup timer, and a locked one goes to scene 300.
			if (nNotificationID < 100) // 개별 스테이지 버튼
			{
				// 스토리 진행 여부 판단
				if (bLocked[nNotificationID] == false) {
					theCommon.nCurrentStage = nNotificationID;
					nSelectAniState = 1;
					tAni = System.currentTimeMillis();
				} else {
					theCommon.nScene = 300;
				}
			} else if (nNotificationID < 300) {
				// Every popup button clears challenge mode and removes the popup buttons. 200 and
				// 201 set or clear easy mode and go to scene 10, and 210 returns to the grid.
				Map.bChallengeMode = false;
				buttons.removeAllChild();
				switch (nNotificationID - 200) {
					case 0:
						Map.bEasyMode = true;
						theCommon.nScene = 10;
						break;
					case 1:
						Map.bEasyMode = false;
						theCommon.nScene = 10;
						break;
					case 2:
					case 10:
						nSelectAniState = 0;
						break;
				}
			} else {
				theCommon.nScene = nNotificationID;
			}
			nNotificationID = -1;
		}
	}
}
