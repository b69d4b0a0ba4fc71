/*
 * Plays level 1 from its opening dialogue to the next stretch of the stage. Down and select each
 * advance the dialogue, and once it ends a wave of enemies arrives with the background music
 * started. Left moves the hero and sets facing to 1, and right pressed and then held at once gives
 * state 7. Repeated select builds the combo that sets Hero.holding, and the enemies must then hurt
 * the hero. Killing every wave while holding right must scroll viewX past 352 minus the screen
 * width.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class NewGameTest extends GameHarness {

    @Test
    public void levelOnePlaysFromDialogueThroughFightingToTheNextStageRow() {
        startLevel();
        final Hero hero = screen.scene.hero;
        assertEquals(1, screen.currentLevel);
        assertTrue(StageScreen.showingText);
        press(DOWN);
        press(SELECT);
        // Down and then select take dialogIndex to 2, so each of them advances one line; the
        // level's dialogue closes at index 7.
        assertEquals(2, screen.scene.dialogIndex);
        while (StageScreen.showingText) {
            press(DOWN);
        }
        assertEquals(7, screen.scene.dialogIndex);
        waitFor("a wave", 5000, new Condition() {
            public boolean holds() {
                return StageScreen.enemyPool.countActive() > 0;
            }
        });
        assertEquals(Player.STARTED, screen.loop.music.backgroundPlayer.getState());

        int x = hero.posX;
        hold(LEFT);
        frames(3);
        screen.keyReleased(LEFT);
        assertTrue(hero.posX < x);
        assertEquals(1, hero.facing);
        press(RIGHT);
        hold(RIGHT);
        // A right press followed straight away by holding right gives state 7, which a single held
        // press does not reach in this test.
        assertEquals(7, hero.state);
        screen.keyReleased(RIGHT);

        waitFor("a blow to land and the combo to run", 30000, new Condition() {
            public boolean holds() {
                // Presses select inside the condition, so each poll lands one more blow until the
                // combo sets holding.
                press(SELECT);
                return Hero.holding;
            }
        });
        waitFor("the enemies to hit back", 60000, new Condition() {
            public boolean holds() {
                return hero.health < 800;
            }
        });

        waitFor("the cleared waves to scroll the stage on", 90000, new Condition() {
            public boolean holds() {
                for (int i = 0; i < StageScreen.sprites.length; i++) {
                    BossEnemy enemy = StageScreen.sprites[i];
                    // Kills every active enemy not already in state 20, so each wave clears
                    // without having to be fought.
                    if (enemy.isActive() && enemy.state != 20) {
                        enemy.takeDamage(1000);
                    }
                }
                // Releases right before holding it again, so every poll begins with a fresh hold.
                screen.keyReleased(RIGHT);
                hold(RIGHT);
                frames(3);
                return screen.scene.viewX > 352 - screen.screenWidth;
            }
        });
        screen.keyReleased(RIGHT);
        assertFalse(screen.loop.reviveMode);
    }
}
