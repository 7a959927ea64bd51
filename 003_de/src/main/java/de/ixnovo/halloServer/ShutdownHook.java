package de.ixnovo.halloServer;

import de.ixnovo.Basics.B2Protocol;

/**
 * Logs the end of the program (registered with Runtime.addShutdownHook).
 */
public class ShutdownHook extends Thread {
    private final String applicationTitle;

    public ShutdownHook(String applicationTitle) {
        super("ShutdownHook");
        this.applicationTitle = applicationTitle;
    }

    @Override
    public void run() {
        B2Protocol.getInstance().severe(applicationTitle + " beendet.");
    }
}
