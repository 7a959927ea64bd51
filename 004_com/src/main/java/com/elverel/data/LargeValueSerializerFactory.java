package com.elverel.data;

import com.elverel.data.oracle.OracleSpatialSerializer;

public class LargeValueSerializerFactory {

    /**
     * Factory function for creating a ILargeValueSerializer from an unknown object.
     *
     * @param obj Object to be serialized.
     * @return ILargeValueSerializer
     */
    public static ILargeValueSerializer newInstance(Object obj) throws Exception {
        // Only Oracle spatial is tried, so whatever OracleSpatialSerializer returns for other
        // objects is passed through unchanged.
        ILargeValueSerializer serializer = null;
        serializer = OracleSpatialSerializer.newInstance(obj);

        return serializer;
    }
}
