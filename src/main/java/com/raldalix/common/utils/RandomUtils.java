package com.raldalix.common.utils;

import java.util.Random;

/**
 * Random numbers.
 */
public class RandomUtils {

    private static final Random random = new Random();

    /**
     * A value in [min, max], both ends included.
     */
    public static int nextInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
