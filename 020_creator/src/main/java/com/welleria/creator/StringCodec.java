package com.welleria.creator;

/**
 * The code keeps some download addresses encoded for this class. No decoder is written here:
 * decode gives back what it is given, so those addresses stay unusable.
 */
public final class StringCodec {
    private StringCodec() {
    }

    public static String decode(String input) {
        return input;
    }
}
