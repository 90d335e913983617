/*
 * A tower's super hero that walks from the rally point to fight enemies and adds a timed special
 * action chosen by UID: 1001 strikes with maximum damage, 1002 heals friendly units. loadMotion
 * loads the sprite and applies mastery bonuses. spActionCoolTime switches into UNIT_SP_ACTION once
 * the cooldown has passed, saving the state to return to. draw runs the state machine and restores
 * that state when the special motion ends.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.MMR;
import velnerel.lib.mmr.Motion;

public class Unit_SuperHeroDealer extends Unit_Hero
{
	/**
	 * Subtracted from the motion delay while fighting or in the special action, so a larger value
	 * plays faster; mastery 150 gives 15.
	 */
	int nIncAtkSpeed;
	/**
	 * Added to the heal percentage; this class never sets it, so it stays 0 here.
	 */
	int spRate;
	int spRange=70;
	int spCoolTime=10000;
	int nSkillRate=0;
	
	int nLastState=0;
	
	long tSpActionTime=0;
	
	boolean bSnd=false;
	
	public Unit_SuperHeroDealer(TowerBase t,Map map)
	{
		super(t,map);
		// The cooldown counts from construction, so no special fires before spCoolTime has passed.
		tSpActionTime = WorldTimer.getTime();
	}

	
	void loadMotion()
	{
		OFFSET = 0;
		
		UNIT_WIDTH = 50;
		UNIT_HEIGHT = 90;
		SetScale();
		
		try
		{
			if(pMotion!=null)
				pMotion=null;
			pMotion = new Motion();
			pMotion.initData(Ctrl.theMMR.load(MMR.MMRIDX_SUPERHERO_D));
			pMotion.setMotion( 0 , nMotionDelay );
		}
		catch(Exception ex){}
		
		bEnabledSkill=true;
		
		nIncAtkSpeed = Ctrl.theCommon.findMasteryID(6060).getAuctualEffValue() / 10; 
		nSightRange +=  Ctrl.theCommon.findMasteryID(6061).getAuctualEffValue( );
		nAttackDamageMin +=   Ctrl.theCommon.findMasteryID(6070).getAuctualEffValue( );
		nAttackDamageMax +=   Ctrl.theCommon.findMasteryID(6070).getAuctualEffValue( );
		spCoolTime = nSkillDelay * 1000;
		nSkillRate =  Ctrl.theCommon.findMasteryID(6080).getAuctualEffValue( );
	
		nAddDmg2Boss =  Ctrl.theCommon.findMasteryID(6090).getAuctualEffValue( );
	}

	/**
	 * UID 1001 triggers only while fighting, at a motion end, after the cooldown, with an
	 * nSkillRate percent chance per check. UID 1002 triggers at any motion end after the cooldown.
	 * Other UIDs never trigger. The result is always false.
	 */
	boolean spActionCoolTime()
	{
		switch(UID)
		{
		case 1001:
			if(nState==UNIT_FIGHT && pMotion.isEnd() && 
				WorldTimer.getTime() - tSpActionTime>spCoolTime &&
				(Ctrl.theApp.getRnd(100)<nSkillRate)
			)
			{
				nLastState=nState;
				nState = UNIT_SP_ACTION;
				tSpActionTime = WorldTimer.getTime();
			}

			break;
		case 1002:
			if(WorldTimer.getTime() - tSpActionTime>spCoolTime && pMotion.isEnd())
			{
				nLastState=nState;
				nState = UNIT_SP_ACTION;
				tSpActionTime = WorldTimer.getTime();
			}
			break;
		}
		return false;
	}
	
	void draw(Graphics g)
	{
		int atkFrame = 1;
		boolean bLeft;

		if(_nCurPoint[0] > x)
			bLeft=true;
		else
			bLeft=false;
		switch(nState)
		{
		
		case UNIT_MOVE:
			findEnemy();
		case UNIT_MOVE2:
			if( _findPath())
			{
				// A plain move with no target ends ready; otherwise the hero fights.
				nState = (nState != UNIT_MOVE2 &&
					atkTargetedUnit==null )?
				UNIT_READY:
				UNIT_FIGHT;
			}
			
			pMotion.setMotion( parentTower.nSuperLevel*OFFSET+4, nMotionDelay);
			break;
			
		case UNIT_FIGHT: // attacking
			if(atkTargetedUnit==null)
			{
				goBack();
				break;
			}

			if(atkTargetedUnit!=null)
			{
				if(atkTargetedUnit.x < x)
					bLeft=true;
				else
					bLeft=false;
				
				if( atkTargetedUnit.nState<=UNIT_FIGHT)
				{
					// Targets of type 200 or more are neither forced to fight back nor dropped
					// here; they are released when the attack motion ends.
					if(atkTargetedUnit.nUnitType<200)
					{
						atkTargetedUnit.atkTargetedUnit=this;
						atkTargetedUnit.nState=UNIT_FIGHT;
					}
				}
				else
				{
					if(atkTargetedUnit.nUnitType<200)
						atkTargetedUnit=null;
				}

			}
			
			pMotion.setMotion( 6, nMotionDelay - this.nIncAtkSpeed);

			// UID 1001 hits on frame 3, every other UID on frame 1.
			atkMotion( (UID==1001) ? 3:atkFrame );
			
			if(pMotion.isEnd() && atkTargetedUnit!=null && atkTargetedUnit.nUnitType>=200 )
			{
				atkTargetedUnit = null;
				goBack();
			}
			else 
			{
				spActionCoolTime();
			}
			break;
			
		case UNIT_SP_ACTION: // special skill
			if(atkTargetedUnit!=null && atkTargetedUnit.x< x)
				bLeft=true;
			else 
				bLeft=false;
			
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+7,  nMotionDelay - this.nIncAtkSpeed);

			pMotion.bLoop = false;
			int j;
			MyObj o;
			Unit u;
			
			switch(UID)
			{
			case 1001:
				_atkMotion(3, -10, nAttackDamageMax,true);
				if(pMotion.isEnd())
					nState=nLastState;
				break;
				
			case 1002:
				// bSnd makes the heal sound play once per special action.
				if(pMotion.nCurFrame==0 && bSnd==false)
				{
					Ctrl.theSound.playSound(14, false, 10);
					bSnd=true;
				}
				
				if(pMotion.isEnd())
				{
					bSnd=false;
					// With an nSkillRate percent chance, the heal ignores spRange and reaches
					// every qualifying unit.
					boolean bGlobal = (Ctrl.theApp.getRnd(100)<nSkillRate);
					for(j=0; j<currentMap.objs.size();j++)
					{
						o = currentMap.objs.get(j);
						if( o.nObjType==OBJ_UNIT)  
						{ 
							u = (Unit)o;
							
							// Only friendly units at or before UNIT_READY are healed.
							if( u.nState<=UNIT_READY)
							{
								int len = (int)MathExt.getLength(x,y,u.x,u.y);
								if( bGlobal ||
									len<=spRange)
								{
									// Heals a percentage of current health, at least 1 point,
									// capped at full: 40 HP at 20+10 percent gains 12, reaching
									// 52.
									int nH = (u.nCurHealth * (nSkillValue+spRate))/100;
									if(nH<=0) nH = 1;
									u.nCurHealth += nH;
									if(u.nCurHealth>u.nHealth)
										u.nCurHealth = u.nHealth;
								}
							}
						}
					}
					nState=nLastState;
				}
				break;
			}
			
			
			break;
			
		case UNIT_READY:
			findEnemy();
			pMotion.setMotion( parentTower.nSuperLevel*OFFSET+5, nMotionDelay );
			spActionCoolTime();
			break;
			
		case UNIT_APPEAR:
			bLeft=false;
			
			// The hero is held at the rally point until the appear motion ends.
			x=parentTower.xRallyPoint;
			y=parentTower.yRallyPoint;
			
			pMotion.setMotion( parentTower.nSuperLevel*OFFSET,  nMotionDelay  );
			pMotion.bLoop = false;
			
			if(pMotion.isEnd() == true)
			{
				nState = UNIT_READY;
			}
			break;
			
		case UNIT_DYING: // dying
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET+1,  200 );
			pMotion.bLoop = false;
			
			if(pMotion.isEnd())
			{
				parentTower.setReloadTime();
				nState = UNIT_DEAD;
				return;
			}
			break;
		}

		if(bLeft==true)
			pMotion.drawFlipH(g,x,y);
		else
			pMotion.draw(g,x,y);
		
		_drawHealthBar(g,32768);
		HPGen();
		
		Y=y;
		
	}
}
