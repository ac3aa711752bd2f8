package app.util;

import java.util.Date;
import java.util.Random;

public abstract class RandomUtil {
    /**
     * Reseeded from the clock on each call, so calls in the same millisecond return the same
     * value.
     */
    public static int nextPositiveInt()
    {
        Random random = new Random();
        random.setSeed(new Date().getTime());
        int v = random.nextInt();
        // Integer.MIN_VALUE negated stays negative, so the result is not always positive.
        return v < 0 ? v * -1 : v;
    }
}
