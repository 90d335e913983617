/*
 * Holds build switches, screen-state codes, save-file names and shared flags used across the game,
 * plus small helpers for stored data. Protected values are multiplied by PROTECTION_DATA when
 * stored and divided back when read, and a value that does not divide evenly raises the nHacking
 * flag. Byte buffers are scrambled in place by adding a key-driven sequence of table entries, and
 * DecryptBuffer undoes EncryptBuffer by subtracting the same sequence. HexEncode turns a string's
 * UTF-8 bytes into uppercase hex text.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class def {

	/**
	 * Build-time switches, all set to false.
	 */
	static final boolean BLOCKPOINT_10000 = false;
	static final boolean CHEAT_MASTERY_UNLOCK = false;
	static final boolean CHEAT_FAST_CLEAR = false;
	static final boolean CHEAT_GOLD_10000 = false;
	static final boolean CHEAT_SHOW_RANGE = false;
	static final boolean CHEAT_PURCHASING = false;
	static final boolean CHEAT_LIFE_1 = false;

	static final boolean NO_TUTORIAL = false;
	public static final boolean bKikoTest = false;
	public static final boolean bPremiumVersion = false;
	public static final boolean bTestServer = false;
	public static final boolean bDoArmAuthentication = false;	
	public static final double PI = 3.141592;
	static final double ELLIPSE_RATIO = 0.8;
	static final int COMM_TYPE = 1;
	static final int BUTTON_FOCUSED_COLOR = 0x374b47;
	static final int BUTTON_STATIC_COLOR  = 0x0;
	static final int BUTTON_STATIC_ALERTCOLOR = 0xff0000;
	static final int BUTTON_BASE_COLOR = 0x000000;
	public static final int SYSTEM_COMMON = 0;
	public static final int SYSTEM_QWINDOW = 1;		
	public static final String strRefURL = "https://play.google.com/store/apps/details?id=com.example.cardgame&referrer=";
	static final String strCfg = "TZ2.cfg";
	public static boolean bToggleInsertAdMob = true;
	public static boolean bToggleVideoAd = false;
	public static boolean bGoogleStart = false;
	public static boolean bExitBannerShow = true;
	public static boolean bFirstChartBoostVideo = false;
	static final String strGameData = "TZ.dat";
	public static final int nDivideBlock = 50;
	static final String HEX = "0123456789ABCDEF";
	/**
	 * Screen-state codes: common screens run from 0 to 11 and game screens from 32 upward, with
	 * gaps at 47, from 53 to 63 and from 66 to 79.
	 */
	public static final int COMMON_FRONT1 = 0;
	public static final int COMMON_FRONT2 = 1;
	public static final int COMMON_FRONT3 = 2;
	public static final int COMMON_FRONT4 = 3;
	public static final int COMMON_SHOWRATE = 4;
	public static final int COMMON_TITLE = 5;
	public static final int COMMON_MAINMENU = 6;
	public static final int COMMON_RECOMMEND = 7;
	public static final int COMMON_INTRO = 8;
	public static final int COMMON_INTRO2 = 9;
	public static final int COMMON_OPTION = 10;
	public static final int COMMON_USIMERROR = 11;
	public static final int GAME_SELECT_AREA = 32;
	public static final int GAME_SELECT_STAGE = 33;
	public static final int GAME_MAIN = 34;
	public static final int GAME_CLEAR = 35;
	public static final int GAME_FAIL = 36;
	public static final int GAME_NEWTOWER = 37;
	public static final int GAME_MASTERY_STORE = 38;
	public static final int GAME_ACHIEVEMENT = 39;
	public static final int GAME_RECOMMEND = 40;	
	public static final int GAME_GIFT = 41;
	public static final int GAME_TUTORIAL = 42;
	public static final int GAME_ITEMSTORE = 43;
	public static final int GAME_INTRO = 44;
	public static final int GAME_ENDING = 45;
	public static final int GAME_ENCYCLOPEDIA = 46;		
	public static final int GAME_CHALLENGE_MODE = 48;	
	public static final int GAME_ADD_FRIEND = 49;
	public static final int GAME_CREATE_ID = 50;
	public static final int GAME_SEARCH_PWD = 51;
	public static final int GAME_RANKING = 52;		
	public static final int GAME_TOWERINFO = 64;
	public static final int GAME_MONSTERINFO = 65;	
	public static final int GAME_UPDATE = 80;
	static final boolean MASTER_ALLMASTERY = false;
	static final boolean UNLOCK_ALLSTAGE = false;
	static final String strTutorial = "TZ.tto";
	static final String strProtection = "TZ.prt";
	public static int POPUP_W = 480;
	public static int POPUP_H = 360;
	static final String[] strChallengeInfo = {"TZ1.chi","TZ2.chi","TZ3.chi","TZ4.chi","TZ5.chi","TZ6.chi","TZ7.chi"};
	static final String strChllengeUID = "TZ.chg";
	static final String strEnding = "TZ.end";	
	static final String strTowerInfo = "TZ.tin";	
	static final String strRanking = "TZ.rnk";	
	static final String strDownLoadInfo = "TZ.down";	
	static final String strMastery = "TZ.mst";
	/**
	 * Indexes of the sound effect, music and vibration settings.
	 */
	public static final int CFG_SOUND_FX = 0;
	public static final int CFG_SOUND_BGM = 1;
	public static final int CFG_VIBRATION = 2;
	/**
	 * Each value is the sum of one of 16, 2 or 32 and one of 1, 4 or 8, so the two parts can be
	 * tested separately with a bit mask; for example 20 is 16 plus 4.
	 */
	public static final int AT_HT = 17;
	public static final int AT_HV = 3;
	public static final int AT_HB = 33;
	public static final int AT_LT = 20;
	public static final int AT_LV = 6;
	public static final int AT_LB = 36;
	public static final int AT_RT = 24;
	public static final int AT_RV = 10;
	public static final int AT_RB = 40;    
	/**
	 * Multiplier shared by protectData and getProtectData; it starts at 0, so it must hold a
	 * nonzero value before getProtectData runs, or the modulo throws ArithmeticException.
	 */
	public static int PROTECTION_DATA = 0;
	/**
	 * Set to 1 by getProtectData the first time a stored value fails the divisibility check, and
	 * never reset by the code here.
	 */
	public static int nHacking = 0;
	public static int nHackingCount = 0;
	public static int nHacker = 0;	
	/**
	 * Stores a value as a multiple of PROTECTION_DATA; with a multiplier of 7, the value 5 is kept
	 * as 35.
	 */
	public static int protectData( int nData )			{
		return nData * def.PROTECTION_DATA;
	}
	/**
	 * Reverses protectData: with a multiplier of 7, 35 gives back 5, while 36 is not a multiple,
	 * so the result is 0 and nHacking is raised if it was still 0.
	 */
	public static int getProtectData( int nData )		{		
		int result = 0; 
		if( nData%PROTECTION_DATA ==0 ){
			result = nData/PROTECTION_DATA;			
		}else if( nHacking==0 ){
			nHacking = 1;
		}
				
		return result;
	}
	public static int PROTECT_DATA = 0;
	/**
	 * Builds the hex text two characters per byte, so a string of n UTF-8 bytes yields 2n
	 * characters and an empty string yields an empty result.
	 */
	public static String HexEncode(String s)      {		
		String szR = "";
		byte[] szChar = null;
		try {
			szChar = s.getBytes("utf-8"); 
		} catch ( UnsupportedEncodingException e) {
			Log.e("Codec", "HexEncode - UnsupportedEncodingException");
		}
		for (int i=0; i<szChar.length; i++) 
		{
			// Bytes are signed in Java, so masking is needed to keep the nibble indexes within 0
			// to 15; without it 0xC3 would read as -61.
			int c = szChar[i]&0xff;
			// High nibble first, so 0xC3 becomes "C3".
			szR += HEX.charAt(c>>4);
			szR += HEX.charAt(c&0xf);
		}

		return szR;
	}

	/**
	 * 256 entries, one per value of the low byte of the running key sum in _EncryptBuffer.
	 */
	static int[] crc_table = {

			0x00000000, 0x77073096, 0xEE0E612C, 0x990951BA, 0x076DC419, 0x706AF48F, 0xE963A535, 0x9E6495A3,

			0x0EDB8832, 0x79DCB8A4, 0xE0D5E91E, 0x97D2D988, 0x09B64C2B, 0x7EB17CBD, 0xE7B82D07, 0x90BF1D91,

			0x1DB71064, 0x6AB020F2, 0xF3B97148, 0x84BE41DE, 0x1ADAD47D, 0x6DDDE4EB, 0xF4D4B551, 0x83D385C7,

			0x136C9856, 0x646BA8C0, 0xFD62F97A, 0x8A65C9EC, 0x14015C4F, 0x63066CD9, 0xFA0F3D63, 0x8D080DF5,

			0x3B6E20C8, 0x4C69105E, 0xD56041E4, 0xA2677172, 0x3C03E4D1, 0x4B04D447, 0xD20D85FD, 0xA50AB56B,

			0x35B5A8FA, 0x42B2986C, 0xDBBBC9D6, 0xACBCF940, 0x32D86CE3, 0x45DF5C75, 0xDCD60DCF, 0xABD13D59,

			0x26D930AC, 0x51DE003A, 0xC8D75180, 0xBFD06116, 0x21B4F4B5, 0x56B3C423, 0xCFBA9599, 0xB8BDA50F,

			0x2802B89E, 0x5F058808, 0xC60CD9B2, 0xB10BE924, 0x2F6F7C87, 0x58684C11, 0xC1611DAB, 0xB6662D3D,

			0x76DC4190, 0x01DB7106, 0x98D220BC, 0xEFD5102A, 0x71B18589, 0x06B6B51F, 0x9FBFE4A5, 0xE8B8D433,

			0x7807C9A2, 0x0F00F934, 0x9609A88E, 0xE10E9818, 0x7F6A0DBB, 0x086D3D2D, 0x91646C97, 0xE6635C01,

			0x6B6B51F4, 0x1C6C6162, 0x856530D8, 0xF262004E, 0x6C0695ED, 0x1B01A57B, 0x8208F4C1, 0xF50FC457,

			0x65B0D9C6, 0x12B7E950, 0x8BBEB8EA, 0xFCB9887C, 0x62DD1DDF, 0x15DA2D49, 0x8CD37CF3, 0xFBD44C65,

			0x4DB26158, 0x3AB551CE, 0xA3BC0074, 0xD4BB30E2, 0x4ADFA541, 0x3DD895D7, 0xA4D1C46D, 0xD3D6F4FB,

			0x4369E96A, 0x346ED9FC, 0xAD678846, 0xDA60B8D0, 0x44042D73, 0x33031DE5, 0xAA0A4C5F, 0xDD0D7CC9,

			0x5005713C, 0x270241AA, 0xBE0B1010, 0xC90C2086, 0x5768B525, 0x206F85B3, 0xB966D409, 0xCE61E49F,

			0x5EDEF90E, 0x29D9C998, 0xB0D09822, 0xC7D7A8B4, 0x59B33D17, 0x2EB40D81, 0xB7BD5C3B, 0xC0BA6CAD,

			0xEDB88320, 0x9ABFB3B6, 0x03B6E20C, 0x74B1D29A, 0xEAD54739, 0x9DD277AF, 0x04DB2615, 0x73DC1683,

			0xE3630B12, 0x94643B84, 0x0D6D6A3E, 0x7A6A5AA8, 0xE40ECF0B, 0x9309FF9D, 0x0A00AE27, 0x7D079EB1,

			0xF00F9344, 0x8708A3D2, 0x1E01F268, 0x6906C2FE, 0xF762575D, 0x806567CB, 0x196C3671, 0x6E6B06E7,

			0xFED41B76, 0x89D32BE0, 0x10DA7A5A, 0x67DD4ACC, 0xF9B9DF6F, 0x8EBEEFF9, 0x17B7BE43, 0x60B08ED5,

			0xD6D6A3E8, 0xA1D1937E, 0x38D8C2C4, 0x4FDFF252, 0xD1BB67F1, 0xA6BC5767, 0x3FB506DD, 0x48B2364B,

			0xD80D2BDA, 0xAF0A1B4C, 0x36034AF6, 0x41047A60, 0xDF60EFC3, 0xA867DF55, 0x316E8EEF, 0x4669BE79,

			0xCB61B38C, 0xBC66831A, 0x256FD2A0, 0x5268E236, 0xCC0C7795, 0xBB0B4703, 0x220216B9, 0x5505262F,

			0xC5BA3BBE, 0xB2BD0B28, 0x2BB45A92, 0x5CB36A04, 0xC2D7FFA7, 0xB5D0CF31, 0x2CD99E8B, 0x5BDEAE1D,

			0x9B64C2B0, 0xEC63F226, 0x756AA39C, 0x026D930A, 0x9C0906A9, 0xEB0E363F, 0x72076785, 0x05005713,

			0x95BF4A82, 0xE2B87A14, 0x7BB12BAE, 0x0CB61B38, 0x92D28E9B, 0xE5D5BE0D, 0x7CDCEFB7, 0x0BDBDF21,

			0x86D3D2D4, 0xF1D4E242, 0x68DDB3F8, 0x1FDA836E, 0x81BE16CD, 0xF6B9265B, 0x6FB077E1, 0x18B74777,

			0x88085AE6, 0xFF0F6A70, 0x66063BCA, 0x11010B5C, 0x8F659EFF, 0xF862AE69, 0x616BFFD3, 0x166CCF45,

			0xA00AE278, 0xD70DD2EE, 0x4E048354, 0x3903B3C2, 0xA7672661, 0xD06016F7, 0x4969474D, 0x3E6E77DB,

			0xAED16A4A, 0xD9D65ADC, 0x40DF0B66, 0x37D83BF0, 0xA9BCAE53, 0xDEBB9EC5, 0x47B2CF7F, 0x30B5FFE9,

			0xBDBDF21C, 0xCABAC28A, 0x53B39330, 0x24B4A3A6, 0xBAD03605, 0xCDD70693, 0x54DE5729, 0x23D967BF,

			0xB3667A2E, 0xC4614AB8, 0x5D681B02, 0x2A6F2B94, 0xB40BBE37, 0xC30C8EA1, 0x5A05DF1B, 0x2D02EF8D

	}; /* CRC 32Bit table */

	/**
	 * Public and mutable, so changing it between encrypting and decrypting leaves earlier data
	 * unrecoverable.
	 */
	public static String encryptKey = "88Light";;

	// Adds (or, when decrypting, subtracts) a CRC table entry chosen by the running key sum to each byte
	static void _EncryptBuffer(byte[] pBuf, int offset, int size, boolean bEnc)
	{
		// getBytes() uses the platform default charset, so both sides must produce the same key
		// bytes for decryption to match.
		byte[] szKey = encryptKey.getBytes();
		int keylen = szKey.length;
		// j is a running sum that starts at 0 on each call, so a range must be decrypted in one
		// call starting at the same first byte it was encrypted from; splitting it would restart
		// the sequence.
		int i, j=0;

		for (i=0; i<size; i++)
		{
			byte c = pBuf[i+offset];
			// Key bytes are signed and j can go negative, but masking with 0xFF still gives an
			// index from 0 to 255.
			j += szKey[i%keylen];

			// The compound assignment narrows to byte, so only the low 8 bits of the entry matter;
			// if the entry ends in 0x96 and c is 0x10, encryption gives 0xA6 and decryption
			// subtracts 0x96 to restore 0x10.
			c += bEnc?  crc_table[j&0xFF] : -crc_table[j&0xFF];
			pBuf[i+offset] = c;
		}
	}

	public static void EncryptBuffer(byte[] pBuf, int offset, int size)
	{
		_EncryptBuffer(pBuf, offset, size, true);
	}

	public static void DecryptBuffer(byte[] pBuf, int offset, int size)
	{
		_EncryptBuffer(pBuf, offset, size, false);
	}
}
