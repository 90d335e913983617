/*
 * Loads a popup background image once in initMisc and then serves as a toolbox of drawing helpers
 * for UI screens. It draws popup frames that grow with an animation frame counter and digits taken
 * from a glyph strip. It also draws gradient outline rectangles, clipped text that scrolls when
 * too wide, and text boxes that wrap by pixel width. setTextBoxString builds a stored string from
 * a template and a current and next value, and drawTextBox(g, x, y, width) later renders that
 * stored string. initMisc must run first, since msr, png and imgPopupBG are set only there.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MSR;

public class Misc {

	/**
	 * Holds the text built by setTextBoxString; drawTextBox without a string argument renders it.
	 */
	String strTextBox;
	MSR		msr;
	PNGList	png;

	/**
	 * Stays null until initMisc loads chunk image 12; if that load throws, the exception is
	 * swallowed and the field remains null.
	 */
	Image	imgPopupBG = null;

	MainApp	theApp;

	boolean	frameBounce = false;

	void initMisc( TD main ) {
		msr	= main.msr;
		png	= main.png;

		theApp	= main.mainApp;

		// The catch absorbs any load failure before closeChunkFile runs, so the chunk file is
		// closed either way.
		msr.openChunkFile( "imgUI" );
		try { imgPopupBG = msr.loadChunkImage( 12 );	}
		catch( Exception e ) {}
		msr.closeChunkFile();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//Popup frame
	boolean drawPopupFrame( Graphics g, int width, int height, int nAniFrame ) {
		// Centers a width x height box on the screen center (GameView.cx, GameView.cy) and uses
		// frame type 0.
		return drawPopupFrame( g, GameView.cx-width/2, GameView.cy-height/2, width, height, nAniFrame, 0 );
	}

	boolean drawPopupFrame( Graphics g, int x, int y, int width, int height, int nAniFrame ) {
		return drawPopupFrame( g, x, y, width, height, nAniFrame, 0 );
	}

	boolean drawPopupFrame( Graphics g, int _x, int _y, int width, int height, int nAniFrame, int nFrameType ) {
		int nFrame	= nAniFrame;
		if( nAniFrame > 4 )		nFrame	= 4;

		int		x = _x+width/2;
		int		y = _y+height/2;

		int nScale	= 100;
		int nLimFrame = 4;

		// Frames above 4 count as 4, so the scale is 100 minus 10 per missing frame: frame 0 gives
		// 60, frame 2 gives 80, frame 4 or later gives 100.
		nScale	-= (nLimFrame-nFrame)*10;

		if( nFrameType == 2 ) {
			//숫자 커지기
			nScale = nAniFrame;
		}

		switch( nFrameType ) {
		case 0:	_drawPopupFrame0( g, nScale );	break;
		// Scales the box about its center: width 200 at scale 80 becomes 160 wide, with its left
		// edge 80 px left of the center.
		case 1:	_drawPopupFrame1( g, x-width*nScale/200, y-height*nScale/200, width*nScale/100, height*nScale/100 );	break;
		case 2:	_drawPopupFrame2( g, _x, _y, nScale );	break;
		case 3:	_drawPopupFrame3( g, nScale );	break;
		}

		// Reports when the grow animation has reached full size; for type 2 that happens only when
		// nAniFrame is exactly 100.
		return (nScale == 100);
	}

	/**
	 * Ignores any position or size and scales the background bitmap's own pixel size, so repeated
	 * calls never compound the scaling.
	 */
	void _drawPopupFrame0( Graphics g, int scale ) {
		int iw = imgPopupBG.bmp.getWidth();
		int ih = imgPopupBG.bmp.getHeight();
		imgPopupBG.forceSize( iw*scale/100, ih*scale/100 );
		imgPopupBG.drawScaled( g, GameView.cx, GameView.cy, Graphics.HCENTER|Graphics.VCENTER );
	}

	void _drawPopupFrame1( Graphics g, int x, int y, int w, int h ) {
		int c1 = 0x18470f;
		int c2 = 0x66cd3e;
		int c3 = 0xb9f06a;
		int c4 = 0xffffff;

		// Grows the rectangle by 22 px on each side, then nests four round rects inset by 0, 6, 16
		// and 22 px, so the innermost white rect covers exactly the requested area.
		x -= 7*2+8;
		y -= 7*2+8;
		w += 7*4+8+8;
		h += 7*4+8+8;

		g._fillRoundRect( x			, y			, w		, h			, 8	, c1 );
		g._fillRoundRect( x+6		, y+6		, w-12	, h-12		, 8	, c2 );
		g._fillRoundRect( x+7*2+2	, y+7*2+2	, w-7*4-4	, h-7*4-4	, 8	, c3 );
		g._fillRoundRect( x+7*3+1	, y+7*3+1	, w-7*6-2	, h-7*6-2	, 8	, c4 );
	}

	void _drawPopupFrame2( Graphics g, int x, int y, int scale ) {
		// Alpha rises linearly to 255 at scale 140, while size folds back above 120: 130 draws at
		// 110% and 140 at 100%, an overshoot that settles fully opaque.
		if( scale	> 140 )		scale	= 140;

		int nAlpha = 255 * scale / 140;
		g.setAlpha( nAlpha );

		if( scale >= 120 ) {
			scale = 120 - (scale-120);
		}

		Image img = png.prepareImages( 8, 6 );
		int iw = img.bmp.getWidth();
		int ih = img.bmp.getHeight();
		img.forceSize( iw*scale/100, ih*scale/100 );

		img.drawScaled( g, x, y, Graphics.HCENTER | Graphics.VCENTER );

		// Alpha goes back to opaque so later drawing on the same Graphics is not left translucent.
		g.setAlpha( 255 );
	}

	void _drawPopupFrame3( Graphics g, int scale ) {
		Image img = png.prepareImages( 18, 22 );
		int iw = img.bmp.getWidth();
		int ih = img.bmp.getHeight();
		img.forceSize( iw*scale/100, ih*scale/100 );
		img.drawScaled( g, GameView.cx, GameView.cy, Graphics.HCENTER|Graphics.VCENTER );
	}

	//BG
	void drawGameBG( Graphics g ) {
	}

	//Mana
	void drawCurVelnerelCnt( Graphics g, int x, int m ) {
	}

	//Number
	int drawNumber( Graphics g, Image img, int x, int y, int w, int h, int num, int anchor ) {
		// A gap of w+1 leaves one pixel between digit cells.
		return _drawNumber( g, img, x, y, w, h, num, w+1, anchor );
	}

	/**
	 * img is a horizontal strip of ten w-wide glyphs for '0' to '9', so (char - '0') * w picks the
	 * source x. Anchoring uses w * length rather than gap * length, and the adjusted left x is
	 * returned.
	 */
	int _drawNumber( Graphics g, Image img, int x, int y, int w, int h, int num, int gap, int anchor ) {
		String s = String.valueOf( num );
		int	width = w*s.length();

		// RIGHT wins over HCENTER, and BOTTOM over VCENTER; for "123" with w 10 and HCENTER, x
		// moves left by 15.
		if( (anchor & Graphics.RIGHT) == Graphics.RIGHT )			{	x -= width;	}
		else if( (anchor & Graphics.HCENTER) == Graphics.HCENTER )	{	x -= width/2;	}

		if( (anchor & Graphics.BOTTOM) == Graphics.BOTTOM )			{	y -= h;		}
		else if( (anchor & Graphics.VCENTER) == Graphics.VCENTER ) {	y -= h/2;	}

		for( int i = 0; i < s.length(); i++ ) {
			g.drawClippedImage( img, x+i*gap, y, (s.charAt(i)-'0')*w, 0, w, h );
		}

		return x;
	}

	void drawCoverEffect( Graphics g, int x, int y, int w, int h ) {
		final	int HORI1	= 0x200000;
		final	int HORI2	= 0xFFD900;
		drawEffectRect( g, x, y, w, h, HORI1, HORI2 );
	}

	/**
	 * Four 1 px gradient lines form the outline: the top at y-1, the left at x, the bottom at
	 * y+h-2 and the right at x+w-1.
	 */
	void drawEffectRect( Graphics g, int x, int y, int w, int h, int RGB1, int RGB2 ) {
		g.drawHFlow( x, y-1, w, 1, RGB1, RGB2 );
		g.drawVFlow( x, y, 1, h, RGB1, RGB2 );
		g.drawHFlow( x, y+h-2, w, 1, RGB1, RGB2 );
		g.drawVFlow( x+w-1, y, 1, h, RGB1, RGB2 );
	}

	public void drawClipString( Graphics g, String strText, int x, int y, int nWidth, boolean bRedrawCover ) {
		int	nW	= (int)g.getStringPixelLength( strText );
		// Saves the current clip so recoverClip can restore it after drawing in the narrower area.
		g.reserveClip();
		g.clipRect( x, y, nWidth, g.FNT_HEIGHT );

		if( nW > nWidth ) {
			// scroll text that is wider than the clip area
			int nM = nW-nWidth;
			int nC = nM/2;
			int movement = nM<<4;
			// With overflow nM, the cycle lasts 15*nM+1000 ms and nPos grows by 1 every 8 ms. The
			// text starts nC px right, slides left until its right end meets the clip edge, then
			// holds until the cycle wraps. Example: nM 40 gives a 1600 ms cycle, reaching the end
			// at 480 ms.
			int nPos = (int)( System.currentTimeMillis() % (movement+1000-nM) * nM / (movement>>1) );
			g.drawString( strText, x+nC-Math.min(nM+nC, nPos), y, Graphics.TOP | Graphics.LEFT );
		}
		else {
			g.drawString( strText, x, y, Graphics.TOP | Graphics.LEFT );
		}
		g.recoverClip();
	}

	String _parseStr( int nValue, int nType ) {
		String	str	= "";

		switch( nType ) {
		//type 0 = EA, 1 =초, 2 = 값 3 = 금액, 4 = % 5 비교
		case 0	: str += nValue + GameView.mContext.getString( R.string.strEA );	break;
		// Milliseconds shown as seconds, e.g. 1500 becomes 1.5 followed by the localized seconds
		// suffix.
		case 1	: str += ( (double)nValue / 1000 ) + GameView.mContext.getString( R.string.strSec );	break;
		case 2	: str += ( nValue > 0 ? "+" : "" ) + nValue;	break;
		case 3	: {
			if( GameView.isJapaneseLanguage() )
				 str += nValue + "ゴールド";
			else
				 str += nValue + "Gold";
			break;
		}

		case 4	: str += nValue + "%";	break;
		// A positive value gets a leading minus (5 shows as -5); a negative value keeps its own
		// sign only.
		case 5	: str += ( nValue > 0 ? "-" : "" ) + nValue;	break;
		default	: str += nValue;	break;
		}

		return str;
	}

	void setTextBoxString( String strText, int nPrevValue, int nCurValue ) {
		// Only the first '@' is expanded; the character after it must be a digit type, otherwise
		// Integer.valueOf throws NumberFormatException.
		int nIndex	= strText.indexOf( '@', 0 );
		if( nIndex >= 0 ) {
			String	str1	= strText.substring( 0, nIndex );

			int	nType = Integer.valueOf( strText.substring(nIndex+1, nIndex+2) );

			if( nPrevValue == nCurValue ) {
				//맥스 단계 일때
				if( GameView.isJapaneseLanguage() )
					str1	+= "最大: " + _parseStr( nPrevValue, nType );
				else
					str1	+= "Max: " + _parseStr( nPrevValue, nType );
			}
			else {
				//업그레이드 가능
				if( GameView.isJapaneseLanguage() ) {
					str1 += "現在: " + _parseStr( nPrevValue, nType );
					str1 += "\n次回: " + _parseStr( nCurValue, nType );
				}
				else {
					str1 += "Current: " + _parseStr( nPrevValue, nType );
					str1 += "\nNext: " + _parseStr( nCurValue, nType );
				}
			}

			// The '@' and its type digit are dropped and the rest of the template follows the
			// values. Example: "Atk @2 up" with 3 and 5 becomes "Atk Current: +3\nNext: +5 up".
			str1	+= strText.substring( nIndex+2, strText.length() );

			strTextBox	= str1;
		}
		else {
			strTextBox	= strText;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
// Text Box
	////////////////////////////////////////////////////////////////
	int _drawTextBox( Graphics g, String strText, int x, int y, int width, boolean bDraw ) {
		// Grows the substring [c1, c2) one character at a time and ends a line on a newline, on
		// reaching the pixel width, or at the end of the text. Each line adds 32 px, and the total
		// height is returned; an empty string returns 0. With bDraw false it only measures.
		int		y1	= 0;
		int		c1	= 0;
		int		c2	= 1;
		int		nTxtLen	= strText.length();

		while( nTxtLen!=c1 ) {
			String	strS	= strText.substring( c1, c2 );
			float	nSPixelLen = g.getStringPixelLength( strS );

			// 0: no break, 1: width limit, 2: '\n', 3: end of text
			int nBreakType = 0;
			if( strText.charAt(c2-1) == '\n' ) {
				nBreakType = 2;
			}
			else if( nSPixelLen >= width ) {
				nBreakType = 1;
			}
			else if( c2 == nTxtLen ) {
				nBreakType = 3;
			}

			if( nBreakType > 0 ) {
				// For width and newline breaks the last character is left out: an overflowing
				// character starts the next line, and a newline is never drawn.
				c2 -= 1;
				if( nBreakType == 3 ) {
					c2 += 1;
				}

				if( bDraw )
					g.drawString( strText.substring(c1, c2), x, y + y1 );

				// skip the '\n' so the next line starts after it
				if( nBreakType == 2 ) {
					c2 += 1;
				}

				c1 = c2;

				y1 += 32;
			}

			c2 += 1;
		}

		return y1;
	}

	/**
	 * Renders the string prepared by setTextBoxString.
	 */
	int drawTextBox( Graphics g, int x, int y, int width ) {
		return _drawTextBox( g, strTextBox, x, y, width, true );
	}

	int drawTextBox( Graphics g, String strText, int x, int y, int width ) {
		return _drawTextBox( g, strText, x, y, width, true );
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	void drawMyBlockPoint( Graphics g, CtrlScene ctrlScene, int num, int x, int y, int anchor ) {
		// 점수를 그려주고
		Image img = png.prepareImages( 8, 8 );
		final int	CTRL_HEIGHT	= 37;
			String s = String.valueOf( num );
			// The block width is 23 px per digit plus the icon width, and vertical anchoring uses
			// a fixed 37 px control height.
			int	width = s.length()*23 + (int)img.getWidth();

			if( (anchor & Graphics.RIGHT) == Graphics.RIGHT )			{	x -= width;	}
			else if( (anchor & Graphics.HCENTER) == Graphics.HCENTER )	{	x -= width/2;	}

			if( (anchor & Graphics.BOTTOM) == Graphics.BOTTOM )			{	y -= CTRL_HEIGHT;		}
			else if( (anchor & Graphics.VCENTER) == Graphics.VCENTER ) {	y -= CTRL_HEIGHT/2;	}

			// In Korean the icon is nudged by (3, 2) and the digits are drawn 30 px further left.
			if( GameView.isKoeanLanguage() ) {
				g.drawImage( img, x+3, y+2 );
			} else {
				g.drawImage( img, x, y );
			}

		// 드로잉 번호
		if( GameView.isKoeanLanguage() ) {
			// Glyph cells are 24 px wide but advance 23 px, so neighbouring digits overlap by one
			// pixel.
			_drawNumber( g, png.prepareImages( 8, 9 ), x+107-30, y+1, 24, 36, num, 23, Graphics.LEFT | Graphics.TOP );
		} else {
			_drawNumber( g, png.prepareImages( 8, 9 ), x+107, y+1, 24, 36, num, 23, Graphics.LEFT | Graphics.TOP );
		}

		// 사용 버튼
		if( ctrlScene != null ) {
			// Checking for child ID 1000 adds the button only once, even though this runs every
			// frame; its notify sends code 5000 to ctrlScene.
			if( ctrlScene.getChildByID(1000) == null ) {
				CtrlButton ctrlBtn = null;
				ctrlBtn = new CtrlButton( x-168, y-18, png.prepareImages( 18, 26 ) );

				ctrlBtn.bFixed = true;
				ctrlBtn.CTRL_ID = 1000;
				ctrlBtn.setNotify( new CtrlNotify( ctrlScene, 5000 ) );
				ctrlScene.addChild( ctrlBtn );
			}
		}
	}

}
