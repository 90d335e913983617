/*
 * Holds the parsed sets of one motion file and its "mmr/" name.
 */
package velnerel.lib.mmr;

public class MotionData {
	public String strMMR;
	public MotionSet[] mSet;
	public MotionData() {}
	public void delete() {
		strMMR = null;
		if( mSet != null ) {
			for(int i=0; i<mSet.length; i++ ) {
				mSet[ i ] = null;				
			}
		}
		mSet = null;
	}
}
