/*
 * Drives level select, the second menu item, which opens screen 7. With bestLevel 1, pushing right
 * keeps the choice at 1; with bestLevel 3, the choice stops at 3, left lowers it and select starts
 * the chosen level. Replaying level 1 and clearing it must leave the best at 3, both in the game
 * and in the record store.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest extends GameHarness {

    @Test
    public void levelsRunFromOneToTheBestAndSelectStartsTheChosenOne() throws Exception {
        start();
        waitForScreen(3);
        press(RIGHT);
        press(SELECT);
        waitForScreen(7);
        assertEquals(1, screen.choice);
        press(RIGHT);
        assertEquals(1, screen.choice);
        press(RIGHT_SOFT);
        waitForScreen(3);

        // Raises the best level directly instead of playing through to it.
        screen.bestLevel = 3;
        press(RIGHT);
        press(SELECT);
        waitForScreen(7);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        // Three right presses from 1 stop at the best level, 3, rather than going past it or
        // wrapping.
        assertEquals(3, screen.choice);
        press(LEFT);
        assertEquals(2, screen.choice);
        press(SELECT);
        waitForScreen(1);
        assertEquals(2, screen.currentLevel);

        // Clearing a level below the best keeps the best, in the game and in the record store.
        press(LEFT_SOFT);
        waitForScreen(3);
        press(SELECT);
        waitForScreen(7);
        press(LEFT);
        press(SELECT);
        waitForScreen(1);
        assertEquals(1, screen.currentLevel);
        screen.levelCleared = true;
        waitFor("level 2", 20000, new Condition() {
            public boolean holds() {
                return screen.screenId == 0;
            }
        });
        waitForScreen(1);
        assertEquals(2, screen.currentLevel);
        assertEquals(3, screen.bestLevel);
        assertEquals(3, LevelProgressionTest.savedBestLevel());
    }
}
