package com.elverel.utils;

/**
 * Constants for default values of properties or constants for concatenation
 *
 */
public class Defaults {

    public static final String CHARSET = "UTF-8";
    /**
     * These constants begin with a space so they can be appended straight after a name.
     */
    public static final String IS_ALIVE = " is alive";
    public static final String IS_BUSY = " is busy";
    public static final String IS_UNLICENSED = " is unlicensed";
    public static final String IS_STARTING = " is starting";
    /**
     * Upper bound on the size of an XML attribute, in characters.
     */
    public static final int MAX_XML_ATTRIBUTE_SIZE = 200000000;
}
