/*
 * Runs the title screen as a small state machine on nScene. State 10 grows and rotates the logo
 * for about 600 ms. State 1 draws a bobbing logo and polls the Google+ login status. State 2 saves
 * the login flag, switches the common game state to the main menu and shows an ad. prepare skips
 * straight to state 2 when already logged in; otherwise it adds a login button whose notification
 * 899 triggers the login in procNotification, which draw calls on every frame.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;

public class CtrlTitle extends CtrlScene {
	int _cx, _cy;
	long nLightTime;

	long nTime;

	public CtrlButton btnLogin;
	public CtrlButton AdNowVideobtn;
	
	int nScene;

	int at = 0;
	long nT;
	void prepare() {
		removeAllChild();

		_cx = GameView.cx;
		_cy = GameView.cy - 45;

		theSound.playSound(15, true, 0);
		png.prepareImages(0, 1);

		nTime = System.currentTimeMillis();

		nScene = 10;
		bClipping = false;
		
		if (TD.g_ArmActivity.GooglePlus_IsLogin() == true){
			nScene = 2;
		} else {
			btnLogin = new CtrlButton(GameView.cx - 110, GameView.cy + 130, png.prepareImages(33, 6));
			btnLogin.setNotify(new CtrlNotify(this, 899));
			btnLogin.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			addChild(btnLogin);
		}
	}
	void ToggleVideoBtn(){
		
	}
	void reset() {
		
		
	}
	@Override
	public void draw(Graphics g) {
		switch (nScene) {
		case 1 :
			Image img;
			
			png.drawGeneralImage(g, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
			int dy = _cy;
			long t = System.currentTimeMillis();

			boolean bDraw = false;
			at = 300;

			if (t - nTime > at) {
				t -= nTime;
				// t/10%180 cycles the cos argument through 0..179 every 1800 ms, moving the logo
				// by up to 10 px.
				dy -= (int) (MathExt.cos(t / 10 % 180) * 10);
				bDraw = true;
			}
			png.drawGeneralImage(g, 0, 1, _cx, dy, Graphics.HCENTER | Graphics.VCENTER);

			// Makes t the elapsed time in both branches before it is compared with nLightTime.
			if (!bDraw)	t -= nTime;


			if(t > nLightTime)
			{
				// Once elapsed time passes nLightTime by more than 240 ms, the next point is set 7
				// to 14 whole seconds later.
				if(t > nLightTime + 240)
				{
					nLightTime = theApp.getRand(7, 14) * 1000 + t;
				}
			}
			
			if (TD.g_ArmActivity.GooglePlus_IsLogin() == true) {
				nScene = 2;
			}
			break;
		case 2 :
			//넘어가는 씬이므로 위의 조건문에서 걸리도록
			
			var_.bGoogleLoginCheck = true;
			// nScene is left at 2 here, so every further draw call repeats the save and the ad
			// call.
			var_.saveGoogleLoginCheck();
			theCommon.nGameState = def.COMMON_MAINMENU;
			
			//ads 플레이
			TD.g_GameView.chartboostShow();
			
			
			
			break;
		// Animation
		case 10 :
			png.drawGeneralImage(g, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT);

			at = 500;
			nT = System.currentTimeMillis() - nTime;
			// After 600 ms the intro ends: the timer restarts for state 1's bobbing, and the logo
			// is drawn once at rest.
			if(nT > at + 100)
			{
				nTime = System.currentTimeMillis();
				nLightTime = theApp.getRand(3, 5) * 1000;
				
				png.drawGeneralImage(g, 0, 1, _cx, _cy, Graphics.HCENTER | Graphics.VCENTER);
				nScene = 1;
			}
			else
			{
				img = png.prepareImages(0, 1);
				// Width grows linearly with time, for example nT=250 with at=500 gives half the
				// bitmap width, while the rotation argument is 36*nT.
				img.forceWidth((int)(nT * img.bmp.getWidth() / at));
				img.drawRotate(g, _cx, _cy, 36 * nT, Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
			
		}

		super.draw(g);
		procNotification();
	}

	public void procNotification() {
		if (nNotificationID != -1)
		{	
			// Any notification ID is cleared after handling; only 899 has an action.
			if (nNotificationID == 899)			//GooglePlus Login
			{
				TD.g_ArmActivity.GooglePlusLogin();		//고글 플러스 로그인 전송
			}
			nNotificationID = -1;
		}
		
		
	}

	public void btnNotified(int nBtnID) {
		nNotificationID = nBtnID;
	}

}
