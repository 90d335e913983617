/*
 * Plays a timed ending scroll. prepare records that the ending was reached in theRMS and stamps
 * the start time. draw derives a scroll value from the elapsed time: it fades the screen in over
 * the first 255 units, then moves seven images upward behind a clip above the footer. Once the
 * scroll completes, bEnd lets any press send scene 999.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlEnding extends CtrlScene
{
	Image imgCopyright = null;
	int[] nScrollYpos;
	int nDisappearYpos;
	long tAni;
	boolean bEnd;
	
	public CtrlEnding()
	{
		nScrollYpos = new int[] { 0, -150, -300, -450, -600, -750, -900 };
		nDisappearYpos = 0;
		tAni = 0L;
		bEnd = false;
	}
	
	@Override void prepare()
	{
		removeAllChild();
		
		// The constructor's offsets are replaced: i=0 gives -180 and i=6 gives -1260.
		for (int i = 0; i < 7; i++)
			nScrollYpos[i] = -((i+1))*180;
		
		{	//엔딩 확인 처리
			// If the first open succeeds the record is left untouched; otherwise the record is
			// opened with true and 1004 is written.
			if(theRMS.open(def.strEnding,false))
			{
				theRMS.close();
			}else
			{
				if(theRMS.open(def.strEnding,true))
				{
					theRMS.writeInt(1004);
					theRMS.close();
				}
			}
		}
		
		imgCopyright = png.prepareImages(25, 1);
		nDisappearYpos = (int)(GameView.ASH - imgCopyright.getHeight());
		
		setBounds(0, 0, GameView.ASW, GameView.ASH);
		bClipping = false;
		tAni = System.currentTimeMillis();
		bEnd = false;
	}
	
	@Override public void draw(Graphics g)
	{
		g.setColor(0x808080);
		g.fillRect(0, 0, GameView.ASW, GameView.ASH);
		
		int nT = (int)(System.currentTimeMillis() - tAni);
		int nM = 1555;
		// Grows linearly to 1555 over 35000 ms; for example, 17500 ms gives 777. The long cast
		// keeps nT*1555 from overflowing int.
		int scrollX = (int)((long)nT * nM / 35000);
		if (scrollX > nM)
		{
			bEnd = true;
			scrollX = nM;
		}
		int nS;
		// The first 255 units are fade only. After that, images rise by scrollX-255, so at 1555
		// image 6 sits at -1260+1300 = 40.
		if (scrollX > 255) nS = -(scrollX - 255);
			  else   nS = 0;
		
		png.drawGeneralImage(g, 25, 0, 0, 0);
		
		
		g.reserveClip();
		g.clipRect(x, y, GameView.ASW, nDisappearYpos-10);
		for (int i = 0; i < 7; i++)
		{
			// An image is drawn only while its top is above the footer line; the clip cuts it off
			// 10 pixels above that line.
			if (nScrollYpos[i] + nS*-1 < nDisappearYpos)
				png.drawGeneralImage(g, 25, i + 3, GameView.cx, nS*-1 + nScrollYpos[i], 17);
		}
		g.recoverClip();
		
		png.drawGeneralImage(g, 25, 2, GameView.cx, nDisappearYpos, 17);
		
		super.draw(g);
		
		// Darkening 255-scrollX fades from black to clear as scrollX goes from 0 to 255.
		if (scrollX <= 255) g.darkenRect(0, 0, GameView.ASW, GameView.ASH, 255 - scrollX);
		
		
		procNotification();
	}
	
	@Override public boolean onPressed(int px, int py)
	{
		if (bEnd) 
		{
			nNotificationID = 999;
			return true;
		}
		return super.onPressed(px, py);
	}
	
	
	@Override public void procNotification()
	{
		if (nNotificationID == -1) return;
		
		theCommon.nScene = nNotificationID;
		nNotificationID = -1;
	}
}
