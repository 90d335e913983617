/*
 * Loads motion files named "mmr/<name>.mmr" into MotionData trees and keeps one cached copy per
 * integer index. load(int) maps the index through mmrName, parses the file with the little-endian
 * readers and stores the result as an _MCache entry in a Vector, so later calls with the same
 * index return the same object. removeAt and removeAll call delete on cached data and drop the
 * entries, which empties the sets of every Motion still holding that object.
 */
package velnerel.lib.mmr;

import java.io.InputStream;
import java.util.Vector;

import velnerel.lib.MSR;

public class MMR {

	/**
	 * Each constant is a position in mmrName and is passed to load(int). Value 47 has no constant,
	 * though mmrName has an entry at that position.
	 */
	public static final int MMRIDX_TOWER = 0;
	public static final int MMRIDX_ARCHER = 1;
	public static final int MMRIDX_BOMB = 2;
	public static final int MMRIDX_SOLDIER = 3;
	public static final int MMRIDX_HERO = 4;
	public static final int MMRIDX_WOLF = 5;
	public static final int MMRIDX_SHEEP = 6;
	public static final int MMRIDX_PUMPKIN = 7;
	public static final int MMRIDX_BAT = 8;
	public static final int MMRIDX_BAT2 = 9;
	public static final int MMRIDX_MINIMON = 10;
	public static final int MMRIDX_ARCHERMON = 11;
	public static final int MMRIDX_SUMMONER = 12;
	public static final int MMRIDX_SUMMONEDMON = 13;
	public static final int MMRIDX_GOLEM = 14;
	public static final int MMRIDX_SUPERTOWER = 15;
	public static final int MMRIDX_BOMB2 = 16;
	public static final int MMRIDX_SKILL_NUCLEAR = 17;
	public static final int MMRIDX_SKILL_FREEZE = 18;
	public static final int MMRIDX_SKILL_CYMBALS = 19;
	public static final int MMRIDX_UNIT_FREEZE = 20;
	public static final int MMRIDX_SUPERBARRACK = 21;
	public static final int MMRIDX_SUPERHERO_D = 22;
	public static final int MMRIDX_SUPERHERO_H = 23;
	public static final int MMRIDX_ADDGOLD = 24;
	public static final int MMRIDX_SUPERSOLDIER_S = 25;
	public static final int MMRIDX_SUPERSOLDIER_L = 26;
	public static final int MMRIDX_GANGSI = 27;
	public static final int MMRIDX_SLIME = 28;
	public static final int MMRIDX_GOBLIN = 29;
	public static final int MMRIDX_GHOST = 30;
	public static final int MMRIDX_SKELETON = 31;
	public static final int MMRIDX_ICEWOLF = 32;
	public static final int MMRIDX_BOGLE = 33;
	public static final int MMRIDX_PATHOGENIC = 34;
	public static final int MMRIDX_MOSQUITO = 35;
	public static final int MMRIDX_TRAP = 36;
	public static final int MMRIDX_BABYFACE = 37;
	public static final int MMRIDX_LASTBOSS = 38;
	public static final int MMRIDX_SUCCUBUS = 39;
	public static final int MMRIDX_BAT_MASTER = 40;
	public static final int MMRIDX_BAT_EGG = 41;
	public static final int MMRIDX_PUMPKIN_ST = 42;
	public static final int MMRIDX_DRAGON = 43;
	public static final int MMRIDX_SKILL_AIRPLANE = 44;
	public static final int MMRIDX_BOX_MONSTER = 45;
	public static final int MMRIDX_DROPMON = 46;
	public static final int MMRIDX_PUMPKIN2 = 48;
	public static final int MMRIDX_FIRE = 49;
	public static final int MMRIDX_FIRE2 = 50;
	
	public static final int MMRIDX_CRYSTAL_FIRE = 51;
	
	public static final int MMRIDX_SUPER_HERO_TOWER = 52;
	public static final int MMRIDX_TOWER2 = 53;
	public static final int MMRIDX_SUPERTOWER2 = 54;
	
	
	
	/**
	 * Order must stay aligned with the MMRIDX constants; load turns index 15 into
	 * "mmr/superTower.mmr". An index past the last entry makes load(int) throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[] mmrName = {
			"towers",  // 0
			"archer",
			"bomb",
			"soldier",
			"hero",
			"wolf", // 5
			
			"sheep", 
			"pumpkin", 
			"bat",  
			"bat2",  
			"minimon", // 10
			
			"archermon",  
			"mBossSummoner", 
			"summonedmon",
			"golem",
			"superTower", // 15
			
			"bomb2",  // 16
			"nuclear",
			"freeze",
			"cymbals",
			"unit_freeze", // 20
			
			"superBarrack",
			"superHero_D",
			"superHero_H",
			"addGold",
			"superSoldier_S", // 25
			
			"superSoldier_L",
			"gangsi",
			"slime",  
			"goblin",  
			"ghost", //  30
			
			"skeleton",
			"ice_wolf",
			"bogle",
			"pathogenic",
			"mosquito", // 35
			
			"trap", 
			"baby", 
			"lastBoss",     // 38
			"mBossSuccubus",
			"mBossBatMaster",
			"bat_egg", // 	41
			"mBossPumpkin", // 42
			"mBossDragon",
			"superSkill",
			"box", 	// 45
			
			"dropMon1",
			"dropMon2", 
			"pumpkin2",
			
			"Tower_Fire", 
			"Tower_Fire2", 
			
			"crystalfire",
			"superherotower",
			// 53
			"towers2",
			"superTower2", 
			
	};
	
	MSR msr;
	/**
	 * Searched linearly by nKey. Only load(int) adds entries, and only after a failed search, so
	 * each key appears at most once.
	 */
	Vector<_MCache> cache = new Vector<_MCache>();
	
	public void initMMR( MSR _msr ) {
		msr = _msr;
	}
	
	
	/**
	 * On a miss the file is parsed, wrapped and added before returning. Callers share the returned
	 * object. A parse exception propagates and nothing is cached, so the next call retries.
	 */
	public MotionData load( int idx ) throws Exception {
		MotionData m = search( idx );
		if( m == null ) {
			_MCache newCache = new _MCache( idx, load( mmrName[idx], true) );
			addMotion( idx, newCache );
			m = newCache.getMotionData();
		}
		return m;
	}
	
	/**
	 * Bypasses the cache and returns a fresh object on every call.
	 */
	public MotionData load( String strMMR ) throws Exception {
		return load( strMMR, true );
	}
	
	
	/**
	 * 
	 * @param strMMR : mmr 이름
	 * @param bImgLoad : 사용하지 않음
	 */
	
	public MotionData load( String strMMR, boolean bImgLoad ) throws Exception {
		// The prefixed name is kept in strMMR because Motion passes it to PNGList as the image
		// key.
		String s = "mmr/" + strMMR;
		MotionData m = new MotionData();
		m.strMMR = s;
		InputStream is = MSR.getInputStream( s +".mmr");
		// The first byte is the set count. The byte cast turns values 128 to 255, and the -1
		// returned at end of stream, into negatives, so all of these throw.
		byte nCount=(byte)is.read();
		if( nCount <= 0 )	throw new Exception();
		m.mSet = new MotionSet[ nCount ];
		for(int n=0; n<nCount; n++ ) {
			// Frame count of this set. It is not checked, so a negative value makes the array
			// allocation throw NegativeArraySizeException.
			byte nCount2=(byte)is.read();
			m.mSet[n] = new MotionSet();
			MotionSet tm = m.mSet[n];
			tm.nCount = nCount2;
			tm.nIdx = new short[nCount2][];
			tm.cx = new short[nCount2][];
			tm.cy = new short[nCount2][];
			for(int j=0; j<nCount2; j++ ) {
				// Number of parts drawn in frame j.
				byte nCount3=(byte)is.read();
				tm.nIdx[ j ] = new short[ nCount3 ];
				tm.cx[ j ] = new short[ nCount3 ];
				tm.cy[ j ] = new short[ nCount3 ];
				for(int i=0; i<nCount3; i++ ) {
					// Each part is a 2-byte image number followed by a 4-byte packed offset.
					tm.nIdx[ j ][ i ] = readShort( is );
					// 상위 16비트는 x, 하위 16비트는 y
					int nPos = readInt( is );
					// Example: nPos 0x0010FFF8 gives cx 16 and cy -8, since the short cast
					// restores the sign of each half.
					tm.cx[ j ][ i ] = (short)((nPos>>16)&0xffff);
					tm.cy[ j ][ i ] = (short)(nPos&0xffff);
				}
			}
		}
		
		is.close();
		return m;
	}
	
	/**
	 * Little-endian: bytes 0x34 then 0x12 give 0x1234. At end of stream both reads return -1, so
	 * the result is -1 rather than an exception.
	 */
	public short readShort( InputStream _is ) throws Exception {
		return (short)(_is.read() | _is.read() << 8 );
	}
	
	/**
	 * Little-endian: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
	 */
	public int readInt( InputStream _is ) throws Exception{
		return _is.read() | 
		(_is.read() << 8) | 
		(_is.read() << 16 ) |
		(_is.read() << 24 );
	}
	
	/**
	 * key is not read; the entry carries its own nKey. A null entry is ignored.
	 */
	void addMotion ( int key, _MCache m ) {
		if( m != null ) cache.add( m );
	}
	
	/**
	 * Returns the first entry with a matching key, or null when none matches.
	 */
	MotionData search( int idx ) {
		for( int i=0; i<cache.size(); i++ ) {
			_MCache m = cache.elementAt( i );
			if( m.nKey == idx )	return m.getMotionData();
		}
		return null;
	}
	
	/**
	 * Deletes the data of the first matching entry and drops that entry. Any Motion still holding
	 * that MotionData loses its sets.
	 */
	public void removeAt( int idx ) {
		for(int i=0; i<cache.size(); i++ ) {
			_MCache m = cache.elementAt( i );
			if( m.nKey == idx ) {
				m.motion.delete();
				cache.removeElementAt( i );
				break;
			}
		}
	}
	
	/**
	 * Deletes every entry's data before clearing the list.
	 */
	public void removeAll() {
		for(int i=0; i<cache.size(); i++ ) {
			_MCache m = cache.elementAt( i );
			m.motion.delete();
			m.motion = null;
		}
		cache.removeAllElements();
	}
}
