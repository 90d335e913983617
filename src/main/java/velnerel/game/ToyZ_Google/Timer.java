/*
 * Measures elapsed milliseconds from a start time and converts them into frame numbers of a fixed
 * interval. Pausing freezes the elapsed value in haltTime, and resuming back-dates initTime so
 * counting continues from there; setFrame and setDelay rewrite initTime to move the frame
 * position. isNextFrame remembers the last frame it reported, and the static getFrame and
 * getFrameLoop map elapsed time onto looping or back-and-forth frame ranges.
 */
package velnerel.game.ToyZ_Google;

public class Timer
{
	public int interval;
	public int haltTime;
	boolean halt;
	int lastCheckFrame;
	long initTime;

	public Timer(int interval)
	{
		this.halt = false;
		this.lastCheckFrame = 0;
		this.initTime 		= System.currentTimeMillis();
		// Clamped here to at least 1 ms.
		this.interval		= (interval <= 0) ? 1 : interval;
	}
	public void resetTimer(int interval)
	{
		this.initTime		= System.currentTimeMillis();
		this.interval		= interval;
		this.halt			= false;
		this.lastCheckFrame	= 0;
	}

	public void pause()
	{
		if(halt == false)
		{
			haltTime = (int)(System.currentTimeMillis() - initTime);
			halt = true;
		}
	}
	
	public void resume()
	{
		if(halt == true)
		{
			halt = false;
			// Back-dating by the frozen elapsed time makes getInterval resume from the paused
			// value.
			initTime = System.currentTimeMillis() - haltTime;
		}
	}
	
	public void reset()
	{
		this.initTime 	= System.currentTimeMillis();
		this.halt 		= false;
		this.lastCheckFrame = 0;
	}
	
	public int getFrame()
	{
		return getInterval() / interval;
	}
	
	public void setFrame(int newFrame)
	{
		if(newFrame < 0) newFrame = 0;
		// For example, interval 100 and frame 3 make the elapsed time 300. Lowering lastCheckFrame
		// lets isNextFrame fire again.
		initTime = System.currentTimeMillis() - (interval * newFrame);
		if(halt) haltTime = interval * newFrame;
		if(lastCheckFrame > newFrame) lastCheckFrame = newFrame;
	}

	public void setDelay(int newDelay)
	{
		// 현재 프레임 위치를 유지한 채 지연 시간을 바꾼다
		initTime = System.currentTimeMillis() - (long)getInterval()*newDelay/interval;
		if(halt) haltTime = (int)((long)haltTime*newDelay/interval);
		interval = (newDelay <= 0) ? 1 : newDelay;
	}
	
	int getLeft()
	{
		return interval - getInterval()%interval;
	}
	
	// 이 함수를 이용해서 다음 프레임으로 넘어갔는가에 대해서 갱신하는 함수 
	public boolean isNextFrame()
	{
		boolean flag = false;
		int frame = getFrame();
		
		if(frame > lastCheckFrame)
		{
			flag = true;
			// Several skipped frames produce a single true.
			lastCheckFrame = frame;
		}
		
		return flag;
	}
	
	public int getInterval()
	{
		return halt ? haltTime : (int)(System.currentTimeMillis() - initTime);
	}
	
	static public int getFrame(int firstFrame, int lastFrame, int interval)
	{
		return getFrame(firstFrame, lastFrame, interval, null);			
	}
	
	static public int getFrame(int firstFrame, int lastFrame, int interval, Timer timer)
	{
		int frame;
		
		if(timer == null)
			frame = (int)(System.currentTimeMillis()/interval%(lastFrame-firstFrame+1)+firstFrame);
		else
			frame = timer.getInterval()/interval%(lastFrame - firstFrame + 1) + firstFrame;
		
		return frame;
	}

	static public int getFrameLoop(int firstFrame, int lastFrame, int interval)
	{
		return getFrameLoop(firstFrame, lastFrame, interval, null);
	}

	static public int getFrameLoop(int firstFrame, int lastFrame, int interval, Timer timer)
	{
		int frame;
		
		if(timer == null)
			frame = firstFrame + (int)(System.currentTimeMillis()/interval%((lastFrame - firstFrame)*2));
		else
			frame = firstFrame + timer.getInterval()/interval%((lastFrame - firstFrame)*2);
		
		if(frame > lastFrame)
			frame = (lastFrame - frame) + lastFrame;
		
		return frame;
	}
	
	public int getDelay()
	{
		return interval;
	}
	
	public Timer getTimer()
	{
		Timer timer = new Timer(interval);
		
		timer.initTime 		 = initTime;
		timer.haltTime		 = haltTime;
		timer.halt			 = halt;
		timer.lastCheckFrame = lastCheckFrame;
		
		return timer;
	}
	public boolean isPause()
	{
		return halt;
		
	}
	public int getSecond(int delay)
	{
		return halt ? haltTime/delay : (int)(System.currentTimeMillis() - initTime)/delay;

	}
	public int getSecond()
	{
		return halt ? haltTime/1000 : (int)(System.currentTimeMillis() - initTime)/1000;
	}
}
