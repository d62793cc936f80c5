/*
 * Returns random ints in an inclusive range from a generator seeded with the clock.
 */
import java.util.Random;

public final class RandomUtil {
    private Random random = new Random(System.currentTimeMillis());

    public final int nextIntInRange(int min, int max) {
        // For (2, 5), nextInt(4) gives 0-3, and adding 2 gives 2-5. If max is less than min, the
        // argument is not positive and nextInt throws.
        return this.random.nextInt(max - min + 1) + min;
    }
}
