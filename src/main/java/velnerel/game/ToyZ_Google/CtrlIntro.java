/*
 * Pages through story images. Each frame draws two images from sheet msrIdx at nCurrentScene and
 * at nCurrentScene+maxScene+2. The next button (child 0) stays disabled for 1000 ms after prepare
 * and after each press. Presses advance nCurrentScene until it exceeds maxScene, and then scene
 * 101 is set.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlIntro extends CtrlScene
{
	int nCurrentScene;
	int nNextScene;
	int msrIdx;
	int maxScene;
	
	long tPress;
	long tAnimation;
	
	public CtrlIntro()
	{
		msrIdx = 0;
		maxScene = 0;
		tPress = 0L;
		tAnimation = 0L;
	}
	
	@Override void prepare()
	{
		removeAllChild();
		
		{
			Image img = png.prepareImages(14, 16);
			CtrlButton btn = new CtrlButton(GameView.cx+235, GameView.ASH-65, img);
			btn.setNotify(new CtrlNotify(this, 100)); 
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			btn.bDisable = true;
			addChild(btn);
		}
		
		setBounds(0, 0, GameView.ASW, GameView.ASH);	//SetBounds
		bClipping = false;
		
		tPress = System.currentTimeMillis() + 1000L;
	}
	
	void reset()
	{
	}
	
	@Override public void draw(Graphics g)
	{
		png.drawGeneralImage(g, 14, 18, 0, 0);
		png.drawGeneralImage(g, msrIdx, nCurrentScene, 215, 50);
		// The second image index is offset by maxScene+2; for example, maxScene 0 and page 0 give
		// 2.
		png.drawGeneralImage(g, msrIdx, nCurrentScene + (maxScene + 2), 205, 432);
		
		super.draw(g);
		if (child.get(0).bDisable)
		{
			// Re-enables the button once the time stored in tPress has passed.
			if (tPress < System.currentTimeMillis()) child.get(0).bDisable = false;
		}
		
		procNotification();
	}
	
	@Override public boolean onPressed(int px, int py) {
		// While the button is enabled, presses inside x 178–711, y 19–409 are consumed and never
		// reach the children.
		if (px >= 178 && px < 712 && py >= 19 && py < 410 && !child.get(0).bDisable) return true;
		return super.onPressed(px, py);
	}
	
	@Override public void procNotification()
	{
		if (nNotificationID == -1) return;
		theSound.playSound(3, false, 0);
		if (nNotificationID == 100) 
		{
			tAnimation = System.currentTimeMillis();
			// With maxScene 0, the first press moves to page 1 and the second press, since 1 > 0,
			// leaves for scene 101.
			if (nCurrentScene > maxScene)
				theCommon.nScene = 101;//story to stage select
			else nCurrentScene++;
			
			child.get(0).bDisable = true;
			tPress = System.currentTimeMillis() + 1000L; 
		}else if(nNotificationID == 101)
		{
		
		theCommon.nScene = nNotificationID;
		}
		
		nNotificationID = -1;
	}
}
