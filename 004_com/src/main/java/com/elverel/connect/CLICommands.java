/*
 * Runs the command-line connect mode. It builds the driver properties from an optional user and an
 * optional password read at a prompt, opens a JDBC protocol on the url, prints the server version,
 * the driver name and versions and the dialect properties, and closes the protocol even when
 * printing fails.
 */
package com.elverel.connect;

import com.elverel.jdbc.JDBCProtocolImpl;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The command-line connect mode: opens one JDBC connection, prints what the server and driver
 * report, and closes it.
 */
public class CLICommands
{
    public static void connect(String url, String user, boolean promptForPassword) throws Exception
    {
        HashMap<String, String> properties = new HashMap<>();
        // Without a user the map gets no "user" key at all.
        if (user != null)
        {
            properties.put("user", user);
        }
        if (promptForPassword)
        {
            properties.put("password", readPassword());
        }
        // The package-private overload takes the output stream, so the printed report can be sent
        // somewhere other than System.out.
        connect(url, properties, System.out);
    }

    static void connect(String url, HashMap<String, String> properties, PrintStream out) throws Exception
    {
        // The third map passes no attributes.
        JDBCProtocolImpl protocol = new JDBCProtocolImpl(url, properties, new HashMap<>());
        try
        {
            out.printf("DBMS version: %s%n", protocol.getServerVersionString());
            out.printf("Driver: %s %s%n", protocol.getDriverName(), protocol.getDriverVersionString());
            out.printf("JDBC version: %s%n", protocol.getDriverJDBCVersionString());
            out.printf("Dialect: %s%n", protocol.getDialectProperties());
        }
        finally
        {
            protocol.close();
        }
    }

    private static String readPassword() throws IOException
    {
        // System.console() is null when there is no console, for example when input is redirected.
        // The password is then the first line of standard input, read as UTF-8, and end of input
        // gives an empty password.
        Console console = System.console();
        if (console != null)
        {
            char[] password = console.readPassword("Password: ");
            // A null from readPassword, meaning end of input, also becomes an empty string.
            return password == null ? "" : new String(password);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = reader.readLine();
        return line == null ? "" : line;
    }
}
