/*
 * A golem-type enemy whose skill speeds up every other enemy unit within its sight range by
 * nSkillValue*100 through fast, then restores its previous state and walks on.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.MathExt;
import velnerel.lib.mmr.MMR;

public class Unit_Succubus extends Unit_Golem {

	public Unit_Succubus()
	{
		
		UNIT_WIDTH = 56;
		UNIT_HEIGHT = 66;
		SetScale();

		motionIndex=MMR.MMRIDX_SUCCUBUS;
		bEnabledSkill=true;
		nAtkFrame = 5;
		
	}
	
	void useSkill()
	{
		MyObj o;
		Unit u;
		
		for(int i=0; i<currentMap.objs.size();i++)
		{
			o = currentMap.objs.get(i);
			if( o.nObjType == OBJ_UNIT_E && o!=this)
			{
				u = (Unit)o;
				if(MathExt.getLength(u.x,u.y,x,y)<=nSightRange)
					u.fast(nSkillValue*100); 
			}
			
		}
		nState=nOldState;
		gogo();
	}
}
