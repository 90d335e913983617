/*
 * Keeps a UTF-8 text document in a StringBuffer, with a cursor (nFilePos) and a cached length
 * (nTotalChar). The document can come from an asset file (decrypted .mtx or plain .txt), a stream,
 * a byte array or a string. The asset loaders turn CRLF into LF, and getTextInfo forces a final
 * newline. The text is split into scenes, each opened by a header line made of '<', a scene number
 * and '+'-separated arguments. findScene locates a header, readScene parses its arguments into arg
 * and moves to the body, and readNextLine, readWholeSceneText or doAutoLineFeed then consume the
 * body up to the next '<'.
 */
package velnerel.lib;

import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;

import velnerel.game.ToyZ_Google.def;

public class TextFile
{
	public final static int TEXT_DLG   = 0;
	public final static int TEXT_STAGE = 1;

	/**
	 * Folder prefixes indexed by TEXT_DLG and TEXT_STAGE; read(int,int) appends the file number
	 * and the extension.
	 */
	public static String[] strType = {
		"txtDlg/",
		"txtStage/"
	};

	/**
	 * When true, findScene returns the first matching header; when false it collects every match
	 * into arg and picks one at random.
	 */
	boolean bQuickSearch = true;

	public StringBuffer strText = null;
	public int nFilePos;
	/**
	 * Must match strText.length() after every edit, because the scanners bound their loops by it
	 * rather than by the buffer.
	 */
	public int nTotalChar;

	/**
	 * Shared scratch space of 40 entries: readScene stores header arguments here, and findScene
	 * stores candidate positions here when quick search is off.
	 */
	private long[] arg = new long[40];

	public void create() {
		strText = new StringBuffer();
		
		nTotalChar = 0;
		nFilePos = 0;
	}

	/**
	 * Returns false and keeps the previous text when opening or decoding throws.
	 */
	private boolean read(String strFileName) {
		boolean bOk = false;
		try {
			InputStream is = MSR.getInputStream(strFileName);
			int nLen = is.available();
			byte[] buffer = new byte[nLen];
			is.read(buffer);
			is.close();
			strText = new StringBuffer(new String(buffer, 0, nLen, "UTF-8"));
			Dos2Unix();
			getTextInfo();
			
		}
		catch (Exception e) {
			Log.d("TextFile", "Ooops .. Error openning file " + strFileName);
			return bOk;
		}	


		nFilePos = 0;

		return true;
	}

	/**
	 * Deletes the '\r' of each CRLF pair; after the deletion index pos1 holds the '\n', so the
	 * next search starts just past it. Example: "a\r\nb" becomes "a\nb".
	 */
	public void Dos2Unix() {
		int pos     = 0;
		int pos1    = 0;
		while (true) {
			pos1    =  this.strText.indexOf("\r\n", pos);
			if (pos1 < 0)
				break;
			pos = pos1 + 1;
			this.strText.deleteCharAt(pos1);
		} 
	}
	
	
	/**
	 * Type 0 with number 5 first tries "txtDlg/5.mtx", decrypted. The plain "txtDlg/5.txt" is read
	 * only when that load fails, because || short-circuits.
	 */
	public boolean read(int nType, int fn) {
		String longFN = strType[nType];
		longFN += Integer.toString(fn);

		return readE(longFN+".mtx") || read(longFN+".txt");		
	}
	
	// 텍스트 파일 안의 내용은 암호화되어 있으므로 복호화해서 읽는다.
	private boolean readE(String strFileName) {
		// Same flow as read(String), except that def.DecryptBuffer rewrites the whole buffer in
		// place before UTF-8 decoding.
		boolean bOk = false;
		try {
			InputStream is = MSR.getInputStream(strFileName);
			int nLen = is.available();
			byte[] buffer = new byte[nLen];
			is.read(buffer);
			is.close();
			def.DecryptBuffer(buffer, 0, buffer.length);
			strText = new StringBuffer(new String(buffer, 0, nLen, "UTF-8"));
			Dos2Unix();
			getTextInfo();
		} catch (Exception e) {
			Log.d("TextFile", "Ooops .. Error openning file " + strFileName);
			return bOk;
		}	
		nFilePos = 0;
		return true;
	}

	/**
	 * Loops because one read may return fewer bytes than asked; a negative count ends the loop
	 * early, and only the pos bytes received are decoded and trimmed. Returns false only when a
	 * read throws. No CRLF conversion happens here.
	 */
	public boolean read(DataInputStream is, int nToRead) {
		int pos = 0;
		int d = 0;
		byte[] buffer = new byte[nToRead];
		while (nToRead > 0) {
			try {
				d = is.read(buffer, pos, nToRead);
			} catch (Exception e) {
				return false;
			}
			if (d < 0) // 스트림이 끝났다.
				break;
			nToRead -= d;
			pos += d;
		} 
		try {
			strText = new StringBuffer(new String(buffer, 0, pos, "UTF-8").trim()); // trim white space
		} catch (Exception e) { }
		nFilePos = 0;
		getTextInfo();
		return true;
	}

	/**
	 * An empty array leaves the text unchanged. Unlike the loaders, this does not call
	 * getTextInfo, so no final newline is added.
	 */
	public void setText(byte[] data) {
		if (data.length > 0) {
			if (strText == null)
				create();
			else {
				nTotalChar = 0;
				nFilePos = 0;
			}

			strText.setLength(0);
			
			try {
				String strAdd = new String(data, 0, data.length, "UTF-8").trim(); // trim white space
				strText.insert(nFilePos, strAdd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			nTotalChar = strText.length();
		}

	}

	/**
	 * With bAdd true the text is inserted at the cursor, not at the end, and strText must already
	 * exist.
	 */
	public void setText (String strAdd, boolean bAdd) {
		if (bAdd == false)
			create();
		strText.insert(nFilePos, strAdd);
		nTotalChar = strText.length();
		getTextInfo();
	}

	public void refresh() {
		nFilePos = 0;
	}

	/**
	 * Keeps a final newline so the line scanners always find a terminator. Example: "ab" becomes
	 * "ab\n" with length 3; empty text stays empty.
	 */
	public void getTextInfo() {
		nTotalChar = strText.length();
		// 일단 마지막에 라인의 끝을 강제로 넣어준다.
		if (nTotalChar > 0) 
			if (strText.lastIndexOf("\n") != (nTotalChar-1)) {
				strText.append('\n');
				nTotalChar++;
			}
	}

	public int getIntArg(int nIndex) {
		return (int)arg[nIndex];
	}

	public long getLongArg(int nIndex) {
		return arg[nIndex];
	}

	/**
	 * Accumulates digits until a '+', '\n', '>' or '&', which becomes the new cursor; other
	 * characters are skipped, and a '-' anywhere in the span negates the result. Example: "-4>"
	 * gives -4 and leaves the cursor on '>'.
	 */
	public long getLong(int nPos) {

		long nValue = 0;
		boolean bNegative = false;
		for (int i = nPos; i < nTotalChar; i++) {
			char c = strText.charAt(i);

			if (c == '+' || c  == '\n' || c == '>' || c == '&') {
				nFilePos = i;
				break;
			}

			if (c  == '-')
				bNegative = true;

			if (c >= '0' && c <= '9') {
				nValue *= 10;
				nValue += (c - '0');
			}
		}

		if  (bNegative)
			nValue = -nValue;

		return nValue;
	}

	/**
	 * Returns 0 when nPos is not a digit, and never moves the cursor; "12x" gives 12.
	 */
	public int getParam(int nPos) {
		int  nValue = 0;
		for (int i = nPos; i < nTotalChar; i++) {
			char c = strText.charAt(i);
			if (c < '0' || c > '9')
				break;
			nValue *= 10;
			nValue += (c - '0');
		}
		return nValue;
	}
	
	/**
	 * On a newline the cursor stops one character before it, so a later locate(1) still finds that
	 * newline; at the end of the text the cursor lands on nTotalChar.
	 */
	boolean moveTo(char cKey) {
		boolean bFound = false;

		int i;
		for (i = nFilePos; i < nTotalChar;i++) {
			char c = strText.charAt(i);
			if (c ==  '\n') {
				nFilePos = i-1; // return 되기 전으로 이동시키고 빠져나간다.
				break;
			} else if (c == cKey) {
				nFilePos = i+1;
				bFound = true;
				break;
			}
		}
		if (i >= nTotalChar)
			nFilePos = i;

		return bFound;
	}

	/**
	 * Returns the index of the matching '<', 0 for a negative scene or empty text, and -1 when no
	 * header matches. Reading each number with getLong also moves the cursor.
	 */
	public int findScene(int nScene) {

		if (nScene < 0)
			return 0;

		int nMaxRand = 0;

		if (strText.length() == 0)
			return 0;

		int pos = 0;
		while (true) {
			pos = strText.indexOf("<", pos);
			if (pos < 0)
				break;

			pos++;
			if (getLong(pos) == nScene) {
				if (bQuickSearch)
					return (pos-1);
				else
					arg[nMaxRand++] = pos-1;
			}
		}

		if  (nMaxRand > 0) {
			Random rnd = new Random();
			rnd.setSeed(Calendar.getInstance().getTime().getTime()); // 현재 시간을 시드로 사용한다.
			// Taking the absolute value of the remainder keeps the index within 0..nMaxRand-1 even
			// when nextInt is negative.
			return (int)arg[Math.abs(rnd.nextInt() % nMaxRand)];
		}
		return -1;
	}

	/**
	 * Moves the cursor to the start of the line after the nLine-th newline; nLine 0 and nLine 1
	 * both move one line, and if there are too few newlines the cursor stays put.
	 */
	private void locate(int nLine) {

		int nCount = 0;

		int i = nFilePos;

		while (true) {
			i = strText.indexOf("\n", i);
			if (i < 0) // 옮겨질 장소가 없는경우 끝나배린다.
				return;
			++nCount;
			i++;  // 개행문자를 넘어간다.
			if (nLine <= nCount) {
				nFilePos = i;
				return;
			}
		}
	}

	public int countLine(int posFrom) {
		int nLine		= 0;

		for (int i = posFrom; i < nTotalChar; i++) {
			char c = strText.charAt(i);
			if (c == '\n')
				nLine++;
			if  (c == '<')
				break;
		}
		return nLine;
	}

	/**
	 * Deletes up to, but not including, the nLine-th newline: "a\nb\n" with nLine 1 becomes
	 * "\nb\n". The cursor is not adjusted.
	 */
	public void removeLine(int nLine) {
		int pos = 0;
		while (true) {
			pos = strText.indexOf("\n", pos);
			if (pos < 0)
				break;

			pos++;
			--nLine;
			if (nLine <= 0) {

				strText.delete(0, pos-1);

				nTotalChar = strText.length();
				return;
			}
		}
	}

	/**
	 * Example "<12+3+-4>": the cursor goes to '<', moveTo and getLong store 3 and -4 in arg with
	 * the remaining entries left at 0, and locate(1) moves to the first body line. A missing scene
	 * rewinds the cursor and returns false.
	 */
	public boolean readScene(int nScene) {
		boolean bResult = true;
		int nCount = 0;
		if (nScene < 0)
			this.nFilePos = 0;
		else {
			this.nFilePos = findScene(nScene);
			if (this.nFilePos == -1) {
				this.nFilePos = 0;
				return false;
			}


			// 디폴트를 일단 0 으로 초기화한다.
			for (int i = 0; i < this.arg.length; i++) 
				this.arg[i] = 0;

			// An out-of-range index stops argument parsing but keeps the values already stored.
			try {
				while(moveTo('+')) {
					this.arg[nCount++] =  getLong(this.nFilePos);
				} 
			}  catch (StringIndexOutOfBoundsException e) {
				
				int nFilePos = this.nFilePos;
			} 

			locate(1);	// Scene 헤더 라인의 다음 줄로 이동한다.
		}

		return bResult;
	}

	public boolean insertLineFeed(int nPos) {
		strText.insert(nPos, '\n');
		nTotalChar++;
		return true;
	}

	/**
	 * Sums pixel widths from the cursor up to the next '<'. When xIndent plus dx exceeds
	 * nLimitWidth, a break is inserted or only counted. Stops once the line count passes a nonzero
	 * nMaxRow. Example: with a limit of 100 and 20-pixel characters, the sixth character makes dx
	 * 120 and wraps before it.
	 */
	public int doAutoLineFeed(            // 자동으로 Line Feed를 해주는 함수
			int  nLimitWidth,             // 화면의 가로한계 (화소 단위임)
			int  nLineHeight,	          // 라인의 높이 (화소 단위임)
			int  nMaxRow,                 // 최대의 세로 라인  
			boolean bInsertLF,            // Line Feed를 삽입 할 것이가?	
			boolean bAmperEscape) {       // &n &h 등의 예약어를 받아들일것인가?

		int  nLine		= 0;
		float dx		= 0;
		boolean bEscaped = false;

		// yIndent is the remaining height of an indented block; it shrinks by nLineHeight on each
		// line, and xIndent resets once it reaches zero.
		int xIndent 	= 0;
		int yIndent  	= 0;

		int nSavedI = 0;
		int i = nFilePos;
		char c;

		Graphics g = GameView.mGameCanvas;

		for (i = nFilePos;i < nTotalChar;i++) {


			if (nMaxRow != 0 && nLine > nMaxRow)
				return nLine;

			c = strText.charAt(i);


			if (c == '<') // Scene이 끝났다면
				break;	

			if (c == '\n') { //  라인의 끝이면
				dx = 0;
				nLine++;
				yIndent -= nLineHeight; 
				if (yIndent <= 0) 
					xIndent = 0;
				continue;
			}

			if (bAmperEscape) {
				// Each '&' toggles escape mode, and every other character is skipped while it is
				// on, so an escape lasts until the next '&'. The character after the opening '&'
				// selects the action, and getParam reads the digits that follow it.
				if (c == '&') {

					// 앰퍼샌드를 또 만나면 가리키는 파라메터떄문에 혼란이 오므로 안된다 (\\&n 에서와 같은 상황)
					if (bEscaped == true)
						bEscaped = false;
					else
						bEscaped = true;

					if (bEscaped == true)  { 
						switch (strText.charAt(i+1)) {
						case 's': // space

							dx += getParam(i+2);
							break;
						case 't': // Tab

							dx = g.HANFONT_WIDTH * getParam(i+2);
							break;

						// Acts only inside an indented block. It emits lines until yIndent is used
						// up (yIndent 50 with 20-pixel lines gives three), then skips "&n" and
						// leaves escape mode.
						case 'n': // New line
							if (yIndent > 0) {

								while (yIndent > 0) {

									if (bInsertLF) {
										++i; // 삽입된 개행문자만큼 위치를 옮긴다.
										insertLineFeed(i - 1);
									}

									yIndent -= nLineHeight;
									nLine++;
								}

								i += 2; //  '&n' 두 글자를 넘어간다.
								dx = 0;
								xIndent = 0;
								yIndent  = 0;
								bEscaped = false;
							}
							break;
						case 'h': // Horizontal Indent

							xIndent = getParam(i+2);
							dx = 0;	
							break;
						case 'V': // Vertical Indent

							xIndent += 4;
							yIndent = getParam(i+2);
							break;

						// Measured as visible characters, so "&&" counts the width of one '&'.
						case '.':
						case '&':
						case ',':
							dx += g.getCharPixelLength(strText.charAt(i+1));
							break;

						case 'v': // Verticl indent w/o horizonal return..
							yIndent = getParam(i+2);
							break;						
						}
					}

					continue;
				} else if (c == '%' || bEscaped == true)
					continue;
			}



			dx += g.getCharPixelLength(strText.charAt(i));

			if (xIndent + dx <= nLimitWidth) 
				continue;

			// Inserting puts '\n' before the overflowing character and steps back, so the next
			// pass meets that newline; without insertion, i-- measures the character again on the
			// newly counted line.
			if (bInsertLF == true) {
				nSavedI = i-1;  // 삽입한 개행문자부터 다시 처리하도록 바로 전 위치로 되돌린다.
				insertLineFeed(i);
				i = nSavedI;
			} else {
				dx = 0;
				nLine++;					 
				yIndent -= nLineHeight;  // Line Feed과 상관없이 Indent를 관리한다.
				if (yIndent <= 0) 
					xIndent = 0;
				i--;
			}
		}

		return nLine;
	}

	/**
	 * Returns null when the range is empty; the cursor ends on the '<' or at the end of the text.
	 */
	public String readWholeSceneText() {

		String  strRtn = null;
		int i = nFilePos;
		i = strText.indexOf("<", i);
			
		if (i < 0)
			i = strText.length();

		if (nFilePos < i) 
			strRtn = strText.substring(nFilePos, i);

		nFilePos = i;

		return strRtn;
	}

	public void replace (String txtScene, int fromPos, int endPos) {
		strText.replace(fromPos, endPos,  txtScene);
		getTextInfo();
		
	}

	/**
	 * Returns null at the end of the text, on a '<', or when a '<' comes before the next newline;
	 * in that last case the cursor does not move.
	 */
	public String readNextLine() {
		String strRtn = null;
		int nNewScenePos = 0;
		int nLFPos       = 0;
		
		int nStart = nFilePos;
		
		if (nFilePos >= nTotalChar || strText.charAt(nStart) == '<')
			return strRtn;

		nNewScenePos = strText.indexOf("<", nFilePos);
		nLFPos       = strText.indexOf("\n", nFilePos);
		
		if (nLFPos >= 0) {
			if (nNewScenePos < 0 || nNewScenePos >= nLFPos) {
				nFilePos = nLFPos + 1;
				strRtn = strText.substring(nStart, nLFPos);
			} 
		} else {
			nFilePos = nTotalChar;
			strRtn = strText.substring(nStart);
		}
		return strRtn;
	}
	
	@Override
	public String toString () {
		return strText.toString();
	}
	
	
}
