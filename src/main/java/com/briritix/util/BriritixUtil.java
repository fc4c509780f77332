package com.briritix.util;

/**
 * Small helpers shared by the Briritix libraries.
 */
public class BriritixUtil {

    /**
     * @param value the string to test
     * @return true when the string is neither null nor empty
     */
    public static boolean isNotEmptyString(String value) {
        return value != null && !value.isEmpty();
    }
}
