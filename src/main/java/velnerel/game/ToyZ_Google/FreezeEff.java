/*
 * Plays a freeze motion at a unit's position and, once the unit is null or no longer bFreeze,
 * plays the release motion and then stops drawing. States 0 and 2 draw nothing.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

class FreezeEff extends MyObj{
	Unit unit;
	int x,y;
	
	public FreezeEff(Unit u){
		unit=u;
		
		x=u.x;
		// Flying units get the effect raised by a third of UNIT_HEIGHT.
		y=u.y-(u.isFly()?unit.UNIT_HEIGHT/3:0);
		unit.freezeEff = this;
		try{		
			pMotion = new Motion();
			pMotion.initData(Ctrl.theMMR.load(20));
			pMotion.setMotion(0,100);
			pMotion.setLoop(false);
		}catch(Exception e){}
		
		nState=1;
	}
	@Override
	void draw(Graphics g){
		if ( nState == 0)
			return;
		if ( nState == 2)
			return;
		
		if(nState==1){
			if(unit==null || !unit.bFreeze)
			{
				nState =4;
				pMotion.setMotion(1,50);
			}
		}
		if(nState==4){
			if(pMotion.isEnd()){				
				pMotion=null;
				nState =2;
			}
		}
		if(pMotion!=null)
			pMotion.draw(g,x,y);
	}
}
