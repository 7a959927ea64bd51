package com.elverel.jdbc;

/**
 * A column of values read in order, one value per call; each get moves to the next row.
 */
public interface IColumnSource {
    boolean hasNext() throws Exception;

    boolean isNextNull() throws Exception;

    void getNull() throws Exception;

    byte getByte() throws Exception;

    short getShort() throws Exception;

    int getInt() throws Exception;

    long getLong() throws Exception;

    float getFloat() throws Exception;

    double getDouble() throws Exception;

    char getChar() throws Exception;

    String getString() throws Exception;
}
