/*
 * Draws a clickable control and turns a press followed by a release inside its bounds into a
 * notification. It is drawn either as a rounded colored rectangle with a centered title, or as
 * layered images: background, optional foreground and optional highlight. onPressed highlights the
 * button and stores it in CtrlScene.selectedButton, and onReleased acts only for that same button.
 * With the bounce reaction, the release takes CtrlScene.lockedNotification and starts a 300 ms
 * width animation, and _draw delivers the notification when it ends. draw can also slide the
 * button from a point given to move() to its bounds position.
 */
package velnerel.game.ToyZ_Google;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;

public class CtrlButton extends Ctrl {
	/** 버튼 배경 이미지 */
	Image imgBtn = null;
	/** 버튼 강조 이미지 */
	Image imgHighlight = null;
	/** 버튼 전경 이미지 */
	Image imgFG = null;
	/** 버튼 전경 비활성화 이미지 */
	Image imgFGDisabled = null;
	/** 스킬 비활성화 상태로 그릴지 여부 */
	boolean bSkillDisabledCheck = false;
	/** 버튼 배경색 */
	public int btnClr = 0;
	/** 텍스트 색 */
	public int txtClr = 0xFFFFFF;
	public int nDefaultKey = 0;
	public String strTitle = "";
	/**
	 * Normal buttons notify as soon as they are released, while REACTION_TYPE_BOUNCE buttons wait
	 * until the release animation in _draw has finished.
	 */
	static final int REACTION_TYPE_NORMAL = 0;
	int nReactionType = REACTION_TYPE_NORMAL;
	static final int REACTION_TYPE_BOUNCE = 1;
	/**
	 * bMove, the start point xMove/yMove, tMoveStart and moveAniTime drive the slide in draw, and
	 * _x/_y hold the last position drawn.
	 */
	boolean bMove = false;
	int xMove, yMove;
	long tMoveStart;
	int moveAniTime;
	int _x, _y;
	/**
	 * bTransparent skips drawing entirely, bGrayScale switches the paint to grayscale first, and
	 * bTwoDraw selects a disabled path that paints the foreground before the background.
	 */
	boolean bTransparent = false;
	boolean bGrayScale = false;
	boolean bTwoDraw = false;
	int btnID;

	public CtrlButton(int x, int y, int w, int h, int btnClr, int txtClr) {
		this.btnClr = btnClr;
		this.txtClr = txtClr;
		setBounds(x, y, w, h);
		bSkillDisabledCheck = false;
	}

	public CtrlButton(int x, int y, int w, int h) {
		setBounds(x, y, w, h);
	}
	
	/**
	 * Bounds take the image's width and height, truncated to int.
	 */
	public CtrlButton(int x, int y, Image img) {
		setBounds(x, y, (int) img.getWidth(), (int) img.getHeight());
		bSkillDisabledCheck = false;
		setImage(img);
	}
	
	void setBounds(int x, int y, Image img) {
		bSkillDisabledCheck = false;
		setBounds(x, y, (int) img.getWidth(), (int) img.getHeight());
	}
	
	/**
	 * Starts a slide from (sx, sy) toward the bounds position over aniTime milliseconds; aniTime
	 * must be nonzero because draw divides by it.
	 */
	void move(int sx, int sy, int aniTime) {
		bMove = true;
		xMove = sx;
		_x = sx;
		yMove = sy;
		_y = sy;
		tMoveStart = System.currentTimeMillis();
		moveAniTime = aniTime;
	}
	
	void setImage(Image img) {
		imgBtn = img;
	}
	
	/**
	 * A highlight is accepted only after a background image is set, so calling this first leaves
	 * no highlight.
	 */
	void setHighlightImage(Image hImg) {
		if (imgBtn != null) {
			imgHighlight = hImg;
		}
	}
	
	void setDisabledFGImage(Image dImg) {
		imgFGDisabled = dImg;
	}
	
	void setFGImage(Image fgImg) {
		imgFG = fgImg;
	}
	
	void setSkillDisable(boolean bDisable) {
		bSkillDisabledCheck = bDisable;
	}
	
	void setFGTwoImage(boolean bDraw){
		bTwoDraw = bDraw;
	}
	
	/**
	 * Titles are drawn only on buttons without a background image, so the title is ignored once an
	 * image is set.
	 */
	void setTitle(String s) {
		if (imgBtn == null) {
			strTitle = s;
		}
	}

	/**
	 * Picks the pressed look, the disabled look or the normal look, then resets the color filter
	 * at the end.
	 */
	public void _draw(Graphics g, int x, int y) {
		if (bVisible == false)
			return;
		if (bTransparent)
			return;
		if (bGrayScale)
			g.setCopyPaintGrayscale();

		if (bHighlight) {
			if (imgHighlight == null) {
				if (imgBtn == null) {
					// The pressed look of an image-less button inverts both colors, e.g. btnClr
					// 0x336699 fills 0xCC9966.
					g._fillRoundRect(x, y, w, h, 5, btnClr ^ 0xFFFFFF);
					if (strTitle != "") {
						g.setFontColor(txtClr ^ 0xFFFFFF, 0xFFFFFFFF);
						g.drawString(strTitle, w / 2 + x, h / 2 + y, 3);
					}
				} else {
					// Without a highlight image, the pressed look draws the normal images at half
					// alpha, swapping in the disabled foreground when bDisable is set.
					g.setAlpha(128);
					g.drawImage(imgBtn, x, y);
					if (imgFG != null) {
						g.drawImage(
								bDisable ? (imgFGDisabled != null ? imgFGDisabled
										: imgFG) : imgFG, x, y);
					}

					g.setAlpha(255);
				}
			} else {
				g.drawImage(imgHighlight, x, y);
			}
		} else {
			if (imgBtn == null) {
				g._fillRoundRect(x, y, w, h, 5, btnClr);
				if (strTitle != "") {
					g.setFontColor(txtClr, 0xFFFFFFFF);
					g.drawString(strTitle, w / 2 + x, h / 2 + y, 3);
				}
			} else {
				if(bDisable){
					if(bTwoDraw){
						if(imgFGDisabled == null){
							// Half-transparent black in SRC_ATOP mode darkens only opaque pixels,
							// giving a disabled shade when no separate disabled foreground exists.
							g.copy_paint.setColorFilter(new PorterDuffColorFilter(0x80000000,PorterDuff.Mode.SRC_ATOP));
						}
						if(this.imgFG != null){
							g.drawImage(this.imgFG, x, y);
						}
						g.drawImage(imgBtn, x, y);
						// The filter sits on the shared copy_paint, so it is cleared right after
						// these draws or it would tint later images.
						g.copy_paint.setColorFilter(null);
					}else if(bSkillDisabledCheck){
						// The skill-disabled path always shades, even when a disabled foreground
						// image exists.
						g.copy_paint.setColorFilter(new PorterDuffColorFilter(0x80000000,PorterDuff.Mode.SRC_ATOP));
						g.drawImage(imgBtn, x, y);
						if (imgFG != null) {
							g.drawImage(
									imgFGDisabled != null ? imgFGDisabled
											: imgFG, x, y);
						}
						g.copy_paint.setColorFilter(null);
						
					}else{
						if(imgFGDisabled == null){
							g.copy_paint.setColorFilter(new PorterDuffColorFilter(0x80000000,PorterDuff.Mode.SRC_ATOP));
						}
						g.drawImage(imgBtn,x, y);
						if(imgFG != null){
							g.drawImage(imgFGDisabled != null ? imgFGDisabled : imgFG, x, y);
						}
						g.copy_paint.setColorFilter(null);
					}
				}else{
					if (nReactionType == REACTION_TYPE_NORMAL) {
						g.drawImage(imgBtn, x, y);
						if (imgFG != null) {
							g.drawImage(imgFG, x, y);
						}
					} else {
						// Elapsed time since release is clamped to 300 ms, so the cosine argument
						// 180*nT/300 runs from 0 to 180, e.g. nT 150 gives 90.
						int nAniTime = 300;
						long nT = System.currentTimeMillis() - tReleasedBtn;
						if (nT > nAniTime) {
							nT = nAniTime;
						}

						double nIncRate = 10;
						double nW = ((double) 100 + MathExt
								.cos(180 * nT / nAniTime)
								* nIncRate) / 100;

						// At the end the natural width is restored, and if this button still holds
						// the scene lock, the lock is released and the notification is delivered.
						if (nT == nAniTime) {
							imgBtn.forceWidth(imgBtn.bmp.getWidth());
							g.drawImage(imgBtn, x, y);
							if (CtrlScene.lockedNotification == this) {
								CtrlScene.lockedNotification = null;

								if (notification != null) {
									notification.ctrlNotified();
								}
							}
						} else {
							// forceWidth changes the shared image, which is why the end branch
							// must restore it; drawing is placed from the image's center point.
							imgBtn.forceWidth((int) (imgBtn.bmp.getWidth() * nW));
							imgBtn.drawScaled(g, imgBtn.bmp.getWidth() / 2 + x,
									imgBtn.bmp.getHeight() / 2 + y, 3);
						}

						if (imgFG != null) {
							g.drawImage(imgFG, x, y);
						}
					}
				}
			}
		}

		g.resetColorFillter();
	}

	public void draw(Graphics g) {
		if(bTwoDraw){
		
		}
		// Each axis moves by its distance times nT / moveAniTime toward the bounds position, e.g.
		// xMove 0, x 100, moveAniTime 500 and nT 250 give _x 50. Once time runs out, bMove turns
		// off and later frames draw at (x, y).
		if (bMove) {
			int nDX, nDY, nDirX, nDirY;
			long nT = System.currentTimeMillis() - tMoveStart;

			nDX = Math.abs(xMove - x);
			nDY = Math.abs(yMove - y);

			if (nT >= moveAniTime) {
				nT = moveAniTime;
				bMove = false;
			}

			nDirX = (xMove > x) ? -1 : 1;
			nDirY = (yMove > y) ? -1 : 1;

			_x = xMove + (int) ((nDX * nT / moveAniTime) * (nDirX));
			_y = yMove + (int) ((nDY * nT / moveAniTime) * (nDirY));

			_draw(g, _x, _y);
		} else
			_draw(g, x, y);
	}

	/**
	 * Presses are ignored while a bounce notification is pending, while the button is disabled,
	 * and while it is still sliding.
	 */
	public boolean onPressed(int px, int py) {
		if (bVisible == false)
			return false;
		if (CtrlScene.lockedNotification != null || bDisable || bMove)
			return false;

		if (inRect(px, py)) {
			this.bHighlight = true;
			CtrlScene.selectedButton = this;
			return true;
		}
		return false;
	}

	long tReleasedBtn = 0;

	/**
	 * Highlight is cleared first so releasing anywhere un-highlights the button; only the pressed
	 * button can fire, and only when no lock is pending.
	 */
	public boolean onReleased(int px, int py) {
		this.bHighlight = false;

		if (CtrlScene.lockedNotification != null
				|| CtrlScene.selectedButton != this)
			return false;
		if (inRect(px, py)) {
			if (!bVisible) {
				// 버튼이 비활성일때는 이벤트를 전달하지 않는다.
				CtrlScene.selectedButton = null;
				return false;
			} else {
				// A bounce button takes the scene lock and records the release time; _draw later
				// delivers the notification.
				if (nReactionType == REACTION_TYPE_BOUNCE) {
					CtrlScene.lockedNotification = this;
					tReleasedBtn = System.currentTimeMillis();
				} else {
					if (notification != null) {
						notification.ctrlNotified();
					}

				}
				CtrlScene.selectedButton = null;
				return true;
			}
		}

		return false;
	}
}
