/*
 * Binds a non-null column value with setString at the binder's parameter index.
 */
package com.elverel.jdbc;

class StringParameterBinder extends ParameterBinder {

  @Override
  void bindParameterNonNull(final IColumnSource source) throws Exception {
    m_statement.setString(m_parameterIndex, source.getString());
  }
}
