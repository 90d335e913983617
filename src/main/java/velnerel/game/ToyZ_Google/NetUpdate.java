/*
 * Downloads changed content files from the server on a background thread. doNetwork queues
 * "list.txt" and starts the thread. run requests the head of downloadList each time and acts when
 * _Read returns a command. The first such reply is parsed as the file list: parsingList appends
 * each file whose version is newer than the one stored in RMS under "_" plus its name. Each later
 * reply is saved to app-private storage, and its version is recorded there. After each reply the
 * head is removed and the next one is requested, until the list is empty (bCompleted) or an error
 * or timeout occurs.
 */
package velnerel.game.ToyZ_Google;

import android.content.ContextWrapper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import velnerel.lib.GameView;
import velnerel.lib.Network;
import velnerel.lib.RMS;
import velnerel.lib.TextFile;

public class NetUpdate extends Network implements Runnable {
	FileInputStream fis;
	FileOutputStream fos;

	String strLink = "bfp://d:\\_bft\\ToyZombie\\Google\\";
	String strFileName = "";
	
	int nLastCommand;

	public boolean bReadList = false;
	public boolean bCompleted = false;
	public Thread _commThread = null;
	RMS rms = new RMS();
	
	class DownloadData {
		String str;
		int version;
	}
	ArrayList<DownloadData> downloadList = new ArrayList<DownloadData>();
	boolean bHasUpdateContent = false;
	int nTotalDownload = 0;
	int nCurrentDownload = 0;
	
	byte[] recvData;
		
	public void setDownloadFileName(String fileName){
		strFileName = fileName;
	}
	
	public void getURL() throws Exception{
		_getURL(strFileName);
	}
	
	/**
	 * The file name is appended to the base path. The size counter and recvBuf are reset after
	 * sending, so recvBuf holds only this file's bytes when run saves it.
	 */
	public void _getURL(String fileName) throws Exception{
		byte[] korBuffer = (strLink.trim() + fileName).getBytes("euc-kr");
		int nLenURL = korBuffer.length;
		
		byte[] buffer = new byte[16+nLenURL];
		buffer[0] = (byte)0x85;
		buffer[1] = ++cKey;
		System.arraycopy(strPhone.getBytes(),0,buffer,2,strPhone.length());
		
		buffer[14] = (byte)(nLenURL &0xFF);
		buffer[15] = (byte)(nLenURL >> 8 &0xFF);
		System.arraycopy(korBuffer,0,buffer,16,nLenURL);		
		
		def.EncryptBuffer(buffer,2,12);
		def.EncryptBuffer(buffer,16,nLenURL);
		dos.write(buffer);
		dos.flush();
		fState = STATE_WAIT_FOR_DATA;
		nTotlaRecvSize = 0;
		recvBuf.reset();
	}
	
	public void doNetwork(){
		isWiFiEnabled();
		// This appends a new "list.txt" entry on each call, and the thread always requests index
		// 0.
		DownloadData data = new DownloadData();
		data.str = "list.txt";
		downloadList.add(data);
		
		bReadList = false;
		bCompleted = false;
		setTimeout();
		_commThread = new Thread(this);
		_commThread.start();
	}
	
	@Override
	public void run(){
		try {
			connect();
			_getURL(downloadList.get(0).str);
		} catch (Exception e) {
			fState = STATE_ERROR;
		}
		while (bConnect && !isTimeout() ) {
			try {
				synchronized(dis){
					if ( dis.available() > 0 ) {
						if ( _Read() > 0 ) {      
							boolean bError = false;
							if ( !bReadList ) {
								parsingList(recvBuf.toByteArray());
								bReadList = true;								
							} else {								
								FileOutputStream file = null;
								try {
									ContextWrapper cw = new ContextWrapper(GameView.mContext);
									// Mode 0 opens a private file and replaces any earlier
									// contents.
									file = cw.openFileOutput(downloadList.get(0).str, 0);
									file.write(recvBuf.toByteArray());
									file.close();
									
									// The version is recorded only after the file write succeeds,
									// so a failed download is fetched again next time.
									rms.open("_"+downloadList.get(0).str,true);
									rms.writeInt(downloadList.get(0).version);
									rms.close();
									
									nCurrentDownload++;  
								} catch (Exception e) {
									System.out.println(e.getMessage());
									try { if ( file != null ) file.close(); } catch (IOException e1) {}
									bError = true;
								}
							}

							if ( bError ) {
								bCompleted = false;
								bConnect = false;
								fState = STATE_ERROR;
							} else {
								// After the list reply, this removes "list.txt", leaving the
								// entries that parsingList appended.
								downloadList.remove(0);
								if ( downloadList.size() > 0 ) {
									_getURL(downloadList.get(0).str);
								} else {
									bCompleted = true;
									bConnect = false;
									fState = STATE_END_OF_DATA;
								}
							}
							
						}
					} else {
						Thread.yield();
					}
				}
			} catch ( Exception e ) {
				System.out.println(e.getMessage());
				if ((bConnect)) {
					disconnect();
					return;
				}
			}
		}
		// still connected here means the loop ended by timeout
		if ( bConnect ) {
			bCompleted = false;
			bConnect = false;
			fState = STATE_ERROR;
		}
		
		downloadList.clear();
		// downloadList and recvBuf are nulled, so an instance can run only once.
		downloadList = null;
		
		try {
			recvBuf.close();
		} catch (IOException e) {			
		}
		recvBuf = null;
		disconnect();
		OnDestroy();
		_commThread = null;
	}
	
	
	
	
	/**
	 * Each line has the form "name/version" and must contain '/'. Entries with version 0 or below
	 * are skipped, as are entries whose stored version is equal or newer. For example, "a.dat/3"
	 * with a stored 2 is queued, and "b.dat/0" is not. nTotalDownload subtracts 1 because
	 * "list.txt" is still at the head.
	 */
	void parsingList(byte[] data){
		TextFile txt = new TextFile();
		txt.create();
		txt.setText(data);
		txt.Dos2Unix();
		String strLine;
		while ( true ) {
			strLine = txt.readNextLine();
			if ( strLine == null ) {
				nTotalDownload = downloadList.size()-1;
				break;
			}
			
			int sep = strLine.indexOf("/");
			String name = strLine.substring(0,sep);
			int version = Integer.valueOf(strLine.substring(sep+1,strLine.length()));
			if ( version > 0 ) {
				if ( rms.open("_"+name,false) ) {
					int oldVer = rms.readInt();
					if ( oldVer >= version ) { //변경된 것이 없으면
						rms.close();
						continue;
					}
					rms.close();					
				} 
				bHasUpdateContent = true;
				
				DownloadData download = new DownloadData();
				download.str = name;
				download.version = version;
				downloadList.add(download);
			}
		}
	}
	
	byte[] _rcvHeader = new byte[4];
	boolean bReadHeader = true;
	boolean bReadTail = false;
	ByteArrayOutputStream recvBuf = new ByteArrayOutputStream();

	boolean bUpdate = false;
	int nRecvOnePacketSize = 0;
	int nTotlaRecvSize = 0;
	/**
	 * Returns 0 while payload chunks are consumed or a NOOP byte arrives. It returns the command
	 * code when a header with zero length or a different key arrives, and run treats that as the
	 * end of the current file. An unknown command or a read failure disconnects and returns 0.
	 */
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
					// The timeout is refreshed on each chunk, so large files do not expire while
					// data keeps flowing.
					setTimeout();
					try {
						nRecv = dis.available();
						nRecvOnePacketSize += nRecv;
						// This trims the final chunk to the declared length. For example, wLength
						// 50 with 40 bytes already read and 20 available keeps only 10.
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
						fState = STATE_ERROR;
						disconnect();
						cCmd = 0;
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
