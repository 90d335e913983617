/*
 * Lays out nCount equally sized tabs in a column (bVertical) or a row, and tracks which one is
 * held and which is selected. prepare sizes the control's bounds to fit all tabs and must run
 * before setText, because _prepare allocates the title array. onPressed finds the tab under the
 * touch and saves its rectangle. onReleased selects that tab only if the release falls inside the
 * saved rectangle, and stamps tPressedBtnTime. draw uses that stamp to scale the newly selected
 * tab for 500 ms.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;

public class CtrlTab extends Ctrl {
	public int nCount;
	int ptX, ptY, ptW, ptH;
	public int nTabWidth;
	public int nTabHeight;
	Image[] imgTab = null;
	Image[] imgHighlightTab = null;
	String[] title = null;
	
	boolean bVertical = true; 	//세로 탭

	long tPressedBtnTime = 0;	//눌린 버튼을 계산(애니메이션)
	int nPressedBtn = 0;		//눌려진 버튼

	void _prepare(int nCnt, int nW, int nH) {
		
		nCount = nCnt;
		nTabWidth = nW;
		nTabHeight = nH;
		title = new String[nCnt];		
	}

	void prepare(int x, int y, int nCnt, int nW, int nH, boolean bVertical) {
		_prepare(nCnt, nW, nH);

		imgTab = null;
		imgHighlightTab = null;
		this.bVertical = bVertical;
		
		if(bVertical) setBounds(x, y, nW, nCount*nH); //세로탭
		else setBounds(x, y, nCount*nW, nH);	//가로탭

		tPressedBtnTime = 0;
	}

	void setTabImage(Image[] img, Image[] img2) {
		imgTab = img;
		imgHighlightTab = img2;
	}

	/**
	 * i must be below the nCnt passed to prepare, since title has exactly that length.
	 */
	void setText(int i, String s) {
		if (title[i] != null) {
			title[i] = null;
		}

		title[i] = s;
	}

	public void draw(Graphics g) {
		int _x = x, _y = y;

		final long nAnimationTime = 500;
		long nT = System.currentTimeMillis() - tPressedBtnTime;
		if (nT > nAnimationTime)
			nT = nAnimationTime;

		// The cos argument runs from 0 to 180 as nT goes from 0 to 500 and then stays at 180,
		// because nT is capped. nR is (100 + 10*cos)/100, so cos 1 gives 1.10.
		double nR = 100 + MathExt.cos(180 * nT / nAnimationTime) * 10;
		nR /= 100;

		for (int i = 0; i < nCount; i++) {
			// Only the tab that was both last released and is still selected gets a nonzero nR, so
			// it keeps taking the scaled path even after the animation ends.
			if (nPressedBtn == i) {
				// 눌려진 버튼
				if (nSelected == i)
					drawBtn(g, _x, _y, i, nR, true);
				else
					drawBtn(g, _x, _y, i, 0.0, false);
			} else {
				// 눌려지지 않은 버튼
				if (nSelected == i)
					drawBtn(g, _x, _y, i, 0.0, true);
				else
					drawBtn(g, _x, _y, i, 0.0, false);
			}

			if(bVertical) _y += nTabHeight; //세로생성
			else _x += nTabWidth;			//가로생성
		}
	}

	void drawBtn(Graphics g, int _x, int _y, int i, double nR, boolean bHighlight) {
		// The tab currently held down is drawn at half alpha; alpha is restored to 255 at the end
		// for every tab.
		if (i == nPressed)
		{
			g.setAlpha(128);
		}
		
		if (bHighlight) {
			//강조 이미지
			if (imgHighlightTab != null) {
				if (nR == 0)
					g.drawImage(imgHighlightTab[i], _x, _y);
				else {
					// Resizes the image to its bitmap size times nR and draws it left-aligned,
					// vertically centred on half the unscaled bitmap height below the tab top.
					imgHighlightTab[i].forceSize((int)(imgHighlightTab[i].bmp.getWidth()*nR)
							, (int)(imgHighlightTab[i].bmp.getHeight()*nR));
					imgHighlightTab[i].drawScaled(g
						, _x, _y+imgHighlightTab[i].bmp.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);
				}
			}
			else {
				// Without images, tabs fall back to rounded rectangles filled with the given
				// colour.
				g._fillRoundRect(_x, _y, nTabWidth, nTabHeight, 8, 0);
			}
		} else {
			//일반 이미지 
			if (imgTab != null) {
				if (nR == 0)
					g.drawImage(imgTab[i], _x, _y);
				else 
				{
					imgTab[i].forceSize((int)(imgTab[i].bmp.getWidth()*nR)
								, (int)(imgTab[i].bmp.getHeight()*nR));
					imgTab[i].drawScaled(g
						, _x, _y+imgTab[i].bmp.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);
				}
			} else {
				g._fillRoundRect(_x, _y, nTabWidth, nTabHeight, 8, 0xFFFFFF);
			}
		}
		g.setAlpha(255);
	}

	public boolean onPressed(int px, int py) {
		if (inRect(px, py)) {
			int _x = x, _y = y;
			// The loop steps through the tabs in the same direction as draw. The strict
			// comparisons make a touch exactly on a tab edge miss.
			for (int i = 0; i < nCount; ++i) {
				if (px > _x
						&& py > _y
						&& _x + nTabWidth > px
						&& _y + nTabHeight > py) {
					ptX = _x;
					ptY = _y;
					ptW = nTabWidth;
					ptH = nTabHeight;
					nPressed = i;
					return true;
				} else {
					if(bVertical) _y += nTabHeight; //세로생성
					else _x += nTabWidth;			//가로생성
				}
			}
		}

		return false;
	}

	/**
	 * The check is half-open: the left and top edges count, the right and bottom do not.
	 */
	public boolean inSavedPoint(int px, int py) {
		if (px >= ptX && px < ptX + ptW && py >= ptY && py < ptY + ptH)
			return true;

		return false;
	}

	public boolean onReleased(int px, int py) {
		boolean bReply = false;

		if (nPressed >= 0 && inSavedPoint(px, py)) {
			ptX = -10000; // 이벤트가 전달되지 않도록
			// Copying nPressed to nPressedBtn together with the timestamp restarts the scale
			// animation in draw.
			nPressedBtn = nPressed;
			tPressedBtnTime = System.currentTimeMillis();
			nSelected = nPressed;
			nPressed = -1; // 초기화
			bReply = true;
		} else {
			// A release outside the pressed tab cancels the press without changing nSelected.
			nPressed = -1; //초기화
		}
		return bReply;
	}
}
