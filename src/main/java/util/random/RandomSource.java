/*
 * Sends int generation to a java.util.Random that each subclass supplies through getRandom.
 */
package util.random;

import org.jetbrains.annotations.NotNull;

import java.util.Random;

public abstract class RandomSource extends BaseRandom {

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public int nextInt(int until) {
        return getRandom().nextInt(until);
    }

    @NotNull
    public abstract Random getRandom();
}
