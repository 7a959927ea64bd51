/*
 * Exercises the protocol server's argument parser and the connect command that prints server
 * information. The first test parses a connect command line, then calls CLICommands.connect with
 * the shared test credentials and checks the captured output. The second test checks which
 * argument lists are accepted or refused.
 */
package com.elverel.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The command-line connect mode, against the PostgreSQL of ProtocolServerTest.
 */
class CommandLineTest {
    @Test
    void connectModePrintsServerInfo() throws Exception {
        ProtocolServerArgParser parser = new ProtocolServerArgParser();
        // "--password" given last with no value sets the prompt flag instead of supplying a
        // password.
        parser.parseArgs(new String[] {"--connect", ProtocolServerTest.PG_URL, "--user", "protocol", "--password"});
        assertTrue(parser.isConnectMode());
        assertTrue(parser.shouldPromptForPassword());
        assertEquals("protocol", parser.getUser());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The credentials map is passed directly, so no prompt is read. The PrintStream
        // autoflushes UTF-8 text into the buffer that is read below.
        CLICommands.connect(parser.getUrl(), new HashMap<>(ProtocolServerTest.CREDENTIALS), new PrintStream(out, true, StandardCharsets.UTF_8));
        String printed = out.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("DBMS version: 15"), printed);
        assertTrue(printed.contains("Driver: PostgreSQL JDBC Driver"), printed);
    }

    @Test
    void badArgumentsAreRefused() {
        ProtocolServerArgParser parser = new ProtocolServerArgParser();
        // An empty argument list is accepted and leaves connect mode off.
        parser.parseArgs(new String[0]);
        assertFalse(parser.isConnectMode());
        // A bare "--connect", "--user x" alone and "--port 1" alone are each refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new ProtocolServerArgParser().parseArgs(new String[] {"--connect"}));
        assertThrows(IllegalArgumentException.class, () -> new ProtocolServerArgParser().parseArgs(new String[] {"--user", "x"}));
        assertThrows(IllegalArgumentException.class, () -> new ProtocolServerArgParser().parseArgs(new String[] {"--port", "1"}));
    }
}
