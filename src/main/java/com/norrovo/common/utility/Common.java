/*
 * String helpers: a null-or-empty check and brace-placeholder substitution.
 */
package com.norrovo.common.utility;

import com.norrovo.common.model.dic;

public class Common {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Replaces every "{name}" with its value, pair by pair, so later pairs also see text earlier
     * pairs inserted; Format("a{k}", new dic("k","1")) gives "a1".
     */
    public static String Format(String source, dic... values) {
        for (int i = 0; i < values.length; i++) {
            source = source.replace("{" + values[i].name + "}", values[i].value);
        }
        return source;
    }
}
