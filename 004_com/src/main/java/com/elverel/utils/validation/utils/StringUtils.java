package com.elverel.utils.validation.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Small null-safe String helper functions.
 */
public class StringUtils
{
    @Nonnull
    public static String trimToEmpty(@Nullable String string)
    {
        // Never returns null, so callers can call isEmpty or length directly.
        return string == null ? "" : string.trim();
    }

    /**
     * Simple method to protect against null string lengths
     * @return 0 for a null string, otherwise string.length()
     */
    public static int strLen(@Nullable String string)
    {
        return (string == null) ? 0 : string.length();
    }
}
