/*
 * Runs an enemy that first falls from (sx, sy) to the ground row gy, then plays an appear motion,
 * and after that behaves as a Unit_Wolf. draw handles the drop, appear and dying states itself and
 * otherwise hands over to the parent class. While nBoxType is nonzero, buff text overlays are
 * drawn on top. The fall is computed from sx, sy, gy and tDrop, so these must hold real values
 * before UNIT_DROP begins.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.MMR;

public class Unit_BoxMon extends Unit_Wolf {

	int sx, sy, gy;	
	long tDrop;
	boolean bDeBuff = false;
	int nBoxType = 0;
	int _nFlowTime;	
	
	public Unit_BoxMon() {
		UNIT_WIDTH = 46;
		UNIT_HEIGHT = 50;
		SetScale();
		motionIndex = MMR.MMRIDX_BOX_MONSTER;		
		nAtkFrame = 1;		
		sx = sy = 0;
	}
	
	/**
	 * The hit rectangle is widened by 10 pixels on each side; for example, a width of 46 at x =
	 * 100 accepts px strictly between 67 and 133.
	 */
	boolean inRectExt(int px, int py) {
		int _x = x - (UNIT_WIDTH / 2 + 10);
		int _y = y - (UNIT_HEIGHT / 2 + 10);
		
		return (px > _x && px < _x + UNIT_WIDTH + 20 && py > _y && py < _y + UNIT_HEIGHT + 20);
	}
	
	@Override
	void draw(Graphics g) {
		if (nState == UNIT_DROP) {
			pMotion.setMotion(5, 200);
			
			double nCL;
			
			// falls 100 pixels per second from sy until it reaches gy
			nCL = 100L * (WorldTimer.getTime() - tDrop) / 1000L;
			
			// For example, 1500 ms after tDrop with sy = -200 gives _y = -50; once _y passes gy it
			// is clamped and the unit appears.
			int _y = sy + (int)nCL;
			if (_y > gy) {
				_y = gy;
				nState = UNIT_APPEAR;
			}
			
			pMotion.draw(g, sx, _y);
			
			// During the drop and appear phases, Y is UUID plus 10000 instead of the screen row.
			Y = UUID + 10000;
		} else if (nState == UNIT_APPEAR) {			
			pMotion.setMotion(6, 200);
			pMotion.bLoop = false;
			if (pMotion.isEnd()) {				
				// nStartTime is moved back by _nFlowTime before walking resumes.
				nStartTime -= _nFlowTime;
				nState = UNIT_MOVE;
				
				gogo();
				findPath();
			}
			pMotion.draw(g, sx, gy);
			Y = UUID + 10000;
		} else if (nState == UNIT_DYING) {
			bLeft = nCurAngle > 180;
			pMotion.setLoop(false);
			// Box types below 6 die with motion 4; any other type uses motion nBoxType + 1, so
			// type 7 plays motion 8.
			if(nBoxType < 6) {
				pMotion.setMotion(4, nMotionDelay * 2);
			} else {
				pMotion.setMotion(nBoxType + 1, nMotionDelay * 2);
			}
			
			if (pMotion.isEnd()) {
				nState = UNIT_DEAD;
			} else {
				if (bLeft) pMotion.drawFlipH(g, x, y);
				else pMotion.draw(g, x, y);
				Y = y;
			}

		} else {			
			super.draw(g);
			// Overlay 5 is always drawn, together with overlay 6 for types 1 to 5, overlay 7 for
			// types 6 and 7, and overlay 8 for higher types.
			if (nBoxType > 0) {
				Ctrl.png.drawGeneralImage(g, PNGList.IMG_BUFFTEXT, 5, x - 38, y - 130);
				if (nBoxType < 6) {
					Ctrl.png.drawGeneralImage(g, PNGList.IMG_BUFFTEXT, 6, x - 38, y - 130);
				} else if (nBoxType < 8) {
					Ctrl.png.drawGeneralImage(g, PNGList.IMG_BUFFTEXT, 7, x - 38, y - 130);
				} else {
					Ctrl.png.drawGeneralImage(g, PNGList.IMG_BUFFTEXT, 8, x - 38, y - 130);
				}
			}
		}
	}
	
	void drawShadow(Graphics g, int _y) {
		
	}
	
}
