// Stand-in for the install4j runtime (not served): holds the runtime directory, where i4jparams.conf lies.
package com.exe4j.runtime.util;

import java.io.File;

public class ResourceHelper {

    private static volatile File runtimeDir = new File(".install4j");

    public static void setRuntimeDir(File dir) {
        runtimeDir = dir;
    }

    public static File getRuntimeDir() {
        return runtimeDir;
    }
}
