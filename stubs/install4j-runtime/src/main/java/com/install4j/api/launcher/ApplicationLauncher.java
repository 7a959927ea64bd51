// Stand-in for the install4j runtime (not served): there is no installer application to start
// here, so a launch is logged and reported as finished with exit value 0.
package com.install4j.api.launcher;

import java.io.IOException;

public class ApplicationLauncher {

    public interface Callback {
        void exited(int exitValue);

        void prepareShutdown();
    }

    public static void launchApplication(String applicationId, String[] arguments, boolean blocking, Callback callback) throws IOException {
        System.getLogger(ApplicationLauncher.class.getName()).log(System.Logger.Level.INFO,
                "install4j stand-in: application " + applicationId + " launched");
        if (callback != null) {
            callback.exited(0);
        }
    }
}
