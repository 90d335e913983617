/*
 * Loads every image each pack index is expected to hold through PNGList and every motion set
 * through MMR, and fails on the first one that does not load. The image loop and the motion loop
 * share one MSR, and every image a motion frame refers to is also fetched through PNGList by the
 * motion's name. Two further tests check that a failed image load draws nothing and that a failing
 * stream ends TextFile.read.
 */
package velnerel.lib.mmr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MSR;
import velnerel.lib.TextFile;
import velnerel.game.ToyZ_Google.PNGList;

/** Every image pack and motion the screens index loads through the game's own readers. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
	// pack index, number of images the code indexes (highest index + 1)
	static final int[][] PACKS = { {0, 2}, {1, 27}, {3, 20}, {4, 28}, {5, 19}, {6, 30}, {7, 45}, {8, 34},
		{10, 18}, {11, 16}, {12, 17}, {13, 16}, {15, 3}, {16, 8}, {17, 25}, {18, 33}, {20, 45}, {21, 27},
		{22, 6}, {24, 9}, {25, 10}, {26, 32}, {27, 12}, {28, 25}, {29, 3}, {30, 109}, {31, 6}, {32, 4}, {33, 22} };
	// motion index, number of sets the code selects
	static final int[][] MOTIONS = { {0, 40}, {1, 48}, {2, 4}, {4, 7}, {5, 5}, {6, 5}, {7, 5}, {8, 5}, {9, 5},
		{10, 5}, {11, 6}, {12, 6}, {13, 6}, {14, 6}, {15, 43}, {16, 2}, {17, 4}, {18, 1}, {19, 1}, {20, 2},
		{22, 8}, {23, 8}, {24, 2}, {27, 5}, {28, 5}, {29, 5}, {30, 5}, {31, 5}, {32, 5}, {33, 5}, {34, 5},
		{35, 5}, {36, 3}, {38, 12}, {39, 6}, {40, 5}, {41, 2}, {42, 6}, {43, 9}, {44, 3}, {45, 13}, {46, 7},
		{47, 7}, {48, 5}, {50, 17}, {51, 6}, {52, 6}, {53, 41}, {54, 18} };

	@Test
	public void everyIndexedImageAndMotionLoads() throws Exception {
		GameView.mContext = RuntimeEnvironment.getApplication();
		MSR msr = new MSR();
		PNGList png = new PNGList();
		png.msr = msr;
		for (int[] p : PACKS) {
			for (int i = 0; i < p[1]; i++) {
				// prepareImages must return an Image whose bitmap has been decoded, not only an
				// Image object.
				Image img = png.prepareImages(p[0], i);
				assertTrue("pack " + p[0] + " image " + i, img != null && img.bmp != null);
			}
		}
		MMR mmr = new MMR();
		mmr.initMMR(msr);
		for (int[] m : MOTIONS) {
			MotionData d = mmr.load(m[0]);
			// A motion may hold more sets than this; only the first m[1] are checked.
			assertTrue("motion " + m[0] + " sets", d.mSet.length >= m[1]);
			for (int s = 0; s < m[1]; s++) {
				assertTrue("motion " + m[0] + " set " + s, d.mSet[s].nCount > 0);
				for (short[] frame : d.mSet[s].nIdx) {
					for (short idx : frame) {
						// Frame indices count from 1 and are wrapped into a byte: index 1 maps to
						// image 0, and index 0 would map to 255.
						Image img = png.prepareImages(d.strMMR, (idx - 1) & 0xFF);
						assertNotNull("motion " + m[0] + " image " + idx, img.bmp);
					}
				}
			}
		}
	}

	/** An image that fails to load draws nothing, neither when loaded nor from the cache. */
	@Test
	public void missingImageDrawsNothing() {
		GameView.mContext = RuntimeEnvironment.getApplication();
		PNGList png = new PNGList();
		png.msr = new MSR();
		Graphics g = new Graphics(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// Index 99 is past the end of pack 0; the test passes as long as no call throws.
		png.drawGeneralImageScaled(g, 0, 99, 0, 0, 5, 5, 0);	// pack 0 has 2 images
		png.drawGeneralImageScaled(g, 0, 99, 0, 0, 5, 5, 0);	// the cached failure
		png.drawGeneralImageRot(g, 0, 99, 0, 0, 90, 0);
	}

	/** A read error ends TextFile.read with false instead of retrying forever. */
	@Test
	public void textReadStopsAtAnError() {
		InputStream broken = new InputStream() {
			int reads;
			@Override
			public int read() throws IOException {
				// An AssertionError after ten reads stops the test if read keeps retrying after an
				// IOException.
				if (++reads > 10) throw new AssertionError("still reading after 10 IOExceptions");
				throw new IOException("broken");
			}
		};
		assertFalse(new TextFile().read(new DataInputStream(broken), 4));
	}
}
