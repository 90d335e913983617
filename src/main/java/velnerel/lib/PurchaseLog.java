/*
 * Reports a purchase to the server through Network's socket on a background thread. link() picks
 * the price and product id, builds strLink and starts the thread, which connects, sends a URL
 * request carrying the phone number, then polls the stream until the 30-second deadline or a
 * disconnect. A URL reply with the current key makes it send a charge record with its phone field
 * encrypted, and a command 70 reply ends the session. When the loop ends normally it disconnects
 * and restores the Wi-Fi state.
 */
package velnerel.lib;

import android.os.SystemClock;
import android.util.Log;

import velnerel.game.ToyZ_Google.TD;
import velnerel.game.ToyZ_Google.def;

public class PurchaseLog extends  Network implements Runnable {
	final String strServer = "http://203.0.113.10/AndroidPurchase/Log.asp";
	public String strGameName = "ToyZombie_Google";
	public String strLink;
	String PID = "";
	long tNoop;
	int nLastCommand;
	
	public Thread _commThread = null;
	public int fState;
	public final static int STATE_ERROR = -1;
	public final static int STATE_CONNECTING = 1;
	public final static int STATE_WAIT_FOR_DATA = 2;
	public final static int STATE_TRANSFER_DATA = 3;
	public final static int STATE_END_OF_DATA = 4;
	
	/**
	 * Passing null keeps the server host and port from Network's fields.
	 */
	public PurchaseLog() {
		initComm(null, 0);
		fState = STATE_CONNECTING;
	}
	
	int price;
	/**
	 * A negative type sends price 0 and PID "illegal"; the method returns as soon as the thread
	 * starts.
	 */
	public void link(int type) throws Exception {
		if(type < 0) {
			price = 0;
			PID = "illegal";
		} else {
			price = TD.getPidPrice(type);
			PID = TD.getPID(type);
		}
		strLink = strServer + "?gamename="+strGameName+"&price=" + price;
			
		doNetwork();
	}

	/**
	 * Adds the phone number as MIN, using '?' or '&' by whether a query is already present, and
	 * stores the EUC-KR length low byte first, e.g. 300 bytes give 44 and 1.
	 */
	public void getURL() throws Exception {
		
    	
    	String strFullURL = strLink.trim();
    	
    	String strPhone = getPhoneNumber();
    	if(strFullURL.indexOf('?') == -1 )
    	{
    		strFullURL += "?MIN=";
    	}
    	else {
    		strFullURL += "&MIN=";
    	}
    	
    	byte[] korBuffer = (strFullURL + strPhone).getBytes("euc-kr");
    	int nLenURL = korBuffer.length;
    	
    	// header: command, key, phone (bytes 2..13), URL length (bytes 14..15)
		byte buffer[] = new byte[ 16 + nLenURL ];
    	buffer[0] = (byte)CMD_REQ_URL;
    	// Pre-increment, so the stored key is the new value that a reply must echo.
    	buffer[1] = (byte)++(cKey);

    	System.arraycopy( strPhone.getBytes(), 0, buffer, 2, strPhone.length());
    	buffer[2] = (byte)105;
  	    	
    	buffer[14] = (byte)(nLenURL & 0xFF);
    	buffer[15] = (byte)((nLenURL >> 8) & 0xFF );
    	
    	System.arraycopy( korBuffer, 0, buffer, 16, nLenURL );
    	
    	dos.write( buffer );
    	dos.flush();
    	fState = STATE_WAIT_FOR_DATA;
	}

    /**
     * Takes the reply body of nLen bytes off the stream so the next header read starts after it.
     */
    public void parse( int nLen ) throws Exception {
    	byte[] szData = new byte[ nLen ];
    	dis.read( szData );
    	new String( szData, 0, nLen, "euc-kr" ).trim();
    }

    /**
     * The deadline is set first so the worker loop has a limit, and isWiFiEnabled refreshes
     * bWifiEnable, which connect() uses to choose the bearer.
     */
    public void doNetwork() {
    	setTimeout();
    	isWiFiEnabled();
    	_commThread = new Thread(this);
    	_commThread.start();    	
    }

	/**
	 * If connect() fails, bConnect stays false and the loop is skipped; if only getURL() fails,
	 * the loop still runs until the deadline.
	 */
	@Override
	public void run() {
		try {
			connect();
			getURL();
        } catch (Exception e) {
        	stateMsg = "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd" + e;
		}
    	
		tNoop = SystemClock.uptimeMillis();
        while( bConnect && !isTimeout() )
        {
            try
            {
            	synchronized( dis )
             	{
                    if( dis.available() > 0 ) {
                	   _Read();
                    } else {
                    	Thread.yield();
                    }
                }
            }
            catch( Exception e )
            {
            	// With the connection still flagged open, an error ends the thread at once and
            	// skips OnDestroy below.
            	if( !bConnect ) {
            	}else {
	            	disconnect();
	            	return;
            	}
            	
            }
        }
        // The normal end also puts the Wi-Fi radio back to its saved state.
        disconnect();
        OnDestroy();
        _commThread = null;
	}

	/**
	 * Reply header: command byte, key byte, then a little-endian short length.
	 */
	byte _rcvHeader[] = new byte[4];
	/**
	 * A no-op is one byte with no key or length; any other command reads three more header bytes,
	 * and every byte received refreshes tNoop.
	 */
	public int _Read() throws Exception {
		read(_rcvHeader, 0, 1);		
		int cCmd = (int) _rcvHeader[0];
		tNoop = SystemClock.uptimeMillis();
		
		if( cCmd == CMD_REQ_NOOP ) {
		} else {
			read(_rcvHeader, 1, 3);
			int cArrivedKey = _rcvHeader[1];
			int wLength = getShort(_rcvHeader, 2);
			nLastCommand = cCmd;
			switch(cCmd) {
			case CMD_REQ_URL: if(cArrivedKey == cKey) AckReqURL(wLength); break;
			// getInt reads the whole 4-byte header, command byte included, as the value.
			case 70:	rcvServerChargeConfirm(getInt(_rcvHeader,0)); break;		
			default: Log.d("Network_read()", "Unknown Cmd=" + cCmd ); break;
			}
		}
		return cCmd;
	}

	/**
	 * Every value sets STATE_END_OF_DATA and closes the socket, which ends the run loop.
	 */
	void rcvServerChargeConfirm(int nValue) {
		switch( nValue ) {
		default: fState = STATE_END_OF_DATA; disconnect(); return; 
		}
	    
	}

	
	/**
	 * Errors become STATE_ERROR instead of reaching the read loop.
	 */
	public void AckReqURL( int nLen ) {
		try {
	    	parse( nLen );
	    	_getURL();
	    } catch( Exception e ) {
	    	fState = STATE_ERROR;
	    }
	}
	/**
	 * Sends "RECORD<price>@<game>@<PID>" after a header with the ENCRYPTED bit, key 0, the phone
	 * in a zero-padded 12-byte field and the body length; def.EncryptBuffer is applied to the
	 * phone field range before writing.
	 */
	public void _getURL() throws Exception{
	
		String strCmd = "RECORD" + price + "@" +  strGameName + "@" + PID;
		
		int nLenPID = strCmd.getBytes().length;
		byte buffer[] = new byte[  16 +nLenPID ];
    	buffer[0] = (byte)((CMD_REQ_CHARGE&0xFF) | ENCRYPTED);
    	buffer[1] = (byte)0;
    	makeString(buffer, 2, 12, getPhoneNumber());
   	    	
    	makeShort(buffer, 14,  nLenPID );    	
    	System.arraycopy( strCmd.getBytes(), 0, buffer, 16, nLenPID );    	
    	def.EncryptBuffer( buffer, 2, 12 );
    	dos.write( buffer );
    	dos.flush();
    	fState = STATE_WAIT_FOR_DATA;

	}
}
