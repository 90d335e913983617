/*
 * A horizontal slider whose rate, in percent, sets how much of the foreground image shows over the
 * background and where the cursor is drawn. A press on the cursor claims CtrlScene.selectedButton.
 * Drags and the release recompute rate from x, and the release then notifies and clears the
 * selection. inRect uses the cursor position computed in the last draw.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlScrollBar extends Ctrl
{
	int				rate		=100;
	int				xCursor		=0;
	int				yCursor		=0;

	int				m_nAddXpos	=0;
	int				m_nAddYpos	=0;

	Image		bg;
	Image		fg;
	Image	cursor;

	public CtrlScrollBar(Image	fg, Image bg, Image	cursor, int r)
	{
		this.bg = bg;
		this.fg = fg;
		this.cursor = cursor;
		rate = r;
	}

	public void SetAddPos(int nAddXpos, int nAddYpos)
	{
		m_nAddXpos	=	nAddXpos;
		m_nAddYpos	=	nAddYpos;
	}

	public void draw(Graphics g)
	{
		// The fill width is a share of the background; rate 50 on a width of 200 gives 100.
		int nPos = (int)(bg.getWidth())*rate/100;

		xCursor	=	x+nPos;
		yCursor	=	y + (int)(bg.getHeight())/2;

		g.drawImage(bg, x, y);

		g.reserveClip();
		g.setClip(x, y, nPos, (int)(bg.getHeight()));
		g.drawImage(fg, x + m_nAddXpos, y + m_nAddYpos);
		g.recoverClip();

		g.drawImage(cursor, xCursor, yCursor, 3);
	}

	public boolean inRect(int px, int py)
	{
		int _x=xCursor-(int)(cursor.getWidth())/2;
		int _y=yCursor-(int)(cursor.getHeight())/2;

		return (px>=_x && px<_x+cursor.getWidth() && 
				py>=_y && py<_y+cursor.getHeight());
	}

	void adjustRate(int px)
	{
		if(px<x) px = x;
		else if(px>x+w) px = x+w;
		// This is (px - x)*100/w after clamping, which keeps rate from 0 to 100; for example, x =
		// 10, w = 200 and px = 110 give 50.
		rate = (w-((x+w)-px))*100/w;
	}

	public boolean	onPressed(int px, int py)
	{
		// Presses are refused while any notification is locked or the bar is disabled.
		if(CtrlScene.lockedNotification==null && !bDisable && inRect(px, py))
		{
			CtrlScene.selectedButton = this;
			return true;
		}
		return false;
	}

	public boolean onDragged(int px, int py)
	{
		if(CtrlScene.selectedButton==this)
		{
			adjustRate(px);
		}
		// Returns false, so the drag also reaches the remaining children.
		return false;
	}
	public boolean	onReleased(int px, int py)
	{
		if(CtrlScene.lockedNotification==null && CtrlScene.selectedButton==this)
		{
			adjustRate(px);
			if(notification!=null)
				notification.ctrlNotified();
			CtrlScene.selectedButton = null;
			return true;
		}
		return false;
	}
}
