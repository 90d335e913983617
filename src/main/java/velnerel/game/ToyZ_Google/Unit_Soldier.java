/*
 * A barrack soldier that waits at its own slot beside the tower's rally point, walks out to fight
 * enemy units seen from that slot, and walks back when its target is lost. draw is the per-frame
 * driver: it runs the state machine, picks the motion row from the tower level, draws the sprite
 * and health bar, and ticks HP regeneration. go2 records a start point, angle and length, and
 * _findPath moves the soldier along that line by elapsed time. Enemy search stays off until the
 * first move has finished. loadMotion must run before draw because it creates pMotion.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.MMR;
import velnerel.lib.mmr.Motion;

public class Unit_Soldier extends Unit
{
	int nHPGenDelay;

	boolean bHPGen = false;
	/**
	 * WorldTimer time after which the next regeneration tick may fire.
	 */
	long	tHPGen = 0;
	
	/**
	 * Set only by _findPath when a move reaches its end, so a freshly made soldier does not look
	 * for enemies before it arrives.
	 */
	boolean bEnabledFind = false;
	
	public Unit_Soldier(TowerBase tower,Map map)
	{
		currentMap=map;
		parentTower=tower;
		
		UNIT_WIDTH = 25;
		UNIT_HEIGHT = 30;
		SetScale();
		
		nState=UNIT_MOVE;
		nAttackType=ATK_TYPE_NATURAL;
		
		bEnabledFind = false;
	}
	
	
	/**
	 * Mastery bonuses are added to the current stats, so each extra call stacks them again.
	 */
	void loadMotion()
	{
		
		try
		{
			if(pMotion!=null)
				pMotion=null;
			pMotion = new Motion();
			pMotion.initData(Ctrl.theMMR.load(MMR.MMRIDX_SOLDIER));
			pMotion.setMotion( 0 , nMotionDelay );
		}
		catch(Exception ex){}
		
		initHPGen();
		
		applyMastery();
	}
	
	void applyMastery()
	{
		nNaturalArmor += Ctrl.theCommon.findMasteryID(4020).getAuctualEffValue();
		// Mastery 4021 raises both damage bounds by the same amount, which keeps min no greater
		// than max.
		nAttackDamageMin += Ctrl.theCommon.findMasteryID(4021).getAuctualEffValue();
		nAttackDamageMax += Ctrl.theCommon.findMasteryID(4021).getAuctualEffValue();
	}
	
	/**
	 * Does nothing for soldiers; draw moves them through _findPath instead.
	 */
	void findPath()
	{
		
	}
	
	void initHPGen()
	{
		MasteryCard mc = Ctrl.theCommon.findMasteryID(40);
		bHPGen = (mc.getLevel()>0);
		if(bHPGen)
		{
			// Example: effect 2000 and actual effect 3000 give 10000+2000-3000 = 9000 between
			// ticks. Without a level of mastery 40, bHPGen stays false and HPGen never heals.
			nHPGenDelay = (10000+mc.getEffValue()) - mc.getAuctualEffValue();
			setHPGenTime();
		}
	}
	
	void setHPGenTime()
	{
		tHPGen = WorldTimer.getTime() + nHPGenDelay;
	}
	
	void HPGen()
	{
		if(bHPGen && WorldTimer.getTime() > tHPGen)
		{
			// The next tick is scheduled from now, so a long gap yields one 5-HP tick, not
			// several.
			recoveryHP(5);
			setHPGenTime();
		}
	}
	
	/**
	 * Returns true on the frame the move ends. A MOVE2 trip whose target is null or past
	 * UNIT_FIGHT is turned into a walk home and returns false. Otherwise distance is
	 * nSpeed*elapsed/1000, clamped to nMoveLength: speed 60 over 500 gives 30 along nMoveAngle
	 * from _nCurPoint.
	 */
	boolean _findPath()
	{
		int nCurLen,nT;
		boolean bA = false;
		
		// moving to a target that is gone or no longer fighting
		if(nState==UNIT_MOVE2 && 
			(atkTargetedUnit == null ||
			atkTargetedUnit.nState > UNIT_FIGHT) 
		)
			goBack();
		else
		{
			nT = (int)(WorldTimer.getTime() - tMoveStartTime);
			nCurLen = nSpeed * nT/1000;

			if( nMoveLength <= nCurLen)
			{
				bEnabledFind = true;
				bA = true;
				nCurLen = nMoveLength;
			}
			
			x = _nCurPoint[0]+ (int)(MathExt.cos(nMoveAngle) *nCurLen);
			y = _nCurPoint[1]+ (int)(MathExt.sin(nMoveAngle) *nCurLen);
			
		}
		
		return bA;
	}
	
	void _go2(Unit targetedUnit,int tx,int ty)
	{
		go2(x,y,
			(int)MathExt.getAngle(x,y,tx,ty),
			(int)MathExt.getLength(x,y,tx,ty),
			UNIT_MOVE2
		);
		
		// Links both units to each other and stops the target so it waits for the soldier.
		atkTargetedUnit = targetedUnit;
		atkTargetedUnit.atkTargetedUnit = this;
		targetedUnit.stop();
		
	}

	int OFFSET =4;
	
	void _findEnemy(Unit targetedUnit)
	{
		// Called only with a target set. It stops early once that target has locked back onto this
		// soldier, so retargeting happens only while the link is one-sided.
		if(	bEnabledFind == false ||
			nState>=UNIT_DYING ||
			atkTargetedUnit.atkTargetedUnit == this ||
			nCurHealth<=0
		)
			return;
		
		Unit u;
		MyObj o;
		// nSoldierPos holds x,y pairs indexed by UID, so UID 1 reads entries 2 and 3; sight is
		// measured from this slot, not from the soldier.
		int rx = parentTower.xRallyPoint + Tower_Barrack.nSoldierPos[UID*2];
		int ry = parentTower.yRallyPoint + Tower_Barrack.nSoldierPos[(UID*2)+1];
		
		for( int i=0; i<currentMap.objs.size();i++)
		{
			o = currentMap.objs.get(i);
			if( o.nObjType == OBJ_UNIT_E)
			{
				u = (Unit)o;
				if( u != targetedUnit &&
					MathExt.getLength(u.x, u.y, rx, ry) <= 
					nSightRange &&
					u.atkTargetedUnit == null && 
					(u.nUnitType < 200 ||
					(u.nUnitType == 777 && u.bSelected)) && 
					u.nState<=UNIT_FIGHT 
				)
				{
					// Aims one target-width toward the soldier's side: target at x 300, width 20,
					// soldier at 250 gives 280.
					_go2(u,
						u.x + ((u.x>x) ? (-u.UNIT_WIDTH):u.UNIT_WIDTH),
						u.y
					);
						
					break;
				}
			}
		}
	}
	/**
	 * Without a target, the first qualifying enemy in list order is taken, even one another unit
	 * already engages.
	 */
	void findEnemy()
	{
		if( bEnabledFind == false ||
			nState>=UNIT_DYING || 
			parentTower == null || 
			nCurHealth<=0
		)
			return;

		if(atkTargetedUnit!=null )
			_findEnemy(atkTargetedUnit);
		else
		{
			Unit u;
			MyObj o;
			int rx = parentTower.xRallyPoint + Tower_Barrack.nSoldierPos[UID*2];
			int ry = parentTower.yRallyPoint + Tower_Barrack.nSoldierPos[(UID*2)+1];
			
			for( int i=0; i<currentMap.objs.size();i++)
			{
				o = currentMap.objs.get(i);
				if( o.nObjType == OBJ_UNIT_E)
				{
					u = (Unit)o;
					if( ((u.nUnitType < 200) ||
						(u.nUnitType == 777 && u.bSelected)) &&
						u.nState<=UNIT_FIGHT &&
						MathExt.getLength(u.x, u.y, rx, ry) <= 
						nSightRange
					)
					{
						_go2(u,
							u.x + ((u.x>x) ? (-u.UNIT_WIDTH):u.UNIT_WIDTH),
							u.y
						);
						
						break;
					}
				}
			}
		}
	}
	void atkMotion(int atkFrame,boolean nomalAttack)
	{
		boolean bCri;
		
		// bBeatingFlag latches on the hit frame and clears on any other frame, so damage lands
		// once per pass through atkFrame. A non-normal attack doubles the rolled damage; when
		// _damaged returns true the soldier drops the target and heads home.
		if(pMotion.nCurFrame==atkFrame)
		{
			if(bBeatingFlag==false)
			{
				if(atkTargetedUnit!=null)
				{
					bCri = calcCritical();
	
					int damage = Ctrl.theApp.getRand(
						nAttackDamageMin,
						nAttackDamageMax
					);
					
					if(nomalAttack == false)
						damage = damage * 2;
					
					if(atkTargetedUnit._damaged(ATK_TYPE_NATURAL, 
						damage,
						bCri
					))
					{
						atkTargetedUnit = null;
						goBack();
					}
				}
				bBeatingFlag=true;
				Ctrl.theSound.playSound(26 + 
						Ctrl.theApp.getRnd(3)
					,false,11);
			}
		}
		else 
			bBeatingFlag=false;
	}
	
	/**
	 * Returns with plain UNIT_MOVE, so arrival leads to UNIT_READY rather than UNIT_FIGHT.
	 */
	void goBack()
	{
		int rx = parentTower.xRallyPoint + 
		Tower_Barrack.nSoldierPos[UID*2];
		
		int ry = parentTower.yRallyPoint + 
		Tower_Barrack.nSoldierPos[(UID*2)+1];
		
		go2(x,y,
			(int)MathExt.getAngle(x,y,rx,ry),
			(int)MathExt.getLength(x,y,rx,ry),
			UNIT_MOVE
		);
	}
	
	void draw(Graphics g)
	{
		// Nothing is drawn or updated above tower level 3. The motion row is (level-1)*OFFSET plus
		// pose (ready 0, move 1, fight 2, dying 3): level 2 fighting gives 6.
		if(parentTower.nLevel>3)
			return;
		
		switch(nState)
		{
			case UNIT_FIGHT: // attacking
					if(atkTargetedUnit==null)
					{
						goBack();
						break;
					}
					
					bLeft = (atkTargetedUnit.x < x);
					// A target still at or before UNIT_FIGHT is forced to fight this soldier back;
					// otherwise it is dropped and the next frame sends the soldier home.
					if(atkTargetedUnit.nState<=UNIT_FIGHT)
					{
						atkTargetedUnit.atkTargetedUnit=this;
						atkTargetedUnit.nState=UNIT_FIGHT;
						
					}
					else
					{
						atkTargetedUnit = null;
					}
					
					findEnemy();

					pMotion.setMotion( 
					(parentTower.nLevel-1)*OFFSET+2, 
					nMotionDelay
					);
					
					atkMotion(1,true);
					
					break;
				
			case UNIT_DYING: // dying
					pMotion.setMotion( 
					(parentTower.nLevel-1)*OFFSET+3, 
					nMotionDelay 
					);
					pMotion.bLoop = false;
					
					if(pMotion.isEnd() == true)
					{
						// The target's link back is cleared only if it is still active; the tower
						// then reloads, and the frame returns without drawing.
						if(atkTargetedUnit != null && 
							atkTargetedUnit.nState<=UNIT_FIGHT
						)
						{
							atkTargetedUnit.atkTargetedUnit = null;
						}
						atkTargetedUnit=null;
						parentTower.setReloadTime();
						nState = UNIT_DEAD;
						return;
					}
					break;

			case UNIT_MOVE:
					// Falls through into UNIT_MOVE2 after searching.
					findEnemy();
					
			case UNIT_MOVE2:
					bLeft = (_nCurPoint[0] > x);
					
					if(_findPath())
					{
						// Finishing a MOVE2 trip starts the fight; finishing a plain move leaves
						// the soldier ready.
						nState = (nState==UNIT_MOVE2) ?
						UNIT_FIGHT:
						UNIT_READY;
					}
					
					pMotion.setMotion( 
					(parentTower.nLevel-1)*OFFSET+1, 
					nMotionDelay 
					);
					
					break;
			case UNIT_READY:
					bLeft = (_nCurPoint[0] > x);
					findEnemy();
					
					pMotion.setMotion( 
					(parentTower.nLevel-1)*OFFSET, 
					nMotionDelay 
					);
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
