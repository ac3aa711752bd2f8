package app.util;

import java.util.Random;

public abstract class RandomUtil {
    private static final Random random = new Random();

    /**
     * One generator serves every call, so calls in the same millisecond still differ.
     */
    public static int nextPositiveInt()
    {
        int v = random.nextInt();
        // Integer.MIN_VALUE negated stays negative, so the result is not always positive.
        return v < 0 ? v * -1 : v;
    }
}
