import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest extends GameHarness {

    @Test
    public void levelsRunFromOneToTheBestAndSelectStartsTheChosenOne() {
        start();
        waitForScreen(3);
        press(RIGHT);
        press(SELECT);
        waitForScreen(7);
        assertEquals(1, screen.levelIndex);
        press(RIGHT);
        assertEquals(1, screen.levelIndex);
        press(RIGHT_SOFT);
        waitForScreen(3);

        screen.bestLevel = 3;
        press(RIGHT);
        press(SELECT);
        waitForScreen(7);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(3, screen.levelIndex);
        press(LEFT);
        assertEquals(2, screen.levelIndex);
        press(SELECT);
        waitForScreen(1);
        assertEquals(2, screen.soundOn);
    }
}
