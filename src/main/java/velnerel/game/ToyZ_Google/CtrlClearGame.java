/*
 * Plays a result screen as a state machine inside draw, driven by nScene. State 0 stamps the start
 * time, state 1 bounces the panel in and after 500 ms adds two buttons, and state 2 waits 100 ms.
 * State 3 reveals the map's result stars one at a time every 300 ms, with a sound per star, and
 * state 10 draws a different header over the same panel. In the drawing states, procNotification
 * copies a clicked id into theCommon.nScene.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlClearGame extends CtrlScene {

	@Override
	void prepare() {
		removeAllChild();

	}

	void reset() {

	}

	/**
	 * tAni times the current state, nCurStar counts revealed stars, and nOld holds last frame's
	 * count so each star's sound plays once.
	 */
	long tAni;
	int nCurStar = 0;
	int nOld = -1;
	int nScene = 0;
	@Override
	public void draw(Graphics g) {
		switch (nScene) {
		case 0:
			tAni = System.currentTimeMillis();
			nScene = 1;
			break;

		case 1:
			Image img;

			img = png.prepareImages(11, 0);
			int imgW = img.bmp.getWidth();
			// Width is clamped to at least half the image width, so the bouncing panel never draws
			// narrower than that.
			int nW = calcBounceEff(300, tAni, imgW, 30);

			if (nW < imgW / 2)
				nW = imgW / 2;

			img.forceWidth(nW);
			img.drawScaled(g, GameView.cx, GameView.cy, 3);

			if (System.currentTimeMillis() - tAni > 500) {
				CtrlButton btn;

				// 버튼 생성
				for (int i = 0; i < 2; i++) {
					addChild(btn = new CtrlButton(GameView.cx - 180 + i * 230,
							GameView.cy + 110, png.prepareImages(11,
									3 + i)));
					btn.setNotify(new CtrlNotify(this, 10 + i));

				}
				tAni = System.currentTimeMillis();
				nScene = 2;
			}
			if(nScene == 10){
				theSound.playSound(33, false,0);
			}
			
			break;
		case 2:
			if(System.currentTimeMillis() - tAni > 100){
				nScene = 3;
				tAni = System.currentTimeMillis();
			}
			
			png.drawGeneralImage(g, 11, 0, GameView.cx, GameView.cy, 3);

			png.drawGeneralImage(g, 11, 12, GameView.cx, GameView.cy
					- 160, 17);

			super.draw(g);
			drawObtainExp(g, GameView.cx - 150, GameView.cy + 65);

			procNotification();
			
			break;
		case 3:
			int dx, dy;
			dx = GameView.cx - 120;
			dy = GameView.cy - 10;

			long nT;
			png.drawGeneralImage(g, 11, 0, GameView.cx, GameView.cy, 3);

			png.drawGeneralImage(g, 11, 12, GameView.cx, GameView.cy
					- 160, 17);

			nT = System.currentTimeMillis() - tAni;

			int nStar;

			nStar = theApp.theCommon.map.nResultStar;

			// Fewer stars shift the row right to keep it centered, 57 pixels per missing star with
			// stars 114 apart; e.g. 2 stars give nAddStar = −62 + 114 = 52.
			switch (nStar)
			{
			case 1:
				nAddPosStar = 171;
				break;
			case 2:
				nAddPosStar = 114;
				break;
			case 3:
				nAddPosStar = 57;
				break;
			case 4:
				nAddPosStar = 0;
				break;
			}
			
			nAddStar = -62;
			nAddStar += nAddPosStar;
			
			// Every 300 ms one more star is counted, up to nStar, and the timer restarts.
			if (nT > 300) {


				// 애니메이션 결과에 따른 변경
				if (++nCurStar > nStar) {
					nCurStar = nStar;
				}

				tAni = System.currentTimeMillis();
			} else {
				// The next star pops in, scaled for the first 200 ms, over effect frame nC + 9,
				// where nC = nT / 100 runs 0 to 3; index 3 uses image 1 and the others image 2.
				if (nCurStar < nStar) {
					int nC;
					final int nAniTime = 100;

					nC = (int) (nT / nAniTime);
					
					if (nCurStar == 3) {
						if (nT < 200) {
							png.drawGeneralImageScaled(g, 11, 1, nAddStar + dx + nCurStar * 114, dy, 180, 160, 3);
						} else {
							png.drawGeneralImage(g, 11, 1, nAddStar + dx + nCurStar * 114, dy, 3);
							
						}
					} else {
						if (nT < 200) {
							png.drawGeneralImageScaled(g, 11, 2,  nAddStar + dx + nCurStar * 114, dy, 180, 160, 3);

						} else {
							png.drawGeneralImage(g, 11, 2,  nAddStar + dx + nCurStar * 114, dy, 3);
							
						}
					}

					png.drawGeneralImage(g, 11, nC + 9, nAddStar + dx + nCurStar * 114, GameView.cy, 3);
				}
			}
			for (int i = 0; i < 4; i++) {
				if (nCurStar > i) {
					if (i == 3)
						png.drawGeneralImage(g, 11, 1, nAddStar + dx + i * 114, dy, 3);
					else
						png.drawGeneralImage(g, 11, 2, nAddStar + dx + i * 114, dy, 3);
				}
			}

			super.draw(g);
			drawObtainExp(g, GameView.cx - 150, GameView.cy + 65);

			// The sound plays when the count changes, skipping the final value, so 3 stars play
			// 22, 23 and 24.
			if (nCurStar != nOld && nCurStar < nStar) {
				theSound.playSound(22 + nCurStar, false,10);
			}

			nOld = nCurStar;

			procNotification();
			break;
		case 10:
			png.drawGeneralImage(g, 11, 0, GameView.cx, GameView.cy, 3);

			png.drawGeneralImage(g, 11, 15, GameView.cx, GameView.cy
					- 160, 17);

			super.draw(g);
			drawObtainExp(g, GameView.cx - 150, GameView.cy + 65);

			procNotification();
			break;
		}
		
		
	}
	int nAddStar = -62;
	int nAddPosStar = 0;
	/**
	 * The Korean layout moves the label 30 pixels right and the number 20 pixels left compared
	 * with the other layout.
	 */
	static void drawObtainExp(Graphics g, int dx, int dy) {
		_drawObtainExp(g, dx, dy, theApp.theCommon.nObtainPoint);
	}

	static void _drawObtainExp(Graphics g, int dx, int dy, int nbonus) {

		// 획득 경험치 및 보유 포인트
		if (GameView.isKoeanLanguage()) {
			png.drawGeneralImage(g, 11, 6, dx + 30, dy - 2);
			theMisc.drawNumber(g, png.prepareImages(11, 8), dx
					+ 200, dy, 25, 25, nbonus, 20);
		} else {
			png.drawGeneralImage(g, 11, 6, dx, dy);
			theMisc.drawNumber(g, png.prepareImages(11, 8), dx
					+ 220, dy, 25, 25, nbonus, 20);
		}
	}

	@Override
	public void procNotification() {
		// Clearing the id after copying makes each click change the scene once.
		if (nNotificationID != -1) {
			theCommon.nScene = nNotificationID;
			nNotificationID = -1;
		}
	}
}
