package velnerel.lib.mmr;

import java.util.ArrayList;

/**
 * Parsed map: one point list per path line, tower spots with nRPArray entries matched by index,
 * and the goal.
 */
public class TDMapData {
	public int nLineCnt = 0;
	public ArrayList<TDPoint>[] ptList = null; // 경로. 배열의 각 요소는 라인별 좌표 목록
	public ArrayList<TDPoint> twList = null; // 탑이 위치할 자리
	public int[] nRPArray = null;
	public int xGoalPoint;
	public int yGoalPoint;
	TDMapData() {
	}
	/**
	 * Must be called before points are added; ptList has exactly n entries.
	 */
	public void initialize( int n ) {
		nLineCnt = n;
		twList = new ArrayList(); // 탑이 위치할 공간
		ptList = new ArrayList[nLineCnt]; // 경로
		for(int i=0; i<nLineCnt; i++ ) {
			ptList[ i ] = new ArrayList(); // 각 라인별 경로
		}
	}
	/**
	 * Fails with NullPointerException if initialize was never called.
	 */
	public void delete() {
		for(int i=0; i<nLineCnt; i++ ) {
			ptList[ i ].clear();
			ptList[ i ] = null;
		}
		ptList = null;
		
		twList.clear();
		twList = null;
		nRPArray = null;
	}
}
