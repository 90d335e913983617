/*
 * Builds and runs the mastery-card screen for one category. prepare creates four fixed controls
 * once: the tab bar, a close button, a reset button and a hidden level-up button. It then drops
 * the previous cards and lays out card buttons from the defMastery table. Each frame, draw applies
 * any pending tab switch, loads the info text for the selected card when flagged, draws the
 * scrolled cards, the info box and the fixed controls, and then handles the pending notification.
 * The touch handlers shift points by the scroll offset and set nSelected, an index into the child
 * list that counts past the FIXED_BTN_CNT fixed controls.
 */
package velnerel.game.ToyZ_Google;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlMastery extends CtrlScene {
	/**
	 * Cost of the next level, kept in def.protectData form; it is recomputed on every drawInfoBox
	 * call.
	 */
	int nLevelupExp;
	int nNeedExp;
	String strInfo, strInfoTitle;
	/**
	 * Current tab, 0..6; prepare maps it to a defMastery row table 0..3.
	 */
	int nCategory=0;
	Scrolling ctrlScroll = new Scrolling(true);
	final int xMargin = 20;
	final int yMargin = 10;
	final int BTN_WIDTH = 125;
	final int BTN_HEIGHT = 115;
	final int TAB_SIZE = 7;
	final int INFOBOX_W = 355;
	/**
	 * The fixed controls sit at child indices 0..3: tab bar, close, reset and level-up; cards
	 * always follow them.
	 */
	final int FIXED_BTN_CNT = 4;
	/**
	 * Filled from text args 4..6 of the selected card's scene.
	 */
	int [] nPreceidSkill = new int[3];
	int nUnlock=0;
	/**
	 * -1 means no tab switch is pending; otherwise it holds the tab that draw should rebuild next.
	 */
	int nReset=-1;
	boolean bReadInfo=false;
	Ctrl ctrlSelected = null;
	long tInfoBox=0;
	int nOldSel = -1;

	void prepare(int nCate){
		nCategory = nCate;
		// The child list is empty only on the first call, so the fixed controls are built once and
		// kept across tab switches.
		if(child.size()==0){

			CtrlTab ctrlTab = new CtrlTab();
			Image[] img = new Image[TAB_SIZE];
			Image[] imgSelected = new Image[TAB_SIZE];
			for(int i=0;i<TAB_SIZE;++i){
				// The last tab uses images 16 and 17 rather than 12 and 13, since this screen uses
				// set 10's images 12 to 15 elsewhere (background, level-up, info box, reset). Tab
				// 2, for example, gets images 4 and 5.
				if(i==TAB_SIZE-1){
					img[i]=png.prepareImages(10, 16);
					imgSelected[i]=png.prepareImages(10, 17);
				}
				else{
					img[i]=png.prepareImages(10, i*2);
					imgSelected[i]=png.prepareImages(10, i*2+1);
				}
			}
			ctrlTab.prepare(8, 115, TAB_SIZE, 64+128, 68, true);
			ctrlTab.setTabImage(img, imgSelected);
			ctrlTab.bFixed = true;
			ctrlTab.nSelected = nCategory;
			addChild(ctrlTab);

			Image btnImg = png.prepareImages(8, 2);
			int btnX = GameView.ASW-91;
			CtrlButton btn = new CtrlButton(btnX,10, btnImg);
			btn.bFixed=true;
			btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
			btn.setNotify(new CtrlNotify(this, 999));
			addChild(btn);

			btnImg = png.prepareImages(10, 15);
			// The reset button sits just left of the close button, with a 2 px gap.
			CtrlButton btnReset = new CtrlButton(
					btnX-(int)(btnImg.getWidth()+2.0F),
					15, btnImg);
			btnReset.bFixed=true;
			btnReset.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
			btnReset.setNotify(new CtrlNotify(this, 900));
			addChild(btnReset);

			btnImg = png.prepareImages(10, 13);
			CtrlButton btnLevelUp = new CtrlButton(
					GameView.ASW-INFOBOX_W+105,
					GameView.ASH-(int)btnImg.getHeight()-12, btnImg);
			btnLevelUp.CTRL_ID=2000;
			btnLevelUp.bFixed=true;
			// Starts hidden; draw shows it once readInfo has run, and draws it after the info box
			// so it sits on top.
			btnLevelUp.bVisible=false;
			btnLevelUp.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
			btnLevelUp.setNotify(new CtrlNotify(this, 6000));
			addChild(btnLevelUp);
		}//end of if

		//remove trash data
		bClipping = false;
		// Removes the previous category's cards and keeps the four fixed controls.
		while(child.size()>FIXED_BTN_CNT){ child.remove(child.size()-1); }

		int []cGap = { 15, 93, -45, -45 }; //tab level gap in px

		int px=220, py=70+10;	//start position in px.
		int maxX=0;
		int tabIndex = nCategory;
		// Categories 2 to 5 share table 2 and category 6 uses table 3, so cGap and defMastery are
		// indexed only by 0..3.
		if(tabIndex==2||tabIndex==3||tabIndex==4||tabIndex==5) tabIndex = 2;
		else if(tabIndex==6) tabIndex=3;
		theCommon.map.readGameData(1001);
		int nLength = theCommon.defMastery[tabIndex].length;
		System.out.printf("nLength = " + nLength);

		for(int i=0;i<theCommon.defMastery[tabIndex].length;++i){
			// Each row has two halves: the first holds card codes and the second holds image
			// indexes, so midLength+j pairs with j.
			int midLength =theCommon.defMastery[tabIndex][i].length/2;
			int nOffset=0;
			for(int j=0;j<midLength;++j){
				int _x, _y;
				// A zero code is an empty slot; no button is made, but later columns keep their
				// positions.
				if(theCommon.defMastery[tabIndex][i][j]==0) continue;
				// Columns are 145 px apart; column 2, for example, gives 220+10+290 = 520.
				_x = px+10+j*(120+25);
				_y=0;
				// Flag bit 28 moves a card 60 px down and bit 29 moves it 60 px up.
				if((theCommon.defMastery[tabIndex][i][j]&(0x1<<28))!=0) _y+=60;
				else if((theCommon.defMastery[tabIndex][i][j]&(0x1<<29))!=0) _y-=60;
				// Shifts the image index within set 30 for categories 3 to 6; categories 0 to 2
				// use no shift.
				if(nCategory==3) nOffset = 16;
				else if(nCategory==4) nOffset = 32;
				else if(nCategory==5) nOffset = 48;
				else if(nCategory==6) nOffset = 32 ;
				CtrlButton btn;
				if(nCategory==4 || nCategory==5){

					// y = row*125 + 80 + shift + tab gap; for row 1 of table 0 that is 125+80+0+15
					// = 220.
					btn = new CtrlButton(
							_x,
							i*125+py+_y+cGap[tabIndex],
							png.prepareImages(30, theCommon.defMastery[tabIndex][i][midLength+j]+nOffset));

				}else{
					btn = new CtrlButton(
							_x,
							i*125+py+_y+cGap[tabIndex],
							png.prepareImages(30, theCommon.defMastery[tabIndex][i][midLength+j]+nOffset));
				}
				// Reserved slots: [0] level, [1] max level, [2] card id, [3] enabled, [4] appear
				// frame. The id is category*1000 plus the code's low 16 bits, so code 5 in
				// category 3 gives 3005.
				btn.nReservedValue[2] = nCategory*1000+(theCommon.defMastery[tabIndex][i][j]&0xFFFF);	//card id
				MasteryCard mc =theCommon.findMasteryID(btn.nReservedValue[2]);
				// Codes with no MasteryCard make no child, so child order follows only the cards
				// that were found.
				if(mc!=null){
					btn.nReservedValue[0] = mc.getLevel();	//level
					btn.nReservedValue[1] = mc.getMaxLevel();	//max level
					theText.readScene(mc.getUID());
					// Text arg 3 is the unlock stage plus 11. Zero means the card is always
					// enabled; otherwise it is enabled if stage arg3-11 is cleared or the appear
					// state is above 0.
					btn.nReservedValue[3] = theText.getIntArg(3)==0?1:(!theCommon.isClearStage(theText.getIntArg(3)-11)&&mc.getAppearState()<=0?0:1);	//enable?
					if(btn.nReservedValue[3]==1){
						btn.nReservedValue[4] = mc.getAppearState();
						// 100 marks an appear animation that has already played; any other state
						// restarts the animation at frame 0.
						if(btn.nReservedValue[4]!=100){
							btn.nReservedValue[4] = 0;
						}
					}
					// The notify ID is the raw low 16 bits of the code, not the category-based
					// card id.
					btn.setNotify(new CtrlNotify(this, (theCommon.defMastery[tabIndex][i][j]&0xFFFF)));
					addChild(btn);
					if(maxX<_x+BTN_WIDTH) maxX = _x+BTN_WIDTH;
				}
			}
		}
		// Content width adds INFOBOX_W to the card span, so the rightmost cards can scroll out
		// from under the info box drawn at the right edge.
		ctrlScroll.setBounds(
				px, 0,
				GameView.ASW-px, GameView.ASH,
				maxX-px+INFOBOX_W,
				true);
		ctrlScroll.bAlwaysShow = true;
		ctrlScroll.bDrawBG = true;
		ctrlScroll.clr = 0xFFFFFF;

		setBounds(0,0,GameView.ASW, GameView.ASH);
		// Selects the first card (child 4); tables 2 and 3 start instead at their 7th and 8th
		// cards.
		nSelected = FIXED_BTN_CNT;
		if(tabIndex==2) nSelected=FIXED_BTN_CNT+6;
		else if(tabIndex==3) nSelected=FIXED_BTN_CNT+7;
		nOldSel = nSelected;
		// The info text is loaded in the next draw, not here.
		bReadInfo = true;
	}


	void reset(){
	}

	/**
	 * The offset added to the UID picks the text scene for the language: Japanese +20000, Korean
	 * +0, all others +10000.
	 */
	void readInfo(){
		final int nBlock=20000;
		final int nGlobal=10000;
		final int nUp=0;
		int add=0;
		if(GameView.isJapaneseLanguage()) add = nBlock;
		else if(GameView.isKoeanLanguage()) add = nUp;
		else add = nGlobal;
		theCommon.map.readGameData(1001);
		// Maps the child index to a card as the category's start position plus the card's place
		// after the fixed controls. This requires the card children to follow masteryCard order.
		MasteryCard mc=
				theCommon.masteryCard[theCommon.nMasteryPosition[nCategory]+(nSelected-FIXED_BTN_CNT)];
		theText.readScene(mc.getUID()+add);
		strInfoTitle = theText.readNextLine();
		strInfo = theText.readWholeSceneText();

		nNeedExp = def.protectData(theText.getIntArg(0));
		// When the card has not appeared yet, this holds the unlock stage index; otherwise it
		// holds -11.
		nUnlock = mc.getAppearState()==0 ? theText.getIntArg(3)-11 : -11;
		for(int i=0; i<3; ++i){ nPreceidSkill[i] = theText.getIntArg(i+4); }
		int nInit=0;
		// Card 31 adds 1 to both shown values once card 12 has a level. Card 40 shows its values
		// as differences from effValue+10000.
		switch(mc.getUID()){
		case 31:
			if(theCommon.findMasteryID(12).getLevel()>0) nInit = 1;
			theMisc.setTextBoxString(strInfo, mc.getAuctualEffValue()+nInit, mc.getNextEffValue()+nInit);
			break;
		case 40:
			if(mc.getLevel()>0) nInit = mc.getEffValue()+10000;
			theMisc.setTextBoxString(strInfo, nInit-mc.getAuctualEffValue(), mc.getEffValue()+10000-mc.getNextEffValue());
			break;
		default:
			theMisc.setTextBoxString(strInfo, mc.getAuctualEffValue(), mc.getNextEffValue());
			break;
		}
	}

	@Override
	public void draw(Graphics g) {
		// Applies the tab switch that procNotification queued, rebuilding the cards before
		// anything is drawn.
		if(nReset>=0){ theCommon.nCurMasteryTab=nReset; prepare(nReset); nReset=-1; }
		if(bReadInfo){
			readInfo();
			tInfoBox=System.currentTimeMillis();
			child.get(FIXED_BTN_CNT-1).bVisible=true;
			bReadInfo=false;
		}
		png.drawGeneralImage(g, 10, 12, 0, 0);
		theMisc.drawMyBlockPoint(g, this, def.getProtectData(theCommon.nBlockPoint),  GameView.cx-45, 30, 20);

		ctrlScroll.doLocomotion();	//set scroll x and y
		joinScroll(ctrlScroll);

		for(int i=0;i<child.size();++i){
			Ctrl ctrl = child.get(i);
			// The level-up button is skipped here and drawn after the info box.
			if(i==FIXED_BTN_CNT-1) continue;
			if(!ctrl.bFixed){
				g.reserveClip();
				g.setClip(ctrlScroll);
				int _x, _y;
				_x = ctrl.x-xScroll;
				_y = ctrl.y-yScroll;
				// The filter stays set until the level frames are drawn, so a level-0 card's
				// frames are darkened too.
				if(ctrl.nReservedValue[0]==0){
					//darken cards still at level 0
					g.copy_paint.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP));
				}
				ctrl._draw(g, _x, _y);
				//draw multi level frame
				int tw=32, sx=(120-ctrl.nReservedValue[1]*tw)/2;
				for(int j=0;j<ctrl.nReservedValue[1];++j){
					png.drawGeneralImage(g,30,106,_x+sx+j*tw-6,_y+82);
					if(j<ctrl.nReservedValue[0])
						png.drawGeneralImage(g,30,107,_x+sx+j*tw-6,_y+82);
				}

				g.copy_paint.setColorFilter(null);
				// Disabled cards get the plain overlay, image 15 of set 1.
				if(ctrl.nReservedValue[3]==0)
					png.drawGeneralImage(g,1,15,_x,_y);
				else{
					// The appear animation runs only while the card is visible between the scroll
					// area's left edge and ASW-405. It shows overlay images 15 to 18, advancing
					// one frame each 200 ms.
					if(_x+120>ctrlScroll.x&&_x<GameView.ASW-405){
						if(ctrl.nReservedValue[4]!=0&&ctrl.nReservedValue[4]==100) {;}
						else{
							png.drawGeneralImage(g,1,15+ctrl.nReservedValue[4],_x,_y);
							if(ctrl.tDisappear<System.currentTimeMillis()){
								ctrl.tDisappear=System.currentTimeMillis()+200;
								++ctrl.nReservedValue[4];
								// After frame 3 the state becomes 100 and is stored in the
								// MasteryCard, so the animation does not replay.
								if(ctrl.nReservedValue[4]>3){
									ctrl.nReservedValue[4]=100;
									theCommon.findMasteryID(ctrl.nReservedValue[2]).setAppearState(100);
								}
							}
						}
					}
					else if(ctrl.nReservedValue[4]==0){	//not to be seen yet
						png.drawGeneralImage(g,1, 15, _x,_y);
					}
				}

				// The selection is resolved here, so ctrlSelected is only set after a draw pass.
				if(i==nSelected) ctrlSelected = ctrl;

				g.recoverClip();
			}
			else ctrl.draw(g);
		}
		if(ctrlSelected!=null){
			g.reserveClip();
			g.setClip(ctrlScroll);
			// The marker is centered on the selected card, shifted into screen space by the scroll
			// offset.
			png.drawGeneralImage(g,30,108
					,ctrlSelected.x-xScroll+ctrlSelected.w/2
					,ctrlSelected.y-yScroll+ctrlSelected.h/2,3);
			g.recoverClip();
		}

		drawInfoBox(g);
		child.get(FIXED_BTN_CNT-1).draw(g);
		ctrlScroll.draw(g);
		procNotification();
	}

	/**
	 * Needs ctrlSelected already set by the draw loop. A title wider than nW-20 wraps, and
	 * offBuffer pushes the body down by the wrapped height minus 32.
	 */
	void drawInfoBox(Graphics g){
		int nW=INFOBOX_W, yBox=90, dy=0, xText=35;
		png.drawGeneralImage(g, 10,14, GameView.ASW-nW, yBox+0);
		g.setFontColor(0xFFFF00,-2,0x808080);
		int offBuffer=0;
		if(g.getStringPixelLength(strInfoTitle)>(float)(nW-20)){
			offBuffer = theMisc.drawTextBox(g, strInfoTitle, GameView.ASW-nW+xText, 200, nW-20)-32;
		}
		else
			g.drawString(strInfoTitle, GameView.ASW-nW+xText, 200);
		g.setFontColor(0xFFFFFF,-2,0x808080);
		dy = theMisc.drawTextBox(g, GameView.ASW-nW+xText, yBox+150+offBuffer, nW-20);
			if(ctrlSelected.nReservedValue[0]<ctrlSelected.nReservedValue[1]){
				// Cost doubles per level: a base of 50 at level 2 gives 50*4 = 200.
				nLevelupExp = def.protectData(def.getProtectData(nNeedExp)*(1<<ctrlSelected.nReservedValue[0]));
				g.setFontColor(0xFF0000,-2,0x808080);
				g.drawString("["+GameView.mContext.getString(R.string.strNeedBlock)+":"+def.getProtectData(nLevelupExp)+"]",
				GameView.ASW-nW+xText,yBox+dy+155+offBuffer);
			}
	}
	@Override
	public boolean onPressed(int px, int py) {
		// Children get the press in order and the first to accept it wins. Only the tab bar (index
		// 0) gets the raw x; the others get x shifted by the scroll.
		synchronized (ctrlScroll.sync) {
			nPressed = -1;
			if(inRect(px,py)){
				for(int i=0;i<child.size();++i){
					Ctrl ctrl = child.get(i);
					if(ctrl.onPressed((i==0)?px:calcPoint(ctrl,px,xScroll), py)){
						nPressed=i;
						break;
					}
				}
			}
			// The scroll always receives the press too, so a drag can start on a card.
			ctrlScroll.onPressed(px, py);
			return true;
		}
	}

	@Override
	public boolean onDragged(int px, int py) {
		ctrlScroll.onDragged(px, py);
		return false;
	}
	@Override
	public boolean onReleased(int px, int py) {
		synchronized (ctrlScroll.sync) {
			for(int i=0;i<child.size();++i){
				Ctrl ctrl= child.get(i);
				int _px=calcPoint(ctrl,px,xScroll);
				// Once the scroll has moved, y becomes -100, so releasing a drag never hits a
				// card; the tab bar is exempt.
				if(ctrl.onReleased(_px,(i==0)?py:(ctrlScroll.isMoved(px))?-100:py)){
					if(notification!=null)
						notification.ctrlNotified();
					if(i<FIXED_BTN_CNT){	//fixed buttons
						// A tab-bar change posts 1000 plus the new tab, unless a reset is already
						// pending or the tab is the current one.
						if(i==0&&nReset==-1&&nCategory!=ctrl.nSelected) nNotificationID=1000+ctrl.nSelected;
						nPressed=-1;
					}
					else {
						nOldSel = nSelected;
						nSelected=nPressed;
						// The info text is reloaded only when the selection actually changes.
						if(nOldSel!=nSelected) bReadInfo=true;
					}
					break;
				}
			}
			nPressed=-1;
			ctrlScroll.onReleased(px, py);
			return true;
		}
	}

	@Override
	public void procNotification(){
		if(nNotificationID==-1) return;
		// 6000 (level-up) plays sound 32 and opens scene 20, but only while the card is below its
		// max level.
		if(nNotificationID==6000) theSound.playSound(32, false, 0);
		else theSound.playSound(3, false, 0);
		if(nNotificationID==6000){
			if((ctrlSelected!=null)){
				if(ctrlSelected.nReservedValue[0]<ctrlSelected.nReservedValue[1])
						theApp.theCommon.nScene=20;
			}
		}
		else if(nNotificationID==900||nNotificationID==999||nNotificationID==5000) {
			theCommon.nScene = nNotificationID;
		}else if(nNotificationID>=1000) nReset = nNotificationID-1000;
		nNotificationID=-1;
	}
}
