/*
 * Sends one ranking request to a ranking server over the Network connection and parses the reply.
 * The request is a score submission, a friend list, a friend add or a friend delete. Callers set
 * the request with prepare and, for friend calls, strFriend, then call doNetwork to start a
 * thread. run connects, getURL builds a query link with the hex-encoded ID and protected score
 * values and sends it as an encrypted packet. The loop then feeds incoming bytes to _Read until
 * the full payload has arrived, and parse fills pRankData or strResult.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import velnerel.lib.Network;

public class NetRanking extends Network implements Runnable {
	FileInputStream fis;
	FileOutputStream fos;
	int nLastCommand;
	ByteArrayOutputStream recvBuf = new ByteArrayOutputStream();
	byte[] recvData;
	
	int nRecvOnePacketSize = 0;
	int nTotlaRecvSize = 0;
	
	final String strServer = "http://203.0.113.30/ToyZombie/TD_Rank.asp"; //랭킹서버
	final String strServerFList = "http://203.0.113.30/ToyZombie/TD_Rank_Friends.asp"; //친구리스트
	final String strServerAddF = "http://203.0.113.30/ToyZombie/TD_AddFriend.asp"; //친구추가
	final String strServerDelF = "http://203.0.113.30/ToyZombie/TD_DeleteFriend.asp"; //친구삭제
	String strID;	
	String strResult = "";
	int nType,nCurrentArea;
	int GAMEKEY = 1;
	RANKDATA[] pRankData = null;
	RANKDATA rData = new RANKDATA();

	String strFriend = "Test";
	
	/**
	 * The four score fields are copied into this object's own rData. A null r keeps whatever rData
	 * already held.
	 */
	void prepare(String id, RANKDATA r,int type, int nCurArea){
		nType = type;
		strID = id;
		nCurrentArea = nCurArea;
		if ( r != null ) {
			rData.maxScore = r.maxScore;
			rData.wave = r.wave;
			rData.life = r.life;
			rData.time = r.time;		
		}		
	}
	
	private void getURL() throws Exception{
		if ( strPhone == "" ) strPhone = getPhoneNumber();
		
		// Each area has its own key. For example, area 2 gives key 3.
		int gameKey = GAMEKEY+nCurrentArea;
		
		String strLink = "";
		
		// nType 0 submits scores, 1 asks for the friend list, and 2 or 3 adds or deletes
		// strFriend. Any other type leaves the link empty, so only "?pNum=" and the phone number
		// are sent.
		if ( nType == 0 ) {
			strLink = strServer+"?key="+gameKey+
			"&id="+def.HexEncode(strID)+"&s1="+def.getProtectData(rData.maxScore)+"&s2="+
			 def.getProtectData(rData.wave)+
			 "&s3="+def.getProtectData(rData.life)+"&s4="+def.getProtectData(rData.time);		
		} else if ( nType == 1 ) { //친구리스트 요청
			strLink = strServerFList+"?key="+gameKey+
			"&id="+def.HexEncode(strID);
		} else if ( nType == 2 ) { //친구추가
			strLink = strServerAddF+"?key="+gameKey+
			"&id="+def.HexEncode(strID)+"&f_id="+def.HexEncode(strFriend);
		} else if ( nType == 3 ) { //친구삭제
			strLink = strServerDelF+"?key="+gameKey+
			"&id="+def.HexEncode(strID)+"&f_id="+def.HexEncode(strFriend);
		}
		
		String strFullURL = strLink.trim();
		// The phone number goes on with "?" or "&", depending on whether the link already has a
		// query.
		if ( strFullURL.indexOf('?') == -1 )
			strFullURL += "?pNum=";
		else 
			strFullURL += "&pNum=";
					 
		strFullURL += strPhone;
		byte[] korBuffer = strFullURL.getBytes("euc-kr"); 
		int nLenURL = korBuffer.length;
		
		byte[] buffer = new byte[16+nLenURL];
		buffer[0] = (byte)0x85;
		buffer[1] = ++cKey;
		System.arraycopy(strPhone.getBytes(),0,buffer,2,strPhone.length());
		
		// The first phone byte is overwritten with 0x69 before the header is encrypted.
		buffer[2] = (byte)0x69;
		
		buffer[14] = (byte)(nLenURL &0xFF);
		buffer[15] = (byte)(nLenURL >> 8&0xFF);
		System.arraycopy(korBuffer,0,buffer,16,nLenURL);		
		
		def.EncryptBuffer(buffer,2,12);
		def.EncryptBuffer(buffer,16,nLenURL);
		dos.write(buffer);
		dos.flush();
		fState = STATE_WAIT_FOR_DATA;
	}
	
	public Thread _commThread = null;
	int nKind = 0;
	/**
	 * This has no single-run guard, so every call starts another thread over the same fields.
	 */
	public void doNetwork(){
		isWiFiEnabled();
		setTimeout();
		_commThread = new Thread(this);
		_commThread.start();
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
						// A nonzero return means the last chunk of the payload is stored, so the
						// whole buffer is parsed at once.
						if ( _Read() > 0 ) {
							parse(recvBuf.toByteArray());
							fState = STATE_END_OF_DATA;
							break;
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
		
		try {
			recvBuf.close();
		} catch (IOException e) {
		}
		// recvBuf is nulled after use, so this instance serves one request. A later run would find
		// no buffer.
		recvBuf = null;
		disconnect();
		OnDestroy();
		_commThread = null;
	}

	byte[] _rcvHeader = new byte[4];
	boolean bReadHeader = true;

	public int _Read() throws Exception{
		int ret = 0;
		int cCmd = 0;
		int cArrivedKey;
		int wLength = 0;
		if ( bReadHeader ) {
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
					// The timeout is refreshed on each chunk, so a long reply does not expire
					// while data keeps arriving.
					setTimeout();
					boolean bReturn = false;
					try {
						nRecv = dis.available();
						nRecvOnePacketSize += nRecv;
						if ( wLength <= nRecvOnePacketSize ) {
							nRecv -= (nRecvOnePacketSize - wLength);
							bReadHeader = true;
							nRecvOnePacketSize = 0;
							// bReturn makes _Read return the command only after this final chunk
							// has been written into recvBuf.
							bReturn = true;
						}
						recvData = new byte[nRecv];
						dis.read(recvData);
						recvBuf.write(recvData);
						nTotlaRecvSize += recvData.length;
						recvData = null;
						if (bReturn) {
							return cCmd;
						}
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
	
	int nReadRank = 0;
	/**
	 * For types 0 and 1 the reply is a count ending in '|', followed by records that each end in
	 * '|'. For example, "2|a|b|" gives two entries fed "a|" and "b|". A count of -100 sets
	 * strResult to "NoUser". The reply must hold no more records than its count.
	 */
	public void parse(byte[] data) throws Exception{
		if ( nType < 2 ) {
			int nTurn = 0;
			int cnt = 0;
			String strRank;
			
			String strList = new String(data, 0,data.length, "UTF-8").trim();
			while ( strList.length() > 0 ) {
				int nD = strList.indexOf("|")+1;
				nTurn++;
				
				if ( nTurn == 1 ) {
					strRank = strList.substring(0,nD-1);
					cnt = Integer.parseInt(strRank);
					if ( cnt == -100 ) {
						strResult = "NoUser";
						return;
					}
					pRankData = new RANKDATA[cnt];
					for ( int i =0;i<pRankData.length;i++ ) {
						pRankData[i] = new RANKDATA();
					}
					strList = strList.substring(nD);
					continue;
				} else {
					// A '|' that is missing or at the very start stops parsing.
					if ( nD < 2 ) return;
					strRank = strList.substring(0,nD);
					pRankData[nTurn-2].put(strRank);
					strList = strList.substring(nD);
				}
				
			}
		} else {
			// For friend add and delete, the whole reply is kept as EUC-KR text.
			strResult = new String(data, 0,data.length, "euc-kr").trim();  
		}
	}
}
