/*
 * Reads chunks out of a container whose header is a little-endian count n followed by n+1
 * little-endian offsets, so chunk i spans offset[i] to offset[i+1]. A container is opened from
 * locale assets, app-private storage or a raw resource, and the opener used is recorded so
 * loadChunk can reopen it. Because streams only move forward, lPos tracks the current byte
 * position. Before decoding, loadChunkImage can recolour a PNG's palette from registered colour
 * pairs, greyscale or a single silhouette colour, and it then rewrites the PLTE CRC so the image
 * stays valid.
 */
package velnerel.lib;

import android.content.ContextWrapper;

import java.io.InputStream;
import java.util.Locale;

import velnerel.game.ToyZ_Google.Ctrl;

public class MSR {
	InputStream is = null;

	/**
	 * Holds nSize entries; offset[i+1]-offset[i] is the length of chunk i.
	 */
	int offset[] = null;

	int lPos = 0;
	int nSize = 0;

	String strChunkFile = "";
	/**
	 * -1 means the stream did not come from a raw resource; loadChunk checks this first when it
	 * must reopen.
	 */
	int LastRID = -1;
	boolean bSavedFile = false;

	static final int MAP2NONE = 0;
	static final int MAP2REGISTERED = 1;
	static final int MAP2GREYSCALE = 2;
	static final int MAP2SILHOUETTE = 3;

	int fMappingType = MAP2NONE;
	int nColorMapSize;
	int[] fromColorMap;
	int[] toColorMap;

	int rgbSilhouette;

	/**
	 * Static, so it is shared by every instance; it lets the out-of-memory retry in loadChunkImage
	 * run only once.
	 */
	static boolean bFailedLoadImage = false;

	/**
	 * A header count of 3 gives nSize 4 (four offsets) and three chunks, so valid indices are 0 to
	 * 2.
	 */
	public int getSize() {
		return nSize - 1;
	}

	public boolean openChunkFile(String fn) {
		boolean bRet = true;

		// Asking again for the file that is already open does nothing and keeps the stream and its
		// position.
		if (!(fn+".msr").equals(strChunkFile)) {
			if (is != null)
				this.closeChunkFile();
			strChunkFile = fn+".msr";
			bSavedFile = false;
			LastRID = -1;

			try {
				try {
					is = getInputStream(strChunkFile);

					nSize = readInt() + 1;

					offset = new int[nSize];

					for (int i = 0; i < nSize; i++)
						offset[i] = this.readInt();
				}

				catch (OutOfMemoryError e) {
				}

				catch (ArrayIndexOutOfBoundsException e) {
				}

			} catch (Exception e) {
				strChunkFile = null;
				return false;
			}

			try {
				// bRet becomes false only when no offsets were read.
				if (nSize != 0)
					lPos = offset[0];
				else
					bRet = false;
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}

		return bRet;
	}
	/**
	 * Tries "<language>/name" in assets, for example "ko/x.msr", then "en/name". Open failures are
	 * swallowed, so the result is null when neither exists.
	 */
	public static InputStream getInputStream(String strFile) throws Exception {
		String strLocale = Locale.getDefault().getLanguage();
		InputStream is = null;
		String _strFile = strLocale+"/"+strFile;
		try {
			is = GameView.mContext.getAssets().open(_strFile);
		}catch (OutOfMemoryError e) {
		}
		catch (Exception e) {
		}
		if( is == null) {
			try {
				_strFile = "en/"+strFile;
				is = GameView.mContext.getAssets().open(_strFile);
			}catch (OutOfMemoryError e) {
			}
			catch (Exception e) {
			}
		}
		return is;
	}
	/**
	 * Same header parsing as openChunkFile(String), but it reads from app-private files;
	 * bSavedFile tells loadChunk to reopen from there.
	 */
	public boolean openChunkSavedFile(String fn) {
		boolean bRet = true;

		if (!(fn+".msr").equals(strChunkFile)) {
			if (is != null)
				this.closeChunkFile();
			strChunkFile = fn+".msr";
			bSavedFile = true;
			LastRID = -1;

			try {
				ContextWrapper cw = new ContextWrapper(GameView.mContext);
				is = cw.openFileInput(strChunkFile);

				nSize = readInt() + 1;

				offset = new int[nSize];

				for (int i = 0; i < nSize; i++)
					offset[i] = this.readInt();

			} catch (Exception e) {
				strChunkFile = null;
				return false;
			}

			lPos = offset[0];
		}

		return bRet;
	}


	/**
	 * Keyed by resource id rather than by name; LastRID is set only after the header and offsets
	 * were read.
	 */
	public boolean openChunkFile(int RID) {
		boolean bRet = true;

		if (LastRID != RID) {
			if (is != null)
				this.closeChunkFile();

			try {

				is =  GameView.mContext.getResources().openRawResource(RID);

				nSize = readInt() + 1;

				offset = new int[nSize];

				for (int i = 0; i < nSize; i++)
					offset[i] = this.readInt();

			} catch (Exception e) {
				return false;
			}

			lPos = offset[0];
			LastRID = RID;
		}

		return bRet;
	}

	/**
	 * Example: with lPos 100 and offset[2] 250, it skips 150 bytes; with lPos 300 and offset[1]
	 * 200, it reopens and skips 200. The buffer must be exactly the chunk length, because lPos is
	 * then set to the next offset. Any exception is swallowed.
	 */
	public void loadChunk(int nIndex, byte[] buffer) {
		try {

			// The stream only moves forward: a later chunk is reached by skipping, an earlier one
			// by reopening the file the way it was opened and skipping from the start.
			if (lPos <= offset[nIndex]) {
				if (lPos < offset[nIndex])
					is.skip(offset[nIndex] - lPos);
			} else {
				is.close();
				is = null;
				if (LastRID != -1)
					is = GameView.mContext.getResources().openRawResource(LastRID);
				else if (bSavedFile)
					is = new ContextWrapper(GameView.mContext).openFileInput(strChunkFile);
				else
					is =  getInputStream(strChunkFile);
				is.skip(offset[nIndex]);
			}

			is.read(buffer);

			lPos = offset[nIndex + 1];

		} catch (Exception e) {
		}
	}

	/**
	 * Valid indices are 0 to getSize()-1; the buffer size is taken from the offsets, and
	 * recolouring happens on the raw bytes before decoding.
	 */
	public Image loadChunkImage(int nIndex) {
		try {
			if (nIndex >= this.getSize())
				return null;
			byte buffer[] = new byte[offset[nIndex + 1] - offset[nIndex]];
			this.loadChunk(nIndex, buffer);

			if (fMappingType != MAP2NONE)
				changeColors(buffer);

			return Image.createImage(buffer, 0, buffer.length);
		} catch (OutOfMemoryError e) {
			// On running out of memory, clears the shared image cache and tries once more; a
			// second failure inside the retry is passed on to the caller.
			if (bFailedLoadImage) {
				bFailedLoadImage = false;
				throw e;
			}
			bFailedLoadImage = true;
			// Empties the shared image list held by Ctrl to free memory before the retry.
			Ctrl.png.removeAllElements();
			Image img = this.loadChunkImage(nIndex);
			bFailedLoadImage = false;
			System.gc();
			return img;
		}
	}

	public byte[] loadData(int nIndex) {
		byte buffer[] = null;
		if (nIndex >= this.getSize())
			return null;
		buffer = new byte[offset[nIndex + 1] - offset[nIndex]];
		this.loadChunk(nIndex, buffer);

		return buffer;
	}

	/**
	 * Sets the mode and silhouette colour, discards earlier pairs and builds the CRC table if
	 * needed; call this before registerMap.
	 */
	public void initMapping(int fMapping, int rgb) {
		fMappingType = fMapping;
		rgbSilhouette = rgb;
		nColorMapSize = 0;

		if (crc_table == null)
			make_crc_table();
	}

	/**
	 * Pairs are 0xRRGGBB values; the arrays hold at most 16 pairs until releaseMap.
	 */
	public void registerMap(int from, int to) {
		if (this.fromColorMap == null) {
			this.fromColorMap = new int[16];
			this.toColorMap = new int[16];
		}
		this.fromColorMap[nColorMapSize] = from;
		this.toColorMap[nColorMapSize++] = to;
	}

	public void releaseMap() {
		// The CRC table is dropped as well, so the next initMapping rebuilds it.
		fromColorMap = toColorMap = null;
		crc_table = null;
		fMappingType = MAP2NONE;
		nColorMapSize = 0;
	}

	/**
	 * Locates the PNG palette by the first "PLTE" bytes. Registered pairs take precedence; other
	 * entries are changed only in greyscale or silhouette mode.
	 */
	protected void changeColors(byte[] buffer) {
		int nPos;
		int cSrc;
		boolean bChanged;
		int posPLTE;

		nPos = findPos(buffer, "PLTE");
		posPLTE = nPos;
		// The 4 bytes before the type are the chunk length; each palette entry is 3 bytes.
		int nColors = this.readInt(buffer, nPos - 4) / 3;
		nPos += 4;
		for (int i = 0; i < nColors; i++) {
			bChanged = false;
			// Reads 4 bytes and drops the last, leaving the entry as 0xRRGGBB.
			cSrc = this.readInt(buffer, nPos) >>> 8;
			for (int j = 0; j < this.nColorMapSize; j++) {
				if (cSrc == fromColorMap[j]) {
					buffer[nPos] = (byte) ((toColorMap[j] >>> 16) & 0xFF);
					buffer[nPos + 1] = (byte) ((toColorMap[j] >>> 8) & 0xFF);
					buffer[nPos + 2] = (byte) (toColorMap[j] & 0xFF);
					bChanged = true;
					break;
				}
			}
			if (!bChanged && this.fMappingType > MAP2REGISTERED) {
				if (this.fMappingType == MAP2GREYSCALE) {
					// Averages the channels: (0x30,0x60,0x90) gives (48+96+144)/3 = 96 for all
					// three.
					int c = (((cSrc >>> 16) & 0xFF)
							+ ((cSrc >>> 8) & 0xFF) + ((cSrc) & 0xFF)) / 3;
					buffer[nPos] = (byte) c;
					buffer[nPos + 1] = (byte) c;
					buffer[nPos + 2] = (byte) c;
				} else {
					buffer[nPos] = (byte) ((this.rgbSilhouette >>> 16) & 0xFF);
					buffer[nPos + 1] = (byte) ((this.rgbSilhouette >>> 8) & 0xFF);
					buffer[nPos + 2] = (byte) ((this.rgbSilhouette) & 0xFF);
				}
			}
			nPos += 3;
		}

		// PLTE, Chunk Data address, size
		int CRC = this.crc(buffer, posPLTE, 4 + (nColors * 3));
		this.writeInt(buffer, posPLTE + 4 + nColors * 3, CRC);
	}

	/**
	 * Big-endian, as PNG stores integers; readInt() on the stream is little-endian.
	 */
	public int readInt(byte[] buffer, int offset) {
		int nW = (buffer[offset] & 0xFF) << 24;
		nW += (buffer[offset + 1] & 0xFF) << 16;
		nW += (buffer[offset + 2] & 0xFF) << 8;
		nW += (buffer[offset + 3] & 0xFF);

		return nW;
	}

	public void writeInt(byte[] buffer, int offset, int n) {
		buffer[offset + 3] = (byte) (n & 0xFF);
		buffer[offset + 2] = (byte) ((n >> 8) & 0xFF);
		buffer[offset + 1] = (byte) ((n >> 16) & 0xFF);
		buffer[offset + 0] = (byte) ((n >> 24) & 0xFF);
	}

	protected int findPos(byte[] target, String str) {
		return findPos(target, str.getBytes());
	}

	/**
	 * Returns the index of the first match, or -1.
	 */
	protected int findPos(byte[] target, byte[] obj) {
		int c = 0;
		nextWord: for (int i = 0; i < target.length; i++) {
			for (c = 0; c < obj.length; c++) {
				if (target[i + c] != obj[c])
					continue nextWord;
			}
			return i;
		}
		return -1;
	}

	/* Table of CRCs of all 8-bit messages. */
	private int crc_table[];

	/* Make the table for a fast CRC. */
	protected void make_crc_table() {
		int c;
		int k;

		crc_table = new int[256];
		for (int n = 0; n < 256; n++) {
			c = n;
			for (k = 0; k < 8; k++) {
				if ((c & 1) == 1)
					c = 0xEDB88320 ^ (c >>> 1);
				else
					c = c >>> 1;
			}
			crc_table[n] = c;
		}
	}

	/*
	 * Update a running CRC with the bytes buf[0..len-1]--the CRC should be
	 * initialized to all 1's, and the transmitted value is the 1's complement
	 * of the final running CRC (see the crc() routine below)).
	 */

	protected int update_crc(int crc, byte[] buf, int start, int len) {
		int c = crc;
		int n;

		for (n = 0; n < len; n++) {
			c = crc_table[(c ^ buf[n + start]) & 0xff] ^ (c >>> 8);
		}
		return c;
	}

	/* Return the CRC of the bytes buf[0..len-1]. */
	protected int crc(byte[] buf, int start, int len) {
		return update_crc(0xFFFFFFFF, buf, start, len) ^ 0xFFFFFFFF;
	}

	/**
	 * Feeds each int as 4 big-endian bytes, building the table if needed.
	 */
	public int getCRC(int[] buf, int start, int len) {
		byte[] bbuf = new byte[4];
		int i;
		int crc = 0xFFFFFFFF;

		if (crc_table == null)
			make_crc_table();
		for (i = 0; i < len; i++) {
			bbuf[3] = (byte) ((buf[i + start]) & 0xFF);
			bbuf[2] = (byte) ((buf[i + start] >> 8) & 0xFF);
			bbuf[1] = (byte) ((buf[i + start] >> 16) & 0xFF);
			bbuf[0] = (byte) ((buf[i + start] >> 24) & 0xFF);

			crc = update_crc(crc, bbuf, 0, 4);
		}
		return crc ^ 0xFFFFFFFF;
	}

	public int readInt() throws Exception {
		// little-endian
		int nW = 0;
		for (int i = 0; i < 4; i++)
			nW |= (is.read() << (i) * 8);

		return nW;
	}

	public void closeChunkFile() {
		// Does nothing when no stream is open; otherwise it also forgets the name and resource id,
		// so the next open always rereads.
		if (is != null) {
			offset = null;
			try {
				is.close();
				is = null;
			} catch (Exception e) {
			}
			is = null;
			strChunkFile = null;
			LastRID = -1;
		}

	}
}
