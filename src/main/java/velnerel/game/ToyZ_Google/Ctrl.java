/*
 * Base class for on-screen controls. Each control holds a rectangle, flags, an optional parent and
 * an ordered child list, plus static references to the shared image list, app, text, sound and
 * other managers. Subclasses override draw and the press, drag and release handlers, which return
 * false here. btnNotified stores a button ID for procNotification to act on later.
 */
package velnerel.game.ToyZ_Google;

import java.util.ArrayList;

import velnerel.lib.Graphics;
import velnerel.lib.RMS;
import velnerel.lib.SoundMgr;
import velnerel.lib.TextFile;
import velnerel.lib.mmr.MMR;

public class Ctrl extends MyObj
{
	public static PNGList png;
	public static MainApp theApp;
	public static Misc theMisc;
	public static MMR theMMR;
	public static RMS theRMS;
	public static TextFile theText;
	public static Common theCommon; 		// 게임 정보
	public static SoundMgr theSound;	
	
	public int 			CTRL_ID = 0;		// 조종자/틀 아이디

	public int x; 
	public int y;
	public int w; 
	public int h;
	public int cx;				// center x
	public int cy;				// center y
	protected int 	nSelected = 0;
	protected int 	nPressed = -1;
	
	boolean bHighlight = false;
	boolean bDisable = false;
	boolean bVisible = true;
	boolean bFixed = false;
	
	public Ctrl parent = null;	
	protected ArrayList<Ctrl> child = new ArrayList<Ctrl>();	
	
	public int nNotificationID = -1;
	
	public Ctrl() { ; }

	void prepare() { ; }
	void release() {; }

	void insertChild(Ctrl ctrl, int idx) { _insertChild(ctrl, this, idx); }
	/**
	 * ArrayList.add with an index shifts later children right, and throws if idx exceeds the
	 * current size.
	 */
	void _insertChild(Ctrl ctrl, Ctrl parent, int idx) { 
		ctrl.parent = parent;
		child.add(idx, ctrl);
	}

	protected void addChild(Ctrl ctrl) { _addChild(ctrl, this); }
	void _addChild(Ctrl ctrl, Ctrl parent) { 
		// A null control is ignored rather than added.
		if(ctrl != null) {
			ctrl.parent = parent;
			child.add(ctrl);
		}
	}

	void removeAllChild() 
	{
		if(child.size() > 0) { 
			child.clear();
		}
	}		
	
	public void setBounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	public void setVisible(boolean b) {
		bVisible = b;
	}
	
	public int getActualHeight() { return h; }// align위해...
	
	/**
	 * Anchor bits shift the box away from the base point. A box with w 100 and h 40, centred both
	 * ways at (200, 100), lands at (150, 80).
	 */
	public void align(int xB, int yB, int anchor) {
		h = getActualHeight();	
		x = xB;
		y = yB;
		if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) { y -= h; }
		if((anchor & Graphics.VCENTER) == Graphics.VCENTER) { y -= h/2; }
		if((anchor & Graphics.RIGHT) == Graphics.RIGHT) { x -= w; }
		if((anchor & Graphics.HCENTER) == Graphics.HCENTER) { x -= w/2; }
	}
	
	public void setNotify(CtrlNotify noti) { notification = noti; }
	public void procNotification() {
	}
	
	/*-------------------- event ----------------------*/
	public CtrlNotify notification = null;
	public void btnNotified(int nBtnID) {
		nNotificationID = nBtnID;
	}
	/**
	 * The left and top edges count as inside; the right and bottom edges count as outside.
	 */
	public boolean inRect(int px, int py) {
		if(px >= x && px < x + w) {
			if( py >= y && py < y + h) {
				return true;
			}
		}
		return false;
	}
	public void _draw(Graphics g, int px, int py) {
	}

	/**
	 * Scales orgV over tAni ms, growing to 100+incRate percent and then shrinking back to 100.
	 * With tAni 300 and incRate 20, max is 140. At 150 ms nR is 70; at 270 ms it is 126, folded to
	 * 114; from 300 ms on it stays 100.
	 */
	int calcBounceEff(int tAni, long tSaved, int orgV, int incRate) {
		int max = incRate*2 + 100;
		int nT = (int) (System.currentTimeMillis() - tSaved);
		if(nT > tAni) nT = tAni;
		int nR = nT * max / tAni;
		if(nR > incRate + 100) { nR = 100 - (nR - max); }
		//R = (발생시간/지속시간) * (최대팽창량+100) - 기점)
		//if(R > 기점) R = 기점 - (R-기점)  // 팽창 후 축소..
		//R = 현재사이즈*R / 100
		return orgV * nR / 100;
	}

	@Override
	public void draw(Graphics g) { ; }
	public boolean onPressed(int x, int y) { return false; }
	public boolean onDragged(int x, int y) { return false; }
	public boolean onReleased(int x, int y) { return false; }
}
