/*
 * Shows the challenge result as a three-step sequence driven by draw. Step 0 records the start
 * time. Step 1 bounces the result panel in and, after 500 ms, adds two buttons (IDs 10 and 20).
 * Step 2 draws the five challenge scores, the total, the gained exp and the buttons, and sends a
 * pressed button's ID to nScene.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlRankResult extends CtrlScene {
	int nCurStar=0, nOld=-1;
	long tAni;
	int nScene=0;
	@Override
	void prepare() {
		removeAllChild();
		bClipping = false;
	}

	void reset() {
	}
	@Override
	public void draw(Graphics g) {
		switch(nScene){
		case 0:
			tAni = System.currentTimeMillis();
			nScene=1;
			break;
		case 1:
			Image img=png.prepareImages(26, 10);
			int wid = img.bmp.getWidth();
			// The bounce width never drops below half the image width.
			int nW = calcBounceEff(300, tAni, wid, 30);
			if(nW<wid/2) nW=wid/2;
			img.forceWidth(nW);
			img.drawScaled(g, GameView.cx, GameView.cy, 3);

			// The buttons are added once, because the state moves to 2 in the same step.
			if(System.currentTimeMillis()-tAni>500){
				CtrlButton btn=null;
				btn = new CtrlButton(GameView.cx-180, GameView.cy+182, png.prepareImages(32, 3));
				btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
				btn.setNotify(new CtrlNotify(this, 10));
				addChild(btn);

				btn = new CtrlButton(GameView.cx-6, GameView.cy+182, png.prepareImages(26, 31));
				btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
				btn.setNotify(new CtrlNotify(this, 20));
				addChild(btn);

				tAni = System.currentTimeMillis();
				nScene=2;
			}
			break;
		case 2:
			png.drawGeneralImage(g, 26, 10, GameView.cx, GameView.cy, 3);
			g.setColor(0x000000);
			// Score rows are 40 px apart starting at cy-96; the total uses the sixth row, at
			// cy+104.
			for(int i=0;i<5;++i)
				theMisc.drawNumber(g, png.prepareImages(26, 11),
						GameView.cx+210, GameView.cy-96+i*40,
						16, 20, def.getProtectData(theCommon.map.nChallengeScore[i]),
						24);
			theMisc.drawNumber(g, png.prepareImages(26, 11),
					GameView.cx+210, GameView.cy-96+200+0,
					16, 20, def.getProtectData(theCommon.map.nTotalScore),
					24);
			CtrlClearGame._drawObtainExp(g, GameView.cx-170, GameView.cy+150,
					theCommon.map.nTotalScore/Map.nChallengeData[13]);

			super.draw(g);
			procNotification();
			break;
		default:
			break;
		}
	}

	public void procNotification(){
		if(nNotificationID!=-1){
			// The pressed button's ID (10 or 20) becomes the next scene.
			theCommon.nScene=nNotificationID;
			nNotificationID=-1;
		}
	}
}
