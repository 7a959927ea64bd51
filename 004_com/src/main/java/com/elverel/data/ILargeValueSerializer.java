package com.elverel.data;

/**
 * A pull-style chunked producer for values too large for a single message. Callers loop while
 * hasNext() and may receive empty chunks.
 */
public interface ILargeValueSerializer {
    /**
     * Check if there are more data chunks to serialize
     *
     * @return true if there are more data chunks to serialize
     */
    boolean hasNext();

    /**
     * Returns the next chunk of the serialized data
     *
     * @param maxLen: a hint for maximum chunk size in bytes
     * @return the next chunk; could be of size 0
     */
    byte[] next(int maxLen) throws Exception;

    /** Closes and cleans up any resources allocated by this object. */
    default void close() throws Exception {
    }
}
