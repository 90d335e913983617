/*
 * Shows a tower information popup through nScene. State 0 records the start time. State 1 draws
 * the panel image with a bounce-width effect, and after 500 ms adds a rich text box and a confirm
 * button with ID 999. State 2 draws the panel, a header chosen by nType and the tower portrait,
 * then the children. Its procNotification forwards the button ID as theCommon.nScene.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlTowerInfo extends CtrlScene {

	int nType = 0;
	int nCurStar = 0;

	long tAni;
	String strTitle, strExplain;
	int nScene = 0;

	void prepare() {
		removeAllChild();
	}

	void reset() {

	}

	
	
	
	public void draw(Graphics g) {
		switch (nScene) {
		case 0:
			tAni = System.currentTimeMillis();
			nScene = 1;
			break;
		case 1: {
			Image img = Ctrl.png.prepareImages(12, 0);
			
			int imgW = img.bmp.getWidth();
			
			int nW = calcBounceEff(300, tAni
							, imgW
							, 30
							 );
			
			// The animated width is clamped to at least half the image width so the panel never
			// collapses.
			if (nW < imgW/2) nW = imgW/2;
			
			img.forceWidth(nW);
			
			img.drawScaled(g, GameView.cx, GameView.cy, Graphics.HCENTER | Graphics.VCENTER);

			
			if (System.currentTimeMillis() - tAni > 500) {
				// 텍스트 그리기
				g.setFontBgColor(0xFFFFFFFF);
				
				// The two branches differ only in the text chunk read: 12 for nType 2, 11
				// otherwise.
				if ( nType == 2) {
					theText.read(0, 12);
					CtrlRichTextBox ctrl = new CtrlRichTextBox(theText, theCommon.nShowTower
						, GameView.cx +10, GameView.cy -100, 240, 240	//nWidth, nHeight
						, true);
					ctrl.bViewGuideArrow = true;
					ctrl.scroll.clr = 0;
					
					addChild(ctrl);
				} else {
					theText.read(0, 11);
					CtrlRichTextBox ctrl = new CtrlRichTextBox(theText, theCommon.nShowTower
						, GameView.cx +10, GameView.cy -100, 240, 240	//nWidth, nHeight
						, true);
					ctrl.bViewGuideArrow = true;
					ctrl.scroll.clr = 0;
					
					addChild(ctrl);
				}
				
				CtrlButton btn = new CtrlButton(GameView.cx + 100, GameView.cy + 155
						, png.prepareImages(12, 1));
				//버튼 멘트부분 이미지에 포함
				
				btn.setNotify(new CtrlNotify(this, 999));
				addChild(btn);

				// Moving to state 2 in the same frame ensures the text box and button are added
				// only once.
				nScene = 2;
			}
		}
		break;
		case 2:
			png.drawGeneralImage(g, 12, 0, GameView.cx, GameView.cy, Graphics.HCENTER | Graphics.VCENTER);
			
			
			png.drawGeneralImage(g, 32, 0 + nType, GameView.cx, GameView.cy - 140,
					Graphics.HCENTER | Graphics.VCENTER);
			
			if (nType == 2) {
				// nType 2 takes its portrait from image set 21 by tower index. Others use set 12
				// offset by 2, past the panel at 0 and the button at 1.
				png.drawGeneralImage(g, 21, theCommon.nShowTower , GameView.cx-125, GameView.cy+10
						, Graphics.HCENTER | Graphics.VCENTER);
			}
			else {
				png.drawGeneralImage(g, 12, theCommon.nShowTower + 2 , GameView.cx-125, GameView.cy+10
						, Graphics.HCENTER | Graphics.VCENTER);
			}

			super.draw(g);
			procNotification();
			break;
		}
	}

	public void procNotification() {
		if (nNotificationID != -1) {
			// The confirm button sends 999, so pressing it sets theCommon.nScene to 999.
			theCommon.nScene = nNotificationID;

			nNotificationID = -1;
		}
	}
}
