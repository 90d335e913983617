/*
 * Cymbal skill. prepare loads motion 19. draw plays it at the fire point and plays a sound once,
 * at frame 11. When the clip ends, draw frees its images and moves to state 2. The next draw
 * damages every enemy unit and, if mastery 1042 has a level, may also stun each one. The skill
 * then goes idle.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.MMR;
import velnerel.lib.mmr.Motion;

class SkillCymbals extends Skill {
    public SkillCymbals(Map map) {
        super(map);
    }
    
    @Override
    void prepare() {
        try
        {
            if (m != null)
            {
                m = null;
            }
            m = new Motion();
            m.initData(Ctrl.theMMR.load(19));
            m.setMotion(0, 50);
        } catch(Exception e) {
            System.out.println("Exception e:" + e);
        }
    }
    
    @Override
    void draw(Graphics g) {
        if (nState == 0)
            return;
        
        if (nState == 1) 
        {
            m.draw(g, x, y);
            // bSnd stops the sound from repeating while frame 11 stays on screen for several
            // draws. It is cleared at the end, ready for the next fire.
            if (m.nCurFrame == 11 && !bSnd)
            {
                Ctrl.theSound.playSound(11, false, 1);
                bSnd = true;
            }
            else if (m.isEnd()) {
                bSnd = false;
                nState = 2;
                for (int i=0; i<16; i++) {
                    Ctrl.png.releaseImage("mmr/" + MMR.mmrName[19], i);
                }
                Ctrl.theMMR.removeAt(19);
                m = null;
                nT = WorldTimer.getTime() + 100;
            } 
        }
        else if (nState == 2)
        {
            boolean bStun = false;
            // The stun chance comes from mastery 1042's effect value. Mastery 1052 lengthens the
            // stun.
            MasteryCard  mc  = Ctrl.theCommon.findMasteryID(1042);
            if (mc.getLevel() > 0)     bStun = true;
            
            MasteryCard  mc2  = Ctrl.theCommon.findMasteryID(1052);
            for (int i=0; i<currentMap.objs.size(); i++) {
                MyObj o = currentMap.objs.get(i);
                
                if (o.nObjType == MyObj.OBJ_UNIT_E) {
                    Unit u = (Unit)o;
                    u._damaged(Unit.ATK_TYPE_NATURAL, nDamage, false, true);                    
                    // Each enemy rolls separately against the effect value. The stun length is
                    // (5000 + bonus) * 2, so a bonus of 1000 gives 12000.
                    if (bStun && Ctrl.theApp.getRnd(100) < mc.getAuctualEffValue()){
                        u.stun((5000 + mc2.getAuctualEffValue())*2);                    
                    }
                }
            }
            
            nState = 0;
        }
    }  
    
    long nT=0;
    boolean bSnd = false;
}
