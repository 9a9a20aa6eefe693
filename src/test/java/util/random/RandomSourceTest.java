/*
 * Checks that a RandomSource built around a seeded Random returns that Random's own draws, in
 * order, and rejects a zero bound.
 */
package util.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Random;

public class RandomSourceTest {

    @Test
    public void drawsFromItsRandomAndRejectsANonPositiveBound() {
        Random random = new Random(7);
        BaseRandom source = new RandomSource() {
            @Override
            public Random getRandom() {
                return random;
            }
        };
        // A second Random with seed 7 yields the same sequence, so each call on source must take
        // exactly one draw in step with it.
        Random expected = new Random(7);
        assertEquals(expected.nextInt(), source.nextInt());
        assertEquals(expected.nextInt(10), source.nextInt(10));
        assertThrows(IllegalArgumentException.class, () -> source.nextInt(0));
    }
}
