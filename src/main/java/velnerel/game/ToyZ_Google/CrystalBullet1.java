/*
 * Animates a crystal shot from a tower to one target unit and applies its effect on arrival.
 * prepare links the tower and the target, then draw runs each frame. While nState is 1 it plays
 * the fire frames through drawCrystalFire and drawCrystalBar. Once WorldTimer reaches tGoalTime it
 * moves to state 2, releases the tower's bullet flag, and either freezes the target or applies the
 * crystal slow. isHitting gives a direct path to state 2.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

class CrystalBullet1 extends Bullet
{
    // boom motion
    int nBoomMotionIndex = 0;
    
    double v = 1;
    int nAddDmg = 0;			// 상성 추가 대미지
    
    int nTotalAni = 8;			// 크리스탈 에니매이션 총 프레임 수
    int nDelayTime = 100;
  	int nDelayTime2 = 500;
  	int nPrevTimerCount = 0;
	
	boolean bCheck = false;
  	
	int m_nAddXpos = 0;
	int m_nAddYpos = 0;
	
	int targetingAngle; // 타겟 각도 입니다
	
    public CrystalBullet1(Map _this, int _x, int _y, int _flowTime, Unit tUnit,int nTargetingAngle)
    {
       super(_this, _x, _y, _flowTime, tUnit);
	   targetingAngle = nTargetingAngle;
	   targetUnit = tUnit;
       bCheck = false;
	}
	
	/**
	 * nL is not used here; only nD goes to Bullet.prepare. The target is told which tower owns the
	 * crystal, so draw can later clear that link with InitCristalTower.
	 */
	void prepare(TowerBase t, int nL, int nD)
	{
		super.prepare(t,nD);
        if(nState==1) {
            Ctrl.theSound.playSound(34, false, 20);	// 포사공격 사운드
        }
        
        nBoomMotionIndex = 0;
        pTower = t;
		
		targetUnit.setCristalTower(pTower) ;	
 	}
	
    @Override
    void draw(Graphics g)
    {
      	if(nState == 2)  
      	{			
			long l = WorldTimer.getTime() - tFireTime;

			// This branch runs on every frame spent in state 2, so tDisappear keeps being set 2000
			// ms past the current time and the target flags are cleared again each frame.
			tDisappear = WorldTimer.getTime() + 2000;

   	     	final long flowTime = (this.flowTime );
			arcHeight = 0;

			pTower.bBlllet = false;
			
			targetUnit.bCrestalFinish = true;
			
			nState = 2;
			targetUnit.bCrystalFind = false;
			targetUnit.InitCristalTower();
      	}
      	else if(nState == 1)  
      	{
      		long l = WorldTimer.getTime() - tFireTime;
      		// Arrival is decided only by time, not by position. The tower's crystal damage count
      		// is checked once, on the frame of the switch.
      		if(WorldTimer.getTime() >= tGoalTime) 
			{  // 도달 했다면, 
       			// Arrive
				nState = 2;
            
				int pTwrDmgCount = pTower.findCryStalDemageCount();
				if(pTwrDmgCount >= 10){
					Ctrl.theCommon.insertAchievement(21, true);
				}
			}
			if( nState != 2)
			{
				drawCrystalFire(g);
			}
			
      		if(nState == 2)  
      		{
				// bullet free
				pTower.bBlllet = false;
								
				targetUnit.bCrystalFind = false;
				targetUnit.InitCristalTower();
				
				// Only targets whose nState is 4 or lower get an effect. A target that is not yet
				// frozen is frozen when a roll in 0..99 is below the tower's nCristalIceRate; a
				// rate of 30 freezes on rolls 0 to 29. Otherwise the tower's slow and damage
				// values are applied.
				if(targetUnit.nState <= 4)
				{
					if(!targetUnit.bFreeze && Ctrl.theApp.getRnd(100) < pTower.nCristalIceRate)
					{
							targetUnit.freeze(20000);
							FreezeEff eff = new FreezeEff(targetUnit);
							eff.set(targetUnit.x, targetUnit.y+1, OBJ_FREEZE, 0, 
												40000);
		
							// The effect is kept on the unit as well as added to the map, so the
							// target holds a reference to its own ice effect.
							targetUnit.pCristalIceEffect = eff;
							currentMap._addObj(eff);
					}
					else
					{
							//스텃 값 조정
						targetUnit.Cristal(20000, pTower.nSpeedDown, pTower.nAttackDamageMax);
					}
				}
      		}
      	}
	}
	
	/// 파이어 
	void drawCrystalBar(Graphics g,int nIndex)  
	{
		  // The beam is aimed at the target's vertical middle (y minus half of UNIT_HEIGHT). sx
		  // and sy advance along that angle by elapsed time times speed.
		  long t = WorldTimer.getTime() - tFireTime; 
	
		// 타겟을 향하여

		final int nTargetX = targetUnit.x;
		final int nTargetY = targetUnit.y - targetUnit.UNIT_HEIGHT/2;
		
		angle = MathExt.getAngle(x, y, nTargetX, nTargetY);
		int nTestY = y;
		sx = (int)(x + MathExt.cos(angle) * t * speed);
		sy = (int)(nTestY + MathExt.sin(angle) * t * speed);

		float nUnitWidth = 0;
		float nUnitHeight = 0;
		
		float xDistance;
		float yDistance;

		if(x > nTargetX + nUnitWidth)
		{

			xDistance = (x - (nTargetX + nUnitWidth));
		}
		else
		{

			xDistance = (nTargetX + nUnitWidth - x);
		}

		yDistance = nTestY - (nTargetY + nUnitHeight);

		if(yDistance < 0)
		{

			yDistance *= -1;
		}

		// Beam length is the screen distance to the target, scaled by the average of the two view
		// scales. Offsets of 30 and 40 give 50, and scales of 2 and 2 make it 100.
		float distance2 = (float) Math.hypot(xDistance, yDistance);
		float nScaleCheck = 0;
		nScaleCheck += GameView.scaleX;

		distance2 *= (nScaleCheck + GameView.scaleY) / 2;

		if(distance2 < 0)
		{

			distance2 *= -1;
		}

		if(distance2 < 0)
		{

			distance2 = 2;
		}		
		int nX = x;
		int nY = nTestY;
		 
		// Nothing is drawn once the target has reached UNIT_DEAD. Indices 15 to 17 draw beam frame
		// index+4 plus an end frame at the target: 22 for 15 and 16, and 23 for 17. Index 18 draws
		// only beam frame 24.
		if(targetUnit != null && targetUnit.nState < Unit.UNIT_DEAD)
		{
			if(nIndex == 15)
			{
				// 이펙트 포사 & 움직임
  				Ctrl.png.drawGeneralImageRotClip(g, 28, nIndex+4, nX, nY, (int)angle, 33, (int)(distance2), x, nTestY);
				// 마무리 모션
				Ctrl.png.drawGeneralImage(g, 28, 22, nTargetX, nTargetY, 3);
			}
			else if(nIndex == 18)
			{
				// 이펙트 포사 & 움직임
  				Ctrl.png.drawGeneralImageRotClip(g, 28, 24, nX, nY, (int)angle, 33, (int)(distance2), x, nTestY);
			}
			else if(nIndex == 16 || nIndex == 17)
			{
				// 이펙트 포사 & 움직임
				int n = nIndex;
                n += 4;
  				Ctrl.png.drawGeneralImageRotClip(g, 28, n, nX, nY, (int)angle, 33, (int)(distance2), x, nTestY);
  				n += 2;

				// 마무리 모션
				Ctrl.png.drawGeneralImage(g, 28, n, nTargetX, nTargetY, 3);
			}
		}
		
	}
	
	void drawCrystalFire(Graphics g)
    {
		// The frame index is elapsed time divided by one eighth of flowTime; with flowTime 800, t
		// of 250 gives frame 2. Frames 0 to 3 draw still images 15 to 18 at the bullet's origin,
		// and frames 4 to 7 become beam indices 15 to 18. After flowTime the last frame is held.
		long t = WorldTimer.getTime() - tFireTime;
		
		int n;
		if(t > flowTime) { n = nTotalAni - 1; } // 도달하면 안바뀌게 보관 
		else { n = (int)(t / (flowTime/nTotalAni)); }

		if(n < 0) { n = 0; }
				
		if(n < 4)
		{
			n += 15;
			Ctrl.png.drawGeneralImage(g, 28, n, x, y, 3);
		}
		else if(n < nTotalAni)
		{
			drawCrystalBar(g, n+11);
		}
	}
	
    @Override
    boolean isHitting(int nType, int atkType, boolean bHide)
    {
        // Damage..
            targetUnit._damaged(atkType, 0, false);
   
            Map.nDownArmor = 0;
			// Hit
            nState = 2;		// Disappear state
            if(bHide) { tDisappear = 0; }// 즉시 사라진다
            
            return true;
	}
}
