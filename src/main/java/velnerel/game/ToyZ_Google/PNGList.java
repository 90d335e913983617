/*
 * Caches images loaded from chunk files and draws them, keyed by an int that puts a sheet index
 * (or a sheet name's hashCode) above bit 16 and an image ID below. Every draw or prepare call
 * first looks the key up with Search. On a miss it opens the sheet's chunk file through msr, and
 * loadImage appends the result to imgCache and marks the array for re-sorting. Search sorts lazily
 * and then binary-searches. initPNG must set msr before any call that can miss, and
 * releaseSomeImage evicts the entry whose getImage count is lowest.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MSR;

public class PNGList {
    public static final int IMG_TITLE = 0;
    public static final int IMG_GAME = 1;
    public static final int IMG_GAMEBG = 2;
    public static final int IMG_UI = 3;
    public static final int IMG_CMDUI = 4;
    public static final int IMG_SKILLUI = 5;
    public static final int IMG_MONINFO = 6;
    public static final int IMG_EFFECT = 7;
    public static final int IMG_SELAREA = 8;
    public static final int IMG_CMDUI2 = 9;
    public static final int IMG_MASTERY = 10;
    public static final int IMG_RESULT = 11;
    public static final int IMG_TOWERINFO = 12;
    public static final int IMG_MENU = 13;
    public static final int IMG_INTRO = 14;
    public static final int IMG_LOADING = 15;
    public static final int IMG_ACHIEVE = 16;
    public static final int IMG_A_ICONS = 17;
    public static final int IMG_ITEMSHOP = 18;
    public static final int IMG_INTRO2 = 19;
    public static final int IMG_ENCYCLOPEDIA = 20;
    public static final int IMG_MONSTERS = 21;
    public static final int IMG_GIFT = 22;
    public static final int IMG_BANNER = 23;
    public static final int IMG_BUFFTEXT = 24;
    public static final int IMG_ENDING = 25;
    public static final int IMG_CHALLENGE = 26;
    public static final int IMG_TOWER_FIRE = 27;
    public static final int IMG_TOWER_CRYSTAL = 28;
    public static final int IMG_LOGIN = 29;
    public static final int IMG_MASTERY_ICON = 30;
    public static final int IMG_ENCYCLOPEDIA_TEXT = 31;
    public static final int IMG_TOWERINFO_TEXT = 32;
    public static final int IMG_NEW = 33;
    /**
     * Starting length of imgCache, used both at construction and when removeAllElements rebuilds
     * the array.
     */
    static int INITIAL_SIZE = 50;
    /**
     * Chunk file names indexed by the IMG_ constants above, so gStrMSR[IMG_EFFECT] is the sheet
     * that type 7 loads from.
     */
    public static final String[] gStrMSR = {"imgTitle", "imgGame", "imgGameBG", "imgUI", "imgCmdUI", "imgSkillUI", "imgMonInfo", "imgEffect", "imgArea", "imgCmdUI2", "imgMastery", "imgResult", "imgTowerInfo", "imgMenu", "imgIntro", "imgLoading", "imgAchieve", "imgAchieveIcons", "imgItemShop", "imgIntro2", "imgEncyclopedia", "imgMonsters", "imgGift", "imgBanner", "imgBuffText", "imgEnding", "imgChallenge", "Tower_Fire", "crystalfire", "Login", "imgMasteryIcon", "imgEncyclopedaText", "imgTowerInfoText", "imgNew"};
    /**
     * Slots 0 to nCacheSize-1 hold live entries and the rest are null; once sorted, keys run in
     * descending order.
     */
    _img[] imgCache = new _img[INITIAL_SIZE];
    int nCacheSize = 0;
    /**
     * Set whenever an entry is appended, because appending breaks the sort order; cleared by
     * Search after it re-sorts.
     */
    boolean bSortRequired = false;
    public MSR msr;

    /**
     * One cache entry that pairs a packed key with its image and counts how often the image was
     * fetched.
     */
    class _img {
        private Image img;
        public int dwKey;
        /**
         * Incremented on every getImage call; releaseSomeImage uses it to choose which entry to
         * evict.
         */
        int nUsed;

        _img(int dwKey, Image img) {
            this.img = img;
            this.dwKey = dwKey;
            this.nUsed = 0;
        }

        Image getImage() {
            this.nUsed++;
            return this.img;
        }

        /**
         * Images with bRetain set are kept alive, but the entry always drops its reference, so the
         * entry is unusable after this call.
         */
        void free() {
            if (this.img != null && !this.img.bRetain) {
                this.img.free();
            }
            this.img = null;
        }
    }

    void initPNG(MSR _msr) {
        this.msr = _msr;
    }

    /**
     * Appends at nCacheSize, growing the array once only one free slot is left; a 50-slot array
     * holding 49 entries becomes 99 slots long.
     */
    void addElement(_img obj) {
        try {
            if (this.nCacheSize == this.imgCache.length - 1) {
                _img[] tmp = new _img[(this.nCacheSize + 50)];
                System.arraycopy(this.imgCache, 0, tmp, 0, this.nCacheSize);
                this.imgCache = tmp;
            }
            _img[] cache = this.imgCache;
            int index = this.nCacheSize;
            this.nCacheSize = index + 1;
            cache[index] = obj;
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    void releaseImage(int nType, int nImageID) {
        // Packs the key the same way as prepareImages; nType 7 with image 3 gives (7 << 16) | 3 =
        // 458755. A miss makes Search return -1, so nothing is removed.
        removeElementAt(Search((nType << 16) | nImageID));
    }

    void releaseImage(String strMSR, int nImageID) {
        removeElementAt(Search((strMSR.hashCode() << 16) | nImageID));
    }

    /**
     * Shifts every later slot down by one, so a sorted cache stays sorted and bSortRequired is not
     * set; a negative index, as from a failed Search, does nothing.
     */
    void removeElementAt(int nIndex) {
        if (nIndex >= 0) {
            this.imgCache[nIndex].free();
            System.arraycopy(this.imgCache, nIndex + 1, this.imgCache, nIndex, (this.imgCache.length - nIndex) - 1);
            this.imgCache[this.nCacheSize - 1] = null;
            this.nCacheSize--;
        }
    }

    /**
     * Frees every non-null slot across the whole array, then replaces it with a fresh array of
     * INITIAL_SIZE slots.
     */
    public void removeAllElements() {
        for (int i = 0; i < this.imgCache.length; i++) {
            if (this.imgCache[i] != null) {
                this.imgCache[i].free();
            }
        }
        this.imgCache = new _img[INITIAL_SIZE];
        this.nCacheSize = 0;
    }

    // Sorts the cache by key in descending order
    private void qksort(int ilo, int ihi) {
        // Three-way partition: keys greater than the pivot are gathered from ilo up to ieq-1, keys
        // equal to it follow, and smaller keys end up past uhi; only the outer two ranges recurse.
        if (ilo < ihi) {
            int pivot = this.imgCache[(ilo + ihi) >> 1].dwKey;
            int ieq = ilo;
            int ulo = ilo;
            int uhi = ihi;
            while (ulo <= uhi) {
                if (this.imgCache[uhi].dwKey >= pivot) {
                    _img tempEntry = this.imgCache[ulo];
                    this.imgCache[ulo] = this.imgCache[uhi];
                    this.imgCache[uhi] = tempEntry;
                    if (this.imgCache[ulo].dwKey <= pivot) {
                        ulo++;
                    } else {
                        _img tempEntry2 = this.imgCache[ieq];
                        this.imgCache[ieq] = this.imgCache[ulo];
                        this.imgCache[ulo] = tempEntry2;
                        ieq++;
                        ulo++;
                    }
                } else {
                    uhi--;
                }
            }
            qksort(ilo, ieq - 1);
            qksort(uhi + 1, ihi);
        }
    }

    /**
     * Returns the slot index for dwKey, or -1 if it is absent or the cache is empty.
     */
    int Search(int dwKey) {
        if (this.nCacheSize != 0) {
            // With fewer than eight entries a linear scan is used, so the sort order does not
            // matter and no sort is done.
            if (this.nCacheSize < 8) {
                for (int i = 0; i < this.nCacheSize; i++) {
                    if (this.imgCache[i].dwKey == dwKey) {
                        return i;
                    }
                }
                return -1;
            }
            if (this.bSortRequired) {
                qksort(0, this.nCacheSize - 1);
                this.bSortRequired = false;
            }
            // Binary search over keys sorted in descending order, so a middle key smaller than
            // dwKey sends the search left; for keys [30, 20, 10] and dwKey 10, ieq goes 1 then 2.
            int ieq = 0;
            int ilo = 0;
            int ihi = this.nCacheSize - 1;
            do {
                ieq = (ilo + ihi) >> 1;
                int tmpKey = this.imgCache[ieq].dwKey;
                if (tmpKey == dwKey) {
                    return ieq;
                }
                if (tmpKey < dwKey) {
                    ihi = ieq - 1;
                } else {
                    ilo = ieq + 1;
                }
            } while (ilo <= ihi);
            return -1;
        }
        return -1;
    }

    void memoryControl() {
    }

    /**
     * Returns false only when the cache is empty, so a caller can keep calling until nothing is
     * left.
     */
    public boolean releaseSomeImage() {
        if (this.nCacheSize != 0) {
            // Only an entry with nUsed below 65535 can be picked; if none qualify, nothing is
            // removed but true is still returned.
            int nMin = 65535;
            int nIndex = -1;
            for (int i = 0; i < this.nCacheSize; i++) {
                _img img = this.imgCache[i];
                if (nMin > img.nUsed) {
                    nIndex = i;
                    nMin = img.nUsed;
                }
            }
            if (nIndex >= 0) {
                removeElementAt(nIndex);
                System.gc();
            }
            return true;
        }
        return false;
    }

    /**
     * When loading throws OutOfMemoryError or ArrayIndexOutOfBoundsException, img stays null and a
     * null entry is still cached under dwKey.
     */
    Image loadImage(MSR msr, int nIndex, int dwKey) {
        Image img = null;
        try {
            img = msr.loadChunkImage(nIndex);
        } catch (OutOfMemoryError e) {
        } catch (ArrayIndexOutOfBoundsException e2) {
        }
        addElement(new _img(dwKey, img));
        // The new entry sits at the end of the array, out of descending order, so the next Search
        // with eight or more entries re-sorts first.
        this.bSortRequired = true;
        return img;
    }

    void storeImage(int dwKey, Image img) {
        addElement(new _img(dwKey, img));
        this.bSortRequired = true;
    }

    public void releaseAllImage() {
        removeAllElements();
        this.msr.closeChunkFile();
        System.gc();
    }

    /**
     * Returns false only when dwKey is not cached; a cached entry is drawn through getImage, which
     * also raises its use count.
     */
    boolean drawCachedImage(Graphics g, int dwKey, int x, int y, int anchor) {
        int nIndex = Search(dwKey);
        if (nIndex >= 0) {
            g.drawImage(this.imgCache[nIndex].getImage(), x, y, anchor);
            return true;
        }
        return false;
    }

    boolean drawCachedImageFlipH(Graphics g, int dwKey, int x, int y, int anchor) {
        int nIndex = Search(dwKey);
        if (nIndex >= 0) {
            g.drawImageFlipH(this.imgCache[nIndex].getImage(), x, y, anchor);
            return true;
        }
        return false;
    }

    boolean drawCachedImageFlipV(Graphics g, int dwKey, int x, int y, int anchor) {
        int nIndex = Search(dwKey);
        if (nIndex >= 0) {
            g.drawImageFlipV(this.imgCache[nIndex].getImage(), x, y, anchor);
            return true;
        }
        return false;
    }

    boolean drawCachedImageScaled2(Graphics g, int dwKey, int x, int y, int forcedWidth, int forcedHeight, int anchor) {
        int nIndex = Search(dwKey);
        if (nIndex >= 0) {
            Image img = this.imgCache[nIndex].getImage();
            if (img != null) {
                img.forceSize(forcedWidth, forcedHeight);
                img.drawScaled(g, x, y, anchor);
            }
            return true;
        }
        return false;
    }

    boolean drawCachedImageScaled(Graphics g, int dwKey, int x, int y, int forcedWidth, int forcedHeight, int anchor) {
        int nIndex = Search(dwKey);
        if (nIndex >= 0) {
            Image img = this.imgCache[nIndex].getImage();
            if (img != null) {
                img.forceSize(forcedWidth, forcedHeight);
                img.drawScaled(g, x, y, anchor);
            }
            return true;
        }
        return false;
    }

    boolean drawCachedImageRot(Graphics g, int dwKey, int x, int y, int degrees, int anchor) {
        int nIndex = Search(dwKey);
        if (nIndex >= 0) {
            Image img = this.imgCache[nIndex].getImage();
            if (img != null) img.drawRotate(g, x, y, degrees, anchor);
            return true;
        }
        return false;
    }

    boolean drawCachedImageRotClip(Graphics g, int dwKey, int x, int y, int degrees, int anchor, int nLength, int nStartX, int nStartY) {
        int nIndex = Search(dwKey);
        if (nIndex >= 0) {
            Image img = this.imgCache[nIndex].getImage();
            if (img != null) img.drawRotateClip(g, x, y, degrees, anchor, nLength, nStartX, nStartY);
            return true;
        }
        return false;
    }

    /**
     * Returns null both on a miss and for a cached entry whose load failed; the caller tells the
     * two apart with Search.
     */
    Image loadCachedImage(int dwKey) {
        int nIndex = Search(dwKey);
        if (nIndex >= 0) {
            return this.imgCache[nIndex].getImage();
        }
        return null;
    }

    public Image prepareImages(int nType, int nImageID) {
        int dwKey = (nType << 16) | nImageID;
        Image img = loadCachedImage(dwKey);
        // The extra Search means a key already cached with a null image is not loaded again.
        if (img == null && Search(dwKey) < 0) {
            try {
                this.msr.openChunkFile(gStrMSR[nType]);
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.d("kikoTest", "ArrayIndexOutOfBoundsException gStrMSR[nType] = " + gStrMSR[nType] + "");
            }
            img = loadImage(this.msr, nImageID, dwKey);
        }
        return img;
    }

    public Image prepareImages(String strMSR, int nImageID) {
        int dwKey = (strMSR.hashCode() << 16) | nImageID;
        Image img = loadCachedImage(dwKey);
        if (img == null && Search(dwKey) < 0) {
            this.msr.openChunkFile(strMSR);
            img = loadImage(this.msr, nImageID, dwKey);
        }
        return img;
    }

    public void drawGeneralImage(Graphics g, int nType, int nImageID, int x, int y) {
        // Delegates with the fixed anchor value 20.
        drawGeneralImage(g, nType, nImageID, x, y, 20);
    }

    public void drawGeneralImage(Graphics g, int nType, int nImageID, int x, int y, int anchor) {
        int dwKey = (nType << 16) | nImageID;
        if (!drawCachedImage(g, dwKey, x, y, anchor)) {
            // Opens the sheet chunk file before loadImage, because loadImage reads chunk nImageID
            // from whichever file msr has open.
            this.msr.openChunkFile(gStrMSR[nType]);
            g.drawImage(loadImage(this.msr, nImageID, dwKey), x, y, anchor);
        }
    }

    public void drawGeneralImage(Graphics g, String strMSR, int nImageID, int x, int y, int anchor) {
        // Keys by the sheet name's hashCode shifted left 16 bits, so image IDs above 0xFFFF would
        // overlap the name bits.
        int dwKey = (strMSR.hashCode() << 16) | nImageID;
        if (!drawCachedImage(g, dwKey, x, y, anchor)) {
            this.msr.openChunkFile(strMSR);
            g.drawImage(loadImage(this.msr, nImageID, dwKey), x, y, anchor);
        }
    }

    public void drawGeneralImageFlipH(Graphics g, int nType, int nImageID, int x, int y) {
        // Delegates with the fixed anchor value 20.
        drawGeneralImageFlipH(g, nType, nImageID, x, y, 20);
    }

    public void drawGeneralImageFlipH(Graphics g, int nType, int nImageID, int x, int y, int anchor) {
        int dwKey = (nType << 16) | nImageID;
        if (!drawCachedImageFlipH(g, dwKey, x, y, anchor)) {
            this.msr.openChunkFile(gStrMSR[nType]);
            g.drawImageFlipH(loadImage(this.msr, nImageID, dwKey), x, y, anchor);
        }
    }

    public void drawGeneralImageFlipV(Graphics g, int nType, int nImageID, int x, int y, int anchor) {
        int dwKey = (nType << 16) | nImageID;
        if (!drawCachedImageFlipV(g, dwKey, x, y, anchor)) {
            this.msr.openChunkFile(gStrMSR[nType]);
            g.drawImageFlipV(loadImage(this.msr, nImageID, dwKey), x, y, anchor);
        }
    }

    public void drawGeneralImageScaled(Graphics g, Image img, int x, int y, int forcedWidth, int forcedHeight, int anchor) {
        if (img != null) {
            img.forceSize(forcedWidth, forcedHeight);
            img.drawScaled(g, x, y, anchor);
        }
    }

    /**
     * Scales the image to forcedWidth by forcedHeight before drawing it, whether it came from the
     * cache or from a fresh load.
     */
    public void drawGeneralImageScaled(Graphics g, int nType, int nImageID, int x, int y, int forcedWidth, int forcedHeight, int anchor) {
        int dwKey = (nType << 16) | nImageID;
        if (!drawCachedImageScaled(g, dwKey, x, y, forcedWidth, forcedHeight, anchor)) {
            this.msr.openChunkFile(gStrMSR[nType]);
            Image img = loadImage(this.msr, nImageID, dwKey);
            // loadImage returns null when the load fails; nothing is drawn then.
            if (img != null) {
                img.forceSize(forcedWidth, forcedHeight);
                img.drawScaled(g, x, y, anchor);
            }
        }
    }

    public void drawGeneralImageScaled(Graphics g, String strMSR, int nImageID, int x, int y, int forcedWidth, int forcedHeight, int anchor) {
        int dwKey = (strMSR.hashCode() << 16) | nImageID;
        if (!drawCachedImageScaled(g, dwKey, x, y, forcedWidth, forcedHeight, anchor)) {
            this.msr.openChunkFile(strMSR);
            Image img = loadImage(this.msr, nImageID, dwKey);
            if (img != null) {
                img.forceSize(forcedWidth, forcedHeight);
                img.drawScaled(g, x, y, anchor);
            }
        }
    }

    public void drawGeneralImageRot(Graphics g, int nType, int nImageID, int x, int y, int degrees, int anchor) {
        int dwKey = (nType << 16) | nImageID;
        if (!drawCachedImageRot(g, dwKey, x, y, degrees, anchor)) {
            this.msr.openChunkFile(gStrMSR[nType]);
            Image img = loadImage(this.msr, nImageID, dwKey);
            if (img != null) img.drawRotate(g, x, y, degrees, anchor);
        }
    }

    public void drawGeneralImageRotClip(Graphics g, int nType, int nImageID, int x, int y, int degrees, int anchor, int nLength, int nStartX, int nStartY) {
        int dwKey = (nType << 16) | nImageID;
        if (!drawCachedImageRotClip(g, dwKey, x, y, degrees, anchor, nLength, nStartX, nStartY)) {
            this.msr.openChunkFile(gStrMSR[nType]);
            Image img = loadImage(this.msr, nImageID, dwKey);
            if (img != null) img.drawRotateClip(g, x, y, degrees, anchor, nLength, nStartX, nStartY);
        }
    }
}
