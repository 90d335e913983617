/*
 * Routes the hardware Enter key to the IME done action on the shared GameView.editText and
 * consumes the key. All other keys get the normal EditText handling.
 */
package velnerel.game.ToyZ_Google;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import velnerel.lib.GameView;

public class FakeEditText extends EditText{

	public FakeEditText(Context context)
	{
		super(context);
	}
	public FakeEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public FakeEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER :
			// The action goes to the static GameView.editText, not necessarily to this instance.
			GameView.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
			return true;
		default : break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
