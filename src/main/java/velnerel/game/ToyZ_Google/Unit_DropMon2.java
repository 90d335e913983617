/*
 * A falling box enemy using motion set 47 and an nAtkFrame of 4, whose shadow grows twice as fast
 * with height as Unit_DropMon1's.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class Unit_DropMon2 extends Unit_BoxMon {
	public Unit_DropMon2() {
		UNIT_WIDTH = 34;
		UNIT_HEIGHT = 44;
		SetScale();
		motionIndex = 47;
		nAtkFrame = 4;
	}	
	
	@Override
	void drawShadow(Graphics g, int _y) {
		// For example, sy = -100, gy = 300 and _y = 100 give nR = 50, so the shadow is drawn at
		// 150% scale.
		int nR = ((gy - _y) * 100) / (Math.abs(sy) + gy);
		Image img = Ctrl.png.prepareImages(pMotion.motionData.strMMR, 11);
		Ctrl.png.drawGeneralImageScaled(g, img, sx, gy - 2, img.bmp.getWidth() * (nR + 100) / 100, img.bmp.getHeight() * (nR + 100) / 100, 3);
	}
}
