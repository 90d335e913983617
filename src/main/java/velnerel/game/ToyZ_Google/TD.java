/*
 * Hosts the game on the GameView base by forwarding drawing, touch and key events to a MainApp
 * instance, wiring shared subsystems into static Ctrl fields when started, and saving
 * configuration on destroy. It also holds static helpers: product identifiers and prices for
 * purchases, a shared random generator, and a reversible in-place byte scrambler driven by a fixed
 * key and a 256-entry table. g_GameView and the Ctrl references are assigned only in OnStart, so
 * they stay unset until it has run.
 */
package velnerel.game.ToyZ_Google;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;

import java.util.Random;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.RMS;
import velnerel.lib.StoreProxy;

public class TD extends GameView
{
	/**
	 * Receives the drawing and key events this view forwards, and touch events the base class does
	 * not consume.
	 */
	public MainApp mainApp = new MainApp();
	public TD(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Each check calls the matching save only when its load returns false, so a value already
		// stored is left untouched.
		if(var_.loadVideoAd() == false)
		{
			Log.d("debugTest", "saveVideoAd() call");
			var_.saveVideoAd();
		}
		if(var_.loadGoogleLoginCheck() == false)
		{
			Log.d("debugTest", "saveGoogleLoginCheck() call");
			var_.saveGoogleLoginCheck();
		}
	}

	/**
	 * Assigned to the running instance in OnStart; null until then.
	 */
	public static TD g_GameView; 
	
	// 실제 PublicID 단다..	
	public static int nPurchasePID;	
	/**
	 * Looked up by getPID with indexes 0 to 10; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String strPID[] = {
		"toyz_google_001", "toyz_google_002", "toyz_google_003", "toyz_google_004",
		"toyz_google_005", "toyz_google_006", "toyz_google_007", "toyz_google_008",
		"toyz_google_009", "toyz_google_010", "toyz_google_011"
	};
	
	public static String getPID(int nPID)
	{
		return strPID[nPID];
	}
	
	/**
	 * Price by product index: 9 gives 11000, 2, 5 and 8 give 5500, 1, 4 and 7 give 3300, and every
	 * other value, including 0, 3, 6 and 10, gives 1100. The starting 3300 is always overwritten
	 * by the switch.
	 */
	public static int getPidPrice(int nPID)
	{
		int price = 3300;
		
		switch(nPID)
		{				
			case 9:
				price = 11000;
				break;
			case 8:
			case 5:
			case 2:
				price = 5500;			
				break;	
			case 7:
			case 4:
			case 1:
				price = 3300;
				break;
			default:
				price = 1100;
				break;
		}
		
		return price;
	}
	
	public static int nPurchase = 0;
	public void doPurchase(int pID)
	{
		// Cleared each time a purchase dialog is about to open.
		nPurchase = 0;
				
		//결제 구현 위치
		StoreProxy formStore = new StoreProxy();
		// pID must be 0 to 10 or getPID throws before the dialog is shown.
		formStore.strPID = getPID(pID);
		showPurchaseDialog(formStore);
	}
	
	@Override
	public void OnStart()
	{
		super.OnStart();
		// Published statically before the rest of the setup.
		g_GameView = this;
		
		// A new RMS is created on every start and handed to Ctrl below.
		rms = new RMS();

		// All Ctrl references are set before the subsystem init calls and before mainApp.OnCreate
		// runs.
		Ctrl.theApp = mainApp;
		Ctrl.png = png;
		Ctrl.theCommon = mainApp.theCommon;
		Ctrl.theSound = sound;
		
		Ctrl.theMisc = misc;
		Ctrl.theMMR = mmr;
		Ctrl.theText = txt;
		Ctrl.theRMS = rms;
		
		// mmr and png are initialised from msr, misc with this view and sound with mainApp, all
		// before mainApp.OnCreate.
		mmr.initMMR(msr);
		png.initPNG(msr);
		misc.initMisc(this);
		sound.initSound(mainApp);
		
		mainApp.OnCreate(this);
	}
	
	@Override
	public void OnDestroy()
	{
		// In the COMMON_USIMERROR state configuration is not saved; in every other state it is
		// saved before the base teardown.
		if (mainApp.theCommon.nGameState != def.COMMON_USIMERROR)
			mainApp.SaveConfiguration();
		
		super.OnDestroy();
	}
	
	@Override
	public void OnDraw(Graphics g)
	{
		mainApp.paint(g);
	}
	@Override
	public boolean onPressed(int nX, int nY)
	{
		// Short-circuit evaluation: mainApp sees the press only when the base class returns false.
		// Dragged and released follow the same rule.
		return super.onPressed(nX, nY) || mainApp.onPressed(nX, nY);
	}

	@Override
	public boolean onDragged(int nX, int nY)
	{
		return super.onDragged(nX, nY) || mainApp.onDragged(nX, nY);
	}

	@Override
	public boolean onReleased(int nX, int nY)
	{
		return super.onReleased(nX, nY) || mainApp.onReleased(nX, nY);
	}

	@Override
	public boolean keyPressed(int nKey)
	{
		// Keys bypass the base class and go straight to mainApp.
		return mainApp.keyPressed(nKey);
	}

	public static Random rnd = new Random();
	public static void randomize()
	{
		// Reseeding from uptime makes the sequence differ from run to run.
		rnd.setSeed(SystemClock.uptimeMillis());
	}
	public static int getRnd()
	{
		return Math.abs(rnd.nextInt());
	}
	public static int getRnd(int nWidth)
	{
		// The remainder lies between -(nWidth-1) and nWidth-1, so abs gives 0 to nWidth-1. For
		// example, nextInt -7 with width 5 gives -2, then 2. A width of 0 throws
		// ArithmeticException.
		return Math.abs(rnd.nextInt() % nWidth);
	}
	public static int getRnd(int nStartNum, int nEndNum)
	{        
	    // Both bounds are inclusive: for 3..6 the span is 4, the abs remainder is 0..3, and adding
	    // 3 gives 3..6.
	    return Math.abs(rnd.nextInt() % ((nEndNum - nStartNum)+1))+nStartNum;
	}	
	//////////////////////////////////////////////////////////////////////////
	static int[] crc_table = {
	        0x00000000, 0x77073096, 0xee0e612c, 0x990951ba,
	        0x076dc419, 0x706af48f, 0xe963a535, 0x9e6495a3,
	        0x0edb8832, 0x79dcb8a4, 0xe0d5e91e, 0x97d2d988,
	        0x09b64c2b, 0x7eb17cbd, 0xe7b82d07, 0x90bf1d91,

	        0x1db71064, 0x6ab020f2, 0xf3b97148, 0x84be41de,
	        0x1adad47d, 0x6ddde4eb, 0xf4d4b551, 0x83d385c7,
	        0x136c9856, 0x646ba8c0, 0xfd62f97a, 0x8a65c9ec,
	        0x14015c4f, 0x63066cd9, 0xfa0f3d63, 0x8d080df5,

	        0x3b6e20c8, 0x4c69105e, 0xd56041e4, 0xa2677172,
	        0x3c03e4d1, 0x4b04d447, 0xd20d85fd, 0xa50ab56b,
	        0x35b5a8fa, 0x42b2986c, 0xdbbbc9d6, 0xacbcf940,
	        0x32d86ce3, 0x45df5c75, 0xdcd60dcf, 0xabd13d59,

	        0x26d930ac, 0x51de003a, 0xc8d75180, 0xbfd06116,
	        0x21b4f4b5, 0x56b3c423, 0xcfba9599, 0xb8bda50f,
	        0x2802b89e, 0x5f058808, 0xc60cd9b2, 0xb10be924,
	        0x2f6f7c87, 0x58684c11, 0xc1611dab, 0xb6662d3d,

	        0x76dc4190, 0x01db7106, 0x98d220bc, 0xefd5102a,
	        0x71b18589, 0x06b6b51f, 0x9fbfe4a5, 0xe8b8d433,
	        0x7807c9a2, 0x0f00f934, 0x9609a88e, 0xe10e9818,
	        0x7f6a0dbb, 0x086d3d2d, 0x91646c97, 0xe6635c01,

	        0x6b6b51f4, 0x1c6c6162, 0x856530d8, 0xf262004e,
	        0x6c0695ed, 0x1b01a57b, 0x8208f4c1, 0xf50fc457,
	        0x65b0d9c6, 0x12b7e950, 0x8bbeb8ea, 0xfcb9887c,
	        0x62dd1ddf, 0x15da2d49, 0x8cd37cf3, 0xfbd44c65,

	        0x4db26158, 0x3ab551ce, 0xa3bc0074, 0xd4bb30e2,
	        0x4adfa541, 0x3dd895d7, 0xa4d1c46d, 0xd3d6f4fb,
	        0x4369e96a, 0x346ed9fc, 0xad678846, 0xda60b8d0,
	        0x44042d73, 0x33031de5, 0xaa0a4c5f, 0xdd0d7cc9,

	        0x5005713c, 0x270241aa, 0xbe0b1010, 0xc90c2086,
	        0x5768b525, 0x206f85b3, 0xb966d409, 0xce61e49f,
	        0x5edef90e, 0x29d9c998, 0xb0d09822, 0xc7d7a8b4,
	        0x59b33d17, 0x2eb40d81, 0xb7bd5c3b, 0xc0ba6cad,

	        0xedb88320, 0x9abfb3b6, 0x03b6e20c, 0x74b1d29a,
	        0xead54739, 0x9dd277af, 0x04db2615, 0x73dc1683,
	        0xe3630b12, 0x94643b84, 0x0d6d6a3e, 0x7a6a5aa8,
	        0xe40ecf0b, 0x9309ff9d, 0x0a00ae27, 0x7d079eb1,

	        0xf00f9344, 0x8708a3d2, 0x1e01f268, 0x6906c2fe,
	        0xf762575d, 0x806567cb, 0x196c3671, 0x6e6b06e7,
	        0xfed41b76, 0x89d32be0, 0x10da7a5a, 0x67dd4acc,
	        0xf9b9df6f, 0x8ebeeff9, 0x17b7be43, 0x60b08ed5,

	        0xd6d6a3e8, 0xa1d1937e, 0x38d8c2c4, 0x4fdff252,
	        0xd1bb67f1, 0xa6bc5767, 0x3fb506dd, 0x48b2364b,
	        0xd80d2bda, 0xaf0a1b4c, 0x36034af6, 0x41047a60,
	        0xdf60efc3, 0xa867df55, 0x316e8eef, 0x4669be79,

	        0xcb61b38c, 0xbc66831a, 0x256fd2a0, 0x5268e236,
	        0xcc0c7795, 0xbb0b4703, 0x220216b9, 0x5505262f,
	        0xc5ba3bbe, 0xb2bd0b28, 0x2bb45a92, 0x5cb36a04,
	        0xc2d7ffa7, 0xb5d0cf31, 0x2cd99e8b, 0x5bdeae1d,

	        0x9b64c2b0, 0xec63f226, 0x756aa39c, 0x026d930a,
	        0x9c0906a9, 0xeb0e363f, 0x72076785, 0x05005713,
	        0x95bf4a82, 0xe2b87a14, 0x7bb12bae, 0x0cb61b38,
	        0x92d28e9b, 0xe5d5be0d, 0x7cdcefb7, 0x0bdbdf21,

	        0x86d3d2d4, 0xf1d4e242, 0x68ddb3f8, 0x1fda836e,
	        0x81be16cd, 0xf6b9265b, 0x6fb077e1, 0x18b74777,
	        0x88085ae6, 0xff0f6a70, 0x66063bca, 0x11010b5c,
	        0x8f659eff, 0xf862ae69, 0x616bffd3, 0x166ccf45,

	        0xa00ae278, 0xd70dd2ee, 0x4e048354, 0x3903b3c2,
	        0xa7672661, 0xd06016f7, 0x4969474d, 0x3e6e77db,
	        0xaed16a4a, 0xd9d65adc, 0x40df0b66, 0x37d83bf0,
	        0xa9bcae53, 0xdebb9ec5, 0x47b2cf7f, 0x30b5ffe9,

	        0xbdbdf21c, 0xcabac28a, 0x53b39330, 0x24b4a3a6,
	        0xbad03605, 0xcdd70693, 0x54de5729, 0x23d967bf,
	        0xb3667a2e, 0xc4614ab8, 0x5d681b02, 0x2a6f2b94,
	        0xb40bbe37, 0xc30c8ea1, 0x5a05df1b, 0x2d02ef8d
	};

	// 고정된 키를 가진다.
	public static String encryptKey = "88Light";

	/**
	 * Scrambles nSize bytes from nOffset in place. A running sum of key bytes, cycling through the
	 * key, picks a crc_table entry through its low 8 bits, and that entry is added when encrypting
	 * or subtracted when decrypting. The compound assignment narrows to a byte, so only each
	 * entry's low 8 bits count and the arithmetic wraps modulo 256. That wrapping lets a decrypt
	 * over the same range undo an encrypt exactly. The added sequence depends only on position,
	 * never on the data.
	 */
	static void _EncryptBuffer(byte[] buffer, int nOffset, int nSize, boolean bEncrypt)
	{
		byte[] key = encryptKey.getBytes();
		int nKeySize = key.length;

		int nKeySum = 0;
		for (int i = 0; i < nSize; ++i)
		{
			byte t_temp = buffer[i+nOffset];
				// The sum keeps growing, but masking with 0xFF keeps the index inside the table's
				// 256 entries.
				nKeySum += key[i%nKeySize];
				t_temp += bEncrypt == true ? crc_table[(nKeySum) & 0xFF] : -crc_table[(nKeySum) & 0xFF];
			buffer[i+nOffset] = t_temp;
		}
	}

	/**
	 * Pair it with DecryptBuffer over the same offset and size. The key sequence restarts at the
	 * first byte of every call, so a different split of the range would not decode.
	 */
	static void EncryptBuffer(byte[] abValue, int nOffset, int nSize)
	{
		_EncryptBuffer(abValue, nOffset, nSize, true);
	}

	static void DecryptBuffer(byte[] abValue, int nOffset, int nSize)
	{
		_EncryptBuffer(abValue, nOffset, nSize, false);
	}
	//////////////////////////////////////////////////////////////////////////
}
