/*
 * Wraps an Android Bitmap together with a logical width and height that can differ from its pixel
 * size. Factory methods decode, crop, copy or capture bitmaps, and forceSize and its helpers
 * change the logical size. Each draw method converts its position by dividing by g.rX and g.rY,
 * shifts the top-left corner according to the anchor bits, and draws under its own matrix, with
 * save and restore around every draw so the caller's Graphics state is put back afterwards.
 */
package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

// anchor bits: 8 right, 1 horizontal center, 32 bottom, 2 vertical center
public class Image {
	/**
	 * Null when decoding failed; recycled by free.
	 */
	public Bitmap bmp;
	/**
	 * Logical drawing size in floats; decoders set it from the bitmap, and forceSize can change it
	 * without touching the pixels.
	 */
	float width;
	float height;
	public boolean bRetain;

	public Image(){
		bmp = null;
		width = 0;
		height = 0;
		bRetain = false;
	}

	/**
	 * The bitmap is recycled but the field is not cleared, so the image must not be drawn
	 * afterwards.
	 */
	public void free(){
		if(bmp != null)
			bmp.recycle();
	}

	/**
	 * If decoding fails or runs out of memory, the image is returned with a null bmp and zero
	 * size, so callers must check bmp.
	 */
	public static Image createImage(byte b[], int nOffset, int nSize){
		Image img = new Image();
		try{
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Purgeable bitmaps let the system reclaim their pixel memory; dithering applies when
			// the decoded format has fewer colors than the source.
			option.inPurgeable = true;
			option.inDither = true;

			img.bmp = BitmapFactory.decodeByteArray(b, nOffset, nSize, option);

			if(img.bmp != null){
				img.width = img.bmp.getWidth();
				img.height = img.bmp.getHeight();
			}

		}catch(OutOfMemoryError o){
		}
		
		//TODO 이미지 로드시 오류 발생시 예외처리 필요
		if( img.bmp == null){
		}
		return img;
	}

	/**
	 * Blank ARGB_8888 bitmap whose logical size equals its pixel size.
	 */
	public static Image createImage(int nWidth, int nHeight){
		Image img = new Image();
		img.bmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		img.width = nWidth;
		img.height = nHeight;
		return img;
	}
	
	/**
	 * Copies src's pixels as an immutable bitmap but records the given size only as the logical
	 * size; the pixel size stays that of src.
	 */
	public static Image createSmartImage(Image src, int nWidth, int nHeight){
		Image img = new Image();
		img.bmp = src.bmp.copy(src.bmp.getConfig(), false);
		img.width = nWidth;
		img.height = nHeight;
		return img;
	}
	
	public static Image createImage(Image src, int nStartX, int nStartY, int nWidth, int nHeight){
		Image img = new Image();
		// Height is clipped to the bitmap's bottom edge: with a source height of 100, nStartY 80
		// and nHeight 50, it becomes 20. Width is not clipped.
		nHeight = Math.min(nHeight, src.bmp.getHeight() - nStartY);
		img.bmp = Bitmap.createBitmap(src.bmp, nStartX, nStartY, nWidth, nHeight);
		img.width = nWidth;
		img.height = nHeight;
		return img;
	}

	/**
	 * Logical coordinates are turned into back-buffer pixels with GameView.scaleX and scaleY, and
	 * the cropped region is resampled by g.rX and g.rY with filtering; the logical size is the
	 * result's pixel size.
	 */
	public static Image createImage(Graphics g,
			int x,
			int y,
			int width,
			int height){
		Image img = new Image();

		Matrix matrix = new Matrix();
		matrix.setScale(g.rX, g.rY);		

		img.bmp = Bitmap.createBitmap(g._bmp,
				(int)(x * GameView.scaleX),
				(int)(y * GameView.scaleY),
				(int)(width * GameView.scaleX),
				(int)(height * GameView.scaleY),
				matrix,
				true);

		img.width = img.bmp.getWidth();
		img.height = img.bmp.getHeight();

		return img;
	}

	/**
	 * The copy is mutable and ARGB_8888, but its width and height stay 0 until InitSize or
	 * forceSize is called.
	 */
	public Image copy(){
		Image img = new Image();
		img.bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		return img;
	}

	/**
	 * Returns null on an IOException. On success width and height stay 0 until InitSize or
	 * forceSize sets them.
	 */
	public static Image loadAssetsImg(String imgName)
	throws Exception
	{
		Image img = new Image();
		try{

			InputStream is = MSR.getInputStream(imgName);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inPurgeable = true;
			option.inDither = true;

			img.bmp = BitmapFactory.decodeStream(is, null, option);	
			if(is != null)
				is.close();

		}catch(IOException e){
			e.printStackTrace();
			img = null;
		}
		return img;
	}

	public Graphics getGraphics() {
		return new Graphics(bmp);
	}

	/**
	 * Starts from the pixel size. If both arguments are 0 or less that size is kept; if only one
	 * is positive the other side follows the aspect ratio, so a 200 x 100 bitmap with forceSize(0,
	 * 50) becomes 100 x 50.
	 */
	public void forceSize(int nWidth, int nHeight){
		width = bmp.getWidth();
		height = bmp.getHeight();

		if(nWidth > 0 || nHeight > 0){
			if(nWidth <= 0)
				forceHeight(nHeight);
			else if(nHeight <= 0)
				forceWidth(nWidth);
			else {
				width = nWidth;
				height = nHeight;
			}
		}
	}

	public void InitSize(){
		width = bmp.getWidth();
		height = bmp.getHeight();	
	}

	/**
	 * Float division keeps the ratio: for 200 x 100, forceWidth(50) gives height 50 / 200 * 100 =
	 * 25.
	 */
	public void forceWidth(int nWidth){
		height = nWidth / width * height;
		width = nWidth;
	}

	public void forceHeight(int nHeight){
		width = nHeight / height * width;
		height = nHeight;
	}

	public float getWidth(){
		return width;
	}

	public float getHeight(){
		return height;
	}

	/**
	 * The matrix is reset and set on g so the bitmap is drawn with an identity transform and the
	 * converted coordinates are not transformed again.
	 */
	public void drawImageFlipHScale(Graphics g, int x, int y, float nScale, int anchor){
		g.save();
		Matrix matrix = g.getMatrix();
		matrix.reset();
		g.setMatrix(matrix);

		final int _x = (int)(x / g.rX);
		final int _y = (int)(y / g.rY);

		float fWidth = width / g.rX;
		float fHeight = height / g.rY;

		int x_draw = _x;
		int y_draw = _y;

		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x_draw = (int) (_x - fWidth);
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x_draw = (int) (_x - fWidth / 2.0f);
		}

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y_draw = (int) (_y - fHeight);
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			y_draw = (int) (_y - fHeight / 2.0f);
		}

		// Translating by x_draw + width and then scaling x by -nScale mirrors the bitmap so it
		// extends leftward from that point; with nScale 1, x_draw 10 and width 64 it covers 10 to
		// 74.
		matrix.setTranslate(x_draw + width, y_draw);
		matrix.preScale(-nScale, nScale);

		g.drawBitmap(bmp, matrix, g.copy_paint);
		g.restore();
	}


	public void drawImageFlipHScale2(Graphics g, int x, int y, int nOriginalwidth, int nOriginalheigth,  float nScale, int anchor){
		g.save();
		Matrix matrix = g.getMatrix();
		matrix.reset();
		g.setMatrix(matrix);

		final int _x = (int)(x / g.rX);
		final int _y = (int)(y / g.rY);

		float fWidth = width / g.rX;
		float fHeight = height / g.rY;

		int x_draw = _x;
		int y_draw = _y;

		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x_draw = (int) (_x - fWidth);
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x_draw = (int) (_x - fWidth / 2.0f);
		}

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y_draw = (int) (_y - fHeight);
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			y_draw = (int) (_y - fHeight / 2.0f);
		}

		matrix.setTranslate(x_draw + width, y_draw);
		
		// Stretches the original pixel size to the converted logical size: fWidth 100 over
		// nOriginalwidth 50 gives a factor of 2.
		float fScaleX = fWidth / nOriginalwidth;
		float fScaleY = fHeight / nOriginalheigth;

		
		matrix.preScale(-fScaleX, fScaleY);

		g.drawBitmap(bmp, matrix, g.copy_paint);
		g.restore();
	}

	/**
	 * Stretches the whole bitmap into an fWidth x fHeight rectangle at the anchored corner.
	 */
	public void	drawScaled(Graphics g, float x, float y, int anchor){
		g.save();
		Matrix matrix = g.getMatrix();
		matrix.reset();
		g.setMatrix(matrix);

		x = x / g.rX;
		y = y / g.rY;

		float fWidth = width / g.rX;
		float fHeight = height / g.rY;

		float x_draw = x;
		float y_draw = y;

		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x_draw = x - fWidth;
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x_draw = x - fWidth / 2.0f;
		}

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y_draw = y - fHeight;
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			y_draw = y - fHeight / 2.0f;
		}

		RectF distRect = new RectF(x_draw, y_draw, x_draw + fWidth, y_draw + fHeight);

		g.drawBitmap(bmp, null, distRect, g.copy_paint);
		g.restore();
	}

	/**
	 * Rotates around the anchor point itself, not around the image center. Only the horizontal
	 * anchor bits are applied; y_draw stays at the given y.
	 */
	public void	drawRotateClip(Graphics g, float x, float y, float degrees, int anchor, int nLength, int nStartX, int nStartY){
		g.save();
		Matrix matrix = g.getMatrix();
		matrix.reset();

		float theTx = x / g.rX;
		float theTy = y / g.rY;

		float theOx = theTx;	//pivot
		float theOy = theTy;

		float fWidth = width / g.rX;
		float fHeight = height / g.rY;

		float x_draw = theTx;
		float y_draw = theTy;

		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x_draw = theTx - fWidth;
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x_draw = theTx - fWidth / 2.0f;
		}

		int nAddDegress = 0;
		// Adds 180 degrees and wraps into 0 to 360: 270 becomes 90. With nAddDegress at 0, both
		// branches below keep that angle.
		degrees = degrees + 180.0f;	//반전처리
		
		if(degrees >= 360.0f)
			degrees = degrees - 360.0f;
		
		float theDegress = 0.0f;
		if(degrees > 180.0f){
			theDegress = degrees + nAddDegress;
			if(theDegress >= 360.0f)
				theDegress = theDegress - 360.0f;
		}else{
			theDegress = degrees - nAddDegress;
			if(theDegress < 0.0f)
				theDegress = theDegress + 360.0f;
		}
		matrix.setRotate(theDegress, theOx, theOy);
		g.setMatrix(matrix);

        g.reserveClip();
		// Only a strip nLength units tall from the top edge is drawn, inside the reserveClip and
		// recoverClip pair.
		g.clipRect(x_draw, y_draw, (int)(x_draw + fWidth), (int)(y_draw + nLength));

		g.drawBitmap(bmp, x_draw, y_draw, g.copy_paint);

		g.recoverClip();

		g.restore();
	}

	/**
	 * Rotates the destination rectangle about its own center, so the image turns in place.
	 */
	public void	drawRotate(Graphics g, float x, float y, float degrees, int anchor){
		g.save();
		Matrix matrix = g.getMatrix();
		matrix.reset();

		x = x / g.rX;
		y = y / g.rY;

		float fWidth = width / g.rX;
		float fHeight = height / g.rY;

		float x_draw = x;
		float y_draw = y;

		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x_draw = x - fWidth;
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x_draw = x - fWidth / 2.0f;
		}

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y_draw = y - fHeight;
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			y_draw = y - fHeight / 2.0f;
		}

		RectF distRect = new RectF(x_draw, y_draw, x_draw + fWidth, y_draw + fHeight);
		matrix.postRotate(degrees,  (fWidth / 2.0f) + x_draw, (fHeight / 2.0f) + y_draw);

		g.setMatrix(matrix);
		g.drawBitmap(bmp, null, distRect, g.copy_paint);

		g.restore();
	}

	/**
	 * Draws the image stretched into the anchored rectangle under a fixed vertical skew.
	 */
	public void drawSkew(Graphics g, float x, float y, float degrees, int anchor){
		g.save();
		Matrix matrix = g.getMatrix();
		matrix.reset();

		x = x / g.rX;
		y = y / g.rY;

		float fWidth = width / g.rX;
		float fHeight = height / g.rY;

		float x_draw = x;
		float y_draw = y;

		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x_draw = x - fWidth;
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x_draw = x - fWidth / 2.0f;
		}

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y_draw = y - fHeight;
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			y_draw = y - fHeight / 2.0f;
		}

		RectF distRect = new RectF(x_draw, y_draw, x_draw + fWidth, y_draw + fHeight);

		// Skews about the origin, so y shifts by 0.05 times x: a point at x 200 moves down by 10.
		matrix.postSkew(0, 0.05f);
		g.setMatrix(matrix);
		g.drawBitmap(bmp, null, distRect, g.copy_paint);

		g.restore();
	}
}
