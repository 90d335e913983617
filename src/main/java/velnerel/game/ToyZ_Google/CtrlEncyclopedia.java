/*
 * Shows an encyclopedia with two categories of image buttons; choosing one sets theCommon.nScene
 * and theCommon.nShowTower for the next screen. Children 0 and 1 are the category tabs and child 2
 * is the close button, which is why FIXED_BTN_CNT is 3. Everything after them is the grid built by
 * addButtons. Notification ids encode the action: below 2 switches category, 100–199 selects a
 * tower grid cell, 200–299 selects a monster, and 999 closes.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;

public class CtrlEncyclopedia extends CtrlScene
{
	int nCategory;
	int FIXED_BTN_CNT;
	/**
	 * Each nonzero value v gives image 18+v-1 and notification 200+v-1; 0 marks an empty cell,
	 * which is skipped.
	 */
	int[][] monIdx;
	int[] towerIdx;

	
	public CtrlEncyclopedia() 
	{
		nCategory = 0;
		FIXED_BTN_CNT = 3;
		monIdx = new int[][]{
			{1,5,8,11,14,17,25},
			{2,6,9,12,15,18,26},
			{3,7,10,13,16,27,0},
			{4,0,0,0,0,0,0},
			{19,20,21,22,23,24,0}
		};
		
		// Maps a tower grid position (i*3+j, 0..14) to nShowTower; for example, position 3 gives
		// 7. There are 15 entries for the 5x3 grid.
		towerIdx = new int[]{
			0,
			5,6,1,
			7,8,2,
			9,10,3,
			11,12,4,
			13,14
		};
		
		
		
	}
	
	@Override void prepare()
	{
		removeAllChild();
		
		for (int i = 0; i < 2; i++) {
			CtrlButton btn = new CtrlButton(530 + i*135, 55, png.prepareImages(31, 2 + i));
			btn.setNotify(new CtrlNotify(this, i));
			addChild(btn);
		}
		
		CtrlButton btn;
		
		btn = new CtrlButton(GameView.ASW - 98, 5, png.prepareImages(8, 2));
		btn.setNotify(new CtrlNotify(this, 999));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
		addButtons();
		
		
		bClipping = false;
	}
	
	//카테고리에 따라 버튼 추가
	void addButtons() {
		CtrlButton btn;
		if (nCategory == 0) {
			//타워
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 3; j++) {
					
					// The last two columns start at x 126 instead of 74, adding a 52-pixel gap;
					// for example, i=3 gives 126+426=552.
					if(i<3)
					 {
						btn = new CtrlButton(74 + i*142, 178 + j*132, png.prepareImages(20, 3 + (i*3+j)));
						Log.i("devlog", "devlog idx =  " +  (i*3+j));
						btn.setNotify(new CtrlNotify(this, 100 + (i*3+j)));
						btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
						addChild(btn);
					}else
					{
						btn = new CtrlButton(126 + i*142, 178 + j*132, png.prepareImages(20, 3 + (i*3+j)));
						btn.setNotify(new CtrlNotify(this, 100 + (i*3+j)));
						Log.i("devlog", "devlog idx =  " +  (i*3+j));
						btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
						addChild(btn);
					}
				}
			}
		}
		else {
			//몬스터
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 7; j++) {
					if (monIdx[i][j] == 0) continue;
					// Row 1, column 6 (value 26) is always skipped, so that entry gets no button.
					if (i == 1 && j == 6) continue;
					// Columns 0–3 start at x 66 with a 107-pixel step; later columns start at 108
					// with a 108-pixel step, so j=4 gives 540.
					if(j<4)
					btn = new CtrlButton(66 + j*107, 156 + i*79, png.prepareImages(20, 18 + monIdx[i][j] - 1));
					else
					{
						if(i == 1 && j == 6)
						 btn = new CtrlButton(90 + j*108, 156 + i*79, png.prepareImages(20, 18 + monIdx[i][j] - 1));
						else
						btn = new CtrlButton(108 + j*108, 156 + i*79, png.prepareImages(20, 18 + monIdx[i][j] - 1));
					}
					btn.setNotify(new CtrlNotify(this, 200 + monIdx[i][j] - 1));
					btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
					addChild(btn);
				}
			}
		}
	}
	
	void changeCategory(int nC) {
		if (nC != nCategory) 
		{
			nCategory = nC;
			for (int i = 0; i < 2; i++)
			{
				CtrlButton btn = (CtrlButton)getChildAt(i);
				// The tab image is nCategory*2+2+i: category 0 uses images 2 and 3, the same ones
				// prepare loads, and category 1 uses 4 and 5.
				btn.setImage(png.prepareImages(31, nCategory*2 + 2 + i));
			}
			// Removes from the end until only the two tabs and the close button remain, so the old
			// grid is dropped before the new one is added.
			while (child.size() > FIXED_BTN_CNT) 
			{
				child.remove(child.size()-1); //삭제 후 버튼 추가
			}
			addButtons();
		}
	}
	
	
	void reset()
	{
		
	}
	
	
	@Override public void draw(Graphics g)
	{
		g.setColor(0x473B2F);
		g.fillRect(0, 0, GameView.ASW, GameView.ASH);
		
		png.drawGeneralImage(g, 31 , nCategory==0? 1 : 0, GameView.cx, 0, 17);
		
		super.draw(g);
		
		procNotification();
	}
	
	@Override public void procNotification()
	{
		if (nNotificationID == -1) return;
		
		// The click sound plays for every pending id, including ids that match no branch.
		theSound.playSound(3, false, 0);
		
		if (nNotificationID < 2)
		{
			changeCategory(nNotificationID);
		}
		else if(nNotificationID >= 100 && nNotificationID < 200)
		{
			theCommon.nScene = 100;
			// For example, id 103 gives towerIdx[3] = 7.
			Ctrl.theCommon.nShowTower = towerIdx[nNotificationID - 100];//tower
		}else if(nNotificationID >= 200 && nNotificationID < 300)
		{
			theCommon.nScene = 200;
			// nShowTower also carries the monster index; nScene 200 rather than 100 tells the next
			// scene which kind it is.
			Ctrl.theCommon.nShowTower = nNotificationID - 200;//monster
		}
		else if (nNotificationID == 999)
		{
			theCommon.nScene = 999;
		}
		
		nNotificationID = -1;
	}
}
