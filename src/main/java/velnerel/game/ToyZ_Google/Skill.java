/*
 * Base class for timed skill effects. The constructor stores the map and leaves the skill idle in
 * state 0. fire records the target, damage and time, calls the subclass's prepare hook, and sets
 * state 1. Subclasses advance nState in draw and return it to 0 when finished.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Skill {
    Motion m;
    
    long tFireTime;
    
    public Skill(Map map) {
        currentMap = map;
        nState = 0;
    }
    
    void prepare() {}
    
    void fire(int px, int py, long fireTime, int nD) {
        prepare();
        x          = px;
        y          = py;
        sy         = 0;
        nDamage     = nD;
        tFireTime  = fireTime;
        tSavedCoolTime = fireTime;
        nState     = 1;
    }
    
    void draw(Graphics g) {
    }
    
    Map currentMap = null;
    int x, sx;
    int y, sy;
    int nState;
    int nDamage;
    long    tSavedCoolTime;
}
