/*
 * A crystal shot that plays a loaded motion at its launch point and, through setMotion, applies
 * the tower's area settings around that point. prepare copies the tower's range, slow, armor and
 * regain values and builds the motion. draw then shows the motion each frame in state 1 until both
 * the motion has ended and the goal time has passed. At that point it frees the tower's bullet
 * flag and checks the crystal achievement.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

class CrystalBullet2 extends Bullet
{
    // boom motion
    public Motion   m = null;
    int nBoomMotionIndex = 0;
    
    double v = 1;
    int nAddDmg = 0;			// 상성 추가 대미지
    
    int nAttackRange = 0;		// 크리스트탑의 정지 설정값들...
    int nSpeedDown = 0;
    int nArmorDown = 0;
    int nHeroHealthRegain = 0;
	
	boolean bCheck = false;
    
	int m_nAddXpos = 0;
	int m_nAddYpos = 0;
	
    public CrystalBullet2(Map _this, int _x, int _y, int _flowTime, Unit tUnit)
    {
       super(_this, _x, _y, _flowTime, tUnit);
	}
	
	void prepare(TowerBase t, int nL, int nD)
	{
		super.prepare(t,nD);
    	
    	nAttackRange = t.nAttackRange;
    	nSpeedDown = t.nSpeedDown;
    	nArmorDown = t.nArmorDown;
    	nHeroHealthRegain = t.nHeroHealthRegain;
		
        // Any exception while building the motion is swallowed, so the rest of prepare still runs.
        try {
        	if(m != null) { m = null; }
        	
        	m = new Motion();
      		
      		m.initData(Ctrl.theMMR.load(51));
      		m.setMotion(nL, 300);		// animationIdx 결정 
      		
		} catch (Exception ee) {
			;
        }
        
        if(nState==1) {
			Ctrl.theSound.playSound(35, false, 20);	// 포사공격 사운드

        }
        
        nBoomMotionIndex = 0;
        
        nAddDmg = t.nAddDamage4WalkUnit;

        pTower = t;
 	}
	
	void setMotion(int idx, int delay, int nAddXpos, int nAddYpos)		// 리플레쉬
	{ 
		bCheck = false;
      	
      	// The passed offsets are overwritten with zero, so only idx and delay affect the motion.
      	// The area call uses the stored tower values around x and y.
      	if(m != null) 
      	{  
			m_nAddXpos = nAddXpos;
			m_nAddYpos = nAddYpos;
			
			m_nAddXpos = 0;
			m_nAddYpos = 0;
      		m.setMotion(idx, delay);  
      		
      		currentMap.CristalPowerRange(pTower, 0, x, y, nAttackRange, 
				nSpeedDown, nArmorDown, nHeroHealthRegain);
      	}
	}
	
    @Override
    void draw(Graphics g)
    {
      	if(nState != 2)  
      	{
	  		if(nState == 1)
	  		{
	      		long l = WorldTimer.getTime() - tFireTime;
	      		// Both the motion end and the goal time are required, so a long motion delays
	      		// arrival.
	      		if(m.isEnd() && WorldTimer.getTime() >= tGoalTime) { // 도달 했다면, 
	       			// Arrive
	       			tDisappear = WorldTimer.getTime() + 2000;
	       			
					nState = 2;
	
					final long flowTime = (this.flowTime );
	
					arcHeight = 0;
	            }
	            
    			if(!bCheck)
    			{
        			long nT = 1;
        			// Multiplying by 0.0 places sx and sy exactly at x and y. bCheck limits this
        			// to the first drawn frame after construction or setMotion.
        			sx = (int)(x + MathExt.cos(angle) * nT * 0.0);
        			sy = (int)(y + MathExt.sin(angle) * nT * 0.0);
				
					bCheck = true;
				}
	
				if(nState == 2)
				{
					arcHeight = 0;
				}
	            m.draw(g, sx, sy);
	            
	
	   	 		if(nState == 2) { 
		    		// bullet free
		    		pTower.bBlllet = false;
           
                    int pTwrDmgCount = pTower.findCryStalDemageCount();
                    if(pTwrDmgCount >= 10){
                        Ctrl.theCommon.insertAchievement(21, true);
                    }
	   	     	}
	  		}
		}
	}
}
