package io.github.velvolix.core.utils;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }

    /**
     * Splits by the separator, trimming each part and dropping blank parts; null or blank text
     * gives an empty array.
     */
    public static String[] split(String str, String separator) {
        if (!isNotBlank(str)) {
            return new String[0];
        }
        return java.util.Arrays.stream(str.split(java.util.regex.Pattern.quote(separator)))
                .map(String::trim).filter(StringUtil::isNotEmpty).toArray(String[]::new);
    }
}
