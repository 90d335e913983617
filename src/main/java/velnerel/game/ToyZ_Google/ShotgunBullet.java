/*
 * Fires a projectile at a unit's mid-height and draws it moving in a straight line until its goal
 * time. On arrival it applies a hit, may poison the target based on two mastery values, and adds a
 * hit effect.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

class ShotgunBullet extends Bullet {
    public ShotgunBullet(Map map, int _x, int _y, int _flowTime, Unit tUnit) {
        super(map, _x, _y, _flowTime, tUnit);
        this.ty -= tUnit.UNIT_HEIGHT / 2;
        Ctrl.theSound.playSound(19, false, 20);
    }

    @Override
    void draw(Graphics g) {
        if (this.nState == 1) {
            // State 1 is the flight phase; the offset from the start point grows with the time
            // elapsed since firing.
            long nT = WorldTimer.getTime() - this.tFireTime;
            if (WorldTimer.getTime() >= this.tGoalTime) {
                this.nState = 2;
                this.tDisappear = 0;
                // Elapsed time is clamped to flowTime on arrival, so the last frame draws the shot
                // exactly at the end of its path.
                nT = this.flowTime;
            }
            this.sx = (int) (this.x + MathExt.cos(this.angle) * nT * this.speed);
            this.sy = (int) (this.y + MathExt.sin(this.angle) * nT * this.speed);
            Ctrl.png.drawGeneralImage(g, 7, 3, this.sx, this.sy, 3);
            if (this.nState == 2) {
                isHitting(11, 1, true);
                // Poison is applied only when mastery 2070's value is positive, the target is
                // below UNIT_DYING and getRnd(100) rolls below that value; mastery 2080 sets the
                // poison value.
                int n = Ctrl.theCommon.findMasteryID(2070).getAuctualEffValue();
                if (n > 0 && this.targetUnit.nState < Unit.UNIT_DYING && Ctrl.theApp.getRnd(100) < n) {
                    this.targetUnit.poison(6000, Ctrl.theCommon.findMasteryID(2080).getAuctualEffValue());
                }
                addHitEff(this.tx, this.ty, OBJ_EFFECT, 1, 200);
            }
        }
    }
}
