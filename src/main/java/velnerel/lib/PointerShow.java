/*
 * Draws an animated touch marker on a Canvas. setParam stores the pointer position and pressure,
 * simpleDraw fades an alpha in or out and draws four counter-rotating arcs, and drawSpark spawns
 * particles on a ring and pulls them toward the pointer. Both draw calls share one Paint, so the
 * colour and alpha simpleDraw leaves behind also colour the sparks. Sizes are divided by
 * GameView.rX and rY to scale them.
 */
package velnerel.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.FloatMath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class PointerShow 
{	

	Random	rnd = new Random();
	float  tx = 0;
	float ty = 0;
	float pressure = 0;
	int nAlpha = 0;
	Paint sfx;
	/**
	 * Grows by 15 per simpleDraw call and sets the arc start angles in degrees.
	 */
	float tick = 0;
	
	public PointerShow(){
		sfx = new Paint(Paint.ANTI_ALIAS_FLAG);
		sfx.setStrokeWidth( 2/GameView.rX );
		sfx.setColor( 0xFFffd900 );
		pts = new ArrayList<paticle>(10);
		sfx.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * While pressed, alpha climbs 0, 127, 191, 223 and on toward 255; once released it halves each
	 * frame (223, 111, 55, ...) and drawing stops when it reaches 0.
	 */
	void simpleDraw(Canvas g)
	{
		float dx = 20/GameView.rX;
		float dy = 20/GameView.rY;
		
		if( pressure ==0 )
		{
			if(nAlpha==0) return;
			nAlpha/= 2;
		}
		else
		{
			nAlpha = Math.min( 255, (nAlpha+255)/2);
		}
		
		tick+=15;
		sfx.setARGB(nAlpha, 255, 255, 255);
		RectF rc = new RectF(tx-dx, ty-dy, tx+dx, ty+dy);
		g.drawArc(rc, tick*2, 180, false, sfx);
		
		sfx.setARGB(nAlpha, 0, 0, 0);
		rc.inset(4/GameView.rX, 4/GameView.rY);
		g.drawArc(rc, -tick, 180, false, sfx);
		
		rc.inset(8/GameView.rX, 8/GameView.rY);
		sfx.setARGB(nAlpha, 255, 255, 255);		
		g.drawArc(rc, (float) (tick*0.5), 180, true, sfx);
		
		sfx.setARGB(nAlpha, 0, 0, 0);
		rc.inset(2/GameView.rX, 2/GameView.rY);
		g.drawArc(rc, (float) (-tick*0.3), 180, true, sfx);
	}
	
	/**
	 * Adds one spark per whole or partial 10 of pressure, e.g. pressure 25 adds 3; each particle
	 * moves for 6 calls and is drawn as a dot and removed on the 7th.
	 */
	void drawSpark(Canvas g) 
	{
		for(int i=0;i<pressure/10;i++) 
			addSpark();
		
		Iterator<paticle> it = pts.iterator();
		while(it.hasNext()) 
		{
			paticle pt = it.next();
			float dx = tx - pt.x;
			float dy = ty -pt.y;
			
			float r = dx*dx + dy*dy;
			if( pt.tick++>5) 
			{
				g.drawOval( new RectF(pt.x-4, pt.y-4, pt.x+4, pt.y+4), sfx);
				it.remove();
				continue;
			}
			// pull the particle toward the pointer, stronger when closer
			float l =  FloatMath.sqrt(r);
			// r is the squared distance, so the force falls with the square of the distance, and
			// dividing by l turns dx, dy into a unit direction.
			float f =  (float) (9.8*pressure/r);
			
			pt.vx += f/l*dx;
			pt.vy += f/l*dy;
			
			pt.x+=pt.vx;
			pt.y+=pt.vy;
			g.drawLine(  pt.x-pt.vx, pt.y-pt.vy, pt.x, pt.y, sfx );
		}
	}
	
	ArrayList<paticle>	pts;
	/**
	 * Places the new particle at a random angle on a ring of 20 scaled units around the pointer.
	 */
	void addSpark()
	{
		float x = tx;
		float y = ty;
		float a =	(float) (rnd.nextFloat()*2*3.141595);
		x +=  FloatMath.cos(a)*20/GameView.rX;
		y +=  FloatMath.sin(a)*20/GameView.rY;
		pts.add(new paticle( x, y ));
	}
	
	/**
	 * Position, velocity and age in drawSpark calls of one spark.
	 */
	class paticle
	{
		public paticle(float x2, float y2) {
			this.x = x2;
			this.y = y2;
			vy = 0;
			vx=0;
			tick = 0;
		}
		
		float x,y;
		float vx,vy;
		int tick;
	}
		
	/**
	 * A pressure of 0 makes simpleDraw fade the marker out and drawSpark add no sparks.
	 */
	void setParam(float tx, float ty,  float pressure) 
	{	
		this.tx = tx;
		this.ty = ty;
		this.pressure = pressure;
	}
}
