/*
 * Has no children of its own; btnNotified sends button IDs 0 to 2 to scenes 10 to 12, 3 to scene
 * 999 and 4 to scene 100.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;

public class CtrlRecommend extends CtrlScene
{
	void prepare()
	{
		removeAllChild();
	}

	long	nAniTime;

	public void draw(Graphics g)
	{
		super.draw(g);
	}

	public void	btnNotified(int nBtnID)
	{
		switch(nBtnID)
		{
		case	0:
		case	1:
		case	2:
			theCommon.nScene = 10 + nBtnID;
			break;
		case	3:
			theCommon.nScene = 999;
			break;
		case	4:
			theCommon.nScene = 100;
			break;
		}
	}
}
