/*
 * Integer map position used by TDM for path points and tower spots.
 */
package velnerel.lib.mmr;

public class TDPoint {
	public int x, y;
	public TDPoint( int x, int y ) {
		this.x = x;
		this.y = y;
	}
}
