/*
 * From the main menu, one left press wraps to the last item, 退出游戏. Select there must end the game
 * loop thread, clear game.screen and stop Game from being MicroEmulator's current MIDlet.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest extends GameHarness {

    @Test
    public void exitDestroysTheMidlet() {
        start();
        waitForScreen(3);
        final GameLoop loop = screen.loop;
        press(LEFT);
        press(SELECT);
        waitFor("the loop to end", 10000, new Condition() {
            public boolean holds() {
                return !loop.isAlive();
            }
        });
        assertNull(game.screen);
        assertNotSame(game, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
