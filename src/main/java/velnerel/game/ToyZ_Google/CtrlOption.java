/*
 * Shows the options overlay. prepare rebuilds the children in a fixed order: BGM and FX sliders at
 * indices 0 and 1, a close button (999), two video-ad buttons sharing ID 899, and button 900 only
 * outside a stage. Only one ad button is visible at a time, following var_.m_bVideoShow. Each draw
 * paints the backdrop (the live map during a stage, otherwise a static image), draws the children,
 * copies the slider rates into the sound volumes, and then handles the notification recorded by
 * btnNotified.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.defkey;

public class CtrlOption extends CtrlScene {
	public CtrlButton AdVideobtn;
	public CtrlButton AdNowVideobtn;
	@Override
	void prepare() {
		removeAllChild();
		Image img;
		final int iy = GameView.cy - 80;

		// Slider 0 starts at the BGM volume and slider 1 at the FX volume; their notify IDs 0 and
		// 1 equal their child indices.
		for(int i=0; i<2; ++i){
			CtrlScrollBar s;
			if(i==0){
				img = png.prepareImages(13, 13);
				s = new CtrlScrollBar(img,png.prepareImages(13, 14),png.prepareImages(13, 7),i==0?theSound.nBGM:theSound.nFX);
				s.SetAddPos(14,13);
			}else{
				img = png.prepareImages(13, 6);
				s = new CtrlScrollBar(img,png.prepareImages(13, 5),png.prepareImages(13, 15),i==0?theSound.nBGM:theSound.nFX);
				s.SetAddPos(14,13);
			}
			s.setBounds(GameView.cx-170, iy+i*145, (int)img.getWidth(), (int)img.getHeight());
			s.setNotify(new CtrlNotify(this,i));
			addChild(s);
		}

		CtrlButton btn = new CtrlButton(GameView.cx+155+45,GameView.cy-150-80,png.prepareImages(13, 9));
		btn.setNotify(new CtrlNotify(this, 999));
		btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
			// Both ad buttons share one position and ID 899; visibility decides which one is seen
			// and pressed.
			AdVideobtn = new CtrlButton(GameView.cx-170,GameView.cy+98,png.prepareImages(33, 5));
			AdVideobtn.setNotify(new CtrlNotify(this, 899));
			AdVideobtn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
			addChild(AdVideobtn);
	
			AdNowVideobtn = new CtrlButton(GameView.cx-170,GameView.cy+98,png.prepareImages(33, 4));
			AdNowVideobtn.setNotify(new CtrlNotify(this, 899));
			AdNowVideobtn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
			addChild(AdNowVideobtn);
			
			if(var_.m_bVideoShow){
				AdNowVideobtn.bVisible=false;
				AdVideobtn.bVisible=true;
			}
			else{
				AdNowVideobtn.bVisible=true;
				AdVideobtn.bVisible=false;
			}
		
		// Button 900 is added only when no stage is being played.
		if(!theCommon.bPlayingStage){
			btn = new CtrlButton(GameView.cx-115,GameView.cy+160,png.prepareImages(13, 10));
			btn.setNotify(new CtrlNotify(this, 900));
			btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
			addChild(btn);
		}
		bClipping=false;
	}
	
	/**
	 * Flips the ad flag, swaps which button is visible, and saves the new setting.
	 */
	void ToggleVideoBtn(){
		if(var_.m_bVideoShow){
			var_.m_bVideoShow = false;
			AdNowVideobtn.bVisible=true;
			AdVideobtn.bVisible=false;
		}else{
			var_.m_bVideoShow = true;
			AdNowVideobtn.bVisible=false;
			AdVideobtn.bVisible=true;
		}
		var_.saveVideoAd();
	}

	void reset() {
	}

	@Override
	public void draw(Graphics g) {

		if(!theCommon.bPlayingStage){
			png.drawGeneralImage(g, 0, 0, 0,0, 20);
			theApp.darkenScreen(g, 50);
		}else{
			theCommon.map.gogogo(g);
			theApp.darkenScreen(g, 50);
		}

		if(!theCommon.bPlayingStage){
			png.drawGeneralImage(g, 13, 12, GameView.cx, 110, 3);
		}
		png.drawGeneralImage(g, 13, 8, GameView.cx, GameView.cy, 3);


		super.draw(g);
		// Relies on prepare adding the sliders first, so children 0 and 1 are always the sliders.
		for(int i=0; i<2; ++i){
			CtrlScrollBar s = (CtrlScrollBar) getChildAt(i);
			if(i==0) theSound.nBGM = s.rate;
			else theSound.nFX = s.rate;
		}

		g.setFontColor(0xFFFFFF, -2);
		g.setFontSize(24);
		if(TD.g_GameView.isJapaneseLanguage())
			g.drawString(GameView.mContext.getString(R.string.strVideoAD), GameView.cx+54 , GameView.cy+148, 33);
		else
			g.drawString(GameView.mContext.getString(R.string.strVideoAD), GameView.cx+6 , GameView.cy+148, 33);	
		g.setFontSize(defkey.FONT_SIZE);

		procNotification();
	}

	public void procNotification(){
		// After toggling, 899 still passes through the block below like any other ID.
		if(nNotificationID==899) {
			Log.d("devTest","procNotification nNotificationID = "+nNotificationID);
			ToggleVideoBtn();
		}
		
		if(nNotificationID!=-1){
			// IDs 0 and 1 come from the sliders, whose rates were already copied during draw; any
			// other ID becomes the next scene.
			if(nNotificationID<2) theSound.setAllVolume();
			else theApp.theCommon.nScene=nNotificationID;
			nNotificationID=-1;
		}
	}
	
	/**
	 * Only records the ID; the action runs in procNotification during the next draw.
	 */
	public void btnNotified(int nBtnID){

		if(nBtnID==899) {
			Log.d("devTest","btnNotified nBtnID = "+nBtnID);
		}
		nNotificationID = nBtnID;
	}
}
