/*
 * Checks a gift code with a server on a background thread, using the same encrypted request packet
 * and reply header as the ID registration. The request carries a game key and the code. A reply of
 * "already" ends with nResult -1, and a numeric reply becomes nResult. A reply of "nothing" is
 * retried with the next key until three "nothing" replies end with -2. getResult reports how far
 * the key has moved from 20.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import velnerel.lib.Network;

public class NetGift extends Network implements Runnable {
	public String gCode;
	int nLastCommand = 0x00;
	String strReturnValue;
	FileInputStream		fis;
	FileOutputStream	fos;
	public Thread	_commThread = null;
	final String strServer = "http://203.0.113.10/GiftCode/ValidateGiftCode.asp";
	int nKind = 0; // 0 로컬 1 네트워크
	byte[] _rcvHeader = new byte[4];
	/**
	 * Starts at 20 unless setGameKey changes it, and each "nothing" retry raises it by one.
	 */
	int	GAME_KEY = 20;	// 시작마다 1던져주고 20기준..
	int nResult = 0;
	int nNothingCnt;

	public NetGift(){
		gCode = "";
		nNothingCnt = 0;
	}

	public void setCode( String _gcode ) {
		gCode = _gcode;
	}

	public void setGameKey( int key ) {
		GAME_KEY = key;
	}

	private void getURL( int nGameKey ) throws Exception
	{
		byte[] buffer;
		// The game key and the code go in the query, then the phone number is appended as pNum.
		String strLink = strServer + "?gKey=" + nGameKey + "&gCode=" + gCode;
		String strFullURL =  strLink.trim();
		if (strPhone == "") strPhone	= getPhoneNumber();
		if( strFullURL.indexOf('?') == -1)	{
			strFullURL	+= "?pNum=";
		}
		else {
			strFullURL	+= "&pNum=";
		}

		strFullURL = strFullURL + strPhone;
		byte[] korBuffer = strFullURL.getBytes("euc-kr");
		int nLenURL = korBuffer.length;
		buffer = new byte[16 + nLenURL];
		buffer[0] = (byte)0x85;
		buffer[1] = ++cKey;
		System.arraycopy( strPhone.getBytes(), 0, buffer, 2, strPhone.length() );
		buffer[14] = (byte)(nLenURL & 0xFF);
		buffer[15] = (byte)((nLenURL >> 8) & 0xFF);
		System.arraycopy( korBuffer, 0, buffer, 16, nLenURL);

		def.EncryptBuffer( buffer, 2, 12 );
		def.EncryptBuffer( buffer, 16, nLenURL );

		dos.write( buffer );
		dos.flush();
		fState	= STATE_WAIT_FOR_DATA;
	}

	public void doNetwork()	{
		isWiFiEnabled();
		setTimeout();

		_commThread = new Thread(this);
		_commThread.start();
	}

	@Override
	public void run()
	{
		try	{
			connect();
			getURL( GAME_KEY );
		}
		catch( Exception e ) {
			fState = STATE_ERROR;
		}

		// Loops until a final reply disconnects or the timeout passes; a retry from AckReqURL
		// keeps the connection open.
		while( bConnect && !isTimeout() ) {
			try	{
				synchronized( dis ) {
					if( dis.available() > 0 ) _Read();
					else	Thread.yield();
				}
			}
			catch( Exception e ) {
				if( !bConnect ) continue;
				disconnect();
				return;
			}
		}

		disconnect();
		OnDestroy();
		_commThread = null;
	}

	public int _Read() throws Exception
	{

		int	cCmd;
		int	wLength;
		int cArrivedKey;

		read( _rcvHeader, 0, 1 );
		cCmd = _rcvHeader[0];

		read( _rcvHeader, 1, 3 );
		cArrivedKey = _rcvHeader[1];
		wLength = getShort(_rcvHeader, 2);
		nLastCommand = cCmd;

		switch( cCmd ) {
		case CMD_REQ_URL:
			// Only the reply to the latest request is processed, because getURL increments cKey on
			// every send, including retries.
			if (cArrivedKey == cKey) {
				setTimeout();
				AckReqURL(wLength);
			}
			break;
		default:
			Log.d("Network_read()", "Unknown Cmd=" + cCmd);
			break;
		}

		return cCmd;
	}

	public void AckReqURL( int nLen )
	{
			try	{
				byte[] data;
				data = new byte[nLen];
				dis.read( data );
				strReturnValue = new String( data, 0, nLen );

				// "already" means the code has already been used: the call disconnects and
				// finishes with -1.
				if( strReturnValue.compareTo("already") == 0 )	{ disconnect();	nResult = -1; fState = STATE_END_OF_DATA; }
				else if( strReturnValue.compareTo("nothing") == 0 ) {
					// Three "nothing" replies end the exchange: starting at key 20, the retries
					// use keys 21 and 22, and the third reply gives -2.
					++nNothingCnt;
					if (nNothingCnt==3)	{
						disconnect();	nResult = -2; fState = STATE_END_OF_DATA;
					}
					else {
						// Re-sends with the next key on the same open connection and leaves fState
						// waiting for data.
						getURL(++GAME_KEY);	// 재요청
					}
				}
				else {
					// Any other reply must be an integer; non-numeric text throws, and the catch
					// then sets the error state.
					nResult = Integer.valueOf( strReturnValue );
					fState	= STATE_END_OF_DATA;
					disconnect();
				}

			}
			catch( Exception e ) {
				fState = STATE_ERROR;
			}

	}

	/**
	 * Reports the number of key increments when the base key is 20, e.g. 2 after both retries.
	 */
	public	int getResult() {
		return (GAME_KEY-20);
	}
}
