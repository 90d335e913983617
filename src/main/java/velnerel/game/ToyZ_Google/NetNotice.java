/*
 * Fetches one notice text from the server on a background thread. doNetwork starts that thread at
 * most once, guarded by nOnlyOne. run connects, sends an encrypted request through getURL, then
 * polls the input stream and hands the arriving bytes to _Read, which collects the payload in
 * recvBuf. When _Read returns a nonzero command, run ends the connection and sets nOnlyOne to 2,
 * or to 3 when recvBuf holds data. A timeout while still connected leaves fState at STATE_ERROR.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import velnerel.lib.Network;

public class NetNotice extends Network implements Runnable {
	FileInputStream fis;
	FileOutputStream fos;
	
	String strLink = "bfp://d:\\_bft\\ToyZombie\\Notice.txt";
	String strFileName = "";
	
	int nLastCommand;
	
	
	ByteArrayOutputStream recvBuf = new ByteArrayOutputStream();
	byte[] recvData;
	
	boolean bUpdate = false;
	int nRecvOnePacketSize = 0;
	int nTotlaRecvSize = 0;
	
	public int nOnlyOne = 0;
	public Thread _commThread = null;
		
	boolean bError = false;
	
	
	/**
	 * Packet layout: byte 0 is 0x85, byte 1 is the incremented cKey, bytes 2 to 13 are the phone
	 * number, and bytes 14 and 15 are the URL length, low byte first, followed by the EUC-KR URL.
	 * A 40-byte URL gives a 56-byte buffer with length bytes 40 and 0. The phone number must fit
	 * those 12 bytes, or arraycopy throws.
	 */
	private void getURL() throws Exception{
		byte[] korBuffer = strLink.trim().getBytes("euc-kr");
		int nLenURL = korBuffer.length;
		
		byte[] buffer = new byte[16+nLenURL];
		buffer[0] = (byte)0x85;
		buffer[1] = ++cKey;
		System.arraycopy(strPhone.getBytes(),0,buffer,2,strPhone.length());
		
		buffer[14] = (byte)(nLenURL &0xFF);
		buffer[15] = (byte)(nLenURL >> 8&0xFF);
		System.arraycopy(korBuffer,0,buffer,16,nLenURL);		
		
		def.EncryptBuffer(buffer,2,12);
		def.EncryptBuffer(buffer,16,nLenURL);
		dos.write(buffer);
		dos.flush();
		fState = STATE_WAIT_FOR_DATA;
		// The buffer is cleared only after the request is written, so the reply starts in an empty
		// buffer.
		recvBuf.reset();
	}
	
	public void doNetwork(){
		// run never sets nOnlyOne back to 0, so later calls do nothing unless a caller clears it.
		if ( nOnlyOne == 0) {
			isWiFiEnabled();
			setTimeout();
			_commThread = new Thread(this);
			_commThread.start();
			nOnlyOne = 1;
		}
	}
	
	@Override
	public void run(){
		try {
			connect();
			getURL();
		} catch (Exception e) {
			fState = STATE_ERROR;
		}
		while (bConnect && !isTimeout() ) {
			try {
				synchronized(dis){
					if ( dis.available() > 0 ) {
						if ( _Read() > 0 ) {      
							setTimeout();
							bConnect = false;
							fState = STATE_END_OF_DATA;
							nOnlyOne = 2;
							try {
								if ( recvBuf.size() > 0 ) {
									nOnlyOne = 3;
								}
							} catch (Exception e1) {
								System.out.println(e1.getMessage());
								fState = STATE_ERROR;	
							}							
						}
					} else {
						Thread.yield();
					}
				}
			} catch ( Exception e ) {
				if ((bConnect)) {
					disconnect();
					return;
				}
			}
		}
		// still connected here means the loop ended by timeout
		if ( bConnect ) {
			fState = STATE_ERROR;
		}
		disconnect();
		OnDestroy();
		_commThread = null;
	}

	byte[] _rcvHeader = new byte[4];
	boolean bReadHeader = true;
	/**
	 * Returns 0 while payload chunks are consumed or a NOOP byte arrives. It returns the command
	 * code when a header with zero length or a different key arrives. Any unknown command
	 * disconnects and returns 0.
	 */
	public int _Read() throws Exception{
		int ret = 0;
		int cCmd = 0;
		int cArrivedKey;
		int wLength = 0;
		if ( bReadHeader ) {
			// The header persists across calls through bReadHeader, so a payload spread over many
			// calls stays matched to one header.
			read(_rcvHeader,0,1);
			if ( _rcvHeader[0] == CMD_REQ_NOOP ) {
				return ret; 
			}
			read(_rcvHeader,1,3);
			bReadHeader = false;
		}
		cCmd = _rcvHeader[0];
		cArrivedKey = _rcvHeader[1];
		wLength = getShort(_rcvHeader,2);
		nLastCommand = cCmd;
		int nRecv;
		
		switch( cCmd ) {		
			case CMD_REQ_URL:{			
				if ( wLength == 0 ) {					
					bReadHeader = true;
					break;
				} else if ( cArrivedKey == cKey ) {
					try {
						nRecv = dis.available();
						nRecvOnePacketSize += nRecv;
						// This trims the last read to the declared length. For example, wLength
						// 100 with 60 bytes already read and 70 available gives 130, so nRecv
						// becomes 40 and 30 bytes stay in the stream for the next header.
						if ( wLength <= nRecvOnePacketSize ) {
							nRecv -= (nRecvOnePacketSize - wLength);
							bReadHeader = true;
							nRecvOnePacketSize = 0;
						}
						recvData = new byte[nRecv];
						dis.read(recvData);
						recvBuf.write(recvData);
						nTotlaRecvSize += recvData.length;
						recvData = null;
						return ret;
					} catch (java.io.IOException e) {
					}
				} else {
					break;
				}
			} break;			
			default: {
				Log.d("Network_read()","Unknown Cmd="+cCmd);
				fState = STATE_ERROR;
				disconnect();
				cCmd = 0;
			}
			break;			
		}
		return cCmd;
	}
}
