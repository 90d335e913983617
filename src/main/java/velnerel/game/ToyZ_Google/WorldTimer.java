package velnerel.game.ToyZ_Google;

/**
 * Game clock that only advances while started; elapsed time is scaled up by nSpeed and down by
 * nSlow.
 */
public class WorldTimer {
	static long timer = 0,nFlowTime=0;	
	static long savedStopTime = 0;
	public static boolean bStart = false;
	static int nSpeed = 1;
	static int nSlow = 0;
	
	public static void initialize(){ nSlow = 0;timer = System.currentTimeMillis();savedStopTime = 0;nFlowTime=0; }
	public static void start(){
		bStart = true;
		if(savedStopTime>0){
			long n = System.currentTimeMillis() - savedStopTime;
			// Shifts the base forward by the paused span so the pause adds no game time.
			timer += n;
			savedStopTime = 0;
		}
	}
	public static void stop(){
		if(bStart){
			bStart = false;
			savedStopTime = System.currentTimeMillis();
		}
	}
	public static long getTime(){
		if(bStart){
			// Each call consumes the real time since the previous call, e.g. 100 ms at nSpeed 2
			// and nSlow 4 adds 50; while slowed, time too short to add a whole unit is left for
			// the next call.
			long nT = System.currentTimeMillis(),nV = (nT-timer)*nSpeed;
			if(nSlow>0){ nT -= nV%nSlow/nSpeed; nV/=nSlow; }
			nFlowTime += nV;timer = nT;
			return nFlowTime;
		}else{
			return nFlowTime;
		}
	}
}
