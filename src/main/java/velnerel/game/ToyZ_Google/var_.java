/*
 * Keeps shared static flags for the Google login prompt and ad display, and saves them in two RMS
 * records. Each load method reads the booleans in the same order the matching save method writes
 * them, and falls back to defaults when the record cannot be opened. The login flag is also copied
 * into def.bGoogleStart on every load and save, so both always agree afterwards. A separate
 * counter for full-screen ads is read and reset through simple accessors.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.RMS;

public class var_ {

	public static boolean bInitData = false;	
	public static boolean bGoogleLoginCheck = false;
 
	public static int m_nAdFull = 0;
	public static boolean m_bChallenge = false;
	
	public static boolean m_bVideoShow = false;
	public static boolean m_bNowVideoShow = false;	
	public static boolean m_bADShow = true; // true) Show Ad, false) No Show AD
	public static boolean m_bFirstVideoInit = false;
	
	public static boolean bShopFullAdShow = false;

    public var_() {};
    
    public static void init(){

    }

    /**
     * Returns true only when the record opened and was read; a missing record returns false after
     * setting the login flag to false.
     */
    public static boolean loadGoogleLoginCheck(){
    	boolean bFile = false;
    	RMS file = new RMS();
    	try {
    		if( file.open( "ToyZombieGoogleLogin", false ) ) {
    			bGoogleLoginCheck = file.readBool();    			
    			Log.d("devTest", "Exist loadLoginCheck = " + bGoogleLoginCheck+"bFile = "+bFile);
    			bFile = true;
    			def.bGoogleStart = bGoogleLoginCheck;
    		}
    		else{
    			bGoogleLoginCheck = false;
    			def.bGoogleStart = bGoogleLoginCheck;
    			Log.d("devTest", "Not Exist loadLoginCheck = " + bGoogleLoginCheck+"bFile = "+bFile);
    		}    		
    		file.close();    		
    	} catch(Exception e) {
    		file.close();
    		bFile = false;
    	}    
    	return bFile;
    }
    
    /**
     * Any exception is swallowed, so a failed save leaves no trace beyond the in-memory flags.
     */
    public static void saveGoogleLoginCheck(){
    	try {
    		RMS file = new RMS();
    		file.open( "ToyZombieGoogleLogin", true );
    		file.writeBool( bGoogleLoginCheck );
    		def.bGoogleStart = bGoogleLoginCheck;
    		Log.d("devTest", "saveGoogleLoginCheck = " + bGoogleLoginCheck);
    		file.close();
    	} catch(Exception e) {
    	}
    }
    
    public static boolean loadVideoAd(){
    	boolean bFile = false;
    	RMS file = new RMS();
    	try {
    		// The read order must match saveVideoAd's write order, video flag first and then the
    		// ad flag; swapping either side would swap the two flags.
    		if( file.open( "ToyZombieAd", false ) ) {
    			m_bVideoShow = file.readBool();
    			m_bADShow = file.readBool();
    			Log.d("devTest", "Exist loadVideoAd = " + m_bVideoShow+"bFile = "+bFile);
    			bFile = true;    			    			
    		}
    		else{
    			// With no saved record, video ads start off and other ads start shown.
    			m_bVideoShow = false;
    			m_bADShow = true;	
    			Log.d("devTest", "Not Exist loadVideoAd = " + m_bVideoShow+"bFile = "+bFile);
    		}    		
    		file.close();    		
    	} catch(Exception e) {
    		file.close();
    		bFile = false;
    	}    
    	return bFile;
    }
    
    public static void saveVideoAd(){
    	try {
    		RMS file = new RMS();
    		file.open( "ToyZombieAd", true );
    		file.writeBool( m_bVideoShow );
    		file.writeBool( m_bADShow );
    		Log.d("devTest", "saveVideoAd = " + m_bVideoShow);
    		file.close();
    	} catch(Exception e) {
    		Log.d("devTest", "saveVideoAd Exception!");
    	}
    }
    
    public static boolean IsAdShow()	{
    	return m_bADShow;
    }
    
    public static void setAdShow( boolean bAdShow )		{
    	m_bADShow = bAdShow;
    }

    public static void setAdFull( int nAdFull )	{
    	m_nAdFull = nAdFull;
    }
   public static void InitAdFull()				 {
    	m_nAdFull = 0;
    }
   
   public static int getAdFull(){
	   return m_nAdFull;
   }

}
