/*
 * Wraps an Android Canvas over one bitmap with J2ME-style calls: anchored image and text drawing,
 * integer rectangles and arcs, and gradients. It keeps three paints, one each for bitmaps, shapes
 * and text, plus a shared scratch paint for one-off fills. The global alpha from setAlpha is
 * multiplied into each of them. The save stack is kept so that level baseCount holds the screen
 * matrix with no clip: clip calls push above it, and reset or resetClip cut every level back to
 * it. Call scale2Screen once the screen size is known; reset then returns to that matrix each
 * frame.
 */
package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import velnerel.game.ToyZ_Google.Ctrl;

/**
 * J2ME-style drawing over a Canvas. Callers use logical units; scale2Screen puts the logical to
 * pixel scale in the canvas matrix, and rX, rY hold the inverse (logical units per pixel).
 */
public class Graphics extends Canvas {
	// anchor bits
	public static final int HCENTER = 1;
	/**
	 * RIGHT and BOTTOM win over the centre bits; LEFT and TOP add nothing, so an anchor without
	 * the other bits puts x, y at the top-left.
	 */
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	/**
	 * Example: scale2Screen(2, 1.5f) gives rX 0.5 and rY about 0.667, so a pixel distance times rX
	 * is a logical distance.
	 */
	public float rX = 1, rY = 1;
	public Bitmap _bmp;
	public Paint copy_paint;	// bitmaps
	public Paint default_paint;	// shapes
	public Paint fnt_paint;		// text
	/**
	 * Rounded widths of a Hangul syllable and of "W", and the line height from descent minus
	 * ascent, in logical units; updateMetrics refreshes them whenever the font size changes.
	 */
	public int HANFONT_WIDTH;
	public int ENGFONT_WIDTH;
	public int FNT_HEIGHT;

	private Paint tmp_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix baseMatrix = new Matrix();
	/**
	 * A Canvas starts at save count 1 and the constructor saves once, so baseCount is 2.
	 */
	private int baseCount;		// save count of the unclipped base level
	private int alpha = 255;
	private int color = 0;
	/**
	 * fntBg of -1 means no background; setFontColor lists the other values.
	 */
	private int fntFg = 0xFFFFFF, fntBg = -1, fntEffect = 0;

	public Graphics(Bitmap bmp) {
		super(bmp);
		_bmp = bmp;
		copy_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		default_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		default_paint.setStrokeWidth(1);
		fnt_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fnt_paint.setTextSize(defkey.FONT_SIZE);
		applyColor();
		updateMetrics();
		// level 1 is never clipped, so reset() and resetClip() can return to it
		save();
		baseCount = getSaveCount();
	}

	private void updateMetrics() {
		HANFONT_WIDTH = Math.round(fnt_paint.measureText("가"));
		ENGFONT_WIDTH = Math.round(fnt_paint.measureText("W"));
		FNT_HEIGHT = Math.round(fnt_paint.descent() - fnt_paint.ascent());
	}

	/**
	 * Pops every level back to 1, sets the matrix there and saves again, so the stack ends at
	 * baseCount with m as the matrix and no clip.
	 */
	private void rebase(Matrix m) {
		restoreToCount(1);
		setMatrix(m);
		save();
	}

	public void scale2Screen(float sx, float sy) {
		// Stored in baseMatrix so that reset can restore it; set here on the current level only,
		// without popping any saved clips.
		baseMatrix.setScale(sx, sy);
		setMatrix(baseMatrix);
		rX = 1 / sx;
		rY = 1 / sy;
		updateMetrics();
	}

	// per frame: drop leftover save/clip levels and go back to the base matrix; pixels and font stay
	public void reset() {
		rebase(baseMatrix);
		setAlpha(255);
		resetColorFillter();
	}

	public void reserveClip() {
		// Pair each reserveClip with one recoverClip; any clip set between the two is undone by
		// it.
		save();
	}

	public void recoverClip() {
		// Never pops the base level, so an extra recoverClip has no effect.
		if (getSaveCount() > baseCount)
			restore();
	}

	// J2ME width/height; intersects with the current clip
	public void setClip(int x, int y, int w, int h) {
		// Canvas clips only narrow: a second setClip leaves the overlap of both rectangles, and
		// only recoverClip, resetClip or reset widen it again.
		clipRect(x, y, x + w, y + h);
	}

	public void setClip(Ctrl c) {
		setClip(c.x, c.y, c.w, c.h);
	}

	public void resetClip() {
		// Keeps whatever matrix is current, unlike reset, but drops every saved level and clip
		// above the base.
		rebase(getMatrix());
	}

	public void setAlpha(int a) {
		// Applied to bitmaps directly and to shapes through applyColor; text and tmp take it at
		// draw time.
		alpha = a;
		copy_paint.setAlpha(a);
		applyColor();
	}

	// 0xRRGGBB opaque, or a non-zero top byte taken as alpha; times the global alpha
	public void setColor(int c) {
		color = c;
		applyColor();
	}

	private void applyColor() {
		// The >>> keeps the top byte positive. Example: colour 0x80FF0000 with alpha 128 gives
		// 128*128/255 = 64, so 0x40FF0000; colour 0x00FF00 with alpha 255 gives 0xFF00FF00.
		int a = color >>> 24;
		if (a == 0) a = 255;
		default_paint.setColor((color & 0xFFFFFF) | ((a * alpha / 255) << 24));
	}

	private Paint tmp(int rgb) {
		// Each call resets shader, style and colour on one shared paint, so use the returned paint
		// before the next tmp call; the top byte of rgb is dropped and alpha comes from the global
		// alpha.
		tmp_paint.setShader(null);
		tmp_paint.setStyle(Paint.Style.FILL);
		tmp_paint.setColor(0xFF000000 | rgb);
		tmp_paint.setAlpha(alpha);
		return tmp_paint;
	}

	public void setCopyPaintGrayscale() {
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns every later bitmap draw gray until resetColorFillter or reset.
		cm.setSaturation(0);
		copy_paint.setColorFilter(new ColorMatrixColorFilter(cm));
	}

	public void resetColorFillter() {
		copy_paint.setColorFilter(null);
	}

	public void fillRect(int x, int y, int w, int h) {
		drawRect(x, y, x + w, y + h, default_paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		// The half-unit shift centres a 1-unit stroke on the unit cell, so it does not straddle
		// two cells.
		drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, default_paint);
	}

	// J2ME angles run counter-clockwise, Android's clockwise
	public void fillArc(int x, int y, int w, int h, int start, int arc) {
		// Example: start 0, arc 90 becomes start 0, sweep -90, a quarter pie from the right going
		// up to the top.
		drawArc(new RectF(x, y, x + w, y + h), -start, -arc, true, default_paint);
	}

	public void drawArc(int x, int y, int w, int h, int start, int arc) {
		// Switches the shared shape paint to a stroke for this one draw, then back to FILL, which
		// the other shape calls expect.
		default_paint.setStyle(Paint.Style.STROKE);
		drawArc(new RectF(x, y, x + w, y + h), -start, -arc, false, default_paint);
		default_paint.setStyle(Paint.Style.FILL);
	}

	public void fillRoundRect(int x, int y, int w, int h) {
		drawRoundRect(new RectF(x, y, x + w, y + h), 8, 8, default_paint);
	}

	public void _fillRoundRect(int x, int y, int w, int h, int radius, int rgb) {
		drawRoundRect(new RectF(x, y, x + w, y + h), radius, radius, tmp(rgb));
	}

	public void darkenRect(int x, int y, int w, int h, int level) {
		Paint p = tmp(0);
		// Black whose alpha is level (0 to 255) replaces the global alpha, so 128 halves the
		// brightness underneath.
		p.setAlpha(level);
		drawRect(x, y, x + w, y + h, p);
	}

	public void clear(int rgb) {
		// Forced opaque; drawColor still stays inside the current clip.
		drawColor(0xFF000000 | rgb);
	}

	// strip of w x h (h or w 0 still draws 1 unit); colour c1 -> c2 along x if alongX, else along y;
	// mode 1 mirrors it c1 -> c2 -> c1
	private void gradient(int x, int y, int w, int h, int c1, int c2, int mode, boolean alongX) {
		// Sizes of zero or less become 1, so the shader's two end points never coincide.
		w = Math.max(w, 1);
		h = Math.max(h, 1);
		// With null positions the colours spread evenly: mode 1 puts c2 in the middle and c1 at
		// both ends.
		int[] cs = (mode == 1) ? new int[] { 0xFF000000 | c1, 0xFF000000 | c2, 0xFF000000 | c1 }
				: new int[] { 0xFF000000 | c1, 0xFF000000 | c2 };
		Paint p = tmp(0);
		// When alongX is set the gradient runs from x to x+w at fixed y, otherwise from y to y+h;
		// CLAMP keeps the end colours beyond the ends.
		p.setShader(new LinearGradient(x, y, alongX ? x + w : x, alongX ? y : y + h, cs, null, Shader.TileMode.CLAMP));
		drawRect(x, y, x + w, y + h, p);
		p.setShader(null);
	}

	public void drawGradientVLine(int x, int y, int w, int h, int c1, int c2) {
		// Blends along x.
		gradient(x, y, w, h, c1, c2, 0, true);
	}

	public void drawGradientVLine(int x, int y, int w, int h, int c1, int c2, int mode) {
		gradient(x, y, w, h, c1, c2, mode, true);
	}

	public void drawGradientHLine(int x, int y, int w, int h, int c1, int c2, int mode) {
		gradient(x, y, w, h, c1, c2, mode, false);
	}

	// static form of the flowing edge lines
	public void drawHFlow(int x, int y, int w, int h, int c1, int c2) {
		gradient(x, y, w, h, c1, c2, 0, true);
	}

	public void drawVFlow(int x, int y, int w, int h, int c1, int c2) {
		gradient(x, y, w, h, c1, c2, 0, false);
	}

	// translucent dark panel with a light 1-unit border
	public void drawPopupBox(int x, int y, int w, int h) {
		RectF r = new RectF(x, y, x + w, y + h);
		Paint p = tmp(0);
		// Half the global alpha: 255 gives 0x80, 128 gives 64.
		p.setAlpha(0x80 * alpha / 255);
		drawRoundRect(r, 4, 4, p);
		p = tmp(0xFFFFFF);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1);
		// Moves the 1-unit stroke half a unit inward so it lies inside x to x+w.
		r.inset(0.5f, 0.5f);
		drawRoundRect(r, 4, 4, p);
	}

	private static float anchorX(float x, float w, int anchor) {
		if ((anchor & RIGHT) != 0) return x - w;
		if ((anchor & HCENTER) != 0) return x - w / 2;
		return x;
	}

	private static float anchorY(float y, float h, int anchor) {
		if ((anchor & BOTTOM) != 0) return y - h;
		if ((anchor & VCENTER) != 0) return y - h / 2;
		return y;
	}

	public void drawImage(Image img, int x, int y) {
		drawImage(img, x, y, TOP | LEFT);
	}

	// anchored by the bitmap size (not img.width/height)
	public void drawImage(Image img, int x, int y, int anchor) {
		// A null image or bitmap draws nothing.
		if (img == null || img.bmp == null) return;
		Bitmap b = img.bmp;
		drawBitmap(b, anchorX(x, b.getWidth(), anchor), anchorY(y, b.getHeight(), anchor), copy_paint);
	}

	private void drawFlipped(Image img, int x, int y, int anchor, float sx, float sy) {
		if (img == null || img.bmp == null) return;
		Bitmap b = img.bmp;
		float dx = anchorX(x, b.getWidth(), anchor), dy = anchorY(y, b.getHeight(), anchor);
		save();
		// Mirrors about the bitmap's centre at its anchored place, so the flipped image covers the
		// same area; restore then drops the mirror.
		scale(sx, sy, dx + b.getWidth() / 2f, dy + b.getHeight() / 2f);
		drawBitmap(b, dx, dy, copy_paint);
		restore();
	}

	public void drawImageFlipH(Image img, int x, int y, int anchor) {
		drawFlipped(img, x, y, anchor, -1, 1);
	}

	public void drawImageFlipV(Image img, int x, int y, int anchor) {
		drawFlipped(img, x, y, anchor, 1, -1);
	}

	// region (sx, sy, w, h) of the image at (x, y)
	public void drawClippedImage(Image img, int x, int y, int sx, int sy, int w, int h) {
		if (img == null || img.bmp == null) return;
		// Source and destination are the same size, so the region is copied without scaling and
		// without an anchor.
		drawBitmap(img.bmp, new Rect(sx, sy, sx + w, sy + h), new Rect(x, y, x + w, y + h), copy_paint);
	}

	public Image getImage(int x, int y, int w, int h) {
		return Image.createImage(this, x, y, w, h);
	}

	public void setFontSize(float size) {
		fnt_paint.setTextSize(size);
		updateMetrics();
	}

	// bg: >= 0 box colour, -1 none, -2 outline in the effect colour
	public void setFontColor(int fg, int bg) {
		setFontColor(fg, bg, 0);
	}

	public void setFontColor(int fg, int bg, int effect) {
		fntFg = fg;
		fntBg = bg;
		fntEffect = effect;
	}

	public void setFontFgColor(int rgb) {
		fntFg = rgb;
	}

	public void setFontBgColor(int bg) {
		fntBg = bg;
	}

	public int getFontFgColor() {
		return fntFg;
	}

	public int getFontBgColor() {
		return fntBg;
	}

	// returns the advance width
	public float drawString(String s, float x, float y, int anchor) {
		Paint p = fnt_paint;
		float w = p.measureText(s);
		// ascent is negative, so desc - asc is the line height and top - asc the baseline.
		// Example: ascent -20, descent 5, y 100 with VCENTER gives top 87.5 and baseline 107.5.
		float asc = p.ascent(), desc = p.descent();
		float left = anchorX(x, w, anchor);
		float top = anchorY(y, desc - asc, anchor);
		float bl = top - asc;
		// A bg of 0 or more fills a box behind the text in that colour; -2 first draws a 2-unit
		// rounded outline in fntEffect; other negative values draw no background.
		if (fntBg >= 0)
			drawRect(left, top, left + w, top + desc - asc, tmp(fntBg));
		else if (fntBg == -2) {
			p.setColor(0xFF000000 | fntEffect);
			p.setAlpha(alpha);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeWidth(2);
			drawText(s, left, bl, p);
			// Back to FILL, because fnt_paint is shared with the fill pass below.
			p.setStyle(Paint.Style.FILL);
		}
		// The colour is set again on every call, so the outline colour never carries over into the
		// text.
		p.setColor(0xFF000000 | fntFg);
		p.setAlpha(alpha);
		drawText(s, left, bl, p);
		// The unrounded width in logical units, measured before anchoring.
		return w;
	}

	public float drawString(String s, float x, float y) {
		return drawString(s, x, y, TOP | LEFT);
	}

	public float getStringPixelLength(String s) {
		return fnt_paint.measureText(s);
	}

	public int getCharPixelLength(char c) {
		return Math.round(fnt_paint.measureText(String.valueOf(c)));
	}
}
