package com.elverel.util;

/**
 * What program the classes run in.
 */
public final class AppConfig
{
    private static final String PROTOCOL_SERVER_MAIN = "com.elverel.connect.ProtocolServerMain";

    private AppConfig()
    {
    }

    /**
     * True when the process was started with the protocol server's main class.
     */
    public static boolean isProtocolServer()
    {
        String command = System.getProperty("sun.java.command", "");
        return command.equals(PROTOCOL_SERVER_MAIN) || command.startsWith(PROTOCOL_SERVER_MAIN + " ");
    }
}
