package ru.taltenia.encoder.utils;

import java.util.List;

public class ArrayUtils {

    /**
     * Copies the list into an int array of the same length and order.
     */
    public static int[] convertListToArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
