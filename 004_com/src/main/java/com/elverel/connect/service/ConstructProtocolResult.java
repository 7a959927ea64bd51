/*
 * An immutable value returned by ProtocolService.constructProtocol: the id given to the new
 * protocol plus the server and driver version strings read from the new connection.
 */
package com.elverel.connect.service;

/**
 * The id of a new protocol and the versions of its server and driver.
 */
public class ConstructProtocolResult
{
    /**
     * The id that callers pass to every later ProtocolService call on this connection.
     */
    private final long m_protocolId;
    private final String m_dbmsVersionString;
    private final String m_driverInternalVersionString;
    /**
     * Empty for OData protocols, because constructProtocol fills it only in its JDBC branch.
     */
    private final String m_jdbcVersionString;
    private final String m_driverName;

    public ConstructProtocolResult(long protocolId, String dbmsVersionString, String driverInternalVersionString,
                                   String jdbcVersionString, String driverName)
    {
        m_protocolId = protocolId;
        m_dbmsVersionString = dbmsVersionString;
        m_driverInternalVersionString = driverInternalVersionString;
        m_jdbcVersionString = jdbcVersionString;
        m_driverName = driverName;
    }

    public long getProtocolId()
    {
        return m_protocolId;
    }

    public String getDBMSVersionString()
    {
        return m_dbmsVersionString;
    }

    public String getDriverInternalVersionString()
    {
        return m_driverInternalVersionString;
    }

    public String getJDBCVersionString()
    {
        return m_jdbcVersionString;
    }

    public String getDriverName()
    {
        return m_driverName;
    }
}
