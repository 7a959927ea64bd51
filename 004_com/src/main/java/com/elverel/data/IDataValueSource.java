package com.elverel.data;

import java.util.List;

/**
 Row-wise streamer of data values.
 */
public interface IDataValueSource {
    /** Returns whether any rows remain. */
    boolean hasMore() throws Exception;

    /** Retrieves the values of the next row.
     Returns: the row's values, or null if no rows remain.
     */
    List<Object> getNext() throws Exception;

    /** Closes and cleans up any resources allocated by this object. */
    void close() throws Exception;
}
