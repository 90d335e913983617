/*
 * Fire projectile that plays a one-shot motion, deals one area hit when it appears, then can keep
 * burning the same spot. prepare must run before draw, because it copies the tower's area damage,
 * range and bonus damage and builds the motion that draw checks. In state 1, the first draw places
 * the flame and calls isHitting. When the motion ends, the bullet enters state 2, clears the
 * tower's bBlllet flag and is set to vanish 2000 ms later.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

class Fire2 extends Bullet
{
	public Motion m=null;
	int nBoomMotionIndex=0;
	double v = 1.0;
	int nAddDmg=0;
	/**
	 * The same value sizes pTimer and is the period passed to Timer.getFrame in draw, so changing
	 * it changes how often the state-2 burn hits.
	 */
	int nDelayTime = 500;
	Timer pTimer = null;
	int nPrevTimerCount = 0;
	int nNowTimerCount = 0;
	int nNaifarmDamage = 0;
	int nAttackRange = 0;
	boolean bCheck=false;
	boolean bAttack=false;
	int m_nAddXpos = 0;
	int m_nAddYpos = 0;
	
	public Fire2(Map _currentMap,int _x,int _y,int _flowTime, Unit tUnit)
	{
		super(_currentMap, _x, _y, _flowTime, tUnit);	
		if ( pTimer != null )
		{
			pTimer = null;
		}
		pTimer = new Timer(nDelayTime);
		bAttack = false;
	}
	
	void prepare(TowerBase t,int nL, int nD)
	{
		super.prepare(t, nD);
		nNaifarmDamage		= t.nNaifarmDamage;
		nAttackRange		= t.nAttackRange;
		pTower = t;
		try
		{
			if(m!=null)
				m=null;
			m=new Motion();
			m.initData(Ctrl.theMMR.load(50));
			m.setMotion(nL,50);
		}
		catch(Exception e)
		{
		}
		if ( nState == 1 )
			Ctrl.theSound.playSound(37,false,20);
		nBoomMotionIndex=0;
		nAddDmg = t.nAddDamage4WalkUnit; 
	}
	
	void setMotion( int idx, int delay, int nAddXpos, int nAddYpos )
	{
		bCheck = false;

		if(m != null){
			m_nAddXpos = nAddXpos;
			m_nAddYpos = nAddYpos;
			m_nAddXpos = 0;
			m_nAddYpos = 0;
			m.setMotion( idx, delay );
		}
	}
	
	@Override
	void draw(Graphics g)
	{
		if ( nState == 2 )
		{
			if ( nNaifarmDamage > 0 )
			{
				// Burn damage is dealt only when the frame index from Timer.getFrame differs from
				// the one stored at the last hit, so the spot is hit once per change rather than
				// on every draw.
				int nTimerCount = Timer.getFrame(0, 1, nDelayTime, pTimer);
				if ( nPrevTimerCount == -1 )
				{
					currentMap.hitRange( 2, sx, sy, nAttackRange, nNaifarmDamage,0,true,false );
					nPrevTimerCount = nTimerCount;
				}
				else if ( nPrevTimerCount != nTimerCount )
				{
					currentMap.hitRange( 2, sx, sy, nAttackRange, nNaifarmDamage,0,true,false );
					nPrevTimerCount = nTimerCount;
				}
			}
		}
		else if ( nState == 1 )
		{
			long l=WorldTimer.getTime() - tFireTime;
			if ( m.isEnd() )
			{
				tDisappear = WorldTimer.getTime() + 2000L;
				nState = 2;
				pTower.bBlllet = false;
				Log.i("kiko666", "kiko666 FireAttack End");
				arcHeight=0;
			}

			// bCheck limits the impact to the first state-1 frame: the flame sits one speed step
			// along angle from its origin, hits the area once and plays the sound.
			if ( bCheck == false )
			{
				long nT = 1L;
				sx=(int)(x + MathExt.cos(angle) * nT * speed);
				sy=(int)(y + MathExt.sin(angle) * nT * speed);
				bCheck = true;
				isHitting( 20, 2, false);
				Ctrl.theSound.playSound(4,false,20);
			}

			if ( nState == 2)
				arcHeight=0;

			if ( nState == 1 )
			{
				m.draw(g, sx, sy);
			}
		}
	}
	@Override
	boolean isHitting(int nType, int atkType, boolean bHide)
	{ 
		// Only a target below UNIT_DYING triggers the area hit; otherwise nothing is dealt and
		// false is returned.
		if(targetUnit.nState < Unit.UNIT_DYING)
		{
			currentMap.hitRange2( atkType, sx, sy, nAttackRange, nDamage,nAddDmg,true,bCritical );
			Ctrl.theCommon.insertAchievement(20, true);
			addHitEff( tx, ty, OBJ_EFFECT, 12, 200 );
			Map.nDownArmor = 0;
			if ( bHide )
			{
				tDisappear = 0;
			}
			return true;
		}
		return false;
	}
}
