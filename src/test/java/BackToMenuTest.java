/*
 * Plays level 1 and cuts the hero's health from 800 to 700. It then leaves with the left soft key,
 * and select on the menu's first item must return to that same game, health still 700.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BackToMenuTest extends GameHarness {

    @Test
    public void leftSoftGoesToTheMenuWhereContinueReturnsToTheSameGame() {
        startLevel();
        screen.scene.hero.takeDamage(100);
        press(LEFT_SOFT);
        waitForScreen(3);
        assertTrue(screen.hasSavedGame);
        assertEquals(0, screen.menuIndex);
        press(SELECT);
        waitForScreen(1);
        assertEquals(700, screen.scene.hero.health);
    }
}
