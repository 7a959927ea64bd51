/*
 * Binds a column's next value to the statement parameter as a byte.
 */
package com.elverel.jdbc;

class ByteParameterBinder extends ParameterBinder {

  @Override
  void bindParameterNonNull(final IColumnSource buffer) throws Exception {
    byte val = buffer.getByte();
    m_statement.setByte(m_parameterIndex, val);
  }
}
