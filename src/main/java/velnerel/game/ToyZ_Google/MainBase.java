/*
 * State machine shared by controllers: callState pushes the current state and switches,
 * returnState pops it back, and OnNextFrame resets nScene and nAniTicker whenever the state or
 * scene changes. A popped ROOT_RETURN hands control back to the root controller and pops once
 * more.
 */
package velnerel.game.ToyZ_Google;

import java.util.Stack;

public class MainBase extends Ctrl {
	
	//@ Internal Manage State.
	protected int nLastState ,nAniTicker;	// 메인 스테이트 상태체크용이다.
	protected int nGameState, nLastScene;
	public int nScene;
	Stack<Integer> stkState = new Stack<Integer>();
	Ctrl focusedCtrl = null;
	static int ROOT_RETURN = -1;
	MainBase root=null;
	
	boolean bCallSubMenu;
	
	protected void callState( int nNewGameState )
	{
		stkState.push(new Integer(nGameState));
		nGameState = nNewGameState;		
		
	}
	protected void returnState()
	{
		nGameState = stkState.pop().intValue();
		// ROOT_RETURN means this child's stack is exhausted: the root unwinds its own state, then
		// the next entry here is popped.
		if(nGameState == ROOT_RETURN && root!=null)
		{
			root.returnState();
			root=null;			
			nGameState = stkState.pop().intValue();
		}
		if(nGameState==def.COMMON_MAINMENU){
			TD.g_GameView.chartboostShow();
		}

		// Forces OnNextFrame to restart the scene and ticker for the restored state.
		nLastState = -1;		
	}
	protected void resetState( int nState )
	{
	    nLastState=-1;
		nGameState = nState;		
		stkState.removeAllElements();
	}
	protected void jumpState( int nState, int nScene )
	{
		// Setting nLastState to the new state keeps OnNextFrame from zeroing the given scene,
		// while nLastScene -1 still resets the ticker.
		nLastState=nState;
		nGameState = nState;
		this.nScene=nScene;
		nLastScene=-1;
	}

	protected void OnNextFrame()
	{
		nAniTicker ++;
		if ( nGameState != nLastState ){
			nLastScene	= nScene = nAniTicker = 0;
			nLastState	= nGameState;
		}
		else if ( nScene != nLastScene )
		{
			nAniTicker=0;
			nLastScene = nScene;
		}
	}
	
	void focusingCtrl(CtrlScene ctrl){
		ctrl.prepare();
		focusedCtrl=ctrl;
	}
	
	void unfocusingCtrl(){
		focusedCtrl.removeAllChild();
		focusedCtrl.release();
		focusedCtrl=null;
	}
}
