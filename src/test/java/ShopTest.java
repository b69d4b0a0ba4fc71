/*
 * STAR opens the shop during play, and down moves the selection to 斧头. Select asks for a price of
 * "2" with dialogState 1, and a second select gives dialogState 3 while the hero's weapon stays 0.
 * The right soft key then closes the shop and play resumes unpaused on screen 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest extends GameHarness {

    @Test
    public void starOpensTheShopWhereABuyAnswersUnpaidAndRightSoftReturnsToPlay() {
        startLevel();
        press(STAR);
        assertTrue(screen.loop.shopOpen);
        press(DOWN);
        assertEquals("斧头", screen.loop.items[screen.loop.selection]);
        press(SELECT);
        assertEquals(1, screen.loop.dialogState);
        assertEquals("2", screen.loop.smsPrice);
        press(SELECT);
        assertEquals(3, screen.loop.dialogState);
        assertEquals(0, screen.scene.hero.weapon);
        press(RIGHT_SOFT);
        assertFalse(screen.loop.shopOpen);
        frames(3);
        assertEquals(1, screen.screenId);
        assertFalse(screen.paused);
    }
}
