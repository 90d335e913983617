package velnerel.game.ToyZ_Google;

import velnerel.lib.mmr.Motion;

class BigBomb extends Bomb {
	public BigBomb(Map map, int sx, int sy, int t, Unit t_unit) {
		super(map, sx, sy, t, t_unit);
	}
	
	void prepare(TowerBase t, int damage) {
		super.prepare(t, damage);
		try {
			if (m != null)
				m = null;

			m = new Motion();
			m.initData(Ctrl.theMMR.load(16));
			m.setMotion( 0, 50 );
		} catch ( Exception e ) {
		}

		if ( nState == 1 ) {
			Ctrl.theSound.playSound( 20, false, 20);
		}

		// The range bonus comes from a mastery card; in isHitting the radius adds half of it.
		nIncRange = Ctrl.theCommon.findMasteryID( 3062 ).getAuctualEffValue();
		nBoomMotionIndex = 1;
		// A 1.3 scale on the 100-pixel peak gives a 130-pixel arc.
		arcScale = 1.3;
	}
	
	boolean isHitting( int nType, int atkType, boolean bHide ) {
		boolean result = true;

		if ( targetUnit.nState < Unit.UNIT_DYING ) {
			MasteryCard mc = Ctrl.theCommon.findMasteryID( 3071 );
			int nR = mc.getAuctualEffValue() + Ctrl.theCommon.findMasteryID( 3081 ).getAuctualEffValue();
			// Radius 70 plus half the range bonus; the summed mastery bonus nR is passed negated,
			// or 0 if it is not positive.
			if ( currentMap.hitRange( atkType, sx, sy, nIncRange/2 + 70, nDamage, (nR > 0 ? -nR : 0), false, bCritical ) >= 10 )
				Ctrl.theCommon.insertAchievement( 20, true );
			nState = 2;
			if( bHide )
				tDisappear = 0;
		}
		else {
			result = false;
		}
		return result;
	}
}
