/*
 * Integer helpers that create a new Random on every call; randomInt returns a value from 0 to max
 * - 1.
 */
package com.ixbemex.itverb.utils;

import java.util.ArrayList;
import java.util.Random;

public class RandomUtils {
    public static int randomInt(int max) {
        Random random = new Random();
        return random.nextInt(max);
    }

    /**
     * Draws amount values from 0 to max - 1, redrawing up to 101 times when a value repeats. When
     * amount exceeds max, uniqueness is impossible; for example, max 3 with amount 4 makes the
     * fourth value repeat after its redraws run out.
     */
    public static int[] randomDistinctInts(int max, int amount) {
        if (amount == 0) return new int[0];

        Random rand = new Random();
        ArrayList<Integer> generated = new ArrayList<>();
        int[] result = new int[amount];

        for (int i = 0; i < amount; i++) {
            int nextRand = rand.nextInt(max);
            int counter = 0;

            // gives up after 100 retries and accepts a repeated value
            while (generated.contains(nextRand) && counter <= 100) {
                nextRand = rand.nextInt(max);
                counter++;
            }

            result[i] = nextRand;
            generated.add(nextRand);
        }

        return result;
    }
}
