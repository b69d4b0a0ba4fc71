/*
 * Runs the Game MIDlet in MicroEmulator's Headless host on a daemon thread and gives the tests
 * static handles to the Game and its GameScreen. waitFor polls a Condition and fails with an
 * AssertionError at its deadline. Key input is timed by screen.animTick: hold waits for a new
 * frame before pressing, so the press lands just as a frame starts, and press releases the key one
 * frame later. start must run before any other helper, because the others read screen.
 */
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, as the README's start does in a window, and
 * drives it with the emulator's key codes.
 */
public class GameHarness {
    /**
     * The emulator's codes for the arrows, select and the two soft keys are negative; STAR is the
     * character code of '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

    /**
     * These are static and shared by every test in a class; each call to start replaces them with
     * the newly launched game.
     */
    static Game game;
    static GameScreen screen;

    interface Condition {
        boolean holds();
    }

    static void start() {
        Thread host = new Thread(new Runnable() {
            public void run() {
                // Keeps the record store in memory rather than on disk and loads classes through
                // the system class loader, so the host runs the game classes that are already on
                // the test classpath.
                Headless.main(new String[] {"--rms", "memory", "--propertiesjad", "src/main/resources/Game.jad",
                        "--appclassloader", "system", "Game"});
            }
        });
        // A daemon thread, so the host still running does not keep the JVM alive once the tests
        // end.
        host.setDaemon(true);
        host.start();
        waitFor("the MIDlet", 30000, new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof Game;
            }
        });
        game = (Game) MIDletBridge.getCurrentMIDlet();
        // Game becomes the current MIDlet before its screen is set, so this needs a second wait.
        waitFor("the screen", 30000, new Condition() {
            public boolean holds() {
                return game.screen != null;
            }
        });
        screen = game.screen;
    }

    /** Starts the game and opens 开始游戏 from the main menu: level 1 in play. */
    static void startLevel() {
        start();
        waitForScreen(3);
        press(SELECT);
        waitForScreen(1);
    }

    static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 10 ms and checks the deadline only after a failed poll, so a condition that
        // holds right at the deadline still passes.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForScreen(final int screenId) {
        waitFor("screen " + screenId, 60000, new Condition() {
            public boolean holds() {
                // Also requires fadeMode 0, so a screen that is still fading in does not count as
                // reached.
                return screen.screenId == screenId && screen.fadeMode == 0;
            }
        });
    }

    /** Waits for the game loop to start n more frames. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each frame is one change of animTick; if the loop stalls, the wait for that frame
            // fails after 5 seconds.
            final int tick = screen.animTick;
            waitFor("a frame", 5000, new Condition() {
                public boolean holds() {
                    return screen.animTick != tick;
                }
            });
        }
    }

    /** Presses a key just after a frame starts, so the frame's update reads it, then releases it. */
    static void press(int keyCode) {
        hold(keyCode);
        frames(1);
        screen.keyReleased(keyCode);
    }

    static void hold(int keyCode) {
        frames(1);
        screen.keyPressed(keyCode);
    }
}
