// Stand-in for the install4j runtime (not served): compiler variables are read from the
// properties file i4jparams.conf in the runtime directory (sys.updatesUrl, sys.version, ...).
package com.install4j.api.launcher;

import com.exe4j.runtime.util.ResourceHelper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class Variables {

    /** Returns the variable, or null when i4jparams.conf doesn't set it; fails when the file can't be read. */
    public static String getCompilerVariable(String name) throws IOException {
        Properties params = new Properties();
        try (Reader in = Files.newBufferedReader(new File(ResourceHelper.getRuntimeDir(), "i4jparams.conf").toPath(), StandardCharsets.UTF_8)) {
            params.load(in);
        }
        return params.getProperty(name);
    }
}
