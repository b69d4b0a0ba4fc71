import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest extends GameHarness {

    @Test
    public void starOpensTheShopWhereABuyAnswersUnpaidAndRightSoftReturnsToPlay() {
        startLevel();
        press(STAR);
        assertTrue(screen.loader.busy);
        press(DOWN);
        assertEquals("斧头", screen.loader.items[screen.loader.selection]);
        press(SELECT);
        assertEquals(1, screen.loader.dialogState);
        assertEquals("2", screen.loader.smsPrice);
        press(SELECT);
        assertEquals(3, screen.loader.dialogState);
        assertEquals(0, screen.scene.hero.attempts);
        press(RIGHT_SOFT);
        assertFalse(screen.loader.busy);
        frames(3);
        assertEquals(1, screen.screenId);
        assertFalse(screen.paused);
    }
}
