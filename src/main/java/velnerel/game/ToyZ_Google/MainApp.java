/*
 * Top-level controller: loads settings and protection data on create, drives per-frame painting
 * for the common game state or the question popup, and routes touch input to focusedCtrl.
 * LoadQuestion pushes SYSTEM_QWINDOW, SystemQWindow builds a text box on the first tick, animates
 * the frame, then draws it until btnNotified advances the scene. At that point the chosen item is
 * stored in nParam and the previous state is restored. A positive def.nHacker replaces all
 * painting with a notice and turns any touch into closing the game.
 */
package velnerel.game.ToyZ_Google;

import android.os.SystemClock;

import velnerel.lib.ArmActivity;
import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.PurchaseLog;
import velnerel.lib.RMS;
import velnerel.lib.defkey;

public class MainApp extends MainBase {
	Common theCommon = new Common();
	int nDialogFrameType;
	
	int nParam;
	
	int nQScene, cfg;
	int _DialogWidth,_DialogHeight;
	long _tmAutoClose;
	int nDefaultSelect, nDefaultMusic;

	long[]   nRData = new long[10];		//<-- 유저가 사용하는데이타	
	String[] strRData = new String[10];	//<-- 유저가 사용하는데이타
	
	long nReward = 0;
	boolean bLoaded = false;
	NetUpdate netBanner = null;
	int nBannerState = 0;
	int nHackerScene = 0;
	
	/**
	 * If a config record exists but cannot be opened, the game is put into COMMON_USIMERROR and
	 * nothing else is loaded. Otherwise each missing file is created from defaults, because the
	 * Load methods fill defaults before returning false.
	 */
	public void OnCreate(TD fmg){
		bLoaded = true;
		if ( focusedCtrl == null )
			focusedCtrl = theCommon;
		
		if(RMS.isExist(def.strCfg))
		{
			if ( !theRMS.open(def.strCfg,false) )
			{
				theCommon.nGameState = def.COMMON_USIMERROR;
				return;
			}
			theRMS.close();
		}
		
		if(!LoadConfiguration())
			SaveConfiguration();
		
		if( !LoadProtectionData() )
			SaveProtectionData();
	}
	
	void setDefault()
	{
		def.PROTECTION_DATA = theApp.getRand(1001, 1599);

		setCFG(def.CFG_SOUND_FX, true);
		setCFG(def.CFG_SOUND_BGM, true);		
		setCFG(def.CFG_VIBRATION, true);				
		
		theSound.setDefaultVolume();
		theCommon.openStage(0);
	}
	
	/**
	 * Record layout is PROTECTION_DATA, cfg, volume, BGM, FX, then reward as a long;
	 * LoadConfiguration must read in exactly this order.
	 */
	boolean SaveConfiguration()
	{
		boolean bR = true;
		if ( theRMS.open( def.strCfg, true) )
		{
			theRMS.writeInt(def.PROTECTION_DATA);
			theRMS.writeInt(cfg);
			theRMS.writeInt(theSound.nVolume);
			theRMS.writeInt(theSound.nBGM);
			theRMS.writeInt(theSound.nFX);
			theRMS.writeLong(nReward);
			
			theRMS.close();
		}
		else
			bR = false;
		return bR;
	}

	boolean LoadConfiguration()
	{
		boolean bR = false;
		if ( theRMS.open( def.strCfg,false) )
		{
			def.PROTECTION_DATA = theRMS.readInt();
			cfg = theRMS.readInt();
			// The stored volume is read only to keep the following fields aligned; the default
			// volume is applied instead.
			int nVolume = theRMS.readInt();
			theSound.setDefaultVolume();
			theSound.nBGM = theRMS.readInt();
			theSound.nFX = theRMS.readInt();
			nReward = theRMS.readLong();
			theRMS.close();
			bR = true;
		}
		else
		{
			setDefault();
		}
		return bR;
	}
	
	boolean SaveProtectionData()
	{
		boolean bR = true;
		if ( theRMS.open( "TZ.prt", true) )
		{
			theRMS.writeInt( def.nHackingCount );
			theRMS.writeInt( def.nHacker );
			
			theRMS.close();
		}
		else
			bR = false;
		return bR;
	}
	
	boolean LoadProtectionData()
	{
		boolean bR = false;
		if ( theRMS.open( "TZ.prt",false) )
		{
			def.nHackingCount = theRMS.readInt();
			def.nHacker = theRMS.readInt();
			
			theRMS.close();
			bR = true;
		}
		else
		{
			setDefaultProtectionData();
		}
		return bR;
	}
	
	void setDefaultProtectionData()
	{
		def.nHackingCount = 0;
		def.nHacker = 0;
	}
	
	MainApp getApp() {
		return this;
	}
	void interProcessCall( int nNewState, int nChildState ){
		callState( nNewState );
		switch(nGameState){
		case def.SYSTEM_COMMON :
			theCommon.root=this;
			theCommon.callState(nChildState);
			break;
		}			
	}
		
	void resetClip(Graphics g){
		g.setClip(0,0,GameView.ASW,GameView.ASH);
	}	
	
	void clear(Graphics g, int clr){
		g.setColor(clr);
		g.fillRect(0,0,GameView.ASW,GameView.ASH);
	}	
	
	/**
	 * Rectangles count as overlapping when edges merely touch: (0,0,10,10) and (10,0,5,5) give
	 * x1+w1 = 10, which is not less than x2 = 10, so the result is true.
	 */
	boolean rtHitCheck(int x1,int y1,int w1,int h1,int x2,int y2,int w2,int h2){
		if(x1>x2)
			if(x2+w2<x1)
				return false;
		if(x1+w1<x2)
			return false;
		if(y1>y2)
			if(y2+h2<y1)
				return false;
		if(y1+h1<y2)
			return false;
		return true;
	}
	
	public boolean getCFG(int nIndex){
		// Each setting is one bit of cfg; for example, index 3 tests mask 8.
		return (cfg&(1<<nIndex))!=0;
	}
	
	void setCFG(int nIndex, boolean bTrue){
		if(bTrue)
			cfg |=(1<<(nIndex&31));
		else
			cfg &=~(1<<(nIndex&31));
	}
	
	public void doVibration(int nTime)
	{
		if(	getCFG(def.CFG_VIBRATION) )
			TD.g_GameView.doVibration(nTime);
	}
	
	public void randomize()
	{
		TD.rnd.setSeed( SystemClock.uptimeMillis() );
	}

	public int getRnd(int nWidth)
	{
		// The remainder lies in -(nWidth-1)..nWidth-1, and abs folds it to 0..nWidth-1.
		return Math.abs(TD.rnd.nextInt() % nWidth);
	}
	
	public int getRnd(int lower, int upper) 
	{
		// Inclusive range: for getRand(1001, 1599) the modulus is 599, giving 1001..1599.
		return Math.abs(TD.rnd.nextInt() % ((upper)-lower+1))+lower; 
	}
	
	public int getRand( int nLower, int nUpper )
	{
		return Math.abs(TD.rnd.nextInt() % ((nUpper)-nLower+1))+nLower; 
	}

	public void paint(Graphics g) 
	{
		if(!bLoaded)
			return;
		
		// The reward value is copied once, cleared at the source and saved at once, so a save
		// happens only when a new value arrives.
		if(ArmActivity.nReward > 0)
		{
			nReward = ArmActivity.nReward;
			ArmActivity.nReward = 0;
			SaveConfiguration();
		}
		
		if ( def.nHacker > 0 )
		{
			g.setColor( 8421504 );
			g.fillRect( 0, 0, GameView.ASW, GameView.ASH );
			
			g._fillRoundRect( GameView.cx - 424, GameView.cy - 154, 848, 308, 8, 0xFFFFFF );
			g._fillRoundRect( GameView.cx - 420, GameView.cy - 150, 840, 300, 8, 0 );

			g.setFontColor( 0xFF0000, -2 );
			int x = GameView.cx; 
			int y = GameView.cy - 40;
			g.drawString( "<<<< Notice >>>>", x, y, 3 );
			y+=60;
			g.drawString( "An illegal crack application has been found. Sorry!", x, y, 3 );
		}
		else
		{
			OnNextFrame();
			switch( nGameState )
			{
			case def.SYSTEM_COMMON :
				theCommon.paint(g);
				break;
			case def.SYSTEM_QWINDOW :
				SystemQWindow(g);
				g.reset();
				break;
			}
	
			// nHacking counts frames once set: at 1 a purchase log is sent with an "Illegal_"
			// prefix, the counter is bumped before the check, so the notice shows for values 2 to
			// 100 and at 101 the game closes.
			if ( def.nHacking > 0 )
			{
				if ( def.nHacking == 1 )
				{
					try
					{
						PurchaseLog iab = new PurchaseLog();
						iab.strGameName = "Illegal_" + iab.strGameName;
						iab.link(-1);
					}catch (Exception e){}
				}
				
				def.nHacking += 1;
				if ( def.nHacking <= 100 )
				{
					g._fillRoundRect( GameView.cx - 424, GameView.cy - 154, 848, 308, 8, 0xFFFFFF );
					g._fillRoundRect( GameView.cx - 420, GameView.cy - 150, 840, 300, 8, 0 );
					
					g.setFontColor( 0xFF0000, -2 );
					int x = GameView.cx; 
					int y = GameView.cy - 60;
					g.drawString( "<<<< Notice >>>>", x, y, 3 );
					y+=40;
					g.drawString( "An illegal crack application has been found.(" + def.nHacking + ")", x, y, 3 );
					y+=40;
					g.drawString( "If you keep trying and you will not be able to enjoy the game.", x, y, 3 );
				}
				else
				{
					// The second time this path is reached, nHacker becomes 707 and is persisted,
					// so later launches show only the blocking notice.
					def.nHackingCount++;
					if( def.nHackingCount == 2 )
					{
						def.nHacker = 707;
					}
					SaveProtectionData();
					
					def.nHacking = 0;
					GameView.destroyGame();
				}
			}
		}
	}
	
	void darkenScreen(Graphics g, int rate) {
		
		// rate is a percentage: 50 gives alpha 127; alpha is restored to 255 afterwards so later
		// drawing is opaque.
		g.setAlpha(rate*255/100);
		g.setColor(0);
		g.fillRect(0,0,GameView.ASW,GameView.ASH);
		g.setAlpha(255);
	}

	// QuestionSystem.
	void LoadQuestion2(int nQScene){
		this.nQScene=nQScene;
		callState(def.SYSTEM_QWINDOW);
		
		// Clearing nLastState makes OnNextFrame reset nScene and nAniTicker even if the window
		// state was already active, so the popup always starts at scene 0.
		nLastState=-1;
		_tmAutoClose=-1;
		nDefaultSelect=nDefaultMusic=-1;
	}

	void LoadQuestion(int nQScene,int fn){
		
		theText.read(0,fn);
		
		this.nQScene=nQScene;
		callState(def.SYSTEM_QWINDOW);

		nLastState=-1;
		_tmAutoClose=-1;
		nDefaultSelect=nDefaultMusic=-1;		
	}

	void LoadQuestion(int nQScene){ LoadQuestion(nQScene,0);}
	
	void SystemQWindow(Graphics g){
				
		switch(nScene){
		case 0 :
			// The text box is built only on the first tick of scene 0, while the frame animation
			// below runs on every frame.
			if(nAniTicker==0){
				resetClip(g);				

				theText.readScene(nQScene);
				
				// Frame type 3 gets a popup 80 wider and 100 taller than the default.
				if (theText.getIntArg(1) == 3)
				{
					_DialogWidth	= def.POPUP_W+80;
					_DialogHeight	= def.POPUP_H+100;
				}
				else
				{
					_DialogWidth = def.POPUP_W;
					_DialogHeight = def.POPUP_H;
				}

				CtrlRichTextBox ctrl;
				if ( nQScene == 50 )
				{
					ctrl=new CtrlRichTextBox((GameView.cx-(_DialogWidth>>1)-8), 
											 (GameView.cy-((_DialogHeight>>1)+5)), 
											 _DialogWidth, 
											 _DialogHeight,true);
					ctrl.setBuyItemType( theCommon.nBuyItemType );
				}
				else if ( nQScene == 0 )
				{
					if(GameView.isKoeanLanguage())
					{
						ctrl=new CtrlRichTextBox((GameView.cx-(_DialogWidth>>1)), 
								 (GameView.cy-((_DialogHeight>>1)+5)), 
								 _DialogWidth, 
								 _DialogHeight,true,true);
					}
					else if(GameView.isJapaneseLanguage())
					{
						ctrl=new CtrlRichTextBox((GameView.cx-(_DialogWidth>>1)), 
								 (GameView.cy-((_DialogHeight>>1)+5)), 
								 _DialogWidth, 
								 _DialogHeight,true);
					}
					else
					{
						ctrl=new CtrlRichTextBox((GameView.cx-(_DialogWidth>>1)), 
								 (GameView.cy-((_DialogHeight>>1)+5)), 
								 _DialogWidth, 
								 _DialogHeight,true);
					}
				}
				else
				{
					ctrl=new CtrlRichTextBox((GameView.cx-(_DialogWidth>>1)), 
											 (GameView.cy-((_DialogHeight>>1)+5)), 
											 _DialogWidth, 
											 _DialogHeight,true);
				}
				ctrl.setNewText(theText,nQScene, nRData, strRData);
				ctrl.setNotify(new CtrlNotify(this,1));

				focusedCtrl=ctrl;
				if ( nDefaultSelect >=0 )
					ctrl.nSelect = nDefaultSelect;
				else
					ctrl.nSelect=theText.getIntArg(0);
				ctrl.bMenuRotate = true;

				nDialogFrameType=theText.getIntArg(1);
				if (nDialogFrameType != 3)
					ctrl.scroll.clr= 0xFFFFFF;
				
				// 팝업사이즈 보다 텍스트이 높이가 작은 경우 이곳에서 팝업사이즈를 텍스트 높이에 맞게 조절된다. 					
				if ( ctrl.getTotalHeight() < _DialogHeight-40 )
				{
					ctrl.AutoExpandHeight();
					// Example: text height 200 in a 300-high dialog passes the check (200 < 260),
					// so the popup becomes 240 high and the box is recentred.
					_DialogHeight=ctrl.getTotalHeight()+40;
					ctrl.y = GameView.cy - ( ctrl.getTotalHeight() >> 1 );
				}

				if( 0 != theText.getIntArg(2) )
					ctrl.addCloseButton();

			}

			// drawPopupFrame returns true once the opening animation finishes, moving to scene 1,
			// which the default case draws.
			if(theMisc.drawPopupFrame(g,(GameView.cx-(_DialogWidth>>1)),(GameView.cy-(_DialogHeight>>1)), _DialogWidth, _DialogHeight, nAniTicker, nDialogFrameType))
			{
				nScene++;
				g.setFontColor(0xffffff,-1);
			}
			break;
		
		// Reached when btnNotified bumps scene 1 to 2: the selection is saved in nParam before the
		// box's children are removed and focus returns to theCommon.
		case 2:	// 사라지기 시작한다.
			nParam=((CtrlRichTextBox)focusedCtrl).nSelect;
			for ( int i = 0 ; i < strRData.length ; i++ )
				strRData[i] = null;
			focusedCtrl.removeAllChild();
			focusedCtrl=theCommon;
			returnState();				
			
			resetClip(g);

			break;
		case 999:		// 창을 닫는다.
			// Closing this way reports no selection.
			nParam=-1;
			
			focusedCtrl.removeAllChild();
			focusedCtrl=theCommon;
			returnState();
			
			resetClip(g);
			break;
		default:
			if ( nQScene == 0 )
				WorldTimer.stop();	// 게임 일시 정지...
			theMisc.drawPopupFrame(g,(GameView.cx-(_DialogWidth>>1)),(GameView.cy-(_DialogHeight>>1)), _DialogWidth, _DialogHeight, 100, nDialogFrameType);			
		  	((CtrlRichTextBox)focusedCtrl).draw(g);

		  	// _tmAutoClose of -1 disables auto-close; otherwise the window goes to scene 2 as if
		  	// confirmed.
		  	if(_tmAutoClose!=-1 && System.currentTimeMillis()>_tmAutoClose)
		  		nScene=2;
		  	
			break;
		}
	}
	
	public boolean keyPressed(int nKey) 
	{
		boolean processed = true;
		switch (nKey)
		{
		case defkey.KEY_VOL_UP:
		case defkey.KEY_VOL_DOWN:
			// While the map scene of the main game is showing, background sound is restarted so
			// the volume change takes effect at once.
			theSound.volumeChange( nKey == defkey.KEY_VOL_UP );
			if ( nGameState == def.SYSTEM_COMMON )
			{
				if ( theCommon.nGameState == def.GAME_MAIN )
				{
					if ( theCommon.nScene == 1 )
						theCommon.map.playBGSnd();// 지금 맪에이아 출력되고 있다면 바로 배경 사운드를 변경해 준다.
				}
			}
			break;
		default:
			processed = false;
			break;
		}
		return processed;
	}
	
	public void keyReleased( int nKey ) 
	{
	}
	
	@Override
	public boolean onPressed(int px, int py){
		boolean bProcessed = false;
		// Once flagged, any touch closes the game, and drags and releases are consumed without
		// reaching a control.
		if ( def.nHacker > 0 )
		{
			GameView.destroyGame();
			bProcessed = true;
		}
		else
		{
			bProcessed = focusedCtrl.onPressed(px,py);
		}
		
		return bProcessed;
	}
	
	@Override
	public boolean onDragged(int px, int py){
		
		return ( def.nHacker > 0 ) ? true : focusedCtrl.onDragged(px,py);
	}
	
	@Override
	public boolean onReleased(int px, int py){
		return ( def.nHacker > 0 ) ? true : focusedCtrl.onReleased(px, py);
	}

	//* CallBack Func.
	@Override
	public void btnNotified(int nBtnID) {
		switch(nGameState){
		// Advancing the scene from 1 to 2 makes SystemQWindow close the popup on its next frame.
		case def.SYSTEM_QWINDOW: nScene++; break;
		}
	}
}
