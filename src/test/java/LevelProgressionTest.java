/*
 * Walks levels 1 to 4 by setting the flags the stage would set when a level is cleared. Each step
 * must pass through screen 0 and then come back to screen 1 at the new level, and both
 * screen.bestLevel and the first int of the single record in the ShangHaiTan store must follow.
 * Level 4 then turns into a boss fight that must survive a trip to the menu and back. Beating the
 * boss sets gameWon and returns to the menu with no saved game and the level reset to 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelProgressionTest extends GameHarness {

    @Test
    public void clearedLevelsLoadTheNextSaveTheBestAndLevelFourEndsInTheBossFight() throws Exception {
        startLevel();
        for (int level = 2; level <= 4; level++) {
            // What the stage sets once the hero walks off its last cleared row.
            screen.levelCleared = true;
            waitFor("level " + level, 20000, new Condition() {
                public boolean holds() {
                    return screen.screenId == 0;
                }
            });
            waitForScreen(1);
            assertEquals(level, screen.currentLevel);
            assertEquals(level, screen.bestLevel);
            assertEquals(level, savedBestLevel());
        }
        closeDialogue();
        // What the stage sets once the last row of level 4 is cleared.
        StageScreen.sceneFinished = true;
        waitFor("the boss", 30000, new Condition() {
            public boolean holds() {
                return screen.screenId == 1 && screen.fadeMode == 0 && boss() != null;
            }
        });
        // The boss fight goes on after a visit to the menu (继续游戏).
        press(LEFT_SOFT);
        waitForScreen(3);
        press(SELECT);
        waitForScreen(1);
        // The test relies on 2400 damage spending all of the boss's health in one call, since it
        // next waits for gameWon.
        boss().takeDamage(2400);
        waitFor("恭 喜 通 关", 10000, new Condition() {
            public boolean holds() {
                return screen.gameWon;
            }
        });
        waitForScreen(3);
        assertFalse(screen.hasSavedGame);
        assertEquals(1, screen.currentLevel);
    }

    /**
     * Takes the first active sprite in state 1 as the boss.
     */
    static BossEnemy boss() {
        for (int i = 0; i < StageScreen.sprites.length; i++) {
            if (StageScreen.sprites[i].isActive() && StageScreen.sprites[i].state == 1) {
                return StageScreen.sprites[i];
            }
        }
        return null;
    }

    static void closeDialogue() {
        while (StageScreen.showingText) {
            press(DOWN);
        }
    }

    static int savedBestLevel() throws Exception {
        RecordStore store = RecordStore.openRecordStore("ShangHaiTan", false);
        // Exactly one record must exist, so saving the best level overwrites that record rather
        // than adding another.
        assertEquals(1, store.getNumRecords());
        int id = store.enumerateRecords(null, null, false).nextRecordId();
        // The best level is read as the first int of the record's bytes.
        int best = new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readInt();
        store.closeRecordStore();
        return best;
    }
}
