/*
 * The super hero's behaviour with a healer sprite and different mastery bonuses.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.MMR;
import velnerel.lib.mmr.Motion;

public class Unit_SuperHeroHealer extends Unit_SuperHeroDealer
{
	
	public Unit_SuperHeroHealer(TowerBase t,Map map)
	{
		super(t,map);
	}

	
	void loadMotion()
	{
		OFFSET = 0;
		
		UNIT_WIDTH = 50;
		UNIT_HEIGHT = 80;
		SetScale();
		
		try
		{
			if(pMotion!=null)
				pMotion=null;
			pMotion = new Motion();
			pMotion.initData(Ctrl.theMMR.load(MMR.MMRIDX_SUPERHERO_H));
			pMotion.setMotion( 0 , nMotionDelay );
		}
		catch(Exception ex){}
		
		bEnabledSkill=true;

		nNaturalArmor += Ctrl.theCommon.findMasteryID(6062).getAuctualEffValue();
		// Mastery 6063 shortens the cooldown. spRate both raises the heal percentage and widens
		// the range: 30 gives range 100. nSkillRate is fixed at 10 percent.
		spCoolTime = nSkillDelay * 1000 -  Ctrl.theCommon.findMasteryID(6063).getAuctualEffValue(); 
		spRate = Ctrl.theCommon.findMasteryID(6071).getAuctualEffValue();
		spRange = spRate + 70;
		nSkillRate=10;
		nAvoidRate = Ctrl.theCommon.findMasteryID(6081).getAuctualEffValue();
	
		nDecreaseDmgByBoss= Ctrl.theCommon.findMasteryID(6091).getAuctualEffValue();
	}
	
}
