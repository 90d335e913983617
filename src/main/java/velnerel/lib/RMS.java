/*
 * Stores one small binary record in an app-private file named by a key. The file has a 4-byte CRC
 * header and can also be scrambled byte by byte according to each byte's position. In write mode,
 * open allocates an RMS_MAX_SIZE buffer and the write methods fill it from offset 4 through the
 * shared nPosition cursor. close then stamps the CRC, encrypts the buffer and writes its first
 * nPosition bytes. In read mode, open loads the whole file, decrypts it, reads the stored CRC
 * (leaving the cursor at 4) and checks it, so reads must follow a successful open in the order the
 * values were written.
 */
package velnerel.lib;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.UUID;

public class RMS
{
	/**
	 * Static, so it is shared by every instance: above 0 it selects the non-default CRC seed, and
	 * at 2 or more encrypt and decrypt scramble the buffer.
	 */
	public static int SECURE_LEVEL	= 2;

	/**
	 * Static and shared by all instances; it is reseeded with otpSeed before each use, so every
	 * call derives the same 256-byte table.
	 */
	static Random rnd = new Random ();
	String strKey;	

	/**
	 * These key bytes step the table index, so a file written under one key decodes to different
	 * bytes under another.
	 */
	private byte[] keyBytes;

	private FileInputStream  hInFile;
	private FileOutputStream hOutFile;

	private int crcSeed		= -1;
	private int otpSeed	= 20110420;

	public int RMS_MAX_SIZE = 4096;
	public int nFileSize;

	/**
	 * Cursor shared by every read and write method; each method advances it by the number of bytes
	 * it consumed.
	 */
	private int nPosition = 0;

	private boolean bWriteMode = false;

	byte[] iobuffer = null;
	byte[] otp		= new byte[256];	


	public RMS ()
	{
		init ();
	}
	
	public RMS (int nNewFileSize)
	{
		RMS_MAX_SIZE = nNewFileSize;
		init ();
	}

	/**
	 * Returns true only if the file can be opened; any exception counts as the file being absent.
	 */
	public static boolean isExist(String strFileName)
	{
		ContextWrapper cw = new ContextWrapper(GameView.mContext);
		try {
			FileInputStream inFile = cw.openFileInput(strFileName);
			inFile.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public void init ()
	{
		if (SECURE_LEVEL > 0)
			crcSeed = 1801680230;
		else
			crcSeed = -1;

		// fixed OTP seed; the key bytes come from the device UUID
		otpSeed = 20110420;
		try {
			// Any exception from getUUID falls back to the fixed bytes below.
			keyBytes = getUUID ().getBytes ();			
		} catch (Exception e) {
            keyBytes = "88Light".getBytes ();
		}
	}
	
	public static String getUUID() throws Exception {
	    final TelephonyManager tm = (TelephonyManager) GameView.mContext.getSystemService(Context.TELEPHONY_SERVICE);

	    final String tmDevice = "" + tm.getDeviceId();
	    final String tmSerial = "" + tm.getSimSerialNumber();
	    final String androidId = "" + android.provider.Settings.Secure.getString(GameView.mContext.getContentResolver(),
	            android.provider.Settings.Secure.ANDROID_ID);
	   
	    // The Android ID hash fills the high 64 bits, and the device ID hash shifted up 32 bits
	    // ORed with the SIM serial hash fills the low 64. A null value concatenates to the text
	    // "null", so it still hashes.
	    final UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    final String deviceId = deviceUuid.toString();
	    return deviceId;
	}
	
	/**
	 * Failures are ignored, and the boolean result of deleteFile is discarded.
	 */
	public static void delete (String strFileName)
	{
		ContextWrapper cw = new ContextWrapper(GameView.mContext);
		try {
			cw.deleteFile(strFileName);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Returns true in write mode once the buffer exists, and in read mode only when the file
	 * opens, decrypts and its CRC matches.
	 */
	public boolean open(String strKey, boolean bWrite)
	{
		nPosition 	= 0;
		bWriteMode 	= bWrite;

		hInFile 	= null;
		hOutFile	= null;

		this.strKey = strKey;

		ContextWrapper cw = new ContextWrapper(GameView.mContext);

		if (bWriteMode)
		{
			try
			{	
				// allocate the whole buffer; it is written to the file on close
				int nLength = RMS_MAX_SIZE;

				iobuffer = new byte [nLength];

				// crc 영역
				nPosition = 4;
				// With the default 4096, the usable payload is 4092 bytes.
				nFileSize = nLength - nPosition;
				
				return true;
				
			} catch (Exception e) {
				Log.d("RMS", "RMS.open():" + e.toString());
			}
		}
		else
		{
			try {
				hInFile = cw.openFileInput(strKey);

				// 파일 열어서 일단 모조리 읽어들인다.
				iobuffer = new byte[hInFile.available()];
				hInFile.read(iobuffer);

			}
			catch (Exception e) 
			{
				// 새로 만들어야 돼...
				return false;
			}
			
			// 읽어 들인 파일 검사.
			try
			{
				nFileSize 	= iobuffer.length - 4;

				// Decryption must come first, because the CRC and the data were scrambled
				// together.
				decrypt ();

				// CRC체크
				int nNewCRC		= readInt ();
				// Covers byte 4 to the end of the file, which is the same range close hashes,
				// since the file holds exactly nPosition bytes.
				int nCurrCRC	= crc (iobuffer, 4, iobuffer.length - 4, crcSeed);
	
				if (nNewCRC != nCurrCRC)
				{
					// CRC에러로 말아먹은 파일이다.
					close ();
					return false;
				}
				else
				{
					return true;
				}
			}
			catch (Exception e)
			{
				Log.d("RMS", "RMS.open():" + e.toString());
				close ();
			}
		}

		return false;
	}

	/**
	 * In write mode this persists the buffer; in read mode it releases the stream. Errors are only
	 * logged, so a failed write is invisible to the caller.
	 */
	public void close ()
	{
		try
		{
			// write mode면 파일에 기록한다.
			if (bWriteMode)
			{
				
				if(GameView.mContext == null)
				{
					Log.d("kikoTest", "GameView.mContext is null!");
				}
				
				ContextWrapper cw = new ContextWrapper(GameView.mContext);
				hOutFile = cw.openFileOutput(strKey, Context.MODE_PRIVATE);

				// CRC 반영
				writeInt (iobuffer, 0, crc (iobuffer, 4, nPosition - 4, crcSeed));
				
				// The whole buffer is scrambled, but the keystream depends only on the byte index,
				// so the written prefix decrypts identically on read.
				encrypt ();

				hOutFile.write (iobuffer, 0, nPosition);
				hOutFile.close ();
				hOutFile = null;				
				// With the buffer dropped, no further writes may follow until another open.
				iobuffer = null;
			}

			if (hInFile != null)
			{
				hInFile.close ();
				hInFile = null;
				iobuffer = null;
			}
		}
		catch (Exception e)
		{
			Log.d("RMS", "RMS.close():" + e.toString());
		}
	}
	void decrypt ()
	{
		if (SECURE_LEVEL >= 2)
		{
			rnd.setSeed (otpSeed);
			rnd.nextBytes (otp);
	
			byte	c;
			int		p = 0;
			int		l = keyBytes.length;
			
			// Byte i is shifted back by otp[p & 0xFF], where p is the running sum of the key bytes
			// cycled up to i. For key text starting "1a", p is 49 then 146, so byte 0 uses otp[49]
			// and byte 1 uses otp[146].
			for (int i = 0; i < iobuffer.length; i ++)
			{
				c = iobuffer [i];
	
				p += keyBytes [i % l];
	
				c -= otp [p & 0xFF];
	
				iobuffer [i] = c;
			}
		}
	}
	
	void encrypt ()
	{
		if (SECURE_LEVEL >= 2)
		{
			rnd.setSeed (otpSeed);
			rnd.nextBytes (otp);
	
			byte 	c;
			int 	p = 0;
			int		l = keyBytes.length;
			
			// Same walk as decrypt, adding the table entries that decrypt subtracts.
			for (int i = 0; i < iobuffer.length; i ++)
			{
				c = iobuffer [i];
	
				p += keyBytes [i % l];
	
				c += otp [p & 0xFF];
	
				iobuffer [i] = c;
			}
		}
	}

	// for read
	public boolean readBool () { return (readInt () == 1); }

	public byte readByte ()
	{
		return iobuffer [nPosition ++];
	}

	public int readInt ()
	{
		int nRtn = readInt (iobuffer, nPosition);
		nPosition += 4;
		return nRtn;
	}

	public int readInt (byte [] buffer, int offset)
	{		
		int nW; 

		nW  = 0;

		// For example, bytes 00 00 01 02 give 258.
		nW += (buffer [offset] & 0xFF) << 24;
		nW += (buffer [offset + 1] & 0xFF) << 16;
		nW += (buffer [offset + 2] & 0xFF) << 8;
		nW += buffer [offset + 3] & 0xFF;

		return nW;
	}

	public long readLong ()
	{
		long nW = 0;
		// Reads eight bytes, most significant first, matching writeLong's high word followed by
		// its low word.
		for (int i = 0, t = 56 ; i < 8; i ++, t -= 8)
			nW |= ((long)(iobuffer [nPosition ++] & 0xFF) << t);
		return nW; 
	}

	public void readIntArray (int [] array)
	{
		for (int i = 0; i < array.length; i ++)
			array [i] = readInt ();
	}

	public void readByteArray (byte [] buffer)
	{
		System.arraycopy (iobuffer, nPosition, buffer, 0, buffer.length);
		nPosition += buffer.length;
	}

	public String readString (int nSize)
	{
		byte [] buffer = new byte [nSize];

		readByteArray (buffer);

		// trim strips the zero padding that writeString adds, along with any leading or trailing
		// spaces.
		return (new String (buffer)).trim ();
	}

	// for write
	public void writeBool (boolean b)
	{
		// readBool treats only 1 as true.
		writeInt (b ? 1 : 0);
	}

	public void writeByte (byte c)
	{
		iobuffer [nPosition ++] = c;
	}

	public void writeInt (int n)
	{
		writeInt (iobuffer, nPosition, n);
		nPosition += 4; 
	}

	public void writeInt (byte [] buffer, int offset, int n)
	{
		buffer [offset + 3] = (byte)(n     & 0xFF);
		buffer [offset + 2] = (byte)((n >> 8) & 0xFF);
		buffer [offset + 1] = (byte)((n >> 16) & 0xFF);
		buffer [offset + 0] = (byte)((n >> 24) & 0xFF);

	}

	public void writeLong (long l)
	{
		writeInt ((int)((l >> 32) & 0xFFFFFFFFL));
		writeInt ((int)(l         & 0xFFFFFFFFL));
	}

	public void writeIntArray (int [] array)
	{
		for (int i = 0; i < array.length; i ++)
			writeInt (array [i]);
	}

	public void writeByteArray (byte [] buffer)
	{
		System.arraycopy (buffer, 0, iobuffer, nPosition, buffer.length);
		nPosition += buffer.length;
	}

	public void writeString (String strData, int nMAX)
	{
		byte [] buffer = new byte [nMAX];

		// Pads with zeros up to nMAX; a string whose default-charset bytes exceed nMAX makes
		// arraycopy throw.
		System.arraycopy (strData.getBytes (), 0, buffer, 0, strData.getBytes ().length);

		writeByteArray (buffer);
	}

	/**
	 * Built lazily on the first update_crc call and kept for the life of the instance.
	 */
	private int[] crc_table = null;

	protected void make_crc_table ()
	{
		crc_table 	= new int[256];

		int				c;
		int				n, k;

		for (n = 0; n < 256; n ++)
		{
			c = n;
			for (k = 0; k < 8; k ++)
			{
				// The reflected CRC-32 polynomial, giving one table entry per byte value.
				if ((c & 1) == 1)
					c = 0xEDB88320 ^ (c >>> 1);
				else
					c >>>= 1;
			}

			crc_table [n] = c;
		}
	}

	protected int update_crc (int crc, byte[] buf, int start, int len)
	{
		int		c = crc;
		int		n;

		if (crc_table == null)
			make_crc_table ();

        for (n = 0; n < len; n++) 
        {
          // Table-driven CRC over buf[start] to buf[start + len - 1].
          c = crc_table [(c ^ buf[n + start]) & 0xFF] ^ (c >>> 8);
        }

        return c;
	}

	protected int crc (byte[] buf, int start, int len, int preKey)
	{
		// Final inversion: with preKey -1 this is ordinary CRC-32, and with the SECURE_LEVEL seed
		// it is a different but consistent value.
		return  (update_crc (preKey, buf, start, len) ^ -1);
	}

}
