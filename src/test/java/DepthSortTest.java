/*
 * Calls StageScreen's private sortByKey through reflection on ten keys with duplicates. The keys
 * must come out in ascending order, and each sprite in StageScreen.sprites must move along with
 * its key, a key being that sprite's bottom edge, posY plus frameHeight.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import org.junit.Test;

public class DepthSortTest {

    @Test
    public void spritesAreOrderedByTheirBottomEdgeAndMoveWithTheirKeys() throws Exception {
        StageScreen stage = new StageScreen(null);
        int[] keys = {130, 90, 130, 60, 142, 90, 130, 30, 90, 142};
        BossEnemy[] before = new BossEnemy[keys.length];
        for (int i = 0; i < keys.length; i++) {
            before[i] = StageScreen.sprites[i];
            // Sets posY so that posY plus frameHeight equals the key, which lets the check after
            // the sort tie each key back to its sprite.
            before[i].posY = keys[i] - before[i].frameHeight;
        }
        Method sort = StageScreen.class.getDeclaredMethod("sortByKey", int[].class, int.class, int.class);
        sort.setAccessible(true);
        sort.invoke(stage, keys, 0, keys.length);

        assertEquals("[30, 60, 90, 90, 90, 130, 130, 130, 142, 142]", java.util.Arrays.toString(keys));
        for (int i = 0; i < keys.length; i++) {
            BossEnemy sprite = StageScreen.sprites[i];
            assertEquals(keys[i], sprite.posY + sprite.frameHeight);
        }
        // The sprites that held key 30 (index 7) and key 60 (index 3) must end up first and
        // second.
        assertSame(before[7], StageScreen.sprites[0]);
        assertSame(before[3], StageScreen.sprites[1]);
    }
}
