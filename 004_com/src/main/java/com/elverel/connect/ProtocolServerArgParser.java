package com.elverel.connect;

/**
 * Command line of the server. With no arguments it runs the gRPC server; the connect mode is
 * {@code --connect <jdbc-url> [--user <name>] [--password]}, where --password asks for the
 * password on the console (or reads it from the standard input).
 */
public class ProtocolServerArgParser
{
    static final String USAGE = "usage: ProtocolServerMain [--connect <jdbc-url> [--user <name>] [--password]]";

    private boolean m_connectMode;
    private String m_url;
    private String m_user;
    private boolean m_promptForPassword;

    public void parseArgs(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            switch (args[i])
            {
                case "--connect":
                    m_connectMode = true;
                    m_url = value(args, ++i);
                    break;
                case "--user":
                    m_user = value(args, ++i);
                    break;
                case "--password":
                    m_promptForPassword = true;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown argument " + args[i] + "\n" + USAGE);
            }
        }
        if (!m_connectMode && (m_user != null || m_promptForPassword))
        {
            throw new IllegalArgumentException("--user and --password need --connect\n" + USAGE);
        }
    }

    private static String value(String[] args, int i)
    {
        if (i >= args.length || args[i].startsWith("--"))
        {
            throw new IllegalArgumentException("Missing value after " + args[i - 1] + "\n" + USAGE);
        }
        return args[i];
    }

    public boolean isConnectMode()
    {
        return m_connectMode;
    }

    public String getUrl()
    {
        return m_url;
    }

    public String getUser()
    {
        return m_user;
    }

    public boolean shouldPromptForPassword()
    {
        return m_promptForPassword;
    }
}
