/*
 * An enemy wolf whose constructor sets its size, motion index and attack frame, and whose draw
 * advances along its path each frame before handling its state. Dying units either end with the
 * motion or show a grayscale corpse that fades out until tDisappear. Fighting units stop and hit
 * their target once per pass through nAtkFrame, and resume moving after the animation ends once
 * the target is gone or out of health. Otherwise the motion row is chosen from the heading angle.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.MMR;

public class Unit_Wolf extends Unit{
	public Unit_Wolf(){
		UNIT_WIDTH = 35;UNIT_HEIGHT = 36;
		SetScale();
		motionIndex = MMR.MMRIDX_WOLF;
		nAtkFrame = 1;
	}
	
	int OFFSET = 0;
	
	@Override
	void attack(){
		if(!bFreeze){
			pMotion.setMotion(OFFSET+3, nMotionDelay);
			// Damage lands only on frame nAtkFrame; the flag is cleared on other frames so each
			// pass hits once.
			if(pMotion.nCurFrame!=nAtkFrame){
				bBeatingFlag = false;
				return;
			}
			if(bBeatingFlag==false){
				bBeatingFlag = true;
				if(atkTargetedUnit!=null){
					if(atkTargetedUnit.damaged(this)){
						atkTargetedUnit = null;
					}
				}
			}
		}
	}
	
	@Override
	void draw(Graphics g){
		findPath();
		if(nState==UNIT_DYING){
			if(tDisappear<WorldTimer.getTime()){
				nState = UNIT_DEAD;
				return;
			}
			bLeft = nCurAngle>180?true:false;
			pMotion.setLoop(false);
			// Dragon-indexed units use row 3 and end with the motion; all others use row 4 and
			// leave a grayscale corpse after it.
			if(motionIndex==MMR.MMRIDX_DRAGON){
				pMotion.setMotion(OFFSET+3, nMotionDelay);
				if(pMotion.isEnd()){
					nState = UNIT_DEAD;
					return;
				}else{
					if(bLeft)
						pMotion.drawFlipH(g,x,y);
					else
						pMotion.draw(g,x,y);
					Y = y;
					return;
				}
			}else{
				pMotion.setMotion(OFFSET+4, nMotionDelay);
				if(pMotion.isEnd()){
					long nT = tDisappear-WorldTimer.getTime();
					// During the last second the alpha falls linearly, so 500 ms left gives
					// 255*500/1000 = 127.
					if(nT>0&&nT<1000){
						g.setAlpha((int)(255*nT/1000));
					}
					
					
					g.setCopyPaintGrayscale();
						if(bLeft)pMotion.drawFlipH(g,x,y);
						else pMotion.draw(g,x,y);
						Y = y;
						
					g.resetColorFillter();
					g.setAlpha(255);
					return;
				}
			}
		}else if(nState==UNIT_FIGHT){
			if(atkTargetedUnit==null){
				bBeatingFlag = false;
				// Movement resumes only after the current animation finishes, so an attack swing
				// is not cut short.
				if(pMotion.isEnd()){
					nState = UNIT_MOVE;
					gogo();
				}
			}else if(atkTargetedUnit!=null && atkTargetedUnit.nCurHealth<=0){
				bBeatingFlag = false;
				if(pMotion.isEnd()){
					nState = UNIT_MOVE;
					gogo();
				}
			}else{
				stop();
				if(atkTargetedUnit!=null){bLeft = atkTargetedUnit.x<x?true:false;}
				attack();
			}
		}else{
			int nA = nCurAngle;
			bLeft = false;
			// Angles 45–134 use row 2, 135–224 row 0, 225–314 row 2 mirrored, and all others row
			// 1; for example, 270 gives row 2 flipped.
			if(nA>=45 && nA<315){
				if(nA<135)pMotion.setMotion(OFFSET+2, nMotionDelay);
				else if(nA<225)pMotion.setMotion(OFFSET+0, nMotionDelay);
				else if(nA<315){
					bLeft = true;
					pMotion.setMotion(OFFSET+2, nMotionDelay);
				}
			}else{
				pMotion.setMotion(OFFSET+1, nMotionDelay);
				
			}
			
			if(nState==UNIT_MOVE && atkTargetedUnit==null){
				gogo();
			}
		}
		if(bLeft)pMotion.drawFlipH(g,x,y);
		else pMotion.draw(g,x,y);
		drawHealthBar(g);
		
		Y = y;
	}
}
