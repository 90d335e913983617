/*
 * A golem-type enemy whose skill spawns up to nSkillValue summoned monsters on its own line, then
 * stops, restores its prior state and walks on.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;

public class Unit_Summoner extends Unit_Golem
{
	Map curMap=null;
	int MAX_SUMMONEDMON_CNT=6;
	
	public Unit_Summoner(Map map)
	{
		curMap = map;
		UNIT_WIDTH = 36;
		UNIT_HEIGHT = 50;
		SetScale();

		motionIndex=MMR.MMRIDX_SUMMONER;
		bEnabledSkill=true;
		nAtkFrame = 5;
		
		
	}
	
	void useSkill()
	{
		gogo();
		addMon(x,y,nSkillValue);
		stop();
		nState=nOldState;
		gogo();
	}
	
	void addMon(int x,int y,int nCnt)
	{
		// The six-child cap is checked on each pass: with 4 children and nSkillValue 5, only 2
		// spawn.
		for(int i=0;i<nCnt && MAX_SUMMONEDMON_CNT>nChildUnitCnt;i++)
		{
			// 99: summoned monster unit type
			curMap.addUnit(99 ,nChoicedLine ,this ,false); 
			
			nChildUnitCnt++;
		}
	}
	
}
