/*
 * Shows the daily login stamp board with one confirm button (id 10) and draws a stamp for each day
 * up to theCommon.nStampDay. Days before today are drawn at once. Today's stamp waits 200 ms, then
 * shrinks into place over 400 ms, and from then on is drawn at alpha 180. Any button notification
 * moves to scene 510.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlLoginReward extends CtrlScene {
	boolean bAni = false;
	boolean bDrawCheck = false;
	long tAni = 0;
	
	long nTime = 0;
	@Override
	void prepare() {
		removeAllChild();
		bAni = false;
		tAni = 0;
		
		Image img = png.prepareImages(32, 3);//-- Button for next : 1 //-- 확인
		CtrlButton ctrl;
		{
			ctrl = new CtrlButton(GameView.cx-(int)img.getWidth()/2, GameView.cy-(int)img.getHeight()/2 + 110, img);
			ctrl.setNotify(new CtrlNotify(this, 10));
			ctrl.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;		
			addChild(ctrl);
		}
		
		bDrawCheck = false;
		
		bClipping=false;
		
		tAni = System.currentTimeMillis();
	}

	@Override
	public void draw(Graphics g)
	{
		
		int nX = 74;
		int nY = 137;
		int nGap = 98;
		png.drawGeneralImage(g, 29, 0, nX,nY);
		
		// The animation clock restarts on the first drawn frame, so time spent between prepare()
		// and the first draw is not counted.
		if(!bDrawCheck){
			bDrawCheck = true;
			tAni = System.currentTimeMillis();
		}
		
		long nT = System.currentTimeMillis() - tAni;
		
		
		for(int i=1 ; i<=theApp.theCommon.nStampDay ; ++i){
			// Today's stamp takes the static branch only after bAni is set at the end of its
			// animation.
			if(bAni || theApp.theCommon.nStampDay != i){
				if(theApp.theCommon.nStampDay == i){
					g.setAlpha(180);
				}
						
				// Stamps for day 4 and later are nudged 1 px left.
				if(i > 3){
					png.drawGeneralImage(g, 29, 1, nX+43+(i-1)*nGap-1,nY+ 123);				
				}
				else
					png.drawGeneralImage(g, 29, 1, nX+43+(i-1)*nGap,nY+ 123);
					
				g.setAlpha(255);
				
			}
			else{
				// 처음에는 그려야함.
				if(nT >= 200){
					nT -= 200;
					
					// Clamping at 400 ends the animation; setting bAni sends later frames to the
					// static branch.
					if(nT > 400){
						bAni = true;
						nT = 400;											
					}
					
					// Trace: 400 ms after start, nT is 200 and nTempT is 200, giving a 100x98
					// stamp offset 10 px up-left. At nT 400 it is 80x78 at the base spot.
					long nTempT = 400 - nT;
					png.drawGeneralImageScaled(g, 29, 1, (int)(nX+43+(i-1)*nGap - nTempT * 0.05),(int)( nY+123 - nTempT * 0.05), (int)(120 - nT * 0.1), (int)(118 - nT * 0.1), 20);					
				}
			}

		}
		
		super.draw(g);
		procNotification();
	}
	@Override
	public void procNotification()
	{
		if(nNotificationID!=-1)
		{
			theApp.theCommon.nScene = 510;			
			nNotificationID=-1;
		}
		
	}
	
	@Override
	public void btnNotified(int nBtnID) {
		// The id is only stored here; procNotification() acts on it during the next draw().
		nNotificationID=nBtnID;
	}
}
