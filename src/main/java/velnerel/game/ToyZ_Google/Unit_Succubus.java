package velnerel.game.ToyZ_Google;

import velnerel.lib.MathExt;

public class Unit_Succubus extends Unit_Golem {

	public Unit_Succubus()
	{
		
		UNIT_WIDTH = 56;
		UNIT_HEIGHT = 66;
		SetScale();

		motionIndex=39;
		bEnabledSkill=true;
		nAtkFrame = 5;
		
	}
	
	void useSkill()
	{
		MyObj o;
		Unit u;
		
		// Affects every unit in sight range, itself excluded.
		for(int i=0; i<currentMap.objs.size();i++)
		{
			o = (MyObj)currentMap.objs.get(i);
			if( o.nObjType == 3 && o!=this)
			{
				u = (Unit)o;
				if(MathExt.getLength(u.x,u.y,x,y)<=nSightRange)
					u.fast(nSkillValue*100); 
			}
			
		}
		// Returns to the state held before the skill and resumes moving.
		nState=nOldState;
		gogo();
	}
}
