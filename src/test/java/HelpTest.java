/*
 * Two right presses reach the third menu item, 游戏帮助, which opens screen 8. Every wrapped line must
 * fit within the screen width less 10, and there must be more lines than show at once. Down
 * scrolls by one page of six lines and up scrolls back, and the right soft key returns to the
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest extends GameHarness {

    @Test
    public void helpIsWrappedToTheScreenAndScrollsByPages() {
        start();
        waitForScreen(3);
        press(RIGHT);
        press(RIGHT);
        press(SELECT);
        waitForScreen(8);
        assertTrue(screen.lineCount > screen.visibleLines);
        for (int i = 0; i < screen.lineCount; i++) {
            assertTrue(screen.textLines[i], screen.font.stringWidth(screen.textLines[i]) <= screen.screenWidth - 10);
        }
        assertEquals(0, screen.scrollOffset);
        press(DOWN);
        assertEquals(6, screen.scrollOffset);
        press(UP);
        assertEquals(0, screen.scrollOffset);
        press(RIGHT_SOFT);
        waitForScreen(3);
    }
}
