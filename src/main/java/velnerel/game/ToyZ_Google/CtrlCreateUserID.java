/*
 * Runs a screen where the player types a short ID into the shared GameView edit field, and routes
 * to another scene based on which button is tapped. prepare must run before draw. It adds three
 * buttons in a fixed order: the close button as child 0, a transparent input box as child 1 and
 * the confirm button as child 2. draw depends on that order, because it reads child 1's highlight.
 * Each frame, draw re-reads the trimmed field text into strInputID, paints it, and then
 * procNotification turns the pending button id into theCommon.nScene.
 */
package velnerel.game.ToyZ_Google;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;

public class CtrlCreateUserID extends CtrlScene implements TextView.OnEditorActionListener
{
	FakeEditText editText = null;
	String strInputID;
	boolean bRead;
	int nType;
	int sy;
	
	public CtrlCreateUserID()
	{
		strInputID = "";
		bRead = false;
		nType = 0;
		sy = GameView.cy - 30;
	}
	
	/**
	 * On GO or DONE the trimmed text is copied into strInputID, and every path returns false so
	 * the key event is not consumed. draw overwrites strInputID every frame anyway.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) 
		{
			case R.id.edit:
			{
				String strOut;
				switch (actionId)
				{
					case EditorInfo.IME_ACTION_GO:
						strOut = GameView.editText.getText().toString().trim();
						strInputID = strOut;
					return false;
					case EditorInfo.IME_ACTION_DONE:
						strOut = GameView.editText.getText().toString().trim();
						strInputID = strOut;
					return false;
					default:
					return false;
				}
			}
		}
		return false;
	}
	
	@Override void prepare()
	{
		removeAllChild();
		strInputID = "";
		
		CtrlButton btn;
		
		(TD.g_GameView).showEditNull("");
		
		editText = GameView.editText;
		editText.setOnEditorActionListener(this);
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_ACTION_DONE);
		// Caps typed input at 8 characters.
		InputFilter.LengthFilter curFilter = new InputFilter.LengthFilter(8);
		editText.setFilters(new InputFilter[] { curFilter });
		
		btn = new CtrlButton(GameView.ASW - 106, 10, png.prepareImages(8, 2));
		btn.setNotify(new CtrlNotify(this, 0));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		{
			
			
			// In the add-friend state the input box sits 50 pixels higher, at cy+70 instead of
			// cy+120.
			if(theCommon.nGameState == def.GAME_ADD_FRIEND)
			{
				btn = new CtrlButton(GameView.cx - 200, GameView.cy - 10 + 80, 400, 50);
			}else
			{
			btn = new CtrlButton(GameView.cx - 200, GameView.cy - 10 + 130, 400, 50);
			}
			btn.setNotify(new CtrlNotify(this, 1));
			btn.bTransparent = true;
			addChild(btn);
		}
		
		{
			// The confirm button follows the same rule: cy+170 in the add-friend state, otherwise
			// cy+190.
			if(theCommon.nGameState == def.GAME_ADD_FRIEND)
			{
				btn = new CtrlButton(GameView.cx + 100, GameView.cy + 170, png.prepareImages(32, 3));
			}else
			{
			btn = new CtrlButton(GameView.cx + 100, GameView.cy + 175 + 15, png.prepareImages(32, 3));
			}
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			btn.setNotify(new CtrlNotify(this, 3));
			addChild(btn);
		}
		
		
		
		setBounds(0, 0, GameView.ASW, GameView.ASH);	//SetBounds
		bClipping = false;
	}
	
	
	@Override public void draw(Graphics g)
	{
		strInputID = GameView.editText.getText().toString().trim();
		
		// The rich text box is added only on the first draw, after prepare's three buttons, so it
		// lands at child index 3. bRead is reset only in the constructor.
		if(bRead == false)
		{
			theText.read(0, 0);
			// The text id is offset by nType; for example, nType 0 gives 120.
			CtrlRichTextBox obj = new CtrlRichTextBox(theText, nType+120, GameView.cx - 250, GameView.cy - 120, 500, 220, true);
			obj.bViewGuideArrow = true;
			addChild(obj);
			
			bRead = true;
		}
		
		{
			{
				png.drawGeneralImage(g, 26 , 21, 0, 0);
				{
					png.drawGeneralImage(g, 22 , 5, GameView.cx, GameView.cy + 30, 3);
				}
				png.drawGeneralImage(g, 26 , nType==0?15:29 , GameView.cx, 28, 17);
			}
			
			g.setFontColor(0xffffff, 0);
			
			// The local sy hides the field. The box is based at cy-10 when nType is 0, otherwise
			// at cy-60, so the outer frame top is cy+114 or cy+64.
			if(nType == 0)
			{
				
				int sy = GameView.cy - 10;
				g._fillRoundRect(GameView.cx - 206, sy + 124, 412, 62, 10, 0x9BABB6);	
				// child 1 is the transparent input button; while it is highlighted the box fills
				// black instead of slate.
				g._fillRoundRect(GameView.cx - 200, sy + 130, 400, 50, 10, child.get(1).bHighlight?0x000000:0x2C363C);
				g.setFontColor(0xffffff, -2);
				g.drawString(strInputID, GameView.cx - 185, sy + 137);
			}else
			{
				int sy = GameView.cy - 60;
				g._fillRoundRect(GameView.cx - 206, sy + 124, 412, 62, 10, 0x9BABB6);	
				g._fillRoundRect(GameView.cx - 200, sy + 130, 400, 50, 10, child.get(1).bHighlight?0x000000:0x2C363C);
				g.setFontColor(0xffffff, -2);
				g.drawString(strInputID, GameView.cx - 185, sy + 137);
			}
		}
		
		super.draw(g);
		
		procNotification();
	}

	
	
	
	
	@Override public boolean onReleased(int px, int py)
	{
		// Children are tried from last to first, so the most recently added control, the rich text
		// box, handles a release first, and the first child to accept it stops the loop.
		for (int i = child.size()-1; i >= 0; i--) {
			if (child.get(i).onReleased(px, py)) return true;
		}
		return false;
	}
	
	
	
	@Override public void procNotification()
	{
		if (nNotificationID == -1) return;
		switch (nNotificationID)
		{
		// Confirm uses strInputID as refreshed in the latest draw: an empty string goes to scene
		// 20, and any text, for example "abc", goes to scene 10.
		case 3:
			if(strInputID.length() < 1)
			theCommon.nScene = 20;
			else
			theCommon.nScene = 10;
			break;
		case 0:
			theCommon.nScene = 999;
			break;
		case 1:
			theCommon.nScene = 900;
			break;
		}
		
		// Clearing the id to -1 makes each tap act only once.
		nNotificationID = -1;
	}
}
