package com.elverel.jdbc;

/**
 * Serialized result of executing a query.
 */
public interface ISerializedResultSet {

  /**
   * Encoding used for a serialized query result, either binary or text.
   */
  enum Format {
    Binary,
    Text;
  }
}
