// Stand-in for the BPM server's plugin SDK: the SDK version.
package com.inubit.ibis.utils;

public final class IBISVersion {

    private final String version;

    private IBISVersion(String version) {
        this.version = version;
    }

    public static IBISVersion getActualVersion() {
        return new IBISVersion(IBISUtilsHandler.getLangString("Version"));
    }

    @Override
    public String toString() {
        return version;
    }
}
