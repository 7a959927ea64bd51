package com.elverel.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads one column of a result set row by row. Each read moves the cursor to the next row, so one
 * source should own the result set's cursor.
 */
public class ResultSetColumnSource implements IColumnSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResultSetColumnSource.class);
    private ResultSet m_resultSet;
    private int m_columnIndex;
    private boolean m_isEmpty = false;

    /**
     * Creates a new column data source for a specified column of a result set.
     *
     * @param rs          The result set to read from.
     * @param columnIndex The 1-based column of the result set to read.
     */
    public ResultSetColumnSource(ResultSet rs, int columnIndex) throws SQLException {
        this.m_resultSet = rs;
        this.m_columnIndex = columnIndex;
        // The constructor already moves to the first row. An empty result set is recorded here so
        // that hasNext returns false without calling isAfterLast.
        m_isEmpty = !m_resultSet.next();
    }

    /**
     * Advances the result set past null values. Useful when a value of non-null
     * type is requested, but the column may contain nulls.
     */
    private void advance() throws Exception {
        // Stops at the first non-null value, or once the cursor is past the last row.
        while (isNextNull() && hasNext()) {
            m_resultSet.next();
        }
    }

    @Override
    public boolean hasNext() throws Exception {
        return !m_isEmpty && !m_resultSet.isAfterLast();
    }

    @Override
    public boolean isNextNull() throws Exception {
        return m_resultSet.getObject(this.m_columnIndex) == null;
    }

    /*
     * Each get() method reads the current value and moves to the next row.
     * Except for getChar(), the methods do not scan ahead to the next non-null
     * value; it is up to the caller to ensure that a non-null value is being read.
     */
    @Override
    public void getNull() throws Exception {
        m_resultSet.next();
    }

    @Override
    public byte getByte() throws Exception {
        byte b = m_resultSet.getByte(this.m_columnIndex);
        m_resultSet.next();
        return b;
    }

    @Override
    public short getShort() throws Exception {
        short s = m_resultSet.getShort(this.m_columnIndex);
        m_resultSet.next();
        return s;
    }

    @Override
    public int getInt() throws Exception {
        int i = m_resultSet.getInt(this.m_columnIndex);
        m_resultSet.next();
        return i;
    }

    @Override
    public long getLong() throws Exception {
        long l = m_resultSet.getLong(this.m_columnIndex);
        m_resultSet.next();
        return l;
    }

    @Override
    public float getFloat() throws Exception {
        float f = m_resultSet.getFloat(this.m_columnIndex);
        m_resultSet.next();
        return f;
    }

    @Override
    public double getDouble() throws Exception {
        double d = m_resultSet.getDouble(this.m_columnIndex);
        m_resultSet.next();
        return d;
    }

    @Override
    public char getChar() throws Exception {
        advance();
        // Only the first character of the string is returned.
        char c = m_resultSet.getString(this.m_columnIndex).charAt(0);
        m_resultSet.next();
        return c;
    }

    @Override
    public String getString() throws Exception {
        String s = m_resultSet.getString(this.m_columnIndex);
        m_resultSet.next();
        return s;
    }

}
