/*
 * Renders a scrollable block of scene text from a TextFile, reading '&'-delimited inline tags that
 * set colour, layout, images and menu buttons, and reports which button was tapped. setNewText or
 * setScene loads a scene, counts and optionally wraps its lines, sizes the scroller and adds one
 * hidden CtrlButton per menu tag. On every frame, _paint reads lines again from the scene start
 * and positions and shows those buttons in text order, and draw wraps that with scroll motion and
 * guide arrows. The touch handlers lock scroll.sync, as draw does, and store the chosen button's
 * CTRL_ID in nSelect before notifying the listener.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;
import velnerel.lib.TextFile;

public class CtrlRichTextBox extends CtrlScene
{
	TextFile txt;
	int nScene;
	/**
	 * Character offset of the scene's first line in txt. Each paint and menu count restarts from
	 * here.
	 */
	int _FilePos;
	/**
	 * Line count after optional wrapping. Multiplied by LINE_HEIGHT, it gives the scrollable
	 * content height.
	 */
	int nTotalLine;
	int VY;
	int nHighLight;
	int nLastScrollPos;
	
	boolean m_bGameInPopup = false;
	
	boolean bNextReturn;
	
	public boolean bMenuRotate = true;
	boolean bPageScroll = true;
	public boolean bViewGuideArrow = false;
	public int nCurrentKey = 0;	
	
	/**
	 * Sixteen-entry RGB palette for the &F and &B tags. Indexes 0 to 15 select an entry, and any
	 * larger index restores the colour that was active before drawing began.
	 */
	final static int[] registerdColor={ 0x000000, 0x00007f, 0x007f00, 0x7f0000, 0xff8000, 0x007f7f, 0x7f007f, 0x3f3f3f,
										0xa0a0a0, 0x0000ff, 0x2aba60, 0xff0000, 0xffff00, 0x00a0f3, 0xff00ff, 0xFFFFFF};
	
	int nButItemType = -1;
	
	/**
	 * Per-menu enable flags indexed by menu order, set only through enableMenu.
	 */
	public boolean[] bMenuEnabled = new boolean[20];
	int[] rowMenu = new int[20];
	
	/**
	 * Replaced in _create with at least 20 px. The initial 13 only holds until a constructor runs.
	 */
	int LINE_HEIGHT = 13;

	boolean bRedraw = false;
	boolean bAutoLineFeed;
	/**
	 * Whole lines that fit in the height, truncated. For example, h=200 with LINE_HEIGHT=20 gives
	 * 10.
	 */
	int nLinePerPage;

	Scrolling scroll = new Scrolling(false); 
	
	/**
	 * Holds -1 after the close button is released, otherwise the CTRL_ID of the released menu
	 * button. It is reset to 0 when a scene is loaded.
	 */
	public int nSelect = 0;
	int nLastSelect = 0;
	long grabbedTime = 0;

	public CtrlRichTextBox(int x, int y, int w, int h, boolean bAutoLineFeed)
	{
		// _create must run before setBounds, because setBounds divides by the LINE_HEIGHT that
		// _create computes.
		_create();
		this.bAutoLineFeed = bAutoLineFeed;
		setBounds(x,y,w,h);
		nLinePerPage = h/LINE_HEIGHT;
	}

	public CtrlRichTextBox(int x, int y, int w, int h, boolean bAutoLineFeed, boolean bGameInPopup)
	{
		_create();
		this.bAutoLineFeed = bAutoLineFeed;
		m_bGameInPopup = bGameInPopup;
		if (m_bGameInPopup){
			// Outside Korean, the box is 40 px wider to match the extra 60 px left offset that
			// _paint applies in popup mode.
			if (!GameView.isKoeanLanguage()) {
				setBounds(x,y,w+40,h);
				nLinePerPage = h/LINE_HEIGHT;
			} else {
				setBounds(x,y,w,h);
				nLinePerPage = h/LINE_HEIGHT;
			} 
		}
	}

	public CtrlRichTextBox(TextFile txt, int nScene, int x, int y, int w, int h, boolean bAutoLineFeed)
	{
		_create();
		this.bAutoLineFeed = bAutoLineFeed;
		setBounds(x,y,w,h);
		setNewText(txt, nScene);
	
	}

	/**
	 * Leaves the bounds unset. The caller must call setBounds before the box is laid out or drawn.
	 */
	public CtrlRichTextBox(boolean bAutoLineFeed)
	{
		_create();
		this.bAutoLineFeed = bAutoLineFeed;
	}
	
	public void _create()
	{		
		// Line height is font height plus 3 px but never below 20. A 14 px font still yields 20.
		LINE_HEIGHT = Math.max(20, GameView.FNT_HEIGHT+3);
		VY = 0;
		nButItemType = -1;
	}
	
	/**
	 * Adds a hidden button with CTRL_ID 999. The menu buttons use IDs from 0 upward, so 999 keeps
	 * the close button apart. _paint places and reveals it on the first frame.
	 */
	public void addCloseButton()
	{
		CtrlButton btn = new CtrlButton(0,0,1,1,255,0);
		btn.CTRL_ID = 999;
		btn.bVisible = false;
		this.addChild(btn);		
	}
	 
	/**
	 * Recomputes nLinePerPage so the page size follows every resize.
	 */
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x,y,w,h);
		nLinePerPage = h/LINE_HEIGHT;
	}
	
	public int getTotalHeight() {
		return nTotalLine*LINE_HEIGHT;
	}
	
	/**
	 * Grows the box to fit all lines plus 8 px, so 5 lines at 20 px give h=108. The scroller is
	 * then re-sized with the same content height.
	 */
	public void AutoExpandHeight() {		
		h = (nTotalLine*LINE_HEIGHT+8);
		nLinePerPage = h/LINE_HEIGHT;
		scroll.setBounds(x,y,w,h, getTotalHeight(), false);
	}
	

	public void setNewText(TextFile txt, int nScene)
	{
		this.txt = txt;
		setScene(nScene, true);
	}

	public void setBuyItemType(int nType) {
		nButItemType = nType;
	}
	
	/**
	 * With bReSeek false, the caller must already have positioned txt at the scene, as the
	 * argument-substituting setNewText does.
	 */
	public void setScene(int nScene, boolean bReSeek)
	{			
		this.nScene = nScene;
		
		if (bReSeek)
		{
			txt.readScene(nScene);
		}
		_FilePos = txt.nFilePos;
		nTotalLine = txt.countLine(txt.nFilePos);
		
		if (bAutoLineFeed)
		{
			// The first pass wraps to full width only to learn the line count n. If n exceeds one
			// page, the second pass rewraps 10 px narrower and its count becomes nTotalLine.
			int n = txt.doAutoLineFeed(w, LINE_HEIGHT, nLinePerPage, false, true);					
			nTotalLine = txt.doAutoLineFeed(w - ((nLinePerPage<n)?10:0), LINE_HEIGHT, 0, true, true);
		}		
		// Counting and wrapping move the read position, so it is reset to the scene start for
		// later reads.
		txt.nFilePos = _FilePos;
		
		scroll.setBounds(x,y,w,h, getTotalHeight(), false);
		
		VY = 0;
		nSelect = 0;
				
		// Adds one hidden button per menu tag, with CTRL_IDs matching the order in which _paint
		// meets the tags.
		countMenu();
		bRedraw  = true;
	}

	/**
	 * Expands '%' placeholders in the whole scene, writes the result back into txt over the
	 * original range, then loads the scene without re-seeking so the expanded text is what gets
	 * measured and drawn.
	 */
	public void setNewText(TextFile txt, int nScene, final long[] argc, final String[] args)
	{
		this.txt = txt;
		txt.readScene(nScene);
		_FilePos = txt.nFilePos;
		String strScene = txt.readWholeSceneText();
		int nEndPos = txt.nFilePos;
		txt.replace(makeString(strScene, argc, args), _FilePos, nEndPos);
		txt.nFilePos = _FilePos;
		setScene(nScene, false);
	}
	
	/**
	 * Encodes '<' as "&,&" and '>' as "&.&". _paint draws these tags back as the literal
	 * characters, and countMenu no longer meets a raw '<', where it stops counting.
	 */
	public static String makeSafeString(String strLine)
	{		
		int nLen = strLine.length();
		String strRtn = "";
		for (int i=0; i<nLen; i++)
		{
			char c = strLine.charAt(i);
			switch(c)
			{
			  case '<':
				strRtn += "&,&";  
				break;
			  case '>':
				strRtn += "&.&";  
				break;
			  default:
				strRtn += c;  
			}
		}
		return strRtn;
	}
	
	/**
	 * A placeholder runs from '%' to the next '%', and scanning resumes after that closing '%'.
	 * "%%" emits one '%', "%s2%" emits args[2], "%d0%" emits argc[0], and "%T" emits the current
	 * 12-hour time. Any other letter emits a plain '%' and keeps scanning from that letter.
	 */
	public static String makeString(String strLine, long[] argc, final String[] args)
	{	
		int nLen = strLine.length();
		String strRtn = "";
		for (int i=0; i<nLen; i++)
		{
			char c = strLine.charAt(i);
			if ( c=='%' )
			{
				switch(strLine.charAt(i+1))
				{
				case '%':
					strRtn += '%';
					break;
				case 'E':
					// The last emitted char's offset from U+AC00, taken modulo 28, is nonzero when
					// that Hangul syllable has a final consonant. In that case the first option
					// char after "%E" is kept, otherwise the second. A '%' in the second slot
					// means there is no suffix to add.
					if ( ((strRtn.charAt(strRtn.length()-1) - 0xAC00) % 28) > 0 ) {
						strRtn += strLine.charAt(i+2);
					} else {
						c = strLine.charAt(i+3);
						if (c!='%') strRtn += c;
					}					
					break;
				case 'T':
					java.util.Calendar cal = java.util.Calendar.getInstance();
					int d;
					strRtn += (cal.get(java.util.Calendar.AM_PM) == java.util.Calendar.AM)?"\ufffd\ufffd\ufffd\ufffd" : "\ufffd\ufffd\ufffd\ufffd" ;
					strRtn += " ";
					d = cal.get(java.util.Calendar.HOUR);
					// Zero-pads single-digit hours and minutes, so 9:05 becomes "09:05".
					strRtn += ((d<10)?"0":"")+d+":";
					d = cal.get(java.util.Calendar.MINUTE);
					strRtn += ((d<10)?"0":"")+ d;
					break;
				case 's':
					int j = pickNumber(strLine, i+2);
					// An index that is out of range, or that points to a null arg, emits nothing.
					if (args!=null && args.length>j && args[j]!=null) strRtn += args[j];
					break;
				case 'd':
					j = pickNumber(strLine, i+2);
					if (argc!=null && argc.length>j) strRtn += argc[j];
					break;
				default:
					strRtn += '%';
					continue;
				}
				i = strLine.indexOf('%', i+1);
				
			}
			else
			{
				strRtn += c;
			}
		}
		return strRtn;
	}
	
	/**
	 * Reads optional '-' then decimal digits until a non-digit or the string end. "12&" gives 12,
	 * "-3&" gives -3, and no digits gives 0. The end of the string is detected by catching the
	 * index exception.
	 */
	public static int pickNumber(String strText, int nPos)
	{		
		int nNumber=0;
		int plus=1;
		while(true)
		{
			try
			{
				char c = strText.charAt(nPos++);
				if (nNumber==0 && c=='-') { plus=-1;continue; }				
				if (c<'0' || c>'9') break;
				nNumber*=10; nNumber+=c-'0';
			}
			catch(IndexOutOfBoundsException e)
			{ break; }
		}
		return nNumber*plus;
	}

	/**
	 * Parses the hex digits from nPos up to the next '&'. "ff00&" gives 0xff00. With no closing
	 * '&', the substring throws and 0 is returned.
	 */
	public static int pickHexNumber(String strText, int nPos)
	{
		int nNumber=0;
		int nEPos=strText.indexOf('&', nPos);
		
		try{
			nNumber = Integer.parseInt(strText.substring(nPos, nEPos),16);		
		} 
		catch(IndexOutOfBoundsException e)
		{}
		
		return nNumber;
	}

	/**
	 * Returns the trimmed text from pos up to the first '&' or newline, or to the end of the
	 * string if neither appears.
	 */
	public static String pickString(String sz, int pos) {	
		int s = pos, e = sz.length(); 
		while (true) {
			char ch = sz.charAt(pos);
			if (ch=='&' || ch=='\n') break;
			if (++pos>=e) break;
		}
		return sz.substring(s, pos).trim();
	}

	/**
	 * n is the index of the last menu tag, so n+1 buttons get IDs 0..n. With no menu tags n is -1
	 * and no button is added.
	 */
	private int countMenu()
	{
		final int n = countMenu(txt.nTotalChar);
		for (int i=0; i<=n; i++)
		{
			CtrlButton btn = new CtrlButton(x,y,0,0,255,0);
			btn.CTRL_ID = i;
			btn.bVisible = false;
			this.addChild(btn);
		}
		return n;
	}
		
	/**
	 * Starts at -1 and counts tags whose letter is m, M, a, A or P. It jumps to each tag's closing
	 * '&' so the tag body is not rescanned, and stops at the first raw '<'.
	 */
	private int countMenu(int nEndPos)
	{		
		int nMenu = -1;
		int nRow = 0;
		for (int i=_FilePos; i<nEndPos; i++)
		{
			char ch = txt.strText.charAt(i);
			switch (ch)
			{
			case '&':
				ch = txt.strText.charAt(i+1);
				if (ch=='m' || ch=='M' || ch=='a' || ch=='A' || ch=='P') nMenu++;
				i = txt.strText.indexOf("&", i+1);
				if (i<0) return nMenu;
				break;
			case '\n':
				nRow++;
				break;
			case '<':
				return nMenu;
			default:
			}
		}
		return nMenu;
	}
	

	public void enableMenu(int nIndex, boolean bEnable)
	{
		bMenuEnabled[nIndex] = bEnable;
	}
	
	/**
	 * Measures only the text before the first '&', '<' or newline, which is the visible title of a
	 * menu button.
	 */
	float _getPixelWidth(String str)
	{
		int i;
		for (i=0; i<str.length(); i++)
		{
			char c = str.charAt(i);
			if (c=='&' || c=='<' || c=='\n') break;
		}
		return GameView.mGameCanvas.getStringPixelLength(str.substring(0, i));
	}

	public static float getLinePixelWidth(String str, int nPos, boolean bEscaped)
	{
		return getLinePixelWidth(GameView.mGameCanvas, str, nPos, str.length(),
								 bEscaped);
	}
	
	/**
	 * Each '&' toggles bEscaped, so text between a tag's opening and closing '&' is skipped. "&s"
	 * adds its number in pixels, "&|" adds 2, "&&", "&," and "&." add the width of '&', and "&t"
	 * or a newline ends the measurement. Callers pass bEscaped=true with an index inside a tag, so
	 * the first '&' reached closes that tag.
	 */
	public static float getLinePixelWidth(Graphics g, String str, int fIndex, int len, boolean bEscaped)
	{
		char ch;
		float dx=0.0f;
		for (int i=fIndex; i<len; i++)
		{
			ch = str.charAt(i);
			if (ch=='&') 
			{				
				if (bEscaped) bEscaped=false; else bEscaped=true;
				if (bEscaped==false) continue;
				
				switch (str.charAt(i+1))
				{
				case 's':
					dx += pickNumber(str, i+2);
					break;
				case 't':
					return dx;
				case '|':
					dx+=2;
					break;
				case '&':
				case ',':
				case '.':
					dx+=(float)g.getCharPixelLength(ch);
					break;
				default:
				}
			}
			else if (!bEscaped)
			{
				if (ch=='\n') return dx;
				dx+=(float)g.getCharPixelLength(ch);
			}
		}
		return dx;
	}
	
	public static void drawiBar(Graphics g, int x, int y, int w, int h, boolean bSelect)
	{
		g._fillRoundRect(x+2,y+1,w-4,h-2,8,bSelect?0xFFFF00:0xB6B6B6);
	}
	
	/**
	 * Draws plain runs between tags at y+10 and applies colour tags as it goes, returning the
	 * total advance width. Colours set by tags stay set on g after return.
	 */
	public static float drawColorSting(Graphics g, String strLine, float x, float y)
	{
		int nNext;
		int s=0,e=0;
		float dx=0;
		int nLastFGColor = g.getFontFgColor();
		int nLastBGColor = g.getFontBgColor();
		while ( true )
		{
			s=strLine.indexOf('&', s);
			
			if (s==-1) { 
									
				if (e==0) {
					dx+=g.drawString(strLine, x+dx, 10+y, 134);
 				} else {
					dx+=g.drawString(strLine.substring(e), x+dx, 10+y, 134);
				}
				
				
				return dx;
			}
			
			if (s>0) { dx+=g.drawString(strLine.substring(e,s), x+dx, 10+y, 134); }
			
			switch (strLine.charAt(s+1))
			{
				case 'f':
					{
						int nC = pickHexNumber(strLine, s+2);
						g.setFontFgColor(nC);
					}
					break;
				case 'b':
					{
						int nC = pickHexNumber(strLine, s+2);
						g.setFontBgColor(nC);
					}
					break;
				case 'F':
					{
						int nC = pickNumber(strLine, s+2);
						if (nC>15) {
							g.setFontFgColor(nLastFGColor);
						}
						else {
							g.setFontFgColor(registerdColor[nC]);
						}
					}
					break;
				case 'B':
					{
						int nC = pickNumber(strLine, s+2);
						if (nC>15) {
							g.setFontBgColor(nLastBGColor);
						}
						else if (nC<0) {
							// A negative index is passed straight to setFontBgColor instead of
							// indexing the palette.
							g.setFontBgColor(nC);
						}
						else {
							g.setFontBgColor(registerdColor[nC]);
						}
					}
					break;					
				case '&':
					dx+=g.drawString("&", x+dx, 10+y, 6);
					break;					
				default:
			}
			
			// Skips to the tag's closing '&'. For "&&" that is the second '&', so both are
			// consumed.
			nNext=strLine.indexOf('&', s+1);		
			if (nNext==-1) nNext=s;
			
			s=nNext+1;
			e=s;
		}
	}
	
	public boolean isConfirmed()
	{
		return false;
	}
	
	@Override
	public void draw(Graphics g)
	{
		// Scene 50 draws an item-purchase header above the text. Each nButItemType case picks an
		// image and the number drawn beside it, and _paint shifts the text down by 50 px to make
		// room.
		if (nScene==50)
		{
			switch (nButItemType)
			{			
			// 아이템 구입시 개수 설정창.
			case 0:
				CtrlRichTextBox.png.drawGeneralImage(g,18,29, x+150,y);
				theMisc._drawNumber(g, CtrlRichTextBox.png.prepareImages(18, 30),  x+120+150, y+10, 31, 46, 1000,30,20);
			break;
			case 1:
				CtrlRichTextBox.png.drawGeneralImage(g,18,29, x+150, y);
				theMisc._drawNumber(g, CtrlRichTextBox.png.prepareImages(18, 30),  x+120+150, y+10, 31, 46, 5000,30,20);
			break;
			case 2:
				CtrlRichTextBox.png.drawGeneralImage(g,18,29, x+150, y);
				theMisc._drawNumber(g, CtrlRichTextBox.png.prepareImages(18, 30),  x+120+150, y+10, 31, 46, 10000,30,20);
			break;
			case 3:
				CtrlRichTextBox.png.drawGeneralImage(g,18,27, x+170, y);
				theMisc._drawNumber(g, CtrlRichTextBox.png.prepareImages(18, 30),  x+120+180, y+16, 31, 46, 5 ,30,20);
			break;
			case 4:
				CtrlRichTextBox.png.drawGeneralImage(g,18,27, x + 170, y);
				theMisc._drawNumber(g, CtrlRichTextBox.png.prepareImages(18, 30),  x+120+180, y+16, 31, 46, 18,30,20);
			break;
			case 5:
				CtrlRichTextBox.png.drawGeneralImage(g,18,27, x+170, y);
				theMisc._drawNumber(g, CtrlRichTextBox.png.prepareImages(18, 30),  x+120+180, y+16, 31, 46, 30,30,20);
			break;
			case 6:
				CtrlRichTextBox.png.drawGeneralImage(g,18,28, x+170, y);
				theMisc._drawNumber(g, CtrlRichTextBox.png.prepareImages(18, 30),  x+120+180, y+16, 31, 46, 6,30,20);
			break;
			case 7:
				CtrlRichTextBox.png.drawGeneralImage(g,18,28, x+170, y);
				theMisc._drawNumber(g, CtrlRichTextBox.png.prepareImages(18, 30),  x+120+180, y+16, 31, 46, 21,30,20);
			break;
			case 8:
				CtrlRichTextBox.png.drawGeneralImage(g,18,28, x+170, y);
				theMisc._drawNumber(g, CtrlRichTextBox.png.prepareImages(18, 30),  x+120+180, y+16, 31, 46, 36,30,20);
			break;
			
			// 아이템 구입시 물건이미지가 나오는곳
			case 9:		CtrlRichTextBox.png.drawGeneralImage(g, 18, 32, x-40, y-70);  break;
			}
		}
		
		// The same lock as the touch handlers, so scroll state cannot change between locomotion,
		// painting and scrollbar drawing.
		synchronized (scroll.sync)
		{
			scroll.doLocomotion();
			_paint(g, y-scroll.nScroll);
			scroll.draw(g);
			
			if ( bViewGuideArrow && scroll.bOverPage )
			{
				// nT cycles 0..1999 every two seconds, so the sin argument climbs 0..179 and the
				// alpha pulses up and back down. The up arrow shows when scrolled down, and the
				// down arrow shows until the maximum scroll is reached.
				final long nT = System.currentTimeMillis() % (long)2000;
				final double nR = Math.abs(MathExt.sin(180*nT/2000));			
				g.setAlpha(((int)(255*nR)));
				
				if ( scroll.nScroll>0 ) png.drawGeneralImageFlipV(g, 3, 17, x+w/2, y, 17);
				if ( scroll.nScroll<scroll.nMaxScroll ) png.drawGeneralImage(	g, 3, 17, x+w/2, y+h, 33);			
				g.setAlpha(255);
			}
		}
	}

	public void _draw(Graphics g, int x, int y)
	{
		draw(g);		
	}
		
	/**
	 * Here y is the scrolled top of the content, while this.y stays the box top used for clipping
	 * and visibility tests.
	 */
	public void _paint(Graphics g, int y)
	{
		if (nScene == 50) y+=50;
		
		int nMenuType=0;
		
		g.reserveClip();
		
		int nLastFGColor = g.getFontFgColor();
		int nLastBGColor = g.getFontBgColor();
		if (nLastBGColor>=0) { g.setColor(nLastBGColor); g.fillRect(x,this.y,w,h); }

		int nViewWidth=w;
		g.setClip(x,this.y,nViewWidth,h);
		
		int nNext;
		int s=0,e=0,nMenu=0;
		String str=null;
		float dx=0,fC;
		int xIndent=0, yIndent=0;
		int dh = LINE_HEIGHT/2;
		int _fc = 0;
		
		// Each paint re-reads from the scene start, so a full redraw costs one pass over the
		// visible lines.
		txt.nFilePos=_FilePos;
		
		while (y<(this.y+this.h))
		{		
			s=0; e=0;
			
			dx=0;
			
			if (m_bGameInPopup)
			{
				if ( !GameView.isKoeanLanguage() ) {
					dx += 60;
				}
			}
			
			str = txt.readNextLine();

			if (str==null) break;
			
			// A V or v tag sets yIndent in pixels, and each later line consumes LINE_HEIGHT of it.
			// With yIndent=40 and LINE_HEIGHT=20, the tag's line and one following line keep
			// xIndent, then both reset to 0.
			if (yIndent<=LINE_HEIGHT) 
				yIndent = xIndent = 0;
			else
				yIndent-=LINE_HEIGHT;
				
			nHighLight = 0;
			while ( true )
			{
				s=str.indexOf('&', s);
				
				if (s==-1) { 
										
					if (m_bGameInPopup) 
					{
						if ( GameView.isKoeanLanguage() ) {
							if (e==0) {
								g.drawString(str, this.x+dx+20+xIndent, y+dh, 6);
							} else {
								g.drawString(str.substring(e), this.x + 20 +dx+xIndent, y+dh, 6);
							}
						}else{
							if (e==0) {
								g.drawString(str, this.x+dx+xIndent, y+dh, 6);
							} else {
								g.drawString(str.substring(e), this.x+dx+xIndent, y+dh, 6);
							}		
						}
					} else {
						if (e==0) {
							g.drawString(str, this.x+dx+xIndent, y+dh, 6);
						} else {
							g.drawString(str.substring(e), this.x+dx+xIndent, y+dh, 6);
						}
					}
										
					if (nHighLight>0) g.setFontFgColor(_fc);
					
					y+=LINE_HEIGHT;

					break;
				}
				
				// Text before a tag is skipped when the line is fully above the box. The trailing
				// text is always drawn and relies on the clip.
				if (s>0 && e<s && y>(this.y-LINE_HEIGHT)) { dx+=g.drawString(str.substring(e,s), this.x+dx+xIndent, y+dh, 6); }
				
				switch (str.charAt(s+1))
				{
					case '|':
						g.setColor(g.getFontFgColor());
						if (m_bGameInPopup) {
							g.drawLine(this.x+(int)dx+xIndent, y, this.x+(int)dx+xIndent, y+LINE_HEIGHT );
						} else {
							g.drawLine(this.x+(int)dx+xIndent, y, this.x+(int)dx+xIndent, y+LINE_HEIGHT-1);
						}
						dx+=2.0f;
						break;
					case '&':
						dx+=g.drawString("&", this.x+dx+xIndent, y+dh, 6);
						break;
					case ',':
						dx+=g.drawString("<", this.x+dx+xIndent, y+dh, 6);
						break;
					case '.':
						dx+=g.drawString(">", this.x+dx+xIndent, y+dh, 6);
						break;
					case 'c':
						// Centres the rest of the line inside nC font-width columns, or the
						// remaining view width when the number is 0. A 200 px span holding 120 px
						// of text moves dx by 40.
						int nC = pickNumber(str,s+2)*g.HANFONT_WIDTH;
						if (nC==0) nC=nViewWidth - (int)dx;
						dx+=(nC-getLinePixelWidth(str,s+2,true))/(float)2;
						break;
					case '-':
						g.drawGradientVLine(this.x + (int)dx+xIndent, y + LINE_HEIGHT/2, nViewWidth - ((int)dx+xIndent), 0, 0,0xFFFFFF,1);
						break;
					case 'H':
						nC = pickNumber(str,s+2);
						if (nC<=0) {
							nC = nViewWidth-(int)dx-xIndent;
							g.drawGradientHLine(this.x+(int)dx+xIndent, y, nC, 3, 0, 0xFFFFFF,1);
						} else {
							g.drawGradientHLine(this.x+(int)dx+xIndent, y, nC, 3, 0, 0xFFFFFF,1);
						}
						break;
					case 'V':
						// Starts an indented block. With no x indent set, only a 4 px vertical
						// gradient bar is drawn. With an h tag's indent active, a popup box of
						// that width is drawn and the text moves 4 px further right.
						yIndent=pickNumber(str,s+2);
						if (xIndent==0) {
							g.drawGradientVLine(this.x+(int)dx, y,4, yIndent, 0, 0xFFFFFF, 1);
						} else {
							g.drawPopupBox(this.x+(int)dx, y, xIndent, yIndent);
							xIndent+=4;
						}
						break;
					case 'h':
						xIndent=pickNumber(str,s+2);
						dx=0;
						break;
					case 'G':
						nC=pickNumber(str,s+2);
						// The number packs image group and index. For example, 1805 loads group
						// 18, index 5.
						Image tmpImg = png.prepareImages(nC/100, nC%100);
						if (y>this.y-tmpImg.getHeight()) g.drawImage(tmpImg, this.x+(int)dx+xIndent, y, 20);
						break;
					case 'g':
						nC=pickNumber(str,s+2);
						tmpImg = png.prepareImages(10, nC%100);
						if (y>this.y-tmpImg.getHeight()) g.drawImage(tmpImg, this.x+(int)dx+xIndent, y, 20);						
						break;
					case 'B':
						nC = pickNumber(str,s+2);
						if (nC>15) {
							g.setFontBgColor(nLastBGColor);
						}
						else if (nC<0) {
							g.setFontBgColor(nC);
						}
						else {
							g.setFontBgColor(registerdColor[nC]);
						}
					break;
					case 'F':
						nC = pickNumber(str,s+2);
						if (nC>15) {
							g.setFontFgColor(nLastFGColor);
						}
						else {
							g.setFontFgColor(registerdColor[nC]);
						}
						break;
					case 'b':
						nC = pickHexNumber(str,s+2);
						g.setFontBgColor(nC);
					break;
					case 'f':
						nC = pickHexNumber(str,s+2);
						g.setFontFgColor(nC);
						break;
					// The cases fall through to count menu variants: A gives 3, a gives 2, M gives
					// 1, m gives 0. The tag form is "&m<key>&Title&". Buttons are matched by
					// nMenu, which counts from 0 on each paint just as countMenu assigned
					// CTRL_IDs.
					case 'A': nMenuType++;
					case 'a': nMenuType++;
					case 'M': nMenuType++;
					case 'm':
						{
							CtrlButton btn = (CtrlButton)getChildByID(nMenu);
							int nKey = pickNumber(str,s+2);
							btn.nDefaultKey = nKey;
							s=str.indexOf('&',s+1)+1;
							e=str.indexOf('&',s); if (e<0) e=str.length();
							btn.strTitle = str.substring(s,e);
							
							int bx=this.x+(int)dx+ xIndent - 4, by=y-(int)(LINE_HEIGHT*0.25f);
							
							btn.x = bx; btn.y = by;
							btn.setVisible(true);
							
							btn.btnClr = 0x0000FF;
							
							if (btn.bHighlight) { g.setAlpha(128); }							
							
							// Variant A shows an image chosen by key, offset by a fixed amount.
							// The other variants draw a stretched background sized from the title
							// width plus 16 px, with the title in white.
							if (nMenuType==3)
							{
								Image img;
								img = png.prepareImages(18, 23+nKey);

								if (nKey==1) { btn.x+=130; btn.y+=30;
								} else { btn.x+=60; btn.y+=30; }

								btn.w = (int)img.getWidth();
								btn.h = (int)img.getHeight();
								
								g.drawImage(img, btn.x, btn.y);
							}
							else
							{								
								btn.w = (int)(_getPixelWidth(btn.strTitle)+16);
								btn.h = (int)(LINE_HEIGHT*1.5f);
								
								Image img = png.prepareImages(3, 16);
								img.forceSize(btn.w+20, btn.h+10);								
								img.drawScaled(g, btn.x-10, btn.y-5, 20);								
								
								g.setFontColor(0xFFFFFF, -1);
								g.drawString(btn.strTitle, btn.x+btn.w/2, btn.y+btn.h/2, 3);
							}

							g.setAlpha(255);
							
							dx+=btn.w;
							
							// continue scanning from the closing '&' of the menu title
							s=e;
							
							nMenuType=0;
							
							nMenu++;
						}
						continue;
					case 'Q':
						fC=Math.max(1, pickNumber(str,s+2));
						// Below 10, the number is a line count and the box spans the rest of the
						// width. From 10 up, the number packs width and lines. 1203 gives a width
						// of 120 px and 3 lines, minus 1 px.
						if (fC<10)
							g.drawPopupBox(this.x+(int)dx+xIndent, y, nViewWidth - (int)dx - xIndent-4, (int)(LINE_HEIGHT*fC)-1);
						else
							g.drawPopupBox(this.x+(int)dx+xIndent, y, (int)(fC/10), (int)(LINE_HEIGHT*(fC%10))-1);
						break;
					case 'o':
						fC=Math.max(1, pickNumber(str,s+2));
						g.setColor(g.getFontBgColor());
						if (fC<10)
							g.fillRoundRect(this.x+(int)dx+xIndent, y, nViewWidth - xIndent - (int)dx, (int)(LINE_HEIGHT*fC)-1);
						else
							g.fillRoundRect(this.x+(int)dx+xIndent, y, (int)(fC/10), (int)(LINE_HEIGHT*(fC%10))-1);
						break;
					case 'C':
						fC = getLinePixelWidth(str,s+2,true);
						// Centres the rest of the line in the whole view, ignoring the current dx.
						dx=(nViewWidth-fC)/2;
						break;
					case 's':
						fC = pickNumber(str,s+2);
						// Adds a pixel gap. A value of 0 jumps to the right edge instead.
						if (fC==0) dx=nViewWidth-1; else dx+=fC;
						break;
					case 't':
						fC = pickNumber(str,s+2);
						dx=fC*(float)g.HANFONT_WIDTH;
						break;
					case 'L':
						nC = pickNumber(str,s+2);
						g.setColor(g.getFontBgColor());
						g.fillRect(this.x+(int)dx+xIndent, y, (nC<=0)?nViewWidth:nC, LINE_HEIGHT);
						break;
					case '_':
						nC = pickNumber(str,s+2);
						g.setColor(g.getFontFgColor());
						g.drawLine(this.x+(int)dx+xIndent, y+LINE_HEIGHT, this.x+(int)dx+xIndent + ((nC<=0)?nViewWidth:nC), y+LINE_HEIGHT);
						break;
					case 'e':
						// Right-aligns the rest of the line, keeping the tag's number as a right
						// margin in pixels.
						fC = getLinePixelWidth(str,s+2,true)+pickNumber(str,s+2);
						dx=nViewWidth - fC;
						break;
					case 'v':
						yIndent=pickNumber(str,s+2);
						break;
					case 'l':
						if (m_bGameInPopup)
						{
							if ( GameView.isKoeanLanguage() ) {
								g.drawGradientVLine(x+20, y+LINE_HEIGHT/2, w-40, 0, 0,0xFFFFFF);
							}else{
								g.drawGradientVLine(x+20+40, y+LINE_HEIGHT/2, w-40, 0, 0,0xFFFFFF);
							}
						}else{
							g.drawGradientVLine(this.x, y+LINE_HEIGHT/2, this.w-20, 0, 0,0xFFFFFF);
						}
						break;
				}
				
				nNext=str.indexOf('&', s+1);
				if (nNext==-1) nNext=s;
				
				s=nNext+1;
				e=s;
			}
		}
		
		g.recoverClip();
		
		// Restores the colours captured before the loop, so tags on one paint do not leak into the
		// next draw.
		g.setFontColor(nLastFGColor, nLastBGColor);
		
		CtrlButton btn = (CtrlButton)getChildByID(999);
		if (btn != null)
		{				
			if (btn.bHighlight) { g.setAlpha(128); }
			Image img = png.prepareImages(8, 1);
			
			// The first paint places the close button relative to the screen centre and the popup
			// size, then reveals it. Later paints reuse that position.
			if (btn.bVisible == false)
			{
				btn.setBounds( 
							  (
									   GameView.cx
									   +
									   (def.POPUP_W)/2
									   -
									   (int)img.getWidth()
									   +
									   10
							   )+30,
									   
					
							   (
									   GameView.cy
									   -
									   (def.POPUP_H)/2
									   -
									   (int)img.getHeight()
									   +
									   45
							   ),
							   img
						    );
				btn.bVisible = true;
			}
			g.drawImage(img, btn.x, btn.y);
			g.setAlpha(255);
		}
	}

	@Override
	public boolean onPressed(int x, int y)
	{		
		// The scroller always sees the press first, so a drag can start over a button. nPressed is
		// cleared and then set to the first child hit inside the box.
		synchronized (scroll.sync)
		{
			scroll.onPressed(x,y);
			nPressed=-1;
			
			CtrlButton btn = (CtrlButton)getChildByID(999);
			if (btn != null) {				
				if (btn.bVisible) {																			
					// A press on the close button returns early, so no menu button is pressed at
					// the same time.
					if ( btn.onPressed(x, y)==true ){ return false; }					
				}
			}
			for (int i=0; i<child.size(); i++)
			{
				if ( this.inRect(x,y) && child.get(i).onPressed(x,y) )
				{
					grabbedTime = System.currentTimeMillis();
					nPressed = i;
					break;
				}
			}
		}
		// Returns false on every path, including button hits.
		return false;
	}

	@Override
	public boolean onDragged(int x, int y)
	{
		scroll.onDragged(x,y);
		return false;
	}

	@Override
	public boolean onReleased(int x, int y)
	{
		synchronized (scroll.sync)
		{
			scroll.onReleased(x,y);
			
			CtrlButton btn = (CtrlButton)getChildByID(999);
			// Releasing on the close button reports -1 through nSelect and notifies the listener
			// before any menu button is checked.
			if ( btn != null && btn.bVisible && btn.onReleased(x, y) )
			{
				nSelect = -1;
				if (notification!=null) notification.ctrlNotified();
				return false;
			}

			for (int i=0; i<child.size(); i++)
			{
				// The cast holds because every child added in this class is a CtrlButton.
				btn = (CtrlButton)child.get(i);
				// A release after scrolling does not select, so dragging the list over a button
				// does not trigger it.
				if ( btn.onReleased(x,y) && !scroll.isMoved(y) )
				{
					nSelect = btn.CTRL_ID;
					if (notification!=null) notification.ctrlNotified();
					break;
				}
			}
			nPressed=-1;
		}
		return false;
	}
}
