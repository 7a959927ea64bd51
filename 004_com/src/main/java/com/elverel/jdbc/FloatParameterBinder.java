/*
 * Binds a non-null float from the column source to the statement parameter.
 */
package com.elverel.jdbc;

class FloatParameterBinder extends ParameterBinder {

    @Override
    void bindParameterNonNull(IColumnSource source) throws Exception {
        float f = source.getFloat();
        m_statement.setFloat(m_parameterIndex, f);
    }

}
