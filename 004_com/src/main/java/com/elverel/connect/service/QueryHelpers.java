package com.elverel.connect.service;

/**
 * Query text for the logs.
 */
public final class QueryHelpers
{
    static final int LOGGED_QUERY_LENGTH = 200;

    private QueryHelpers()
    {
    }

    /**
     * With full set, the whole query; otherwise its start, with the whitespace collapsed, and its length.
     */
    public static String formatQueryForLogs(String query, boolean full)
    {
        if (query == null)
        {
            return "<null>";
        }
        if (full)
        {
            return query;
        }
        String collapsed = query.replaceAll("\\s+", " ").trim();
        if (collapsed.length() <= LOGGED_QUERY_LENGTH)
        {
            return collapsed;
        }
        return String.format("%s... (%d characters)", collapsed.substring(0, LOGGED_QUERY_LENGTH), query.length());
    }
}
