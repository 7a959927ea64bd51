/*
 * Binds the column's next value to the statement parameter as a double.
 */
package com.elverel.jdbc;

class DoubleParameterBinder extends ParameterBinder {

  @Override
  void bindParameterNonNull(final IColumnSource buffer) throws Exception {
    double val = buffer.getDouble();
    m_statement.setDouble(m_parameterIndex, val);
  }
}
