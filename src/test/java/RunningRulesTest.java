/*
 * These tests share one running game that @BeforeClass starts in level 1. JUnit 4 does not fix the
 * order of test methods, so each test waits for the state it needs instead of assuming what an
 * earlier test left behind. They cover wrapText and six-line paging, an enemy dying only once its
 * health is gone, a paid revive on the spot, and which images the level and the menu load and
 * free.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules that need the running game: its font, its loop and its loaded level. */
public class RunningRulesTest extends GameHarness {

    @BeforeClass
    public static void playLevelOne() {
        startLevel();
    }

    @Test
    public void textWrapsWithinTheWidthKeepsItsBlankLinesAndPagesBySix() {
        // Even empty text gives one line.
        screen.wrapText("", 112);
        assertEquals(1, screen.lineCount);
        // A blank line between two lines is kept as an empty string instead of being dropped.
        screen.wrapText("甲\n\n乙", 112);
        assertEquals(3, screen.lineCount);
        assertEquals("", screen.textLines[1]);
        assertEquals("乙", screen.textLines[2]);

        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 90; i++) {
            text.append("字");
        }
        screen.wrapText(text.toString(), 112);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < screen.lineCount; i++) {
            // A width of 112 leaves 102 for text, and a line may run past that by at most the one
            // character that crossed the limit.
            assertTrue(screen.font.stringWidth(screen.textLines[i]) <= 102 + screen.font.charWidth('字'));
            joined.append(screen.textLines[i]);
        }
        // Joined back together, the lines equal the input, so no character is lost or added at a
        // break.
        assertEquals(text.toString(), joined.toString());
        assertTrue(screen.lineCount > 1);

        // Fourteen lines page by six, so the offset goes 0, 6, 12. At 12 only the last two lines
        // remain and scrollDown returns false; at 0 scrollUp returns false.
        screen.wrapText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14", 112);
        assertEquals(14, screen.lineCount);
        assertFalse(screen.scrollUp());
        assertTrue(screen.scrollDown());
        assertTrue(screen.scrollDown());
        assertEquals(12, screen.scrollOffset);
        assertFalse(screen.scrollDown());
        assertTrue(screen.scrollUp());
        assertEquals(6, screen.scrollOffset);
    }

    @Test
    public void anEnemyDiesOnlyOnceItsHealthIsSpentAndReturnsToThePool() {
        final BossEnemy enemy = activeEnemy();
        // 199 for state 7 and 259 for state 11 are meant to leave exactly one point of health, so
        // the single point dealt next is what kills the enemy.
        enemy.takeDamage(enemy.state == 7 ? 199 : 259);
        frames(3);
        assertTrue(enemy.isActive());
        // The test treats actionState 10 as dying, and it must not appear before the last point is
        // spent.
        assertTrue(enemy.actionState != 10);
        enemy.takeDamage(1);
        frames(1);
        assertEquals(10, enemy.actionState);
        waitFor("the enemy to leave", 5000, new Condition() {
            public boolean holds() {
                return !enemy.isActive();
            }
        });
    }

    @Test
    public void aDeadHeroWithALifeToSpendComesBackWhereItFell() {
        final Hero hero = screen.scene.hero;
        int x = hero.posX;
        hero.takeDamage(800);
        waitFor("the revive offer", 10000, new Condition() {
            public boolean holds() {
                return screen.loop.reviveMode;
            }
        });
        // While the offer shows, the dead hero is inactive.
        assertFalse(hero.isActive());
        // What a paid revive leaves behind.
        screen.lives = 0;
        screen.loop.clearReviveMode();
        waitFor("the hero", 5000, new Condition() {
            public boolean holds() {
                return hero.isActive();
            }
        });
        assertEquals(800, hero.health);
        // The hero comes back with its full 800 health at the x where it fell.
        assertEquals(x, hero.posX);
    }

    @Test
    public void loadingStepsLoadTheLevelsArtAndTheMenusOwn() {
        // In play the Enemy.images slots listed here are loaded, and the menu's arrow image is
        // not.
        for (int i : new int[] {0, 1, 2, 3, 8, 23}) {
            assertNotNull(Enemy.images[i]);
        }
        assertNull(screen.imgArrow);
        press(LEFT_SOFT);
        waitForScreen(3);
        assertNotNull(screen.imgFrame);
        assertNotNull(screen.imgArrow);
        assertNotNull(screen.imgUpDown);
        assertNotNull(screen.imgLogo);
        assertNotNull(screen.img2006);
        // Going to the menu frees Enemy.images slot 0 and loads the menu images, and going back
        // into play loads slot 0 again; the test therefore ends in play, as the other tests
        // expect.
        assertNull(Enemy.images[0]);
        press(SELECT);
        waitForScreen(1);
        assertNotNull(Enemy.images[0]);
    }

    /**
     * Waits for an active sprite in state 7 or 11 that is not yet dying. The one-element array
     * carries the sprite found out of the anonymous Condition, which can only read final locals.
     */
    private static BossEnemy activeEnemy() {
        final BossEnemy[] found = new BossEnemy[1];
        waitFor("an enemy", 10000, new Condition() {
            public boolean holds() {
                for (int i = 0; i < StageScreen.sprites.length; i++) {
                    BossEnemy s = StageScreen.sprites[i];
                    if (s.isActive() && (s.state == 7 || s.state == 11) && s.actionState != 10) {
                        found[0] = s;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
