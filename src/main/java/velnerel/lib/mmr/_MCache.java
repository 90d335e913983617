/*
 * Pairs an integer key with its MotionData for the linear cache in MMR.
 */
package velnerel.lib.mmr;

/*
 * 인덱스(nKey)별 MotionData 캐시 항목
 */

class _MCache {
	MotionData motion;
	public int nKey;
	
	_MCache( int key, MotionData motion ) {
		this.motion = motion;
		nKey = key;
	}
	
	MotionData getMotionData() {
		return motion;
	}
}
