/*
 * Draws an animated splash each frame: bold white text and four translucent bars that swing open
 * from a pivot, then a flipped, squashed copy of both, darkened by a gradient. The clock starts at
 * the first draw after construction or reset(), and bar angles come from elapsed time, so any
 * frame rate works.
 */
package velnerel.lib;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.SystemClock;

import velnerel.game.ToyZ_Google.Ctrl;

public class IntroVelnerel extends Ctrl {
	float fBarSize;
	int tick=0;
	long tStartTime = -1;
	
	int rgbBar[] = {0xEDF0F9,0x8DF4E9,0x04D2FC,0x0463BC};
	float rBar[] = {0.6f, 0.8f,1,1};
	float degBar[] = {+10, +55,+90,+120};

	public void reset() {
		tStartTime = -1;
	}
	
	public IntroVelnerel( ) {
	}
	
	@Override
	public void draw(Graphics g) {
		long tCurTime = SystemClock.uptimeMillis();
		if(tStartTime == -1)
			tStartTime = tCurTime;
			
		// One tick every 30 ms; for example, 900 ms after the first frame, tick is 30.
		tick = (int) ( tCurTime - tStartTime)/30;

		g.clear(0);

		float rx = x+w*0.3f;
		float ry = y+h*0.5f;
		float fs=w/9.0f;
		fBarSize = (fs*1.25f);
		
		float ox = rx - w*0.1f;
		float oy = ry + fBarSize*0.35f;
		g.setFontSize(fs);
		g.setFontColor(0xffffff, 0xffffffff);
		g.fnt_paint.setFakeBoldText(true);
		g.drawString("VelneRel", rx, oy+fBarSize*0.15f,  36);

		for (int i=0; i<4; i++) {
			this.drawBar(g, i, ox, oy);
		}

		//reflection
		g.save();
		// Flips and halves the y axis about the line oy+10, so the repeated calls below draw the
		// reflection; the gradient rectangle is drawn in these coordinates too, so it lands on the
		// mirrored copy.
		g.scale(1, -0.5f,0, oy+10);
		{
			g.drawString("VelneRel", rx, oy+fBarSize*0.15f,  36);
	
			for (int i=0; i<4; i++) {
				this.drawBar(g, i, ox, oy);
			}
		}
		g.fnt_paint.setFakeBoldText(false);
		LinearGradient linear = new LinearGradient (0,oy-fBarSize-1,0, oy+10,0xff000000, 0x80000000,Shader.TileMode.CLAMP);
		g.default_paint.setShader(linear);
		g.drawRect(0,oy-fBarSize-1, w,oy+10,g.default_paint);
		g.default_paint.setShader(null);
		g.restore();
		
		g.fnt_paint.setFakeBoldText(false);
	}

	private void drawBar(Graphics g, int nIndex, float ox, float oy) {
		g.save();
		g.setColor(0x80000000|rgbBar[nIndex]);
		g.translate(ox, oy);
		// Bar i turns (i+1) degrees per tick and stops at degBar[i]; at tick 30, bar 0 has been
		// held at 10 since tick 10, and bar 3 has just reached 120.
		float deg = (float) (tick*(nIndex+1));
		g.rotate( -Math.min(deg,  degBar[nIndex]));
		g.drawRect(0,-fBarSize*0.125f,fBarSize*rBar[nIndex],fBarSize*0.125f,g.default_paint);
		g.restore();
	}
}
