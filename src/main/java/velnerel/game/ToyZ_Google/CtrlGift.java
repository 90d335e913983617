/*
 * Runs a screen that reads a code of up to 12 characters from the shared GameView edit field.
 * prepare must run before draw, because draw reads child index 1. It adds a close button (id 0), a
 * transparent input box (id 1) and a confirm button (id 2) in that order. draw refreshes strInput
 * from the field each frame and paints it, then procNotification routes on the pending id.
 */
package velnerel.game.ToyZ_Google;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;

public class CtrlGift extends CtrlScene implements TextView.OnEditorActionListener
{
	FakeEditText editText = null;
	String strInput;
	int sy;
	
	public CtrlGift()
	{
		strInput = "";
		sy = GameView.cy - 30;
	}
	
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) 
		{
			case R.id.edit:
			{
				String strOut;
				switch (actionId)
				{
					// Only DONE copies the text; every path returns false so the event is not
					// consumed.
					case EditorInfo.IME_ACTION_DONE:
						strOut = GameView.editText.getText().toString().trim();
						strInput = strOut;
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
		strInput = "";
		CtrlButton btn;
		
		(TD.g_GameView).showEditNull("");
		
		editText = GameView.editText;
		editText.setOnEditorActionListener(this);
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_ACTION_DONE);
		InputFilter.LengthFilter curFilter = new InputFilter.LengthFilter(12);
		editText.setFilters(new InputFilter[] { curFilter });
		
		btn = new CtrlButton(GameView.cx + 190, GameView.cy - 170, png.prepareImages(20, 2));
		btn.setNotify(new CtrlNotify(this, 0));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		{
			// child index 1; its highlight state controls the input box fill colour in draw.
			btn = new CtrlButton(GameView.cx - 200, GameView.cy - 10 + 70, 400, 50);
			btn.setNotify(new CtrlNotify(this, 1));
			btn.bTransparent = true;
			addChild(btn);
		}
		
		{
			btn = new CtrlButton(GameView.cx + 100, GameView.cy + 175, png.prepareImages(32, 3));
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			btn.setNotify(new CtrlNotify(this, 2));
			addChild(btn);
		}
		
		
		
		setBounds(0, 0, GameView.ASW, GameView.ASH);	//SetBounds
		bClipping = false;
	}
	
	
	@Override public void draw(Graphics g)
	{
		strInput = GameView.editText.getText().toString().trim();
		
		{
			png.drawGeneralImage(g, 22 , 4, 0, 0);
			png.drawGeneralImage(g, 22 , 5, GameView.cx, GameView.cy + 30, 3);
			png.drawGeneralImage(g, 22 , 2, GameView.cx, 186, 17);
		}
		
		{
			{
				// sy is local; with sy = cy-10 the outer frame top is cy+74 and the text baseline
				// offset is cy+87.
				int sy = GameView.cy - 10;
				g._fillRoundRect(GameView.cx - 206, sy + 64 + 20, 412, 62, 10, 0x9BABB6);	
				g._fillRoundRect(GameView.cx - 200, sy + 70 + 20, 400, 50, 10, child.get(1).bHighlight?0x000000:0x2C363C);
				g.setFontColor(0xffffff, -2);
				g.drawString(strInput, GameView.cx - 185, sy + 77 + 20);
			}
		}
		
		super.draw(g);
		
		
		procNotification();
	}
	
	@Override public void procNotification()
	{
		if (nNotificationID == -1) return;
		
		switch (nNotificationID)
		{
		// Empty input leaves nScene unchanged; the id is still cleared below, so the player stays
		// on this screen.
		case 2:
			if(strInput.length() > 0)
				theCommon.nScene = 10;
			break;
		case 0:
			theCommon.nScene = 999;
			break;
		case 1:
			theCommon.nScene = 900;
			break;
		}
		
		nNotificationID = -1;
	}
}
