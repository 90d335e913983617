package velnerel.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import velnerel.game.ToyZ_Google.CtrlRichTextBox;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	/**
	 * JUnit builds a new instance per test, so each test gets an empty 400 x 200 bitmap.
	 */
	private Bitmap bmp = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);

	// logical 200 x 100 drawn at 2x
	private Graphics scaled() {
		Graphics g = new Graphics(bmp);
		// A scale of 2 leaves rX and rY at 0.5, the logical-to-pixel ratio's inverse.
		g.scale2Screen(2, 2);
		return g;
	}

	private static Image solid(int w, int h, int argb) {
		Image img = Image.createImage(w, h);
		img.bmp.eraseColor(argb);
		return img;
	}

	@Test
	public void imagesAreAnchoredByBitmapSizeInLogicalUnits() {
		Graphics g = scaled();
		assertEquals(0.5f, g.rX, 0);
		assertEquals(0.5f, g.rY, 0);

		// 10 x 10 centred on (50, 25): logical 45..55 x 20..30, pixels 90..110 x 40..60
		g.drawImage(solid(10, 10, Color.RED), 50, 25, Graphics.HCENTER | Graphics.VCENTER);
		// Pixels just inside the corners, then just outside the edges.
		assertEquals(Color.RED, bmp.getPixel(91, 41));
		assertEquals(Color.RED, bmp.getPixel(108, 58));
		assertEquals(0, bmp.getPixel(88, 50));
		assertEquals(0, bmp.getPixel(100, 61));

		// bottom-right corner at (30, 40): logical 20..30 x 30..40, pixels 40..60 x 60..80
		g.drawImage(solid(10, 10, Color.BLUE), 30, 40, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(Color.BLUE, bmp.getPixel(41, 61));
		assertEquals(Color.BLUE, bmp.getPixel(58, 78));
		assertEquals(0, bmp.getPixel(61, 70));
		assertEquals(0, bmp.getPixel(50, 81));

		// a missing image is ignored
		g.drawImage(null, 0, 0);
		g.drawImage(new Image(), 0, 0, 3);
	}

	@Test
	public void clipsNestAndResetDropsLeftovers() {
		Graphics g = scaled();
		// Taken first, so the reset below can be shown to come back to it.
		int count = g.getSaveCount();
		Rect full = new Rect(0, 0, 200, 100);
		assertEquals(full, g.getClipBounds());

		g.reserveClip();
		// Width and height, not corners: (10, 10, 100, 50) is the Rect 10..110 x 10..60.
		g.setClip(10, 10, 100, 50);
		g.reserveClip();
		// Corners 0..40 cut by 10..110 leave 10..40.
		g.setClip(0, 0, 40, 40);	// intersects with the outer clip
		assertEquals(new Rect(10, 10, 40, 40), g.getClipBounds());
		g.recoverClip();
		assertEquals(new Rect(10, 10, 110, 60), g.getClipBounds());
		g.recoverClip();
		assertEquals(full, g.getClipBounds());

		// drawing keeps to the clip
		g.reserveClip();
		// Logical 10..20 is pixels 20..40, so (30, 30) turns green and (50, 50) stays empty.
		g.setClip(10, 10, 10, 10);
		g.setColor(0x00FF00);
		g.fillRect(0, 0, 200, 100);
		g.recoverClip();
		assertEquals(Color.GREEN, bmp.getPixel(30, 30));
		assertEquals(0, bmp.getPixel(50, 50));

		// leftover levels and transforms go, pixels stay
		g.reserveClip();
		g.setClip(0, 0, 5, 5);
		g.reserveClip();
		g.translate(7, 7);
		// Both open levels and the translation go at once.
		g.reset();
		assertEquals(count, g.getSaveCount());
		assertEquals(full, g.getClipBounds());
		assertEquals(Color.GREEN, bmp.getPixel(30, 30));
	}

	@Test
	public void drawStringReturnsItsWidthAndPaintsTheBackground() {
		Graphics g = scaled();
		g.setFontSize(20);
		assertTrue(g.FNT_HEIGHT > 0);
		assertTrue(g.HANFONT_WIDTH > 0);

		// A background of -1 means none.
		g.setFontColor(0xFFFFFF, -1);
		float w = g.drawString("Hello", 10, 10, Graphics.LEFT | Graphics.TOP);
		assertTrue(w > 0);
		assertEquals(g.getStringPixelLength("Hello"), w, 0.001f);
		assertEquals(w, g.drawString("Hello", 10, 50), 0.001f);
		// no background: the top-left corner of the text box (above the glyphs) stays empty
		assertEquals(0, bmp.getPixel(21, 21));

		// bg >= 0: the box behind the text is filled, nothing outside it
		g.setFontColor(0xFFFFFF, 0x0000FF);
		w = g.drawString("Hello", 100, 40, Graphics.RIGHT | Graphics.BOTTOM);
		// The right edge sits at logical 100. A width of 40.3 gives (100 - 40.3) x 2 = 119.4,
		// rounded up to pixel 120.
		int left = (int) Math.ceil((100 - w) * 2);
		int top = (40 - g.FNT_HEIGHT) * 2;
		assertEquals(Color.BLUE, bmp.getPixel(left + 1, top + 2));
		// (198, 78) is logical (99, 39), inside the box. x 202 is past its right edge at 200, and
		// y 82 is below its bottom at 80.
		assertNotEquals(0, bmp.getPixel(198, 78));
		assertEquals(0, bmp.getPixel(202, 70));
		assertEquals(0, bmp.getPixel(150, 82));
		assertEquals(0x0000FF, g.getFontBgColor());
	}

	/** In a dialog's coloured line, a colour tag above 15 restores that colour as the line began. */
	@Test
	public void colourTagsAbove15RestoreTheLinesOwnColours() {
		Graphics g = scaled();
		g.setFontColor(0xFFFFFF, 0x0000FF);
		// Tags 3 set new colours; tags 16 must bring back the white on blue the line began with.
		CtrlRichTextBox.drawColorSting(g, "&B3&a&B16&b&F3&c&F16&d", 10, 10);
		assertEquals(0x0000FF, g.getFontBgColor());
		assertEquals(0xFFFFFF, g.getFontFgColor());
	}

	/** SetWindow scales logical coordinates to the screen: 1800 x 1200 shows 900 x 600 at 2x. */
	@Test
	public void setWindowScalesToTheScreen() {
		GameView view = new GameView(RuntimeEnvironment.getApplication(), null);
		// A 1800 x 1200 screen shows 900 x 600 at 2x, so (100, 50, 200, 100) becomes (200, 100) to
		// (600, 300).
		view.setMetrics(1800, 1200);
		view.SetWindow(100, 50, 200, 100);
		assertEquals(new Rect(200, 100, 600, 300), view.rcDirty);
	}

	/** A cut below the top keeps to the rest of the source; a smart image owns its bitmap. */
	@Test
	public void cutsClampAndSmartImagesOwnTheirBitmaps() {
		Image src = solid(10, 10, Color.RED);
		// A cut starting at row 4 of a 10-row source keeps only 10 - 4 = 6 rows.
		assertEquals(6, Image.createImage(src, 0, 4, 10, 10).bmp.getHeight());

		src.bmp = src.bmp.copy(Bitmap.Config.ARGB_8888, false);	// immutable, as decoded
		Image.createSmartImage(src, 20, 20).free();
		assertFalse("source recycled with its copy", src.bmp.isRecycled());
	}

	/**
	 * MAP2REGISTERED recolours only the registered palette entries; a saved chunk file is reopened
	 * from storage for an earlier chunk.
	 */
	@Test
	public void msrMapsRegisteredColoursAndRereadsSavedFiles() throws Exception {
		MSR msr = new MSR();
		// PNG chunk: length, "PLTE", two RGB entries, CRC
		byte[] plte = {0, 0, 0, 6, 'P', 'L', 'T', 'E', 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0, 0, 0, 0};
		// PLTE's length 6 means two 3-byte entries.
		msr.initMapping(MSR.MAP2REGISTERED, 0xFFFFFF);
		msr.registerMap(0x112233, 0xAABBCC);
		msr.changeColors(plte);
		// Only 0x112233 is registered, so the second entry stays as it was.
		assertArrayEquals(new byte[] {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0x44, 0x55, 0x66}, Arrays.copyOfRange(plte, 8, 14));

		// chunks {1, 2, 3} and {4, 5}: count, count + 1 offsets (little-endian), data
		GameView.mContext = RuntimeEnvironment.getApplication();
		// 4 for the count, plus 3 x 4 for the offsets, makes 16, then 5 data bytes: 21. Offsets
		// 16, 19, 21 bound chunk 0 at 16..19 and chunk 1 at 19..21.
		byte[] file = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(2).putInt(16).putInt(19).putInt(21).put(new byte[] {1, 2, 3, 4, 5}).array();
		Files.write(new File(GameView.mContext.getFilesDir(), "saved.msr").toPath(), file);
		assertTrue(msr.openChunkSavedFile("saved"));
		assertArrayEquals(new byte[] {4, 5}, msr.loadData(1));
		// Chunk 0 is read after chunk 1, so an earlier chunk must be read back from the saved
		// file.
		assertArrayEquals(new byte[] {1, 2, 3}, msr.loadData(0));
	}
}
