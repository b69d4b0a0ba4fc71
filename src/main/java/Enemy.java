/*
 * Runs short-lived sprites whose behaviour is picked by state, drawing them from a shared static
 * image table. Each paint call both draws the current frame at view coordinates and advances the
 * sprite: it animates, moves by speed, or ends through unfreeze or remove, mostly when the frame
 * wraps back to 0. collide tests the hero against a per-state box and, on a hit, turns the hero,
 * puts it in state 3 and deals damage. The constructors and respawn set the frame size that paint
 * and collide then use.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends Sprite {

	/**
	 * Shared by every instance; loadImages fills slots 0, 1, 2, 3, 8 and 23, and releaseImages
	 * clears all 29.
	 */
	public static Image[] images = new Image[29];
	public int speed;

	int x = 0;
	Sprite anime;


	private int tickCount = 0;
	
	public Enemy(StageScreen g) {
		this.world = g;

	}
	
	/**
	 * Sets a frame size only for states 1, 2, 3, 4, 17 and 19; other states leave frameWidth and
	 * frameHeight as they were.
	 */
	public Enemy(Sprite owner, int state, int facing, int speed, int x, int y) {
		freeze();
		this.anime = owner;
		this.posX = x;
		this.posY = y;
		this.state = state;
		this.facing = facing;
		this.speed = speed;
		this.x = 0;
		resetFrame();
		switch (state) {
		case 1:

			this.frameWidth = 6;
			this.frameHeight = 10;
			break;
		case 2:

			this.frameWidth = 12;
			this.frameHeight = 10;
			break;
		case 3:

			this.frameWidth = 6;
			this.frameHeight = 10;
			break;
		case 4:

			this.frameWidth = 16;
			this.frameHeight = 16;
			break;
		case 17:

			this.frameWidth = 20;
			this.frameHeight = 14;
			break;
		case 19:

			this.frameWidth = 24;
			this.frameHeight = 24;
			break;

		}

	}
	
	/**
	 * Only states 5 and 6 get a frame size here; any other state keeps the size from earlier use.
	 */
	public final void respawn(int state, int x, int y) {
		setActive(true);
		this.posX = x;
		this.posY = y;
		this.state = state;
		
		resetFrame();
		switch (state) {
		case 5:

			this.frameWidth = 14;
			this.frameHeight = 24;
			break;
		case 6:

			this.frameWidth = 43;
			this.frameHeight = 15;
			break;

		}
	}
	
	// Counts completed animation cycles and unfreezes once the target is reached.
	private void countdownTick(int target) {
		// With target 10, tickCount climbs from 0; the eleventh call seeing frame 0 unfreezes and
		// leaves tickCount at 1, so later rounds take ten such calls.
		if (frame == 0) {
			if (tickCount == target) {
				unfreeze();
				tickCount = 0;
			}
			tickCount += 1;

		}
	}
	
	/**
	 * States 5 and 6 call this from paint once their animation wraps to frame 0.
	 */
	public final void remove() {
		world.releaseEffect(this);

	}
	
	/**
	 * A slot is loaded only while it is null, so repeat calls keep loaded images.
	 */
	public static void loadImages(int width) {
		if (images[0] == null) {
			images[0] = GameScreen.loadImage("/1101.png");
		}
		if (images[1] == null) {
			images[1] = GameScreen.loadImage("/1102.png");
		}
		if (images[8] == null) {
			images[8] = GameScreen.loadImage("/1109.png");
		}
		if (images[23] == null) {
			images[23] = GameScreen.loadImage("/1124.png");
		}

		if (images[2] == null) {
			images[2] = GameScreen.loadImage("/1301.png");
		}
		if (images[3] == null) {
			images[3] = GameScreen.loadImage("/1302.png");
		}

	}
	
	/**
	 * Clearing every slot makes the next loadImages call read each image from resources again.
	 */
	public static void releaseImages() {
		for (int i = 0; i < images.length; i++){
			images[i] = null;
		}

	}
	
	public static void ensureImage(int width, int height) {
		if (images[0] == null) {
			images[0] = GameScreen.loadImage("/1101.png");
		}
		
	}
	
	
	public final void paint(Graphics g, DirectGraphics dg) {
		int screenX = world.toViewX(posX);
		int screenY = world.toViewY(posY);
	
		switch (state) {

		case 1:

			GameScreen.drawClippedImage(g, images[1], screenX, screenY, 0, 0, frameWidth, frameHeight);
				// Unfreezes once the sprite is over 20 px beyond either edge of the view, yet
				// still moves by speed on this tick.
				if ( world.toViewX(posX + frameWidth + 20) < 0 ||world.toViewX(posX - 20) > renderer.screenWidth) {
					unfreeze();
				}
				this.moveHorizontal(speed);
			break;

		case 2:

			// The 12 px slice starts at source x 18 for facing 1 and x 6 for facing 2; other
			// facings draw nothing.
			switch (facing) {
			case 1:
				GameScreen.drawClippedImage(g, images[1], screenX, screenY, 18, 0, frameWidth, frameHeight);
				break;
			case 2:
				GameScreen.drawClippedImage(g, images[1], screenX, screenY, 6, 0, frameWidth, frameHeight);
				break;
			}

			if (frame == 0) {
				unfreeze();
			}
			break;

		case 3:

			// Source x starts at 30 and steps by frameWidth, so frame 1 of the 6 px strip reads
			// from x 36.
			GameScreen.drawClippedImage(g, images[1], screenX, screenY, 30 + frameWidth * frame, 0, frameWidth, frameHeight);

			this.animate(2);

			if (frame == 0) {
				unfreeze();
			}
			break;

		case 4:

			GameScreen.drawAnimFrame(g, dg, images[0], facing,
					screenX, screenY, 1, 3, 0, this.frameWidth, this.frameHeight,
					frame, 0, 1, 2, 0, 0);
			this.animate(2);

			this.countdownTick(10);
			this.moveHorizontal(speed);

			break;

		case 5:

			// Source x is frameWidth times (frame + 1), so frame 0 reads from x 14.
			GameScreen.drawClippedImage(g, images[2], screenX, screenY, this.frameWidth + this.frameWidth * frame,
					0, this.frameWidth, this.frameHeight);
			this.animate(2);
			
			if (frame == 0) {
				remove();
			}
			break;

		case 6:

			// Frames of this sheet are stacked vertically, one frameHeight (15 px) apart.
			GameScreen.drawClippedImage(g, images[3], screenX, screenY, 0, this.frameHeight * frame, this.frameWidth,
					this.frameHeight);
			this.animate(2);
			if (frame == 0) {
				remove();
			}
			break;

		case 17:

			GameScreen.drawAnimFrame(g, dg, images[23], facing,
					screenX, screenY, 1, 2, 0, this.frameWidth, this.frameHeight,
					frame, 0, 1, 0, 0, 0);
			this.animate(1);
			if (frame == 0) {
				unfreeze();
			}
			break;
		case 19:

			GameScreen.drawAnimFrame(g, dg, images[8], facing,
					screenX, screenY, 1, 2, 0, this.frameWidth, this.frameHeight,
					frame, 0, 1, 0, 0, 0);
			this.animate(1);
			if (frame == 0) {
				unfreeze();
			}
			break;
		}
	}
	
	public final void collide(Hero pl) {
		// A hero in state 4 takes no hit from any state.
		if (pl.state == 4) {
			return;
		}
		switch (state) {

		case 1:
			if (facing == 2) {
				// Facing 2 widens the box 5 px behind posX, facing 1 widens it 5 px past the far
				// edge; the hero box is 10 by 30, starting 10 px into the hero.
				if (overlapsBox(posX - 5, posY, frameWidth + 5, frameHeight, pl.posX + 10, pl.posY, 10, 30)) {
					// A hit switches this enemy to state 2 from frame 0, 12 px wide.
					state = 2;resetFrame();frameWidth = 12;
					pl.moved = false;
					if (facing == 2) {
						// A hero facing the same way as the enemy is turned round; other facings
						// stay.
						pl.facing = pl.facing == 2 ? 1 : pl.facing;
					} else {
						pl.facing = pl.facing == 1 ? 2 : pl.facing;
					}
					pl.setState(3);
					pl.resetFrame();
					// pressCount is static, so the value is shared by every Hero.
					Hero.pressCount = 1;
					pl.takeDamage(60);
				}

			} else if (facing == 1) {
				if (overlapsBox(posX, posY, frameWidth + 5, frameHeight, pl.posX + 10, pl.posY, 10, 30)) {
					state = 2;resetFrame();frameWidth = 12;
					pl.moved = false;
					if (facing == 2) {
						pl.facing = pl.facing == 2 ? 1 : pl.facing;
					} else {
						pl.facing = pl.facing == 1 ? 2 : pl.facing;
					}
					pl.setState(3);
					pl.resetFrame();
					Hero.pressCount = 1;
					pl.takeDamage(60);
				}

			}
			break;
		case 4:
			// Each state passes its own offsets to overlaps: -15 and 0 here, 0 and 0 for 17, -4
			// and -8 for 19.
			if (!overlaps(pl, -15, 0)) {

			} else {
				if (facing == 2) {
					pl.facing = pl.facing == 2 ? 1 : pl.facing;
				} else {
					pl.facing = pl.facing == 1 ? 2 : pl.facing;
				}
				pl.setState(3);
				pl.resetFrame();
				pl.moved = true;
				// Inside case 4 the state is 4, so this path deals 40.
				if ((this.state == 4)) {
					pl.takeDamage(40);
				} else {
					pl.takeDamage(60);
				}
				this.unfreeze();
			}
			break;
		case 17:
			if (!overlaps(pl, 0, 0)) {

			} else {
				if (facing == 2) {
					pl.facing = pl.facing == 2 ? 1 : pl.facing;
				} else {
					pl.facing = pl.facing == 1 ? 2 : pl.facing;
				}
				pl.setState(3);
				pl.resetFrame();
				pl.moved = true;
				if ((this.state == 19)) {
					pl.takeDamage(50);// ダメージ
					Hero.pressCount = 19;
				} else if ((this.state == 17)) {
					pl.takeDamage(50);
				}

				this.unfreeze();
			}
			break;
		case 19:
			if (!overlaps(pl, -4, -8)) {

			} else {
				if (facing == 2) {
					pl.facing = pl.facing == 2 ? 1 : pl.facing;
				} else {
					pl.facing = pl.facing == 1 ? 2 : pl.facing;
				}
				pl.setState(3);
				pl.resetFrame();
				pl.moved = true;
				pl.takeDamage(50);
				Hero.pressCount = 19;

				this.unfreeze();
			}
			break;
		}
	}

}
