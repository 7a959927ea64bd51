package com.elverel.utils;

/**
 * FIPS mode of the process, from the same flag SSLConfiguration reads.
 */
public final class FIPS {
    private FIPS() {
    }

    public static boolean isEnabled() {
        return Boolean.getBoolean("sfdc.enableFips");
    }
}
