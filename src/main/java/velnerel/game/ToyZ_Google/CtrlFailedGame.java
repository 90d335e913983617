/*
 * Runs a game-over animation driven by draw through three phases held in nScene. Phase 0 stamps
 * the time. Phase 1 bounces the grey panel open and, after 500 ms, adds three buttons with ids
 * 20–22. Phase 2 shrinks the title image, shakes the panel, and draws the continue count. The
 * chosen button id is then written straight into theCommon.nScene.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlFailedGame extends CtrlScene
{
	long tAni;

	public CtrlFailedGame() 
	{
		super();
		nScene = 0;
		nVib = 0;
	}
	
	int nScene;
	int nVib;
	
	@Override void prepare()
	{
		removeAllChild();
	}
	
	void reset()
	{
		
	}
	
	@Override public void draw(Graphics g)
	{
		Image img;
		CtrlButton btn;
		
		switch (nScene)
		{
			case  0:
				tAni = System.currentTimeMillis();
				nScene++;
				break;
			
			case 1:
				img = png.prepareImages(11, 0);// 게임 오버( 회색 화면 )
				int imgW = img.bmp.getWidth();
				// The panel width is clamped to at least half the image width.
				int nW = calcBounceEff(300, tAni, imgW, 30);
				if (nW < imgW / 2) nW = imgW / 2;
				img.forceWidth(nW);
				img.drawScaled(g, GameView.cx, GameView.cy, 3);
				
				if (System.currentTimeMillis() - tAni > 500)
				{
					// Per-button x nudges; x = cx-230+i*143+ax, so i=2 gives cx+44.
					int[] btn_ax = new int[]{0, -5, -22}; 
					
					for (int i = 0; i < 3; i++) 
					{
						btn = new CtrlButton(GameView.cx - 230 + i*143 + btn_ax[i], GameView.cy + 110, png.prepareImages(11, 3 + i));
						btn.setNotify(new CtrlNotify(this, 20 + i));
						addChild(btn);
					}
					nScene = 2;
					tAni = System.currentTimeMillis();
				}
				break;
				
			case 2:
				img = png.prepareImages(11, 7);// 게임 오버 가운데 화면
				long nT = System.currentTimeMillis() - tAni;
				// After 200 ms, nT is clamped and nVib counts frames; the sound plays only on the
				// first such frame.
				if (nT > 200) 
				{
					if (nVib == 0) theSound.playSound(25, false, 10);
					nT = 200;
					nVib++;
				}
				
				// Integer division steps the width: nT 0 gives 3x, 1–100 gives 2x, and 101–200
				// gives 1x.
				nW = (int)(img.bmp.getWidth() * ((300L-nT) / 100L));
				int v = 0;
				// nVib 1 gives +10 and nVib 2 gives -10, a two-frame shake; after that v stays 0.
				if (nVib > 0 && nVib < 3) v = nVib%2 == 0 ? -10 : 10;
				
				png.drawGeneralImage(g, 11 , 0 , GameView.cx, GameView.cy + v, 3);// 회색 바탕
				png.drawGeneralImage(g, 11 , 12, GameView.cx, GameView.cy - 165 + v, 17);// 회색바탕 위에 글자
				img.forceWidth(nW);
				img.drawScaled(g, GameView.cx, GameView.cy - 20, 3);// GAME OVER 애니메이션
				
				super.draw(g);
				theMisc._drawNumber(g, png.prepareImages(11, 14), GameView.cx + 192, GameView.cy + 120, 21, 30, def.getProtectData(theCommon.nItemContinue), 15, 20);
				
				procNotification();
				break;
		}
	}
	
	@Override public void procNotification()// game over 후 선택 상자
	{
		if (nNotificationID == -1) return;
				
		// Button ids 20–22 are used directly as the next scene number.
		theCommon.nScene = nNotificationID;	
		nNotificationID = -1;
	}
}
