/*
 * Plays an airplane strike as a state machine that advances once per draw call. prepare loads
 * motion 44 into the plane motion m and into nine blast motions, then plays a sound. draw slides
 * the plane in from the right and plays its second clip. It then flashes the screen and chains
 * nine blasts around the target, starting each one when the previous blast reaches frame 1. After
 * the last blast ends, it frees motion 44's images and in state 4 damages every enemy unit on the
 * map once before going idle.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.mmr.MMR;
import velnerel.lib.mmr.Motion;

class SkillAirplane extends Skill {
    public SkillAirplane(Map map, MainApp app) {
        super(map);
        theApp = app;
    }
    
    @Override
    void prepare(){
        // Reset on every fire, so a repeated strike slides in from the right again and picks new
        // blast positions.
        nAddXpos = 300;
        bCheck = false;
        try
        {
            if (m != null)
            {
                m = null;
            }
            m = new Motion();
            m.initData(Ctrl.theMMR.load(44));
            m.setMotion(0, 10);
            
            for (int i=0; i<9; i++) {
                motion[i] = new Motion();
                motion[i].initData(Ctrl.theMMR.load(44));
            }
            
        } catch(Exception e) {
            System.out.println("Exception e:" + e);
        }
        Ctrl.theSound.playSound(8, false, 1);
    }
    
    @Override
    void draw(Graphics g){
        int i;
        
        if (nState == 0)
        {
            return;
        }
        
        if (nState == 1)
        {
            m.draw(g, x+nAddXpos, y-50);
            
            // The offset steps 300, 240, 180, 120, 60, 0, so the switch happens on the fifth draw.
            // The exact == 0 test relies on the start being a multiple of 60.
            nAddXpos -= 60;
            if (nAddXpos == 0) {
                m.setMotion(1, 10);
                nState = 2;
            }
        }
        else if (nState == 2) {
            m.draw(g, x, y-50);
            if (m.isEnd())
            {
                nState = 3;
                motion[0].setMotion(2, 1);
            }
        } else if (nState == 3) {
            g.setAlpha(64);
            // The flash colour alternates between red and yellow with the parity of the first
            // blast's current frame.
            g.setColor(clr[motion[0].nCurFrame%2]);
            g.fillRect(0, 0, GameView.ASW, GameView.ASH);
            g.setAlpha(255);
            
            // The positions are built once, on the first state-3 frame. Each index gets random
            // offsets from getRand over 200..270 and 115..185. The switch then keeps index 0 on
            // the target and spreads the others over eight directions. For example, idx 3 with
            // offsets 230 and 150 lands at (x+230, y-150).
            if (!bCheck ) {
                bCheck = true;
                
                nCheckPoint = 0;
                for (int idx=0; idx<9; idx++) {
                    nXpos[idx]    = theApp.getRand(nMinX, nMaxX);
                    nYpos[idx]    = theApp.getRand(nMinY, nMaxY);
                    
                    switch(idx) {
                    case 0: nXpos[idx] = x;
                            nYpos[idx] = y;
                            break;
                    case 1: nXpos[idx] = x + nXpos[idx];
                            nYpos[idx] = y + nYpos[idx];
                            break;
                    case 2: nXpos[idx] = x;
                            nYpos[idx] = y + nYpos[idx];
                            break;
                    case 3: nXpos[idx] = x + nXpos[idx];
                            nYpos[idx] = y - nYpos[idx];
                            break;
                    case 4: nXpos[idx] = x;
                            nYpos[idx] = y - nYpos[idx];
                            break;
                    case 5: nXpos[idx] = x - nXpos[idx];
                            nYpos[idx] = y - nYpos[idx];
                            break;
                    case 6: nXpos[idx] = x - nXpos[idx];
                            nYpos[idx] = y + nYpos[idx];
                            break;
                    case 7: nXpos[idx] = x + nXpos[idx];
                            nYpos[idx] = y;
                            break;
                    case 8: nXpos[idx] = x - nXpos[idx];
                            nYpos[idx] = y;
                            break;
                    }             
                }
            }

            // Only the blasts started so far (0..nCheckPoint) are drawn, and each is skipped once
            // its clip has ended.
            if (nCheckPoint < 9) {
                for (i=0; i<=nCheckPoint; i++) {
                    if (!motion[i].isEnd()) {
                        motion[i].draw(g, nXpos[i], nYpos[i]);
                    }
                }
            } else {
                if (nCheckPoint == 9) {
                    for (i=0; i<=8; i++) {
                        if (!motion[i].isEnd()) {
                            motion[i].draw(g, nXpos[i], nYpos[i]);
                        }
                    }                
                }
            }

            // This chains the blasts: when the newest blast shows frame 1, the next index is
            // started. The != 9 guard keeps the code from calling setMotion past the ninth
            // element.
            if (nCheckPoint < 9) {
                if (motion[nCheckPoint].nCurFrame == 1 && bCheck) {
                    if (nCheckPoint < 9) {
                        nCheckPoint++;
                    }

                    if (nCheckPoint != 9) {
                        motion[nCheckPoint].setMotion(2, 1);
                    }
                }
            } else {
                if (nCheckPoint == 9) {
                    // Waits until the last blast (index 8) ends. It then releases the 13 images of
                    // motion 44 and nulls every motion, so state 4 touches none of them.
                    if (motion[nCheckPoint-1].isEnd()) {
                        nState = 4;
                        for (i=0; i<13; i++) {
                            Ctrl.png.releaseImage("mmr/" + MMR.mmrName[44], i);
                        }
                        Ctrl.theMMR.removeAt(44);
                        m = null;
                        
                        for (int k=0; k<9; k++) {
                            motion[k] = null;
                        }
                        nT = WorldTimer.getTime() + 100;
                    }
                }
            }
        }

        // This is a separate if, not an else-if, so damage is applied in the same draw call that
        // reached state 4.
        if (nState == 4) {
            for (i=0; i<currentMap.objs.size(); i++) {
                MyObj o = currentMap.objs.get(i);
                
                if (o.nObjType == MyObj.OBJ_UNIT_E) {
                    Unit u = (Unit)o;
                    u._damaged(Unit.ATK_TYPE_NATURAL, nDamage, false, true);
                }
            }
            
            nState = 0;
        }
    }
    
    boolean bCheck = false;
    int nAddXpos = 300;
    
    Motion[] motion = new Motion[9];
    
    int     nCheckPoint = 0;
    /**
     * These starting values are overwritten before first use by the position pass in state 3.
     */
    int[] nXpos = {2, 3, 4, 5, 6, 7, 8, 9, 10};
    int[] nYpos = {3, 4, 5, 6, 7, 8, 9, 10, 11};
    
    int[] clr = {0xff0000, 0xffff00};
    boolean bSnd = false;
    
    long nT = 0;
    MainApp theApp;
    
    /**
     * Bounds for the random blast offsets from the target.
     */
    int nMinX     = 200;
    int nMaxX     = 270;
    int nMinY     = 115;    
    int nMaxY     = 185;
}
