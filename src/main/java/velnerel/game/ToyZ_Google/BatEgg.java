/*
 * Plays a hatching motion at the egg's position and then adds a new unit to the map that inherits
 * the parent unit's current length. State 0 plays motion 0, state 1 plays motion 1 and spawns the
 * unit when it ends, and state 2 stops drawing.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class BatEgg extends MyObj
{
	Map currentMap;
	double savedLen;
	Unit parentUnit;
	
	public BatEgg( Map map, Unit pUnit ) {
		currentMap = map;
		parentUnit = pUnit;
		savedLen = pUnit.nCurLength;
		nState = 0;
		
		try {
			if ( pMotion != null )
				pMotion = null;
        
			pMotion = new Motion();
			pMotion.initData( Ctrl.theMMR.load( 41 ) );
			pMotion.setMotion( 0, 80 );					
		} catch ( Exception e ) {
		}
	}

	@Override
	void draw(Graphics g) {
        if ( nState != 2 )
        	pMotion.draw( g, X, Y );
        
        switch ( nState ) {
        	case 0:
        		if ( pMotion.isEnd() ) {
        			pMotion.setMotion( 1, 80 );
        			nState++;
        		}
        		break;
        	
        	case 1:
        		if ( pMotion.isEnd() ) {
        			Unit u = currentMap.addUnit( 97, 0, parentUnit, true );
        			u.nSavedLength = savedLen;
        			// Moving to state 2 in the same step ensures the unit is added only once.
        			nState++;
        		}
        		break;
        		
        	default:
        		break;
        }
		
	}
}
