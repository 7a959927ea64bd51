package com.elverel.connect.service;

import com.elverel.data.generated.DataStream;
import com.elverel.data.generated.ProtobufMetadata;

/**
 * A whole small result (keys, names) in one block, with its metadata.
 */
public class QueryResults
{
    public final ProtobufMetadata.MetadataMessage metadata;
    public final DataStream.Block data;

    public QueryResults(ProtobufMetadata.MetadataMessage metadata, DataStream.Block data)
    {
        this.metadata = metadata;
        this.data = data;
    }
}
