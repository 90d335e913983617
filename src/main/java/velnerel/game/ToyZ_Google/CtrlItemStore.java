/*
 * Builds an item store screen and turns button taps into scene changes. prepare() creates a close
 * button with id 999, a 3x3 grid of item buttons with ids 0–8 and one more button with id 9. Each
 * draw() paints the background, the two item counters and the block points, then the children. It
 * then handles any pending nNotificationID. Ids below 100 store the item in theCommon.nBuyItemType
 * and go to scene 100; larger ids become the scene number directly.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;

public class CtrlItemStore extends CtrlScene{
	int sx=25;
	int sy=115;
	
	Ctrl ctrlSelected =  null;
	@Override
	void prepare()
	{
		removeAllChild();
		
		CtrlButton ctrl = new CtrlButton(GameView.ASW-98, 5, png.prepareImages(8,2));
		ctrl.setNotify(new CtrlNotify(this, 999));
		ctrl.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(ctrl);
		
		CtrlButton btn = null;
		
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// i picks the column (x = i*200+20) and j the row. For example, i=1, j=2 gives idx
				// 5 at x 220, y sy+336, using image idx+13 = 18.
				int idx = i * 3 + j;
				// Korean and Japanese both use image set 33; every other language uses set 18.
				if (GameView.isKoeanLanguage()){
					btn = new CtrlButton(i * 200 + 20, sy + 76 + j * 130,	png.prepareImages(33, idx+13));
				}else if(GameView.isJapaneseLanguage()){
					btn = new CtrlButton(i * 200 + 20, sy + 76 + j * 130,	png.prepareImages(33, idx+13));
				}
				else{
					btn = new CtrlButton(i * 200 + 20, sy + 76 + j * 130,	png.prepareImages(18, idx+13));
				}
				btn.setNotify(new CtrlNotify(this, idx));
				btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
				addChild(btn);
			}
		}
	
		if(GameView.isKoeanLanguage()){
			btn = new CtrlButton(675, sy+400, png.prepareImages(33, 12));	
		}
		else if(GameView.isJapaneseLanguage()){
			btn = new CtrlButton(675, sy+400, png.prepareImages(33, 12));	
		}
		else{
			btn = new CtrlButton(675, sy+400, png.prepareImages(18, 12));	
		}
		btn.setNotify(new CtrlNotify(this, 9));
		btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		setBounds(0, 0, GameView.ASW, GameView.ASH);	
		bClipping=false;
	}
	void reset()
	{
		
	}
	@Override
	public void draw(Graphics g) 
	{
		//-- BG
		png.drawGeneralImage(g, 18, 4, 0, 0);

		png.drawGeneralImage(g, 33, 9, 4,59);
		for (int i=0; i<3; i++)
		{
			png.drawGeneralImage(g, 18, 11,639-62+sx, 96);
		}
		
		for (int i=0; i<2; i++)
		{
			// i=0 draws at x 227 with the extra 10 px shift and shows nItemSkill; i=1 draws at x
			// 436 and shows nItemContinue.
			int nX = 227+209*i;
			int nShiftX = 0; //0 스킬 1 컨티뉴
			if (i==0) nShiftX = 10;
			theMisc._drawNumber(g, png.prepareImages(18, 7), nX+22+43+nShiftX,64, 24, 36, def.getProtectData(i==0?theCommon.nItemSkill : theCommon.nItemContinue), 24,17);
		}

		theMisc.drawMyBlockPoint(g, null, def.getProtectData(theCommon.nBlockPoint), GameView.cx+330, 25, 24);
		// Children are drawn before notifications are handled, so a tapped button still shows this
		// frame.
		super.draw(g);
		procNotification();
	}
	
	
	@Override
	public void procNotification()
	{
		if(nNotificationID!=-1)
		{
			theSound.playSound(3, false, 0);
			// For example, item button 4 sets nBuyItemType 4 and scene 100, while the close
			// button's 999 becomes scene 999.
			if (nNotificationID<100)
			{			
				theCommon.nBuyItemType = nNotificationID; 		
				theCommon.nScene=100;
			}
			else
					theCommon.nScene=nNotificationID;
			// Resetting to -1 makes each tap act only once.
			nNotificationID=-1;
		}
		
	}
}
