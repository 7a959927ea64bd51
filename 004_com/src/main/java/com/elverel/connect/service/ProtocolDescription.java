package com.elverel.connect.service;

/**
 * An open protocol: its id and the url it was opened with.
 */
public class ProtocolDescription
{
    public final long protocolId;
    public final String url;

    public ProtocolDescription(long protocolId, String url)
    {
        this.protocolId = protocolId;
        this.url = url;
    }
}
