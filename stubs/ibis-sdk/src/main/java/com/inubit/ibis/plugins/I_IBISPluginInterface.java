// Stand-in for the BPM server's plugin SDK: a plugin the connector runs on message streams.
package com.inubit.ibis.plugins;

import com.inubit.ibis.utils.InubitException;

import java.io.InputStream;
import java.io.OutputStream;

public interface I_IBISPluginInterface {

    /**
     * Reads the input messages and their properties and writes the output messages and properties.
     */
    void execute(InputStream[] in, InputStream[] inProperties, OutputStream[] out, OutputStream[] outProperties)
            throws InubitException;
}
