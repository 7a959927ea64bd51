package com.elverel.jdbc;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds values read from an IColumnSource to one parameter of a prepared statement. The statement,
 * index and SQL type are set by newInstance.
 */
public abstract class ParameterBinder {
    protected static final Logger LOGGER = LoggerFactory.getLogger(ParameterBinder.class);
    protected PreparedStatement m_statement;
    protected int m_parameterIndex;
    protected int m_sqlType;

    // Checks for null and defers to subclass implementation otherwise
    void bindParameter(IColumnSource source) throws Exception {
        // getNull is still called after setNull so that the source moves past the null value and
        // stays in step with the next bind.
        if (source.isNextNull()) {
            m_statement.setNull(m_parameterIndex, m_sqlType);
            source.getNull();
        } else {
            bindParameterNonNull(source);
        }
    }

    // Binds a non-null value
    abstract void bindParameterNonNull(IColumnSource source) throws Exception;

    /**
     * Creates a new parameter binder for a parameter of the statement. The
     * prepared statement, parameter index, and SQL type of the binder are
     * initialized.
     *
     * @param statement       The statement to write the parameter to.
     * @param metadata        The metadata of the statement
     * @param parameterIndex  The index of the parameter being bound.
     * @param coerceIntToBool Whether integer values are bound to boolean parameters as booleans.
     * @return A new ParameterBinder, null if the type can't be bound.
     */
    public static ParameterBinder newInstance(PreparedStatement statement, ParameterMetaData metadata,
                                              int parameterIndex, boolean coerceIntToBool) throws SQLException {
        ParameterBinder binder;
        int sqlType = metadata.getParameterType(parameterIndex);
        // Get the equivalent binary Java type
        BinaryType importType = BinaryType.fromSQLType(sqlType);
        // If it's a decimal with no scale, represent it as a long
        if ((sqlType == Types.DECIMAL || sqlType == Types.NUMERIC) && metadata.getScale(parameterIndex) == 0) {
            importType = BinaryType.LONG;
        }
        switch (importType) {
            case BYTE:
                binder = new ByteParameterBinder();
                break;
            case SHORT:
                binder = new ShortParameterBinder();
                break;
            case INT:
                binder = new IntParameterBinder(coerceIntToBool);
                break;
            case LONG:
                binder = new LongParameterBinder(coerceIntToBool);
                break;
            case FLOAT:
                binder = new FloatParameterBinder();
                break;
            case DOUBLE:
                binder = new DoubleParameterBinder();
                break;
            case STRING:
                binder = new StringParameterBinder();
                break;
            default:
                // Types without a binder here return null, so callers must check for it.
                return null;
        }
        binder.m_statement = statement;
        binder.m_parameterIndex = parameterIndex;
        binder.m_sqlType = metadata.getParameterType(parameterIndex);
        return binder;
    }
}
