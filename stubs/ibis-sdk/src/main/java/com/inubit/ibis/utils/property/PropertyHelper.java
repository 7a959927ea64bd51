// Stand-in for the BPM server's plugin SDK: reads passwords stored with encrypted="true".
// The stand-in's cipher is plain Base64 of the UTF-8 text; the SDK's own cipher is not reproduced.
package com.inubit.ibis.utils.property;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class PropertyHelper {

    private PropertyHelper() {
    }

    public static String decipherPassword(String ciphered) {
        return new String(Base64.getDecoder().decode(ciphered.trim()), StandardCharsets.UTF_8);
    }
}
