/*
 * A base container for scenes. It holds child controls, draws them offset by the scroll values and
 * forwards touch events to them. Events go from the last child to the first, and the first child
 * that returns true stops dispatch. The static lockedNotification and selectedButton are shared by
 * every scene and control.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;

public class CtrlScene extends Ctrl
{
	int xScroll;
	int yScroll;
	int nAniCount = 0;
	boolean	bClipping = true;

	static Object	lockedNotification = null;
	static Object	selectedButton = null;

	public CtrlScene()
	{
	}
	public void	_draw(Graphics g, int cx, int cy)
	{
		Ctrl	ctrl;
		for(int i=0; i<child.size(); i++)
		{
			ctrl=child.get(i);

			// A fixed child is drawn at its own coordinates, without the scroll offset.
			if(ctrl.bFixed)
				cx=cy=0;

			// With clipping, each child is limited to its bounds and drawn through _draw at the
			// scrolled position; without it, draw uses the child's own coordinates.
			if(bClipping)
			{
				g.reserveClip();
				g.setClip(ctrl.x + cx, ctrl.y + cy, ctrl.w, ctrl.h);
				ctrl._draw(g, ctrl.x+cx, ctrl.y+cy);
				g.recoverClip();
			}
			else
				ctrl.draw(g);
		}
	}

	public void draw(Graphics g)
	{
		// The offsets are negated so that content moves opposite to the scroll.
		_draw(g, -xScroll, -yScroll);
	}

	/**
	 * Each Scrolling sets only one axis, chosen by bHolizontalScrolling.
	 */
	public void	joinScroll(Scrolling scroll)
	{
		if(scroll!=null)
		{
			if(scroll.bHolizontalScrolling)
				xScroll = scroll.nScroll;
			else
				yScroll = scroll.nScroll;
		}
	}

	Ctrl getChildAt(int index)
	{
		return child.get(index);
	}

	/**
	 * 자식노드에서 ID로 검색한다.
	 * \param ctrlID 자식노드ID 
	 * \return 자식노드, 없으면 null
	 */
	protected Ctrl getChildByID(int ctrlID)
	{
		int i;

		for(i = 0; i < child.size(); i++)
		{
			if(ctrlID==child.get(i).CTRL_ID)
			{
				return child.get(i);
			}
		}
		return null;

	}

	/**
	 * 자식노드에서 ID로 삭제한다.
	 * \param ctrlID 자식노드ID 
	 */
	protected void removeChildAt(int ctrlID)
	{
		// Removes only the first child whose CTRL_ID matches, and does nothing if none matches.
		int i;

		for(i = 0; i < child.size(); i++)
		{
			if(ctrlID==child.get(i).CTRL_ID)
			{
				child.remove(i);
				return;
			}
		}
	}

	public void	removeChildren()
	{
		removeAllChild();
	}
	public void	hideChildren()
	{
		for(int i=0; i<child.size(); i++)
			child.get(i).bVisible = false;
	}
	public void	disableChildren()
	{
		for(int i=0; i<child.size(); i++)
			child.get(i).bDisable = true;
	}

	int calcPoint(Ctrl ctrl, int px, int scroll)
	{
		// For example, px 50 with scroll 30 gives 80 unless the child is fixed.
		return px+(ctrl.bFixed ? 0 : scroll);
	}
	public boolean	onPressed(int px, int py)
	{
		nPressed = -1;

		for(int i=child.size()-1; i>=0; --i)
		{
			Ctrl ctrl = child.get(i);

			if(ctrl.onPressed(calcPoint(ctrl, px, xScroll), calcPoint(ctrl, py, yScroll)))
				return true;
		}
		return false;
	}

	public boolean onDragged(int px, int py)
	{
		for(int i=child.size()-1; i>=0; --i)
		{
			Ctrl ctrl = child.get(i);

			if(ctrl.onDragged(calcPoint(ctrl, px, xScroll), calcPoint(ctrl, py, yScroll)))
				return true;
		}
		return false;
	}

	public boolean	onReleased(int px, int py)
	{
		for(int i=child.size()-1; i>=0; --i)
		{
			Ctrl ctrl = child.get(i);
			if(ctrl.onReleased(calcPoint(ctrl, px, xScroll), calcPoint(ctrl, py, yScroll)))
				return true;
		}
		return false;
	}
}
