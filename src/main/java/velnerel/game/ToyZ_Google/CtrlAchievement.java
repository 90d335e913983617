/*
 * Shows the achievement screen: a fixed exit button, a 5 by 5 grid of achievement buttons, and a
 * text box describing the selected entry. prepare builds the buttons and loads the first entry. A
 * release picks a new entry and sets bReadInfo. The next draw then reloads the text, paints
 * unearned entries in grayscale, marks earned ones and the current selection, and runs
 * procNotification.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlAchievement extends CtrlScene
{
	String strInfo;	
	String strInfoTitle;	
	final int INFOBOX_W = 320;

	final int FIXED_BTN_CNT = 1;
	int nReward = 0;
	boolean bReadInfo = false;
	Ctrl ctrlSelected = null;
	long tInfoBox = 0;
	int nOldSel = -1;
	
	@Override
	void prepare()
	{
		removeAllChild();
		
		// ID 999 is the exit button. It is fixed, so draw ignores scrolling for it.
		CtrlButton btn = new CtrlButton(GameView.ASW-88, 15, png.prepareImages(8, 2));
		btn.bFixed = true;
		btn.setNotify(new CtrlNotify(this, 999));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;

		addChild(btn);
		
		Image img = png.prepareImages(16, 1);
		int sx = 10;
		int sy = 98;
		int _x = sx;
		int _y = sy;
		for(int i = 0; i < 5; i++) {
			for(int j = 0; j < 5; j++) {
				// Grid IDs run 0 to 24 row by row. The same ID selects the foreground image and
				// the achievement checked by isAchieve. Columns step by image width plus 4 and
				// rows by height minus 4, so rows overlap by 4 pixels.
				int idx = i*5+j;
				btn = new CtrlButton(_x, _y, img);
				btn.setFGImage(png.prepareImages(17, idx));
				btn.setNotify(new CtrlNotify(this, idx));				
				addChild(btn);
				_x += (int)(img.getWidth()+4);
			}
			_y += (int)(img.getHeight()-4);
			_x = sx;
		}
		setBounds(0, 0, GameView.ASW, GameView.ASH);
		
		nSelected = 0;
		nOldSel = 0;
		tInfoBox = System.currentTimeMillis();
		readInfo();		
	}
	/**
	 * The selected ID picks the scene in the text source. Its first line becomes the title, the
	 * whole scene text the description, and its first integer argument the reward.
	 */
	void readInfo() {
		theText.read(0, 3);
		theText.readScene(nSelected);
		strInfoTitle = theText.readNextLine();
		strInfo = theText.readWholeSceneText();
		nReward = theText.getIntArg(0);
	}
	void reset() { ; }

	@Override
	public void draw(Graphics g)
	{
		// Text is reloaded here rather than in onReleased, and only when a release changed the
		// selection.
		if(bReadInfo) {
			readInfo();
			
			tInfoBox = System.currentTimeMillis();
			bReadInfo = false;
		}
		png.drawGeneralImage(g, 16, 7, 0, 0);
		for(int i = 0; i < child.size(); i++) {
			Ctrl ctrl = child.get(i);
			if(ctrl.bFixed) {
				ctrl.draw(g);
			}
			else {
				g.reserveClip();
				// Scrolling children are drawn at their position minus the scroll offsets, with
				// the clip saved before and restored after.
				int dx = ctrl.x - xScroll, dy = ctrl.y - yScroll;
				// 미달성 업적은 흑백으로 표시
				if(!(ctrl.bFixed) && !theCommon.isAchieve(ctrl.notification.btnID))
				{
					g.setCopyPaintGrayscale();
				}
				ctrl._draw(g, dx, dy);
				g.resetColorFillter();
				if(ctrl.notification.btnID == nSelected)
				{
					ctrlSelected = ctrl;
				}
				g.recoverClip();
			}
		}
		if(ctrlSelected != null){
			png.drawGeneralImage(g, 16, 6, ctrlSelected.x - xScroll + ctrlSelected.w/2, 
				 ctrlSelected.y - yScroll + ctrlSelected.h/2, 3);
		}
		// A second pass puts the earned marker above every button, 25 px right and 16 px down from
		// each earned button's corner.
		for(int i = 0; i < child.size(); i++) {
			Ctrl ctrl = child.get(i);
			if(!(ctrl.bFixed) && theCommon.isAchieve(ctrl.notification.btnID))
			{
				png.drawGeneralImage(g, 16, 4, ctrl.x - xScroll + 100-75, 
					ctrl.y - yScroll + 16, 36);
			}
		}
		
		drawInfoBox(g);

		procNotification();
	}

	void drawInfoBox(Graphics g) {
		int nW = INFOBOX_W;
		int yBox = 135;

		g.setFontColor(0x00ffff00, -2, 0x00808080);
		
		int _y = 0;
		
		// A title wider than the 280 px text width is wrapped. The height drawTextBox returns,
		// less 32, pushes the description and reward down.
		if(g.getStringPixelLength(strInfoTitle) > (nW - 40)) {
			_y = theMisc.drawTextBox(g, strInfoTitle, 
				GameView.ASW-nW+20+10, 
				260, (nW-40));
			_y -= 32;
		}
		else {
			g.drawString(strInfoTitle, GameView.ASW-nW+20+10, 260);
		}
		
		g.setFontColor(0x00ffffff, -2, 0x00808080);
		// n is the description's height, which places the reward line just below it.
		int n = theMisc.drawTextBox(g, strInfo, 				
			GameView.ASW-nW+20+10, yBox + _y + 125 + 40, (nW-40));

		g.setFontColor(0x00ff0000, -2, 0x00808080);
			if(GameView.isKoeanLanguage())
			{
				g.drawString("보상:"+ (nReward), 
					GameView.ASW-nW+20+10, 
					yBox + _y + 125 + n + 40
					);
			}
			else
			{
				g.drawString("Reward:"+ (nReward), 
					GameView.ASW-nW+20+10, 
					yBox + _y + 125 + n + 40
					);			
			}
	}

	/*-------------------- event ----------------------*/

	@Override
	public boolean onPressed(int px, int py) {
		// Every press is consumed, even one outside the scene. nPressed keeps the ID of the first
		// child that accepts it.
		nPressed = -1;
		if(inRect(px, py)) {
			for(int i = 0; i < child.size(); i++) {
				Ctrl ctrl = child.get(i);
				int _px = calcPoint(ctrl, px, xScroll);
				if(ctrl.onPressed(_px, py)) {
					nPressed = ctrl.notification.btnID;
					return true;
				}
			}
			return true;
		}
		return true;
	}
	@Override
	public boolean onReleased(int px, int py) {
		for(int i = 0; i < child.size(); i++) {
			Ctrl ctrl = child.get(i);
			int _px = calcPoint(ctrl, px, xScroll);
			// Only the first child to accept the release acts. The new selection comes from the
			// pressed ID rather than the released button, and text is reloaded only when the
			// selection changed.
			if(ctrl.onReleased(_px, py)) {
				if(notification != null) { notification.ctrlNotified(); }
				
				if(ctrl.notification.btnID == 999)				//퇴출
				{
					nPressed = -1;
				}
				else
				{
					nOldSel = nSelected;
					nSelected = nPressed;

					if(nOldSel != nSelected){
						bReadInfo = true;
					}
				}
				break;
			}
		}
		nPressed = -1;
		return true;
	}
	
	@Override
	public void procNotification() {
		// The ID is cleared afterwards, so each notification plays its sound and takes effect
		// once. Only 900 and 999 change theCommon.nScene.
		if(nNotificationID != -1) {
			theSound.playSound(3, false, 0);

			if(nNotificationID == 900 
				|| nNotificationID == 999)
			{
				Ctrl.theCommon.nScene = nNotificationID;
			}
			
			nNotificationID = -1;
		}
	}
}
