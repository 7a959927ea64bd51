package com.elverel.jdbc;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * BinaryColumnBuffer accepts a ByteBuffer which contains the binary buffer for
 * a single column.
 * <p/>
 * The format is as follows:
 *
 * |-------------------------------|
 * |        MAGIC NUMBER           |
 * |-------------------------------|
 * |        # ELEMENTS             |
 * |-------------------------------|
 * |     # VALUE BUFFER BYTES      |
 * |-------------------------------|
 * |   IS NULL BUFFER (N BYTES)    |
 * |-------------------------------|
 * |   VALUE BUFFER (M BYTES)      |
 * |-------------------------------|
 *
 */
public class BinaryColumnBuffer implements IColumnSource {
  /**
   * Header word that must open every column buffer; the constructor throws before reading anything
   * else if it differs.
   */
  public static final int MAGIC = 0x74626C6F;
  private static final byte IS_NULL = 1;

  /**
   * Strings in the value buffer are decoded as UTF-16 little-endian regardless of platform byte
   * order.
   */
  private static final Charset ENCODING = Charset.forName("UTF-16LE");

  ByteBuffer m_buffer;

  //
  // m_valueBuffer contains the buffer that matches the types of the values i.e. INT, CHAR
  // m_isNullBuffer contains the buffer that flags if a value is null.
  // The order of these is important. m_valueBuffer starts after m_isNullBuffer
  //

  ByteBuffer m_valueBuffer;
  ByteBuffer m_isNullBuffer;

  int m_sizeValueBuffer;
  int m_numElements;
  int m_nullIndex = 0;

  /**
   * Create a new BinaryColumnBuffer around the provided buffer.
   *
   * @param buffer binary buffer representing a column
   * @throws Exception If the magic number in the buffer is invalid.
   */
  BinaryColumnBuffer(final ByteBuffer buffer) throws Exception {
    // All header ints and values are read in the host's native byte order, so producer and
    // consumer must share the same endianness.
    ByteOrder nativeByteOrder = ByteOrder.nativeOrder();

    m_buffer = buffer;
    m_buffer.order(nativeByteOrder);

    int magic = m_buffer.getInt();
    if (magic != MAGIC) {
      throw new Exception("Invalid binary format.");
    }

    m_numElements = m_buffer.getInt();
    m_sizeValueBuffer = m_buffer.getInt();

    //
    // Slice off the null buffer
    //

    int startIsNullBuffer = m_buffer.position();
    // The null buffer holds exactly one byte per element, so its length equals the element count.
    int limitIsNullBuffer = startIsNullBuffer + m_numElements;

    // Narrowing the limit before slice() makes the null slice cover only those flag bytes; the
    // slice starts at the current position.
    m_buffer.limit(limitIsNullBuffer);
    m_isNullBuffer = m_buffer.slice();

    //
    // Slice off the value buffer
    //

    int startValueBuffer = m_buffer.limit();
    int limitValueBuffer = startValueBuffer + m_sizeValueBuffer;

    // The value buffer begins where the null buffer ended, so the old limit becomes the new
    // position. Example: 12 header bytes and 5 elements put values at offset 17.
    m_buffer.position(startValueBuffer);
    m_buffer.limit(limitValueBuffer);
    m_valueBuffer = m_buffer.slice();

    // Slices do not inherit byte order; without these calls they would read big-endian.
    m_valueBuffer.order(nativeByteOrder);
    m_isNullBuffer.order(nativeByteOrder);
  }

  /**
   * Public accessor to the underlying buffer.
   * @return buffer
   */
  public ByteBuffer getBuffer() {
    return m_buffer;
  }
  /**
   * Returns true if there is data left in the column.
   * @return True if getXXX() can be called for data, 
   *         false if all data has been consumed.
   */
  @Override
  public boolean hasNext() {
    // The null flags must have entries left, and a non-null row also needs value bytes; a trailing
    // run of nulls consumes no value bytes.
    return (m_nullIndex < m_numElements)
        && ((m_valueBuffer.position() < m_valueBuffer.limit()) || isNextNull());
  }

  /**
   * Returns true if the current value is a null value
   * @return True if next value is null.
   */
  @Override
  public boolean isNextNull() {
    // Peeks at the flag for the current row without advancing; the getters advance the index.
    return m_isNullBuffer.get(m_nullIndex) == IS_NULL;
  }

  /**
   * Get the byte value. If the value is null, a 0 value will be returned.
   *
   * @return byte value
   */
  @Override
  public byte getByte() {
    byte value = 0;

    // Null rows store no bytes in the value buffer, so only non-null rows advance it.
    if (!isNextNull()) {
      value = m_valueBuffer.get();
    }

    // Every getter advances the null index exactly once, keeping flags and values aligned row by
    // row.
    m_nullIndex++;
    return value;
  }

  /**
   * Get the short value. If the value is null, a 0 value will be returned.
   *
   * @return short value
   */
  @Override
  public short getShort() {
    short value = 0;

    if (!isNextNull()) {
      value = m_valueBuffer.getShort();
    }

    m_nullIndex++;
    return value;
  }

  /**
   * Get the int value. If the value is null, a 0 value will be returned.
   *
   * @return int value
   */
  @Override
  public int getInt() {
    int value = 0;

    if (!isNextNull()) {
      value = m_valueBuffer.getInt();
    }

    m_nullIndex++;
    return value;
  }

  /**
   * Get the long value. If the value is null, a 0 value will be returned.
   *
   * @return long value
   */
  @Override
  public long getLong() {
    long value = 0;

    if (!isNextNull()) {
      value = m_valueBuffer.getLong();
    }

    m_nullIndex++;
    return value;
  }

  /**
   * Get the float value. If the value is null, a 0 value will be returned.
   *
   * @return float value
   */
  @Override
  public float getFloat() {
    float value = 0;

    if (!isNextNull()) {
      value = m_valueBuffer.getFloat();
    }

    m_nullIndex++;
    return value;
  }

  /**
   * Get the double value. If the value is null, a 0 value will be returned.
   *
   * @return double value
   */
  @Override
  public double getDouble() {
    double value = 0;

    if (!isNextNull()) {
      value = m_valueBuffer.getDouble();
    }

    m_nullIndex++;
    return value;
  }

  /**
   * Get the char value. If the value is null, a 0x0 value will be returned.
   *
   * @return char value
   */
  @Override
  public char getChar() {
    char value = 0;

    if (!isNextNull()) {
      value = m_valueBuffer.getChar();
    }

    m_nullIndex++;
    return value;
  }

  /**
   * Get the string value. If the value is null, null will be returned.
   *
   * @return string value
   */
  @Override
  public String getString() {
    String value = null;

    if (!isNextNull()) {

      //
      // Get the string length in bytes (not characters)
      //

      int strLengthInBytes = m_valueBuffer.getInt();
      // A negative or oversized length would otherwise allocate a bad array or read past the
      // slice.
      if (strLengthInBytes < 0 || strLengthInBytes > m_valueBuffer.remaining()) {
        throw new BufferUnderflowException();
      }
      byte[] strBytes = new byte[strLengthInBytes];

      m_valueBuffer.get(strBytes, 0 /* dest index */, strLengthInBytes);
      value = new String(strBytes, ENCODING);
    }

    m_nullIndex++;
    return value;
  }

  /**
   * Get a null value.
   *
   */
  @Override
  public void getNull() throws Exception {
    // Skips a row by advancing only the null index; no value bytes are consumed.
    m_nullIndex++;
  }
}
