/*
 * Runs the player sprite as a numbered state machine. handleInput reads the renderer's held-key
 * flags and chooses a state, and onKeyReleased stamps release times that open the double-tap and
 * chain windows. paint draws the shadow and the current frame, and also advances the animation,
 * applies movement and makes the state changes. drawFrames picks a cell from a sprite sheet by
 * frame range and facing, and move keeps steps inside the scroll bounds and a vertical band. The
 * combo counters and flags such as pressCount, kickLeft, throwing and holding are public static,
 * so every instance and any other class share them; loadImages must fill the static sheets before
 * anything is drawn.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends Sprite {
    /**
     * paint calls this on every active pass, so health lowered by a direct write still leads to
     * state 4. Unlike takeDamage, it leaves blinkTimer alone.
     */
    private final void checkDeath() {
        if (this.health <= 0) {
            this.state = 4;
        }
    }

    /**
     * Has no effect while inactive. Health is not floored, so 800 minus 900 leaves -100. A hit
     * that leaves health above 0 only lowers health; only a hit that brings it to 0 or below
     * enters state 4 with 40 ticks of blinkTimer.
     */
    public void takeDamage(int damage) {
        if (!this.isActive()) {
            return;
        }
        this.health -= damage;
        if (this.health <= 0) {
            this.state = 4;
            this.blinkTimer = 40;
        }
    }

    public final void init() {
        this.reset();
    }

    public final void hide() {
        this.setActive(false);
    }

    /**
     * Restores every per-life value, including the static combo counters, and sets blinkTimer to
     * 50 so a fresh spawn blinks for 50 paints. posX and posY are not touched.
     */
    public final void reset() {
        this.blinkTimer = 50;
        this.setState(1);
        this.resetFrame();
        this.weapon = 0;
        this.health = 800;
        this.frameWidth = 30;
        this.frameHeight = 30;
        this.setFacing(2);
        this.prevFacing = 2;
        this.setActive(true);
        this.score = 0;
        pressCount = 0;
        tapCount = 0;
        firstTapTime = 0L;
    }

    /**
     * Respawns at the position, facing and view scroll captured at the start of the last active
     * paint. reset also zeroes score and weapon.
     */
    public final void restoreState() {
        this.reset();
        this.setState(1);
        this.resetFrame();
        this.posX = this.lastX;
        this.posY = this.lastY;
        this.facing = this.lastFacing;
        // viewX is restored along with posX so the two values come from the same earlier paint.
        Sprite.world.viewX = this.savedViewX;
    }

    /**
     * The snapshot at the top runs before any state logic and also runs while inactive. On a
     * hidden hero it just copies the current values, so restoreState puts the hero back where it
     * was hidden.
     */
    public final void paint(Graphics g, DirectGraphics dg) {
        // n and n2 are screen coordinates taken before any movement. The state 4 case recomputes
        // them after its move calls because move can shift posX and posY within the same paint.
        int n = Sprite.world.toViewX(this.posX);
        int n2 = Sprite.world.toViewY(this.posY);
        this.lastX = this.posX;
        this.lastY = this.posY;
        this.lastFacing = this.facing;
        this.savedViewX = Sprite.world.viewX;
        if (this.isActive()) {
            this.checkDeath();
            // Counts ticks with the fire key held during a holding attack and restarts the count
            // once either stops.
            if (renderer.fireHeld == 1 && holding) {
                ++this.holdFrames;
                if (this.holdFrames >= 10) {
                }
            } else {
                this.holdFrames = 0;
            }
            // States 2 and 7 use the wider shadow 2 at +8. Other states use shadow 1, offset by
            // facing. State 4 skips it here and draws shadow 1 itself on its first frames.
            if (this.state != 2 && this.state != 7) {
                if (this.state != 4) {
                    if (this.facing == 2) {
                        Sprite.world.drawShadow(g, 1, n + 1, n2 + 32);
                    } else {
                        Sprite.world.drawShadow(g, 1, n + 5, n2 + 32);
                    }
                }
            } else {
                Sprite.world.drawShadow(g, 2, n + 8, n2 + 32);
            }
            switch (this.state) {
                // Holding attacks run frames 0 to 10 and other attacks run frames 0 to 6. When
                // frame is back at 0, pendingSkip chains into state 14; every other case,
                // including pendingHit or pendingJump alone, returns to state 1.
                case 13: {
                    if (holding) {
                        this.drawFrames(g, dg, imgBody, n, n2, 1, 30, 6, 30, 2, 3, 6, 7, 10);
                        this.animate(10);
                    } else {
                        this.drawFrames(g, dg, imgBody, n, n2, 1, 30, 6, 30, 2, 3, 6, 6, 6);
                        this.animate(6);
                    }
                    // move(4, 0) steps along facing only when movingUp and movingDown are both
                    // clear. If either is still set, the zero dy gives a vertical step of 0.
                    if ((this.frame == 4 || this.frame == 8) && holding) {
                        this.move(4, 0);
                    }
                    if (this.frame == 0) {
                        if (!(this.pendingHit || pendingSkip || pendingJump)) {
                            this.setState(1);
                            this.resetFrame();
                            break;
                        }
                        if (pendingSkip) {
                            this.setState(14);
                            this.resetFrame();
                            break;
                        }
                        this.setState(1);
                        this.resetFrame();
                    }
                    break;
                }
                // State 7 leads here on fire. move(6, 0) is called on every paint but only steps
                // on ticks where frameCount is 0, which are the same ticks on which animate
                // advances frames 0 to 5.
                case 15: {
                    this.drawFrames(g, dg, imgBody, n, n2, 4, 0, 3, 0, 0, 4, 5, 5, 5);
                    this.animate(5);
                    this.move(6, 0);
                    if (this.frame != 0) break;
                    this.setState(1);
                    this.resetFrame();
                    break;
                }
                // The first two cells are drawn 16 px higher, and drawFrames applies a single
                // move(16, 4) while frame is 0. Clearing pendingSkip on the way out keeps the
                // chain from repeating.
                case 14: {
                    this.drawFrames(g, dg, imgStart, n, n2, 1, 0, 2, 0, 1, 5, 5, 5, 5);
                    this.animate(5);
                    if (this.frame != 0) break;
                    this.setState(1);
                    this.resetFrame();
                    pendingSkip = false;
                    break;
                }
                // This case has no exit of its own. handleInput returns it to state 1 when no key
                // is held, or sends it to state 15 on fire.
                case 7: {
                    this.drawFrames(g, dg, imgHurt, n, n2, 1, 0, 3, 0, 0, 1, 2, 3, 3);
                    this.animate(3);
                    this.move(6, 4);
                    break;
                }
                // With health left this is a knockback. Frames 1 to 5 each call move(-10, 0),
                // which goes against facing, so the hero is pushed back about 50 px if every step
                // passes move's checks. Effects 5 and 6 spawn on frames 0 and 4, and when the
                // cycle wraps the hero returns to state 1 with 15 ticks of blinkTimer.
                case 4: {
                    if (this.health > 0) {
                        if (this.facing == 2) {
                            if (this.frame <= 2) {
                                if (this.frame <= 0) {
                                    Sprite.world.drawShadow(g, 1, Sprite.world.toViewX(this.posX) + 1, Sprite.world.toViewY(this.posY) + 32);
                                    Sprite.world.spawnEffect(5, this.posX + 20, this.posY);
                                } else if (this.frame <= 1) {
                                    Sprite.world.drawShadow(g, 1, Sprite.world.toViewX(this.posX) + 1, Sprite.world.toViewY(this.posY) + 32);
                                    this.move(-10, 0);
                                } else if (this.frame <= 2) {
                                    Sprite.world.drawShadow(g, 1, Sprite.world.toViewX(this.posX) + 1, Sprite.world.toViewY(this.posY) + 32);
                                    this.move(-10, 0);
                                }
                                GameScreen.drawAnimFrame(g, dg, imgAttack, this.facing, Sprite.world.toViewX(this.posX), Sprite.world.toViewY(this.posY), 2, 1, 0, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
                            } else if (this.frame <= 8) {
                                // Frames 3 to 6 shift posY by -6, +4, -6 and +8, which sum to 0,
                                // so the knockback ends at its starting height. These steps call
                                // moveVertical directly and so skip move's band check.
                                if (this.frame <= 3) {
                                    this.move(-10, 0);
                                    this.moveVertical(-6);
                                } else if (this.frame <= 4) {
                                    Sprite.world.spawnEffect(6, this.posX - 14, this.posY + 25);
                                    this.move(-10, 0);
                                    this.moveVertical(4);
                                } else if (this.frame <= 5) {
                                    this.move(-10, 0);
                                    this.moveVertical(-6);
                                } else if (this.frame <= 6) {
                                    this.moveVertical(8);
                                }
                                GameScreen.drawAnimFrame(g, dg, imgAttack, this.facing, Sprite.world.toViewX(this.posX), Sprite.world.toViewY(this.posY), 1, 2, 0, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
                            }
                        } else if (this.frame <= 2) {
                            if (this.frame <= 0) {
                                Sprite.world.drawShadow(g, 1, Sprite.world.toViewX(this.posX) + 5, Sprite.world.toViewY(this.posY) + 32);
                                Sprite.world.spawnEffect(5, this.posX - 3, this.posY);
                            } else if (this.frame <= 1) {
                                Sprite.world.drawShadow(g, 1, Sprite.world.toViewX(this.posX) + 5, Sprite.world.toViewY(this.posY) + 32);
                                this.move(-10, 0);
                            } else if (this.frame <= 2) {
                                Sprite.world.drawShadow(g, 1, Sprite.world.toViewX(this.posX) + 5, Sprite.world.toViewY(this.posY) + 32);
                                this.move(-10, 0);
                            }
                            GameScreen.drawAnimFrame(g, dg, imgAttack, this.facing, Sprite.world.toViewX(this.posX), Sprite.world.toViewY(this.posY), 2, 1, 0, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
                        } else if (this.frame <= 8) {
                            if (this.frame <= 3) {
                                this.move(-10, 0);
                                this.moveVertical(-6);
                            } else if (this.frame <= 4) {
                                Sprite.world.spawnEffect(6, this.posX + 6, this.posY + 25);
                                this.move(-10, 0);
                                this.moveVertical(4);
                            } else if (this.frame <= 5) {
                                this.move(-10, 0);
                                this.moveVertical(-6);
                            } else if (this.frame <= 6) {
                                this.moveVertical(8);
                            }
                            GameScreen.drawAnimFrame(g, dg, imgAttack, this.facing, Sprite.world.toViewX(this.posX), Sprite.world.toViewY(this.posY), 1, 2, 0, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
                        }
                        this.animate(8);
                        if (this.frame == 0) {
                            this.setState(1);
                            this.blinkTimer = 15;
                        }
                        break;
                    }
                    // dying: blink while the last animation runs out
                    if (this.frame % 3 > 0) {
                        this.drawFrames(g, dg, imgAttack, n, n2, 1, 0, 2, 0, 10, 0, 0, 0, 0);
                    }
                    this.animate(10);
                    // One unit of renderer.lives is spent per death. The inactive branch below
                    // respawns while it stays at 0 or above.
                    if (this.frame == 0 && this.health <= 0) {
                        --renderer.lives;
                        this.hide();
                    }
                    break;
                }
                // stop clears the vertical flags, so every move below steps along facing. At most
                // one of kickLeft, kickRight and throwing is used per paint, in that order, and
                // each is cleared once used. Otherwise the hero drifts back 3 px when pressCount
                // is 19 and 2 px otherwise.
                case 3: {
                    this.drawFrames(g, dg, imgAttack, n, n2, 2, 0, 1, 0, 2, 2, 2, 2, 2);
                    this.stop();
                    if (kickLeft) {
                        this.move(-12, 0);
                        kickLeft = false;
                    } else if (kickRight) {
                        this.move(-8, 0);
                        kickRight = false;
                    } else if (throwing) {
                        // Effect 5 is spawned at posX + 10 for either facing.
                        switch (this.facing) {
                            case 1: {
                                Sprite.world.spawnEffect(5, this.posX + 10, this.posY);
                                break;
                            }
                            case 2: {
                                Sprite.world.spawnEffect(5, this.posX + 10, this.posY);
                                break;
                            }
                        }
                        throwing = false;
                    } else if (pressCount == 19) {
                        this.move(-3, 0);
                    } else {
                        this.move(-2, 0);
                    }
                    // When pressCount is 1, one tap is counted and pressCount is cleared. Two taps
                    // go to state 4 only if randomInt(1, 3) has magnitude 1; otherwise the count
                    // carries on to a third tap. Either way, the taps must fall within 1500 ms of
                    // the first. Example: taps at 0, 600 and 1200 ms, with the random check
                    // failing on the second, reach tapCount 3 at 1200 ms, which is under 1500, so
                    // state 4 follows.
                    if (pressCount == 1) {
                        if (tapCount == 0) {
                            firstTapTime = System.currentTimeMillis();
                        }
                        ++tapCount;
                        pressCount = 0;
                        if (tapCount == 2 && Math.abs(GameScreen.randomInt(1, 3)) == 1) {
                            if (System.currentTimeMillis() - firstTapTime < 1500L) {
                                this.setState(4);
                                this.moved = false;
                                this.resetFrame();
                            }
                            tapCount = 0;
                        } else if (tapCount == 3) {
                            if (System.currentTimeMillis() - firstTapTime < 1500L) {
                                this.setState(4);
                                this.moved = false;
                                this.resetFrame();
                            }
                            tapCount = 0;
                        }
                    }
                    this.animate(1);
                    if (this.frame != 0) break;
                    // On wrap, pressCount 19 sends the hero to state 4 and clears the count; any
                    // other value returns to state 1.
                    if (pressCount == 19) {
                        this.setState(4);
                        pressCount = 0;
                    } else {
                        this.setState(1);
                    }
                    this.moved = false;
                    this.resetFrame();
                    break;
                }
                // holding is cleared on every paint in state 1, so a holding attack lasts only
                // until the hero is back here.
                case 1: {
                    holding = false;
                    this.drawFrames(g, dg, imgStart, n, n2, 1, 30, 2, 30, 2, 4, 4, 4, 4);
                    this.animate(4);
                    break;
                }
                // move(4, 4) steps 4 px along facing, or 4 px up or down when a vertical flag is
                // set. handleInput ignores state 2, so only onKeyReleased ends it.
                case 2: {
                    this.drawFrames(g, dg, imgBody, n, n2, 1, 0, 6, 0, 1, 2, 3, 4, 4);
                    this.animate(4);
                    this.move(4, 4);
                }
            }
        } else if (renderer.lives >= 0) {
            this.restoreState();
        }
        // The countdown runs on every paint, active or not, and stops at 0.
        if (this.blinkTimer > 0) {
            --this.blinkTimer;
        }
    }

    /**
     * Both arguments are evaluated before the call, so withinTime runs even when holding is false.
     */
    private final boolean and(boolean first, boolean second) {
        if (first && second) {
            return true;
        }
        return false;
    }

    /**
     * True when fewer than window ms have passed since start. Exactly window ms counts as expired.
     */
    private boolean withinTime(long start, long window) {
        long now = System.currentTimeMillis();
        boolean within = false;
        if (now - start < window) {
            within = true;
        }
        return within;
    }

    /**
     * Picks a frameWidth-wide cell by testing frame against the ascending thresholds n7 to n11. Up
     * to n7 gives the first cell, up to n8 the second, and so on; past n11 nothing is drawn.
     * Facing 2 moves right from column n3 - 1 at source y n4, and facing 1 moves left from column
     * n5 - 1 at source y n6. Example: state 2 passes n3 1 and thresholds 1, 2, 3, 4, 4, so at
     * frame 3, facing 2 draws the cell at x 30 * (1 + 1) = 60.
     */
    private final void drawFrames(Graphics g, DirectGraphics dg, Image img, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9, int n10, int n11) {
        switch (this.facing) {
            case 1: {
                if (this.frame <= n7) {
                    switch (this.state) {
                        // move only steps on ticks where frameCount is 0, and animate moves the
                        // frame off 0 on that same tick, so this shift happens once per entry.
                        case 14: {
                            if (this.frame == 0) {
                                this.move(16, 4);
                            }
                            GameScreen.drawClippedImageDirect(g, dg, img, n, n2 - 16, this.frameWidth * (n5 - 1), n6, this.frameWidth, this.frameHeight);
                            break;
                        }
                        default: {
                            GameScreen.drawClippedImageDirect(g, dg, img, n, n2, this.frameWidth * (n5 - 1), n6, this.frameWidth, this.frameHeight);
                        }
                    }
                    break;
                }
                if (this.frame <= n8) {
                    switch (this.state) {
                        case 14: {
                            GameScreen.drawClippedImageDirect(g, dg, img, n, n2 - 16, this.frameWidth * (n5 - 2), n6, this.frameWidth, this.frameHeight);
                            break;
                        }
                        case 15: {
                            GameScreen.drawClippedImageDirect(g, dg, img, n, n2 - 6, this.frameWidth * (n5 - 2), n6, this.frameWidth, this.frameHeight);
                            break;
                        }
                        default: {
                            GameScreen.drawClippedImageDirect(g, dg, img, n, n2, this.frameWidth * (n5 - 2), n6, this.frameWidth, this.frameHeight);
                        }
                    }
                    break;
                }
                if (this.frame <= n9) {
                    switch (this.state) {
                        default: {
                            GameScreen.drawClippedImageDirect(g, dg, img, n, n2, this.frameWidth * (n5 - 3), n6, this.frameWidth, this.frameHeight);
                        }
                    }
                    break;
                }
                // States 2 and 7 reuse the second cell in this range, so the cycle swings back.
                // State 7, with thresholds 0, 1, 2, 3 and animate(3), shows cells 1, 2, 3, 2.
                if (this.frame <= n10) {
                    switch (this.state) {
                        case 7: 
                        case 2: {
                            GameScreen.drawClippedImageDirect(g, dg, img, n, n2, this.frameWidth * (n5 - 2), n6, this.frameWidth, this.frameHeight);
                            break;
                        }
                        case 13: {
                            GameScreen.drawClippedImageDirect(g, dg, img, n, n2 - 6, this.frameWidth * (n5 - 4), n6, this.frameWidth, this.frameHeight);
                            break;
                        }
                        default: {
                            GameScreen.drawClippedImageDirect(g, dg, img, n, n2, this.frameWidth * (n5 - 4), n6, this.frameWidth, this.frameHeight);
                        }
                    }
                    break;
                }
                if (this.frame <= n11) {
                    switch (this.state) {
                        case 13: {
                            GameScreen.drawClippedImageDirect(g, dg, img, n, n2 - 10, this.frameWidth * (n5 - 5), n6, this.frameWidth, this.frameHeight);
                            break;
                        }
                        default: {
                            GameScreen.drawClippedImageDirect(g, dg, img, n, n2, this.frameWidth * (n5 - 5), n6, this.frameWidth, this.frameHeight);
                        }
                    }
                }
                break;
            }
            // Uses the same thresholds and state offsets as facing 1, but draws through Graphics
            // only.
            case 2: {
                if (this.frame <= n7) {
                    switch (this.state) {
                        case 14: {
                            if (this.frame == 0) {
                                this.move(16, 4);
                            }
                            GameScreen.drawClippedImage(g, img, n, n2 - 16, this.frameWidth * (n3 - 1), n4, this.frameWidth, this.frameHeight);
                            break;
                        }
                        default: {
                            GameScreen.drawClippedImage(g, img, n, n2, this.frameWidth * (n3 - 1), n4, this.frameWidth, this.frameHeight);
                        }
                    }
                    break;
                }
                if (this.frame <= n8) {
                    switch (this.state) {
                        case 14: {
                            GameScreen.drawClippedImage(g, img, n, n2 - 16, this.frameWidth * n3, n4, this.frameWidth, this.frameHeight);
                            break;
                        }
                        case 15: {
                            GameScreen.drawClippedImage(g, img, n, n2 - 6, this.frameWidth * n3, n4, this.frameWidth, this.frameHeight);
                            break;
                        }
                        default: {
                            GameScreen.drawClippedImage(g, img, n, n2, this.frameWidth * n3, n4, this.frameWidth, this.frameHeight);
                        }
                    }
                    break;
                }
                if (this.frame <= n9) {
                    switch (this.state) {
                        default: {
                            GameScreen.drawClippedImage(g, img, n, n2, this.frameWidth * (n3 + 1), n4, this.frameWidth, this.frameHeight);
                        }
                    }
                    break;
                }
                if (this.frame <= n10) {
                    switch (this.state) {
                        case 7: 
                        case 2: {
                            GameScreen.drawClippedImage(g, img, n, n2, this.frameWidth * n3, n4, this.frameWidth, this.frameHeight);
                            break;
                        }
                        case 13: {
                            GameScreen.drawClippedImage(g, img, n, n2 - 6, this.frameWidth * (n3 + 2), n4, this.frameWidth, this.frameHeight);
                            break;
                        }
                        default: {
                            GameScreen.drawClippedImage(g, img, n, n2, this.frameWidth * (n3 + 2), n4, this.frameWidth, this.frameHeight);
                        }
                    }
                    break;
                }
                if (this.frame <= n11) {
                    switch (this.state) {
                        case 13: {
                            GameScreen.drawClippedImage(g, img, n, n2 - 10, this.frameWidth * (n3 + 3), n4, this.frameWidth, this.frameHeight);
                            break;
                        }
                        default: {
                            GameScreen.drawClippedImage(g, img, n, n2, this.frameWidth * (n3 + 3), n4, this.frameWidth, this.frameHeight);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves by dx horizontally in the facing direction or by dy vertically. Vertical motion takes
     * priority whenever movingUp or movingDown is set.
     */
    public void move(int dx, int dy) {
        int stepX = 0;
        int stepY = 0;
        if (this.movingUp) {
            stepY = -dy;
        } else if (this.movingDown) {
            stepY = dy;
        } else if (this.facing == 2) {
            stepX = dx;
        } else if (this.facing == 1) {
            stepX = -dx;
        }
        // A horizontal step that would carry either edge past the scroll bounds is refused
        // entirely, not clipped. Example: posX 10, scrollMinX 5 and stepX -10 give 0 < 5, so
        // nothing moves.
        if (!this.movingUp && !this.movingDown && (this.posX + stepX < Sprite.world.scrollMinX || this.posX + this.frameWidth + stepX > Sprite.world.scrollMaxX)) {
            return;
        }
        if (this.movingDown) {
            // Downward steps stop 6 px short of the bottom of the view. Example: with viewY 0,
            // screenHeight 208, posY 170, frameHeight 30 and stepY 4, the sum 170 + 30 + 4 + 6 =
            // 210 is >= 208, so the hero stays put.
            if (this.posY + this.frameHeight + stepY + 6 >= Sprite.world.viewY + renderer.screenHeight) {
                return;
            }
        } else if (this.movingUp) {
            if (this.posY + stepY < Sprite.world.scrollMinY) {
                return;
            }
        }
        // Steps apply only while the resulting posY stays strictly between 50 and 162. For
        // horizontal steps stepY is 0, so this tests the current posY.
        if (this.posY + stepY > 50 && this.posY + stepY < 162) {
            if (this.movingUp || this.movingDown) {
                this.moveVertical(stepY);
            } else if (this.facing == 2 || this.facing == 1) {
                this.moveHorizontal(stepX);
            }
        } else if (this.state == 3 || this.state == 4) {
            if (this.facing == 2) {
                this.moveHorizontal(6);
            } else if (this.facing == 1) {
                this.moveHorizontal(-6);
            }
        }
    }

    public static boolean soundOn = false;
    public static boolean spareFlag = false;
    public static boolean kickLeft = false;
    public static boolean kickRight = false;
    public static boolean ducking = false;
    public static boolean rescued = false;
    public static boolean throwing = false;
    /**
     * state 3 compares pressCount with 1 and 19, and both the tap counting and the state 4 exit
     * clear it back to 0.
     */
    public static int pressCount;
    /**
     * tapCount and firstTapTime count taps since the last reset for the 1500 ms window in state 3.
     */
    public static int tapCount;
    public static long firstTapTime;
    /**
     * Starts at 800 on reset. At or below 0, state 4 plays out and then costs one of
     * renderer.lives.
     */
    public int health;
    public int score;
    /**
     * Set to 50 on spawn, 40 on the lethal hit and 15 after a knockback.
     */
    public int blinkTimer;
    /**
     * The saved view, position and facing are written at the top of every paint and read by
     * restoreState.
     */
    private int savedViewX;
    private int lastX;
    private int lastY;
    private int lastFacing;
    public int bonus = 0;
    public int weapon = 0;
    /**
     * The sheets are shared by all heroes and are null until loadImages runs and again after
     * unloadImages.
     */
    private static Image imgBody;
    private static Image imgStart;
    private static Image imgAttack;
    private static Image imgHurt;
    /**
     * Set by fire and by the 49 and 51 keys during state 13; onKeyReleased clears it in states 13
     * and 14.
     */
    boolean pendingHit = false;
    boolean ready = false;
    int prevFacing = 0;
    boolean bounced = false;
    int counter = 0;
    public static int instances = 0;
    /**
     * Stamped when a walk key is released in state 2. A direction pressed within 400 ms becomes
     * state 7.
     */
    long tapTime;
    /**
     * Stamped on release in state 13. A fire or 49/51 press within 150 ms sets pendingSkip or
     * pendingJump, but only while holding.
     */
    private static long holdStartTime;
    boolean moved = false;
    private int holdFrames = 0;
    private static boolean pendingSkip = false;
    private static boolean pendingJump = false;
    public static boolean holding = false;

    /**
     * world is static in Sprite, so this replaces the stage for every sprite, just as setContext
     * does.
     */
    public Hero(StageScreen stageScreen) {
        world = stageScreen;
    }

    public static void unloadImages() {
        imgBody = null;
        imgStart = null;
        imgAttack = null;
        imgHurt = null;
    }

    /**
     * Fills the four static sheets that drawFrames and drawAnimFrame read from.
     */
    public static void loadImages() {
        imgBody = GameScreen.loadImage("/r001.png");
        imgStart = GameScreen.loadImage("/r002.png");
        imgAttack = GameScreen.loadImage("/r004.png");
        imgHurt = GameScreen.loadImage("/r005.png");
    }

    /**
     * In state 2, a release ends the walk and opens the 400 ms double-tap window. In state 13 it
     * opens the 150 ms chain window and clears pendingHit. In state 14 it only clears pendingHit.
     */
    public final void onKeyReleased() {
        if (!this.isActive()) {
            return;
        }
        switch (this.state) {
            case 2: {
                this.tapTime = System.currentTimeMillis();
                this.setState(1);
                this.resetFrame();
                break;
            }
            case 13: {
                holdStartTime = System.currentTimeMillis();
                this.pendingHit = false;
                break;
            }
            case 14: {
                this.pendingHit = false;
            }
        }
    }

    /**
     * The renderer's held flags read 1 while a key is held. Apart from paging dialog, only states
     * 1, 3, 7 and 13 react; states 2, 4, 14 and 15 run out in paint or end through onKeyReleased.
     */
    public final void handleInput() {
        if (!this.isActive()) {
            return;
        }
        // The down and fire keys advance the dialog before the text check, so they page text even
        // while movement is blocked.
        if (renderer.downHeld == 1 || renderer.fireHeld == 1) {
            Sprite.world.advanceDialog();
        }
        if (StageScreen.showingText) {
            return;
        }
        if (StageScreen.shakeTimer > 0) {
            return;
        }
        // From idle, walk or state 3, keys are tried in the order up, down, left, right, fire. The
        // first one held wins.
        if (this.state == 7 || this.state == 1 || this.state == 3) {
            if (renderer.upHeld == 1) {
                this.movingDown = false;
                this.movingUp = true;
                // A press within 400 ms of the last walk release becomes state 7 instead of 2.
                // Example: a release at 1000 ms followed by up at 1300 ms gives 300 < 400, so
                // state 7.
                if (this.withinTime(this.tapTime, 400L)) {
                    this.setState(7);
                } else {
                    this.setState(2);
                }
                this.resetFrame();
            } else if (renderer.downHeld == 1) {
                this.movingUp = false;
                this.movingDown = true;
                if (this.withinTime(this.tapTime, 400L)) {
                    this.setState(7);
                } else {
                    this.setState(2);
                }
                this.resetFrame();
            } else if (renderer.leftHeld == 1) {
                this.prevFacing = this.facing;
                this.stop();
                this.setFacing(1);
                // Turning around never counts as a double-tap, because prevFacing must equal the
                // new facing.
                if (this.withinTime(this.tapTime, 400L) && this.prevFacing == this.facing) {
                    this.setState(7);
                } else {
                    this.setState(2);
                }
                this.resetFrame();
            } else if (renderer.rightHeld == 1) {
                this.prevFacing = this.facing;
                this.stop();
                this.setFacing(2);
                if (this.withinTime(this.tapTime, 400L) && this.prevFacing == this.facing) {
                    this.setState(7);
                } else {
                    this.setState(2);
                }
                this.resetFrame();
            } else if (renderer.fireHeld == 1) {
                if (this.state == 7) {
                    this.stop();
                    this.setState(15);
                } else {
                    this.pendingHit = true;
                    this.setState(13);
                }
                this.resetFrame();
            } else if (this.state == 7) {
                this.setState(1);
                this.resetFrame();
            }
            return;
        }
        // During attack 13, fire or the 49 and 51 keys queue a follow-up that is read when the
        // cycle reaches frame 0. A direction key leaves the attack at once.
        if (this.state == 13) {
            if (renderer.fireHeld == 1) {
                // A second fire press within 150 ms of a release during a holding attack chains
                // into state 14 at the end of the cycle.
                pendingSkip = this.and(holding, this.withinTime(holdStartTime, 150L));
                this.pendingHit = true;
            } else if (renderer.key49Held == 1) {
                this.stop();
                this.setFacing(1);
                pendingJump = this.and(holding, this.withinTime(holdStartTime, 150L));
                this.pendingHit = true;
            } else if (renderer.key51Held == 1) {
                this.stop();
                this.setFacing(2);
                pendingJump = this.and(holding, this.withinTime(holdStartTime, 150L));
                this.pendingHit = true;
            } else if (renderer.upHeld == 1) {
                this.movingDown = false;
                this.movingUp = true;
                // Leaving an attack by double-tap runs only while weapon is 0; otherwise it
                // walks.
                if (this.withinTime(this.tapTime, 400L)) {
                if (this.weapon != 0) {
                    this.setState(2);
                } else {
                    this.setState(7);
                    }
                } else {
                    this.setState(2);
                }
                this.resetFrame();
            } else if (renderer.downHeld == 1) {
                this.movingUp = false;
                this.movingDown = true;
                if (this.withinTime(this.tapTime, 400L)) {
                if (this.weapon != 0) {
                    this.setState(2);
                } else {
                    this.setState(7);
                    }
                } else {
                    this.setState(2);
                }
                this.resetFrame();
            } else if (renderer.leftHeld == 1) {
                this.prevFacing = this.facing;
                this.stop();
                this.setFacing(1);
                if (this.withinTime(this.tapTime, 400L) && this.prevFacing == this.facing) {
                if (this.weapon != 0) {
                    this.setState(2);
                } else {
                    this.setState(7);
                    }
                } else {
                    this.setState(2);
                }
                this.resetFrame();
            } else if (renderer.rightHeld == 1) {
                this.prevFacing = this.facing;
                this.stop();
                this.setFacing(2);
                if (this.withinTime(this.tapTime, 400L) && this.prevFacing == this.facing) {
                if (this.weapon != 0) {
                    this.setState(2);
                } else {
                    this.setState(7);
                    }
                } else {
                    this.setState(2);
                }
                this.resetFrame();
            }
        }
    }
}
