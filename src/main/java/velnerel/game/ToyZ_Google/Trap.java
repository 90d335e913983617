/*
 * Runs a one-shot ground trap. It plays its setup motion (state 10), then arms itself (state 0)
 * and on each frame checks for an OBJ_UNIT_E unit inside a small ellipse. On the first hit it
 * deals damage and plays its trigger motion (state 1), then goes to state 2, for which draw shows
 * nothing.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Trap extends MyObj {
	Map currentMap;
	int nDamage;
	
	public Trap(Map map) {
		currentMap = map;
		nState = 10;
		// The damage is the sum of the actual effect values of two masteries and is fixed when the
		// trap is built.
		nDamage = Ctrl.theCommon.findMasteryID(12).getAuctualEffValue() + Ctrl.theCommon.findMasteryID(22).getAuctualEffValue();
		
		try {
			if (pMotion != null) {
				pMotion = null;
			}
			
			pMotion = new Motion();
			pMotion.initData(Ctrl.theMMR.load(36));
			pMotion.setMotion(0, 80);
		} catch (Exception e) {		
		}
	}
	
	@Override
	void draw(Graphics g) {
		switch (nState) {
		case 0:
			pMotion.draw(g, X, Y);
			Unit unit;
			for (int i = 0; i < currentMap.objs.size(); i++) {
				MyObj obj = currentMap.objs.get(i);
				if (obj.nObjType == OBJ_UNIT_E) {
					unit = (Unit)obj;
					// The ellipse is centred 2 pixels above the trap, with radii of 30 and 20.
					if (MathExt.inEllipse(X, Y - 2, 30, 20, unit.x, unit.y)) {
						// Only unit types below 200 with a state of at most 4 trigger the trap;
						// the break ends the scan, so only one unit is hit.
						if (unit.nUnitType < 200 && unit.nState <= 4) {
							nState = 1;
							pMotion.setMotion(2, 80);
							unit._damaged(0, nDamage, false);
							break;
						}
					}
				}
			}
			
			break;
			
		case 1:
			pMotion.draw(g, X, Y);
			if (pMotion.isEnd()) {
				nState = 2;
			}
			break;
			
		case 10:
			pMotion.draw(g, X, Y);
			if (pMotion.isEnd()) {
				pMotion.setMotion(1, 80);
				nState = 0;
			}
			break;			
		}
	}
}
