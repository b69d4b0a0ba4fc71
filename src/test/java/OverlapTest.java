/*
 * Checks BossEnemy.overlaps and overlapsBox as rectangle tests with inclusive edges, so boxes that
 * touch along an edge count as overlapping. overlaps also widens or narrows the test by its x and
 * y padding.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OverlapTest {

    private static BossEnemy sprite(int x, int y, int width, int height) {
        BossEnemy sprite = new BossEnemy();
        sprite.posX = x;
        sprite.posY = y;
        sprite.frameWidth = width;
        sprite.frameHeight = height;
        return sprite;
    }

    @Test
    public void spritesOverlapUpToTouchingEdgesWithThePaddingAddedOnEachAxis() {
        BossEnemy hero = sprite(0, 0, 30, 30);
        assertTrue(hero.overlaps(sprite(30, 0, 30, 30), 0, 0));
        assertFalse(hero.overlaps(sprite(31, 0, 30, 30), 0, 0));
        // With x padding 10, the reach is 0 + 30 + 10 = 40, which just touches a sprite that
        // starts at 40.
        assertTrue(hero.overlaps(sprite(40, 0, 30, 30), 10, 0));
        // Padding of -15 cuts the reach to 30 - 15 = 15, which falls short of a sprite at 20.
        assertFalse(hero.overlaps(sprite(20, 0, 30, 30), -15, 0));
        assertFalse(hero.overlaps(sprite(0, 31, 30, 30), 0, 0));
        // One pixel of y padding extends the reach from 30 to 31, the row where the other sprite
        // starts.
        assertTrue(hero.overlaps(sprite(0, 31, 30, 30), 0, 1));
    }

    @Test
    public void boxesMeetWithInclusiveEdges() {
        BossEnemy any = sprite(0, 0, 0, 0);
        // Each box is given as x, y, width, height; a box starting at x 10 touches the right edge
        // of one spanning 0 to 10.
        assertTrue(any.overlapsBox(0, 0, 10, 10, 10, 0, 5, 5));
        assertTrue(any.overlapsBox(0, 0, 10, 10, -5, 10, 5, 5));
        assertFalse(any.overlapsBox(0, 0, 10, 10, 11, 0, 5, 5));
        // A box spanning y -6 to -1 misses by one pixel, because its bottom edge never reaches 0.
        assertFalse(any.overlapsBox(0, 0, 10, 10, 0, -6, 5, 5));
    }
}
