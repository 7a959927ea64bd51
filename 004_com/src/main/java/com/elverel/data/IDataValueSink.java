package com.elverel.data;

import com.google.protobuf.ByteString;
import com.elverel.data.generated.DataStream;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
   Row-wise depositor of data values.
   */
public interface IDataValueSink {
   /** Adds a long to the current row. */
   IDataValueSink addLong(long value) throws Exception;

   /** Adds a double to the current row. */
   IDataValueSink addDouble(double value) throws Exception;

   /** Adds a boolean value to the current row. */
   IDataValueSink addBoolean(boolean value) throws Exception;

   /** Adds a string value to the current row. */
   IDataValueSink addString(String value) throws Exception;

   /**
    * Adds a string value given as UTF-8 bytes to the current row.
    */
   IDataValueSink addByteString(ByteString value) throws Exception;

   /** Adds a bytes value to the current row. */
   IDataValueSink addBytes(ByteString value) throws Exception;

   /**
    * Sets the whole block's Arrow payload instead of adding a value to a row.
    */
   IDataValueSink addBytesToArrow(ByteString value) throws Exception;

   /** Adds a large value with its status to the current row. */
   IDataValueSink addLargeValue(ByteString value, DataStream.LargeValue.ValueStatus s) throws Exception;

   /** Adds a Timestamp value to the current row. */
   IDataValueSink addTimestamp(Timestamp timestamp) throws Exception;

   /** Adds a Time value to the current row. */
   IDataValueSink addTime(Time time) throws Exception;

   /** Adds a Date value to the current row. */
   IDataValueSink addDate(Date date) throws Exception;

   /** Adds a null value to the current row. */
   IDataValueSink addNull() throws Exception;

   /** Sets the row status for the current row.
    */
   IDataValueSink setStatus(DataStream.Row.RowStatus s) throws Exception;

   /** Closes the current row, if a row was being produced.
    */
   void next(boolean useArrowFormat) throws Exception;

   /** Closes and cleans up any resources allocated by this object. */
   void close() throws Exception;
}
