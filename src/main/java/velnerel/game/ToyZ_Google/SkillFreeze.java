/*
 * Freeze skill. prepare loads motion 18 and plays a sound. draw shows the clip at the fire point.
 * On the draw where the clip ends, every enemy unit inside an nW by nH ellipse around that point
 * is frozen with nDamage and gets a FreezeEff object added to the map. The skill then releases
 * motion 18's seven images and goes idle.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.MMR;
import velnerel.lib.mmr.Motion;

class SkillFreeze extends Skill {
    public SkillFreeze(Map map) {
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
            m.initData(Ctrl.theMMR.load(18));
            m.setMotion(0, 50);
        } catch(Exception e) {
            System.out.println("Exception e:" + e);
        }
        Ctrl.theSound.playSound(10, false, 1);
    }
    
    @Override
    void draw(Graphics g) {
        if (nState == 0)
            return;
        
        if (nState == 1) 
        {
            m.draw(g, x, y);
            if (m.isEnd()) {
                for (int i=0; i<currentMap.objs.size(); i++) {
                    MyObj o = currentMap.objs.get(i);

                    if (o.nObjType == MyObj.OBJ_UNIT_E) {
                        Unit u = (Unit)o;
                        
                        // Only the unit's position is tested against the ellipse, so a unit whose
                        // body overlaps the area but whose point lies outside it is not frozen.
                        if (MathExt.inEllipse(x, y, nW, nH, u.x, u.y)) {
                            u.freeze(nDamage);
                            FreezeEff eff = new FreezeEff(u);
                            // The effect follows the frozen unit and is added through _addObj, so
                            // the map owns and updates it after this skill goes idle.
                            eff.set(u.x, u.y + 1, MyObj.OBJ_FREEZE, 0, 200000);
                            currentMap._addObj(eff);
                        }
                    }
                }
                
                // The skill goes idle in the same draw, so the freeze is applied exactly once per
                // fire.
                nState = 0;
                for (int i=0; i<7; i++) {
                    Ctrl.png.releaseImage("mmr/" + MMR.mmrName[18], i);
                }
                Ctrl.theMMR.removeAt(18);
                m = null;
                
            }            
        }
    }
        
    int nW = 150;
    int nH = 100;
    int nM = 500;
}
