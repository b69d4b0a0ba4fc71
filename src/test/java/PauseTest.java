/*
 * In play the right soft key pauses, and while paused a held right leaves the hero's x unchanged;
 * a second right soft press resumes. hideNotify and the MIDlet's pauseApp pause the game as well,
 * and the right soft key resumes after hideNotify's pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends GameHarness {

    @Test
    public void rightSoftPausesAndResumesAndHidingOrPauseAppPauses() {
        startLevel();
        press(RIGHT_SOFT);
        assertTrue(screen.paused);
        int x = screen.scene.hero.posX;
        hold(RIGHT);
        frames(5);
        screen.keyReleased(RIGHT);
        assertEquals(x, screen.scene.hero.posX);
        press(RIGHT_SOFT);
        assertFalse(screen.paused);

        screen.hideNotify();
        assertTrue(screen.paused);
        press(RIGHT_SOFT);
        assertFalse(screen.paused);
        game.pauseApp();
        assertTrue(screen.paused);
    }
}
