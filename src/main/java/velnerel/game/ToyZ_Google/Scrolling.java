/*
 * Scrolls content along one axis, driven by touch: a press grabs the control, a drag moves
 * nScroll, and a quick release starts a flick whose speed doLocomotion decays on each call. When
 * nScroll passes 0 or nMaxScroll, checkReturnWindowPos turns the overshoot into nDistance, which
 * returnWindowPos shrinks back toward the bound. The events run in the order onPressed, onDragged,
 * onReleased, and _draw paints a translucent bar whose thumb follows nScroll.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;

public class Scrolling extends Ctrl {
    public int clr = 0;
    boolean bAlwaysShow = false;
    boolean bDrawBG = false;
    boolean bGrab = false;
    boolean bHolizontalScrolling = false;
    boolean bOverPage = false;
    boolean bShowScorllBar = false;
    boolean bShowScorllBar2 = false;
    boolean bShowScorllBar3 = false;
    /**
     * Largest in-range scroll offset, the content length minus the page length, or 0 when the
     * content fits.
     */
    public int nMaxScroll;
    /**
     * Overshoot past a bound that is still being sprung back; negative before 0, positive past
     * nMaxScroll.
     */
    double nDistance = 0.0d;
    /**
     * Flick speed in pixels per doLocomotion call.
     */
    double nLocomotion = 0.0d;
    public int nScroll;
    int oldSel = 0;
    /**
     * Press position along the scroll axis; isMoved measures drags from it.
     */
    public int osy;
    long pressedTime = 0;
    public int sx;
    /**
     * Anchor equal to nScroll plus the press position, so that nScroll = sy - finger makes the
     * content follow the finger.
     */
    public int sy;
    public Object sync = new Object();

    boolean isStop() {
        return this.nDistance == 0.0d && this.nLocomotion == 0.0d;
    }

    public Scrolling(int x, int y, int w, int h, int maxScroll, boolean bH) {
        setBounds(x, y, w, h, maxScroll, bH);
    }

    public Scrolling(boolean bH) {
        setBounds(0, 0, 10, 10, 0, bH);
    }

    /**
     * With content 500 and page height 200, nMaxScroll is 300; content of 150 gives 0 and clears
     * bOverPage, which turns off grabbing and the bar.
     */
    public void setBounds(int x, int y, int w, int h, int maxScroll, boolean bH) {
        super.setBounds(x, y, w, h);
        stop();
        this.bGrab = false;
        this.bHolizontalScrolling = bH;
        this.nScroll = 0;
        this.pressedTime = 0;
        int pageSize = this.bHolizontalScrolling ? w : h;
        boolean overPage = maxScroll > pageSize;
        this.bOverPage = overPage;
        if (overPage) {
            this.nMaxScroll = maxScroll - pageSize;
        } else {
            this.nMaxScroll = 0;
        }
    }

    /**
     * Speed drops by a factor of 1.25 each call, 10 then 8 then 6.4, until it is at most 1 and
     * becomes 0. Overshoot is checked before the speed is applied, so an out-of-range position
     * ends the flick and starts the spring-back.
     */
    public void doLocomotion() {
        if (Math.abs(this.nLocomotion) > 1.0d) {
            this.bShowScorllBar2 = true;
            checkReturnWindowPos();
            this.nLocomotion /= 1.25d;
        } else {
            this.bShowScorllBar2 = false;
            this.nLocomotion = 0.0d;
        }
        this.nScroll = (int) (((double) this.nScroll) + this.nLocomotion);
        returnWindowPos();
    }

    /**
     * Each call cuts the overshoot by 1.2 and puts nScroll that far past the bound it crossed,
     * judged by its sign: -30 becomes -25, then -20. Once the overshoot is at most 1 it is
     * cleared.
     */
    void returnWindowPos() {
        if (Math.abs(this.nDistance) > 1.0d) {
            if (this.nScroll >= 0) {
                this.nScroll = this.nMaxScroll + ((int) (this.nDistance /= 1.2d));
            } else {
                this.nScroll = (int) (this.nDistance /= 1.2d);
            }
            this.bShowScorllBar3 = true;
            return;
        }
        this.bShowScorllBar3 = false;
        this.nDistance = 0.0d;
    }

    void checkReturnWindowPos() {
        if (this.nScroll < 0) {
            this.bShowScorllBar2 = true;
            this.nDistance = (double) this.nScroll;
            this.nLocomotion = 0.0d;
        } else if (this.nScroll > this.nMaxScroll) {
            this.bShowScorllBar2 = true;
            this.nDistance = (double) (this.nScroll - this.nMaxScroll);
            this.nLocomotion = 0.0d;
        }
    }

    @Override
    public void _draw(Graphics g, int sx, int sy) {
        int _w;
        int _x = sx + this.x;
        int _y = sy + this.y;
        if (this.bOverPage && (this.bAlwaysShow || this.bShowScorllBar || this.bShowScorllBar2 || this.bShowScorllBar3)) {
            if (this.bHolizontalScrolling) {
                _w = this.w;
            } else {
                _w = this.h;
            }
            // Track length is the page length minus 10. Thumb length and position scale by
            // track/(nMaxScroll + page); with h 200 and nMaxScroll 300 the thumb is 76 long, and
            // nScroll 150 puts it at 57.
            int _h = _w - 10;
            int _s = (int) (((double) _w) / (((double) (this.nMaxScroll + _w)) / ((double) _h)));
            int cy = (int) (((double) this.nScroll) / (((double) (this.nMaxScroll + _w)) / ((double) _h)));
            if (this.bDrawBG) {
                if (this.bHolizontalScrolling) {
                    g._fillRoundRect(_x + 5, (this.h + _y) - 12, _h, 8, 4, 0);
                } else {
                    g._fillRoundRect((this.w + _x) - 12, _y + 5, 8, _h, 4, 0);
                }
            }
            int nSize = 0;
            // Overscroll before the start pins the thumb at 0 and shortens it by the overshoot,
            // while Math.max below keeps at least 8 pixels.
            if (cy < 0) {
                nSize = cy;
                cy = 0;
            }
            // Near or past the end the thumb is pinned 8 from the track's end with length 0, so
            // Math.max draws it 8 long; otherwise it is trimmed to end at the track's end.
            if (cy > _h - 8) {
                cy = _h - 8;
                _s = 0;
            } else if (_h < _s + cy) {
                _s -= (cy + _s) - _h;
            }
            g.setAlpha(128);
            if (this.bHolizontalScrolling) {
                g._fillRoundRect(_x + 5 + cy, (this.h + _y) - 12, Math.max(8, _s + nSize), 8, 4, this.clr);
            } else {
                g._fillRoundRect((this.w + _x) - 12, _y + 5 + cy, 8, Math.max(8, _s + nSize), 4, this.clr);
            }
            g.setAlpha(255);
        }
    }

    @Override
    public void draw(Graphics g) {
        _draw(g, 0, 0);
    }

    void stop() {
        this.nDistance = 0.0d;
        this.nLocomotion = 0.0d;
    }

    /**
     * A drag counts only once it is more than 40 pixels from the press point, so small jitters
     * neither scroll nor flick.
     */
    public boolean isMoved(int py) {
        return this.bOverPage && Math.abs(this.osy - py) > 40;
    }

    int getStandardAxis(int px, int py) {
        return !this.bHolizontalScrolling ? py : px;
    }

    @Override
    public boolean onPressed(int px, int py) {
        if (this.bOverPage) {
            // The press time is recorded even outside the control, but only a press inside it
            // grabs and stops any running flick or spring-back.
            this.pressedTime = System.currentTimeMillis();
            if (inRect(px, py)) {
                this.bGrab = true;
                int _py = getStandardAxis(px, py);
                stop();
                this.osy = _py;
                this.sy = this.nScroll + _py;
            }
        }
        return false;
    }

    @Override
    public boolean onDragged(int px, int py) {
        if (this.bGrab) {
            synchronized (this.sync) {
                // The drag updates run while holding sync.
                if (isMoved(getStandardAxis(px, py))) {
                    // A drag that leaves the control's rectangle ends the grab through onReleased,
                    // so a flick can start at that point.
                    if (py < this.y || py > this.y + this.h || px < this.x || px > this.x + this.w) {
                        onReleased(px, py);
                        this.pressedTime += 200;
                        return true;
                    }
                    this.bShowScorllBar = true;
                    this.nScroll = this.sy - getStandardAxis(px, py);
                }
            }
        }
        return false;
    }

    @Override
    public boolean onReleased(int px, int py) {
        if (this.bOverPage && this.bGrab) {
            this.bGrab = false;
            int n = (int) (System.currentTimeMillis() - this.pressedTime);
            int _py = getStandardAxis(px, py);
            int _h = this.bHolizontalScrolling ? this.w : this.h;
            // A release under 300 ms after a press that moved more than 40 pixels flicks. With 100
            // ms held, page 200 and the finger moving toward smaller coordinates, (200 * 200) /
            // 700 gives a speed of 57 toward larger nScroll.
            if (n < 300 && isMoved(_py)) {
                int flick = (300 - n) * (this.osy > _py ? _h : -_h);
                this.nLocomotion = (double) (flick / 700);
                this.bShowScorllBar3 = true;
            }
            checkReturnWindowPos();
            this.bShowScorllBar = false;
        }
        return false;
    }
}
