/*
 * Binds a long column value to a statement parameter, turning 0 and 1 into booleans when the
 * target SQL type is BOOLEAN and coercion is enabled.
 */
package com.elverel.jdbc;

import java.sql.Types;

class LongParameterBinder extends ParameterBinder {
    protected boolean m_coerceIntToBool;

    public LongParameterBinder(boolean coerceIntToBool) {
        this.m_coerceIntToBool = coerceIntToBool;
    }

    @Override
    void bindParameterNonNull(IColumnSource source) throws Exception {
        long l = source.getLong();
        // Coercion needs both the BOOLEAN target type and the flag given at construction.
        if (this.m_sqlType == Types.BOOLEAN && m_coerceIntToBool) {
            bindLongToBoolean(l);
        } else {
            m_statement.setLong(m_parameterIndex, l);
        }
    }

    void bindLongToBoolean(long l) throws Exception {
        // Only 0 and 1 become false and true; any other value, such as 5, is still bound with
        // setLong.
        if (l == 1) {
            m_statement.setBoolean(m_parameterIndex, true);
        } else if (l == 0) {
            m_statement.setBoolean(m_parameterIndex, false);
        } else {
            m_statement.setLong(m_parameterIndex, l);
        }
    }
}
