/*
 * Runs one boss enemy whose behaviour, frame size and health are chosen at init by state 1, 7, 11
 * or 20. Each update calls the decision routine for that state, which reads the hero's position,
 * facing, state and frame to pick an actionState and attackMode, then counts cooldown, waitTimer
 * and hurtTimer down toward 0. Paint reads the same fields to draw from static sprite sheets
 * shared by all instances. It also advances frames, spawns projectiles and effects, and carries
 * the boss through hit, knockback and defeat. The sheets must be loaded through loadSprites and
 * loadExtraSprites before painting, and stay until releaseSprites.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossEnemy extends Sprite {
    /**
     * Slots 0 and 1 are drawn for state 7, slots 2 and 3 for state 1, and slot 15 for state 11;
     * the two load methods fill only these.
     */
    private static Image[] sprites = new Image[16];
    private static Image[] extraSprites = new Image[4];
    /**
     * Drawn by the private drawShadow during the state 1 action 7 pose; loaded by
     * loadExtraSprites.
     */
    private static Image shadowImage;
    /**
     * Set per state in init and lowered by takeDamage; it can end below zero, and checkDefeated
     * treats any value at or under 0 as defeated.
     */
    private int health;
    /**
     * Ticks before the AI may choose again; update lowers it by one after the decision routine
     * runs, so a cooldown of 10 set now reads 9 at the next decision.
     */
    private int cooldown;
    /**
     * The paint routines switch on this value; 5 is set when the hero's attack catches the boss,
     * and 10 is both knockback and the defeat fade.
     */
    public int actionState;
    /**
     * Extra random delay set with some attack choices; the idle branches restart the walk only
     * once it is back to 0.
     */
    private int waitTimer;
    /**
     * Counts frame-0 calls inside tryAttack and tryDelayedAction; every attack choice sets it to 0
     * before the count starts.
     */
    private int strikeCounter = 0;
    /**
     * Chooses which movement or follow-up chain runs at the end of each decision routine; 11 and
     * 12 only walk in action 2, lower values chain several actions.
     */
    public int attackMode = 0;
    /**
     * Records which decision branch ran last. Entering a different branch zeroes cooldown so that
     * branch can choose on the same tick; 100 marks the state 1 counter to being held.
     */
    private int attackState = 0;
    /**
     * Distance from hero posX used to pin the boss while held; set together with the hit box just
     * before takeHeroAttack.
     */
    private int attackOffset = 0;
    /**
     * When true, action 5 shows a single frame and slides the boss back, then moves on to the
     * action 10 knockback.
     */
    private boolean charging = false;
    /**
     * Non-zero while the action 10 knockback should push the boss and raise frame 1; cleared when
     * that animation returns to frame 0.
     */
    private int hitState = 0;
    /**
     * Grace ticks after a knockback: while positive, the decision routines skip the hero hit test,
     * and state 1 turns away and walks.
     */
    private int hurtTimer = 0;
    private static final Random RANDOM = new Random();
    boolean paused = false;
    /**
     * How many frame-0 calls tryAttack or tryDelayedAction must count before the current attack
     * action ends.
     */
    int jumpCount = 0;

    /**
     * Leaves world unset, so world has to be assigned before update, paint or remove, all of which
     * read it.
     */
    public BossEnemy() {
    }

    /**
     * Every routine reads world.hero or converts positions through world, so the stage is stored
     * first.
     */
    public BossEnemy(StageScreen stage) {
        world = stage;
    }

    /**
     * Resets the per-attack fields so a reused instance starts in action 1 with no pending timers,
     * then sets frame size and health for the type. strikeCounter and jumpCount are not cleared
     * here; each attack choice sets strikeCounter itself. State 20 sets only a 30 by 30 frame.
     */
    public final void init(int newState, int spawnX, int spawnY, int spawnFlag) {
        setState(newState);
        setAction(1);
        hitState = 0;
        charging = false;
        attackState = 0;
        attackMode = 0;
        cooldown = 0;
        waitTimer = 0;
        hurtTimer = 0;
        attackOffset = 0;
        switch (this.state) {
            case 1:
                frameWidth = 40;
                frameHeight = 40;
                health = 2400;
                break;
            case 7:
                frameWidth = 30;
                frameHeight = 30;
                health = 200;
                break;
            case 11:
                frameWidth = 40;
                frameHeight = 40;
                health = 260;
                break;
            case 20:
                frameWidth = 30;
                frameHeight = 30;
                break;
        }
        // Called last, once frameWidth and frameHeight hold the new type's size, with a null first
        // argument and the spawn position and flag.
        super.spawn(null, spawnX, spawnY, spawnFlag);
    }

    /**
     * Each of slots 0, 1 and 15 is loaded only while still null, so repeated calls read nothing
     * new; a stageID of -1 loads none of them.
     */
    public static final void loadSprites(int stageID) {
        if (stageID != -1) {
            if (sprites[0] == null) {
                sprites[0] = GameScreen.loadImage("/1201" + ".png");
            }
            if (sprites[1] == null) {
                sprites[1] = GameScreen.loadImage("/1202" + ".png");
            }
            if (sprites[15] == null) {
                sprites[15] = GameScreen.loadImage("/1216" + ".png");
            }
        }
    }

    /**
     * Nulls every slot of both arrays and the shadow image, so the next load call reads the files
     * again.
     */
    public static void releaseSprites() {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        shadowImage = null;
        for (int i = 0; i < extraSprites.length; i++) {
            extraSprites[i] = null;
        }
    }

    /**
     * Fills slots 2 and 3 and the shadow image used by state 1, each only while still null.
     */
    public static void loadExtraSprites(int stage, int mode) {
        if (sprites[2] == null) {
            sprites[2] = GameScreen.loadImage("/1203" + ".png");
        }
        if (sprites[3] == null) {
            sprites[3] = GameScreen.loadImage("/1204" + ".png");
        }
        if (shadowImage == null) {
            shadowImage = GameScreen.loadImage("/shadow" + ".png");
        }
    }

    /**
     * Damage applies only while health is positive, so a defeated boss takes no more; a single hit
     * can still pass zero, for example 30 minus 45 leaves -15.
     */
    public final void takeDamage(int amount) {
        if (this.health > 0) {
            this.health -= amount;
        }
    }

    /**
     * Hands this instance back to the stage; each paint routine calls it when its defeat fade
     * reads frame 0 after animating.
     */
    public final void remove() {
        this.world.releaseSprite(this);
    }

    /**
     * Runs resetFrame before storing the action on every change; checkDefeated writes actionState
     * directly and so skips that call.
     */
    public final void setAction(int action) {
        this.resetFrame();
        this.actionState = action;
    }

    public final int getAction() {
        return this.actionState;
    }

    /**
     * The left test adds 45 px to posX, and the right test allows 5 px past
     * renderer.screenWidth. So the boss counts as off screen only once clear of either side
     * by those margins.
     */
    public final boolean isOffScreen() {
        return this.world.toViewX(this.posX + 45) < 0 || this.world.toViewX(this.posX) > renderer.screenWidth + 5;
    }

    /**
     * True only when both edges lie strictly inside the view: if renderer.screenWidth were 240 and
     * frameWidth 40, view x from 1 to 199 passes, while 0 or 200 fails.
     */
    public final boolean isFullyOnScreen() {
        return this.world.toViewX(this.posX) > 0 && this.world.toViewX(this.posX + this.frameWidth) < renderer.screenWidth;
    }

    /**
     * Counts frame-0 calls and, when the count equals delay, switches to nextAction and nextMode
     * and calls stop. With delay 2 and strikeCounter 0 the switch comes on the third frame-0 call;
     * the counter is incremented right after being zeroed, so it reads 1 afterwards.
     */
    private void tryAttack(int delay, int nextAction, int nextMode) {
        if (this.frame == 0) {
            if (this.strikeCounter == delay) {
                this.attackMode = nextMode;
                setAction(nextAction);
                this.stop();
                this.strikeCounter = 0;
            }

            ++this.strikeCounter;
        }
    }

    /**
     * Lines up the boss's bottom edge with hero posY plus 30: boss posY 80 and height 40 give 120,
     * hero posY 100 gives 130, so it moves down. Equal values change neither flag.
     */
    private void steerToHero() {
        if (this.posY + this.frameHeight < this.world.hero.posY + 30) {
            this.movingUp = false;
            this.movingDown = true;
        } else if (this.posY + this.frameHeight > this.world.hero.posY + 30) {
            this.movingDown = false;
            this.movingUp = true;
        }
    }

    /**
     * Faces 1 when the hero lies wholly left of the boss and 2 when wholly right, keeping the
     * facing while they overlap. Boss posX 100 width 40 and hero posX 60 width 30 give 90 < 100,
     * so facing becomes 1.
     */
    public final void faceTarget() {
        if (this.world.hero.posX + this.world.hero.frameWidth < this.posX) {
            this.facing = 1;
        } else if (this.world.hero.posX > this.posX + this.frameWidth) {
            this.facing = 2;
        }
    }

    /**
     * Mirror of faceTarget with inclusive edges, so a hero whose right edge equals posX already
     * turns the boss to 2.
     */
    public final void faceAway() {
        if (this.world.hero.posX + this.world.hero.frameWidth <= this.posX) {
            this.facing = 2;
        } else if (this.world.hero.posX >= this.posX + this.frameWidth) {
            this.facing = 1;
        }
    }

    /**
     * Builds an Enemy owned by this boss and gives it to the stage through addEffect; the paint
     * code picks the type, speed and start point.
     */
    private final void spawnProjectile(BossEnemy owner, int type, int direction, int speed, int startX, int startY) {
        Enemy projectile = new Enemy(owner, type, direction, speed, startX, startY);
        this.world.addEffect(projectile);
    }

    /**
     * The decision routine runs before the timers tick, so a timer it sets is lowered once before
     * the next decision. State 20 has no decision routine.
     */
    public final void update() {
        // Decide logic based on current state
        switch(state) {
            case 1:
                thinkRanged(world.hero);
                break;
            case 7:
                thinkAggressive(world.hero);
                break;
            case 11:
                thinkCharge(world.hero);
                break;
            case 20:
                ;
        }

        // Any value at or below 0 is stored as 0, so the == 0 tests in the decision routines treat
        // it as expired.
        if(this.cooldown > 0) {
            --this.cooldown;
        } else {
            this.cooldown = 0;
        }

        if(this.waitTimer > 0) {
            --this.waitTimer;
        } else {
            this.waitTimer = 0;
        }

        if(this.hurtTimer > 0) {
            --this.hurtTimer;
        } else {
            this.hurtTimer = 0;
        }

    }

    /**
     * Applies to states 1 through 20. Writes actionState straight to 10 without setAction, so the
     * frame count is not reset here; the action 10 branch then sees health at or below 0 and plays
     * the blinking fade.
     */
    private final void checkDefeated() {
        if(state >= 1 && state <= 20 && this.health <= 0) {
            this.actionState = 10;
        }

    }

    /**
     * The defeat check runs first, so a boss that reached 0 health this tick paints its fade.
     * States 7, 1 and 11 each have a routine; state 20 paints the hero instead and copies the
     * hero's position into its own.
     */
    public final void paint(Graphics graphics, DirectGraphics directGraphics) {
        this.checkDefeated();
        int screenX = this.world.toViewX(this.posX);
        int screenY = this.world.toViewY(this.posY);
        if(state == 7) {
            this.paintFrame(graphics, directGraphics, screenX, screenY);
        } else if(state == 1) {
            this.paintAttackFrame(graphics, directGraphics, screenX, screenY);
        } else if(state == 11) {
            this.paintBossFrame(graphics, directGraphics, screenX, screenY);
        } else if(state == 20) {
            this.world.hero.paint(graphics, directGraphics);
            posX = this.world.hero.posX;
            posY = this.world.hero.posY;
        }
    }

    /**
     * Fills the hero's hit box, 18 by 10, next to the hero on its facing side. The caller has
     * already filled the boss's own box in the inherited hit box fields.
     */
    private final void takeHeroAttack(Hero hero) {
        if(hero.facing == 2) {
            hero.hitBoxX = hero.posX + 10;
            hero.hitBoxY = hero.posY + 5;
            hero.hitBoxWidth = 18;
            hero.hitBoxHeight = 10;
        } else if(hero.facing == 1) {
            hero.hitBoxX = hero.posX;
            hero.hitBoxY = hero.posY + 5;
            hero.hitBoxWidth = 18;
            hero.hitBoxHeight = 10;
        }

        // Only hero facing 1 or 2 refreshes the hero's box above. When the boxes meet, the boss
        // turns to face the hero, the static Hero.holding is set and action 5 is set again on each
        // overlapping tick.
        if(this.heroCanHit(hitBoxX, hitBoxY, hitBoxWidth, hitBoxHeight, hero.hitBoxX, hero.hitBoxY, hero.hitBoxWidth,
                hero.hitBoxHeight)) {
            this.facing = hero.facing == 2 ? 1 : 2;
            Hero.holding = true;
            this.setAction(5);
            // Damage lands only on hero frame 2, randomInt(40, 50), or frame 9, randomInt(30, 40);
            // other frames hold the boss without hurting it.
            if(hero.frame == 2) {
                this.takeDamage(GameScreen.randomInt(40, 50));
            } else if(hero.frame == 9) {
                this.takeDamage(GameScreen.randomInt(30, 40));
            }

            // Pins the boss at a fixed distance from the hero: hero posX 100 with attackOffset 22
            // puts the boss at 122, and with -22 at 78.
            this.posX = hero.posX + this.attackOffset;
        }
    }

    /**
     * Decision routine for state 7. It does nothing during action 10, tests the hero's attack
     * outside the grace period, chooses by distance when on screen, and ends by running the step
     * for the current attackMode.
     */
    private void thinkAggressive(Hero hero) {
        if(this.getAction() == 10) {
            return;
        }

        // Box 10 by 20 at the boss's posX when the hero faces 2, otherwise 16 px further along;
        // the held boss sits 22 px past hero posX for facing 2 and 22 px before it otherwise.
        if(this.hurtTimer <= 0) {
            if(hero.facing == 2) {
                hitBoxX = posX;
                hitBoxY = posY;
                hitBoxWidth = 10;
                hitBoxHeight = 20;
                attackOffset = 22;
                this.takeHeroAttack(hero);
            } else {
                hitBoxX = posX + 16;
                hitBoxY = posY;
                hitBoxWidth = 10;
                hitBoxHeight = 20;
                attackOffset = -22;
                this.takeHeroAttack(hero);
            }
        }

        // Off screen the boss walks back in: it faces the hero and, whenever cooldown is 0,
        // restarts action 2 for 10 ticks, stopping when randomInt(1, 3) returns 1 and otherwise
        // steering to the hero's row.
        if(this.isOffScreen()) {
            this.attackMode = 11;
            this.faceTarget();
            if(this.cooldown == 0) {
                this.setAction(2);
                if(GameScreen.randomInt(1, 3) == 1) {
                    this.stop();
                } else {
                    this.steerToHero();
                }

                this.cooldown = 10;
            }
        } else {
            // An attack choice needs a random pass, the boss's bottom edge no lower than the
            // hero's, hero.state other than 4 and a hero blinkTimer at or below 0.
            if(Math.abs(RANDOM.nextInt()) % 3 == 0 && this.posY + this.frameHeight <= hero.posY + hero.frameHeight && hero.state != 4 && hero.blinkTimer <= 0) {
                if(this.overlaps(hero, -4, -25)) {
                    // Switching into this close band zeroes cooldown so a choice is made on this
                    // same tick.
                    if(this.attackState != 1) {
                        this.cooldown = 0;
                    }
                    this.attackState = 1;
                    if(this.cooldown == 0) {
                        // Of the five values, 0 turns a boss facing 2 to 1 and walks, 1 walks
                        // while steering vertically, both in mode 12; 2 to 4 start the mode 1
                        // action 3 attack, repeated for jumpCount of 1 or 2.
                        int next = Math.abs(RANDOM.nextInt()) % 5;
                        if(next == 0) {
                            this.attackMode = 12;
                            this.facing = this.facing == 2 ? 1 : this.facing;
                            this.setAction(2);
                            this.strikeCounter = 0;
                            this.cooldown = 15;
                            this.waitTimer = GameScreen.randomInt(0, 15);
                        } else if(next == 1) {
                            this.attackMode = 12;
                            this.steerToHero();
                            this.setAction(2);
                            this.strikeCounter = 0;
                            this.cooldown = 15;
                            this.waitTimer = GameScreen.randomInt(0, 15);
                        } else if(next >= 2) {
                            this.attackMode = 1;
                            this.faceTarget();
                            this.setAction(3);
                            this.strikeCounter = 0;
                            this.cooldown = 20;
                            this.jumpCount = GameScreen.randomInt(1, 2);
                            this.waitTimer = GameScreen.randomInt(0, 15);
                        }
                    }
                } else if(this.overlaps(hero, 250, -25) && this.attackMode != 12) {
                    if(this.attackState != 2) {
                        this.cooldown = 0;
                    }

                    this.attackState = 2;
                    this.attackMode = 11;
                    this.faceTarget();
                    this.stop();
                    if(this.cooldown == 0) {
                        this.setAction(2);
                        this.cooldown = 10;
                    }
                }
            }

            // Idle branch: the boss goes back to mode 11, restarts the walk only when waitTimer is
            // 0, and refreshes cooldown to randomInt(9, 11) either way. It then stops when
            // overlaps(hero, 0, 200) holds or randomInt(1, 3) returns 1, and otherwise steers to
            // the hero's row.
            if(this.cooldown == 0) {
                if(this.attackState != 3) {
                    this.cooldown = 0;
                }

                this.attackState = 3;
                this.attackMode = 11;
                if(this.waitTimer == 0) {
                    this.setAction(2);
                    this.cooldown = GameScreen.randomInt(9, 11);
                }

                this.faceTarget();
                this.cooldown = GameScreen.randomInt(9, 11);
                if(this.overlaps(hero, 0, 200)) {
                    this.stop();
                } else if(GameScreen.randomInt(1, 3) == 1) {
                    this.stop();
                } else {
                    this.steerToHero();
                }
            }
        }

        // Mode 1 holds action 3 until tryAttack fires on the (jumpCount + 1)th frame-0 call
        // counted from 0, then returns to action 1; walking modes move 3 px per step.
        if(this.attackMode == 1) {
            if(this.getAction() == 3) {
                this.tryAttack(this.jumpCount, 1, this.attackMode);
            }
        } else if((this.attackMode == 11 || this.attackMode == 12) && this.getAction() == 2) {
            this.moveStep(3, 3);
        }

    }

    /**
     * Draws and animates state 7 by action. It also spawns the type 17 projectile, plays the hit
     * reaction and knockback, and removes the boss after its defeat fade, so actions 5 and 10
     * advance only while the boss is painted.
     */
    private final void paintFrame(Graphics g, DirectGraphics dg, int sx, int sy) {
        if(this.actionState != 10) {
            world.drawShadow(g, 2, sx + 8, sy + frameHeight + 2);
        }

        switch(this.getAction()) {
            case 1:
                GameScreen.drawAnimFrame(g, dg, sprites[1], facing, sx, sy, 2, 2, 30, frameWidth, frameHeight, frame, 2, 4, 0, 0, 0);
                animate(4);
                break;
            case 2:
                paintSprite(g, dg, sprites[0], sx, sy, 1, 3, 0);
                animate(3);
                break;
            case 3:
                GameScreen.drawAnimFrame(g, dg, sprites[1], facing, sx, sy, 1, 3, 0, frameWidth, frameHeight, frame, 2, 4, 0, 0, 0);
                // Type 17 starts 3 px below posY, at posX plus 10 for facing 2 and at posX for
                // facing 1; one is spawned on each paint while frame is 3.
                if(frame == 3) {
                    if(facing == 2) {
                        this.spawnProjectile(this, 17, facing, 0, posX + 10, posY + 3);
                    } else {
                        this.spawnProjectile(this, 17, facing, 0, posX, posY + 3);
                    }
                }
                animate(4);
                break;
            case 5:
                // While charging, one fixed frame is shown as moveStep(-6, 0) pushes the boss
                // back; when frame reads 0 after animate(1) it enters the action 10 knockback with
                // hitState 1.
                if(charging) {
                    GameScreen.drawAnimFrame(g, dg, sprites[1], facing, sx, sy, 3, 1, 0, frameWidth, frameHeight, 0, 0, 0, 0, 0, 0);
                    moveStep(-6, 0);
                    animate(1);
                    if(frame == 0) {
                        setAction(10);
                        hitState = 1;
                        charging = false;
                    }
                } else {
                    // The hit reaction follows the hero's attack, with effect 5 offset 10 px for
                    // both facings.
                    paintSpriteWithHit(g, dg, sprites[1], sx, sy, 3, 1, 0, 10, 10);
                }
                break;
            case 10:
                // With hitState set, frames 0 to 3 push the boss back 10, 10, 10 and 6 px through
                // moveStep's negative step, frame 1 is drawn 15 px higher, and effect 6 appears 17
                // px below posY at frame 0.
                if(this.health > 0) {
                    if(this.hitState != 0) {
                        if(this.frame <= 0) {
                            if(this.facing == 2) {
                                this.world.spawnEffect(6, this.posX - 4, this.posY + 17);
                            } else if(this.facing == 1) {
                                this.world.spawnEffect(6, this.posX - 6, this.posY + 17);
                            }

                            GameScreen.drawAnimFrame(g, dg, this.sprites[1], this.facing, sx, sy, 1, 3, 30, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            this.moveStep(-10, 0);
                        } else if(this.frame <= 1) {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[1], this.facing, sx, sy - 15, 1, 3, 30, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            this.moveStep(-10, 0);
                        } else if(this.frame <= 2) {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[1], this.facing, sx, sy, 1, 3, 30, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            this.moveStep(-10, 0);
                        } else if(this.frame <= 3) {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[1], this.facing, sx, sy, 1, 3, 30, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            this.moveStep(-6, 0);
                        } else {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[1], this.facing, sx, sy, 1, 3, 30, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                        }
                    } else {
                        GameScreen.drawAnimFrame(g, dg, this.sprites[1], this.facing, sx, sy, 1, 3, 30, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                    }

                    this.animate(8);
                    // When frame reads 0 after animate(8), the boss returns to action 1 and
                    // hitState is cleared.
                    if(this.frame == 0) {
                        this.setAction(1);
                        this.hitState = 0;
                    }
                } else {
                    // Defeat draws only even frames, giving a blink, and removes the boss when
                    // frame reads 0 after animate(6).
                    if(this.frame % 2 == 0) {
                        GameScreen.drawAnimFrame(g, dg, this.sprites[1], this.facing, sx, sy, 1, 3, 30, this.frameWidth, this.frameHeight, this.frame, 6, 0, 0, 0, 0);
                    }

                    this.animate(6);
                    if(this.frame == 0) {
                        this.remove();
                    }
                }

                // Reset on every paint in action 10, so after leaving action 10 the boss keeps 4
                // updates in which the hero hit test is skipped.
                this.hurtTimer = 4;
        }

    }

    /**
     * Draws one fixed cell at the boss's facing and size, passing zeros for the frame and the
     * trailing arguments.
     */
    private final void drawSprite(Graphics g, DirectGraphics dg, Image sprite, int sx, int sy, int repeat, int index, int start) {
        GameScreen.drawAnimFrame(g, dg, sprite, facing, sx, sy, repeat, index, start, frameWidth, frameHeight,
                0, 0, 0, 0, 0, 0);
    }

    // Draws the walk cycle; the last frame comes from the neighbouring cell of the sheet
    private final void paintSprite(Graphics g, DirectGraphics dg, Image sprite, int sx, int sy, int repeat, int index, int start) {
        if (frame <= 2) {
            GameScreen.drawAnimFrame(g, dg, sprite, facing, sx, sy, repeat, index, start, frameWidth, frameHeight,
                    frame, 0, 1, 2, 0, 0);
        } else if (frame <= 3) {
            GameScreen.drawAnimFrame(g, dg, sprite, facing, sx, sy, repeat + 1, index - 1, start, frameWidth, frameHeight,
                    frame, 3, 0, 0, 0, 0);
        }
    }

    /**
     * Decision routine for state 1. It skips action 10, tests the hero's attack outside the grace
     * period, then, while the stage is not shaking, picks a counter, a retreat, a distance band or
     * an idle move, and ends with the step of the current attackMode chain.
     */
    private void thinkRanged(Hero hero) {
        if(this.getAction() == 10) {
            return;
        }

        // Box 16 by 20 starting 8 px below posY when the hero faces 2, otherwise 12 by 20 at posX
        // plus 24; the held boss sits 26 px past or 30 px before hero posX.
        if(this.hurtTimer <= 0) {
            if(hero.facing == 2) {
                hitBoxX = posX;
                hitBoxY = posY + 8;
                hitBoxWidth = 16;
                hitBoxHeight = 20;
                attackOffset = 26;
                this.takeHeroAttack(hero);
            } else {
                hitBoxX = posX + 24;
                hitBoxY = posY + 8;
                hitBoxWidth = 12;
                hitBoxHeight = 20;
                attackOffset = -30;
                this.takeHeroAttack(hero);
            }
        }

        if(StageScreen.shakeTimer <= 0) {
            // Turns toward the hero only while not fully on screen; fully on screen, facing is set
            // by the chosen action.
            if(!this.isFullyOnScreen()) {
                this.faceTarget();
            }

            // Being held (action 5) while hero.weapon is not 5 triggers a counter-attack.
            // attackState 100 then keeps the range-based choices below out until the idle branch
            // writes another attackState.
            if(this.actionState == 5 && hero.weapon != 5) {
                if(this.attackState != 100) {
                    this.cooldown = 0;
                }

                this.attackState = 100;
                if(this.cooldown == 0) {
                    // Roll 0 is the mode 2 action 7 rush, turning a boss facing 2 to 1; roll 1 is
                    // the mode 4 action 3 volley; rolls 2 to 4 are the mode 3 action 4 volley.
                    int roll = Math.abs(RANDOM.nextInt() % 5);
                    if(roll == 0) {
                        this.attackMode = 2;
                        this.setAction(7);
                        this.cooldown = 20;
                        this.strikeCounter = 0;
                        this.facing = this.facing == 2 ? 1 : this.facing;
                    } else if(roll == 1) {
                        this.attackMode = 4;
                        this.setAction(3);
                        this.cooldown = 15;
                        this.strikeCounter = 0;
                        this.faceTarget();
                    } else if(roll >= 2) {
                        this.attackMode = 3;
                        this.setAction(4);
                        this.cooldown = 15;
                        this.strikeCounter = 0;
                        this.faceTarget();
                    }
                }
            }

            // During the grace period the boss turns away from the hero and walks in mode 11,
            // restarting the walk each time cooldown returns to 0 after 15 ticks.
            if(this.hurtTimer > 0) {
                if(this.attackState != 1) {
                    this.cooldown = 0;
                }

                this.attackState = 1;
                this.attackMode = 11;
                this.faceAway();
                if(this.cooldown == 0) {
                    this.setAction(2);
                    this.cooldown = 15;
                    this.strikeCounter = 0;
                }
            } else if(this.posY + this.frameHeight <= hero.posY + hero.frameHeight + 3 && Math.abs(RANDOM.nextInt()) % 3 >= 1 && hero.state != 4 && hero.blinkTimer <= 0 && this.attackState != 100) {
                // Bands are tested with first arguments 30, 50 and 80 and the same second
                // argument; the first that passes decides, and entering a different band zeroes
                // cooldown.
                if(this.overlaps(hero, 30, -27)) {
                    if(this.attackState != 2) {
                        this.cooldown = 0;
                    }
                    this.attackState = 2;

                    // Rolls 0 to 3: 0 starts the mode 1 chain walking in action 2, 1 the mode 2
                    // rush in action 7, 2 walks away in mode 11, and 3 idles for 5 ticks keeping
                    // the current attackMode.
                    int roll = Math.abs(RANDOM.nextInt() % 4);

                    if(this.cooldown == 0) {
                        if(roll == 0) {
                            this.attackMode = 1;
                            this.setAction(2);
                            this.cooldown = 30;
                            this.strikeCounter = 0;
                            this.faceTarget();
                        } else if(roll == 1) {
                            this.attackMode = 2;
                            this.setAction(7);
                            this.stop();
                            this.cooldown = 30;
                            this.strikeCounter = 0;
                            this.faceTarget();
                        } else if(roll == 2) {
                            this.attackMode = 11;
                            this.setAction(2);
                            this.cooldown = 15;
                            this.strikeCounter = 0;
                            this.faceAway();
                        } else if(roll == 3) {
                            this.setAction(1);
                            this.cooldown = 5;
                            this.strikeCounter = 0;
                            this.faceTarget();
                        }
                    }
                } else if(this.overlaps(hero, 50, -27)) {
                    if(this.attackState != 3) {
                        this.cooldown = 0;
                    }

                    this.attackState = 3;
                    // Rolls 0 and 2 both start action 4, as mode 3 and mode 5, and roll 1 starts
                    // the mode 4 action 3 volley; each waits 15 ticks.
                    int roll = Math.abs(RANDOM.nextInt() % 3);
                    if(this.cooldown == 0) {
                        if(roll == 0) {
                            this.attackMode = 3;
                            this.setAction(4);
                            this.cooldown = 15;
                            this.strikeCounter = 0;
                            this.faceTarget();
                        } else if(roll == 1) {
                            this.attackMode = 4;
                            this.setAction(3);
                            this.cooldown = 15;
                            this.strikeCounter = 0;
                            this.faceTarget();
                        } else if(roll == 2) {
                            this.attackMode = 5;
                            this.setAction(4);
                            this.cooldown = 15;
                            this.strikeCounter = 0;
                            this.faceTarget();
                        }
                    }
                } else if(this.overlaps(hero, 80, -27)) {
                    if(this.attackState != 4) {
                        this.cooldown = 0;
                    }

                    this.attackState = 4;
                    if(this.cooldown == 0) {
                        // Partly visible means the right edge is at or past 0 and the left edge is
                        // at or before renderer.screenWidth. In that case the boss walks.
                        // Otherwise it uses the action 7 rush with jumpCount 5.
                        if(this.world.toViewX(this.posX + this.frameWidth) >= 0 && this.world.toViewX(this.posX) <= renderer.screenWidth) {
                            this.attackMode = 11;
                            this.setAction(2);
                            this.stop();
                            this.cooldown = GameScreen.randomInt(8, 10);
                            this.strikeCounter = 0;
                            this.faceTarget();
                        } else {
                            this.attackMode = 7;
                            this.cooldown = 15;
                            this.stop();
                            this.setAction(7);
                            this.jumpCount = 5;
                            this.strikeCounter = 0;
                            this.faceTarget();
                        }
                    }
                }
            } else if(this.cooldown == 0) {
                // Idle branch. A hero in state 7 is answered with the mode 7 rush in action 7 with
                // jumpCount 3.
                if(hero.state == 7) {
                    this.attackState = 5;
                    this.cooldown = 15;
                    this.stop();
                    this.attackMode = 7;
                    this.setAction(7);
                    this.jumpCount = 3;
                    this.strikeCounter = 0;
                    this.faceTarget();
                } else if(this.isFullyOnScreen()) {
                    // Fully on screen, the boss moves only when waitTimer is 0: it walks toward
                    // the hero, stops when overlaps(hero, 0, 200) holds, and steers to the hero's
                    // row unless randomInt(0, 5) gives 1 or 4. On those values it heads back
                    // toward posY 90 to 120 with a 4 tick cooldown, or stops if already inside.
                    if(this.waitTimer == 0) {
                        this.attackState = 6;
                        this.attackMode = 11;
                        this.setAction(2);
                        this.cooldown = GameScreen.randomInt(8, 10);
                        this.faceTarget();
                        if(this.overlaps(hero, 0, 200)) {
                            this.stop();
                        } else {
                            int roll = GameScreen.randomInt(0, 5);
                            if(roll != 1 && roll != 4) {
                                this.steerToHero();
                            } else if(this.posY < 90 || this.posY > 120) {
                                if(this.posY < 90) {
                                    this.movingUp = false;
                                    this.movingDown = true;
                                    this.cooldown = 4;
                                } else if(this.posY > 120) {
                                    this.movingDown = false;
                                    this.movingUp = true;
                                    this.cooldown = 4;
                                }
                            } else {
                                this.stop();
                            }
                        }
                    }
                } else {
                    // Wholly outside the view, the boss is first set to posY 150 or 70 by the
                    // hero's bottom edge: hero posY 100 and height 30 give 130, under 140, so posY
                    // becomes 150.
                    if(this.world.toViewX(this.posX + this.frameWidth) < 0 || this.world.toViewX(this.posX) > renderer.screenWidth) {
                        if(hero.posY + hero.frameHeight < 140) {
                            this.posY = 150;
                        } else {
                            this.posY = 70;
                        }
                    }

                    // Partly visible or just repositioned, the boss rushes in action 7 under mode
                    // 7 with jumpCount 4.
                    this.attackState = 7;
                    this.jumpCount = 4;
                    this.cooldown = 15;
                    this.attackMode = 7;
                    this.setAction(7);
                    this.strikeCounter = 0;
                    this.stop();
                    this.faceTarget();
                }
            }
        } else {
            // While StageScreen.shakeTimer is positive, the boss only idles.
            this.setAction(1);
        }

        // Mode 1 chain: walk in action 2 at 6 by 4, then action 8, then the action 7 dash at 10,
        // then action 4, then action 1; each link ends when tryAttack has counted its delay in
        // frame-0 calls.
        if(this.attackMode == 1) {
            switch(this.actionState) {
                case 2:
                    this.moveStep(6, 4);
                    tryAttack(2, 8, attackMode);
                    break;
                case 4:
                    tryAttack(1, 1, 1);
                    break;
                case 7:
                    this.moveStep(10, 4);
                    tryAttack(3, 4, attackMode);
                    break;
                case 8:
                    this.moveStep(6, 4);
                    tryAttack(1, 7, 1);
            }
        } else if(this.attackMode == 2) {
            switch(this.getAction()) {
                case 3:
                    tryAttack(3, 1, attackMode);
                    break;
                case 7:
                    this.moveStep(15, 4);
                    tryAttack(4, 3, attackMode);
            }
        } else if(this.attackMode == 3) {
            if(this.getAction() == 4) {
                tryAttack(1, 1, attackMode);
            }
        } else if(this.attackMode == 4) {
            if(this.getAction() == 3) {
                tryAttack(3, 1, attackMode);
            }
        } else if(this.attackMode == 5) {
            if(this.getAction() == 4) {
                tryAttack(1, 2, attackMode);
            } else if(this.getAction() == 2) {
                this.moveStep(6, 6);
                tryAttack(1, 4, 3);
            }
        } else if(this.attackMode == 7) {
            switch(this.getAction()) {
                case 7:
                    this.moveStep(15, 4);
                    tryDelayedAction(jumpCount, 1, attackMode);
            }
        } else if(this.attackMode == 11 || this.attackMode == 12) {
            if(this.getAction() == 2) {
                this.moveStep(6, 6);
            }
        }

    }

    /**
     * Draws and animates state 1 by action. It spawns the action 3 and action 4 projectile
     * volleys, draws the action 7 shadow copies, and runs the hit, knockback and defeat flow, with
     * knockback moving through moveHorizontal.
     */
    private final void paintAttackFrame(Graphics g, DirectGraphics dg, int sx, int sy) {
        if(actionState == 1) {
            if(this.facing == 2) {
                world.drawShadow(g, 1, sx + 16, sy + frameWidth + 2);
            } else {
                world.drawShadow(g, 1, sx + 4, sy + frameWidth + 2);
            }
        } else if(actionState != 10) {
            if(this.facing == 2) {
                world.drawShadow(g, 1, sx + 10, sy + frameWidth + 2);
            } else {
                world.drawShadow(g, 1, sx + 10, sy + frameWidth + 2);
            }
        }

        switch(getAction()) {
            case 1:
                // Actions 1, 3, 4 and 5 turn toward the hero on every paint.
                this.faceTarget();
                drawSprite(g, dg, sprites[2], sx, sy, 1, 5, 0);
                break;
            case 2:
                paintSprite(g, dg, sprites[3], sx, sy, 1, 3, 0);
                this.animate(3);
                break;
            case 3:
                this.faceTarget();
                GameScreen.drawAnimFrame(g, dg, sprites[2], this.facing, sx, sy, 3, 3, 0, this.frameWidth, this.frameHeight, this.frame, 0, 3, 0, 0, 0);
                // On frame 0 the volley is three type 1 projectiles at speed 16 spaced 6 px apart
                // plus one type 3; facing 2 places them from posX plus 40 to plus 58, and facing 1
                // from posX minus 6 to minus 24.
                if(this.frame == 0) {
                    switch(this.facing) {
                        case 1:
                            this.spawnProjectile(this, 1, this.facing, -16, this.posX - 12, this.posY + 8);
                            this.spawnProjectile(this, 3, this.facing, 0, this.posX - 6, this.posY + 5);

                            for(int i = 0; i < 2; ++i) {
                                this.spawnProjectile(this, 1, this.facing, -16, this.posX - 18 - 6 * i, this.posY + 8);
                            }
                            break;
                        case 2:
                            this.spawnProjectile(this, 1, this.facing, 16, this.posX + 46, this.posY + 8);
                            this.spawnProjectile(this, 3, this.facing, 0, this.posX + 40, this.posY + 5);

                            for(int i = 0; i < 2; ++i) {
                                this.spawnProjectile(this, 1, this.facing, 16, this.posX + 52 + 6 * i, this.posY + 8);
                            }
                    }
                }

                this.animate(3);
                break;
            case 4:
                this.faceTarget();
                GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy, 3, 3, 40, this.frameWidth, this.frameHeight, this.frame, 1, 3, 0, 0, 0);
                // On frame 2 three type 4 projectiles at speed 16 leave in a column 16 px apart
                // starting at posY, from posX minus 16 for facing 1 or posX plus 40 for facing 2.
                if(this.frame == 2) {
                    switch(this.facing) {
                        case 1:
                            for(int i = 0; i < 3; ++i) {
                                this.spawnProjectile(this, 4, this.facing, -16, this.posX - 16, this.posY + 16 * i);
                            }
                            break;
                        case 2:
                            for(int i = 0; i < 3; ++i) {
                                this.spawnProjectile(this, 4, this.facing, 16, this.posX + 40, this.posY + 16 * i);
                            }
                    }
                }

                this.animate(3);
                break;
            case 5:
                this.faceTarget();
                // Charging moves the boss 12 px against its facing through moveHorizontal and
                // again through moveStep(-12, 0), then enters knockback when frame reads 0 after
                // animate(1).
                if(this.charging) {
                    GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy, 5, 1, 0, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
                    if(this.facing == 2) {
                        moveHorizontal(-12);
                    } else if(this.facing == 1) {
                        moveHorizontal(12);
                    }

                    this.moveStep(-12, 0);
                    this.animate(1);
                    if(this.frame == 0) {
                        this.setAction(10);
                        this.hitState = 1;
                        this.charging = false;
                    }
                } else {
                    // Effect 5 offsets are 20 px for facing 2 and 5 px for facing 1.
                    this.paintSpriteWithHit(g, dg, this.sprites[2], sx, sy, 5, 1, 0, 20, 5);
                }
                break;
            case 7:
                // One fixed cell plus the shadow copies from the private drawShadow.
                GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy, 1, 5, 0, this.frameWidth, this.frameHeight, this.frame, 0, 1, 0, 0, 0);
                this.drawShadow(g, sx, sy);
                this.animate(1);
                break;
            case 8:
                // Frame 0 uses a different cell from frames 1 and 2, and frame 1 is drawn 10 px
                // higher.
                if(this.frame <= 0) {
                    GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy, 2, 4, 40, this.frameWidth, this.frameHeight, this.frame, 0, 0, 0, 0, 0);
                } else if(this.frame <= 1) {
                    GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy - 10, 1, 5, 40, this.frameWidth, this.frameHeight, this.frame, 1, 0, 0, 0, 0);
                } else if(this.frame <= 2) {
                    GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy, 1, 5, 40, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
                }

                this.animate(2);
                break;
            case 10:
                // Knockback slides the boss 12 px against its facing on frames 0 to 2 and 8 px on
                // frame 3, with frame 1 drawn 15 px higher and effect 6 27 px below posY at frame
                // 0.
                if(this.health > 0) {
                    if(this.hitState != 0) {
                        if(this.frame <= 0) {
                            if(this.facing == 2) {
                                this.world.spawnEffect(6, this.posX - 4, this.posY + 27);
                            } else if(this.facing == 1) {
                                this.world.spawnEffect(6, this.posX - 6, this.posY + 27);
                            }

                            GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy, 5, 1, 40, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            if(this.facing == 2) {
                                moveHorizontal(-12);
                            } else if(this.facing == 1) {
                                moveHorizontal(12);
                            }
                        } else if(this.frame <= 1) {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy - 15, 5, 1, 40, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            if(this.facing == 2) {
                                moveHorizontal(-12);
                            } else if(this.facing == 1) {
                                moveHorizontal(12);
                            }
                        } else if(this.frame <= 2) {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy, 5, 1, 40, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            if(this.facing == 2) {
                                moveHorizontal(-12);
                            } else if(this.facing == 1) {
                                moveHorizontal(12);
                            }
                        } else if(this.frame <= 3) {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy, 5, 1, 40, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            if(this.facing == 2) {
                                moveHorizontal(-8);
                            } else if(this.facing == 1) {
                                moveHorizontal(8);
                            }
                        } else {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy, 5, 1, 40, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                        }
                    } else {
                        GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy, 5, 1, 40, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                    }

                    this.animate(8);
                    if(this.frame == 0) {
                        this.setAction(1);
                        this.hitState = 0;
                    }
                } else {
                    if(this.frame % 2 == 0) {
                        GameScreen.drawAnimFrame(g, dg, this.sprites[2], this.facing, sx, sy, 5, 1, 40, this.frameWidth, this.frameHeight, this.frame, 6, 0, 0, 0, 0);
                    }

                    this.animate(6);
                    if(this.frame == 0) {
                        this.remove();
                    }
                }

                // The grace period after a knockback is 20 ticks while hero.weapon is 5, and 6
                // otherwise.
                if(this.world.hero.weapon == 5) {
                    this.hurtTimer = 20;
                } else {
                    this.hurtTimer = 6;
                }
            default:
        }
    }

    /**
     * Draws an 18 by 35 slice of shadowImage 5 px below sy, the slice at source x 0 for facing 2
     * and at x 18 for facing 1; in mode 2 a second copy lands 10 px further along, at sx minus 5
     * or sx plus 25.
     */
    private final void drawShadow(Graphics g, int sx, int sy) {
        if(this.facing == 2) {
            GameScreen.drawClippedImage(g, shadowImage, sx + 5, sy + 5, 0, 0, 18, 35);
            if(this.attackMode == 2) {
                GameScreen.drawClippedImage(g, shadowImage, sx - 5, sy + 5, 0, 0, 18, 35);
            }
        } else if(this.facing == 1) {
            GameScreen.drawClippedImage(g, shadowImage, sx + 15, sy + 5, 18, 0, 18, 35);
            if(this.attackMode == 2) {
                GameScreen.drawClippedImage(g, shadowImage, sx + 25, sy + 5, 18, 0, 18, 35);
            }
        }

    }

    // Draws the hit reaction that matches the hero's current attack
    private final void paintSpriteWithHit(Graphics g, DirectGraphics dg, Image spr, int sx, int sy, int bootY, int headY, int bootX, int bootFacing2, int bootFacing1) {
        // The last two parameters are the X offsets for effect 5 when facing 2 and facing 1.
        // Effects appear only on hero.weapon 0, except in hero state 15.
        if(this.world.hero.state == 13) {
            if(this.world.hero.weapon == 0) {
                switch(this.facing) {
                    case 1:
                        if(this.world.hero.frame == 0) {
                            this.world.spawnEffect(5, this.posX + bootFacing1, this.posY + 4);
                        } else if(this.world.hero.frame == 4) {
                            this.world.spawnEffect(5, this.posX + bootFacing1, this.posY + 4);
                        } else if(this.world.hero.frame == 8) {
                            this.world.spawnEffect(5, this.posX + bootFacing1, this.posY - 2);
                        }
                        break;
                    case 2:
                        if(this.world.hero.frame == 0) {
                            this.world.spawnEffect(5, this.posX + bootFacing2, this.posY + 4);
                        } else if(this.world.hero.frame == 4) {
                            this.world.spawnEffect(5, this.posX + bootFacing2, this.posY + 4);
                        } else if(this.world.hero.frame == 8) {
                            this.world.spawnEffect(5, this.posX + bootFacing2, this.posY - 2);
                        }
                }
            }

            // For hero state 13 the boss is drawn 10 px higher on hero frames 8 to 10 and returns
            // to action 1 when its own frame reads 0 after animate(2).
            if(this.world.hero.frame > 7 && this.world.hero.frame <= 10) {
                GameScreen.drawAnimFrame(g, dg, spr, this.facing, sx, sy - 10, bootY, headY, bootX, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
            } else {
                GameScreen.drawAnimFrame(g, dg, spr, this.facing, sx, sy, bootY, headY, bootX, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
            }

            this.animate(2);
            if(this.frame == 0) {
                this.setAction(1);
            }
        } else if(this.world.hero.state == 14) {
            if(this.world.hero.weapon == 0) {
                switch(this.facing) {
                    case 1:
                        if(this.world.hero.frame == 0) {
                            this.world.spawnEffect(5, this.posX + bootFacing1, this.posY);
                        } else if(this.world.hero.frame == 2) {
                            this.world.spawnEffect(5, this.posX + bootFacing1, this.posY);
                        }
                        break;
                    case 2:
                        if(this.world.hero.frame == 0) {
                            this.world.spawnEffect(5, this.posX + bootFacing2, this.posY);
                        } else if(this.world.hero.frame == 2) {
                            this.world.spawnEffect(5, this.posX + bootFacing2, this.posY);
                        }
                }
            }

            // For hero state 14 the boss is drawn raised on hero frames 0 and 1; from hero frame 2
            // it enters the action 10 knockback with hitState 14, without calling animate here.
            if(this.world.hero.frame <= 1) {
                GameScreen.drawAnimFrame(g, dg, spr, this.facing, sx, sy - 10, bootY, headY, bootX, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
            } else if(this.world.hero.frame >= 2) {
                GameScreen.drawAnimFrame(g, dg, spr, this.facing, sx, sy, bootY, headY, bootX, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
                hitState = 14;
                setAction(10);
            }
        } else if(this.world.hero.state == 15) {
            switch(this.facing) {
                case 1:
                    if(this.world.hero.frame == 2) {
                        this.world.spawnEffect(5, this.posX + bootFacing1, this.posY);
                    }
                    break;
                case 2:
                    if(this.world.hero.frame == 2) {
                        this.world.spawnEffect(5, this.posX + bootFacing2, this.posY);
                    }
            }

            // Hero state 15 and every other hero state draw the boss raised 10 px and return it to
            // action 1 after the cycle.
            GameScreen.drawAnimFrame(g, dg, spr, this.facing, sx, sy - 10, bootY, headY, bootX, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
            this.animate(2);
            if(this.frame == 0) {
                this.setAction(1);
            }
        } else {
            GameScreen.drawAnimFrame(g, dg, spr, this.facing, sx, sy - 10, bootY, headY, bootX, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
            this.animate(2);
            if(this.frame == 0) {
                this.setAction(1);
            }
        }

    }

    /**
     * Counts like tryAttack, but a switch into action 1 also zeroes cooldown, so the idle branch
     * chooses on the next update instead of waiting out the rush's cooldown.
     */
    private void tryDelayedAction(int delay, int nextAction, int nextMode) {
        if(this.frame == 0) {
            if(this.strikeCounter == delay) {
                this.attackMode = nextMode;
                this.setAction(nextAction);
                if(this.getAction() == 1) {
                    this.cooldown = 0;
                }

                this.stop();
                this.strikeCounter = 0;
            }

            ++this.strikeCounter;
        }
    }

    /**
     * Decision routine for state 11, laid out like thinkAggressive with its own hit box, odds and
     * a 4 px step; mode 1 also walks while in action 2.
     */
    private final void thinkCharge(Hero hero) {
        if(this.getAction() == 10) {
            return;
        }

        // Box 12 by 20 at posX plus 2 when the hero faces 2, otherwise 14 by 20 at posX plus 18;
        // the held boss sits 26 px past or 30 px before hero posX.
        if(this.hurtTimer <= 0) {
            if(hero.facing == 2) {
                hitBoxX = posX + 2;
                hitBoxY = posY + 8;
                hitBoxWidth = 12;
                hitBoxHeight = 20;
                attackOffset = 26;
                this.takeHeroAttack(hero);
            } else {
                hitBoxX = posX + 18;
                hitBoxY = posY + 8;
                hitBoxWidth = 14;
                hitBoxHeight = 20;
                attackOffset = -30;
                this.takeHeroAttack(hero);
            }
        }

        // Same off-screen return as state 7: face the hero and, whenever cooldown is 0, restart
        // the walk for 10 ticks, stopping when randomInt(1, 3) returns 1 and otherwise steering.
        if(this.isOffScreen()) {
            this.attackMode = 11;
            this.faceTarget();
            if(this.cooldown == 0) {
                this.setAction(2);
                if(GameScreen.randomInt(1, 3) == 1) {
                    this.stop();
                } else {
                    this.steerToHero();
                }
                this.cooldown = 10;
            }
        } else {
            if(Math.abs(RANDOM.nextInt() % 3) == 0 && this.posY + this.frameHeight <= hero.posY + hero.frameHeight && hero.state != 4 && hero.blinkTimer <= 0) {
                if(this.overlaps(hero, 0, -25)) {
                    if(this.attackState != 1) {
                        this.cooldown = 0;
                    }

                    this.attackState = 1;
                    if(this.cooldown == 0) {
                        // Rolls 1 to 3 start the mode 1 action 3 attack with a 30 tick cooldown;
                        // roll 0 walks in mode 12 after turning a boss facing 2 to 1. Both set up
                        // to 20 ticks of wait.
                        int roll = Math.abs(RANDOM.nextInt() % 4);
                        if(roll >= 1) {
                            this.attackMode = 1;
                            this.setAction(3);
                            this.faceTarget();
                            this.strikeCounter = 0;
                            this.cooldown = 30;
                            this.jumpCount = GameScreen.randomInt(1, 2);
                            this.waitTimer = GameScreen.randomInt(0, 20);
                        } else if(roll == 0) {
                            this.attackMode = 12;
                            this.setAction(2);
                            this.facing = this.facing == 2 ? 1 : this.facing;
                            this.strikeCounter = 0;
                            this.cooldown = 15;
                            this.jumpCount = GameScreen.randomInt(1, 2);
                            this.waitTimer = GameScreen.randomInt(0, 20);
                        }
                    }
                } else if(this.overlaps(hero, 250, -25) && this.attackMode != 12) {
                    if(this.attackState != 3) {
                        this.cooldown = 0;
                    }

                    this.attackState = 3;
                    this.attackMode = 11;
                    this.faceTarget();
                    this.stop();
                    if(this.cooldown == 0) {
                        this.setAction(2);
                        this.cooldown = 10;
                    }
                }
            }

            // Idle branch: back to mode 11, restarting the walk only when waitTimer is 0. Cooldown
            // is refreshed only on that restart, so while waitTimer runs this branch repeats each
            // update, facing the hero and stopping or steering again.
            if(this.cooldown == 0) {
                this.attackMode = 11;
                if(this.waitTimer == 0) {
                    this.setAction(2);
                    this.cooldown = GameScreen.randomInt(9, 11);
                }

                this.faceTarget();
                if(this.overlaps(hero, 0, 200)) {
                    this.stop();
                } else if(GameScreen.randomInt(1, 3) == 1) {
                    this.stop();
                } else {
                    this.steerToHero();
                }
            }
        }

        // Mode 1 walks 4 px in action 2 and holds the action 3 attack until tryAttack has counted
        // jumpCount; walking modes also move 4 px.
        if(this.attackMode == 1) {
            if(this.getAction() == 3) {
                this.tryAttack(this.jumpCount, 1, this.attackMode);
            } else if(this.getAction() == 2) {
                this.moveStep(4, 4);
            }
        } else if((this.attackMode == 11 || this.attackMode == 12) && this.getAction() == 2) {
            this.moveStep(4, 4);
        }

    }

    /**
     * Draws and animates state 11 from sheet slot 15. It spawns the type 19 projectile, handles
     * the hit reaction inline with effect 5 at posX or posX plus 25, and runs knockback and defeat
     * as the other paint routines do.
     */
    private final void paintBossFrame(Graphics g, DirectGraphics dg, int sx, int sy) {
        // In action 3 the shadow sits 20 px in for facing 2 and 5 px back for facing 1; action 10
        // draws no shadow.
        if(actionState == 3) {
            if(this.facing == 2) {
                world.drawShadow(g, 1, sx + 20, sy + frameWidth + 2);
            } else {
                world.drawShadow(g, 1, sx - 5, sy + frameWidth + 2);
            }
        } else if(actionState != 10) {
            world.drawShadow(g, 1, sx + 8, sy + frameWidth + 2);
        }

        switch(actionState) {
            case 1:
                drawSprite(g, dg, sprites[15], sx, sy, 2, 6, 0);
                break;
            case 2:
                paintSprite(g, dg, sprites[15], sx, sy, 1, 7, 0);
                this.animate(3);
                break;
            case 3:
                // The attack holds still: stop runs before drawing, and on frame 1 a type 19
                // projectile starts 14 px below posY at posX plus 33 or posX minus 16, followed by
                // moveStep(4, 4).
                this.stop();
                GameScreen.drawAnimFrame(g, dg, sprites[15], this.facing, sx, sy, 4, 4, 0, frameWidth, frameHeight, this.frame, 0, 3, 0, 0, 0);
                if(this.frame == 1) {
                    if(this.facing == 2) {
                        spawnProjectile(this, 19, facing, 0, posX + 33, posY + 14);
                    } else {
                        spawnProjectile(this, 19, facing, 0, posX - 16, posY + 14);
                    }

                    this.moveStep(4, 4);
                }
                this.animate(3);
                break;
            case 5:
                if(this.charging) {
                    GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy, 6, 2, 0, this.frameWidth, this.frameHeight, 0, 0, 0, 0, 0, 0);
                    this.moveStep(-6, 0);
                    this.animate(1);
                    if(this.frame == 0) {
                        this.setAction(10);
                        this.hitState = 1;
                        this.charging = false;
                    }
                } else if(this.world.hero.state == 13) {
                    if(this.world.hero.weapon == 0) {
                        switch(this.facing) {
                            case 1:
                                if(this.world.hero.frame == 0) {
                                    this.world.spawnEffect(5, this.posX, this.posY + 4);
                                } else if(this.world.hero.frame == 4) {
                                    this.world.spawnEffect(5, this.posX, this.posY + 4);
                                } else if(this.world.hero.frame == 8) {
                                    this.world.spawnEffect(5, this.posX, this.posY - 2);
                                }
                                break;
                            case 2:
                                if(this.world.hero.frame == 0) {
                                    this.world.spawnEffect(5, this.posX + 25, this.posY + 4);
                                } else if(this.world.hero.frame == 4) {
                                    this.world.spawnEffect(5, this.posX + 25, this.posY + 4);
                                } else if(this.world.hero.frame == 8) {
                                    this.world.spawnEffect(5, this.posX + 25, this.posY - 2);
                                }
                        }
                    }

                    if(this.world.hero.frame > 7 && this.world.hero.frame <= 10) {
                        GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy - 10, 6, 2, 0, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
                    } else {
                        GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy, 6, 2, 0, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
                    }

                    this.animate(2);
                    if(this.frame == 0) {
                        this.setAction(1);
                    }
                } else if(this.world.hero.state == 14) {
                    if(this.world.hero.weapon == 0) {
                        switch(this.facing) {
                            case 1:
                                if(this.world.hero.frame == 0) {
                                    this.world.spawnEffect(5, this.posX, this.posY);
                                } else if(this.world.hero.frame == 2) {
                                    this.world.spawnEffect(5, this.posX, this.posY);
                                }
                                break;
                            case 2:
                                if(this.world.hero.frame == 0) {
                                    this.world.spawnEffect(5, this.posX + 25, this.posY);
                                } else if(this.world.hero.frame == 2) {
                                    this.world.spawnEffect(5, this.posX + 25, this.posY);
                                }
                        }
                    }

                    if(this.world.hero.frame <= 1) {
                        GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy - 10, 6, 2, 0, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
                    } else if(this.world.hero.frame >= 2) {
                        GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy, 6, 2, 0, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
                        this.setAction(10);
                        this.hitState = 14;
                    }
                } else if(this.world.hero.state == 15) {
                    switch(this.facing) {
                        case 1:
                            if(this.world.hero.frame == 2) {
                                this.world.spawnEffect(5, this.posX, this.posY);
                            }
                            break;
                        case 2:
                            if(this.world.hero.frame == 2) {
                                this.world.spawnEffect(5, this.posX + 25, this.posY);
                            }
                    }

                    GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy - 10, 6, 2, 0, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
                    this.animate(2);
                    if(this.frame == 0) {
                        this.setAction(1);
                    }
                } else {
                    GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy - 10, 6, 2, 0, this.frameWidth, this.frameHeight, this.frame, 2, 0, 0, 0, 0);
                    this.animate(2);
                    if(this.frame == 0) {
                        this.setAction(1);
                    }
                }
                break;
            case 10:
                // Knockback pushes back 15 px on frame 0, then 10, 10 and 6 px, with effect 6 27
                // px below posY at frame 0 for both facings.
                if(this.health > 0) {
                    if(this.hitState != 0) {
                        if(this.frame <= 0) {
                            if(this.facing == 2) {
                                this.world.spawnEffect(6, this.posX, this.posY + 27);
                            } else if(this.facing == 1) {
                                this.world.spawnEffect(6, this.posX, this.posY + 27);
                            }

                            GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy, 7, 1, 0, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            this.moveStep(-15, 0);
                        } else if(this.frame <= 1) {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy - 15, 7, 1, 0, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            this.moveStep(-10, 0);
                        } else if(this.frame <= 2) {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy, 7, 1, 0, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            this.moveStep(-10, 0);
                        } else if(this.frame <= 3) {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy, 7, 1, 0, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                            this.moveStep(-6, 0);
                        } else {
                            GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy, 7, 1, 0, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                        }
                    } else {
                        GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy, 7, 1, 0, this.frameWidth, this.frameHeight, this.frame, 8, 0, 0, 0, 0);
                    }

                    this.animate(8);
                    if(this.frame == 0) {
                        this.setAction(1);
                        this.hitState = 0;
                    }
                } else {
                    if(this.frame % 2 == 0) {
                        GameScreen.drawAnimFrame(g, dg, this.sprites[15], this.facing, sx, sy, 7, 1, 0, this.frameWidth, this.frameHeight, this.frame, 6, 0, 0, 0, 0);
                    }

                    this.animate(6);
                    if(this.frame == 0) {
                        this.remove();
                    }
                }

                // As in state 7, each paint in action 10 resets the grace period to 4 ticks.
                this.hurtTimer = 4;
        }

    }

    // Only the hero's attack states 13, 14 and 15 can land a hit
    private final boolean heroCanHit(int boxX, int boxY, int boxWidth, int boxHeight, int heroX, int heroY, int heroWidth, int heroHeight) {
        if(this.world.hero.state != 13 && this.world.hero.state != 15 && this.world.hero.state != 14) {
            return false;
        } else if(!super.overlapsBox(boxX, boxY, boxWidth, boxHeight, heroX, heroY, heroWidth, heroHeight)) {
            return false;
        } else if(this.world.hero.facing == 2) {
            return true;
        } else {
            return this.world.hero.facing == 1;
        }
    }

    /**
     * Moves along one axis per call: vertical movement takes priority, and a negative step moves
     * against the facing, which the knockback code uses to push the boss back. The new vertical
     * position must stay strictly between 50 and 152 for a normal step.
     */
    public void moveStep(int stepXAmount, int stepYAmount) {
        int stepX = 0;
        int stepY = 0;
        if(this.movingUp) {
            stepY = -stepYAmount;
        } else if(this.movingDown) {
            stepY = stepYAmount;
        } else if(this.facing == 2) {
            stepX = stepXAmount;
        } else if(this.facing == 1) {
            stepX = -stepXAmount;
        }

        if(this.movingDown) {
            // Stops descending once the bottom edge plus this step plus a 6 px margin reaches
            // viewY + renderer.screenHeight. With posY 100, frameHeight 40 and step 4, that is
            // 150 against the limit.
            if(this.posY + this.frameHeight + stepY + 6 >= this.world.viewY + renderer.screenHeight) {
                this.movingDown = false;
            }
        } else if(this.movingUp && this.posY + stepY < this.world.scrollMinY) {
            this.movingUp = false;
        }

        // With posY 100, movingDown and step 4, the target 104 lies between 50 and 152, so
        // moveVertical(4) runs; when moving vertically stepX stays 0.
        if(this.posY + stepY > 50 && this.posY + stepY < 152) {
            if(this.movingUp || this.movingDown) {
                this.moveVertical(stepY);
            } else if(this.facing == 2 || this.facing == 1) {
                this.moveHorizontal(stepX);
            }
        } else if(this.actionState != 5 && this.actionState != 10) {
            if(!this.movingUp && !this.movingDown) {
                if(this.facing == 2) {
                    int choice = Math.abs(RANDOM.nextInt() % 2);
                    if(choice == 0) {
                        this.setAction(1);
                        this.faceTarget();
                        this.cooldown = 0;
                    } else if(choice == 1) {
                        this.facing = 1;
                    }
                } else if(this.facing == 1) {
                    if(Math.abs(RANDOM.nextInt() % 2) == 0) {
                        this.setAction(1);
                        this.faceTarget();
                        this.cooldown = 0;
                    } else {
                        this.facing = 2;
                    }
                }
            } else {
                this.setAction(1);
                this.faceTarget();
                this.stop();
                this.cooldown = 0;
            }
        } else if(this.facing == 2) {
            if(this.frameWidth == 40) {
                this.moveHorizontal(18);
            } else {
                this.moveHorizontal(12);
            }
        } else if(this.facing == 1) {
            if(this.frameWidth == 40) {
                this.moveHorizontal(-18);
            } else {
                this.moveHorizontal(-12);
            }
        }

    }
}
