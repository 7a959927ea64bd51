// Stand-in for the BPM server's plugin SDK: the runtime environment set-up.
package com.inubit.ibis.utils;

public final class DefaultEnvironment {

    private DefaultEnvironment() {
    }

    /**
     * Prepares the SDK for use outside the server: the stand-in loads its build strings.
     */
    public static void init() {
        IBISUtilsHandler.getLangString("Version");
    }
}
