package com.elverel.data;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.TextFormat;
import com.elverel.data.generated.DataStream;
import com.elverel.data.generated.ProtobufMetadata;
import com.elverel.jdbc.BindingContext;
import com.elverel.jdbc.ISerializedResultSet;
import com.elverel.jdbc.JDBCMetadataRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.arrow.adapter.jdbc.ArrowVectorIterator;
import org.apache.arrow.adapter.jdbc.JdbcFieldInfo;
import org.apache.arrow.adapter.jdbc.JdbcToArrow;
import org.apache.arrow.adapter.jdbc.JdbcToArrowConfig;
import org.apache.arrow.adapter.jdbc.JdbcToArrowConfigBuilder;
import org.apache.arrow.adapter.jdbc.JdbcToArrowUtils;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.VectorUnloader;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.apache.arrow.vector.ipc.WriteChannel;
import org.apache.arrow.vector.ipc.message.ArrowRecordBatch;
import org.apache.arrow.vector.ipc.message.MessageSerializer;
import org.apache.arrow.vector.types.DateUnit;
import org.apache.arrow.vector.types.FloatingPointPrecision;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.arrow.vector.types.pojo.Schema;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// This class proxies a JDBC resultset and writes out
// blocks streams of binary protobuf which represent the rows in the result set.
public class ProtobufJDBCResultSet extends ProtobufResultSet implements ISerializedResultSet {
  private static final Logger LOGGER = LoggerFactory.getLogger(ProtobufJDBCResultSet.class);
  private final Calendar m_utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
  public static final int NO_MORE_BLOCKS = -1;
  public static final int SUCCESS = 0;
  private static final int ARROW_MEMORY = getValFromEnv("ARROW_ROOT_ALLOCATOR_MEMORY", 33554432);
  private static final int ARROW_MEMORY_EST = getValFromEnv("ARROW_MEMORY_EST", 4194304);
  private static final int ARROW_COUNT = getValFromEnv("ARROW_ALLOCATOR_ROW_COUNT", 16384);

  ResultSet m_resultset; // The underlying result set, if any.
  ResultSetMetaData m_metadata;
  int m_numColumns;
  Statement m_statement;  // The prepared statement backing the result set, if any.
  List<ProtobufType> m_pbtypes;
  ISerializedResultSet.Format m_format;
  DataStream.Block m_block;    // The current block being built, if any.
  BlockBuilder m_builder;
  ArrowVectorIterator m_arrowVectorIterator;
  RootAllocator m_arrowAllocator;
  boolean m_trimCharPadding;
  boolean m_trimStringPadding;
  boolean m_convertWKBHexString;
  boolean m_ignoreMetadataNullability;
  boolean m_bindTimestampTZFromTypename;
  boolean m_bindTimestampTZToDateTime;
  boolean m_bindSpatialAsBigQueryCustom;
  int m_blockCapacity = 0;
  boolean m_hasMoreData;

  // Support for large values bigger than one block.
  ILargeValueSerializer m_largeValueSerializer;
  int m_largeValueColumn;
  DataStream.Row.RowStatus m_lastRowStatus;
  DataStream.LargeValue.ValueStatus m_lastValueStatus;
  int m_blockSizeBytesMax = -1; // Max block size. If not set then default target is used.
  boolean m_arrowSchemaWritten = false;

  // Type binding info algorithmically derived from JDBC metadata.
  static class Binding {
    final String m_columnName;
    final String m_columnTypeName;
    final String m_columnLabel;
    final int m_columnType;
    final int m_precision;
    final int m_scale;
    final int m_columnDisplaySize;
    final int m_nullable;
    final ProtobufType m_protobufType;

    Binding(ResultSetMetaData metadata, int i, BindingContext context) throws SQLException {
      m_columnName  = StringUtils.defaultString(metadata.getColumnName(i));
      m_columnLabel = StringUtils.defaultString(metadata.getColumnLabel(i));
      m_columnTypeName = StringUtils.defaultString(metadata.getColumnTypeName(i));
      m_columnType = metadata.getColumnType(i);
      m_precision = metadata.getPrecision(i);
      m_scale = metadata.getScale(i);
      m_columnDisplaySize = metadata.getColumnDisplaySize(i);
      m_nullable = metadata.isNullable(i);
      // Types that cannot be bound fall back to STRING, so any column can still be read with
      // getString.
      if (ProtobufType.fromSQLType(m_columnType, m_columnTypeName, m_precision, context) == ProtobufType.UNKNOWN) {
        LOGGER.warn("Unexpected JDBC type {} {} for column {}. Binding to protobuf type STRING.", m_columnType, m_columnTypeName, StringUtils.defaultIfBlank(m_columnLabel, m_columnName));
        m_protobufType = ProtobufType.STRING;
      } else {
        m_protobufType = ProtobufType.fromSQLType(m_columnType, m_columnTypeName, m_precision, context);
      }
    }

    @Override
    public String toString() {
      String strNullable =  m_nullable == ResultSetMetaData.columnNullable ? "nullable" :
              (m_nullable == ResultSetMetaData.columnNoNulls ?  "noNulls" : "unknown");
      return "BindingInfo{" +
              "columnName='" + m_columnName + '\'' +
              ", columnTypeName='" + m_columnTypeName + '\'' +
              ", columnLabel='" + m_columnLabel + '\'' +
              ", columnType=" + m_columnType +
              ", precision=" + m_precision +
              ", scale=" + m_scale +
              ", columnDisplaySize=" + m_columnDisplaySize +
              ", protobufType=" + m_protobufType.toString() +
              ", nullable=" + strNullable +
              '}';
    }
  }

  // Now build the column map.
  void bindColumns() throws SQLException {
    BindingContext context = BindingContext.builder()
            .setBindTimestampTZToDateTime(m_bindTimestampTZToDateTime)
            .setBindTimestampTZFromTypename(m_bindTimestampTZFromTypename)
            .setBindSpatialAsBigQueryCustom(m_bindSpatialAsBigQueryCustom)
            .build();
    for (int i = 1; i <= m_numColumns; ++i) {
      Binding binding = new Binding(m_metadata, i, context);
      LOGGER.info(binding.toString());
      m_pbtypes.add(binding.m_protobufType);
    }
  }

  public ProtobufJDBCResultSet() {
    m_builder = new BlockBuilder();
  }

  // resultset: The resultset to read from.
  // trimPadding: Whether to trim the padding of strings.
  public ProtobufJDBCResultSet(ResultSet resultset, ISerializedResultSet.Format format, Optional<Statement> statement,
                        int blockCapacity,
                        boolean trimCharPadding,
                        boolean trimStringPadding,
                        boolean bindTimestampTZFromTypename,
                        boolean convertWKBHexString,
                        boolean ignoreMetadataNullability,
                        boolean bindTimestampTZToDateTime,
                        boolean bindSpatialAsBigQueryCustom
                        ) throws SQLException {
    m_resultset = resultset;
    m_format = format;
    m_builder = new BlockBuilder();
    m_trimCharPadding = trimCharPadding;
    m_trimStringPadding = trimStringPadding;
    m_bindTimestampTZFromTypename = bindTimestampTZFromTypename;
    m_bindTimestampTZToDateTime = bindTimestampTZToDateTime;
    m_bindSpatialAsBigQueryCustom = bindSpatialAsBigQueryCustom;
    // When a statement is given, close() closes the statement instead of the result set directly.
    if (statement.isPresent()) {
      m_statement = statement.get();
    }
    m_pbtypes = new ArrayList<>();
    m_blockCapacity = blockCapacity;
    m_hasMoreData = true;
    m_largeValueSerializer = null;
    m_largeValueColumn = 0;
    m_lastRowStatus = DataStream.Row.RowStatus.FULL;
    m_lastValueStatus = DataStream.LargeValue.ValueStatus.FULL;
    m_convertWKBHexString = convertWKBHexString;
    m_ignoreMetadataNullability = ignoreMetadataNullability;
    // On metadata or binding failure, the statement or result set is closed before rethrowing, so
    // a failed constructor does not leave them open.
    try {
      m_metadata = resultset.getMetaData();
      m_numColumns = m_metadata.getColumnCount();
      bindColumns();
    } catch (SQLException e) {
      try {
        close();
      } catch (Exception ignored) {}
      // re-throwing the exception
      throw e;
    }
  }

  // resultset: The resultset to read from.
  // trimPadding: Whether to trim the padding of strings.
  ProtobufJDBCResultSet(ResultSet resultset, ISerializedResultSet.Format format, boolean trimCharPadding) throws SQLException {
    this(resultset, format, Optional.empty(), getDefaultBlockCapacity(), trimCharPadding, false, false, false, false, false, false);
  }

  // resultset: The resultset to read from.
  // trimPadding: Whether to trim the padding of strings.
  ProtobufJDBCResultSet(ResultSet resultset, boolean trimCharPadding) throws SQLException {
    this(resultset, ISerializedResultSet.Format.Binary, trimCharPadding);
  }

  /**
   * The buffer is cleared before writing and flipped after, so the caller reads from position 0 up
   * to the written length.
   */
  private void writeBlock(ByteBuffer buffer) throws Exception {
    buffer.clear();
    if (m_format.equals(ISerializedResultSet.Format.Text)) {
      writeTextBlock(m_block, buffer);
    } else {
      writeBinaryBlock(m_block, buffer);
    }
    buffer.flip();

    // Clean up the block. Note this is correct when both text and binary are requested because
    // flushing the protobuf to a string and flushing the protobuf to coded stream are
    // independent of each other and do not depend on the state of the protobuf being flushed to avoid
    // any mutation of the protobuf by the call to build() or something similar.
    m_block = null;
  }

  // Output the current block as textual protocol buffers.
  static void writeTextBlock(DataStream.Block block, ByteBuffer buffer) {
    buffer.put(textBlockBytes(block));
  }

  // Text blocks end with an endblock line so a reader can split the concatenated text.
  static byte[] textBlockBytes(DataStream.Block block) {
    return (TextFormat.printToString(block) + "endblock\n").getBytes(Charset.forName("UTF-8"));
  }

  // Output the current block as length-delimited binary protocol buffers.
  static void writeBinaryBlock(DataStream.Block block, ByteBuffer buffer) throws Exception {
    CodedOutputStream output =  CodedOutputStream.newInstance(buffer);
    // Binary framing writes a little-endian fixed 32-bit length followed by the block bytes.
    output.writeFixed32NoTag(block.getSerializedSize());
    block.writeTo(output);
    output.flush();
  }

  /**
   * Row path. If the previous call left a row split across blocks, this call emits exactly one
   * continuation row and nothing else. Otherwise it adds rows until the row count cap, the size
   * cap or the end of data is reached. A row that becomes PARTIAL ends the block early so its
   * remainder can start the next block.
   */
  private  int fetchRows() throws  Exception {
    if ((m_resultset == null) || !m_hasMoreData) {
      return 0;
    }
    // If the previous row was a partial row, finish it up.
    // If the value was partial, finish that up.
    if (m_lastRowStatus == DataStream.Row.RowStatus.PARTIAL) {
      if (m_lastValueStatus != DataStream.LargeValue.ValueStatus.LAST) {
        m_lastRowStatus = addPartialLargeValueRow(m_builder);
      }
      else {
        m_lastRowStatus = addLastRowRemainingValues(m_builder);
      }
      // We returned one row.
      return 1;
    }

    // Get the last rows if no partial row before
    int rowCount = 0;
    // The size check happens before each row, so a block can exceed the size cap by up to one row.
    // A large split value is the exception, because addLargeValue sizes chunks to the remaining
    // space.
    while ((rowCount < m_blockCapacity)
            && (m_builder.getEstimatedSize() < getBlockSizeBytesMax())
            && m_hasMoreData) {
      // m_hasMoreData becomes false only when next() returns false, so the call that hits the end
      // may still return earlier rows.
      m_hasMoreData = m_resultset.next();
      if (m_hasMoreData) {
        m_lastRowStatus = addRow(m_builder);
        ++rowCount;
        if (m_lastRowStatus == DataStream.Row.RowStatus.PARTIAL) {
          break;
        }
      }
    }
    return rowCount;
  }

   /**
    * Arrow path. Each call emits at most one Arrow batch as a single row of bytes in the block.
    * The first batch carries the stream schema, and the last batch is followed by an end-of-stream
    * marker. Returns the number of batches added, 0 or 1.
    */
   private int fetchArrow() throws  Exception {
     int arrowCount = 0;
     if ((m_resultset == null) || !m_hasMoreData) {
       return arrowCount;
     }
     try {
       // The iterator is built lazily on the first call and reused until the result set is
       // exhausted. It is reset to null on exhaustion or on any error.
       if (m_arrowVectorIterator == null) {
         RootAllocator allocator = m_arrowAllocator = new RootAllocator(ARROW_MEMORY);
         int rowCount = getRowCount();
         // Vector roots are reused between batches, so each batch must be fully serialized before
         // the next call to next(). With UNNECESSARY rounding, a decimal that needs rounding fails
         // instead of being silently altered.
         JdbcToArrowConfig config = new JdbcToArrowConfigBuilder(allocator, m_utc)
                 .setReuseVectorSchemaRoot(true)
                 .setBigDecimalRoundingMode(RoundingMode.UNNECESSARY)
                 .setTargetBatchSize(rowCount)
                 .setJdbcToArrowTypeConverter(
                   (JdbcFieldInfo jdbcFieldInfo) -> {
                     // Integers of every width widen to signed 64-bit, and floating and decimal
                     // types become double. This matches the LONG and DOUBLE values the protobuf
                     // path emits.
                     switch(jdbcFieldInfo.getJdbcType()) {
                       case Types.INTEGER:
                       case Types.BIGINT:
                       case Types.TINYINT:
                       case Types.SMALLINT:
                         return new ArrowType.Int(64, true);
                       case Types.FLOAT:
                       case Types.REAL:
                         return new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE);
                       case Types.DOUBLE:
                       case Types.DECIMAL:
                       case Types.NUMERIC:
                         return new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE);
                       // These codes map to double only when the driver's type name matches
                       // exactly. Any other type name falls through to the library's default
                       // mapping.
                       case 100 : {
                         String typeName = jdbcFieldInfo.getTypeName();
                         if (typeName != null && typeName.equals("BINARY_FLOAT"))
                           return new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE);
                         break;
                       }
                       case 101 : {
                         String typeName = jdbcFieldInfo.getTypeName();
                         if (typeName != null && typeName.equals("BINARY_DOUBLE"))
                           return new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE);
                         break;
                       }
                     }
                     // Columns the library cannot map fall back to the Arrow type that matches the
                     // protobuf type bound for that column. Column indexes are 1-based, hence the
                     // -1.
                     try {
                       return JdbcToArrowUtils.getArrowTypeFromJdbcType(jdbcFieldInfo, m_utc);
                     } catch (UnsupportedOperationException ex) {
                       // if mapping isn't defined in JdbcToArrowUtils, use set protobuf types so this doesn't fail on oracle Date types, etc.
                       ArrowType.PrimitiveType type;
                       switch (m_pbtypes.get(jdbcFieldInfo.getColumn() - 1)) {
                         case BOOL: type = new ArrowType.Bool(); break;
                         case STRING:
                         case CHAR: type = new ArrowType.Utf8(); break;
                         case LONG: type = new ArrowType.Int(64, true); break;
                         case DECIMAL:
                         case DOUBLE: type = new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE); break;
                         case TIMESTAMP:
                         case TIMESTAMP_TZ: type = new ArrowType.Timestamp(TimeUnit.MILLISECOND, null); break;
                         case DATE: type = new ArrowType.Date(DateUnit.DAY); break;
                         case TIME:
                         case TIME_TZ: type = new ArrowType.Time(TimeUnit.MILLISECOND, 32); break;

                         case BIGQUERY_GEOGRAPHY:
                         case ORACLE_SPATIAL:
                         case WKB:
                         case SQLSERVER_SPATIAL:
                         case GEOJSON:
                             type = new ArrowType.Binary(); break;
                         case UNKNOWN: type = new ArrowType.Null(); break;
                         // Every ProtobufType value is handled above, so this is reached only if a
                         // new enum value is added without a mapping here.
                         default: throw new IncompatibleClassChangeError();
                       }
                       return type;
                     }
                   }
                 )
                 .build();
         m_arrowVectorIterator = JdbcToArrow.sqlToArrowVectorIterator(m_resultset, config);
         m_arrowSchemaWritten = false;
       }
       if (m_arrowVectorIterator.hasNext()) {
         VectorSchemaRoot root = m_arrowVectorIterator.next();
         ByteArrayOutputStream out = new ByteArrayOutputStream(ARROW_MEMORY);
         WritableByteChannel channel = Channels.newChannel(out);

         // create schema
         if (!m_arrowSchemaWritten) {
           VectorSchemaRoot newRoot = null;
           // With trimming on, STRING or CHAR fields are tagged fixed_length in the field metadata
           // instead of having their values trimmed. The vectors are shared with the original
           // root, so no data is copied.
           if (m_trimStringPadding || m_trimCharPadding) {
             List<Field> updatedFields = new ArrayList<>();
             List<FieldVector> originalVectors = root.getFieldVectors();
             int i = 0;
             for (FieldVector vector : originalVectors) {
               Field field = vector.getField();
               Field updatedField = field;

               // Relies on Arrow field order matching m_pbtypes order, one vector per result set
               // column.
               boolean trimString = m_trimStringPadding && (m_pbtypes.get(i) == ProtobufType.STRING);
               boolean trimChar = m_trimCharPadding && (m_pbtypes.get(i) == ProtobufType.CHAR);
               if (trimString || trimChar) {
                 Map<String, String> metadata = new HashMap<>(field.getMetadata());
                 metadata.put("tableau.string_type", "fixed_length");
                 updatedField = new Field(field.getName(), new FieldType(field.isNullable(), field.getType(), field.getDictionary(), metadata), field.getChildren());
               }
               updatedFields.add(updatedField);
               i++;
             }
             Schema updatedSchema = new Schema(updatedFields);
             newRoot = new VectorSchemaRoot(updatedSchema, originalVectors, root.getRowCount());
           }
           ArrowStreamWriter writer = new ArrowStreamWriter(newRoot != null ? newRoot : root, null, channel);
           writer.start();
           writer.writeBatch();

           // If the first batch is also the last, the writer's end() closes the stream, so no
           // separate end-of-stream marker is written.
           if (!m_arrowVectorIterator.hasNext()) {
             writer.end();
           }
           m_arrowSchemaWritten = true;
         }
         else {
           // write batch
           final VectorUnloader unloader = new VectorUnloader(root);
           try (ArrowRecordBatch batch = unloader.getRecordBatch()) {
             MessageSerializer.serialize(new WriteChannel(channel), batch);
           }

           // add EOS
           if (!m_arrowVectorIterator.hasNext()) {
             addEOSToken(out);
           }
         }

         // close the don't need objects
         root = null;
         byte[] arrowBytes = out.toByteArray();
         out = null;

         // An empty serialization is treated as end of data, and the iterator is closed.
         if (0 < arrowBytes.length) {
           // add arrow data
           m_builder.addBytesToArrow(ByteString.copyFrom(arrowBytes));
           m_builder.next(true);
           ++arrowCount;
         } else {
           // no more data exiting
           closeArrow();
           m_hasMoreData = false;
         }
       } else {
         // if arrow iterator exits then close it
         closeArrow();
         m_hasMoreData = false;
       }
     } catch (Exception e) {
       LOGGER.error("Failed while fetching data from ResultSet: {}\n", e.getMessage());
       // if there was any error then close any iterator that exists
       closeArrow();
       // don't attempt to read any more data
       m_hasMoreData = false;
       throw e;
     }
     return arrowCount;
   }

   /**
    * Estimates how many rows fit in ARROW_MEMORY_EST bytes, using a fixed bit width per column
    * type. The result is the Arrow target batch size.
    */
   private int getRowCount() {
     // optimistic bit count per row starts with 1 for boolean NULL value bit
     int estimatedRowBits = 1;
     for(ProtobufType pbtype : m_pbtypes) {
       switch (pbtype) {
         case BOOL: estimatedRowBits += 2; break;
         case STRING:
         case CHAR: estimatedRowBits += 321; break;
         case LONG:
         case DOUBLE:
         case DECIMAL:
         case TIMESTAMP:
         case TIMESTAMP_TZ:
         case DATE:
         case TIME:
         case TIME_TZ:
         case ORACLE_SPATIAL:
         case WKB:
         case SQLSERVER_SPATIAL:
         case BIGQUERY_GEOGRAPHY:
         case GEOJSON:
         case UNKNOWN:
         default: estimatedRowBits += 65; break;
       }
     }
     // Bits are rounded up to whole bytes per row. With the defaults, one STRING and one LONG
     // column give 1+321+65 = 387 bits, or 49 bytes, so 4194304/49 = 85598 rows. That is then
     // capped to 16384.
     int estimatedRowsPerBuffer = ARROW_MEMORY_EST / ((estimatedRowBits + 7)/8);
     // Clamped to at least 1 so a very wide row never yields a zero batch size, and to at most
     // ARROW_COUNT.
     return Math.min(ARROW_COUNT, Math.max(1, estimatedRowsPerBuffer));
   }

   /**
    * Writes the Arrow stream end marker: a 4-byte -1 continuation value followed by a 4-byte zero
    * length.
    */
   private void addEOSToken(ByteArrayOutputStream out) throws Exception {
      byte [] eosBuf = new byte[4];
      MessageSerializer.intToBytes(-1, eosBuf);
      out.write(eosBuf);
      MessageSerializer.intToBytes(0, eosBuf);
      out.write(eosBuf);
   }

  // Get max block size. If not set then default target is used.
  public int getBlockSizeBytesMax() {
    if (m_blockSizeBytesMax != -1) {
      return m_blockSizeBytesMax;
    }

    // Return the default target block size if the blockSizeBytesMax hasn't been set.
    return 2097152;
  }

  // Set max block size. If not set then default target is used.
  public void setBlockSizeBytesMax(int maxBlockSize) {
    m_blockSizeBytesMax = maxBlockSize;
  }

  /**
   * Emits the next chunk of the current large value, sized to the space left in the block. When
   * the block is already at or over the cap, at least 1 byte is requested so progress is still
   * made. The status is FULL when the whole value fits in a first chunk, PARTIAL while more bytes
   * remain, and LAST for the final chunk of a split value.
   */
  private DataStream.LargeValue.ValueStatus addLargeValue(IDataValueSink sink, boolean firstTime) throws Exception {
    if (null == m_largeValueSerializer) {
      throw new IllegalStateException("ILargeValueSerializer can't be null");
    }

    int currentSize = m_builder.getEstimatedSize();
    int maxSize = getBlockSizeBytesMax();
    // Example: with the default cap of 2097152 bytes and 2000000 already used, 97152 bytes are
    // requested.
    int availableSize = currentSize < maxSize ? maxSize - currentSize : 1;
    byte [] buf = m_largeValueSerializer.next(availableSize);
    boolean needsSplitting = m_largeValueSerializer.hasNext();
    DataStream.LargeValue.ValueStatus status = needsSplitting ? DataStream.LargeValue.ValueStatus.PARTIAL :
      (firstTime ? DataStream.LargeValue.ValueStatus.FULL : DataStream.LargeValue.ValueStatus.LAST);
    // The serializer is released only on LAST. FULL is released by the caller in addValue, and
    // PARTIAL keeps it for the next block.
    if (status == DataStream.LargeValue.ValueStatus.LAST) {
      m_largeValueSerializer.close();
      m_largeValueSerializer = null;
    }
    sink.addLargeValue(ByteString.copyFrom(buf), status);
    return status;
      }

  @Override
  public DataStream.Block nextBlockImpl(boolean useArrowFormat) throws  Exception {
    if (useArrowFormat) {
      fetchArrow();
    }
    else {
      fetchRows();
    }
    int estimatedSize =   m_builder.getEstimatedSize();
    DataStream.Block block  = m_builder.getBlock();
    if(LOGGER.isTraceEnabled()) {
      int serializedSize = block.getSerializedSize();
      LOGGER.trace("Created tuples block of size {}, estimated size {}.", (Integer)serializedSize, (Integer)estimatedSize);
    }
    return block;
  }

  // Fill the given buffer with protocol buffers representing tuples.
  // Note the current requirement that blocks map the set of tuples from a call to next().
  // Returns NO_MORE_BLOCKS if there are no more blocks to read.
  // Returns SUCCESS if the block was successfully written to the buffer.
  // Otherwise returns the required buffer capacity to hold the tuples for the current block.
  // Implements ISerializedResultSet
  public int nextBlock(ByteBuffer buffer) throws  Exception {
    // If we have a non-empty block availble, use it, otherwise fetch
    // another.
    if (null == m_block) {
      int i = fetchRows();

      // No rows retrieved so return the END of BLOCKS
      if (i == 0) {
        return NO_MORE_BLOCKS;
      }
      m_block = m_builder.getBlock();
    }

    // Check that there is sufficient space in the buffer.
    int len = m_format.equals(ISerializedResultSet.Format.Text)
        ? textBlockBytes(m_block).length
        : m_block.getSerializedSize();
    // Binary framing puts a fixed 4-byte length before the block. The Text format is sized from its
    // printed output.
    int required = len + 4; // includes the fixed 32 bit size prepending the block.
    if (buffer.capacity() < required) {
      LOGGER.debug(MessageFormat.format("ProtobufColumnResultSet: Not enough space in buffer. Space required: {0}. Remaining: {1}.", (Object)required, (Object)buffer.capacity()));
      return required;
    }

    writeBlock(buffer);
    return SUCCESS;
  }

  // Implements ISerializedResultSet
  public boolean hasMoreData() {
    return m_hasMoreData;
  }

  // Start a partial row with the previous large value completion if any.
  private DataStream.Row.RowStatus addPartialLargeValueRow(IDataValueSink sink) throws Exception
  {
    for (int i = 1;i < m_largeValueColumn; ++i) {
      sink.addNull(); // Pad the out colums with nulls.
    }
    m_lastValueStatus =  addLargeValue(sink, false);
    for (int i = m_largeValueColumn + 1; i <= m_numColumns; ++i) {
      sink.addNull();
    }
    DataStream.Row.RowStatus rowStatus = DataStream.Row.RowStatus.PARTIAL;
    sink.setStatus(rowStatus);
    sink.next(false);
    return rowStatus;
  }

  // Start the last row with the previous large value completion if any.
  private DataStream.Row.RowStatus addLastRowRemainingValues(IDataValueSink sink) throws Exception {
    for (int i = 1; i <= m_largeValueColumn; ++i) {
      sink.addNull();
    }
    boolean anotherLargeValueNeedsSplitting = false;
    for (int i = m_largeValueColumn + 1;i <= m_numColumns; ++i) {
      m_lastValueStatus =  addValue(sink, i);
      if (m_lastValueStatus != DataStream.LargeValue.ValueStatus.FULL) {
        anotherLargeValueNeedsSplitting = true;
        m_largeValueColumn = i;
        break;
      }
    }
    if (anotherLargeValueNeedsSplitting) {
      for(int i = m_largeValueColumn + 1; i <= m_numColumns; ++i) {
        sink.addNull();
      }
    }
    else {
      // Resetting to 0 marks that no split is in progress.
      m_largeValueColumn = 0;
    }
    DataStream.Row.RowStatus rowStatus = anotherLargeValueNeedsSplitting ? DataStream.Row.RowStatus.PARTIAL : DataStream.Row.RowStatus.LAST;
    sink.setStatus(rowStatus);
    sink.next(false);
    return rowStatus;
  }

  // Adds a row in the block.
  private DataStream.Row.RowStatus addRow(IDataValueSink sink) throws Exception {
    boolean largeValueNeedsSplitting = false;
    for (int i = 1; i <= m_numColumns; ++i) {
      m_lastValueStatus =  addValue(sink, i);
      if (m_lastValueStatus != DataStream.LargeValue.ValueStatus.FULL) {
        largeValueNeedsSplitting = true;
        m_largeValueColumn = i;
        break;
      }
    }
    if (largeValueNeedsSplitting) {
      for(int i = m_largeValueColumn + 1; i <= m_numColumns; ++i) {
        sink.addNull();
      }
    }
    DataStream.Row.RowStatus rowStatus = largeValueNeedsSplitting ? DataStream.Row.RowStatus.PARTIAL : DataStream.Row.RowStatus.FULL;
    sink.setStatus(rowStatus);
    sink.next(false);
    return rowStatus;
  }


  // Adds a column value to the block, adding a null value if the column value is null.
  private DataStream.LargeValue.ValueStatus addValue(IDataValueSink sink, int colIndex) throws  Exception {
    ProtobufType type = m_pbtypes.get(colIndex - 1);
    DataStream.LargeValue.ValueStatus status = DataStream.LargeValue.ValueStatus.FULL;
    switch (type) {
      case BOOL:
        boolean b = m_resultset.getBoolean(colIndex);
        if (m_resultset.wasNull()) {
          sink.addNull();
        } else {
          sink.addBoolean(b);
        }
        break;
      case STRING:
        String s = m_resultset.getString(colIndex);
        if (m_resultset.wasNull()) {
          sink.addNull();
        } else {
          if (m_trimStringPadding) {
            s = stripTrailing(s);
          }
          ByteString byteString = ByteString.copyFrom(s, "UTF-8");
          sink.addByteString(byteString);
        }
        break;
      case CHAR:
        String charOfN = m_resultset.getString(colIndex);
        if (m_resultset.wasNull()) {
          sink.addNull();
        } else {
          if (m_trimCharPadding) {
            charOfN = stripTrailing(charOfN);
          }
          ByteString byteString = ByteString.copyFrom(charOfN, "UTF-8");
          sink.addByteString(byteString);
        }
        break;
      case LONG:
        long l = m_resultset.getLong(colIndex);
        if (m_resultset.wasNull()) {
          sink.addNull();
        } else {
          sink.addLong(l);
        }
        break;
      case DOUBLE:
        double d = m_resultset.getDouble(colIndex);
        // NaN is sent as null as well as SQL NULL.
        if (m_resultset.wasNull() || Double.isNaN(d)) {
          sink.addNull();
        } else {
          sink.addDouble(d);
        }
        break;
      case TIMESTAMP:
        Timestamp ts = m_resultset.getTimestamp(colIndex, m_utc);
        if (m_resultset.wasNull()) {
          sink.addNull();
        } else {
          sink.addTimestamp(ts);
        }
        break;
      case TIMESTAMP_TZ:
        Timestamp ts1 = m_resultset.getTimestamp(colIndex, m_utc);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sdf.setTimeZone(m_utc.getTimeZone());
        if (m_resultset.wasNull()) {
          sink.addNull();
        } else {
          sink.addString(sdf.format(ts1));
        }
        break;
      case DATE:
        Date date = m_resultset.getDate(colIndex, m_utc);
        if (m_resultset.wasNull()) {
          sink.addNull();
        } else {
          sink.addDate(date);
        }
        break;
      case TIME:
      case TIME_TZ:
        // This is a bit questionable. There may be a difference between joda local and utc times.
        // For now we support tz and argout the value with the local time.
        Time t = m_resultset.getTime(colIndex);
        if (m_resultset.wasNull()) {
          sink.addNull();
        } else {
          sink.addTime(t);
        }
        break;
      case DECIMAL:
        // getObject is used to detect a NaN Double before getBigDecimal, which cannot represent
        // NaN.
        Object object = m_resultset.getObject(colIndex);
        if (m_resultset.wasNull()) {
          sink.addNull();
        }
        else if(object instanceof Double && Double.isNaN((Double)object)){
          sink.addNull();
        } else {
          BigDecimal bd = m_resultset.getBigDecimal(colIndex);
          int scale = bd.scale();
          int precision = bd.precision();
          // Integers of up to 18 digits always fit in a long, for example 123456789012345678.
          // Anything with a fractional scale or more digits is sent as a double.
          if (scale == 0 && precision <= 18) {
            sink.addLong(bd.longValue());
          } else {
            sink.addDouble(bd.doubleValue());
          }
        }
        break;
      case ORACLE_SPATIAL:
        // Interpret all oracle.sql.STRUCT objects as ORACLE_SPATIAL.
        // We implicitly trust the driver to return only spatial info.
        Object obj = m_resultset.getObject(colIndex);
        if (m_resultset.wasNull()) {
          sink.addNull();
        } else {
          // Unlike the stream cases, the serializer is not closed on FULL here, only dropped.
          m_largeValueSerializer = LargeValueSerializerFactory.newInstance(obj);
          status = addLargeValue(sink, true);
          if (status == DataStream.LargeValue.ValueStatus.FULL) {
            m_largeValueSerializer = null;
          }
        }
        break;
      case WKB:
      case SQLSERVER_SPATIAL:
        // Interpret all byte streams as WKB.
        // We implicitly trust the driver to return only WKB.
        InputStream stream = m_resultset.getBinaryStream(colIndex);
        if (m_resultset.wasNull()) {
          sink.addNull();
        } else {
          m_largeValueSerializer = new InputStreamSerializerAdapter(stream, m_convertWKBHexString);
          status = addLargeValue(sink, true);
          if (status == DataStream.LargeValue.ValueStatus.FULL) {
            m_largeValueSerializer.close();
            m_largeValueSerializer = null;
          }
        }
        break;
      case GEOJSON:
        // Interpret all byte streams as GEOJSON, just move the bytes and trust other side of bridge to handle it.
        InputStream geoJSONstream = m_resultset.getBinaryStream(colIndex);
        if (m_resultset.wasNull()) {
          sink.addNull();
        } else {
          m_largeValueSerializer = new InputStreamSerializerAdapter(geoJSONstream, false);
          status = addLargeValue(sink, true);
          if (status == DataStream.LargeValue.ValueStatus.FULL) {
            m_largeValueSerializer.close();
            m_largeValueSerializer = null;
          }
        }
        break;
      case BIGQUERY_GEOGRAPHY:
        // Without the custom binding, geography is sent as a plain string. With it, the WKT text
        // is streamed as a large value so it can be split across blocks.
        if(!m_bindSpatialAsBigQueryCustom){
          String geographyStr = m_resultset.getString(colIndex);
          if (m_resultset.wasNull()) {
            sink.addNull();
          } else {
            if (m_trimStringPadding) {
              geographyStr = stripTrailing(geographyStr);
            }
            ByteString byteString = ByteString.copyFrom(geographyStr, "UTF-8");
            sink.addByteString(byteString);
          }
        }else{
          String geographyWkt = m_resultset.getString(colIndex);
          boolean isNull = m_resultset.wasNull();
          if (isNull) {
            sink.addNull();
          }else{
            InputStream wktStream = new ByteArrayInputStream(geographyWkt.getBytes("UTF-8"));
            m_largeValueSerializer = new InputStreamSerializerAdapter(wktStream, false);
            status = addLargeValue(sink, true);
            if (status == DataStream.LargeValue.ValueStatus.FULL) {
              m_largeValueSerializer.close();
              m_largeValueSerializer = null;
            }
          }
        }
        break;

      default:
        throw new RuntimeException("Unexpected type.");
    }
    return status;
  }

  /**
   * Removes only trailing ASCII spaces. Tabs and other whitespace are kept. An all-space string
   * becomes empty.
   */
  String stripTrailing(String str) {
    int len = str.length();
    while (len > 0 && str.charAt(len - 1) == ' ') {
      len--;
    }
    return str.substring(0, len);
  }

  /**
   * Returns the Integer value of the specified env var. If there is no value or NumberFormatException is
   * thrown, then the default is returned
   *
   * @param envVar the env var to query
   * @param defaultValue the default to return
   */
  private static int getValFromEnv(final String envVar, final int defaultValue) {
    // An unset, empty or non-integer variable yields the default. Negative or zero values are
    // returned as given.
    String envValue = System.getenv(envVar);
    if (StringUtils.isEmpty(envValue)) {
      return defaultValue;
    }

    try {
      return Integer.parseInt(envValue);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  // Implements IResultSet
  @Override
  public ProtobufMetadata.MetadataMessage getProtobufMetadata() throws  Exception
  {
    BindingContext context = BindingContext.builder()
            .setBindTimestampTZToDateTime(m_bindTimestampTZToDateTime)
            .setBindTimestampTZFromTypename(m_bindTimestampTZFromTypename)
            .setBindSpatialAsBigQueryCustom(m_bindSpatialAsBigQueryCustom)
            .build();

    return JDBCMetadataRecord.toProtobuf(JDBCMetadataRecord.makeJDBCMetadataRecords(m_metadata, m_ignoreMetadataNullability), context);
  }

  // Implements IResultSet
  @Override
  public void close() throws Exception {
    // The statement and the result set are never both closed here. Closing a statement closes its
    // result set under JDBC.
    if (m_arrowVectorIterator != null) {
      m_arrowVectorIterator.close();
      m_arrowVectorIterator = null;
    }
    if (m_statement != null) {
      m_statement.close();
    } else if (m_resultset != null) {
      m_resultset.close();
    }
    if (m_largeValueSerializer != null) {
      m_largeValueSerializer.close();
    }
    closeArrow();
  }

  // Closes the Arrow iterator, if any, and then its allocator.
  private void closeArrow() {
    if (m_arrowVectorIterator != null) {
      m_arrowVectorIterator.close();
      m_arrowVectorIterator = null;
    }
    if (m_arrowAllocator != null) {
      m_arrowAllocator.close();
      m_arrowAllocator = null;
    }
  }
}
