/**
 * Base for positioned, animated sprites. The renderer and world are static and shared by every
 * sprite.
 */
public abstract class Sprite {
    public int state;
    public int facing;
    public int posX;
    public int posY;
    public int frameWidth;
    public int frameHeight;
    public boolean frozen;
    public int frame;
    private Sprite parent;
    private Sprite child;
    protected Sprite owner;
    private boolean active = true;
    public int hitBoxX;
    public int hitBoxY;
    public int hitBoxWidth;
    public int hitBoxHeight;
    public static GameScreen renderer;
    public static StageScreen world;
    public boolean movingUp = false;
    public boolean movingDown = false;

    public static void setContext(GameScreen gameScreen, StageScreen stageScreen) {
        renderer = gameScreen;
        world = stageScreen;
    }

    /**
     * Places the sprite, records its owner and reactivates it.
     */
    public final void spawn(Sprite sprite, int n, int n2, int n3) {
        this.posX = n;
        this.posY = n2;
        this.setFacing(n3);
        this.owner = sprite;
        this.active = true;
    }

    public final Sprite getParent() {
        return this.parent;
    }

    public final void setParent(Sprite sprite) {
        this.parent = sprite;
    }

    public final Sprite getChild() {
        return this.child;
    }

    public final void setChild(Sprite sprite) {
        this.child = sprite;
    }

    public final void deactivate() {
        this.active = false;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean bl) {
        this.active = bl;
    }

    /**
     * Compares center distances on each axis against the half-sizes plus the padding n, n2.
     * Touching edges count. Two 30-wide sprites with centers 30 apart and n 0 overlap, since 30 <=
     * 15 + 15.
     */
    public final boolean overlaps(Sprite sprite, int n, int n2) {
        if (Math.abs(this.posX + this.frameWidth / 2 - sprite.posX - sprite.frameWidth / 2) <= this.frameWidth / 2 + sprite.frameWidth / 2 + n && Math.abs(this.posY + this.frameHeight / 2 - sprite.posY - sprite.frameHeight / 2) <= this.frameHeight / 2 + sprite.frameHeight / 2 + n2) {
            return true;
        }
        return false;
    }

    /**
     * Box (n, n2, n3, n4) against box (n5, n6, n7, n8) as x, y, width, height, with edges
     * inclusive. (0, 0, 10, 10) meets (10, 0, 5, 5).
     */
    public final boolean overlapsBox(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        if (n6 + n8 >= n2 && n6 <= n2 + n4 && n5 + n7 >= n && n5 <= n + n3) {
            return true;
        }
        return false;
    }

    /**
     * Runs frame through 0 to n inclusive, so animate(4) gives 0, 1, 2, 3, 4, 0. It does not
     * advance while paused or on ticks where frameCount is not 0.
     */
    public final void animate(int n) {
        if (!renderer.paused && renderer.frameCount == 0) {
            if (this.frame >= n) {
                this.resetFrame();
            } else {
                this.nextFrame();
            }
        }
    }

    public void nextFrame() {
        ++this.frame;
    }

    public final void resetFrame() {
        this.frame = 0;
    }

    /**
     * Always restarts at frame 0, even when the state is unchanged.
     */
    public final void setState(int n) {
        this.resetFrame();
        this.state = n;
    }

    public final void setFacing(int n) {
        this.facing = n;
    }

    /**
     * Uses the same gate as animate, so movement advances in step with the frames.
     */
    public final void moveHorizontal(int n) {
        if (!renderer.paused && renderer.frameCount == 0) {
            this.posX += n;
        }
    }

    public final void moveVertical(int n) {
        if (!renderer.paused && renderer.frameCount == 0) {
            this.posY += n;
        }
    }

    public void stop() {
        this.movingUp = false;
        this.movingDown = false;
    }

    public final void freeze() {
        this.frozen = true;
    }

    public final void unfreeze() {
        this.frozen = false;
    }
}
