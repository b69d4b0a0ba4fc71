/*
 * With lives at -1, killing the hero brings up the revive offer. Select twice moves dialogState
 * from 1 to 3 without adding a life, and the right soft key declines the offer. The game then
 * returns to the menu with no saved game, and the hero stays inactive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ReviveTest extends GameHarness {

    @Test
    public void withNoLivesLeftTheReviveAnswersUnpaidAndRightSoftGivesUp() {
        startLevel();
        screen.scene.hero.takeDamage(800);
        waitFor("the revive offer", 20000, new Condition() {
            public boolean holds() {
                return screen.loop.reviveMode;
            }
        });
        assertEquals(-1, screen.lives);
        press(SELECT);
        assertEquals(1, screen.loop.dialogState);
        press(SELECT);
        assertEquals(3, screen.loop.dialogState);
        assertEquals(-1, screen.lives);
        press(RIGHT_SOFT);
        assertFalse(screen.loop.reviveMode);
        waitForScreen(3);
        assertFalse(screen.hasSavedGame);
        assertFalse(screen.scene.hero.isActive());
    }
}
