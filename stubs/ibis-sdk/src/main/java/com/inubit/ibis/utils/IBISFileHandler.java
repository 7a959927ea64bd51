// Stand-in for the BPM server's plugin SDK: stream helpers.
package com.inubit.ibis.utils;

import java.io.IOException;
import java.io.InputStream;

public final class IBISFileHandler {

    private IBISFileHandler() {
    }

    /**
     * Reads the rest of the stream as text in the given charset.
     */
    public static String readStreamAsString(InputStream in, String charset) throws IOException {
        return new String(in.readAllBytes(), charset);
    }
}
