// Stand-in for the install4j runtime (not served): the entries of an update descriptor, and the
// newest one above the installed version (compiler variable sys.version).
package com.install4j.api.update;

import com.install4j.api.launcher.Variables;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class UpdateDescriptor {

    private final UpdateDescriptorEntry[] entries;

    UpdateDescriptor(UpdateDescriptorEntry[] entries) {
        this.entries = entries;
    }

    public UpdateDescriptorEntry[] getEntries() {
        return entries.clone();
    }

    /** The newest entry whose version is above the installed one, or null. */
    public UpdateDescriptorEntry getPossibleUpdateEntry() throws IOException {
        String installed = Variables.getCompilerVariable("sys.version");
        Comparator<String> versions = UpdateDescriptor::compareVersions;
        return Arrays.stream(entries)
                .filter(e -> installed == null || compareVersions(e.getNewVersion(), installed) > 0)
                .max(Comparator.comparing(UpdateDescriptorEntry::getNewVersion, versions))
                .orElse(null);
    }

    /** Compares dotted versions number by number ("1.10" is above "1.9"); a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }
}
