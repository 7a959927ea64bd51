/*
 * Binds a non-null int column value to the inherited statement parameter. When the parameter's SQL
 * type is BOOLEAN and coercion was enabled at construction, the value goes through
 * bindIntToBoolean instead of setInt.
 */
package com.elverel.jdbc;

import java.sql.Types;

class IntParameterBinder extends ParameterBinder {

    protected boolean m_coerceIntToBool;

    public IntParameterBinder(boolean coerceIntToBool) {
        m_coerceIntToBool = coerceIntToBool;
    }
    @Override
    void bindParameterNonNull(IColumnSource source) throws Exception {
        int i = source.getInt();

        // Both conditions must hold, so a BOOLEAN target with coercion turned off still receives
        // setInt.
        if (m_sqlType == Types.BOOLEAN && m_coerceIntToBool) {
            bindIntToBoolean(i);
        } else {
            m_statement.setInt(m_parameterIndex, i);
        }
    }

    /**
     * Only 1 and 0 are mapped to booleans; any other value, such as 2, is bound with setInt.
     */
    void bindIntToBoolean(int i) throws Exception {
        if (i == 1)
            m_statement.setBoolean(m_parameterIndex, true);
        else if (i == 0)
            m_statement.setBoolean(m_parameterIndex, false);
        else
            m_statement.setInt(m_parameterIndex, i);
    }

}
