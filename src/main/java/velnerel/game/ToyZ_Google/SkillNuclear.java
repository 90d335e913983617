/*
 * Nuclear skill. prepare loads motion 17 and reads a range bonus from mastery 1020. State 1 drops
 * the bomb toward y over one second. State 2 plays one of two explosion clips. State 3 shifts x,
 * plays clip 0, spawns mini-bomb effects once, and on frame 4 deals distance-scaled damage to
 * enemy units in an ellipse. Once the clip ends, it frees motion 17's images and goes idle.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.MMR;
import velnerel.lib.mmr.Motion;

class SkillNuclear extends Skill {
    public SkillNuclear(Map map) {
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
            m.initData(Ctrl.theMMR.load(17));
            m.setMotion(1, 50);
        } catch(Exception e) {
            System.out.println("Exception e:" + e);
        }
        
        // The bonus is read on each fire, so mastery changes apply to the next bomb.
        nIncRange = Ctrl.theApp.theCommon.findMasteryID(1020).getAuctualEffValue();
    }
    
    @Override
    void draw(Graphics g) {
        if (nState == 0)
            return;
        
        if (nState == 1) 
        {
            // This is the elapsed time since fire, capped at 1000. The bomb is drawn at sy +
            // y*nT/1000 with sy = 0, so at 500 ms it sits at y/2.
            long nT = WorldTimer.getTime() - tFireTime;            
            m.setMotion(1, 50);
            if (nT > 1000) {
                nT = 1000;
                Ctrl.theSound.playSound(9, false, 1);
                // The parity of the current time picks clip 2 or clip 3.
                m.setMotion((int)(WorldTimer.getTime()%2)+2, 50);
                nState = 2;
            }
            m.draw(g, x, sy + (int)(y*nT/1000));            
        }
        else if (nState == 2)
        {
            m.draw(g, x, y);
            if (m.isEnd())
            {
                // The horizontal shift depends on which clip played: -60 after clip 2 and +65
                // after clip 3.
                x += (m.nCurIndex==2)?-60:65;
                m.setMotion(0, 50);
                bFlag[0] = bFlag[1] = true;
                nState = 3;
            }            
        } else if (nState == 3) 
        {
            m.draw(g, x, y);
            int i;
            
            if (bFlag[0])
            {
                for (i=0; i<currentMap.nMiniBombCount; i++) {
                    currentMap.addEffObj(x + Ctrl.theApp.getRand(-200,200),
                            y + Ctrl.theApp.getRand(-200,200), MyObj.OBJ_EFFECT, 1000, 10*1000, 20);
                }
                bFlag[0] = false;
            }
            
            // Damage falls off linearly with distance: nDamage*(nRange-dist)/nRange. With nDamage
            // 1000, a bonus of 0 and a distance of 50, a unit takes 1000*75/125 = 600.
            int nRange =nIncRange+ 125;
            if (m.nCurFrame == 4)
            {
                // bFlag[1] makes the damage pass run only once, even if frame 4 lasts several
                // draws. Hitting 15 or more units unlocks achievement 17.
                if (bFlag[1])
                {
                    int cnt = 0;
                    for (i=0; i<currentMap.objs.size(); i++) {
                        MyObj o = currentMap.objs.get(i);

                        if (o.nObjType == MyObj.OBJ_UNIT_E) {
                            Unit u = (Unit)o;
                            
                            if (MathExt.inEllipse(x, y, nRange, 60, u.x, u.y)) {
                                u._damaged(Unit.ATK_TYPE_NATURAL, (int)(nDamage*(nRange-MathExt.getLength(x, y, u.x, u.y))/nRange), false, true);
                                cnt++;
                            }
                        }
                    }
                    Ctrl.theSound.playSound(31, false, 1);
                    if (cnt >= 15)
                    {
                        Ctrl.theCommon.insertAchievement(17, true);
                    }
                    bFlag[1] = false;   
                }
            }
            else if (m.isEnd())
            {
                nState = 0;
                for (int k=0; k<19; k++) {
                    Ctrl.png.releaseImage("mmr/" + MMR.mmrName[17], k);
                }
                Ctrl.theMMR.removeAt(17);
                m = null;                
            }            
        }        
    }             
    
    int nIncRange = 0;    
    boolean[] bFlag = new boolean[2];
}
