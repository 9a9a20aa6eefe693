package util.random;

/**
 * A source of pseudo-random ints. RandomSource implements both methods on a java.util.Random.
 */
public abstract class BaseRandom {

    /**
     * Returns the next int, spread over the whole int range.
     */
    public abstract int nextInt();

    /**
     * Returns the next int in [0, until). Implementations throw IllegalArgumentException unless
     * until is positive.
     */
    public abstract int nextInt(int until);
}
