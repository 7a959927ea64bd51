/*
 * Runs the update check of I4jConfiguration.Launcher directly against a temporary install4j
 * runtime directory. Before each check it writes an i4jparams.conf with the installed version and
 * the updates URL.
 */
package fr.solmedex.agent.configuration;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.exe4j.runtime.util.ResourceHelper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update check's other outcomes: nothing newer than the installed version, and no descriptor.
 */
class I4jLauncherTest {

    @TempDir
    Path runtime;

    @Test
    void noUpdateWhenTheDescriptorHasNothingNewer() throws Exception {
        Files.writeString(runtime.resolve("updates.xml"), "<updateDescriptor><entry newVersion=\"1.9.0\" fileName=\"a.exe\"/></updateDescriptor>");
        // 1.10.0 counts as newer than 1.9.0 only when the parts are compared as numbers (10 > 9),
        // so false is expected here.
        assertFalse(check("1.10.0", runtime.resolve("updates.xml").toUri().toString()));
    }

    @Test
    void noUpdateWhenTheDescriptorCannotBeRead() throws Exception {
        // The URL names a file that is never created.
        assertFalse(check("1.0", runtime.resolve("missing.xml").toUri().toString()));
    }

    private boolean check(String installedVersion, String updatesUrl) throws Exception {
        Files.writeString(runtime.resolve("i4jparams.conf"), "sys.version=" + installedVersion + "\nsys.updatesUrl=" + updatesUrl + "\n");
        // The runtime directory is set before the check runs, so the launcher reads the parameter
        // file written just above.
        ResourceHelper.setRuntimeDir(runtime.toFile());
        return new I4jConfiguration.Launcher(null).checkAndForceUpdate();
    }
}
