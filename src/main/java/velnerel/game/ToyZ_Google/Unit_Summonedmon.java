/*
 * A summoned enemy that first stands still through a one-shot appear motion, then walks and
 * fights. draw calls findPath each frame and then runs the state: fighting deals damage once per
 * pass through frame 4 unless frozen, dying plays motion 4 once before becoming UNIT_DEAD, and
 * every other state handles the appearance or the walking.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.MMR;

public class Unit_Summonedmon extends Unit
{
	Map curMap=null;
	
	int OFFSET =0;
	
	/**
	 * Stays false until the appear motion ends; until then every state other than fighting and
	 * dying holds the unit still.
	 */
	boolean bAppear;
	
	public Unit_Summonedmon(Map map)
	{
		curMap = map;
		UNIT_WIDTH = 40;
		UNIT_HEIGHT = 50;
		SetScale();
		
		motionIndex=MMR.MMRIDX_SUMMONEDMON;
		
		bAppear=false;
	}
	
	void draw(Graphics g)
	{
		findPath();
		// This local hides the inherited facing flag, so facing starts unflipped and is recomputed
		// every frame.
		boolean bLeft=false;
		
		switch(nState)
		{
		case UNIT_FIGHT: // attacking

			if(atkTargetedUnit==null)
			{
				nState = UNIT_MOVE;
				gogo();
				break;
			}
			stop();
			
			if(atkTargetedUnit!=null)
			{
				if(atkTargetedUnit.x<x)
					bLeft=true;
				else
					bLeft=false;
			}
			
			if(bFreeze==false)
			{
				pMotion.setMotion(OFFSET+3, 100);
				if(pMotion.nCurFrame==4)
				{
					// The latch lets damage land once per pass through frame 4; a true result from
					// damaged drops the target.
					if(bBeatingFlag==false)
					{
						if(atkTargetedUnit!=null)
						{
							if(atkTargetedUnit.damaged(this))
								atkTargetedUnit=null;
						}
						bBeatingFlag=true;
					}
				}
				else bBeatingFlag=false;
			}
			break;
			
		case UNIT_DYING: // dying
			// Angles above 180 face left while dying.
			if(nCurAngle > 180)
				bLeft=true;
			else
				bLeft=false;
			
			pMotion.setLoop(false);
			pMotion.setMotion(OFFSET+4, nMotionDelay);
			
			if(pMotion.isEnd() == true)
			{
				nState = UNIT_DEAD;
				return;
			}
			break;
			
		default:
			if(bAppear==false)
			{
				stop();
				if(nCurAngle > 180)
					bLeft=true;
				else
					bLeft=false;
				
				pMotion.setMotion(OFFSET+5, 100);
				pMotion.bLoop = false;
				if(pMotion.isEnd() == true)
				{
					bAppear=true;
					nState = UNIT_MOVE;
					gogo();
				}
			}
			else
			{
				int nA=nCurAngle;
				// Picks the walking motion by direction quadrant; the 225–314 range reuses motion
				// 2 mirrored.
				if(nA <45  || nA >= 315)
					pMotion.setMotion(OFFSET+1, nMotionDelay );
				else
				{
					if(nA < 135 )
					{
						pMotion.setMotion(OFFSET+2, nMotionDelay );
					}
					else if(nA < 225)
					{
						pMotion.setMotion(OFFSET+0, nMotionDelay );
					}
					else if(nA < 315)
					{
						bLeft=true;
						pMotion.setMotion(OFFSET+2, nMotionDelay );
					}
				}
				// While walking with no target, gogo runs every frame to keep it moving.
				if(nState == UNIT_MOVE && atkTargetedUnit ==null)
				{
					gogo();
				}
			}
		}
		
		if(bLeft==true)
			pMotion.drawFlipH(g,x,y);
		else
			pMotion.draw(g,x,y);
		
		drawHealthBar(g);
		Y=y;
	}
}
