package com.welleria.creator;

/**
 * The code keeps some preference names and keys encoded for this class. No decoder is written
 * here: both methods give back what they are given.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String input) {
        return input;
    }

    public static byte[] decodeBytes(byte[] input) {
        return input;
    }
}
