/*
 * Base record for an object on the game field, carrying a type code from the OBJ_ constants, a
 * subtype, a motion, a state, and spare integer slots. set stores the position into X and Y along
 * with the type, subtype and lifetime, and fixes the moment it should disappear. The public x and
 * y are a separate coordinate pair that these methods never touch. draw does nothing here.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class MyObj {
	public TowerBase	pTower	= null;
	public static final int OBJ_TOWER	= 1;
	public static final int OBJ_UNIT	= 2;
	public static final int OBJ_UNIT_E	= 3;
	public static final int OBJ_ARROW	= 4;
	public static final int OBJ_ARROW_E	= 5;
	public static final int OBJ_BULLET	= 6;
	public static final int OBJ_RP_FLAG	= 7;	// Reinforcement position
	public static final int OBJ_RP_X	  	= 8;	// Reinforcement position
	public static final int OBJ_FREEZE	= 9;
	public static final int OBJ_TRAP		= 10;
	public static final int OBJ_EGG		= 11;
	public static final int OBJ_BOX		= 12;
	public static final int OBJ_CRISTAL		= 13;
	public static final int OBJ_FIRE			= 14;
	public static final int OBJ_EFFECT		= 100;

	public	int	UNIT_WIDTH  = 20;
	public	int	UNIT_HEIGHT = 20;

	Motion	pMotion	= null;
	public int		nState	= 0;
	int		nObjType = -1;
	int		nSubType = -1;

	int		X = 0, Y = 0;

	int		nShowTime = 0;
	long	tDisappear;

	/**
	 * Five spare integer slots for per-type values.
	 */
	int[]	nReservedValue = new int[5];

	public int		x;
	public int		y;

	void _set( int nX, int nY, int nType, int nTime ) {
		X = nX;
		Y = nY;
		nObjType = nType;
		nShowTime = nTime;
		// The disappear time is absolute world time: set at time 1000 with lifetime 500, the
		// object expires at 1500.
		tDisappear = WorldTimer.getTime() + nTime;
	}

	void set( int nX, int nY, int nType, int nSubType, int nTime ) {
		_set( nX, nY, nType, nTime );
		this.nSubType = nSubType;
	}

	void draw( Graphics g ) {
	}
}
