/*
 * Follows the start-up screens in order: screen -1 for the intro, then screen 0 for the loading
 * bar, then the main menu on screen 3 with its first item, 开始游戏, highlighted.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHarness {

    @Test
    public void startsThroughIntroAndLoadingToTheMainMenu() {
        start();
        waitFor("the intro", 10000, new Condition() {
            public boolean holds() {
                return screen.screenId == -1;
            }
        });
        waitFor("the loading bar", 20000, new Condition() {
            public boolean holds() {
                return screen.screenId == 0;
            }
        });
        waitForScreen(3);
        assertEquals("开始游戏", screen.menuItems[screen.menuIndex]);
    }
}
