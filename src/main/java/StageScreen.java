/*
 * Runs one side-scrolling fighting level: it moves the camera, spawns pooled enemies, steps
 * through stage sections, and draws tiles, sprites, effects, dialogue and the status bar, all
 * inside updateAndRender once per frame. The constructor builds the hero and fills the static
 * sprite array and both pools. loadStep and loadStepImages fill the image slots, startStage or
 * enterScene resets the per-level state, and unloadImages clears the images. Many flags are
 * static, so they outlive any one instance until startStage, enterScene or resetFlags set them
 * again. The sprite array is re-sorted by depth each frame, so a sprite's index is not stable.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageScreen {
   /**
    * Depth keys kept in step with sprites, one per slot. Only active slots are refreshed each
    * frame, so inactive slots keep their last key.
    */
   private static int[] sortKeys;
   private GameScreen game;
   /**
    * Rows are {kind, column, row}. Columns and rows are multiplied by 16 to get pixels. Kind 4
    * uses tileImages[3], 6 uses tileImages[5], and 52 and 64 use object images chosen by
    * currentLevel.
    */
   private static int[][] tileLayout = new int[][]{{4, 0, 4}, {4, 3, 4}, {4, 6, 4}, {4, 9, 4}, {4, 12, 4}, {4, 15, 4}, {4, 18, 4}, {4, 21, 4}, {52, 0, 0}, {52, 3, 0}, {64, 6, 0}, {52, 8, 0}, {52, 11, 0}, {52, 14, 0}, {64, 17, 0}, {52, 19, 0}, {6, 0, 12}, {6, 3, 12}, {6, 6, 12}, {6, 9, 12}, {6, 12, 12}, {6, 15, 12}, {6, 18, 12}, {6, 21, 12}};
   /**
    * Current scroll limits fed to clampViewX and clampViewY. applyStageBounds, enterScene and the
    * stage-advance logic overwrite them.
    */
   public int scrollMinX = 0;
   public int scrollMaxX = 352;
   public int scrollMinY = 0;
   public int scrollMaxY = 0;
   /**
    * Row of stageBounds for the current section, from 0 to stageBounds.length - 1.
    */
   private int stageIndex;
   public int viewX;
   public int viewY;
   public static boolean levelEnded;
   public static boolean sceneFinished;
   public static boolean showArrow;
   /**
    * Counted down by one per frame in updateAndRender and held at 0 once it runs out.
    */
   public static int shakeTimer;
   /**
    * While true, updateAndRender runs the enemy spawner. Clearing a wave sets it false, and
    * reaching the next section's left edge sets it true again.
    */
   private boolean scrollPaused;
   /**
    * Entry 0 drives horizontal catch-up scrolling and entry 1 vertical catch-up scrolling. While
    * either is set, updateAndRender skips the normal follow-the-hero clamping on that frame.
    */
   public boolean[] scrollActive;
   /**
    * Set once three enemies have been spawned in the current section. When it is set and no pooled
    * sprite is active, the next section opens.
    */
   private boolean waveCleared;
   /**
    * True from the moment the next section opens until the hero walks half a screen past its left
    * edge.
    */
   private boolean advancing;
   /**
    * Toggles between 0 and 1 on every drawArrow call, which shifts the arrow sideways.
    */
   private int blinkFrame;
   /**
    * Wrapped lines of the current dialogue entry. lineCount is the index of the last line in use,
    * not the number of lines.
    */
   String lines[];
   int textPos;
   int lineCount;
   int pageIndex;
   int linesPerPage;
   Font font;
   public static boolean textDone = false;
   public static boolean showingText = true;
   public static boolean startedNext = false;
   public byte phase;
   public byte dialogIndex;
   /**
    * pendingBoss asks updateBoss to create tempSprite. bossActive keeps it drawn and moving.
    * bossFlag, set by an 'R' in the dialogue, turns it around. bossTimer counts the frames of
    * movement left.
    */
   private boolean pendingBoss;
   private boolean bossActive;
   private boolean bossFlag;
   private int bossTimer;
   private boolean stageEnding;
   /**
    * Passed to drawArrow as its mode. 1 draws the arrow and 0 draws nothing.
    */
   private int scrollState;
   public static int score;
   public static boolean paused;
   private static Image[] tileImages;
   private static Image[] objectImages;
   private static Image shadowA;
   private static Image shadowB;
   private static Image headImage;
   private static Image arrowImage;
   /**
    * Pool over the static sprites array. acquireSprite and releaseSprite take sprites from it and
    * return them.
    */
   public static ActorList enemyPool;
   private static ActorList effectPool;
   /**
    * Effects painted and collided each frame. Each one stays listed only while its frozen flag is
    * set.
    */
   public static Vector effects;
   public Hero hero;
   public BossEnemy tempSprite;
   /**
    * Ten BossEnemy objects shared by enemyPool. sortByKey reorders them in place together with
    * sortKeys.
    */
   public static BossEnemy[] sprites;
   private int spawnCount;
   private String[][] dialogues;
   /**
    * Rows are {kind, minX, maxX, minY, maxY}. A kind of 3 or 4 makes the vertical catch-up scroll
    * go up or down.
    */
   private static int[][] stageBounds;

   /**
    * Sets every per-instance default, then wires the hero and pools. sprites must be filled before
    * enemyPool wraps it, because the static array starts out holding nulls.
    */
   public StageScreen(GameScreen game) {
      this.stageIndex = 0;
      this.scrollPaused = true;
      this.scrollActive = new boolean[]{false, false, false};
      this.waveCleared = false;
      this.advancing = false;
      this.blinkFrame = 0;
      this.lines = new String[80];
      this.textPos = 0;
      this.lineCount = 0;
      this.pageIndex = 0;
      this.linesPerPage = 6;
      this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.phase = 0;
      this.dialogIndex = 0;
      this.pendingBoss = false;
      this.bossActive = false;
      this.bossFlag = false;
      this.bossTimer = 0;
      this.stageEnding = false;
      this.spawnCount = 0;
      // There is one dialogue array per currentLevel value 1 to 4, indexed by currentLevel - 1.
      // Each ends in an entry holding '\\', which closes the dialogue.
      this.dialogues = new String[][]{{"\u63d0\u793a\uff1a\u6309*\u952e\u8fdb\u5165\u8d2d\u4e70\u9053\u5177\u754c\u9762",
            "\u65a7\u5934\u5175\uff1a\u65a7\u5934\u5e2e\u6536\u4fdd\u62a4\u8d39\u4e86\uff0c\u65a7\u5934\u5e2e\u6536\u4fdd\u62a4\u8d39",
            "\u65a7\u5934\u5175\uff1a\u4e86\uff01\u8bc6\u76f8\u7684\u628a\u503c\u94b1\u7684\u4e1c\u897f\u90fd\u62ff\u51fa\u6765\uff01",
            "\u5468\u661f\u661f\uff1a\u8fd9\u5e74\u5934\uff0c\u5175\u8352\u9a6c\u4e71\u7684\uff01\u65a7\u5934\u5e2e\u628a\u4e0a\u6d77",
            "\u5468\u661f\u661f\uff1a\u6ee9\u7684\u6240\u6709\u5730\u76d8\u90fd\u7ed9\u5360\u4e86\uff0c\u8fd8\u5230\u5904\u505a\u6076",
            "\u5468\u661f\u661f\uff1a\uff01\u8001\u767e\u59d3\u60f3\u6df7\u53e3\u996d\u5403\u90fd\u96be\u3002\u6211\u8981\u6559\u8bad",
            "\u5468\u661f\u661f\uff1a\u6559\u8bad\u4ed6\u4eec\uff01", "Z   \\"},
            {"\u63d0\u793a\uff1a\u6309*\u952e\u8fdb\u5165\u8d2d\u4e70\u9053\u5177\u754c\u9762",
            "\u65a7\u5934\u5175\uff1a\u5144\u5f1f\u4eec\uff0c\u5c31\u662f\u8fd9\u5bb6\u4f19\u95f9\u4e8b\uff01\u4e00\u8d77\u4e0a\uff01",
            "\u65a7\u5934\u5175\uff1a\u628a\u4ed6\u505a\u4e86\uff01",
            "\u5468\u661f\u661f\uff1a\u4e0d\u5438\u53d6\u6559\u8bad\uff0c\u53c8\u6765\uff01\u770b\u6211\u628a\u4f60\u4eec\u6253\u5230",
            "\u5468\u661f\u661f\uff1a\u5916\u6ee9\u53bb\uff01", "Z   \\"},
            {"\u63d0\u793a\uff1a\u6309*\u952e\u8fdb\u5165\u8d2d\u4e70\u9053\u5177\u754c\u9762",
            "\u65a7\u5934\u5175\uff1a\u5feb\uff01\u5feb\u53bb\u62a5\u544a\u5e2e\u4e3b...\u6709\u4eba\u6253\u8fc7\u6765\u4e86",
            "\u65a7\u5934\u5175\uff1a...",
            "\u5468\u661f\u661f\uff1a\u8fd9\u91cc\u5c31\u662f\u65a7\u5934\u5e2e\u636e\u70b9\u554a\u3002\u5e72\u8106\u76f4\u63a5\u628a",
            "\u5468\u661f\u661f\uff1a\u4ed6\u4eec\u7684\u7a9d\u7aef\u4e86\uff01", "Z   \\"},
            {"\u63d0\u793a\uff1a\u6309*\u952e\u8fdb\u5165\u8d2d\u4e70\u9053\u5177\u754c\u9762",
            "\u5e2e\u4e3b\uff1a\u5c0f\u5b50\u6211\u65a7\u5934\u5e2e\u4e0e\u4f60\u65e0\u6028\u65e0\u4ec7\uff0c\u4f60\u4e3a\u4ec0\u4e48",
            "\u5e2e\u4e3b\uff1a\u8981\u8d76\u5c3d\u6740\u7edd\uff01",
            "\u5468\u661f\u661f\uff1a\u4f60\u4eec\u8fd9\u7fa4\u8d25\u7c7b\uff0c\u4e0d\u7528\u591a\u8bf4\uff01\u6211\u8981\u4e3a\u6c11",
            "\u5468\u661f\u661f\uff1a\u9664\u5bb3\uff01", "Z   \\"}};
      this.game = game;
      // spawnHero draws from enemyPool, so it runs only after the pool exists.
      this.hero = new Hero(this);

      for(int i = 0; i < sprites.length; ++i) {
         sprites[i] = new BossEnemy(this);
      }

      enemyPool = new ActorList(sprites);
      this.hero.init();
      this.spawnHero();
      // Ten Enemy slots form a separate pool for effects, drawn from by acquireEffect and
      // spawnEffect.
      Enemy[] effectSlots = new Enemy[10];

      for(int i = 0; i < effectSlots.length; ++i) {
         effectSlots[i] = new Enemy(this);
      }

      effectPool = new ActorList(effectSlots);
      effects = new Vector();
   }

   /**
    * Step 4 loads the level's tiles. Any other step goes to loadStepImages with arg 0, which only
    * acts on steps 12, 18, 32 and 38.
    */
   public final void loadStep(int step) {
      if (step == 4) {
         this.loadStageImages();
      } else {
         this.loadStepImages(step, 0);
      }

   }

   /**
    * Each step loads one group of images. The null checks make repeated calls do no reloading
    * until unloadImages clears the fields.
    */
   public final void loadStepImages(int step, int arg) {
      if (step == 12) {
         Hero.loadImages();
      } else if (step == 18) {
         Enemy.loadImages(arg);
      } else if (step == 32) {
         BossEnemy.loadSprites(arg);
      } else if (step == 38) {
         // An arg of -1 skips the arrow image. loadStep passes 0, so that path always loads it.
         if (arg != -1 && arrowImage == null) {
            arrowImage = GameScreen.loadImage("/gogogo.png");
         }

         if (shadowA == null) {
            shadowA = GameScreen.loadImage("/shadow4.png");
         }

         if (shadowB == null) {
            shadowB = GameScreen.loadImage("/shadow5.png");
         }

         if (headImage == null) {
            headImage = GameScreen.loadImage("/head.png");
         }
      }

   }

   /**
    * Drops every image this class and the three sprite classes hold, so the next loadStep calls
    * load them again.
    */
   public void unloadImages() {
      Hero.unloadImages();
      Enemy.releaseImages();
      BossEnemy.releaseSprites();
      arrowImage = null;
      shadowA = null;
      shadowB = null;
      headImage = null;

      int i;
      for(i = 0; i < tileImages.length; ++i) {
         tileImages[i] = null;
      }

      for(i = 0; i < objectImages.length; ++i) {
         objectImages[i] = null;
      }

   }

   public final void loadStageImages() {
      // currentLevel 1 or 3 and currentLevel 2 or 4 load different object images. These must be
      // the same slots drawTiles reads for the same currentLevel values.
      if (this.game.currentLevel == 1 || this.game.currentLevel == 3) {
         if (tileImages[3] == null) {
            tileImages[3] = GameScreen.loadImage("/4.png");
         }

         if (tileImages[5] == null) {
            tileImages[5] = GameScreen.loadImage("/6.png");
         }

         if (objectImages[0] == null) {
            objectImages[0] = GameScreen.loadImage("/52.png");
         }

         if (objectImages[12] == null) {
            objectImages[12] = GameScreen.loadImage("/64.png");
         }
      } else if (this.game.currentLevel == 2 || this.game.currentLevel == 4) {
         if (tileImages[3] == null) {
            tileImages[3] = GameScreen.loadImage("/4.png");
         }

         if (tileImages[5] == null) {
            tileImages[5] = GameScreen.loadImage("/6.png");
         }

         if (objectImages[31] == null) {
            objectImages[31] = GameScreen.loadImage("/83.png");
         }
      }

   }

   /**
    * Resets the camera, flags, score and hero for a fresh level and applies stage 0's bounds,
    * which are x 0..352 and y 0..208. Pooled enemies are cleared only when mode is below 10.
    */
   public final void startStage(int mode) {
      this.viewX = 0;
      this.viewY = 0;
      this.scrollPaused = true;
      this.advancing = false;
      levelEnded = false;
      sceneFinished = false;
      this.stageEnding = false;
      this.waveCleared = false;
      showArrow = false;
      shakeTimer = 0;
      this.stageIndex = 0;
      this.scrollState = 0;
      this.hero.init();
      score = 0;
      paused = false;
      this.spawnCount = 0;
      this.resetFlags();
      // For a mode of 10 or more, the pooled sprites are kept as they are.
      if (mode < 10) {
         this.clearEnemies();
      }

      this.hero.weapon = 0;
      this.hero.setState(1);
      this.hero.posX = 64;
      this.hero.posY = 112;
      this.hero.setFacing(2);
      // This must come after stageIndex is reset to 0, so that stage 0's row is read.
      this.applyStageBounds(this.stageIndex);
   }

   public final void clearEnemies() {
      this.removeEnemies();
      this.onUpdateHook();
   }

   /**
    * Sets up the ending scene with fixed bounds of x 48..304 and y 0..208. Setting stageEnding
    * makes updateAndRender take its ending branch, and clearing scrollPaused stops the spawner.
    * Modes 8 and 15 load extra images first. Mode 20 also places one sprite, initialised with kind
    * 1 at 176, 96.
    */
   public final void enterScene(int mode, int arg) {
      if (mode == 8) {
         BossEnemy.loadExtraSprites(this.game.currentLevel, arg);
      } else if (mode == 15) {
         Enemy.ensureImage(this.game.currentLevel, arg);
      }

      this.viewX = 48;
      this.viewY = 0;
      this.scrollMinX = 48;
      this.scrollMaxX = 304;
      this.scrollMinY = 0;
      this.scrollMaxY = 208;
      this.stageIndex = 0;
      this.scrollPaused = false;
      this.stageEnding = true;
      levelEnded = true;
      showArrow = false;
      shakeTimer = 0;
      score = 0;
      paused = false;
      this.hero.weapon = 0;
      this.hero.setState(1);
      this.hero.facing = 2;
      if (mode < 10) {
         this.clearEnemies();
      } else if (mode == 20) {
         this.acquireSprite().init(1, 176, 96, 1);
      }

      this.hero.posX = 64;
      this.hero.posY = 112;
      this.hero.setFacing(2);
   }

   /**
    * Returns the dialogue, paging and boss state to the start of a level. The static text flags
    * are reset here too.
    */
   private final void resetFlags() {
      this.textPos = 0;
      this.lineCount = 0;
      this.pageIndex = 0;
      this.linesPerPage = 6;
      this.phase = 0;
      this.dialogIndex = 0;
      textDone = false;
      showingText = true;
      startedNext = false;
      this.pendingBoss = false;
      this.bossActive = false;
      this.bossFlag = false;
      this.bossTimer = 0;
   }

   private final void onUpdateHook() {
   }

   /**
    * Walks the pool's list from getFirst through getParent. Sprites whose state is 20 are left in
    * place, which keeps the one that spawnHero initialised with kind 20.
    */
   public final void removeEnemies() {
      BossEnemy sprite = (BossEnemy)enemyPool.getFirst();

      while(sprite != null) {
         if (sprite.state != 20) {
            sprite.remove();
         }

         sprite = (BossEnemy)sprite.getParent();
      }

   }

   /**
    * Column 0, the scroll kind, is not copied here. updateAndRender reads it straight from
    * stageBounds.
    */
   private void applyStageBounds(int stage) {
      this.scrollMinX = stageBounds[stage][1];
      this.scrollMaxX = stageBounds[stage][2];
      this.scrollMinY = stageBounds[stage][3];
      this.scrollMaxY = stageBounds[stage][4];
   }

   /**
    * Converts a world coordinate to a screen coordinate. For example, with viewX 48 a world x of
    * 100 is drawn at 52.
    */
   public final int toViewX(int x) {
      return x - this.viewX;
   }

   public final int toViewY(int y) {
      return y - this.viewY;
   }

   public final void spawnHero() {
      // Takes one sprite from enemyPool and initialises it with kind 20 at the origin.
      this.acquireSprite().init(20, 0, 0, 0);
   }

   public final Enemy acquireEffect() {
      return (Enemy)effectPool.poll();
   }

   public final BossEnemy acquireSprite() {
      return (BossEnemy)enemyPool.poll();
   }

   public final void releaseEffect(Enemy effect) {
      // The effect is deactivated before it goes back, so a pooled effect is never left active.
      effect.deactivate();
      effectPool.add(effect);
   }

   public final void releaseSprite(BossEnemy sprite) {
      sprite.deactivate();
      enemyPool.add(sprite);
   }

   public final void spawnEffect(int type, int x, int y) {
      this.acquireEffect().respawn(type, x, y);
   }

   public final void addEffect(Enemy effect) {
      effects.addElement(effect);
   }

   // Three-way quicksort of the depth keys; the sprites are swapped along with them.
   private void sortByKey(int[] keys, int from, int length) {
      // For short ranges the pivot is the middle key. Above 7 keys it is the median of the first,
      // middle and last keys. Above 40 keys each of those three is first replaced by the median of
      // three keys spaced length/8 apart.
      int mid = from + (length >> 1);
      if (length > 7) {
         int low = from;
         int high = from + length - 1;
         if (length > 40) {
            int step = length / 8;
            low = this.medianIndex(keys, low, low + step, low + 2 * step);
            mid = this.medianIndex(keys, mid - step, mid, mid + step);
            high = this.medianIndex(keys, high - 2 * step, high - step, high);
         }

         mid = this.medianIndex(keys, low, mid, high);
      }

      // Partitions so that keys equal to the pivot collect at both ends (lowEqual and highEqual),
      // smaller keys sit left of left, and larger keys sit right of right.
      int pivot = keys[mid];
      int lowEqual = from;
      int left = lowEqual;
      int right = from + length - 1;
      int highEqual = right;

      while(true) {
         if (left <= right && keys[left] <= pivot) {
            if (keys[left] == pivot) {
               this.swapSprites(keys, lowEqual++, left);
            }

            ++left;
            continue;
         }

         for(; right >= left && keys[right] >= pivot; --right) {
            if (keys[right] == pivot) {
               this.swapSprites(keys, right, highEqual--);
            }
         }

         // The two pointers have crossed. The equal blocks are swapped into the middle, and only
         // the strictly smaller and strictly larger parts are sorted again, so runs of duplicate
         // keys end the recursion.
         if (left > right) {
            int end = from + length;
            int count = Math.min(lowEqual - from, left - lowEqual);
            this.swapRange(keys, from, left - count, count);
            count = Math.min(highEqual - right, end - highEqual - 1);
            this.swapRange(keys, left, end - count, count);
            // count is the number of keys below the pivot. Those keys now sit at the start of the
            // range.
            if ((count = left - lowEqual) > 1) {
               this.sortByKey(keys, from, count);
            }

            if ((count = highEqual - right) > 1) {
               this.sortByKey(keys, end - count, count);
            }

            return;
         }

         this.swapSprites(keys, left++, right--);
      }
   }

   /**
    * Swaps the key pair and the same two sprites slots. This keeps each key next to its sprite, so
    * the keys passed in must run parallel to sprites.
    */
   private void swapSprites(int[] keys, int first, int second) {
      int key = keys[first];
      keys[first] = keys[second];
      keys[second] = key;
      BossEnemy sprite = sprites[first];
      sprites[first] = sprites[second];
      sprites[second] = sprite;
   }

   /**
    * Swaps count pairs, walking both start indexes forward together.
    */
   private void swapRange(int[] keys, int first, int second, int count) {
      for(int done = 0; done < count; ++second) {
         this.swapSprites(keys, first, second);
         ++done;
         ++first;
      }

   }

   /**
    * Returns the index holding the median of the three keys. For example, keys 3, 7 and 5 at those
    * indexes give the index of 5.
    */
   private int medianIndex(int[] keys, int first, int second, int third) {
      return keys[first] < keys[second] ? (keys[second] < keys[third] ? second : (keys[first] < keys[third] ? third : first)) : (keys[second] > keys[third] ? second : (keys[first] > keys[third] ? third : first));
   }

   /**
    * Does nothing while the ending scene runs. Otherwise it places one enemy at a random height
    * between 65 and 140, just off the right edge (side 1) or 45 pixels left of the view (side 2).
    * The side is passed on to init.
    */
   public final void spawnRandomEnemy() {
      int kind = GameScreen.randomInt(1, 2);
      int extra = 0;
      int spawnX = 0;
      int spawnY = 0;
      if (!this.stageEnding) {
         spawnY = GameScreen.randomInt(65, 140);
         int side = GameScreen.randomInt(1, 2);
         if (side == 1) {
            spawnX = this.viewX + this.game.screenWidth + 5;
         } else if (side == 2) {
            spawnX = this.viewX - 45;
         }

         // A kind of 1 uses init type 7 and a kind of 2 uses init type 11.
         if (kind == 1) {
            this.acquireSprite().init(7, spawnX, spawnY, side);
         } else if (kind == 2) {
            this.acquireSprite().init(11, spawnX, spawnY, side);
         }

      }
   }

   private boolean noActiveSprites() {
      return enemyPool.countActive() == 0;
   }

   /**
    * Clears the screen with a fill colour, then draws each layout entry for the previous and the
    * current 352-pixel page. Entries whose screen x is outside -50 to screenWidth are skipped.
    */
   private void drawTiles(Graphics graphics, DirectGraphics directGraphics) {
      graphics.setColor(7961209);
      graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);

      for(int i = 0; i < tileLayout.length; ++i) {
         int kind = tileLayout[i][0];
         int firstX = this.toViewX(tileLayout[i][1] * 16);
         int y = this.toViewY(tileLayout[i][2] * 16);

         // For example, at stageIndex 2 an entry in column 3 is drawn at world x 400 (page 1) and
         // 752 (page 2).
         for(int page = this.stageIndex - 1; page <= this.stageIndex; ++page) {
            int x = this.toViewX(tileLayout[i][1] * 16 + 352 * page);
            if (x > -50 && x < this.game.screenWidth) {
               if (kind == 4) {
                  graphics.drawImage(tileImages[3], x, y, 0);
               } else if (kind == 6) {
                  graphics.drawImage(tileImages[5], x, y, 0);
               } else if (kind == 52) {
                  if (this.game.currentLevel == 1 || this.game.currentLevel == 3) {
                     graphics.drawImage(objectImages[0], x, y, 0);
                  } else if (this.game.currentLevel == 2 || this.game.currentLevel == 4) {
                     graphics.drawImage(objectImages[31], x, y, 0);
                  }
               } else if (kind == 64) {
                  if (this.game.currentLevel == 1 || this.game.currentLevel == 3) {
                     graphics.drawImage(objectImages[12], x, y, 0);
                  } else if (this.game.currentLevel == 2 || this.game.currentLevel == 4) {
                     graphics.drawImage(objectImages[31], x, y, 0);
                  }
               }
            }
         }
      }

   }

   /**
    * Sets viewX from posX using three bands. Near min, the view pins to min. In the middle, the
    * hero is centred. Near max, the view pins to max - screenWidth. A hero outside all three bands
    * leaves viewX unchanged.
    */
   private void clampViewX(Hero target, int min, int max) {
      // Worked example for a screen 176 wide with min 0 and max 352: posX 50 gives viewX 0, posX
      // 200 gives 112, and posX 300 gives 176, assuming a frame narrow enough for the third band.
      if (target.posX <= this.game.screenWidth / 2 + min && target.posX >= target.frameWidth / 2 + min) {
         this.viewX = 0 + min;
      } else if (target.posX > this.game.screenWidth / 2 + min && target.posX < max - this.game.screenWidth / 2) {
         this.viewX = target.posX - this.game.screenWidth / 2;
      } else if (target.posX >= max - this.game.screenWidth && target.posX <= max - target.frameWidth / 2) {
         this.viewX = max - this.game.screenWidth;
      }

   }

   /**
    * Same banding as clampViewX, except the lower band uses the full frameHeight and the upper
    * band starts at max minus half the screen height. With a screen 208 tall and bounds 0..208,
    * every posY from frameHeight to 208 leaves viewY at 0.
    */
   private void clampViewY(Hero target, int min, int max) {
      if (target.posY <= this.game.screenHeight / 2 + min && target.posY >= target.frameHeight + min) {
         this.viewY = 0 + min;
      } else if (target.posY > this.game.screenHeight / 2 + min && target.posY < max - this.game.screenHeight / 2) {
         this.viewY = target.posY - this.game.screenHeight / 2;
      } else if (target.posY >= max - this.game.screenHeight / 2 && target.posY <= max) {
         this.viewY = max - this.game.screenHeight;
      }

   }

   /**
    * A step that would take viewX below 0 or past the section's maxX is dropped whole. No partial
    * step is taken.
    */
   private void moveViewX(int delta) {
      if (this.viewX + delta <= stageBounds[this.stageIndex][2] && this.viewX + delta >= 0) {
         this.viewX += delta;
      }

   }

   private void moveViewY(int delta) {
      // Keeps viewY between 0 and 416. As in moveViewX, an out-of-range step is dropped whole.
      if (this.viewY + delta <= 416 && this.viewY + delta >= 0) {
         this.viewY += delta;
      }

   }

   /**
    * Runs one frame. It scrolls the camera, draws the tiles, runs the spawner and section logic,
    * then paints sprites by depth, effects, status, dialogue, the boss sprite and the arrow, and
    * finally ticks shakeTimer. The order matters, because each thing is painted over the ones
    * before it.
    */
   public final void updateAndRender(Graphics graphics, DirectGraphics directGraphics) {
      // Horizontal catch-up. While the hero is right of screen centre the view moves right 10
      // pixels per frame in hero state 7 and 6 otherwise, and the flag clears once the hero is
      // back in the left half.
      if (this.scrollActive[0]) {
         this.clampViewY(this.hero, this.scrollMinY, this.scrollMaxY);
         if (this.toViewX(this.hero.posX) > this.game.screenWidth / 2) {
            if (this.hero.state == 7) {
               this.moveViewX(10);
            } else {
               this.moveViewX(6);
            }
         } else {
            this.scrollActive[0] = false;
         }
      }

      if (this.scrollActive[1]) {
         this.clampViewX(this.hero, this.scrollMinX, this.scrollMaxX);
         // The section's kind picks the direction: 3 scrolls up and 4 scrolls down. For any other
         // kind only clampViewX runs, and the flag is not cleared here.
         if (stageBounds[this.stageIndex][0] == 3) {
            if (this.toViewY(this.hero.posY) < this.game.screenHeight / 2) {
               if (this.hero.state == 7) {
                  this.moveViewY(-8);
               } else {
                  this.moveViewY(-6);
               }
            } else {
               this.scrollActive[1] = false;
            }
         } else if (stageBounds[this.stageIndex][0] == 4) {
            if (this.toViewY(this.hero.posY) > this.game.screenHeight / 2) {
               if (this.hero.state == 7) {
                  this.moveViewY(8);
               } else {
                  this.moveViewY(6);
               }
            } else {
               this.scrollActive[1] = false;
            }
         }
      }

      // With no catch-up running, both clamps make the view follow the hero.
      if (!this.scrollActive[0] && !this.scrollActive[1]) {
         this.clampViewX(this.hero, this.scrollMinX, this.scrollMaxX);
         this.clampViewY(this.hero, this.scrollMinY, this.scrollMaxY);
      }

      this.drawTiles(graphics, directGraphics);
      // The spawner adds at most one enemy per frame and only while fewer than two pooled sprites
      // are active. After three spawns in this section it marks the wave cleared.
      if (this.scrollPaused) {
         if (this.spawnCount < 3) {
            if (enemyPool.countActive() < 2) {
               this.spawnRandomEnemy();
               ++this.spawnCount;
            }
         } else {
            this.waveCleared = true;
         }
      }

      if (this.stageEnding) {
         // Ending scene: this waits until no pooled sprite is active and the dialogue is closed. A
         // currentLevel of 4 or more sets gameWon once, guarded by startedNext. Lower values step
         // the dialogue forward and set levelCleared.
         if (this.noActiveSprites() && !startedNext && !showingText) {
            if (this.game.currentLevel >= 4) {
               this.game.gameWon = true;
               this.game.loadProgress = 0;
               startedNext = true;
            } else {
               if (this.dialogIndex < this.dialogues[this.game.currentLevel - 1].length - 1) {
                  ++this.dialogIndex;
               }

               this.game.levelCleared = true;
            }
         }
      } else if (!sceneFinished) {
         // While the next section opens, scrollMaxX already allows its full width. scrollMinX
         // trails viewX, so the view cannot scroll back.
         if (this.advancing) {
            this.scrollMaxX = stageBounds[this.stageIndex][2];
            this.scrollState = 1;
            // Reaching the new stage's left edge re-arms the spawner once. scrollPaused starts the
            // next wave and spawnCount restarts the three-enemy count.
            if (!this.scrollPaused && this.hero.posX >= stageBounds[this.stageIndex][1]) {
               this.scrollPaused = true;
               this.spawnCount = 0;
            }

            // Once the hero is half a screen past the new left edge, the section's remaining
            // bounds apply and advancing ends.
            if (this.hero.posX > stageBounds[this.stageIndex][1] + this.game.screenWidth / 2) {
               this.scrollMinX = stageBounds[this.stageIndex][1];
               this.scrollMinY = stageBounds[this.stageIndex][3];
               this.scrollMaxY = stageBounds[this.stageIndex][4];
               this.advancing = false;
            } else {
               this.scrollMinX = this.viewX;
            }
         } else if (this.noActiveSprites()) {
            if (this.waveCleared) {
               this.scrollPaused = false;
               if (this.stageIndex < stageBounds.length - 1) {
                  this.scrollState = 0;
                  this.advancing = true;
                  ++this.stageIndex;
                  if (this.toViewX(this.hero.posX) > this.game.screenWidth / 2) {
                     this.scrollActive[0] = true;
                  }

                  this.waveCleared = false;
               } else if (this.stageIndex == stageBounds.length - 1) {
                  if (this.game.currentLevel >= 4) {
                     if (this.hero.posX + this.hero.frameWidth < this.scrollMaxX - 15) {
                        showArrow = true;
                        this.scrollState = 1;
                     } else if (!levelEnded) {
                        this.scrollState = 0;
                        showArrow = false;
                        sceneFinished = true;
                        levelEnded = true;
                     }
                  } else if (this.hero.posX + this.hero.frameWidth < this.scrollMaxX - 15) {
                     showArrow = true;
                     this.scrollState = 1;
                  } else {
                     this.game.levelCleared = true;
                  }
               }
            }
         } else {
            // While enemies are alive the arrow mode is 0, so no arrow is drawn.
            this.scrollState = 0;
         }
      }

      // The key is the sprite's bottom edge. The ascending sort paints sprites lower on screen
      // later, so they appear in front.
      for(int i = 0; i < sprites.length; ++i) {
         if (sprites[i].isActive()) {
            sortKeys[i] = sprites[i].posY + sprites[i].frameHeight;
         }
      }

      // All ten slots are sorted, including stale keys from inactive sprites. Inactive sprites are
      // not painted, so those keys only affect the order.
      this.sortByKey(sortKeys, 0, sortKeys.length);

      for(int i = 0; i < sprites.length; ++i) {
         if (sprites[i].isActive()) {
            sprites[i].paint(graphics, directGraphics);
         }
      }

      // Walks the effect pool's list through getParent and paints each entry.
      Enemy pooled = (Enemy)effectPool.getFirst();

      while(pooled != null) {
         pooled.paint(graphics, directGraphics);
         pooled = (Enemy)pooled.getParent();
      }

      int index = 0;

      // The index advances only when an effect is kept, because removeElementAt shifts later
      // elements down. Collision runs only for states 1 to 49 and only while the game is not
      // paused.
      while(index < effects.size()) {
         Enemy effect = (Enemy)effects.elementAt(index);
         if (effect.frozen) {
            if (effect.state >= 1 && effect.state < 50 && !this.game.paused) {
               effect.collide(this.hero);
            }

            effect.paint(graphics, directGraphics);
            ++index;
         } else {
            effects.removeElementAt(index);
         }
      }

      this.drawStatus(graphics);
      if (showingText) {
         // The current entry is re-wrapped every frame at width 118. That call can clear
         // showingText when it meets '\\', so the flag is checked again before the box is drawn.
         this.setDialogText(this.dialogues[this.game.currentLevel - 1][this.dialogIndex], 118);
         if (showingText) {
            this.drawDialogBox(graphics);
         }
      }

      if (this.pendingBoss) {
         this.updateBoss(graphics, directGraphics, this.hero);
      }

      // The arrow shows while a new section is opening but its spawner is not yet re-armed, or
      // whenever showArrow is set.
      if (this.advancing && !this.scrollPaused || showArrow) {
         this.drawArrow(graphics, this.scrollState);
      }

      if (shakeTimer > 0) {
         --shakeTimer;
      } else {
         shakeTimer = 0;
      }

   }

   /**
    * Creates tempSprite outside the pool, level with the target and just off the screen edge
    * farther from the target. For the next 20 frames it calls moveStep(3, 0). After that it faces
    * the target and is dropped once it leaves the screen horizontally. It is not in sprites, so it
    * is not depth-sorted.
    */
   private void updateBoss(Graphics graphics, DirectGraphics directGraphics, Hero target) {
      if (this.pendingBoss) {
         int spawnX = 0;
         int spawnOffset = 0;
         int spawnY = target.posY;
         int side;
         if (this.toViewX(target.posX) < this.game.screenWidth / 2) {
            spawnX = this.viewX + this.game.screenWidth;
            side = 1;
         } else {
            spawnX = this.viewX - 35;
            side = 2;
         }

         this.tempSprite = new BossEnemy(this);
         this.tempSprite.init(7, spawnX, spawnY, side);
         this.tempSprite.setAction(2);
         this.bossTimer = 20;
         this.bossActive = true;
         this.pendingBoss = false;
      }

      // Turns the sprite away and starts another 20 frames of movement.
      if (this.bossFlag) {
         this.tempSprite.faceAway();
         this.tempSprite.setAction(2);
         this.bossTimer = 20;
         this.bossFlag = false;
      }

      if (this.bossActive) {
         this.tempSprite.paint(graphics, directGraphics);
         if (this.bossTimer > 0) {
            this.tempSprite.moveStep(3, 0);
            --this.bossTimer;
         } else {
            this.bossTimer = 0;
            this.tempSprite.setAction(1);
            this.tempSprite.faceTarget();
            if (this.toViewX(this.tempSprite.posX) < 0 || this.toViewX(this.tempSprite.posX) > this.game.screenWidth) {
               this.bossFlag = false;
               this.bossActive = false;
            }
         }

      }
   }

   private void drawDialogBox(Graphics graphics) {
      graphics.setColor(16777215);
      GameScreen.fillQuad(graphics, 0, 0, this.game.screenWidth, 39, Integer.MIN_VALUE);
      this.drawLines(graphics, 5, 5);
   }

   private void drawLines(Graphics graphics, int x, int y) {
      // The clip is reset to the full screen, so earlier clipping does not cut the text.
      graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
      if (this.pageIndex * this.linesPerPage > this.lineCount) {
         this.pageIndex = this.lineCount / this.linesPerPage;
      }

      for(int line = this.pageIndex * this.linesPerPage; line < (this.pageIndex + 1) * this.linesPerPage && line <= this.lineCount; ++line) {
         String lineText = this.lines[line];
         graphics.setColor(16777215);
         // Rows are font height plus 2 apart. Anchor 20 is Graphics.TOP | Graphics.LEFT.
         graphics.drawString(lineText, x, y + (line - this.pageIndex * this.linesPerPage) * (this.font.getHeight() + 2), 20);
      }

   }

   /**
    * Steps to the next entry only while text is showing and not finished, and never past the last
    * entry.
    */
   public final void advanceDialog() {
      if (showingText && !textDone && this.dialogIndex < this.dialogues[this.game.currentLevel - 1].length - 1) {
         ++this.dialogIndex;
      }

   }

   // Wraps the text into lines; '\\' ends the dialogue, 'A' and 'R' skip to the next entry.
   private void setDialogText(String text, int width) {
      // All 80 lines are blanked on each call, because the same array is reused every frame.
      for(int i = 0; i < this.lines.length; ++i) {
         this.lines[i] = "";
      }

      this.textPos = 0;
      this.lineCount = 0;

      while(this.textPos < text.length()) {
         if (text.charAt(this.textPos) == '\n') {
            ++this.lineCount;
         } else if (text.charAt(this.textPos) == '\\') {
            textDone = true;
            showingText = false;
            this.game.loadProgress = 0;
         } else {
            // The step happens on every call that reaches this character. The rest of the entry is
            // dropped, and the next frame wraps the new entry.
            if (text.charAt(this.textPos) == 'A') {
               if (this.dialogIndex < this.dialogues[this.game.currentLevel - 1].length - 1) {
                  ++this.dialogIndex;
               }
               break;
            }

            if (text.charAt(this.textPos) == 'R') {
               this.bossFlag = true;
               if (this.dialogIndex < this.dialogues[this.game.currentLevel - 1].length - 1) {
                  ++this.dialogIndex;
               }
               break;
            }

            this.lines[this.lineCount] = (new StringBuffer()).append(this.lines[this.lineCount]).append(text.charAt(this.textPos)).toString();
            // A line closes after the character that pushes it past width - 10 (108 pixels for
            // width 118), so it can end slightly wider than that.
            if (this.font.stringWidth(this.lines[this.lineCount]) > width - 10) {
               ++this.lineCount;
               // A newline that comes straight after an automatic wrap is skipped, so it does not
               // add an empty line.
               if (this.textPos + 1 < text.length() && text.charAt(this.textPos + 1) == '\n') {
                  ++this.textPos;
               }
            }
         }

         ++this.textPos;
      }

      // The page goes back to 0 on every call, and updateAndRender calls this each frame before
      // drawing.
      this.pageIndex = 0;
   }

   /**
    * The shadow is drawn 5 pixels above y. Types other than 1 and 2 draw nothing.
    */
   public final void drawShadow(Graphics graphics, int type, int x, int y) {
      if (type == 1) {
         graphics.drawImage(shadowA, x, y - 5, 0);
      } else if (type == 2) {
         graphics.drawImage(shadowB, x, y - 5, 0);
      }

   }

   /**
    * Mode 1 draws a 26 by 14 cell of the arrow image, centred vertically and nudged 6 pixels
    * sideways as blinkFrame toggles. Every call advances blinkFrame, whatever the mode.
    */
   private void drawArrow(Graphics graphics, int mode) {
      int x = 0;
      int y = 0;
      if (mode == 1) {
         x = this.blinkFrame == 0 ? this.game.screenWidth - 36 : this.game.screenWidth - 30;
         y = (this.game.screenHeight - arrowImage.getHeight()) / 2;
         if (this.blinkFrame <= 1) {
            GameScreen.drawClippedImage(graphics, arrowImage, x, y, 0, 0, 26, 14);
         } else if (this.blinkFrame <= 3) {
            GameScreen.drawClippedImage(graphics, arrowImage, x, y, 26, 0, 26, 14);
         }
      }

      ++this.blinkFrame;
      this.blinkFrame %= 2;
   }

   /**
    * Draws the health frame, a bar one pixel wide per 10 health points (health 800 gives 80
    * pixels), the head icon, and the lives count as "X" followed by the number.
    */
   public final void drawStatus(Graphics graphics) {
      graphics.setColor(12567491);
      graphics.fillRect(30, 4, 82, 6);
      graphics.drawRect(29, 3, 83, 7);
      int barWidth = this.hero.health / 10;
      if (this.hero.health > 0) {
         graphics.setColor(16385302);
         graphics.fillRoundRect(30 + 1, 4, barWidth + 2, 6, 8, 8);
      }

      graphics.drawImage(headImage, 4, 2, 0);
      // Negative lives are shown as 0.
      int lives = this.game.lives >= 0 ? this.game.lives : 0;
      graphics.setColor(16777215);
      graphics.drawString((new StringBuffer()).append("X").append(lives).toString(), 27, 12, 20);
   }

   static {
      // sortKeys and sprites must stay the same length, because sortByKey swaps them index by
      // index.
      sortKeys = new int[10];
      levelEnded = false;
      sceneFinished = false;
      showArrow = false;
      tileImages = new Image[12];
      objectImages = new Image[36];
      sprites = new BossEnemy[10];
      // Five sections, each 352 pixels wide, laid end to end from 0 to 1760. All share the
      // vertical range 0..208 and scroll kind 1.
      stageBounds = new int[][]{{1, 0, 352, 0, 208}, {1, 352, 704, 0, 208}, {1, 704, 1056, 0, 208}, {1, 1056, 1408, 0, 208}, {1, 1408, 1760, 0, 208}};
   }
}
