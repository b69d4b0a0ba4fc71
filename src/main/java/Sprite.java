/**
 * Holds the shared state of every on-screen object: position, size, facing, animation frame, state
 * number and an active flag, plus static links to the renderer and stage that setContext installs.
 * animate, moveHorizontal and moveVertical change nothing unless the renderer is unpaused and its
 * frameCount is 0, so frames and positions advance together on the same ticks. setState resets the
 * frame to 0 before storing the new state.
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
    /**
     * This class only stores parent, child and owner; it never reads them for its own logic.
     */
    private Sprite parent;
    private Sprite child;
    protected Sprite owner;
    /**
     * Starts true, so a new sprite is active even before spawn.
     */
    private boolean active = true;
    public int hitBoxX;
    public int hitBoxY;
    public int hitBoxWidth;
    public int hitBoxHeight;
    /**
     * Both links are static, so all sprites share a single renderer and a single stage.
     */
    public static GameScreen renderer;
    public static StageScreen world;
    public boolean movingUp = false;
    public boolean movingDown = false;

    public static void setContext(GameScreen gameScreen, StageScreen stageScreen) {
        renderer = gameScreen;
        world = stageScreen;
    }

    /**
     * Reactivates and places the sprite, but leaves state, frame and size untouched.
     */
    public final void spawn(Sprite owner, int x, int y, int facing) {
        this.posX = x;
        this.posY = y;
        this.setFacing(facing);
        this.owner = owner;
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

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Compares center distances on each axis against the half-sizes plus the padding padX, padY.
     * Touching edges count. Two 30-wide sprites with centers 30 apart and padX 0 overlap, since
     * 30 <= 15 + 15.
     */
    public final boolean overlaps(Sprite other, int padX, int padY) {
        if (Math.abs(this.posX + this.frameWidth / 2 - other.posX - other.frameWidth / 2) <= this.frameWidth / 2 + other.frameWidth / 2 + padX && Math.abs(this.posY + this.frameHeight / 2 - other.posY - other.frameHeight / 2) <= this.frameHeight / 2 + other.frameHeight / 2 + padY) {
            return true;
        }
        return false;
    }

    /**
     * Box (x1, y1, width1, height1) against box (x2, y2, width2, height2), with edges inclusive.
     * (0, 0, 10, 10) meets (10, 0, 5, 5).
     */
    public final boolean overlapsBox(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        if (y2 + height2 >= y1 && y2 <= y1 + height1 && x2 + width2 >= x1 && x2 <= x1 + width1) {
            return true;
        }
        return false;
    }

    /**
     * Runs frame through 0 to lastFrame inclusive, so animate(4) gives 0, 1, 2, 3, 4, 0. It does
     * not advance while paused or on ticks where frameCount is not 0.
     */
    public final void animate(int lastFrame) {
        if (!renderer.paused && renderer.frameCount == 0) {
            if (this.frame >= lastFrame) {
                this.resetFrame();
            } else {
                this.nextFrame();
            }
        }
    }

    /**
     * Unlike resetFrame, this is not final, so a subclass can change how animate advances.
     */
    public void nextFrame() {
        ++this.frame;
    }

    public final void resetFrame() {
        this.frame = 0;
    }

    public final void setState(int state) {
        this.resetFrame();
        this.state = state;
    }

    public final void setFacing(int facing) {
        this.facing = facing;
    }

    public final void moveHorizontal(int dx) {
        if (!renderer.paused && renderer.frameCount == 0) {
            this.posX += dx;
        }
    }

    public final void moveVertical(int dy) {
        if (!renderer.paused && renderer.frameCount == 0) {
            this.posY += dy;
        }
    }

    /**
     * With both vertical flags cleared, Hero.move steps along facing.
     */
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
