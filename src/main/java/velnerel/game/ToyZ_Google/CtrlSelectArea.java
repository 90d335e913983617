/*
 * Shows a horizontally scrolling row of area buttons marked as locked, cleared or fully starred,
 * plus a detail popup for the chosen area. prepare builds the buttons and the Scrolling range.
 * draw runs the nSelectAniState machine: 0 idle, 1 start move, 2 popup open, 3 start return, 4
 * wait for return. The touch handlers route input by that state, and procNotification acts on
 * button IDs of 900 and up, while area buttons are handled in onReleased. Area buttons are added
 * before the fixed ones, so a child index equals its area number and both nPressed and nSelect use
 * it.
 */
package velnerel.game.ToyZ_Google;

import android.content.ContextWrapper;

import java.io.FileInputStream;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;

public class CtrlSelectArea extends CtrlScene {

	// 메뉴 버튼을 스크롤링시킨다.
	Scrolling scroll;

	// 선택한 영역 버튼이 이동할 위치
	int xDest = 94, yDest = 90;
	/**
	 * Position of the chosen button in the row before it leaves, in unscrolled coordinates; states
	 * 1 and 3 move it between here and xDest/yDest.
	 */
	int xSaved, ySaved;

	// 원본 데이터를 처리한다.
	StageData stageData = new StageData();

	// 전체 영역의 개수를 센다.
	int nAreaCount = 0;

	// 우측 하단 버튼을 깜빡일 것인가?
	boolean bBlinkBtn = false;

	// 개별 영역에서 사용할 버튼
	CtrlScene buttons = new CtrlScene();
	/**
	 * Makes sure the popup controls are created only once per selection; it is reset to false when
	 * an area is picked.
	 */
	boolean bCloseBtn = false;

	// 화면 상태
	int nSelectAniState = 0;

	// 현재 선택한 영역
	int nSelect = 0;

	/**
	 * Rebuilds every child: one button per area until stageData has no entry or no image for stage
	 * nAreaCount*10, then the two fixed buttons.
	 */
	void prepare() {
		removeAllChild();
		if (scroll != null)
			scroll = null;

		// 영역 선택 버튼 준비한다.
		int _x = 20;
		nAreaCount = 0;
		while (true) {
			if (stageData.isExist(nAreaCount * 10) == false)
				break;

			Image img = stageData.getAreaImage(nAreaCount * 10);
			if (img == null)
				break;

			CtrlButton btn = new CtrlButton(_x, GameView.cy - (int) (img.getHeight() / 2), img);
			btn.setNotify(new CtrlNotify(this, nAreaCount));

			// nReservedValue[0]은 클리어 표시 아이콘을 나타낸다.
			// nReservedValue[1]은 회색 버튼을 나타낸다.
			btn.nReservedValue[1] = 0;
			// In challenge mode an area stays grey until its own stage 5 is cleared. Otherwise
			// area 0 is always open and area n needs stage 5 of area n-1, e.g. area 2 needs stage
			// 15.
			if (var_.m_bChallenge) {
				if (theCommon.isClearStage(nAreaCount * 10 + 5) == false)
					btn.nReservedValue[1] = 1;
			} else {
				if (nAreaCount > 0 && theCommon.isClearStage((nAreaCount - 1) * 10 + 5) == false)
					btn.nReservedValue[1] = 1;
			}
			addChild(btn);
			_x += (int) (img.getWidth() + 20); // 20은 버튼 사이의 간격

			// 클리어 표시 여부?
			int sum = 0;
			// Walks the area's six stages n*10+0 to n*10+5. Clearing the last one sets mark 100,
			// and a star total of 24 replaces it with 200.
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 3; j++) {
					int idx = i * 3 + j;
					int stageNum = nAreaCount * 10 + idx;
					if (idx == 5 && theCommon.isClearStage(stageNum) == true)
						btn.nReservedValue[0] = 100;
					sum += theCommon.countStageStar(stageNum, 0);
				}
			}
			if (sum == 4 * 6)
				btn.nReservedValue[0] = 200; // 6개 스테이지 모두 별 4개를 받았다.
			nAreaCount++;
		}

		// 스크롤 할 때도 고정 위치인 버튼.........
		Image img = png.prepareImages(8, 2);
		CtrlButton btn = new CtrlButton(GameView.ASW - (int) img.getWidth() - 20, 10, img);
		btn.bFixed = true;
		btn.setNotify(new CtrlNotify(this, 999));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);

		// 마스터리 카드........
		img = png.prepareImages(8, 13);
		CtrlButton btn1 = new CtrlButton(GameView.ASW - (int) img.getWidth() - 10, GameView.ASH - (int) img.getHeight() - 15, img);
		btn1.bFixed = true;
		btn1.setNotify(new CtrlNotify(this, 1001));
		btn1.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn1);

		setBounds(0, 0, GameView.ASW, GameView.ASH);
		// Content width is _x - 20, the right edge of the last area button: with two 200-wide
		// buttons _x goes 20, 240, 460, giving 440.
		scroll = new Scrolling(10, 10, GameView.ASW - 20, GameView.ASH - 10, _x - 20, true);

		nSelectAniState = 0;

		bBlinkBtn = false;
		theCommon.map.readGameData(1001);
		// A card counts as available when its text arg 3 is 0, when stage arg3 - 11 is cleared, or
		// when its appear state is above 0. The first available card whose appear state is not 100
		// turns blinking on.
		for (int i = 0; i < theCommon.masteryCard.length; i++) {
			MasteryCard mc = theCommon.masteryCard[i];
			theText.readScene(mc.getUID());

			int n;
			if (theText.getIntArg(3) == 0) {
				n = 1;
			} else {
				if (theCommon.isClearStage(theText.getIntArg(3) - 11) || mc.getAppearState() > 0)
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
		buttons.removeAllChild();
	}

	void returnInit() {
		nSelectAniState = 0;
		buttons.removeAllChild();
	}

	public void draw(Graphics g) {
		png.drawGeneralImage(g, 8, 0, 0, 0);

		theMisc.drawMyBlockPoint(g, this, def.getProtectData(theCommon.nBlockPoint), GameView.cx + 85, GameView.ASH - 20, 33);

		// Checked before state 0 so the frame that ends the return move already draws the idle
		// row; nScroll is added back because idle drawing subtracts it.
		if (nSelectAniState == 4) {
			// 복귀 애니메이션이 끝나면 초기 상태로 돌아간다.
			CtrlButton btn = (CtrlButton) child.get(nSelect);
			if (btn.bMove == false) {
				// 스크롤 위치를 반영한다.
				btn.x += scroll.nScroll;
				returnInit();
			}

		}
		if (nSelectAniState == 0) {
			// 스크롤 처리
			scroll.doLocomotion();
			joinScroll(scroll);

			// 버튼 그리기
			for (int i = 0; i < child.size(); i++) {
				Ctrl ctrl = child.get(i);
				// Scrolling buttons shift left by nScroll; fixed buttons stay in screen
				// coordinates.
				int px = -scroll.nScroll;
				if (ctrl.bFixed)
					px = 0;

				// 잠긴 영역은 회색으로 그린다.
				if (ctrl.nReservedValue[1] == 1)
					g.setCopyPaintGrayscale();

				ctrl._draw(g, ctrl.x + px, ctrl.y);
				g.resetColorFillter();

				if (!var_.m_bChallenge) {
					if (ctrl.nReservedValue[0] == 100)
						png.drawGeneralImage(g, 8, 27, ctrl.x + px - 20, ctrl.y - 30);
					else if (ctrl.nReservedValue[0] == 200)
						png.drawGeneralImage(g, 8, 28, ctrl.x + px - 20, ctrl.y - 30);
				}

				// 우측 하단 버튼 깜빡이......
				if (lockedNotification == null && ctrl.bFixed && bBlinkBtn == true && ctrl.notification.btnID == 1001) {
					// The overlay shows during the last 500 ms of each second, so it blinks once
					// per second.
					if ((System.currentTimeMillis() % 1000) > 500)
						png.drawGeneralImage(g, 8, 26, ctrl.x, ctrl.y);
				}
			}
			// 제목은 언제나 보이도록.....
			drawTitle(g);
			scroll.draw(g);
		} else {
			// In every non-idle state the chosen button is skipped in the loop and drawn last,
			// after darkenScreen, so it stays above the dimmed row.
			CtrlButton btn = (CtrlButton) child.get(nSelect);
			// Places the button and starts a 300 ms move using xDest/yDest and the saved position
			// less xScroll, then waits in state 2.
			if (nSelectAniState == 1) {
				btn.x = xDest;
				btn.y = yDest;
				btn.move(xSaved - xScroll, ySaved, 300);
				nSelectAniState = 2;
			}
			g.reserveClip();
			g.setClip(this);
			// 버튼 그리기
			for (int i = 0; i < child.size(); i++) {
				if (nSelect == i)
					continue;

				Ctrl ctrl = child.get(i);
				int px = -scroll.nScroll;
				if (ctrl.bFixed)
					px = 0;
				// 잠긴 영역은 회색으로 그린다.
				if (ctrl.nReservedValue[1] == 1)
					g.setCopyPaintGrayscale();
				ctrl._draw(g, ctrl.x + px, ctrl.y);
				g.resetColorFillter();
				if (!var_.m_bChallenge) {
					if (ctrl.nReservedValue[0] == 100)
						png.drawGeneralImage(g, 8, 27, ctrl.x + px - 20, ctrl.y - 30);
					else if (ctrl.nReservedValue[0] == 200)
						png.drawGeneralImage(g, 8, 28, ctrl.x + px - 20, ctrl.y - 30);
				}
				// 우측 하단 버튼 깜빡이......
				if (lockedNotification == null && ctrl.bFixed && bBlinkBtn == true && ctrl.notification.btnID == 1001) {
					if ((System.currentTimeMillis() % 1000) > 500)
						png.drawGeneralImage(g, 8, 26, ctrl.x, ctrl.y);
				}
			}
			// 제목은 언제나 보이도록.....
			drawTitle(g);
			scroll.draw(g);

			theApp.darkenScreen(g, 50);
			if (nSelectAniState == 2) {

				long nT = System.currentTimeMillis() - btn.tMoveStart;
				// The frame grows from 60 to 120 over the move time: with nT 150 and moveAniTime
				// 300, nR = 60*150/300 + 60 = 90. The controls appear once nR passes 120, after
				// the move ends.
				int nR = (int) ((120 - 60) * nT / btn.moveAniTime) + 60;
				theMisc.drawPopupFrame(g, GameView.cx + 120, GameView.cy, 0, 0, nR + 20, 2);

				if (bCloseBtn == false && nR > 120) {
					// 조작 버튼.......
					CtrlButton _btn = new CtrlButton(GameView.cx + 265, 80, png.prepareImages(8, 1));
					_btn.setNotify(new CtrlNotify(this, 10000));
					buttons.addChild(_btn);

					CtrlButton _btn1 = new CtrlButton(GameView.cx + 120 - 65, GameView.cy + 160, png.prepareImages(8, 5));
					_btn1.setNotify(new CtrlNotify(this, 10001));
					buttons.addChild(_btn1);

					bCloseBtn = true;

					// 언어에 따라 글꼴 종류를 달리한다.
					g.setFontBgColor(-1);
					theText.setText(stageData.getAreaText(nSelect * 10), false);

					CtrlRichTextBox box;
					if (GameView.isKoeanLanguage()) {
						box = new CtrlRichTextBox(theText, 0, GameView.cx + 120 - 185, GameView.cy - 100, 390, 240, true);
					} else if (GameView.isJapaneseLanguage()) {
						box = new CtrlRichTextBox(theText, 2, GameView.cx + 120 - 185, GameView.cy - 100, 390, 240, true);
					} else {
						box = new CtrlRichTextBox(theText, 1, GameView.cx + 120 - 185, GameView.cy - 100, 390, 240, true);
					}
					box.scroll.clr = 0x00FFFFFF;
					box.bViewGuideArrow = true;
					buttons.addChild(box);
				}
				buttons.draw(g);
			} else if (nSelectAniState == 3) {
				// Starts the 300 ms move between the scroll-adjusted saved position and
				// xDest/yDest; state 4 then waits for bMove to clear.
				btn.x = xSaved - scroll.nScroll;
				btn.y = ySaved;
				btn.move(xDest, yDest, 300);
				nSelectAniState = 4;
			}

			if (btn.nReservedValue[1] == 1)
				g.setCopyPaintGrayscale();
			btn.draw(g);
			g.resetColorFillter();
			g.recoverClip();
		}
		procNotification();
	}

	void drawTitle(Graphics g) {
		// 최초 3개 영역 이내 일 때는 표시할 필요가 없다.
		if (nAreaCount > 3) {
			// Arrow alpha pulses on a 2-second cycle. The left arrow shows only when nScroll is
			// above 0, and the right arrow only while it is below nMaxScroll.
			long nT = System.currentTimeMillis() % 2000;
			double nR = Math.abs(MathExt.sin((180 * nT / 2000)));
			g.setAlpha((int) (255 * nR));
			if (scroll.nScroll > 0)
				png.drawGeneralImage(g, 8, 3, 10, GameView.cy, 6);
			if (scroll.nScroll < scroll.nMaxScroll)
				png.drawGeneralImage(g, 8, 4, GameView.ASW - 10, GameView.cy, 10);
			g.setAlpha(255);
		}
		png.drawGeneralImage(g, 8, 15, 10, 15);
	}

	public boolean onPressed(int x, int y) {
		// Locks scroll.sync, as onReleased does. When idle it records the child hit at
		// scroll-adjusted x and still passes the press to the scroller; in state 2 only the popup
		// controls receive input.
		synchronized (scroll.sync) {
			if (nSelectAniState == 0) {
				nPressed = -1;
				if (inRect(x, y)) {
					for (int i = 0; i < child.size(); i++) {
						Ctrl ctrl = child.get(i);
						if (ctrl.onPressed(calcPoint(ctrl, x, xScroll), y)) {
							nPressed = i;
							break;
						}
					}
				}
				scroll.onPressed(x, y);
			} else {
				if (nSelectAniState == 2) {
					return buttons.onPressed(x, y);

				}
			}
			return false;
		}
	}

	public boolean onDragged(int x, int y) {
		if (nSelectAniState == 0) {
			scroll.onDragged(x, y);
		} else if (nSelectAniState == 2) {
			buttons.onDragged(x, y);
		}
		return false;
	}

	public boolean onReleased(int x, int y) {
		synchronized (scroll.sync) {
			if (nSelectAniState == 0) {
				scroll.onReleased(x, y);
				for (int i = 0; i < child.size(); i++) {
					CtrlButton btn = (CtrlButton) child.get(i);
					// If the scroller moved, y becomes -100 so that no button accepts the release.
					int _x = calcPoint(btn, x, xScroll);
					// 스크롤 중이었다면 버튼이 눌리지 않도록 한다.
					if (btn.onReleased(_x, (scroll.isMoved(x) == true) ? -100 : y)) {
						if (null != notification)
							notification.ctrlNotified();
						// Area buttons (IDs below 900) are handled here; fixed buttons are left to
						// procNotification.
						if (btn.notification.btnID < 900) {

							try
							{
								// ENABLE_MAP is read as an integer from the app-private file
								// enableDownload.txt. Any failure, such as a missing file or
								// non-numeric text, sets it to 6, and areas above it show question
								// 13.
								FileInputStream inFs = (new ContextWrapper(GameView.mContext)).openFileInput("enableDownload.txt") ;
								byte[] data = new byte[inFs.available()];
								inFs.read(data);
								inFs.close();
								String tempString = new String(data);
								theCommon.ENABLE_MAP = Integer.valueOf(tempString);
							}
							catch(Exception ex)
							{
								theCommon.ENABLE_MAP = 6;
							}
							if (nPressed > theCommon.ENABLE_MAP) {
								// 차단 메시지
								theApp.LoadQuestion(13);
								theCommon.nScene = 1;
							} else {
								if (btn.nReservedValue[1] == 1) {
									if (var_.m_bChallenge)
										theApp.LoadQuestion(71);
									else
										theApp.LoadQuestion(14);
									theCommon.nScene = 1;
								} else {
									// Challenge mode skips the popup and starts play in the area
									// at once; nNotificationID is cleared so procNotification does
									// nothing more with this press.
									if (var_.m_bChallenge) {
										nSelect = nPressed;
										theCommon.nCurrentArea = nSelect;
										// 바로 게임 진행한다.
										theCommon.nScene = 10;
										nNotificationID = -1;
									} else {
										xSaved = btn.x;
										ySaved = btn.y;
										nSelect = nPressed;
										nSelectAniState = 1;

										bCloseBtn = false;
									}
								}
							}
						}

						nPressed = -1;
						return true;
					}
				}
				nPressed = -1;
			} else if (nSelectAniState == 2) {
				return buttons.onReleased(x, y);
			}
			return false;
		}
	}

	/**
	 * IDs of 900 and up: 10000 closes the popup, but only from state 2. 10001 starts play in area
	 * nSelect, and any other ID, such as 999 or 1001, becomes the next scene. Lower IDs are only
	 * cleared.
	 */
	public void procNotification() {
		if (nNotificationID != -1) {
			theSound.playSound(3, false, 0);
			if (nNotificationID >= 900) {
				if (nNotificationID == 10000) {
					// 특수 버튼 처리
					if (nSelectAniState == 2)
						nSelectAniState = 3;
				} else if (nNotificationID == 10001) {
					theCommon.nCurrentArea = nSelect;
					theCommon.nScene = 10;
				} else {
					theCommon.nScene = nNotificationID;
				}
			}
			nNotificationID = -1;
		}
	}
}
