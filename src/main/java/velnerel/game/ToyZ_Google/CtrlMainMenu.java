package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.defkey;

public class CtrlMainMenu extends CtrlScene {

	long nTime = 0;	
	@Override
	void prepare()
	{
		removeAllChild();

		int iy = GameView.cy-80;
		// 게임 시작 거리만큼 점점 띄어짐....
		for(int i = 0 ;i < 25 ; ++i)
		{
			// All 25 indexes are checked on every prepare(), so achievements already earned are
			// reported again each time the menu opens.
			if(Ctrl.theCommon.isAchieve(i))
			{
				TD.g_ArmActivity.GP_AchievementUnLock(i);
			}
		}
		for (int i=0; i<4; i++)
		{
			Image img;
			// Images used: i=0 is (13,1), i=1 is (33,7), i=2 is (13,2) and i=3 is (13,4).
			if (i==1)img = png.prepareImages(33, 7);
			else if(i==2)img = png.prepareImages(13, i);
			else img = png.prepareImages(13, i+1);

			CtrlButton btn = new CtrlButton(GameView.cx-(int)(img.getWidth()/2f), iy, img);
			// Moving iy down by each image's height plus 12 stacks the buttons with a 12 px gap.
			iy += img.getHeight()+12;

			
			btn.setNotify(new CtrlNotify(this, i));	
			btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
			addChild(btn);
		}
		
		int nGap = 60;
		Image img = png.prepareImages(18, 0); //-- 친구추천 
		// This button sits 60 px from the right edge and its bottom is 180 px above the screen
		// bottom (60 + 420 − 300).
		CtrlButton btn = new CtrlButton(GameView.ASW-((int)img.getWidth()+nGap), GameView.ASH-((int)img.getHeight()+nGap) - 420+300, img);			
		btn.setNotify(new CtrlNotify(this, 10));
		btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
		//------------------------------------------
		img = png.prepareImages(33, 0);//--랭킹 순위표
		// This row's bottom sits 150 px above the screen bottom; the settings and ranking row
		// below sits 60 px above it.
		btn= new CtrlButton(40, GameView.ASH-((int)img.getHeight()+ 120+30), img);
		btn.setNotify(new CtrlNotify(this, 20));
		btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		//------------------------------------------
		img = png.prepareImages(33, 1);//-- 내업적
		btn= new CtrlButton(140, GameView.ASH-((int)img.getHeight()+ 120+30), img);
		btn.setNotify(new CtrlNotify(this, 21));
		btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;		
		addChild(btn);
		
		//------------------------------------------
		img = png.prepareImages(33, 2);//-- 설정
		btn= new CtrlButton(40, GameView.ASH-((int)img.getHeight()+ nGap), img);
		btn.setNotify(new CtrlNotify(this, 22));
		btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		//------------------------------------------		
		
		img = png.prepareImages(33, 3);//-- 랭킹
		btn= new CtrlButton(140, GameView.ASH-((int)img.getHeight()+ nGap), img);
		btn.setNotify(new CtrlNotify(this, 23));
		btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		//------------------------------------------
			
		img = png.prepareImages(33, 8);//-- NEW
		if(img==null)
			Log.d("sampleTest", "imgNEW is null");
		// Aligned flush to the right edge and 20 px lower than the settings row.
		btn= new CtrlButton(GameView.ASW-((int)img.getWidth()), GameView.ASH-((int)img.getHeight()+nGap)+20, img);
		btn.setNotify(new CtrlNotify(this, 106));
		btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
		bClipping=false;
		
	}
	@Override
	public void draw(Graphics g) 
	{
		png.drawGeneralImage(g, 0, 0, 0, 0, 20);
		// Alpha 100 applies only to the next image; restoring 255 keeps the logo and later drawing
		// opaque.
		g.setAlpha(100);
		png.drawGeneralImage(g, 13, 0, GameView.cx+3, GameView.cy - 10 + 70, 3);
		g.setAlpha(255);
		png.drawGeneralImage(g, 13, 12, GameView.cx, 110, 3);
		// The screen is darkened before super.draw(), so the buttons stay undimmed.
		theApp.darkenScreen(g,50);
		
		super.draw(g);
		long tTest = System.currentTimeMillis();
				
		CtrlButton ctrlTest = (CtrlButton)getChildAt(4);
		
		g.setFontColor(0xFFFFFF, -2);

		g.setFontSize(18.0f);
		//---------------------------------------------------
		g.drawString("version " +  GameView.getVersionName() + ", build " + GameView.getVersionCode(),155.0f, GameView.ASH - 35, 33);
		g.drawString("copyright(c)2015 Example Games,Inc.",155.0f, GameView.ASH - 15, 33);
		
		//---------------------------------------------------
		
		g.setFontSize(defkey.FONT_SIZE);
		procNotification();
	}
	
	
	@Override
	public void procNotification()
	{
		if(nNotificationID!=-1)
		{
			// Any id maps to (id+1)*10, so a new button id must match its scene this way.
			theApp.theCommon.nScene=(nNotificationID+1)*10;					
			nNotificationID=-1;
		}
		
	}
	
	@Override
	public void btnNotified(int nBtnID) {
		// The id is stored for procNotification(), which runs at the end of draw().
		nNotificationID=nBtnID;

	}
	
}
