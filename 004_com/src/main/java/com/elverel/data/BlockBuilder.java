package com.elverel.data;

import com.google.protobuf.ByteString;
import com.elverel.data.generated.DataStream;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalTime;

/**
 * Collects values into a protobuf Block one row at a time and keeps a rough running estimate of
 * the serialized size. The builders are reused across values and rows, so each add method must
 * build its value before the next add overwrites the shared builder.
 */
public class BlockBuilder implements IDataValueSink {
   DataStream.Block.Builder m_blockBuilder = DataStream.Block.newBuilder();
   DataStream.Row.Builder m_rowBuilder = DataStream.Row.newBuilder();
   DataStream.Value.Builder m_valueBuilder = DataStream.Value.newBuilder();
   DataStream.Timestamp.Builder m_timestampBuilder = DataStream.Timestamp.newBuilder();
   DataStream.Date.Builder m_dateBuilder = DataStream.Date.newBuilder();
   DataStream.Time.Builder m_timeBuilder = DataStream.Time.newBuilder();
   DataStream.LargeValue.Builder m_largeValueBuilder = DataStream.LargeValue.newBuilder();

   // Estimate for the size of the serialized block message.
   int m_estimatedSizeInBytes = 0;
   static final int FIXED_SIZE_FOR_VALUE = 4;

   public BlockBuilder() {
   }

   @Override
   public void next(boolean useArrowFormat) throws Exception {
      // In Arrow mode the whole block arrives through addBytesToArrow, so no row is appended here.
      if (useArrowFormat) {
          return;
      }
      m_blockBuilder.addRows(m_rowBuilder.build());
      m_estimatedSizeInBytes += 3;  // fixed size estimate for a Row is (2 bytes status + 1 byte empty values list). Row doesn't have tag varint.
      m_rowBuilder.clear();
   }

   @Override
   public IDataValueSink addLong(long value) throws Exception {
      // m_valueBuilder is not cleared, so the union field set here replaces the previous one.
      // Fields outside the union would carry over from the previous value.
      m_rowBuilder.addValues(m_valueBuilder.setI(value).build());
      addSizeForValue(8);  // (8 bytes long + 4 bytes tag).
      return this;
   }

   @Override
   public IDataValueSink setStatus(DataStream.Row.RowStatus s) throws Exception {
       // This method is used to capture the status of a row. Add row size of 4 to estimated size.
       m_rowBuilder.setStatus(s);
       addSizeForValue(FIXED_SIZE_FOR_VALUE);
       return this;
   }

   @Override
   public IDataValueSink addBytes(ByteString value) throws Exception {
      m_rowBuilder.addValues(m_valueBuilder.setBt(value).build());
      addSizeForStringValue(value.size());
      return this;
   }

   @Override
   public IDataValueSink addBytesToArrow(ByteString value) throws Exception {
      // Replaces any Arrow payload already set on this block rather than appending to it.
      m_blockBuilder.setArrow(value);
      addSizeForStringValue(value.size());
      return this;
   }

   @Override
   public IDataValueSink addLargeValue(ByteString value, DataStream.LargeValue.ValueStatus s) throws Exception {
      m_largeValueBuilder.setBt(value).setStatus(s);
      m_valueBuilder.setLv(m_largeValueBuilder.build());
      m_rowBuilder.addValues(m_valueBuilder.build());

      addSizeForStringValue(value.size());
      // Adds a second fixed allowance for the LargeValue wrapper and its status, on top of the
      // bytes themselves.
      addSizeForValue(FIXED_SIZE_FOR_VALUE);
      return this;
   }

   private void addSizeForValue(int size){
       // Every value pays a fixed 4 bytes on top of its payload. For example, addLong counts 8 + 4
       // = 12.
       m_estimatedSizeInBytes += size + FIXED_SIZE_FOR_VALUE;
   }

   private void addSizeForStringValue(int size){
       // For example, a 10-byte ByteString is counted as 10 + 4 + 2 = 16.
       m_estimatedSizeInBytes += size + FIXED_SIZE_FOR_VALUE + 2; // 2 bytes for length of string
   }

   @Override
   public IDataValueSink addDouble(double value) throws Exception {
      m_rowBuilder.addValues(m_valueBuilder.setD(value).build());
      addSizeForValue(8);  // (8 bytes double + 4 byte tag).
      return this;
   }

   @Override
   public IDataValueSink addBoolean(boolean value) throws Exception {
      m_rowBuilder.addValues(m_valueBuilder.setB(value).build());
      // size is estimated to be max for variable size fields
      addSizeForValue(1);  // (1 byte bool + 4 byte tag).
      return this;
   }

   @Override
   public IDataValueSink addString(String value) throws Exception {
      m_rowBuilder.addValues(m_valueBuilder.setStr(value).build());
      // size is estimated to be max for variable size fields
      addSizeForStringValue(value.length()*4 );
      return this;
   }

   @Override
   public IDataValueSink addByteString(ByteString value) throws Exception {
      m_rowBuilder.addValues(m_valueBuilder.setStrBytes(value).build());
      addSizeForStringValue(value.size() );
      return this;
   }

   @Override
   public IDataValueSink addTimestamp(java.sql.Timestamp value) throws Exception {
      m_timestampBuilder.setValue(encodeTimestamp(value));
      m_valueBuilder.setTs(m_timestampBuilder.build());
      m_rowBuilder.addValues(m_valueBuilder.build());
      addSizeForValue(8);
      return this;
   }

   @Override
   public IDataValueSink addTime(Time value) throws Exception {
      m_timeBuilder.setValue(encodeTime(value));
      m_valueBuilder.setT(m_timeBuilder.build());
      m_rowBuilder.addValues(m_valueBuilder.build());
      addSizeForValue(4);
      return this;
   }

   @Override
   public IDataValueSink addDate(java.sql.Date value) throws Exception {
      m_dateBuilder.setValue(encodeDate(value));
      // Passes the builder, not a built message, so protobuf builds the date from it at this
      // point.
      m_valueBuilder.setDt(m_dateBuilder);
      m_rowBuilder.addValues(m_valueBuilder.build());
      addSizeForValue(8);
      return this;
   }

   /**
     The Timestamp type is the elapsed time (in microseconds) since Midnight, January 1, 1970 UTC. This
     extends the built-in long integer timestamp type in milliseconds.
    */
   long encodeTimestamp(java.sql.Timestamp timestamp) {
      long secondsAndMilliPart = timestamp.getTime();
      // getTime() already holds the millisecond part of the nanos, so only the remaining
      // microseconds are added. For example, 1500 ms with nanos 500123456 gives 1500*1000 + 123 =
      // 1500123.
      long microsPart = (timestamp.getNanos() % 1000000)/ 1000;
      return secondsAndMilliPart * 1000 + microsPart;
   }

   public Timestamp decodeTimestamp(long timestampLong) {
       final int NANOS_PER_MICROSECOND = 1000;
       final int MICROS_PER_ONE_MILLIS = 1000;
       final int MICROS_PER_SECOND = NANOS_PER_MICROSECOND * MICROS_PER_ONE_MILLIS;

       // This keeps the sub-second part in microseconds, in the range 0 to 999999 after the fix-up
       // for negatives. For example, -1 gives -1, which becomes 999999.
       int milliAndMicroPart = (int) (timestampLong % (MICROS_PER_SECOND));  // sub-second part in microseconds
       milliAndMicroPart =  milliAndMicroPart < 0 ?  MICROS_PER_SECOND+milliAndMicroPart : milliAndMicroPart; // makes it possible to handle negative values correctly
       // Timestamp.setNanos replaces the sub-second part of the millis passed in, so for -1 µs any
       // millis in [-1000, -1] yields 1969-12-31 23:59:59.999999.
       long millisSinceEpoch = (timestampLong > -1000L && timestampLong < 0L ) ? -1L : Math.floorDiv(timestampLong, (long) 1000); // makes it possible to handle negative values correctly
       Timestamp ts = new Timestamp(millisSinceEpoch);
       ts.setNanos(milliAndMicroPart * NANOS_PER_MICROSECOND);
       return ts;
   }

   /**
    * The Date type is the elapsed number of seconds since Midnight, January 1, 1970 UTC.
    */
   long encodeDate(java.sql.Date date) {
      // Integer division truncates toward zero, so sub-second millis are dropped, and pre-epoch
      // dates round toward the epoch.
      return date.getTime() / 1000;
   }

   /**
    * Converts a protobuf date to a JDBC date
    */
   public java.sql.Date decodeDate(long dateLong){
      return new java.sql.Date(dateLong * 1000);
   }

   /**
    * The Time type is the elapsed number of seconds since midnight.
    */
   int encodeTime(Time time) {
      LocalTime local = time.toLocalTime();
      // Sub-second precision is dropped, so the result is in the range 0 to 86399.
      return local.getHour() * 3600 + local.getMinute() * 60 + local.getSecond();
   }

   /**
    * Converts a protobuf time to a JDBC time
    */
   public Time decodeTime(int timeInt){
      // ofSecondOfDay throws for values outside the range 0 to 86399.
      LocalTime local = LocalTime.ofSecondOfDay(timeInt);
      return java.sql.Time.valueOf(local);
   }

   @Override
   public IDataValueSink addNull() throws Exception {
      // Clearing is required so that no union field from the previous value leaks into the null
      // value.
      m_valueBuilder.clear();
      m_rowBuilder.addValues(m_valueBuilder.build());
      addSizeForValue(0) ;
      return this;
   }

   /**
      Returns the block we've just been building and resets.
      (I.e. don't reuse it.)
    */
   public DataStream.Block getBlock() {
      // Any row still in m_rowBuilder without a call to next() is not included, and it carries
      // over into the next block.
      DataStream.Block block = m_blockBuilder.build();
      m_blockBuilder.clear();
      m_estimatedSizeInBytes = 0;
      return block;
   }

   @Override
   public void close() throws Exception {
   }

   public int getEstimatedSize(){
      return m_estimatedSizeInBytes;
   }
}
