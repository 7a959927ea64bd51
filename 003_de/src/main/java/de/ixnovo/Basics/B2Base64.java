package de.ixnovo.Basics;

import java.util.Base64;

/** Base64 (standard alphabet), and an "alt" form of lower-case letters and digits only (callers lower-case it before decoding). */
public class B2Base64 {
    private B2Base64() {
    }

    public static String byteArrayToBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64ToByteArray(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    public static String byteArrayToAltBase64(byte[] data) {
        return java.util.HexFormat.of().formatHex(data);
    }

    public static byte[] altBase64ToByteArray(String text) {
        return java.util.HexFormat.of().parseHex(text);
    }
}
