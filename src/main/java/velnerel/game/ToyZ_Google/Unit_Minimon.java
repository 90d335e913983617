package velnerel.game.ToyZ_Google;

/**
 * A small 40 by 40 wolf variant that uses animation set 10.
 */
public class Unit_Minimon extends Unit_Wolf {

	public Unit_Minimon() {
		UNIT_WIDTH = 40;
		UNIT_HEIGHT = 40;
		SetScale();
		motionIndex = 10;
		nAtkFrame = 4;
	}
}
