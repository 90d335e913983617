/*
 * One motion: for each frame, parallel arrays of part image numbers and offsets.
 */
package velnerel.lib.mmr;

public class MotionSet {
	byte nCount;
	
	short[][] nIdx;
	short[][] cx;
	short[][] cy;
}
