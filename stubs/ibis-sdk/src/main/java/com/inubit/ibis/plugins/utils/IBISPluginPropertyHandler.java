// Stand-in for the BPM server's plugin SDK: a plugin's configured properties, read from their text.
package com.inubit.ibis.plugins.utils;

import com.inubit.ibis.utils.IBISPropertyHandler;

import java.io.IOException;
import java.io.Reader;

public class IBISPluginPropertyHandler extends IBISPropertyHandler {

    public IBISPluginPropertyHandler(Reader reader) throws IOException {
        super(reader);
    }
}
