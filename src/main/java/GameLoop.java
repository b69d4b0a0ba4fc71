/*
 * Runs the game's update thread. Each pass of run() paces the frame, then either advances a
 * screen-transition fade through tickAnimation or handles keys for the current screenId, and
 * finally clears keys and repaints. Nearly all state lives on the shared GameScreen: screenId,
 * fadeMode, pendingAction, loadTarget and loadProgress. A screen change is made by setting
 * pendingAction plus fadeMode 3, or by setting screenId 0 plus a loadTarget for the chunked
 * loading screen. A purchase overlay forms a second state machine: while shopOpen or reviveMode is
 * set, run() hands each frame to updateShop, drawShop paints the overlay, and a confirmed purchase
 * applies its item only when sendSms returns true.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 游戏主循环线程，负责帧率控制、界面切换动画、各界面的按键处理以及短信购买界面的逻辑与绘制。
 */
public class GameLoop extends Thread {
    /**
     * Shared state holder: screen ids, key flags, fade fields and counters are read and written on
     * it every frame, and repaint() is requested on it at the end of each pass.
     */
    GameScreen view; // 游戏画面
    /**
     * Used for getAppProperty lookups and for exitGame when screen 99 is reached.
     */
    Game game; // MIDlet 实例

    /**
     * Starts at 0, so the first limitFrameRate sees a huge gap and sleeps only the 16 ms floor.
     */
    long lastFrameTime; // 上一次循环的时间，用于限制帧率

    long frameTime; // 本次循环开始的时间

    /**
     * stop() is called before most screen changes; during play, refreshState and play keep the
     * track going.
     */
    MusicPlayer music; // 音乐播放器

    /**
     * Row within the visible list, from 0 to lastIndex; the item actually bought is
     * items[selection + scrollOffset].
     */
    byte selection = 0; // 购买界面中当前选中的行

    /**
     * 购买界面中可购买的道具
     */
    String[] items = { "棒棒糖", "斧头", "长枪", "短枪", "大菠萝" };

    /**
     * This and the next two fields are filled by loadSmsConfig in the constructor and again before
     * every send, so the values used are the ones read at purchase time.
     */
    String smsPort = null; // 发送短信的端口号

    String smsContent = null; // 发送的短信内容

    String smsPrice = null; // 短信资费

    /**
     * Goes from 0 to 1 on buy, from 1 to 2 or 3 depending on sendSms, and from 2 or 3 back to 0 or
     * closed; drawShop reads it to choose which overlay to paint.
     */
    int dialogState = 0; // 购买界面的状态：0 选择道具，1 确认购买，2 购买成功，3 购买失败

    /**
     * Added to selection whenever items is indexed, both for drawing rows and for applying the
     * purchase.
     */
    int scrollOffset = 0; // 道具列表的滚动偏移量

    /**
     * run() diverts every frame to updateShop while this or reviveMode is true, unless the quit
     * prompt is showing.
     */
    boolean shopOpen = false; // 为 true 时显示购买界面

    /**
     * Limits the list to a single revive entry, disables up/down, and makes cancelling return to
     * the main menu.
     */
    boolean reviveMode = false; // 是否处于购买复活的模式

    /**
     * Reset to 0 by both resetSelection and drawShop, so it is always 0 when rows are drawn.
     */
    int xOffset = 0; // 列表绘制的横向偏移量
    int listTop = 0; // 列表顶部的纵坐标

    /**
     * Set to items.length - 1, the highest row the cursor can reach before scrolling is tried.
     */
    int lastIndex = 0; // 选中行可达到的最大下标

    /**
     * GameLoop 的构造函数
     * @param view 游戏画面
     * @param game MIDlet 实例
     */
    public GameLoop(GameScreen view, Game game) {
        this.view = view;
        // game must be assigned before loadSmsConfig below, which reads the application properties
        // through it.
        this.game = game;
        music = new MusicPlayer();
        loadSmsConfig(); // 读取短信的端口号、内容和资费
    }

    /**
     * 让线程等待一段时间
     * @param milliseconds 等待的时间，单位是毫秒
     */
    public void sleepFor(long milliseconds) {
        // An interruption is only printed; the sleep ends early and the caller carries on.
        try {
            Thread.sleep(milliseconds);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制帧率，使每次循环大约间隔 120 毫秒，最少等待 16 毫秒
     */
    public void limitFrameRate() {
        frameTime = System.currentTimeMillis();
        int waitTime; // 需要等待的时间
        // Tops each cycle up to 120 ms: if the last frame began 50 ms ago it waits 70 ms; at 115
        // ms the 5 ms result is raised to 16; past 120 ms the wait of 1 is also raised to 16.
        if(frameTime - lastFrameTime > 120L) {
            waitTime = 1;
        } else { // 补足到 120 毫秒
            waitTime = 120 - (int)(frameTime - lastFrameTime);
        }
        if(waitTime < 16) {
            waitTime = 16;
        }
        try {
            Thread.sleep(waitTime);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Stored as the time before sleeping, so the next gap measured includes this sleep plus
        // the work of the frame.
        lastFrameTime = frameTime; // 更新上一次循环的时间
    }

    /**
     * 推进界面切换动画，动画结束时切换到 pendingAction 指定的界面
     */
    public void tickAnimation() {
        // Indexed by view.fadeType. A fade phase lasts until fadeStep exceeds the limit, e.g. type
        // 2 steps 4, 8 … 36 for 9 frames, and type 0 steps 1 … 9 for 9 frames.
        int[] stepLimits = { 8, 5, 33, 16, 8, 16, 32, 32 }; // 各种切换动画的总步数
        int[] stepSizes = { 1, 1, 4, 1, 1, 1, 1, 1 }; // 各种切换动画每帧前进的步数

        // Mode 3 is the fade-out; fadeStep keeps counting from its current value and is reset only
        // in mode 2.
        if(view.fadeMode == 3) {
            view.fadeStep += stepSizes[view.fadeType];
            if(view.fadeStep > stepLimits[view.fadeType]) {
                view.fadeMode -= 1;
            }
        } else if(view.fadeMode == 2) {
            // Mode 2 lasts a single frame and is the switch point; the decrement to 1 starts the
            // fade-in for every target except the loading screen.
            view.fadeMode -= 1;
            // Target 0 is the loading screen: fadeMode is forced to 0 so loading starts at once
            // with no fade-in, and the resources of the previous screen are released according to
            // loadTarget, which names what will be loaded next.
            if(view.pendingAction == 0) {
                view.fadeMode = 0;
                if(view.loadTarget == 0) {
                    view.unloadScene();
                    view.releaseImages();
                } else if(view.loadTarget == 1) {
                    view.releaseMenuImages();
                } else if(view.loadTarget == 2) {
                    view.unloadScene();
                } else if(view.loadTarget == 3) {
                    view.unloadScene();
                } else if(view.loadTarget == 4) {
                    view.releaseMenuImages();
                } else if(view.loadTarget == 5) {
                    view.unloadScene();
                }
            } else if(view.pendingAction == 1) {
                // Entering play this way marks a game in progress; the flags are reset only when
                // none existed yet.
                if(!view.hasSavedGame) {
                    view.resetFlags();
                    view.hasSavedGame = true;
                }
                view.frameCount = 0;
            } else if(view.pendingAction == 3) {
                // Coming back to the main menu always puts the cursor on the first entry with no
                // arrow highlight.
                view.selectedArrow = 0;
                view.menuIndex = 0;
            } else if(view.pendingAction == 6) {
                view.choice = view.fadeType;
            } else if(view.pendingAction == 7) {
                // The level-select cursor starts on the current level.
                view.choice = view.currentLevel;

            } else if(view.pendingAction == 8) {
                // The help text is re-wrapped to a width of 112 before screen 8 shows it.
                view.wrapText(view.helpText, 112);
            }
            // Commits the switch; -99 marks that no transition is pending, and fadeStep restarts
            // at 0 for the fade-in.
            view.screenId = view.pendingAction;
            view.pendingAction = -99;
            view.fadeStep = 0;
        } else if(view.fadeMode == 1) {
            // Fade-in; when it completes fadeMode reaches 0 and run() starts handling keys again.
            view.fadeStep += stepSizes[view.fadeType];
            if(view.fadeStep > stepLimits[view.fadeType]) {
                view.fadeStep = 0;
                view.fadeMode -= 1;
            }
        }
    }

    /**
     * 游戏主循环：按当前界面处理按键和逻辑，然后重绘画面
     */
    public void run() {
        // The loop ends when view.running turns false, which in this class happens only on screen
        // 99.
        while(view.running)
        {
            // Wrapping at 9999 keeps the animation counter bounded.
            view.animTick += 1;
            if(view.animTick > 9999) {
                view.animTick = 0;
            }
            // Splash screens use a fixed sleep instead of the adaptive pacing.
            if((view.screenId == -3) || (view.screenId == -2) || (view.screenId == -1)) { // 开场画面使用固定的等待时间
                sleepFor(120L);
            } else {
                limitFrameRate();
            }
            // Keys are not read during a fade, but resetKeys at the end of the pass still discards
            // any press made during it.
            if(view.fadeMode != 0) { // 正在播放切换动画
                tickAnimation();
            } else {
                // Reached through pendingAction 99, set by menu entry 4, once its fade-out
                // completes.
                if(view.screenId == 99) { // 退出游戏
                    view.running = false;
                    music.stop();
                    game.exitGame();
                    return;
                }
                // Pause is checked before any screen dispatch, so nothing else updates until the
                // right soft key resumes play.
                if(view.paused) {
                    if(view.rightSoftPressed == 1) {
                        music.stop();
                        view.paused = false;
                    }
                } else if(view.screenId == -3) {
                    // Splash sequence at about 120 ms per frame: -3 lasts 21 frames, -2 lasts 11
                    // and -1 lasts 16, then a fade-out leads to the loading screen with loadTarget
                    // 0 for the menu.
                    view.loadProgress += 1;
                    if(view.loadProgress > 20) {
                        view.screenId = -2;
                        view.loadProgress = 0;
                    }
                } else if(view.screenId == -2) {
                    view.loadProgress += 1;
                    if(view.loadProgress > 10) {
                        view.screenId = -1;
                        view.loadProgress = 0;
                    }
                } else if(view.screenId == -1) {
                    view.loadProgress += 1;
                    view.introStep += 1;
                    if(view.loadProgress == 6) {
                    }
                    if(view.loadProgress > 15) {
                        view.pendingAction = 0;
                        view.loadProgress = 0;
                        view.fadeMode = 3;
                        view.loadTarget = 0;
                    }
                } else if(view.screenId == 0) { // 加载界面，loadTarget 决定加载的内容
                    // loadProgress is passed as a step index, so each target loads one chunk per
                    // frame; after 52 frames screenId is set directly (no fade-out) and fadeMode 1
                    // fades the new screen in.
                    view.loadProgress += 1;
                    switch(view.loadTarget)
                    {
                        case 0: // 加载主菜单
                            view.loadMenuImages(view.loadProgress);
                            if(view.loadProgress >= 52) {
                                view.screenId = 3;
                                view.loadProgress = 0;
                                view.fadeMode = 1;
                            }
                            break;
                        case 1:
                            view.loadLevel(view.loadProgress);
                            if(view.loadProgress >= 52) {
                                view.screenId = 1;
                                view.loadProgress = 0;
                                view.fadeMode = 1;
                            }
                            break;
                        case 2:
                            view.loadFinalScene(view.loadProgress, 1);
                            if(view.loadProgress >= 52) {
                                view.screenId = 1;
                                view.loadProgress = 0;
                                view.fadeMode = 1;
                            }
                            break;
                        case 3:
                            view.frameCount = 0;
                            view.loadNextLevel(view.loadProgress);
                            if(view.loadProgress >= 52) {
                                view.screenId = 1;
                                view.loadProgress = 0;
                                view.fadeMode = 1;
                            }
                            break;
                        case 4:
                            // Resume path: reloads the stage images, and also the boss sprites
                            // when the level had already ended.
                            view.scene.loadStepImages(view.loadProgress, 0);
                            view.scene.loadStageImages();
                            if(StageScreen.levelEnded) { // 回到最终场景时也载入其中敌人的图片
                                BossEnemy.loadExtraSprites(view.currentLevel, 1);
                            }
                            if(view.loadProgress >= 52) {
                                view.screenId = 1;
                                view.loadProgress = 0;
                                view.fadeMode = 1;
                                view.frameCount = 0;
                            }
                            break;
                    }
                } else if(view.screenId == 3) { // 主菜单
                    // selectedArrow 1 or 2 marks a move and stays lit while loadProgress counts 0
                    // … 6, i.e. for 7 frames.
                    if(view.selectedArrow > 0) {
                        view.loadProgress += 1;
                    }
                    if(view.loadProgress > 6) {
                        view.loadProgress = 0;
                        view.selectedArrow = 0;
                    }
                    // menuIndex cycles over 0 … menuItems.length - 2, so the last entry of
                    // menuItems is never reached; with 6 entries the range is 0 … 4, matching the
                    // five cases below.
                    if((view.leftPressed == 1) || (view.upPressed == 1)) { // 选中上一项，越界时回到最后一项
                        view.menuIndex -= 1;
                        view.selectedArrow = 1;
                        view.loadProgress = 0;
                        if(view.hasSavedGame) {
                        }
                        if(view.menuIndex < 0) {
                            view.menuIndex = (view.menuItems.length - 2);
                        }
                    } else if(((view.downPressed == 1) || (view.rightPressed == 1))) { // 选中下一项，越界时回到第一项
                        view.menuIndex += 1;
                        view.selectedArrow = 2;
                        view.loadProgress = 0;
                        if(view.hasSavedGame) {}
                        if(view.menuIndex > (view.menuItems.length - 2)) {
                            view.menuIndex = 0;
                        }
                    } else if(((view.leftSoftPressed == 1) || (view.firePressed == 1))) { // 确认当前菜单项
                        // frameCount chooses how play starts: 2 (set when leaving a game with the
                        // left soft key) resumes through loadTarget 4; 1 switches straight to
                        // screen 1 through pendingAction 1 without loading; any other value starts
                        // level 1 with fresh lives.
                        if(view.menuIndex == 0) {
                            if(view.frameCount == 1) {
                                music.stop();
                                view.pendingAction = 1;
                                view.fadeMode = 3;
                                view.loadTarget = 3;
                            } else if(view.frameCount == 2) {
                                music.stop();
                                view.pendingAction = 0;
                                view.fadeMode = 3;
                                view.loadProgress = 0;
                                view.loadTarget = 4;
                            } else {
                                music.stop();
                                view.pendingAction = 0;
                                view.fadeMode = 3;
                                view.loadProgress = 0;
                                view.loadTarget = 1;
                                view.currentLevel = 1;
                                view.resetLives();
                            }
                        } else if(view.menuIndex == 1) {
                            view.pendingAction = 7;
                            view.fadeMode = 3;
                        } else if(view.menuIndex == 2) {
                            view.pendingAction = 8;
                            view.fadeMode = 3;
                        } else if(view.menuIndex == 3) {
                            view.pendingAction = 10;
                            view.fadeMode = 3;
                        } else if(view.menuIndex == 4) {
                            view.pendingAction = 99;
                            view.fadeMode = 3;
                        }
                    } else if(view.hasSavedGame && (view.rightSoftPressed == 1)) { // 有存档时按返回键回到游戏
                        view.pendingAction = 0;
                        view.loadProgress = 0;
                        view.fadeMode = 3;
                        view.loadTarget = 4;
                    }
                } else if((view.screenId == 8) || (view.screenId == 9)) { // 文字说明界面
                    // Both help screens scroll with up/down and return to the menu through
                    // pendingAction 3.
                    if(view.upPressed == 1) {
                        view.scrollUp();
                    } else  if(view.downPressed == 1) {
                        view.scrollDown();
                    } else  if(view.rightSoftPressed == 1) {
                        view.pendingAction = 3;
                        view.fadeMode = 3;
                    }
                } else if(view.screenId == 10) { // 声音设置界面
                    if((view.leftPressed == 1) || (view.rightPressed == 1) || (view.upPressed == 1) || (view.downPressed == 1)) {
                        // Any direction key toggles choice between 0 and 1.
                        view.choice = ((++view.choice) % 2);
                        if(view.choice == 0) {
                            music.stopped = true;
                            music.stopped = false;
                        }
                    }
                    // The right soft key leaves without applying; left soft or fire applies
                    // choice, where 0 enables the static MusicPlayer.enabled and 1 disables it and
                    // stops playback.
                    if(view.rightSoftPressed == 1) {
                        view.pendingAction = 3;
                        view.fadeMode = 3;
                    } else if((view.leftSoftPressed == 1) || (view.firePressed == 1)) {
                        view.pendingAction = 3;
                        view.fadeMode = 3;
                        if(view.choice == 0) {
                            MusicPlayer.enabled = true;
                        } else {
                            MusicPlayer.enabled = false;
                            music.stop();
                        }
                    }
                } else if(view.screenId == 7) { // 选关界面
                    if(view.selectedArrow > 0) {
                        view.loadProgress += 1;
                    }
                    if(view.loadProgress > 6) {
                        view.loadProgress = 0;
                        view.selectedArrow = 0;
                    }
                    if(view.leftPressed == 1) {
                        // choice is clamped to 1 … bestLevel: with bestLevel 3, pressing right on
                        // 3 keeps 3, and pressing left on 1 keeps 1.
                        view.choice = Math.max(--view.choice, 1);
                        view.selectedArrow = 1;
                    } else if(view.rightPressed == 1) {
                        view.choice = Math.min(++view.choice, view.bestLevel);
                        view.selectedArrow = 2;
                    } else if(view.rightSoftPressed == 1) {
                        view.pendingAction = 3;
                        view.fadeMode = 3;
                    } else if((view.leftSoftPressed == 1) || (view.firePressed == 1)) {
                        // The chosen level starts fresh, and hasSavedGame is cleared so the menu's
                        // back key cannot resume an older game.
                        view.currentLevel = view.choice;
                        view.frameCount = 0;
                        view.resetFlags();
                        view.hasSavedGame = false;
                        view.pendingAction = 0;
                        view.fadeMode = 3;
                        view.loadProgress = 0;
                        view.loadTarget = 1;
                        view.resetLives();
                    }
                } else if(view.screenId == 1) { // 游戏中
                    // The shop takes priority over play unless the quit prompt is up; continue
                    // skips the end-of-loop reset and repaint, so they are done here instead.
                    if(!view.showingQuitPrompt && (shopOpen || reviveMode)) { // 显示购买界面
                        updateShop();
                        view.resetKeys();
                        view.repaint();
                        view.serviceRepaints();
                        continue;
                    }
                    // Right soft returns to the menu and left soft reloads the current level; both
                    // jump straight to screen 0 and fade in.
                    if(view.showingQuitPrompt) {
                        if(view.rightSoftPressed == 1) { // 返回主菜单
                            music.stop();
                            view.screenId = 0;
                            view.fadeMode = 1;
                            view.loadProgress = 0;
                            view.loadTarget = 0;
                            view.frameCount = 0;
                            view.menuIndex = 0;
                            view.unloadScene();
                            view.hasSavedGame = false;
                            view.showingQuitPrompt = false;
                        } else if(view.leftSoftPressed == 1) { // 重新加载本关
                            view.screenId = 0;
                            view.fadeMode = 1;
                            view.loadProgress = 0;
                            view.loadTarget = 1;
                            view.unloadScene();
                            view.resetLives();
                            view.showingQuitPrompt = false;
                        }
                    } else if(((view.rightSoftPressed == 1) && (!view.paused) && (!view.showingQuitPrompt))) { // 暂停
                        music.stop();
                        view.paused = true;

                    } else if(view.levelCleared) { // 进入下一关
                        music.stop();
                        view.screenId = 0;
                        view.fadeMode = 1;
                        view.loadProgress = 0;
                        view.loadTarget = 3;


                        view.unloadScene();

                        if(view.currentLevel < 4) {
                            view.currentLevel += 1;

                            if(view.bestLevel < 4) {
                                view.bestLevel = Math.max(view.bestLevel, view.currentLevel);
                            } else {
                                view.bestLevel = 4;
                            }
                        }
                        view.saveRecord();
                        view.resetFlags();
                        view.hasSavedGame = true;
                        view.levelCleared = false;
                    } else if(view.leftSoftPressed == 1) { // 回到主菜单，保留当前游戏
                        music.stop();
                        view.pendingAction = 0;
                        view.loadProgress = 0;
                        view.fadeMode = 3;
                        view.loadTarget = 0;
                        view.frameCount = 2;
                        view.hasSavedGame = true;
                    } else if(((view.starPressed != 1) || (view.showingQuitPrompt) || (view.scene.hero.health == 0) || (view.lives < 0))) {
                        // Playback restarts whenever playState[0] reads 0 after the refresh.
                        music.refreshState();
                        if(music.playState[0] == 0) {
                            music.play();
                        }
                        // Sprites advance only while no stage text is showing, and inactive ones
                        // are skipped.
                        if((!StageScreen.showingText) || (view.paused)) {
                            for(int i = 0; i < StageScreen.sprites.length; i++) {
                                if(StageScreen.sprites[i].isActive()) {
                                    StageScreen.sprites[i].update();
                                }
                            }
                        }
                        // Lives below zero switch to the revive shop, which the first branch of
                        // this screen takes over from the next frame.
                        if(view.lives < 0) {
                            view.loop.reviveMode = true;
                            view.loop.resetSelection();
                            view.loadProgress = 0;
                        }
                        // Five frames after the scene finishes, the final scene is loaded through
                        // loadTarget 2; clearing the flag makes this fire once.
                        if(StageScreen.sceneFinished) {
                            view.loadProgress += 1;
                            if(view.loadProgress >= 5) {
                                view.screenId = 0;
                                view.fadeMode = 1;
                                view.loadProgress = 0;
                                view.loadTarget = 2;
                                StageScreen.sceneFinished = false;
                                view.unloadScene();
                            }
                        } else if(((view.levelCleared == false) && (StageScreen.startedNext) && (!view.gameWon))) {
                            view.levelCleared = true;
                            view.loadProgress = 0;
                        } else if(view.gameWon) {
                            // After 12 frames of the win state the record is saved and the game
                            // returns to the menu at level 1 with no saved game.
                            view.loadProgress += 1;
                            if(view.loadProgress >= 12) {
                                music.stop();
                                view.saveRecord();
                                view.screenId = 0;
                                view.loadProgress = 0;
                                view.fadeMode = 1;
                                view.loadTarget = 0;
                                view.currentLevel = 1;
                                view.gameWon = false;
                                view.hasSavedGame = false;
                                view.unloadScene();
                            }
                        }
                    } else { // 按*键打开购买界面
                        // The shop opens with its cursor and scroll reset to the first row.
                        resetSelection();
                        openShop();
                    }
                }
            }
            // 清除按键状态并重绘
            view.resetKeys();
            view.repaint();
            view.serviceRepaints();
        }
    }

    /**
     * 打开购买界面
     */
    public void openShop() {
        shopOpen = true;
    }

    /**
     * 关闭购买界面
     */
    public void closeShop() {
        shopOpen = false;
    }

    /**
     * 退出购买复活的模式
     */
    public void clearReviveMode() {
        reviveMode = false;
    }

    /**
     * 从应用属性中读取短信的端口号、内容和资费
     */
    public void loadSmsConfig() {
        // getAppProperty reads attributes from the MIDlet's descriptor or manifest.
        smsPort = game.getAppProperty("SMS-Port");
        smsContent = "SMS_SERVICE_CODE" + game.getAppProperty("SMS-Content");
        smsPrice = game.getAppProperty("SMS-Price");
    }

    /**
     * 重置购买界面的选择状态和列表位置
     */
    public void resetSelection()
    {
        xOffset = 0;
        // Centres items.length rows of fontHeight + 3 in the height left after reserving one row
        // for the soft keys, e.g. screenHeight 208 and fontHeight 16 give rows of 19 and (189 -
        // 95) / 2 = 47.
        listTop = ((view.screenHeight - (view.fontHeight + 3)) - items.length * (view.fontHeight + 3)) / 2;
        selection = 0;
        dialogState = 0;
        lastIndex = items.length - 1;
    }

    /**
     * 处理购买界面的按键
     */
    public void updateShop() {
        if(dialogState == 0) {
            if(view.rightSoftPressed == 1) { // 取消
                // Giving up the revive performs the same reset as quitting to the menu from the
                // quit prompt.
                if(reviveMode) { // 放弃复活，回到主菜单
                    music.stop();
                    view.screenId = 0;
                    view.fadeMode = 1;
                    view.loadProgress = 0;
                    view.loadTarget = 0;
                    view.frameCount = 0;
                    view.menuIndex = 0;
                    view.hasSavedGame = false;
                    view.showingQuitPrompt = false;
                }
                closeShop();
                clearReviveMode();
            } else if((view.upPressed == 1) && (!reviveMode)) {
                if(selection > 0) {
                    selection -= 1;
                } else if(scrollOffset > 0) {
                    scrollOffset -= 1;
                }
            } else if((view.downPressed == 1) && (!reviveMode)) {
                if(!reviveMode) {
                    // Down moves the cursor until lastIndex, then scrolls only while the combined
                    // index stays below items.length - 1.
                    if(selection < lastIndex) {
                        selection += 1;
                    } else if((selection + scrollOffset < items.length - 1)) {
                        scrollOffset += 1;
                    }
                }
            } else if((view.leftSoftPressed == 1) || (view.firePressed == 1)) { // 购买
                dialogState = 1;
            }
        } else if(dialogState == 1) {
            if((view.leftSoftPressed == 1) || (view.firePressed == 1)) { // 确认购买
                // Properties are re-read before sending; the send result alone decides between
                // state 2 and state 3.
                loadSmsConfig();

                if(sendSms(smsPort, smsContent)) { // 发送短信购买
                    if(reviveMode) {
                        // Setting lives to 0 lifts the below-zero check in run(), so the revive
                        // shop is not reopened.
                        view.lives = 0;
                        view.showingQuitPrompt = false;
                    } else if(items[(selection + scrollOffset)].equals("棒棒糖")) {
                        view.scene.hero.health = 800;
                    } else if(items[(selection + scrollOffset)].equals("斧头")) {
                        view.scene.hero.weapon = 2;
                        view.scene.hero.counter = -99999;
                    } else if(items[(selection + scrollOffset)].equals("短枪")) {
                        view.scene.hero.weapon = 3;
                        view.scene.hero.counter = -99999;
                    } else if(items[(selection + scrollOffset)].equals("长枪")) {
                        view.scene.hero.weapon = 4;
                        view.scene.hero.counter = -99999;
                    } else if(items[(selection + scrollOffset)].equals("大菠萝")) {
                        view.scene.hero.weapon = 5;
                        view.scene.hero.counter = -99999;
                    }
                    dialogState = 2;
                } else {
                    dialogState = 3;
                }
            } else if(view.rightSoftPressed == 1) { // 取消
                dialogState = 0;
            }
        } else if(dialogState == 2) {
            if(view.leftSoftPressed == 1) { // 继续购买
                // After a successful revive, the left soft key turns the overlay into the normal
                // item shop rather than closing it.
                if(reviveMode) { // 复活成功后留在购买界面
                    openShop();
                    clearReviveMode();
                }
                dialogState = 0;
            } else if (view.rightSoftPressed == 1) { // 取消
                closeShop();
                clearReviveMode();
            }
        } else if(dialogState == 3) {
            // After a failure, the left soft key returns to the list so the purchase can be tried
            // again.
            if(view.leftSoftPressed == 1) { // 继续购买
                dialogState = 0;
            } else if(view.rightSoftPressed == 1) { // 取消
                if(reviveMode) { // 放弃复活，回到主菜单
                    music.stop();
                    view.screenId = 0;
                    view.fadeMode = 1;
                    view.loadProgress = 0;
                    view.loadTarget = 0;
                    view.frameCount = 0;
                    view.menuIndex = 0;
                    view.hasSavedGame = false;
                    view.showingQuitPrompt = false;
                }
                closeShop();
                clearReviveMode();
            }
        }
        // Clears key flags so a single press is handled only once.
        view.resetKeys();
    }

    /**
     * 绘制购买界面
     * @param g 绘图器
     */
    public void drawShop(Graphics g) {
        // Layout is recomputed on every paint, so it always matches the current screen and font
        // size.
        xOffset = 0;
        listTop = ((view.screenHeight - (view.fontHeight + 3)) - items.length * (view.fontHeight + 3)) / 2;
        g.setColor(16777215); // 背景
        g.fillRect(0, 0, view.screenWidth, view.screenHeight);
        if(dialogState == 0) {
            // The revive entry is drawn alone, centred vertically.
            if(reviveMode) { // 只显示"复活"一项
                g.setColor(-12672513);
                g.setColor(16755720);
                g.fillRect(xOffset - 2, (view.screenHeight - view.fontHeight) / 2 - 1, view.screenWidth, view.fontHeight + 2);
                g.setColor(16777215);
                g.drawString("复活", (view.screenWidth - view.font.stringWidth("复活")) / 2, (view.screenHeight - view.fontHeight) / 2, 0);
            } else { // 道具列表，选中行高亮
                // Order matters: all row backgrounds first, then the highlighted selected row over
                // them, then every label on top.
                g.setColor(-12672513);
                for(int i = 0; i < items.length; i++) {
                    g.fillRect(xOffset - 2, listTop + i * (view.fontHeight + 3) + 2 - 1, view.screenWidth, view.fontHeight + 2);
                }
                g.setColor(16755720);
                g.fillRect(xOffset - 2, listTop + selection * (view.fontHeight + 3) + 2 - 1, view.screenWidth, view.fontHeight + 2);
                g.setColor(16777215);
                for(int i = 0; i < items.length; i++) {
                    g.drawString(items[(i + scrollOffset)], (view.screenWidth - view.font.stringWidth(items[(i + scrollOffset)])) / 2, listTop + i * (view.fontHeight + 3) + 2, 0);
                }
            }
        }
        // Soft-key boxes at the bottom: the left one is sized to the width of "购买" plus 9, the
        // right one to "取消" plus 8.
        g.setColor(-12672513); // 左右软键的背景
        g.fillRect(0, view.screenHeight - view.fontHeight - 1 - 6, view.font.stringWidth("购买") + 9, view.fontHeight + 2);
        g.fillRect(view.screenWidth - view.font.stringWidth("取消") - 8, view.screenHeight - view.fontHeight - 1 - 6, view.font.stringWidth("取消") + 8, view.fontHeight + 2);
        g.setColor(16777215);
        // The left label reads buy in states 0 and 1 and confirm in states 2 and 3; the right
        // label is always cancel.
        if((dialogState == 0) || (dialogState == 1)) {
            g.drawString("购买", 2, view.screenHeight - view.fontHeight - 6, 0);
        } else {
            g.drawString("确定", 2, view.screenHeight - view.fontHeight - 6, 0);
        }
        g.drawString("取消", view.screenWidth - view.font.stringWidth("取消") - 6, view.screenHeight - view.fontHeight - 6, 0);
        // Dialog covering the middle half of the screen: an outer fill, then a fill inset by 1
        // pixel, which leaves a 1-pixel border; with screenHeight 208 it spans y 52 to 156.
        if(dialogState == 1) {
            g.setColor(-5449985);
            g.fillRect(0, view.screenHeight / 4, view.screenWidth, view.screenHeight / 2);
            g.setColor(-12672513);
            g.fillRect(1, view.screenHeight / 4 + 1, view.screenWidth - 2, view.screenHeight / 2 - 2);
            g.setColor(16777215);
            if(!reviveMode) {
                g.drawString("购买\"" + items[(selection + scrollOffset)] + "\"", (view.screenWidth - view.font.stringWidth("购买\"" + items[(selection + scrollOffset)] + "\"")) / 2, view.screenHeight / 2 - view.fontHeight, 0);
            } else {
                g.drawString("购买\"复活\"", (view.screenWidth - view.font.stringWidth("购买\"复活\"")) / 2, view.screenHeight / 2 - view.fontHeight, 0);
            }
            // The price is re-read if it is still null when the confirm dialog is drawn.
            if(smsPrice == null) {
                smsPrice = game.getAppProperty("SMS-Price");
            }
            g.drawString("资费" + smsPrice + "元", (view.screenWidth - view.font.stringWidth("资费" + smsPrice + "元")) / 2, view.screenHeight / 2 + 2, 0);
        } else if(dialogState == 2) {
            g.setColor(-5449985);
            g.fillRect(0, view.screenHeight / 4, view.screenWidth, view.screenHeight / 2);
            g.setColor(-12672513);
            g.fillRect(1, view.screenHeight / 4 + 1, view.screenWidth - 2, view.screenHeight / 2 - 2);
            g.setColor(16777215);
            g.drawString("购买成功!", (view.screenWidth - view.font.stringWidth("购买成功")) / 2, view.screenHeight / 2 - view.fontHeight, 0);
            g.drawString("继续购买?", (view.screenWidth - view.font.stringWidth("继续购买")) / 2, view.screenHeight / 2 + 2, 0);
        } else if(dialogState == 3) {
            g.setColor(-5449985);
            g.fillRect(0, view.screenHeight / 4, view.screenWidth, view.screenHeight / 2);
            g.setColor(-12672513);
            g.fillRect(1, view.screenHeight / 4 + 1, view.screenWidth - 2, view.screenHeight / 2 - 2);
            g.setColor(16777215);
            g.drawString("购买失败", (view.screenWidth - view.font.stringWidth("购买成功")) / 2, view.screenHeight / 2 - view.fontHeight, 0);
            g.drawString("继续购买", (view.screenWidth - view.font.stringWidth("继续购买")) / 2, view.screenHeight / 2 + 2, 0);
        }
    }

    /**
     * 发送短信，出现 IO 错误时重新发送
     * @param SMS_port 短信端口号
     * @param SMS_Text 短信内容
     * @return 是否发送成功
     */
    public boolean sendSms(String SMS_port, String SMS_Text) {
        // conn stays null until Connector.open succeeds, and only a non-null connection is closed
        // below.
        MessageConnection conn = null;
        boolean sended = true;
        try {
            String address = "sms://" + SMS_port;
            conn = (MessageConnection)Connector.open(address);
            // A null new message makes the method start over with the same arguments and return
            // that attempt's result.
            if(conn.newMessage("text") == null) {
                return sendSms(SMS_port, SMS_Text);
            }
            TextMessage txtmsg = (TextMessage)conn.newMessage("text");
            txtmsg.setAddress(address);
            txtmsg.setPayloadText("" + SMS_Text);
            conn.send(txtmsg);
        } catch (IOException e) {
            return sendSms(SMS_port, SMS_Text);
        }
        catch (Throwable t) {
            // Any other throwable marks the send as failed.
            sended = false;
        }
        // Result: if a connection was opened, it is closed and sended is returned, or false if
        // closing throws; if none was opened, false is returned.
        if(conn != null) {
            try {
                conn.close();
                return sended;
            } catch (Exception closeError) {
                return false;
            }
        }
        return false;
    }
}
