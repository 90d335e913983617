/*
 * Runs a falling box enemy with its own dying motion and a shadow at the ground row that grows the
 * higher the unit is above it.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.mmr.MMR;

public class Unit_DropMon1 extends Unit_BoxMon {
	public Unit_DropMon1() {
		UNIT_WIDTH = 45;
		UNIT_HEIGHT = 80;
		SetScale();
		motionIndex = MMR.MMRIDX_DROPMON;		
	}
	
	@Override
	void draw(Graphics g) {
		if (nState == UNIT_DYING) {
			bLeft = nCurAngle > 180;
			pMotion.setLoop(false);
			pMotion.setMotion(4, nMotionDelay);
			
			if (pMotion.isEnd()) {
				nState = UNIT_DEAD;
			} else {
				if (bLeft) pMotion.drawFlipH(g, x, y);
				else pMotion.draw(g, x, y);
				Y = y;
			}
		} else {
			super.draw(g);
		}
	}
	
	@Override
	void drawShadow(Graphics g, int _y) {
		// nR grows with the height above gy; for example, sy = -100, gy = 300 and _y = 100 give nR
		// = 25, so the shadow is drawn at 125% scale, and at 100% when _y reaches gy.
		int nR = ((gy - _y) * 50) / (Math.abs(sy) + gy);
		Image img = Ctrl.png.prepareImages(pMotion.motionData.strMMR, 12);
		Ctrl.png.drawGeneralImageScaled(g, img, sx, gy - 1, img.bmp.getWidth() * (nR + 100) / 100, img.bmp.getHeight() * (nR + 100) / 100, 3);
	}
}
