/*
 * Steps through tutorial pictures imgTuto/<n>.jpg one at a time, loading each lazily and freeing
 * it when the next-button notification advances nTutoImgIndex. At index 8 the button is removed.
 * From then on, only a touch in a 200 by 300 area starting 500 px below the control's top sets
 * theCommon.nScene to 8000. Both touch handlers always return true, so no touch falls through past
 * this scene.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlTutorial extends CtrlScene {
	Image tempTutoImage	= null;
	int nTutoImgIndex	= 0;
	CtrlButton btn = null;
	void prepare() {
		theSound.stopAllSounds();
		Map.bTutorial = true;
		removeAllChild();
		tempTutoImage	= null;
		nTutoImgIndex	= 0;
		btn = new CtrlButton(GameView.cx +155+140, GameView.cy-20
				, png.prepareImages(29, 2));
		btn.setNotify(new CtrlNotify(this, 1));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		
		addChild(btn);
		
		bClipping = false;
	}
	
	void reset() {
		
	}
	
	void drawTutoImg(Graphics g){
		if(tempTutoImage== null){
			try{
				// If loading throws, tempTutoImage stays null and the load is retried on the next
				// frame.
				tempTutoImage	= Image.loadAssetsImg("imgTuto/"+nTutoImgIndex+".jpg");
			}catch(Exception e){
				
			}
		}
		g.drawImage(tempTutoImage, 0, 0);
	}
	
	
	
	public void draw(Graphics g) {
		if(nTutoImgIndex < 9) drawTutoImg(g);
		
		super.draw(g);
		procNotification();
	}
	public boolean onPressed(int px, int py) {
		super.onPressed(px, py);
		
		if(nTutoImgIndex == 8){
			int _x = x;
			int _y = y+500;
			int nWidth	= 200;
			int nHeight	= 300;
			if (px > _x && py > _y && _x + nWidth > px
					&& _y + nHeight > py) {
				theApp.theCommon.nScene = 8000;
				return true;
			}
		}
		
		return true;
	}
	public boolean onReleased(int px, int py) {
		super.onReleased(px, py);
		
		return true;
	}
	public void procNotification() {
		if (nNotificationID != -1) {
			// The button sends ID 1; IDs 0 and 1 advance a page, and other IDs are just cleared.
			if(nNotificationID < 2){
				nTutoImgIndex++;
				if(tempTutoImage != null) tempTutoImage.free();
				tempTutoImage = null;
				if(nTutoImgIndex == 8) removeAllChild();
			}
			
			nNotificationID = -1;
		}
		
	}
	
	public void btnNotified(int nBtnID) {
		nNotificationID = nBtnID;
	}
}
