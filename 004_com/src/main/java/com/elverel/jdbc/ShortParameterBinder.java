/*
 * Binds a non-null column value with setShort at the binder's parameter index.
 */
package com.elverel.jdbc;

class ShortParameterBinder extends ParameterBinder {

  @Override
  void bindParameterNonNull(final IColumnSource source) throws Exception {
    m_statement.setShort(m_parameterIndex, source.getShort());
  }
}
