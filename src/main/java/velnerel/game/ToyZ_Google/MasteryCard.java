/*
 * Holds one mastery card's id, levels, per-level effect and appear flag. read and write persist
 * four ints in the order UID, max level, current level, appear state, and always return false.
 * nEffValue is not stored and must be set separately.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.RMS;

public class MasteryCard 
{
	//마스터리 카드를 관리하는 클래스
	private int	UID;
	private int nCurrentLevel;
	private int nMaxLevel;
	private int nEffValue;
	private int nAppearState; //0 : 안나오게  1 : 나오게 
	
	public MasteryCard()
	{
		UID=0;
		nCurrentLevel=0;
		nMaxLevel=0;
		nEffValue=0;
		nAppearState=0;
	}
	
	public boolean read( RMS rms )
	{
		UID = rms.readInt();
		nMaxLevel = rms.readInt();
		nCurrentLevel = rms.readInt();
		nAppearState = rms.readInt();
		return false;
	}
	public boolean write( RMS rms )
	{
		rms.writeInt( UID );
		rms.writeInt( nMaxLevel );
		rms.writeInt( nCurrentLevel );
		rms.writeInt( nAppearState );
		return false;
	}

	
	void init(int id,int lv,int maxLv,int eff){		UID=id; nCurrentLevel=lv; nMaxLevel=maxLv;nEffValue=eff;}
	
	void setUID(int uid){ UID=uid;}
	/**
	 * Clamps to 0..nMaxLevel, so the max level must be set first.
	 */
	void setLevel(int lv){ nCurrentLevel=lv; if(nCurrentLevel < 0) nCurrentLevel = 0; else if(nCurrentLevel > nMaxLevel) nCurrentLevel = nMaxLevel;}
	void setMaxLevel(int lv){ nMaxLevel=lv; if( nMaxLevel<0 ) nMaxLevel = 0;}
	void setEffValue(int eff){ nEffValue=eff;}
	void setAppearState( int as ) { nAppearState = as; }
	int getAppearState() { return  nAppearState; }
	
	int getUID(){return UID;}
	/**
	 * UID packs category and id: 2015 gives category 2 and id 15.
	 */
	int getCategory(){return UID/1000;}
	int getID(){return UID%1000;}
	int getLevel(){ return (Map.bTutorial) ? 0 : nCurrentLevel; }
	int getMaxLevel(){ return nMaxLevel; }
	int getEffValue(){ return nEffValue; }
	/**
	 * Effect scales with level, such as 5 per level at level 3 giving 15; tutorial maps report 0.
	 */
	int getAuctualEffValue(){ return (Map.bTutorial) ? 0 : nEffValue*nCurrentLevel; }
	/**
	 * The preview is capped at the max level: effect 5 at level 3 of 3 still gives 15.
	 */
	int getNextEffValue(){ int cLv=nCurrentLevel+1; if(nMaxLevel<cLv)cLv=nMaxLevel; return nEffValue*cLv; }
	void levelUP(){ if(++nCurrentLevel > nMaxLevel) nCurrentLevel=nMaxLevel;}

}
