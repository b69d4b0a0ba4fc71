/*
 * Draws the non-gameplay screens of a fixed 128x128 full-screen canvas, forwards gameplay drawing
 * and hero input to the StageScreen in scene, and turns key events into 0/1 flags that other code
 * can poll. paint picks a draw method by screenId, then draws the fade bars and the pause message
 * over it. keyPressed sets a Pressed flag and, for most keys, a Held flag. resetKeys clears only
 * the Pressed flags; the Held flags last until keyReleased, showNotify or pauseGame clears them.
 * Help text is wrapped into textLines and paged through scrollOffset, and bestLevel is kept as one
 * int in a RecordStore through loadRecord and saveRecord.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas {
    public static boolean isRunning = false;
    /**
     * Screen size is fixed here, not read from the canvas; drawClippedImage and
     * drawClippedImageDirect also restore a literal 128x128 clip, so a size change must touch
     * those too.
     */
    int screenWidth = 128;
    int screenHeight = 128;
    /**
     * Selects what paint draws: -3, -2 and -1 are the three start-up screens, 0 loading, 3 menu, 7
     * level choice, 8 and 9 help, 10 sound and 1 gameplay; any other value draws only the
     * background and overlays.
     */
    protected int screenId = -1;
    /**
     * drawGameScreen skips the scene's update and drawing while this is 0; it starts at -99, so
     * the scene runs from the start.
     */
    protected int pendingAction = -99;
    /**
     * 0 draws no fade, 2 and 3 draw bars that grow with fadeStep, 1 draws bars that shrink; 3 also
     * stops paint from clearing the screen to white first.
     */
    protected int fadeMode = 0;
    /**
     * Pixels filled in each 8-pixel column by drawFadeBars, so 0 to 8 spans from no cover to full
     * cover.
     */
    protected int fadeStep = 0;
    protected int fadeType = 0;
    Game game;
    GameLoop loop;
    Display display;
    /**
     * Index of the single menu entry shown; while hasSavedGame is set, index 0 shows the last
     * entry of menuItems instead.
     */
    int menuIndex = 0;
    String[] menuItems = {"开始游戏", "关卡选择", "游戏帮助", "声音设置", "退出游戏", "继续游戏"};
    String[] levelNames = {"第一关：结怨", "第二关：兔死狗亨", "第三关：斧头令", "第四关：上海外滩"};
    /**
     * 1 makes the left arrow bounce and 2 the right one, on both the menu and the level screen;
     * other values keep both arrows still.
     */
    int selectedArrow = 0;
    /**
     * Level number on the level screen, 0 or 1 for the two options on the sound screen.
     */
    int choice = 0;
    boolean unusedR = false;
    /**
     * Filled by wrapText and read by drawTextLines; each slot is one wrapped line.
     */
    String[] textLines = new String[50];
    String currentLine = null;
    int lineCount = 0;
    /**
     * First line shown; it moves in whole pages of visibleLines and wrapText resets it to 0.
     */
    int scrollOffset = 0;
    int visibleLines = 6;
    Image imgMonterNet;
    Image imgBox;
    Image imgFlash;
    Image imgXinreli;
    Image imgSimlife;
    Image img2006;
    Image imgLogo;
    Image imgFrame;
    Image imgArrow;
    Image imgUpDown;
    /**
     * Under wrapText each \n ends the current line, so \n\n leaves an empty line between
     * paragraphs.
     */
    String helpText =
            "      劫男窃女恶寇作乱当指斧头帮,走南闯北英雄除害莫属周星星\n"
            + "\n"
            + "操作说明：\n"
            + "      方向键控制主角四向移动。5键攻击。快速双击4键或者左键为左冲。快速双击6键或者右键为右冲。左功能键：返回系统菜单 右功能键：游戏暂停。\n"
            + "\n"
            + "服务电话：\n"
            + "000-00000000";
    /**
     * Set by any key press and cleared only by resetKeys.
     */
    int anyKeyPressed = 0;
    /**
     * Held flags are 1 from press until release; showNotify and pauseGame also force them to 0.
     */
    int leftHeld = 0;
    int rightHeld = 0;
    int upHeld = 0;
    int downHeld = 0;
    int fireHeld = 0;
    int unusedL = 0;
    int unusedLCount = 0;
    int key48Held = 0;
    int key55Held = 0;
    int key57Held = 0;
    int key49Held = 0;
    int key51Held = 0;
    /**
     * Pressed flags are set on press only and stay 1 until resetKeys, so a short tap is still seen
     * after the key is up.
     */
    int upPressed = 0;
    int downPressed = 0;
    int leftPressed = 0;
    int rightPressed = 0;
    int firePressed = 0;
    int leftSoftPressed = 0;
    int rightSoftPressed = 0;
    int starPressed = 0;
    int poundPressed = 0;
    int key48Pressed = 0;
    int key55Pressed = 0;
    int key57Pressed = 0;
    int key49Pressed = 0;
    int key51Pressed = 0;
    String[] hintLines = new String[7];
    /**
     * loadRecord fills bestTimes with 0 and hintLines with a placeholder; neither is read from or
     * written to the record.
     */
    int[] bestTimes = new int[7];
    /**
     * Reset to 0 by every level loading step.
     */
    int frameCount = 0;
    int introTimer = 0;
    int currentLevel = 1;
    /**
     * The only value read from and written to the record store, as one int; stays 1 if the store
     * has no record.
     */
    int bestLevel = 1;
    int unusedF = 0;
    int animTick = 0;
    /**
     * Counter shared by several screens: it sets the logo reveal width, the loading bar fill out
     * of 48 and the 0 to 5 arrow bounce phase; drawSoundScreen derives it from animTick.
     */
    int loadProgress = 0;
    int introStep = 0;
    protected boolean gameWon = false;
    protected boolean showingQuitPrompt = false;
    protected boolean levelCleared = false;
    protected boolean unusedV = false;
    protected boolean unusedAf = false;
    protected boolean running = true;
    protected boolean paused = false;
    protected boolean hasSavedGame = false;
    Font font;
    int fontHeight;
    public int loadTarget;
    public StageScreen scene;
    /**
     * Refreshed from the Graphics on each paint call.
     */
    DirectGraphics directGraphics;
    public int lives;
    /**
     * Shared by every randomInt call.
     */
    private static final Random random = new Random();
    public GameScreen(Game game, Display display) {
        // Its height sets the line and button spacing throughout.
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.fontHeight = this.font.getHeight();
        this.loadTarget = -1;
        this.directGraphics = null;
        this.game = game;
        this.display = display;
        Sprite.setContext(this, this.scene);
        this.scene = new StageScreen(this);
        this.loadRecord();
        this.loadImages();
        // The record and images are loaded before the loop thread starts, so its first frame
        // finds them in place.
        this.loop = new GameLoop(this, game);
        this.loop.start();
    }

    public final void resetLives() {
        this.lives = 0;
    }

    public void show() {
        this.display.setCurrent(this);
    }

    /**
     * Loads the start-up and menu images; a failed load leaves the field null, and the draw
     * methods for these screens use the images without a null test, so they must load first.
     */
    public void loadImages() {
        this.imgMonterNet = loadImage("/monternet.png");
        this.imgBox = loadImage("/mbox.png");
        this.imgFlash = loadImage("/flash.png");
        this.imgXinreli = loadImage("/xinreli.png");
        this.imgSimlife = loadImage("/simlife.png");
        this.img2006 = loadImage("/2006.png");
        this.imgLogo = loadImage("/logo.png");
    }

    /**
     * Drops the references so the images can be collected; the start-up screens must not be drawn
     * again until loadImages runs.
     */
    public void releaseImages() {
        this.imgMonterNet = null;
        this.imgBox = null;
        this.imgFlash = null;
        this.imgXinreli = null;
        this.imgSimlife = null;
        this.img2006 = null;
        this.imgLogo = null;
    }

    /**
     * Images are created only when null, so repeated entries reuse them; steps other than 22 and 16
     * load nothing.
     */
    public void loadMenuImages(int step) {
        switch (step) {
            case 8: {
                break;
            }
            case 22: {
                if (this.img2006 == null) {
                    this.img2006 = loadImage("/2006.png");
                }
                if (this.imgLogo == null) {
                    this.imgLogo = loadImage("/logo.png");
                    break;
                }
                break;
            }
            case 16: {
                if (this.imgFrame == null) {
                    this.imgFrame = loadImage("/kuang.png");
                }
                if (this.imgArrow == null) {
                    this.imgArrow = loadImage("/arrow.png");
                }
                if (this.imgUpDown != null) {
                    break;
                }
                this.imgUpDown = loadImage("/updown.png");
                break;
            }
        }
    }

    /**
     * This also drops img2006 and imgLogo, which loadMenuImages(22) recreates on demand.
     */
    public void releaseMenuImages() {
        this.imgFrame = null;
        this.imgArrow = null;
        this.imgUpDown = null;
        this.img2006 = null;
        this.imgLogo = null;
    }

    /**
     * One loading step on the scene: loadStep, then startStage with the same step number.
     */
    public void loadLevel(int step) {
        this.scene.loadStep(step);
        this.scene.startStage(step);
        // frameCount restarts at 0 after every loading step.
        this.frameCount = 0;
    }

    public void unloadScene() {
        this.scene.unloadImages();
    }

    /**
     * Unlike loadLevel, this does not call loadStep; it starts the stage and then loads that
     * step's images, passing 0 as the second argument.
     */
    public void loadNextLevel(int step) {
        // Step 5 needs the stage images loaded before startStage runs.
        if (step == 5) {
            this.scene.loadStageImages();
        }
        this.scene.startStage(step);
        this.scene.loadStepImages(step, 0);
        this.frameCount = 0;
    }

    /**
     * Enters the scene with arg and loads the step's images with -1, where loadNextLevel passes 0.
     */
    public void loadFinalScene(int step, int arg) {
        // Step 4 likewise loads the stage images before enterScene.
        if (step == 4) {
            this.scene.loadStageImages();
        }
        this.scene.enterScene(step, arg);
        this.scene.loadStepImages(step, -1);
        this.frameCount = 0;
    }

    /**
     * Moves back one page only when a full page lies above; with visibleLines 6, offset 12 becomes
     * 6 and offset 0 returns false without moving.
     */
    public boolean scrollUp() {
        if (this.canScrollUp()) {
            this.scrollOffset -= this.visibleLines;
            return true;
        }
        return false;
    }

    /**
     * Moves forward while any line lies past the page; with lineCount 14 the offset goes 0, 6, 12
     * and stops, since 12 + 6 is not below 14.
     */
    public boolean scrollDown() {
        if (this.canScrollDown()) {
            this.scrollOffset += this.visibleLines;
            return true;
        }
        return false;
    }

    public boolean canScrollUp() {
        if (this.scrollOffset - this.visibleLines >= 0) {
            return true;
        }
        return false;
    }

    public boolean canScrollDown() {
        if (this.scrollOffset + this.visibleLines < this.lineCount) {
            return true;
        }
        return false;
    }

    public void drawTextLines(Graphics graphics, int x, int y) {
        int firstLine = this.scrollOffset;
        int lastLine = (this.scrollOffset + this.visibleLines >= this.lineCount) ? this.lineCount : (this.scrollOffset + this.visibleLines);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        for (int line = firstLine; line < lastLine; ++line) {
            this.currentLine = this.textLines[line];
            // Rows are fontHeight + 2 apart; anchor 20 is TOP | LEFT.
            graphics.drawString(this.currentLine, x, y + (line - firstLine) * (this.fontHeight + 2), 20);
        }
    }

    /**
     * Builds textLines one character at a time. A newline moves to the next slot and is not
     * stored. Before any other character is added, the current line is closed if it is already
     * wider than width - 10, so a line can end one character past that limit. With width 100, a
     * line measuring 91 sends the next character to a new line. lineCount is the last slot used
     * plus one, so empty text gives one empty line and a trailing newline adds an empty line.
     */
    public void wrapText(String text, int width) {
        int index = 0;
        int lineIndex = 0;
        this.clearText();
        while (index < text.length()) {
            if (text.charAt(index) == '\n') {
                ++lineIndex;
            }
            else {
                // start a new line once the current one is wider than the text area
                if (this.font.stringWidth(this.textLines[lineIndex]) > width - 10) {
                    ++lineIndex;
                }
                this.textLines[lineIndex] = new StringBuffer().append(this.textLines[lineIndex]).append(text.charAt(index)).toString();
            }
            ++index;
        }
        this.scrollOffset = 0;
        this.lineCount = lineIndex + 1;
    }

    /**
     * Every slot starts as the empty string, because appending a null String to a StringBuffer
     * would insert the text null.
     */
    public void clearText() {
        int length = this.textLines.length;
        this.currentLine = "";
        for (int line = 0; line < length; ++line) {
            this.textLines[line] = this.currentLine;
        }
    }

    /**
     * Fills the axis-aligned rectangle with corners (x1,y1) and (x2,y2) as a four-point
     * DirectGraphics polygon; that call takes an ARGB color, so the top byte sets alpha.
     */
    public static void fillQuad(Graphics graphics, int x1, int y1, int x2, int y2, int color) {
        DirectUtils.getDirectGraphics(graphics).fillPolygon(new int[] { x1, x2, x2, x1 }, 0, new int[] { y1, y1, y2, y2 }, 0, 4, color);
    }

    /**
     * Draws a 1-pixel outline by putting the text in outlineColor one pixel left, right, up and
     * down, then draws it in textColor on top; the clip is reset to the full screen first.
     */
    public void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int textColor) {
        // x == 999 centers the text horizontally
        if (x == 999) {
            x = (this.screenWidth - this.font.stringWidth(text)) / 2;
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, 20);
    }

    /**
     * Black outline and white text (16777215 is 0xFFFFFF); it centers only when x is 999, the same
     * rule as drawOutlinedText.
     */
    public void drawCenteredOutlinedText(Graphics graphics, String text, int x, int y) {
        this.drawOutlinedText(graphics, text, x, y, 0, 16777215);
    }

    /**
     * Black fade overlay with a full-screen clip; paint calls it after the screen content so the
     * bars cover it.
     */
    public void drawFade(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        if (this.fadeMode == 3 || this.fadeMode == 2) {
            // Bars are drawn only for fadeType 0; modes 2 and 3 grow the bars, mode 1 shrinks
            // them.
            if (this.fadeType == 0) {
                this.drawFadeBars(graphics, 0);
            }
        }
        else if (this.fadeMode == 1 && this.fadeType == 0) {
            this.drawFadeBars(graphics, 1);
        }
    }

    /**
     * Draws screenWidth/8 vertical strips, one at the left edge of each 8-pixel column. Mode 0 is
     * fadeStep wide and mode 1 is 8 - fadeStep wide, so fadeStep 3 on a 128-wide screen gives 16
     * strips of 3 or 5 pixels.
     */
    public void drawFadeBars(Graphics graphics, int mode) {
        if (mode == 0) {
            for (int col = 0; col < this.screenWidth / 8; ++col) {
                graphics.fillRect(col * 8, 0, this.fadeStep, this.screenHeight);
            }
        }
        else if (mode == 1) {
            for (int col = 0; col < this.screenWidth / 8; ++col) {
                graphics.fillRect(col * 8, 0, 8 - this.fadeStep, this.screenHeight);
            }
        }
    }

    /**
     * Clears the prompt, cleared, won and paused flags and introTimer; screenId and pendingAction
     * are left as they are.
     */
    public void resetFlags() {
        this.showingQuitPrompt = false;
        this.levelCleared = false;
        this.paused = false;
        this.gameWon = false;
        this.introTimer = 0;
    }

    /**
     * Reveals imgMonterNet centered on screen in two bands. The top 55 rows appear once
     * loadProgress passes 10. The 40 rows below are uncovered from the left, 10 pixels per unit of
     * loadProgress, so at loadProgress 4 the lower band is 40 pixels wide and the top band is not
     * drawn yet.
     */
    protected void drawLogoScreen(Graphics graphics) {
        graphics.setClip(0, (this.screenHeight - this.imgMonterNet.getHeight()) / 2, this.screenWidth, 55);
        if (this.loadProgress > 10) {
            graphics.drawImage(this.imgMonterNet, (this.screenWidth - this.imgMonterNet.getWidth()) / 2, (this.screenHeight - this.imgMonterNet.getHeight()) / 2, 20);
        }
        graphics.setClip((this.screenWidth - this.imgMonterNet.getWidth()) / 2, (this.screenHeight - this.imgMonterNet.getHeight()) / 2 + 55, this.loadProgress * 10, 40);
        graphics.drawImage(this.imgMonterNet, (this.screenWidth - this.imgMonterNet.getWidth()) / 2, (this.screenHeight - this.imgMonterNet.getHeight()) / 2, 20);
    }

    protected void drawBoxScreen(Graphics graphics) {
        graphics.drawImage(this.imgBox, (this.screenWidth - this.imgBox.getWidth()) / 2, (this.screenHeight - this.imgBox.getHeight()) / 2, 20);
    }

    /**
     * Fills the background and draws a 1-pixel border, with imgSimlife 20 pixels above the bottom
     * and imgXinreli sliding down. Below step 5 its top is 44 - (4 - introStep) * 16: step 0 gives
     * -20 and step 4 gives 44, after which it rests at 41. From step 6 a frame of imgFlash appears
     * 54 pixels into imgXinreli.
     */
    protected void drawIntroScreen(Graphics graphics) {
        graphics.setColor(14474460);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        graphics.drawRect(0, 0, this.screenWidth - 1, this.screenHeight - 1);
        graphics.drawImage(this.imgSimlife, (this.screenWidth - this.imgSimlife.getWidth()) / 2, this.screenHeight - 20, 20);
        int y = 0;
        int imgY = 0;
        if (this.introStep < 5) {
            imgY = 44 - (4 - this.introStep) * 16;
        }
        else {
            imgY = 41;
        }
        graphics.drawImage(this.imgXinreli, (this.screenWidth - this.imgXinreli.getWidth()) / 2, imgY, 20);
        int x = (this.screenWidth - this.imgXinreli.getWidth()) / 2 + 54;
        int top = 44;
        // each step shows a different 8x9 frame of the flash sprite sheet
        if (this.introStep == 6) {
            graphics.setClip(x, top, 8, 9);
            graphics.drawImage(this.imgFlash, x, top, 20);
        }
        else if (this.introStep == 7) {
            graphics.setClip(x, top, 8, 9);
            graphics.drawImage(this.imgFlash, x - 8, top, 20);
        }
        else if (this.introStep == 8) {
            graphics.setClip(x, top, 8, 9);
            graphics.drawImage(this.imgFlash, x, top - 9, 20);
        }
        else if (this.introStep == 9) {
            // Step 9 shows an 8x11 window one row higher, reading sheet rows 18 to 28 of the first
            // column.
            graphics.setClip(x, top - 1, 8, 11);
            graphics.drawImage(this.imgFlash, x, top - 1 - 18, 20);
        }
        else if (this.introStep == 10) {
            graphics.setClip(x, top, 8, 9);
            graphics.drawImage(this.imgFlash, x - 8, top - 9, 20);
        }
        else if (this.introStep == 11) {
            graphics.setClip(x, top, 8, 9);
            graphics.drawImage(this.imgFlash, x - 8, top - 18, 20);
        }
        else if (this.introStep > 11) {
            graphics.setClip(x, top, 8, 9);
            graphics.drawImage(this.imgFlash, x - 8, top - 27, 20);
        }
    }

    /**
     * Black screen with the outlined loading text centered and a 90-pixel bar 40 pixels below the
     * text and 23 to its left.
     */
    protected void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        String text = "载入中...";
        int outlineColor = 38655;
        int textColor = 15198183;
        int textX = (this.screenWidth - this.font.stringWidth(text)) / 2;
        int textY = (this.screenHeight - 15) / 2;
        this.drawOutlinedText(graphics, text, textX, textY, outlineColor, textColor);
        int barWidth = 90;
        int barHeight = 2;
        if (this.loadProgress <= 48) {
            // Integer arithmetic: loadProgress 24 gives 90 * (2400 / 48) / 100 = 45 pixels;
            // loadProgress 48 gives the full 90.
            int fillWidth = barWidth * (this.loadProgress * 100 / 48) / 100;
            ProgressBar bar = new ProgressBar(textX - 23, textY + 40, fillWidth, barHeight);
            // The outer rounded frame uses the fixed barWidth, while the inner layers use
            // bar.width and grow with the fill.
            graphics.setColor(15194045);
            graphics.drawRoundRect(bar.x - 6, bar.y - 7, barWidth + 12, 16, 8, 8);
            graphics.setColor(2168914);
            graphics.fillRoundRect(bar.x - 4, bar.y - 5, bar.width + 8, bar.height + 10, 8, 8);
            graphics.setColor(3615099);
            graphics.fillRoundRect(bar.x - 3, bar.y - 4, bar.width + 6, bar.height + 8, 8, 8);
            graphics.setColor(6507982);
            graphics.fillRoundRect(bar.x - 2, bar.y - 3, bar.width + 4, bar.height + 6, 8, 8);
            graphics.setColor(8086007);
            graphics.fillRect(bar.x - 1, bar.y - 2, bar.width + 2, bar.height + 4);
            graphics.setColor(16777215);
            graphics.fillRect(bar.x, bar.y, bar.width, bar.height);
        }
        else {
            int fillWidth = barWidth;
            ProgressBar bar = new ProgressBar(textX - 23, textY + 40, fillWidth, barHeight);
            graphics.setColor(15194045);
            graphics.drawRoundRect(bar.x - 6, bar.y - 7, barWidth + 12, 16, 8, 8);
            graphics.setColor(2168914);
            graphics.fillRoundRect(bar.x - 4, bar.y - 5, bar.width + 8, bar.height + 10, 8, 8);
            graphics.setColor(3615099);
            graphics.fillRoundRect(bar.x - 3, bar.y - 4, bar.width + 6, bar.height + 8, 8, 8);
            graphics.setColor(6507982);
            graphics.fillRoundRect(bar.x - 2, bar.y - 3, bar.width + 4, bar.height + 6, 8, 8);
            graphics.setColor(8086007);
            graphics.fillRect(bar.x - 1, bar.y - 2, bar.width + 2, bar.height + 4);
            graphics.setColor(16777215);
            graphics.fillRect(bar.x, bar.y, bar.width, bar.height);
        }
    }

    /**
     * Logo at the top, img2006 at the bottom, one 68-pixel menu button at y 90 and two arrows at x
     * 4 and 107 on a 128-wide screen.
     */
    protected void drawMenuScreen(Graphics graphics) {
        this.clearBackground(graphics);
        graphics.drawImage(this.imgLogo, (this.screenWidth - this.imgLogo.getWidth()) / 2, 2, 20);
        graphics.drawImage(this.img2006, (this.screenWidth - this.img2006.getWidth()) / 2, this.screenHeight - this.img2006.getHeight() - 2, 20);
        int menuTop = 90;
        this.drawMenuItem(graphics, menuTop, 1);
        int arrowY = menuTop + 3;
        int arrowLeftBase = (this.screenWidth - 120) / 2;
        int arrowRightBase = this.screenWidth - arrowLeftBase - 17;
        int arrowLeftX = arrowLeftBase;
        int arrowRightX = arrowRightBase;
        // the arrow on the side last pressed bounces outward
        if (this.selectedArrow == 1) {
            // For loadProgress 0 to 5 the offset runs 0, 1, 2, 3, 2, 1, moving the arrow out and
            // back.
            arrowLeftX -= (this.loadProgress < 4) ? this.loadProgress : (6 - this.loadProgress);
        }
        else if (this.selectedArrow == 2) {
            arrowRightX += (this.loadProgress < 4) ? this.loadProgress : (6 - this.loadProgress);
        }
        graphics.setClip(arrowLeftX, arrowY, 17, 15);
        graphics.drawImage(this.imgArrow, arrowLeftX, arrowY, 20);
        graphics.setClip(arrowRightX, arrowY, 17, 15);
        // Both arrows come from one image seen through a 17x15 clip; the right one is shifted 17
        // left so that the clip shows the second half of the image.
        graphics.drawImage(this.imgArrow, arrowRightX - 17, arrowY, 20);
    }

    /**
     * Text starts at (10, 13). The scroll markers blink on even animTick: the up marker shows the
     * top 6 rows of imgUpDown at the top edge, and the down marker shows rows 5 to 10 of it at y
     * 104.
     */
    protected void drawHelpScreen(Graphics graphics) {
        this.clearBackground(graphics);
        graphics.setColor(16777215);
        this.drawTextLines(graphics, 10, 13);
        this.drawBackButton(graphics);
        if (this.canScrollUp() && this.animTick % 2 == 0) {
            graphics.setClip((this.screenWidth - 6) / 2, 0, 7, 6);
            graphics.drawImage(this.imgUpDown, (this.screenWidth - 6) / 2, 0, 20);
        }
        if (this.canScrollDown() && this.animTick % 2 == 0) {
            graphics.setClip((this.screenWidth - 6) / 2, 104, 7, 6);
            graphics.drawImage(this.imgUpDown, (this.screenWidth - 6) / 2, 99, 20);
        }
    }

    /**
     * Centers a button that shows the number in choice, puts the bouncing arrows 3 pixels below
     * the button's top, and adds the back and OK labels.
     */
    protected void drawLevelScreen(Graphics graphics) {
        this.clearBackground(graphics);
        int y = (this.screenHeight - this.fontHeight - 8) / 2;
        this.drawLabelButton(graphics, 999, y, new StringBuffer().append("第 ").append(this.choice).append(" 关").toString(), 0, 0);
        y += 3;
        int arrowLeftBase = (this.screenWidth - 120) / 2;
        int arrowRightBase = this.screenWidth - arrowLeftBase - 17;
        int arrowLeftX = arrowLeftBase;
        int arrowRightX = arrowRightBase;
        if (this.selectedArrow == 1) {
            arrowLeftX -= (this.loadProgress < 4) ? this.loadProgress : (6 - this.loadProgress);
        }
        else if (this.selectedArrow == 2) {
            arrowRightX += (this.loadProgress < 4) ? this.loadProgress : (6 - this.loadProgress);
        }
        graphics.setClip(arrowLeftX, y, 17, 15);
        graphics.drawImage(this.imgArrow, arrowLeftX, y, 20);
        graphics.setClip(arrowRightX, y, 17, 15);
        graphics.drawImage(this.imgArrow, arrowRightX - 17, y, 20);
        this.drawBackButton(graphics);
        this.drawOkButton(graphics);
    }

    protected void drawSoundScreen(Graphics graphics) {
        this.clearBackground(graphics);
        // Keeps choice at 0 or 1 so it can index xPositions; a negative value stays negative
        // under % and would index out of range.
        this.choice %= 2;
        int y = (this.screenHeight - this.fontHeight - 8) / 2;
        int[] xPositions = {25, 80};
        // loadProgress is set from animTick here, so the arrow bounces on this screen whatever
        // else sets it.
        this.loadProgress = this.animTick % 6;
        // The arrow sits 20 pixels left of the chosen button and moves left by 0, 1, 2, 3, 2, 1
        // over six ticks; only the right half of the image shows through the clip.
        int arrowX = xPositions[this.choice] - ((this.loadProgress < 4) ? this.loadProgress : (6 - this.loadProgress));
        graphics.setClip(arrowX - 20, y + 2, 17, 15);
        graphics.drawImage(this.imgArrow, arrowX - 20 - 17, y + 2, 20);
        this.drawLabelButton(graphics, xPositions[0], y, "开", 0, (this.choice == 0) ? 1 : 0);
        this.drawLabelButton(graphics, xPositions[1], y, "关", 0, (this.choice == 1) ? 1 : 0);
        this.drawBackButton(graphics);
        this.drawOkButton(graphics);
    }

    /**
     * Runs the scene's update and drawing unless pendingAction is 0, then may cover it with a
     * black screen. The continue prompt, with its two answer labels at the bottom left and right,
     * takes precedence. Otherwise the win message appears while gameWon is set and levelCleared is
     * not.
     */
    protected void drawGameScreen(Graphics graphics, DirectGraphics g) {
        if (this.pendingAction != 0) {
            this.scene.updateAndRender(graphics, g);
        }
        if (this.showingQuitPrompt) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            String checkString = "是否继续?";
            this.drawOutlinedText(graphics, checkString, (this.screenWidth - this.font.stringWidth(checkString)) / 2, (this.screenHeight - this.font.getHeight()) / 2, 38655, 15198183);
            this.drawOutlinedText(graphics, "是", 0, this.screenHeight - this.font.getHeight() - 4, 38655, 15198183);
            this.drawOutlinedText(graphics, "否", this.screenWidth - this.font.stringWidth("否"), this.screenHeight - this.font.getHeight() - 4, 38655, 15198183);
        }
        else if (!this.levelCleared && this.gameWon) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            String msg = "恭 喜 通 关";
            this.drawOutlinedText(graphics, msg, (this.screenWidth - this.font.stringWidth(msg)) / 2, (this.screenHeight - this.font.getHeight()) / 2, 38655, 15198183);
        }
    }

    public void paint(Graphics graphics) {
        // While the shop is open or in revive mode the loop draws the whole screen, and nothing
        // below runs.
        if (this.loop.shopOpen || this.loop.reviveMode) {
            this.loop.drawShop(graphics);
            return;
        }
        this.directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setFont(this.font);
        // Clears to white first, except in fadeMode 3.
        if (this.fadeMode != 3) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        if (this.screenId == -3) {
            this.drawLogoScreen(graphics);
        }
        else if (this.screenId == -2) {
            this.drawBoxScreen(graphics);
        }
        else if (this.screenId == -1) {
            this.drawIntroScreen(graphics);
        }
        else if (this.screenId == 0) {
            this.drawLoadingScreen(graphics);
        }
        else if (this.screenId == 3) {
            this.drawMenuScreen(graphics);
        }
        else if (this.screenId == 8 || this.screenId == 9) {
            this.drawHelpScreen(graphics);
        }
        else if (this.screenId == 7) {
            this.drawLevelScreen(graphics);
        }
        else if (this.screenId == 10) {
            this.drawSoundScreen(graphics);
        }
        else if (this.screenId == 1) {
            this.drawGameScreen(graphics, this.directGraphics);
        }
        // The fade and the pause text come last, so they lie over whatever screen was drawn.
        if (this.fadeMode != 0) {
            this.drawFade(graphics);
        }
        if (this.paused) {
            String msg = "游戏暂停中";
            this.drawOutlinedText(graphics, msg, (this.screenWidth - this.font.stringWidth(msg)) / 2, (this.screenHeight - this.font.getHeight()) / 2 - 10, 38655, 15198183);
            msg = "按右功能键继续";
            this.drawOutlinedText(graphics, msg, (this.screenWidth - this.font.stringWidth(msg)) / 2, (this.screenHeight - this.font.getHeight()) / 2 + 5, 38655, 15198183);
        }
    }

    /**
     * Soft keys are tested first: the left and right soft keys set only their Pressed flags, and
     * KEY_SOFTKEY3 sets fire as both pressed and held. Any other key is mapped through
     * getGameAction for the arrows and fire, and positive codes are then matched against the
     * digit, star and pound keys.
     */
    public void keyPressed(int keyCode) {
        this.anyKeyPressed = 1;
        if (keyCode == KEY_SOFTKEY1) {
            this.leftSoftPressed = 1;
        }
        else if (keyCode == KEY_SOFTKEY3) {
            this.firePressed = 1;
            this.fireHeld = 1;
        }
        else if (keyCode == KEY_SOFTKEY2) {
            this.rightSoftPressed = 1;
        }
        else {
            switch (this.getGameAction(keyCode)) {
                case UP: {
                    this.upHeld = 1;
                    this.upPressed = 1;
                    break;
                }
                case DOWN: {
                    this.downHeld = 1;
                    this.downPressed = 1;
                    break;
                }
                case LEFT: {
                    this.leftHeld = 1;
                    this.leftPressed = 1;
                    break;
                }
                case RIGHT: {
                    this.rightHeld = 1;
                    this.rightPressed = 1;
                    break;
                }
                case FIRE: {
                    this.fireHeld = 1;
                    this.firePressed = 1;
                    break;
                }
            }
            // A digit key that also maps to a game action sets both flags.
            if (keyCode > 0) {
                switch (keyCode) {
                    case KEY_POUND: {
                        this.poundPressed = 1;
                        break;
                    }
                    case KEY_STAR: {
                        this.starPressed = 1;
                        break;
                    }
                    case KEY_NUM0: {
                        this.key48Pressed = 1;
                        this.key48Held = 1;
                        break;
                    }
                    case KEY_NUM1: {
                        this.key49Pressed = 1;
                        this.key49Held = 1;
                        break;
                    }
                    case KEY_NUM3: {
                        this.key51Pressed = 1;
                        this.key51Held = 1;
                        break;
                    }
                    case KEY_NUM7: {
                        this.key55Pressed = 1;
                        this.key55Held = 1;
                        break;
                    }
                    case KEY_NUM9: {
                        this.key57Pressed = 1;
                        this.key57Held = 1;
                        break;
                    }
                }
            }
        }
        // The hero gets input only on screen 1, while not paused and while the shop is closed.
        if (this.screenId == 1 && !this.paused && !this.loop.shopOpen && !this.loop.reviveMode) {
            this.scene.hero.handleInput();
        }
    }

    /**
     * Clears the Held flag of the released key, leaving Pressed flags for resetKeys. A keyCode of
     * 20 clears fireHeld without consulting getGameAction. The digit Held flags are cleared by
     * code in both branches. On screen 1 while not paused, the hero is told of the release.
     */
    public void keyReleased(int keyCode) {
        if (keyCode == 20) {
            this.fireHeld = 0;
        }
        else {
            switch (this.getGameAction(keyCode)) {
                case UP: {
                    this.upHeld = 0;
                    break;
                }
                case DOWN: {
                    this.downHeld = 0;
                    break;
                }
                case LEFT: {
                    this.leftHeld = 0;
                    break;
                }
                case RIGHT: {
                    this.rightHeld = 0;
                    break;
                }
                case FIRE: {
                    this.fireHeld = 0;
                    break;
                }
            }
        }
        if (keyCode > 0) {
            switch (keyCode) {
                case KEY_NUM0: {
                    this.key48Held = 0;
                    break;
                }
                case KEY_NUM1: {
                    this.key49Held = 0;
                    break;
                }
                case KEY_NUM3: {
                    this.key51Held = 0;
                    break;
                }
                case KEY_NUM7: {
                    this.key55Held = 0;
                    break;
                }
                case KEY_NUM9: {
                    this.key57Held = 0;
                    break;
                }
            }
        }
        if (this.screenId == 1 && !this.paused) {
            this.scene.hero.onKeyReleased();
        }
    }

    /**
     * starPressed and poundPressed are cleared here because keyReleased never clears them.
     */
    public void resetKeys() {
        this.anyKeyPressed = 0;
        this.upPressed = 0;
        this.downPressed = 0;
        this.leftPressed = 0;
        this.rightPressed = 0;
        this.leftSoftPressed = 0;
        this.firePressed = 0;
        this.rightSoftPressed = 0;
        this.key49Pressed = 0;
        this.key51Pressed = 0;
        this.key48Pressed = 0;
        this.key55Pressed = 0;
        this.key57Pressed = 0;
        this.starPressed = 0;
        this.poundPressed = 0;
    }

    /**
     * Sets running and clears every Pressed and Held flag, so a key still down when the canvas
     * appears again reads as up until it is pressed again.
     */
    public void showNotify() {
        this.running = true;
        this.resetKeys();
        this.upHeld = 0;
        this.downHeld = 0;
        this.leftHeld = 0;
        this.rightHeld = 0;
        this.fireHeld = 0;
        this.key49Held = 0;
        this.key51Held = 0;
        this.key48Held = 0;
        this.key55Held = 0;
        this.key57Held = 0;
    }

    /**
     * Clears all key state through showNotify so no key stays held while hidden, then pauses
     * unless the shop owns the screen.
     */
    public void hideNotify() {
        this.showNotify();
        if (!this.loop.shopOpen && !this.loop.reviveMode) {
            this.pauseGame();
        }
    }

    /**
     * Sets paused and clears all Held flags, then notifies the hero as if keys were released so it
     * sees nothing held; Pressed flags stay until resetKeys. It needs scene and its hero to exist.
     */
    public void pauseGame() {
        this.paused = true;
        this.upHeld = 0;
        this.downHeld = 0;
        this.leftHeld = 0;
        this.rightHeld = 0;
        this.fireHeld = 0;
        this.key49Held = 0;
        this.key51Held = 0;
        this.key48Held = 0;
        this.key55Held = 0;
        this.key57Held = 0;
        this.scene.hero.onKeyReleased();
    }

    /**
     * Resets bestTimes and hintLines, then opens the store, creating it if absent, and reads one
     * int into bestLevel from the record given by previousRecordId on a fresh enumeration. An
     * empty store leaves bestLevel as it was. Any exception is printed and the values set so far
     * stay.
     */
    public void loadRecord() {
        int i;
        for (i = 0; i < this.bestTimes.length; ++i) {
            this.bestTimes[i] = 0;
            this.hintLines[i] = "----";
        }
        try {
            final RecordStore store = RecordStore.openRecordStore("ShangHaiTan", true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
            if (enumeration.hasPreviousElement()) {
                final int position = enumeration.previousRecordId();
                final ByteArrayInputStream inputStream = new ByteArrayInputStream(store.getRecord(position));
                final DataInputStream dataInputStream = new DataInputStream(inputStream);
                this.bestLevel = dataInputStream.readInt();
            }
            enumeration.destroy();
            store.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bestLevel as a 4-byte big-endian int. It overwrites the record at nextRecordId of a
     * reset enumeration, or adds a record when the store has none, so a store that holds one
     * record keeps holding one.
     */
    public void saveRecord() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeInt(this.bestLevel);
            byte[] data = outputStream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("ShangHaiTan", true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
            enumeration.reset();
            if (enumeration.hasNextElement()) {
                store.setRecord(enumeration.nextRecordId(), data, 0, data.length);
            }
            else {
                store.addRecord(data, 0, data.length);
            }
            enumeration.destroy();
            store.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a black 1-pixel edge, a filled body in the plain or the variant 1 color, an inner
     * outline one pixel in, and then the four 8x8 corners. x of 999 centers the button. The clip
     * is left on the last corner when it returns.
     */
    private void drawButton(Graphics g, int x, int y, int w, int h, int variant) {
        if (x == 999) {
            x = (this.screenWidth - w) / 2;
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0);
        g.fillRect(x, y, w, h);
        g.setColor(546683);
        if (variant == 1) {
            g.setColor(805478);
        }
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(9479345);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        // corner pieces come from the 16x16 frame image, one 8x8 quadrant per corner
        int corner = 8;
        g.setClip(x, y, corner, corner);
        g.drawImage(this.imgFrame, x, y, 20);
        g.setClip(x + w - corner, y, corner, corner);
        // Each corner shifts the 16x16 image so the matching quadrant lands in the corner clip;
        // here columns 8 to 15 show at the top right.
        g.drawImage(this.imgFrame, x + w - corner - corner, y, 20);
        g.setClip(x, y + h - corner, corner, corner);
        g.drawImage(this.imgFrame, x, y + h - corner - corner, 20);
        g.setClip(x + w - corner, y + h - corner, corner, corner);
        g.drawImage(this.imgFrame, x + w - corner - corner, y + h - corner - corner, 20);
    }

    /**
     * Width is the text width plus 10 pixels on each side, and height is fontHeight + 8.
     * alignRight 1 treats x as the right edge; the 999 test comes after that step, so centering
     * applies only with alignRight 0. Text starts 10 pixels in and 6 pixels down.
     */
    private void drawLabelButton(Graphics g, int x, int y, String text, int alignRight, int variant) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        int paddingX = 10;
        int totalWidth = this.font.stringWidth(text) + paddingX * 2;
        int totalHeight = this.fontHeight + 8;
        if (alignRight == 1) {
            x -= totalWidth;
        }
        if (x == 999) {
            x = (this.screenWidth - totalWidth) / 2;
        }
        this.drawButton(g, x, y, totalWidth, totalHeight, variant);
        this.drawCenteredOutlinedText(g, text, x + paddingX, y + 6);
    }

    /**
     * Background fill shared by the menu, help, level and sound screens.
     */
    private void clearBackground(Graphics g) {
        g.setColor(2976380);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Centered 68-pixel button at y. The label is centered through x 999, 5 pixels below the top.
     */
    private void drawMenuItem(Graphics g, int y, int variant) {
        int totalHeight = this.fontHeight + 8;
        this.drawButton(g, 999, y, 68, totalHeight, variant);
        String text = this.menuItems[this.menuIndex];
        if (this.hasSavedGame && this.menuIndex == 0) {
            text = this.menuItems[this.menuItems.length - 1];
        }
        this.drawCenteredOutlinedText(g, text, 999, y + 5);
    }

    /**
     * Draws the label at the bottom right corner in black, after a full-screen clip.
     */
    private void drawBackButton(Graphics g) {
        String label = "返回";
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0);
        g.drawString(label, this.screenWidth - this.font.stringWidth(label), this.screenHeight - this.fontHeight, 20);
    }

    /**
     * Draws the label at the bottom left corner in black, after a full-screen clip.
     */
    private void drawOkButton(Graphics g) {
        String label = "确定";
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0);
        g.drawString(label, 0, this.screenHeight - this.fontHeight, 20);
    }

    /**
     * Catches any failure, prints the path after the word path, and returns null, so callers
     * receive null rather than an exception.
     */
    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("path").append(path).toString());
        }
        return image;
    }

    /**
     * Draws the w x h region at (relX, relY) of img at (x, y) by shifting the image so that region
     * falls inside the clip, then restores a 128x128 clip; relX 16, relY 0 and w 16 draw the
     * second 16-pixel frame of the top row.
     */
    public static final void drawClippedImage(final Graphics g, final Image img, final int x, final int y, final int relX, final int relY, final int w, final int h) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - relX, y - relY, 20);
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Same as drawClippedImage but drawn mirrored through DirectGraphics; the whole image is
     * flipped before the clip applies, so relX counts from the left of the mirrored image.
     */
    public static final void drawClippedImageDirect(final Graphics g, final DirectGraphics dg, final Image img, final int x, final int y, final int relX, final int relY, final int w, final int h) {
        g.setClip(x, y, w, h);
        dg.drawImage(img, x - relX, y - relY, 20, DirectGraphics.FLIP_HORIZONTAL);
        g.setClip(0, 0, 128, 128);
    }

    // random value between min and max, both inclusive
    public static final int randomInt(final int min, final int max) {
        // nextInt can be negative, so Math.abs folds the remainder into 0 to max - min; with min 3
        // and max 5 the remainder lies in -2 to 2 and the result in 3 to 5.
        return Math.abs(GameScreen.random.nextInt() % (max - min + 1)) + min;
    }

    /**
     * Picks one of five frames by testing progress against thr1 to thr5 in turn, and the first
     * threshold at or above progress wins; above thr5, or for any variant other than 1 or 2,
     * nothing is drawn. frameY2 is the row offset in both variants. For example, variant 2 with
     * frameX 1, w 20 and progress above thr1 but at most thr2 draws the frame at x offset 20.
     */
    public static final void drawAnimFrame(final Graphics g, final DirectGraphics dg, final Image img, final int variant, final int x, final int y, final int frameX, final int frameY, final int frameY2, final int w, final int h, final int progress, final int thr1, final int thr2, final int thr3, final int thr4, final int thr5) {
        switch (variant) {
            // Mirrored frames step left through the flipped sheet, from w * (frameY - 1) down to w
            // * (frameY - 5), as progress rises.
            case 1: {
                if (progress <= thr1) {
                    drawClippedImageDirect(g, dg, img, x, y, w * (frameY - 1), frameY2, w, h);
                    break;
                }
                if (progress <= thr2) {
                    drawClippedImageDirect(g, dg, img, x, y, w * (frameY - 2), frameY2, w, h);
                    break;
                }
                if (progress <= thr3) {
                    drawClippedImageDirect(g, dg, img, x, y, w * (frameY - 3), frameY2, w, h);
                    break;
                }
                if (progress <= thr4) {
                    drawClippedImageDirect(g, dg, img, x, y, w * (frameY - 4), frameY2, w, h);
                    break;
                }
                if (progress <= thr5) {
                    drawClippedImageDirect(g, dg, img, x, y, w * (frameY - 5), frameY2, w, h);
                    break;
                }
                break;
            }
            // Plain frames step right, from w * (frameX - 1) up to w * (frameX + 3).
            case 2: {
                if (progress <= thr1) {
                    drawClippedImage(g, img, x, y, w * (frameX - 1), frameY2, w, h);
                    break;
                }
                if (progress <= thr2) {
                    drawClippedImage(g, img, x, y, w * frameX, frameY2, w, h);
                    break;
                }
                if (progress <= thr3) {
                    drawClippedImage(g, img, x, y, w * (frameX + 1), frameY2, w, h);
                    break;
                }
                if (progress <= thr4) {
                    drawClippedImage(g, img, x, y, w * (frameX + 2), frameY2, w, h);
                    break;
                }
                if (progress <= thr5) {
                    drawClippedImage(g, img, x, y, w * (frameX + 3), frameY2, w, h);
                    break;
                }
                break;
            }
        }
    }
}
