/*
 * Integer and double geometry helpers. Angles here start at 0 pointing toward smaller y, that is
 * up on screen, and grow clockwise; cos and sin add 270 degrees to map this convention onto the
 * usual one.
 */
package velnerel.lib;

import android.util.FloatMath;

public class MathExt {

	public MathExt() {
	}
	
	// Integer approximation of the length of the vector (x, y).
	public static int getLength(int x, int y) {
		if (x < 0)
			x = -x;
		if (y < 0)
			y = -y;

		if (x + y == 0)
			return 0;

		if (x > y) {
			return (x * (18 - (x << 3) / (x + y))) / 10;
		} else {
			return (y * (18 - (y << 3) / (x + y))) / 10;
		}
	}
	
	/**
	 * Wraps both angles into 0 to 359 and returns the signed turn from r1 to r2: 350 to 10
	 * ascending gives 20, and 10 to 350 descending gives -20. Equal angles give 360 or -360.
	 */
	public static int getRadLength(int r1, int r2, boolean bAccend) {
		r1 %= 360;
		r2 %= 360;
		if(r1 < 0)
			r1+=360;
		if(r2 < 0)
			r2+=360;
		
		if(bAccend) {			
			return r2 > r1 ? r2 - r1 : r2 - r1 + 360;
		} else {
			return r1 > r2 ? r2 - r1 : r2 - r1 - 360;
		}
	}
	

	
	public static double getLength(int x, int y, int x2, int y2) {
		int _x = Math.abs(x-x2);
		int _y = Math.abs(y-y2);
		
		return Math.sqrt(_x*_x + _y*_y);
	}
	
	/**
	 * True when the point is inside or on the axis-aligned ellipse centred at (ox,oy).
	 */
	public static boolean inEllipse(int x, int y, int rw, int rh, int ox, int oy) { 
		double r;
		r = (Math.pow(x-ox, 2) / (rw*rw) + Math.pow(y-oy, 2) / (rh*rh) );
		
		return r <= 1;
	}
	
	public static float getLengthF(int x, int y, int x2, int y2) {
		int _x = Math.abs(x-x2);
		int _y = Math.abs(y-y2);
		
		return FloatMath.sqrt(_x*_x + _y*_y);
	}
	
	public static double radian(double _degree) {
		return (3.141592/180)*_degree;
	}
	public static double degree(double _radian) {
		return (180*_radian)/3.141592;
	}
	/**
	 * 입력된 좌표간의 각도를 구한다.
	 * 천부방향을 0으로 하고 오른쪽(시계방향)으로 증가한다.
	 * @param x
	 * @param y
	 * @param x2
	 * @param y2
	 * @return 0~360
	 */
	public static double getAngle(int x, int y, int x2, int y2) { 
		int _x = x-x2;
		int _y = y-y2;
		
		double nDegree = 0;
		if(_x == 0)
			nDegree = ( y > y2 ? 0 : 180);
		else if(_y == 0)
			nDegree = ( x > x2 ? 270 : 90);
		else {
			// From (0,0) to (10,-10): atan(-1) gives 45, and since x<=x2 and y>y2 the result stays
			// 45, up and to the right.
			nDegree = Math.abs(degree(Math.atan(_x/(double)_y)));
			if(x > x2) {
				if(y > y2)		nDegree = 270+(90-nDegree);
				else			nDegree = 180+nDegree;
			}
			else {
				if(y > y2)		nDegree = nDegree;
				else			nDegree = 90+(90-nDegree);
			}
		}
		
		
		return nDegree;
	}
	
	public static double cos(double degree) { 
		if(degree < 0)		degree = 360+degree;
		// With the 270 shift, cos(0) is 0 and sin(0) is -1, a vector pointing up on screen; 90
		// gives (1,0).
		degree = (270+degree)%360;
		return Math.cos(radian(degree));
	}
	
	
	public static double sin(double degree) { 
		if(degree < 0)		degree = 360+degree;
		degree = (270+degree)%360;
		return Math.sin(radian(degree < 0 ? Math.abs(degree) : degree ));
	}	
}
