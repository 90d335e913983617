/*
 * Shared input and UI constants: button colors as 24-bit RGB without alpha, a mutable keyboard
 * size and font size, key codes, and a packed int format for touch events.
 */
package velnerel.lib;

public class defkey
{
	public final static int BUTTON_BASE_COLOR	= 	0xb6b6b6;
	public final static int BUTTON_STATIC_COLOR	=	0x000000;
	public static final int BUTTON_FOCUSED_COLOR = 	0xffff00;
	public static final int BUTTON_STATIC_ALERTCOLOR = 0xff0000;

	public static int KEYBOARD_SIZE = 250;

	/**
	 * These small codes have the same values as Android KeyEvent codes: digits 7-16, star 17,
	 * pound 18, D-pad 19-22, menu 82, enter 66, space 62, back 4, and volume 24 and 25.
	 */
	public final static int KEY_NUM0		= 7;
	public final static int KEY_NUM1		= 8;
	public final static int KEY_NUM2		= 9;
	public final static int KEY_NUM3		= 10;
	public final static int KEY_NUM4		= 11;
	public final static int KEY_NUM5		= 12;
	public final static int KEY_NUM6		= 13;
	public final static int KEY_NUM7		= 14;
	public final static int KEY_NUM8		= 15;
	public final static int KEY_NUM9		= 16;
	public final static int KEY_STAR 		= 17;
	public final static int KEY_POUND 		= 18;
	public final static int KEY_UP			= 19;
	public final static int KEY_DOWN		= 20;	
	public final static int KEY_LEFT		= 21;	 
	public final static int KEY_RIGHT		= 22;
	public final static int KEY_COML 		= 82;
	public final static int KEY_COMR 		= 66;
	public final static int KEY_FIRE 		= 62;
	public final static int KEY_CALL 		= 5;
	public final static int KEY_CLR	 		= 28;				
	public final static int KEY_BACK 		= 4;				
	public final static int KEY_VOL_UP 		= 24;				
	public final static int KEY_VOL_DOWN 	= 25;				
	/**
	 * These codes carry the POINTER_KEY bit in their top byte, so POINTER_PARAM(KEY_CLOSE) returns
	 * POINTER_KEY and POINTER_VALUE(KEY_CLOSE) returns 0x3ff.
	 */
	public static final int KEY_CLOSE		= 0x010003ff;
	public final static int KEY_PGUP 		= 0x01000400;
	public final static int KEY_PGDN 		= 0x01000401;
	public final static int KEY_Back 		= 0x01000402;
	
	// Screen Touch Event, 포인터 값을 사용할때.	
	public final static int POINTER_KEY 	= 0x01000000;		// 키입력시
	public final static int POINTER_PRESSED = 0x02000000;
	public final static int POINTER_DRAGGED = 0x04000000;
	public final static int POINTER_RELEASED= 0x08000000;
	public final static int POINTER_IM 		= 0x10000000;		// input method
	public final static int POINTER_MOVE 	= 0x20000000;
	public final static int POINTER_NULL 	= 0x40000000;
	/**
	 * The top byte holds the event flag and the low 24 bits the position: X in bits 0-11 and Y in
	 * bits 12-23, each in 0..4095. Example: POINTER_PRESSED | (200 << 12) | 100 gives X 100 and Y
	 * 200.
	 */
	public final static int POINTER_PARAM 	(int key) { return (key & 0xff000000); }	
	public final static int POINTER_VALUE 	(int key) { return (key & 0x00ffffff); }
	public final static int POINTER_X 		(int key) { return (key & 0x00000fff); }
	public final static int POINTER_Y 		(int key) { return (key & 0x00fff000) >> 12; }

	public final static int SCROLL_BAR_SIZE      	= 10;

	public static float FONT_SIZE	= 28;
	
	
}
