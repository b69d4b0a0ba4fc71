/*
 * Exercises Enemy.collide against a freshly initialised Hero at (100, 100) with 800 health. A shot
 * that misses leaves the hero alone, while a shot that lands costs 60, is spent (state 2, frame
 * width 12) and knocks the hero back. Other blows cost an amount set by their kind, a hero in
 * state 4 takes no blow, and a hero drained of health goes to state 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

public class DamageTest {

    private Hero hero;

    @Before
    public void standTheHeroAt100() {
        hero = new Hero(null);
        hero.init();
        hero.posX = 100;
        hero.posY = 100;
        // Hero.pressCount is static, so it is zeroed before each test; otherwise one test's count
        // would carry into the next, and the chop test reads it.
        Hero.pressCount = 0;
    }

    @Test
    public void aShotThatReachesTheHeroIsSpentAndKnocksItBack() {
        Enemy miss = new Enemy(null, 1, 2, 16, 126, 110);
        miss.collide(hero);
        // With the hero at x 100, a shot at x 126 misses and one at x 120 hits, so those six
        // pixels decide the outcome.
        assertEquals(800, hero.health);
        assertEquals(1, miss.state);

        Enemy shot = new Enemy(null, 1, 2, 16, 120, 110);
        shot.collide(hero);
        assertEquals(740, hero.health);
        assertEquals(2, shot.state);
        assertEquals(12, shot.frameWidth);
        assertEquals(3, hero.state);
        assertEquals(1, hero.facing);
    }

    @Test
    public void blowsHitByKindAndTheHeaviestTurnsIntoKnockback() {
        Enemy slash = new Enemy(null, 4, 1, -16, 100, 110);
        slash.collide(hero);
        // A kind 4 blow costs 40 (800 to 760), and the kind 19 chop below costs 50 and sets
        // pressCount to 19.
        assertEquals(760, hero.health);
        assertFalse(slash.frozen);

        Enemy chop = new Enemy(null, 19, 1, 0, 100, 105);
        chop.collide(hero);
        assertEquals(710, hero.health);
        assertEquals(19, Hero.pressCount);
    }

    @Test
    public void aHeroInKnockbackTakesNoBlowAndOneWithNoHealthLeftIsDying() {
        hero.setState(4);
        new Enemy(null, 17, 1, 0, 100, 105).collide(hero);
        assertEquals(800, hero.health);

        hero.setState(1);
        hero.takeDamage(800);
        assertEquals(4, hero.state);
        // Exactly 800 damage from 800 health puts the hero in state 4 with blinkTimer 40.
        assertEquals(40, hero.blinkTimer);

        hero.hide();
        hero.takeDamage(100);
        // Health that is already spent stays at 0 and does not go below it.
        assertEquals(0, hero.health);
    }
}
