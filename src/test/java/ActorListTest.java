/*
 * Checks ActorList as a pool of Sprite actors. poll hands out free actors in array order and, once
 * none is free, cycles through the taken ones; add releases an actor so the next poll hands it out
 * first. countActive counts only taken actors whose state lies from 1 to 14. The taken chain is
 * read from getFirst along getParent, which is how the helper at the end spells it out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ActorListTest {

    /**
     * JUnit 4 builds a new instance for each test method, so every test starts with fresh actors
     * a, b and c and a pool where all three are free.
     */
    private final BossEnemy a = new BossEnemy(), b = new BossEnemy(), c = new BossEnemy();
    private final ActorList pool = new ActorList(new Sprite[] {a, b, c});

    @Test
    public void pollHandsOutFreeActorsInOrderThenCyclesThroughTheTakenOnes() {
        assertSame(a, pool.poll());
        assertSame(b, pool.poll());
        assertSame(c, pool.poll());
        assertSame(a, pool.poll());
        assertSame(b, pool.poll());
        assertSame(c, pool.poll());
        assertSame(a, pool.poll());
    }

    @Test
    public void aPoolOfOneHandsItsActorOutAndKeepsCyclingToIt() {
        ActorList single = new ActorList(new Sprite[] {a});
        assertSame(a, single.poll());
        assertSame(a, single.poll());
        assertSame(a, single.poll());
    }

    @Test
    public void aReleasedActorLeavesTheTakenChainAndIsHandedOutAgainFirst() {
        pool.poll();
        pool.poll();
        pool.poll();
        pool.add(a);
        pool.add(c);
        // Releasing a and then c leaves b as the only taken actor.
        assertEquals("b", taken());
        assertSame(a, pool.poll());
        assertSame(c, pool.poll());
        // Re-polled actors join the chain after b, so it reads b, a, c.
        assertEquals("bac", taken());
    }

    @Test
    public void onlyTakenActorsInStatesOneToFourteenCountAsActive() {
        a.state = 1;
        b.state = 14;
        c.state = 15;
        pool.poll();
        pool.poll();
        pool.poll();
        // a (state 1) and b (state 14) count and c (state 15) does not, giving 2; releasing b
        // drops the count to 1.
        assertEquals(2, pool.countActive());
        pool.add(b);
        assertEquals(1, pool.countActive());
    }

    /**
     * Walks the taken chain from getFirst through getParent and builds one letter per actor.
     */
    private String taken() {
        String names = "";
        for (Sprite s = pool.getFirst(); s != null; s = s.getParent()) {
            names += s == a ? "a" : s == b ? "b" : "c";
        }
        return names;
    }
}
