package com.elverel.data;

import com.elverel.data.generated.DataStream;
import com.elverel.data.generated.ProtobufMetadata;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProtobufResultSet {
    private final static Logger LOGGER = LoggerFactory.getLogger(ProtobufResultSet.class);

    public static final int BLOCK_CAPACITY_DEFAULT = 512;
    public static final String PROP_BLOCK_CAPACITY = "tableau.data.protobuf.block.capacity";

    public static int getDefaultBlockCapacity() {
        String cap = System.getProperty(PROP_BLOCK_CAPACITY);
        if (cap != null) {
            // A non-numeric value in the property throws NumberFormatException.
            return Integer.parseInt(cap);
        }
        return BLOCK_CAPACITY_DEFAULT;
    }

    /**
     * 2 MiB = 2097152 bytes.
     */
    public static final int BLOCK_SIZE_BYTES_MAX = 2 * 1024 * 1024;

    public static final String TABLEAU_SQL_STATE_EXCEEDED_BLOCK_SIZE_LIMIT = "T5420";

    // Subclasses should implement this method and whether the block is being sent in arrow format or not
    protected abstract DataStream.Block nextBlockImpl(boolean useArrowFormat) throws Exception;

    /**
     * Takes a Block from the subclass Implementation and throws an exception if it is too large.
     * Nit: throwing an exception here is a bit of a layer violation because this class isn't really grpc-service specific.
     */
    public DataStream.Block nextBlock(boolean useArrowFormat) throws Exception {
        DataStream.Block block = nextBlockImpl(useArrowFormat);
        // Skip the serialized size check if block transmission format is arrow
        if (!useArrowFormat) {
            int serializedSize = block.getSerializedSize();
            // The limit is read on every call and defaults to 4 MB. For example, 4 gives 4194304
            // bytes. A non-numeric value throws NumberFormatException.
            int maxOutboundMessageSizeMB = Integer.parseInt(System.getProperty("java.grpc.max.message.size.outbound", "4"));
            if (serializedSize > maxOutboundMessageSizeMB * 1024 * 1024) {
                // The size is floor-divided into MB, so a block just over the limit can be
                // reported with the limit's own value.
                String message = String.format("Tuples block of size %d MB exceeded the current GRPC message limit of %d MB.", serializedSize / (1024 * 1024), maxOutboundMessageSizeMB);
                LOGGER.error(message);
                throw new SQLException(message, TABLEAU_SQL_STATE_EXCEEDED_BLOCK_SIZE_LIMIT);
            }
        }
        return block;
    }

    public abstract boolean hasMoreData();

    /**
     * Gets the metadata for this result set, as a protobuf 'MetadataMessage'.
     */
    public abstract ProtobufMetadata.MetadataMessage getProtobufMetadata() throws Exception;

    /**
     * Closes any internal resources used by this resultSet.
     * */
    public void close() throws Exception {}
}
