package velnerel.game.ToyZ_Google;

/**
 * A wolf variant that uses animation set 28 and hits on frame 5.
 */
public class Unit_Slime extends Unit_Wolf {

	public Unit_Slime() {
		UNIT_WIDTH = 34;
		UNIT_HEIGHT = 48;
		SetScale();
		motionIndex = 28;
		nAtkFrame = 5;
	}
	
}
