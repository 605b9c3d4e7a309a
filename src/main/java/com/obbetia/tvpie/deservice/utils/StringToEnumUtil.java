/*
 * Looks up an enum constant by its exact, case-sensitive name, and returns null instead of
 * throwing when the name is null or matches no constant.
 */
package com.obbetia.tvpie.deservice.utils;

public class StringToEnumUtil {

    public static <T extends Enum<T>> T valueOf(Class<T> enumType,
                                                String name) {
        T result = null;
        try {
            result = Enum.valueOf(enumType, name);
        } catch (IllegalArgumentException | NullPointerException e) {
            // ignore

        }
        return result;
    }
}
