/*
 * Keeps one TCP connection to the game server and the device checks around it: it reads the phone
 * number, reports Wi-Fi state, opens a socket over Wi-Fi or mobile data, and packs or unpacks
 * little-endian numbers and EUC-KR strings in byte buffers. The constructor fills the phone fields
 * and records whether Wi-Fi was on, which OnDestroy later restores. connect() creates dis and dos,
 * so the read and write helpers only work between it and disconnect(), which closes and nulls
 * them. tTimeout holds a deadline that subclasses such as PurchaseLog poll through isTimeout()
 * while a worker thread waits for replies.
 */
package velnerel.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.charset.Charset;

public class Network {
public static final boolean bLocal 			= false;
public static final boolean bTestGateway 	= false;
public static final boolean SERVER_TEST 	= false;
	
/**
 * High bit ORed onto a command byte to flag an encrypted body, e.g. CMD_REQ_CHARGE 0x02 | 0x80
 * gives 0x82.
 */
public static final byte ENCRYPTED 			= (byte) 0x80;
public static final byte CMD_NOOP 			= (byte) 0x7f;
public static final byte CMD_REQ_NOOP 		= (byte) 0x7e;
public static final byte CMD_REQ_URL 		= (byte) 0x01;
public static final byte CMD_REQ_CHARGE 	= (byte) 0x02;
public static final byte CMD_REQ_EURL 		= (byte) 0x05;
	
public	String GW_URL;
public	int SKVM_PORT;
public	String MCID;
/**
 * Wi-Fi radio state captured by OnStart at construction and written back by OnDestroy.
 */
protected   boolean bDefaultWifi;
	
private boolean bDirect = true;
protected boolean bConnect = false;
/**
 * Set by setTimeout(int) and cleared by initComm, resetTimeout and disconnect.
 */
boolean bWait4Data = false;
/**
 * PurchaseLog declares its own fState with other state numbers, which hides this field inside that
 * class.
 */
public	int fState;
final public static int STATE_ERROR = -1;
final public static int STATE_DISCONNECTD = 0;
final public static int STATE_CONNECTED = 1;
final public static int STATE_WAIT_FOR_DATA = 2;
final public static int	STATE_END_OF_DATA = 3;
	
public 	String strPhone = "";
public	String str10Phone = "";
	
/**
 * Static and shared by all instances; isWiFiEnabled refreshes it and connect() uses it to choose
 * between the Wi-Fi and mobile checks.
 */
static boolean bWifiEnable = true;
	
public	String []strError = new String[2];
public	DataInputStream dis;
public	DataOutputStream dos;
    /**
     * Host and port come from system properties with fallbacks; setServerInfo and initComm can
     * replace them before connect().
     */
    String GameServerIP = System.getProperty("velnerel.server.host", "203.0.113.10");
    int GameServerPort = Integer.getInteger("velnerel.server.port", 17430);
    Socket connServer;
    int rtnPort;
    String rtnURL;
    String stateMsg;
    /**
     * Absolute deadline in milliseconds of System.currentTimeMillis; 0 makes isTimeout() true at
     * once.
     */
    private long tTimeout = 0;
    /**
     * Created on first need by the constructor or isWiFiEnabled, then used by OnStart and
     * OnDestroy.
     */
    static WifiManager WifiMgr;
    /**
     * Request key; PurchaseLog bumps it before each URL request and only handles a reply carrying
     * the same value.
     */
    protected byte cKey = 0;
    private int paramTimeOut;
    
	/**
	 * Fills both strPhone and str10Phone and returns strPhone; with no line number it falls back
	 * to RMS.getUUID(), and to "NoMin" if that throws.
	 */
	public String getPhoneNumber() {
		
		TelephonyManager tm = (TelephonyManager) GameView.mContext.getSystemService(Context.TELEPHONY_SERVICE);						
		strPhone = tm.getLine1Number(); 
		
		if(strPhone != null && strPhone.length() >= 1)
		{
			strPhone = strPhone.trim();
	
			if( strPhone.indexOf("+82") == 0 )
				strPhone = strPhone.replace("+82", "0");
	
			// Example: "+821012345678" becomes "01012345678" (11 chars); charAt(3) is '1', so
			// str10Phone drops the leading zero to give "1012345678".
			if( strPhone != null && strPhone.length() > 10 )
			{			
				if( strPhone.charAt(3) == '0')
					str10Phone = strPhone.substring( 0, 3 ) + strPhone.substring( 4 );					
				else				
					str10Phone = strPhone.substring( 1 );				
			}
			else
				str10Phone = strPhone;
			
			return strPhone;
		}
		else		
		{
			try {
				strPhone = RMS.getUUID();
				str10Phone = strPhone;
			}
			catch(Exception e) {
				strPhone = str10Phone = "NoMin";
			}
			return strPhone;
		}
	}
	
	/**
	 * True when the platform knows the Wi-Fi type and that network is available; it does not check
	 * whether the radio is enabled or connected.
	 */
	public static boolean isWiFiAccessable() {

	    ConnectivityManager connectivityManager = (ConnectivityManager) GameView.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifi = null;
	    if(ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {	    	
	        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if( wifi == null || !wifi.isAvailable() ) {
	        	return false;
	        }
	        else {
	        	return true;
	        }
	    }
	    else {
	    	return false;
	    }
	}
	
	/**
	 * True only when the active network is Wi-Fi; with no active network getActiveNetworkInfo
	 * yields null and the result is false.
	 */
	public static boolean isWiFiConnected() {
		ConnectivityManager mgr = (ConnectivityManager) GameView.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = mgr.getActiveNetworkInfo();
		if( activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Same availability test as isWiFiAccessable plus the radio's enabled flag, caching the answer
	 * in bWifiEnable for connect().
	 */
	public static boolean isWiFiEnabled()
	{
		ConnectivityManager conman = (ConnectivityManager) GameView.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		
		
		if(ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI))
		{
			networkInfo = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if( networkInfo == null || !networkInfo.isAvailable() )
			{
				bWifiEnable = false;
				return false;
			}
	        else 
	        {
				if(WifiMgr == null) WifiMgr = (WifiManager)GameView.mContext.getSystemService(Context.WIFI_SERVICE);
				bWifiEnable = WifiMgr.isWifiEnabled(); 
				return bWifiEnable;
            }
        }
        else 
        {
            bWifiEnable = false;
            return false;
        }
	}
	
	public boolean isDirectConnection() {
		return bDirect;
	}
	
	/**
	 * GameView.mContext must already be set; WifiMgr is created before OnStart because OnStart
	 * calls it.
	 */
	public Network()
	{
		
		
		getPhoneNumber();		
  		
		if(WifiMgr == null) WifiMgr = (WifiManager)GameView.mContext.getSystemService(Context.WIFI_SERVICE);
		OnStart();
    }
	
	
	void setServerInfo(String ip, int port) {
		GameServerIP = ip;
		GameServerPort = port;
	}
	
	/**
	 * A null address keeps the current server fields and the port argument is then ignored.
	 */
	protected void initComm(String strIp, int port) {
		if(strIp != null) {
			setServerInfo(strIp, port);
		}
		bWait4Data = false;
	}
	
	/**
	 * Throws a plain Exception when the chosen bearer is not available, leaving bConnect false;
	 * bConnect becomes true only after the socket and both streams exist.
	 */
	protected void connect() throws Exception {
		bConnect = false;
		
		
		if(bWifiEnable)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) GameView.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			stateMsg = "WiFi\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.";
			if(ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI))
			{						  		
				NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if( activeNetInfo == null || !activeNetInfo.isAvailable() ) {
					throw new Exception();        
				}
				
				else {

					// Asks the platform to prefer Wi-Fi for the socket opened below.
					connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
				}
			} else {
				throw new Exception();			
			}
		}
		else
		{	
			ConnectivityManager connectivityManager = (ConnectivityManager) GameView.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			stateMsg = "3G\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.";
			if(ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE))
			{						  		
				NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if( activeNetInfo == null || !activeNetInfo.isAvailable() ) {
					throw new Exception();				
				}
			} else {
				throw new Exception();		
			}
		}
		connServer = new Socket(GameServerIP, GameServerPort);
		dis = new DataInputStream(connServer.getInputStream());	
		dos = new DataOutputStream(connServer.getOutputStream());
		bConnect = true;		
	}
	
	public void OnStart() {
		bDefaultWifi = WifiMgr.isWifiEnabled();		
	}
	
	/**
	 * Puts the Wi-Fi radio back to the state OnStart saw.
	 */
	public void OnDestroy(){
		WifiMgr.setWifiEnabled( bDefaultWifi );
	}
	
    public void disconnect() {
    	// Cleared first so a worker loop that catches an exception from the closing streams sees
    	// the connection as ended.
    	bConnect = false;

        try {
        	if(dos != null) dos.close();
        	if(dis != null) dis.close();
        	if(connServer != null) connServer.close();
        } catch(Exception e) {}        
        dis = null; dos = null; connServer = null;
        bWait4Data = false;
    }

    /**
     * Zero clears the deadline so isTimeout() is already true; any other value sets a fixed
     * 60-second deadline and only stores the argument; both cases mark that data is awaited.
     */
    public void setTimeout(int paramTimeOut){                     	

    	if( paramTimeOut == 0 )
    	{
    		tTimeout = 0;
    		this.paramTimeOut = 0;
    	}
    	else
    	{
    		tTimeout = System.currentTimeMillis() + 60000;
    		this.paramTimeOut = paramTimeOut;
    	}

    	bWait4Data = true;
    }
    
    public void resetTimeout(){
    	paramTimeOut = 0;
    	tTimeout = 0;
        bWait4Data = false;
    }
    /**
     * Sets a 30-second deadline without touching bWait4Data.
     */
    public void setTimeout() {
        tTimeout = System.currentTimeMillis() + 30000; 
    }
    
    public boolean isTimeout() {
    	
    	return System.currentTimeMillis() > tTimeout;			

    }
    
    /**
     * Loops because one DataInputStream.read may return fewer bytes than asked; stream end before
     * the buffer is full throws EOFException.
     */
    void read( byte[] buffer ) throws Exception {
    	int l=0, r;
    	
    	while( l<buffer.length ) {
			r = dis.read( buffer, l, buffer.length-l );
			if( r == -1 )
				throw new EOFException();
			l += r;
		}
    }
    
    /**
     * Same loop as read(byte[]) but fills len bytes starting at pos.
     */
    protected void read( byte[] buffer, int pos, int len ) throws Exception {
    	int l=0, r;
    	
    	while( l<len ) {
			r = dis.read( buffer, pos+l, len-l );
			if( r == -1 )
				throw new EOFException();
			l += r;
		}
    }
    
    void write( byte[] buffer ) throws Exception {
    	dos.write( buffer );
        dos.flush();
    }
    
    /**
     * Reads a NUL-terminated EUC-KR field of at most nLimit bytes; e.g. bytes 41 B0 A1 00 give i=3
     * and decode three bytes, while with nLimit 3 and bytes 41 42 B0 the scan reaches i=4, which
     * is cut back to 2.
     */
    public String getSafeString( byte[] buffer, int offset, int nLimit ) {
    	int i;
    	String s;
    	
    	// a negative byte starts a two-byte character, so skip its second byte
    	for( i=0; i<nLimit; i++ ) {
    		if( buffer[ i + offset ] <0 ) {
    			i++;
    		} else if( buffer[ i + offset ] == 0 ) {
    			break;
    		}
    	}
    	// a lead byte last in the field has lost its second byte: leave it out
    	if( i > nLimit ) i = nLimit - 1;
    	try {
    		s = new String( buffer, offset, i, "euc-kr" ).trim();
    	} catch( UnsupportedEncodingException e ) {
    		e.printStackTrace();
    		s = "";
    	}
    	return s;
    }
    
    /**
     * Decodes all nLimit bytes; trim() also strips NUL padding, since it removes every char at or
     * below a space.
     */
    public String getString( byte[] buffer, int offset, int nLimit ) {
    	String s;
    	try {
    		s = new String( buffer, offset, nLimit, "euc-kr" ).trim();
    	} catch( UnsupportedEncodingException e ) {
    		e.printStackTrace();
    		s = "";
    	}
    	return s;
    }

    /**
     * Zero-fills the field, then copies the EUC-KR bytes cut at nLimit, so a string that fills the
     * field has no NUL and a cut can split a two-byte character.
     */
    public void makeString( byte[] buffer, int offset, int nLimit, String strSrc ) {
    	int i;
    	for( i=0; i<nLimit; i++ ) {
    		buffer[i+offset] = 0;
    	}
    	if( strSrc != null && strSrc.length() > 0 ) {
    		byte[] strbuf = strSrc.getBytes( Charset.forName( "euc-kr" ) );
	    	System.arraycopy( strbuf, 0, buffer, offset, Math.min( nLimit, strbuf.length ) );
    	}
    }

    /**
     * Little-endian: bytes 01 00 00 00 give 1, bytes 00 01 00 00 give 256.
     */
    public int getInt( byte[] buffer, int offset ) {
    	int nW = 0;
    	
    	nW |= (buffer[offset+3] & 0xFF) << 24;
    	nW |= (buffer[offset+2] & 0xFF) << 16;
    	nW |= (buffer[offset+1] & 0xFF) << 8;
    	nW |= (buffer[offset+0] & 0xFF);
    	return nW;    	
    }

    /**
     * Inverse of getInt, low byte first.
     */
    public void makeInt( byte[] buffer, int offset, int n ) {
    	
    	buffer[offset+0] = (byte)( n & 0xFF ); 
    	buffer[offset+1] = (byte)( (n >> 8) & 0xFF ); 
    	buffer[offset+2] = (byte)( (n >> 16) & 0xFF ); 
    	buffer[offset+3] = (byte)( (n >> 24) & 0xFF ); 
    }
    
    /**
     * The compound OR narrows to short, so values above 32767 come back negative, e.g. bytes 00 80
     * give -32768 and FF FF give -1.
     */
    public short getShort( byte[] buffer, int offset ) {
    	short nW = 0;
    	nW |= (buffer[offset+1] & 0xFF) << 8;
    	nW |= (buffer[offset+0] & 0xFF);
    	return nW;
    }

    /**
     * Writes only the low 16 bits of n, low byte first.
     */
    public void makeShort( byte[] buffer, int offset, int n ) {
    	
    	buffer[offset+0] = (byte)( n & 0xFF ); 
    	buffer[offset+1] = (byte)( (n >> 8) & 0xFF ); 
    }
}
