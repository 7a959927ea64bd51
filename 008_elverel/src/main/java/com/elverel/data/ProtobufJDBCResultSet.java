/*
 * Streams the rows of a JDBC ResultSet into protobuf Block messages, either value by value through
 * BlockBuilder or as Arrow IPC stream chunks appended to the same builder. The constructor reads
 * the metadata and binds each column to a ProtobufType in m_pbtypes. That list then drives value
 * conversion in addValue, the Arrow type choice in fetchArrow and NaN nulling. Spatial and other
 * streamed values that overflow the block byte budget are split across successive PARTIAL rows,
 * and m_largeValueColumn, m_lastRowStatus and m_lastValueStatus let the next fetch resume on the
 * same cursor row. close releases the statement or result set, any open serializer and the Arrow
 * iterator and allocator.
 */
package com.elverel.data;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.TextFormat;
import com.elverel.data.generated.DataStream.Block;
import com.elverel.data.generated.DataStream.LargeValue.ValueStatus;
import com.elverel.data.generated.DataStream.Row.RowStatus;
import com.elverel.data.generated.ProtobufMetadata.MetadataMessage;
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
import org.apache.arrow.adapter.jdbc.JdbcToArrow;
import org.apache.arrow.adapter.jdbc.JdbcToArrowConfig;
import org.apache.arrow.adapter.jdbc.JdbcToArrowConfigBuilder;
import org.apache.arrow.adapter.jdbc.JdbcToArrowUtils;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float4Vector;
import org.apache.arrow.vector.Float8Vector;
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

public class ProtobufJDBCResultSet extends ProtobufResultSet implements ISerializedResultSet {
	private static final Logger LOGGER = LoggerFactory.getLogger(ProtobufJDBCResultSet.class);

	/**
	 * Return codes of nextBlock; any positive return is instead the buffer size the pending block
	 * needs.
	 */
	public static final int NO_MORE_BLOCKS = -1;
	public static final int SUCCESS = 0;

	/**
	 * UTC calendar shared by the timestamp and date getters, the Arrow config and the TIMESTAMP_TZ
	 * formatter, so those values are read and rendered in UTC.
	 */
	private final Calendar m_utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

	/**
	 * Read once at class load: 33554432 bytes (32 MiB) allocator limit, 4194304 bytes (4 MiB)
	 * per-batch estimate budget and 16384 rows per batch unless the environment overrides them.
	 */
	private static final int ARROW_MEMORY = getValFromEnv("ARROW_ROOT_ALLOCATOR_MEMORY", 33554432);
	private static final int ARROW_MEMORY_EST = getValFromEnv("ARROW_MEMORY_EST", 4194304);
	private static final int ARROW_COUNT = getValFromEnv("ARROW_ALLOCATOR_ROW_COUNT", 16384);

	ResultSet m_resultset;
	ResultSetMetaData m_metadata;
	int m_numColumns;
	Statement m_statement;
	/**
	 * One entry per column in JDBC order, so column index c is at c - 1; bindColumns fills it and
	 * never stores UNKNOWN.
	 */
	List<ProtobufType> m_pbtypes;
	ISerializedResultSet.Format m_format;
	/**
	 * Block waiting to be copied out by nextBlock; it is kept when the caller's buffer is too
	 * small, so a retry writes the same block instead of fetching new rows.
	 */
	Block m_block;
	/**
	 * Shared by both fetch paths; its size estimate caps fetchRows and sets the chunk size for
	 * split large values.
	 */
	BlockBuilder m_builder = new BlockBuilder();
	/**
	 * Created lazily by the first fetchArrow and released together by closeArrow.
	 */
	ArrowVectorIterator m_arrowVectorIterator;
	RootAllocator m_arrowAllocator;

	boolean m_trimCharPadding;
	boolean m_trimStringPadding;
	boolean m_convertWKBHexString;
	boolean m_ignoreMetadataNullability;
	boolean m_bindTimestampTZFromTypename;
	boolean m_bindTimestampTZToDateTime;
	boolean m_optimizeTimestampTZForPostgresExtract;
	boolean m_bindSpatialAsBigQueryCustom;
	int m_blockCapacity;
	/**
	 * Cleared once ResultSet.next returns false or Arrow iteration ends or fails; fetch methods
	 * then add nothing.
	 */
	boolean m_hasMoreData;
	/**
	 * Non-null only while a streamed value is still being split across rows.
	 */
	ILargeValueSerializer m_largeValueSerializer;
	/**
	 * 1-based column of the value being split, or 0 when no row is pending.
	 */
	int m_largeValueColumn;
	RowStatus m_lastRowStatus;
	ValueStatus m_lastValueStatus;
	/**
	 * -1 selects the 2 MiB default in getBlockSizeBytesMax.
	 */
	int m_blockSizeBytesMax = -1;
	/**
	 * True once the Arrow schema header has been emitted for the current iterator; later batches
	 * are written as bare record batch messages.
	 */
	boolean m_arrowSchemaWritten = false;

	public ProtobufJDBCResultSet(ResultSet resultset, ISerializedResultSet.Format format, Optional<Statement> statement, int blockCapacity, boolean trimCharPadding, boolean trimStringPadding,
			boolean bindTimestampTZFromTypename, boolean convertWKBHexString, boolean ignoreMetadataNullability, boolean bindTimestampTZToDateTime,
			boolean bindSpatialAsBigQueryCustom, boolean optimizeTimestampTZForPostgresExtract) throws SQLException {
		m_resultset = resultset;
		m_format = format;
		m_trimCharPadding = trimCharPadding;
		m_trimStringPadding = trimStringPadding;
		m_bindTimestampTZFromTypename = bindTimestampTZFromTypename;
		m_bindTimestampTZToDateTime = bindTimestampTZToDateTime;
		m_optimizeTimestampTZForPostgresExtract = optimizeTimestampTZForPostgresExtract;
		m_bindSpatialAsBigQueryCustom = bindSpatialAsBigQueryCustom;
		// With a statement, close closes the statement rather than the result set directly.
		if (statement.isPresent()) {
			m_statement = statement.get();
		}
		m_pbtypes = new ArrayList<ProtobufType>();
		m_blockCapacity = blockCapacity;
		// Starts true so the first fetch calls next on the cursor.
		m_hasMoreData = true;
		m_largeValueSerializer = null;
		m_largeValueColumn = 0;
		// FULL makes the first fetchRows take the normal row loop rather than the resume path.
		m_lastRowStatus = RowStatus.FULL;
		m_lastValueStatus = ValueStatus.FULL;
		m_convertWKBHexString = convertWKBHexString;
		m_ignoreMetadataNullability = ignoreMetadataNullability;

		// If metadata or binding fails, resources are released and the original SQLException is
		// rethrown; a failure inside close is swallowed so it cannot mask that exception.
		try {
			m_metadata = resultset.getMetaData();
			m_numColumns = m_metadata.getColumnCount();
			bindColumns();
		} catch (SQLException e) {
			try {
				this.close();
			} catch (Exception x) {
			}
			throw e;
		}
	}

	/**
	 * Snapshot of one column's metadata plus the protobuf type chosen for it; null name, label and
	 * type name become empty strings.
	 */
	static class Binding {
		final String m_columnName, m_columnTypeName, m_columnLabel;
		final int m_columnType, m_precision, m_scale, m_columnDisplaySize, m_nullable;
		final ProtobufType m_protobufType;

		Binding(ResultSetMetaData metadata, int index, BindingContext context) throws SQLException {
			m_columnName = StringUtils.defaultString(metadata.getColumnName(index));
			m_columnLabel = StringUtils.defaultString(metadata.getColumnLabel(index));
			m_columnTypeName = StringUtils.defaultString(metadata.getColumnTypeName(index));
			m_columnType = metadata.getColumnType(index);
			m_precision = metadata.getPrecision(index);
			m_scale = metadata.getScale(index);
			m_columnDisplaySize = metadata.getColumnDisplaySize(index);
			m_nullable = metadata.isNullable(index);
			// Unrecognised SQL types fall back to STRING with a warning so the column can still be
			// read through getString.
			if (ProtobufType.fromSQLType(m_columnType, m_columnTypeName, m_precision, context) == ProtobufType.UNKNOWN) {
				LOGGER.warn("Unexpected JDBC type {} {} for column {}. Binding to protobuf type STRING.", m_columnType, m_columnTypeName, StringUtils.defaultIfBlank(m_columnLabel, m_columnName));
				m_protobufType = ProtobufType.STRING;
			} else {
				m_protobufType = ProtobufType.fromSQLType(m_columnType, m_columnTypeName, m_precision, context);
			}
		}

		@Override
		public String toString() {
			// Any value other than columnNullable or columnNoNulls, such as columnNullableUnknown,
			// prints as unknown.
			String strNullable = (m_nullable == ResultSetMetaData.columnNullable) ? "nullable" :
					(m_nullable == ResultSetMetaData.columnNoNulls) ? "noNulls" : "unknown";
			return "BindingInfo{" +
					"columnName='" + m_columnName + '\'' +
					", columnTypeName='" + m_columnTypeName + '\'' +
					", columnLabel='" + m_columnLabel +'\'' +
					", columnType=" + m_columnType +
					", precision=" + m_precision +
					", scale=" + m_scale +
					", columnDisplaySize=" + m_columnDisplaySize +
					", protobufType=" + m_protobufType.toString() +
					", nullable=" + strNullable +
					'}';
		}
	}

	/**
	 * Builds the flags that steer type choice, then appends one type per column; calling it twice
	 * would append duplicates and shift every later index.
	 */
	void bindColumns() throws SQLException {
		BindingContext context = BindingContext.builder()
			.setBindTimestampTZToDateTime(m_bindTimestampTZToDateTime)
			.setBindTimestampTZFromTypename(m_bindTimestampTZFromTypename)
			.setBindSpatialAsBigQueryCustom(m_bindSpatialAsBigQueryCustom)
			.build();

		for (int i = 1; i <= m_numColumns; i++) {
			Binding binding = new Binding(m_metadata, i, context);
			LOGGER.info(binding.toString());
			m_pbtypes.add(binding.m_protobufType);
		}
	}

	ProtobufJDBCResultSet(ResultSet resultset, ISerializedResultSet.Format format, boolean trimCharPadding) throws SQLException {
		// Block capacity comes from getDefaultBlockCapacity and all other options are off.
		this(resultset, format, Optional.empty(), getDefaultBlockCapacity(), trimCharPadding, false, false, false, false, false, false, false);
	}

	ProtobufJDBCResultSet(ResultSet resultset, ISerializedResultSet.Format format, boolean trimCharPadding, boolean bindTimestampTZToDateTime) throws SQLException {
		// The last argument turns the extract optimisation on, so with bindTimestampTZToDateTime
		// set TIMESTAMP_TZ values go out as timestamps rather than formatted strings.
		this(resultset, format, Optional.empty(), getDefaultBlockCapacity(), trimCharPadding, false, false, false, false, bindTimestampTZToDateTime, false, true);
	}

	ProtobufJDBCResultSet(ResultSet resultset, ISerializedResultSet.Format format, boolean trimCharPadding, boolean bindTimestampTZFromTypename, boolean optimizeTimestampTZForPostgresExtract) throws SQLException {
		this(resultset, format, Optional.empty(), getDefaultBlockCapacity(), trimCharPadding, false, bindTimestampTZFromTypename, false, false, false, false, optimizeTimestampTZForPostgresExtract);
	}

	ProtobufJDBCResultSet(ResultSet resultset, boolean trimCharPadding) throws SQLException {

		// Defaults the output format to Binary.
		this(resultset, ISerializedResultSet.Format.Binary, trimCharPadding);
	}

	/**
	 * Leaves every field at its default: m_resultset is null, so fetchRows returns 0 and nextBlock
	 * reports NO_MORE_BLOCKS.
	 */
	public ProtobufJDBCResultSet() {
	}



	/**
	 * Clearing first makes the block start at position 0 whatever the caller left in the buffer,
	 * and flip leaves the written bytes ready to read.
	 */
	private void writeBlock(ByteBuffer buffer) throws Exception {
		buffer.clear();

		if (m_format.equals(ISerializedResultSet.Format.Text)) {
			writeTextBlock(m_block, buffer);
		} else {
			writeBinaryBlock(m_block, buffer);
		}

		buffer.flip();

		// Clearing m_block also makes the next nextBlock call fetch fresh rows.
		m_block = null; // Should have been written to ByteBuffer so deallocate Block immediately.
	}

	static void writeTextBlock(Block block, ByteBuffer buffer) {
		buffer.put(textBlockBytes(block));
	}

	static byte[] textBlockBytes(Block block) {
		// Text blocks end with an endblock line so a reader can tell where one block stops and the
		// next begins in the UTF-8 text stream.
		return (TextFormat.printToString(block) + "endblock\n").getBytes(Charset.forName("UTF-8"));
	}

	/**
	 * Writes a 4-byte little-endian fixed32 length and then the message, so a 100-byte block takes
	 * 104 bytes; flush is needed to push the encoded bytes into the buffer.
	 */
	static void writeBinaryBlock(Block block, ByteBuffer buffer) throws Exception {
		CodedOutputStream output = CodedOutputStream.newInstance(buffer);
		output.writeFixed32NoTag(block.getSerializedSize());
		block.writeTo(output);
		output.flush();
	}

	/**
	 * Returns the number of rows added to m_builder, 0 when the cursor is exhausted or absent, and
	 * 1 for a resumed split row.
	 */
	private int fetchRows() throws Exception {
		if (m_resultset == null || !m_hasMoreData) {
			return 0;
		}

		// If last column added to protobuf builder was only a partial LargeValue then we have to
		// finish that LargeValue and add rest of columns as appropriate
		if (m_lastRowStatus == RowStatus.PARTIAL) {
			// A value chunk that is not LAST means the split value still has bytes left; once it
			// is LAST the row continues from the next column. For three columns with column 2
			// split into three chunks, the rows are (v1, c1, null), (null, c2, null), (null, c3,
			// null), then (null, null, v3).
			if (m_lastValueStatus != ValueStatus.LAST) {
				m_lastRowStatus = addPartialLargeValueRow(m_builder);
			} else {
				m_lastRowStatus = addLastRowRemainingValues(m_builder);
			}
			// The resume paths never call next, so the cursor stays on the row whose value was
			// being split.
			return 1;
		}

		// Request more rows until limiting factors are hit.
		int rowCount = 0;

		// Stops at whichever comes first: block capacity rows, the builder estimate reaching the
		// byte maximum, or the end of the cursor.
		while (rowCount < m_blockCapacity &&
			   m_builder.getEstimatedSize() < getBlockSizeBytesMax() &&
			   m_hasMoreData) {
			m_hasMoreData = m_resultset.next();
			// Skipping the row add here lets the loop condition end the loop now that
			// m_hasMoreData is false.
			if (!m_hasMoreData) {
				// No more records.
				continue;
			}

			// Add row to the block.
			m_lastRowStatus = addRow(m_builder);
			rowCount++;

			// If a row has a partial value then we wouldn't have completed, continue after
			// serializing and adding into dataset.
			if (m_lastRowStatus == RowStatus.PARTIAL) {
				// Ending the block here lets the partial chunk ship before the rest of the value
				// is read.
				break;
			}

		}
		return rowCount;
	}
	/**
	 * Pull a set of rows from JDBC results and add them to m_builder as an Arrow stream chunk.
	 * @return 1 if a set of rows could be pulled from JDBC API, 0 otherwise
	 */
	private int fetchArrow() throws Exception {
		int arrowCount = 0;
		if (m_resultset == null || !m_hasMoreData) {
			return arrowCount;
		}
		try {
			if (m_arrowVectorIterator == null) {
				// The allocator is capped at ARROW_MEMORY, so a batch larger than that fails the
				// fetch.
				RootAllocator allocator = m_arrowAllocator = new RootAllocator(ARROW_MEMORY);
				// Estimate # of rows per vector based on the columns
				int rowCount = getRowCount();
				// Reusing one VectorSchemaRoot means each batch's data is overwritten by the next
				// call, which is why every batch is serialized and copied into m_builder before
				// returning.
				JdbcToArrowConfig config = new JdbcToArrowConfigBuilder(allocator, m_utc)
						.setReuseVectorSchemaRoot(true)
						.setBigDecimalRoundingMode(RoundingMode.HALF_UP)
						.setTargetBatchSize(rowCount)
						.setJdbcToArrowTypeConverter(jdbcFieldInfo -> {
							// Arrow type of any STRING will be used by trimCharPadding/trimStringPadding
							switch(m_pbtypes.get(jdbcFieldInfo.getColumn() - 1)) {
								case STRING:
								case CHAR:
									return new ArrowType.Utf8();
								case DOUBLE:
									return new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE);
								case TIMESTAMP_TZ:
								case TIME_TZ:
									return new ArrowType.Utf8();
								case DECIMAL:
									return new ArrowType.Utf8();
								default:
									// Every integer JDBC type widens to signed 64-bit and every
									// floating type to 64-bit float, matching the long and double
									// the row path sends.
									switch (jdbcFieldInfo.getJdbcType()) {
										case Types.INTEGER:
										case Types.BIGINT:
										case Types.TINYINT:
										case Types.SMALLINT:
											return new ArrowType.Int(64, true);
										case Types.REAL:
										case Types.FLOAT:
										case Types.DOUBLE:
											return new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE);
									}

									try {
										// Any other type uses the library's default mapping; only
										// when that is unsupported does the ProtobufType pick the
										// Arrow type below.
										return JdbcToArrowUtils.getArrowTypeFromJdbcType(jdbcFieldInfo, m_utc);
									} catch (UnsupportedOperationException ex) {
										ArrowType.PrimitiveType type;
										// Use ProtobufType's logic to determine type
										switch(m_pbtypes.get(jdbcFieldInfo.getColumn() - 1)) {
											case BOOL:
												type = new ArrowType.Bool();
												break;
											case STRING:
											case CHAR:
												type = new ArrowType.Utf8();
												break;
											case LONG:
												type = new ArrowType.Int(64, true);
												break;
											case TIMESTAMP:
											case TIMESTAMP_TZ:
												type = new ArrowType.Timestamp(TimeUnit.MILLISECOND, null);
												break;
											case DOUBLE:
											case DECIMAL:
												type = new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE);
												break;
											case DATE:
												type = new ArrowType.Date(DateUnit.DAY);
												break;
											case TIME:
											case TIME_TZ:
												type = new ArrowType.Time(TimeUnit.MILLISECOND, 32);
												break;
											case ORACLE_SPATIAL:
											case WKB:
											case SQLSERVER_SPATIAL:
											case GEOJSON:
											case BIGQUERY_GEOGRAPHY:
												type = new ArrowType.Binary();
												break;
											case UNKNOWN:
												type = new ArrowType.Utf8();
												break;

											default:
												// Any ProtobufType not listed in this switch ends in
												// an IncompatibleClassChangeError.
												throw new IncompatibleClassChangeError();
										}
										return type;
									}
						}}).build();
				m_arrowVectorIterator = JdbcToArrow.sqlToArrowVectorIterator(m_resultset, config);
				// Reset, we'll need to write the schema again
				m_arrowSchemaWritten = false;
			}
			// Each call emits at most one batch; the concatenated chunks across blocks form a
			// single Arrow IPC stream.
			if (m_arrowVectorIterator.hasNext()) {
				VectorSchemaRoot root =  m_arrowVectorIterator.next();
				// Matches the row path, where NaN doubles are sent as null.
				nullOutNaN(root, m_pbtypes);

				ByteArrayOutputStream out = new ByteArrayOutputStream(ARROW_MEMORY);
				WritableByteChannel channel = Channels.newChannel(out);
				if (!m_arrowSchemaWritten) {
					// The schema is written at the top of the stream.
					VectorSchemaRoot newRoot = null;
					// With either trim flag set, STRING or CHAR fields (according to the matching
					// flag) get a metadata entry marking them fixed length; values themselves are
					// not trimmed here, and the entry only travels in the schema header.
					if (m_trimStringPadding || m_trimCharPadding) {
						List<Field> updatedFields = new ArrayList<>();
						List<FieldVector> originalVectors = root.getFieldVectors();
						int i = 0;
						for (FieldVector vector : originalVectors) {
							Field field = vector.getField();
							final boolean trimString = m_trimStringPadding && m_pbtypes.get(i) == ProtobufType.STRING;
							final boolean trimChar = m_trimCharPadding && m_pbtypes.get(i) == ProtobufType.CHAR;
							Field updatedField;
							if (trimString || trimChar) {
								Map<String, String> metadata = new HashMap<>(field.getMetadata());
								metadata.put("tableau.string_type", "fixed_length");
								updatedField = new Field(field.getName(), new FieldType(field.isNullable(), field.getType(), field.getDictionary(), metadata), field.getChildren());
							} else {
								updatedField = field;
							}
							updatedFields.add(updatedField);
							i++;
						}
						Schema updatedSchema = new Schema(updatedFields);
						// The new root shares the original vectors and row count; only the schema
						// differs.
						newRoot = new VectorSchemaRoot(updatedSchema, originalVectors, root.getRowCount());
					}

					// The first chunk carries the schema and the first batch; if the iterator
					// already has nothing more, the end-of-stream marker is written too, so a
					// one-batch result is a complete stream.
					ArrowStreamWriter writer = new ArrowStreamWriter(newRoot != null ? newRoot : root, null, channel);
					writer.start();
					writer.writeBatch();
					if (!m_arrowVectorIterator.hasNext()) {
						// Completed, write trailer
						writer.end();
					}
					m_arrowSchemaWritten = true;
				} else {
					// Later batches skip the schema and are written as standalone record batch
					// messages, so they are only readable as continuations of the first chunk.
					VectorUnloader unloader = new VectorUnloader(root);
					try (ArrowRecordBatch batch = unloader.getRecordBatch()) {
						MessageSerializer.serialize(new WriteChannel(channel), batch);
					}

					if (!m_arrowVectorIterator.hasNext()) {
						// Complete, write EOS token
						addEOSToken(out);
					}
				}
				root = null;
				byte[] arrowBytes = out.toByteArray();
				out = null;
				// An empty serialization is taken as the end of the data.
				if (0 < arrowBytes.length) {
					m_builder.addBytesToArrow(ByteString.copyFrom(arrowBytes));
					m_builder.next(true);
					arrowCount++;
				} else {
					closeArrow();
					m_hasMoreData = false;
				}
			} else {
				closeArrow();
				m_hasMoreData = false;
			}
		} catch (Exception e) {
			// Arrow resources are released and the stream marked finished before rethrowing, so
			// later calls add nothing.
			LOGGER.error("Failed while fetching data from ResultSet: {}\n", e.getMessage());
			closeArrow();
			m_hasMoreData = false;
			throw e;
		}
		return arrowCount;

	}

	/**
	 * Sets NaN values in DOUBLE columns to NULL.
	 */
	private static void nullOutNaN(VectorSchemaRoot root, List<ProtobufType> pbtypes) {
		// Columns beyond the length of pbtypes are left untouched.
		List<FieldVector> vectors = root.getFieldVectors();
		for (int col = 0; col < vectors.size(); col++) {
			if (col < pbtypes.size() && pbtypes.get(col) == ProtobufType.DOUBLE) {
				FieldVector vector = vectors.get(col);
				// NB: At this point, only Float8 should show up, but Float4 is handled as well.
				if (vector instanceof Float8Vector) {
					Float8Vector v = (Float8Vector)vector;
					int count = v.getValueCount();
					for (int i = 0; i < count; ++i) {
						if (!v.isNull(i) && Double.isNaN(v.get(i))) {
							v.setNull(i);
						}
					}
				} else if (vector instanceof Float4Vector) {
					Float4Vector v = (Float4Vector)vector;
					int count = v.getValueCount();
					for (int i = 0; i < count; ++i) {
						if (!v.isNull(i) && Float.isNaN(v.get(i))) {
							v.setNull(i);
						}
					}
				}
			}
		}
	}

	/**
	 * This method trys to estimate the # of rows that could fit into an arrow stream buffer
	 * for the columns of m_pbtypes. It checks the max # of rows we want, and the
	 * amount of arrow memory estimated to evaluate for # of rows to send in a buffer.
	 * Setting either ARROW_ALLOCATOR_ROW_COUNT or ARROW_MEMORY_EST to smaller
	 * values will affect when we end up sending buffers.
	 */
	private int getRowCount() {
		// Example: LONG, STRING and BOOL give 1 + 65 + 321 + 2 = 389 bits, i.e. 49 bytes, and
		// 4194304 / 49 = 85598, capped to 16384 rows. Two hundred STRING columns give 8026 bytes
		// per row and 522 rows.
		int estimatedRowBits = 1; // 1 bit for (bitvector) null sign of each value
		for(ProtobufType pbtype : m_pbtypes) {
			switch(pbtype) {
				case BOOL: estimatedRowBits += 2;  break; // 1 val, 1 null
				case CHAR:
				case STRING: estimatedRowBits += 32*10 + 1; break;// 32 chars at 10 bits + 1 null
				default: estimatedRowBits += 64 + 1; break; // 64 bit int/double + 1 null
			}
		}
		// Bytes of memory needed for each row
		int estimatedRowsPerBuffer = ARROW_MEMORY_EST / ((estimatedRowBits+7)/8);
		// The lower bound of 1 keeps very wide rows from producing a zero batch size.
		return Math.min(ARROW_COUNT, Math.max(1, estimatedRowsPerBuffer));
	}


	/**
	 * Appends the Arrow IPC end-of-stream marker, the continuation token followed by a zero
	 * length, 8 bytes in all.
	 */
	private void addEOSToken(ByteArrayOutputStream out) throws Exception {
		// Write trailer marking no more record batches here.
		byte[] eosBuf = new byte[4];
		MessageSerializer.intToBytes(MessageSerializer.IPC_CONTINUATION_TOKEN, eosBuf);
		out.write(eosBuf);
		MessageSerializer.intToBytes(0, eosBuf);
		out.write(eosBuf);
	}

	public int getBlockSizeBytesMax() {
		if (m_blockSizeBytesMax != -1) return m_blockSizeBytesMax;
		else return 2097152; // 2 MiB
	}
	/**
	 * Passing -1 restores the 2 MiB default.
	 */
	public void setBlockSizeBytesMax(int maxBlockSize) {
		m_blockSizeBytesMax = maxBlockSize;
	}

	/**
	 * Emits the next chunk of the current large value into the sink, sized to fill what is left of
	 * the block budget.
	 */
	private ValueStatus addLargeValue(IDataValueSink sink, boolean firstTime) throws Exception {
		if (m_largeValueSerializer == null) {
			throw new IllegalStateException("ILargeValueSerializer can't be null");
		}

		ValueStatus status;
		// Get block size based on how much space is left in current protobuf.
		int currentSize = m_builder.getEstimatedSize();
		int maxSize = getBlockSizeBytesMax();
		// When the builder is already at or past the maximum, only 1 byte is requested so the
		// value still progresses. Example: maximum 2097152 with 2000000 used asks for 97152 bytes.
		int availableSize = currentSize < maxSize ? maxSize - currentSize : 1;
		byte[] buf = m_largeValueSerializer.next(availableSize);
		boolean needsSplitting = m_largeValueSerializer.hasNext();

		// A value that fits on the first call is FULL; a split value gives PARTIAL chunks and then
		// LAST once the serializer has nothing more.
		status = needsSplitting ? ValueStatus.PARTIAL : firstTime ? ValueStatus.FULL : ValueStatus.LAST;
		if (status == ValueStatus.LAST) {
			// On LAST the serializer is closed and released here; FULL values are released by
			// addValue.
			m_largeValueSerializer.close();
			m_largeValueSerializer = null;
		}

		sink.addLargeValue(ByteString.copyFrom(buf), status);
		return status;
	}

	@Override
	public Block nextBlockImpl(boolean useArrowFormat) throws Exception {
		// End of data is reported through hasMoreData, not the return value; the builder's block
		// is returned even when the fetch added nothing.
		if (useArrowFormat) {
			fetchArrow();
		} else {
			fetchRows();
		}

		int estimatedSize = m_builder.getEstimatedSize();
		Block block = m_builder.getBlock();

		if (LOGGER.isTraceEnabled()) {
			int serializedSize = block.getSerializedSize();
			LOGGER.trace("Created tuples block of size {}, estimated size {}.", serializedSize, estimatedSize);
		}

		return block;
	}

	/**
	 * Only the row path feeds this method; Arrow output goes through nextBlockImpl.
	 */
	public int nextBlock(ByteBuffer buffer) throws Exception {
		int len;
		if (m_block == null) {
			int i = fetchRows();
			if (i == 0) {
				return NO_MORE_BLOCKS;
			}
			m_block = m_builder.getBlock();
		}
		len = m_format.equals(ISerializedResultSet.Format.Text)
				? textBlockBytes(m_block).length
				: m_block.getSerializedSize();

		// Reserves 4 bytes beyond the block size for the binary length prefix, in both formats.
		int required = len + Integer.SIZE / Byte.SIZE;
		// Capacity rather than remaining space is checked because writeBlock clears the buffer
		// before writing.
		if (buffer.capacity() < required) {
			LOGGER.debug(MessageFormat.format("ProtobufColumnResultSet: Not enough space in buffer. Space required: {0}. Remaining: {1}.", required, buffer.capacity()));
			return required;
		}

		writeBlock(buffer);
		return SUCCESS;
	}

	@Override
	public boolean hasMoreData() {
		return m_hasMoreData;
	}

	/**
	 * Columns before the split one were already sent in the first row, so they are nulled here, as
	 * are all columns after it.
	 */
	private RowStatus addPartialLargeValueRow(IDataValueSink sink) throws Exception {
		// Already read columns should be nulled out.
		for (int i = 1; i < m_largeValueColumn; i++) {
			sink.addNull();
		}
		// Add large value column here.
		m_lastValueStatus = addLargeValue(sink, false);
		// Null out rest of columns.
		for (int i=m_largeValueColumn + 1; i <= m_numColumns; i++) {
			sink.addNull();
		}

		RowStatus rowStatus = RowStatus.PARTIAL;
		sink.setStatus(rowStatus);
		sink.next(false);
		return rowStatus;
	}

	private RowStatus addLastRowRemainingValues(IDataValueSink sink) throws Exception {
		// Already read columns where we bailed out should be nulled out.
		for (int i = 1; i <= m_largeValueColumn; i++) {
			sink.addNull();
		}

		boolean anotherLargeValueNeedsSplitting = false;
		// Reads the remaining columns from the same cursor row; another streamed column may need
		// splitting, moving m_largeValueColumn forward and restarting the PARTIAL cycle from
		// there.
		for (int i = m_largeValueColumn + 1; i <= m_numColumns; i++) {
			m_lastValueStatus = addValue(sink, i);
			if (m_lastValueStatus != ValueStatus.FULL) {
				anotherLargeValueNeedsSplitting = true;
				// Track where we last stopped if the serializer didn't finish or if it's a partial.
				m_largeValueColumn = i;
				break;
			}
		}

		if (anotherLargeValueNeedsSplitting) {
			for (int i=m_largeValueColumn + 1; i <= m_numColumns; i++) {
				sink.addNull();
			}
		} else {
			// Resetting to 0 marks that no row is pending.
			m_largeValueColumn = 0;
		}

		RowStatus rowStatus = anotherLargeValueNeedsSplitting ? RowStatus.PARTIAL : RowStatus.LAST;
		sink.setStatus(rowStatus);
		sink.next(false);
		return rowStatus;
	}

	/**
	 * Adds the current cursor row, stopping at the first value that must be split and nulling
	 * every column after it.
	 */
	private RowStatus addRow(IDataValueSink sink) throws Exception {
		boolean largeValueNeedsSplitting = false;
		for (int i = 1; i <= m_numColumns; i++) {
			m_lastValueStatus = addValue(sink, i);
			if (m_lastValueStatus != ValueStatus.FULL) {
				largeValueNeedsSplitting = true;
				// Track where we last stopped if the serializer didn't finish or if it's a partial.
				m_largeValueColumn = i;
				break;
			}
		}

		if (largeValueNeedsSplitting) {
			// Null out the remaining columns when we have to write a large value but exhausted
			// protobuf max block size.
			for (int i=m_largeValueColumn + 1; i <= m_numColumns; i++) {
				sink.addNull();
			}
		}

		RowStatus rowStatus = largeValueNeedsSplitting ? RowStatus.PARTIAL : RowStatus.FULL;
		sink.setStatus(rowStatus);
		sink.next(false);
		return rowStatus;
	}

	private ValueStatus addValue(IDataValueSink sink, int colIndex) throws Exception {
		ProtobufType type = m_pbtypes.get(colIndex - 1);
		ValueStatus status = ValueStatus.FULL;
		switch (type) {
			case BOOL:
				// wasNull must be checked right after each getter because primitive getters return
				// false or 0 for SQL NULL.
				final boolean b = m_resultset.getBoolean(colIndex);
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
					// This handles the trimStringPadding parameter.
					if (m_trimStringPadding) {
						// Removes only trailing ASCII spaces.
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
					// This handles the trimCharPadding parameter.
					if (m_trimCharPadding) {
						charOfN = stripTrailing(charOfN);
					}
					ByteString byteString = ByteString.copyFrom(charOfN, "UTF-8");
					sink.addByteString(byteString);
				}
				break;
			case LONG:
				final long l = m_resultset.getLong(colIndex);
				if (m_resultset.wasNull()) {
					sink.addNull();
				} else {
					sink.addLong(l);
				}
				break;
			case DOUBLE:
				final double d = m_resultset.getDouble(colIndex);
				// NaN doubles are sent as null, the same as in the Arrow path.
				if (m_resultset.wasNull() || Double.isNaN(d)) {
					sink.addNull();
				} else {
					sink.addDouble(d);
				}
				break;
			case TIMESTAMP:
				final Timestamp ts = m_resultset.getTimestamp(colIndex, m_utc);
				if (m_resultset.wasNull()) {
					sink.addNull();
				} else {
					sink.addTimestamp(ts);
				}
				break;
			case TIMESTAMP_TZ:
				// Read in UTC and, unless a binding flag is set together with the extract
				// optimisation, sent as UTC text in yyyy/MM/dd HH:mm:ss form.
				final Timestamp tstz = m_resultset.getTimestamp(colIndex, m_utc);
				if (m_resultset.wasNull()) {
					sink.addNull();
				} else {
					final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					sdf.setTimeZone(m_utc.getTimeZone());
					if (m_bindTimestampTZToDateTime || m_bindTimestampTZFromTypename) {
						if (m_optimizeTimestampTZForPostgresExtract) {
							sink.addTimestamp(tstz);
						} else {
							sink.addString(sdf.format(tstz));
						}
					} else {
						sink.addString(sdf.format(tstz));
					}
				}
				break;
			case DATE:
				final Date date = m_resultset.getDate(colIndex, m_utc);
				if (m_resultset.wasNull()) {
					sink.addNull();
				} else {
					sink.addDate(date);
				}
				break;
			case TIME:
			case TIME_TZ:
				// Read without the UTC calendar, unlike TIMESTAMP and DATE.
				final Time t = m_resultset.getTime(colIndex);
				if (m_resultset.wasNull()) {
					sink.addNull();
				} else {
					sink.addTime(t);
				}
				break;
			case DECIMAL:
				final Object object = m_resultset.getObject(colIndex);
				if (m_resultset.wasNull()) {
					sink.addNull();
				} else {
					// NaN values are sent as null.
					if (object instanceof Double && Double.isNaN((Double)object)) {
						sink.addNull();
					} else {
						final BigDecimal bd = m_resultset.getBigDecimal(colIndex);
						final int scale = bd.scale();
						final int precision = bd.precision();
						// Whole numbers of at most 18 digits go out as long: 12345 (scale 0,
						// precision 5) becomes 12345, while 12.50 (scale 2) or a 20-digit integer
						// becomes a double.
						if (scale != 0 || precision > 18) {
							sink.addDouble(bd.doubleValue());
						} else {
							sink.addLong(bd.longValue()); // Fits into a long
						}
					}
				}
				break;
			case ORACLE_SPATIAL:
				final Object obj = m_resultset.getObject(colIndex);
				if (m_resultset.wasNull()) {
					sink.addNull();
				} else {
					// The value is streamed as a large value; on FULL the serializer reference is
					// dropped, while PARTIAL keeps it for the resume path.
					m_largeValueSerializer = LargeValueSerializerFactory.newInstance(obj);
					status = addLargeValue(sink, true);
					if (status == ValueStatus.FULL) {
						m_largeValueSerializer = null;
					}
				}
				break;
			case WKB:
			case SQLSERVER_SPATIAL:
				final InputStream stream = m_resultset.getBinaryStream(colIndex);
				if (m_resultset.wasNull()) {
					sink.addNull();
				} else {
					// The stream is wrapped with the WKB hex-conversion flag; PARTIAL keeps the
					// serializer open for the following rows.
					m_largeValueSerializer = new InputStreamSerializerAdapter(stream, m_convertWKBHexString);
					status = addLargeValue(sink, true);
					if (status == ValueStatus.FULL) {
						m_largeValueSerializer.close();
						m_largeValueSerializer = null;
					}
				}
				break;
			case GEOJSON:
				final InputStream geoJSONstream = m_resultset.getBinaryStream(colIndex);
				if (m_resultset.wasNull()) {
					sink.addNull();
				} else {
					m_largeValueSerializer = new InputStreamSerializerAdapter(geoJSONstream, false);
					status = addLargeValue(sink, true);
					if (status == ValueStatus.FULL) {
						m_largeValueSerializer.close();
						m_largeValueSerializer = null;
					}
				}
				break;
			case BIGQUERY_GEOGRAPHY:
				// Without the custom binding flag the geography text is a plain string, trimmed by
				// the string padding flag; with it, the text is streamed as a large value and may
				// be split.
				if (!m_bindSpatialAsBigQueryCustom) {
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
				} else {
					final String geographyWkt = m_resultset.getString(colIndex);
					if (m_resultset.wasNull()) {
						sink.addNull();
					} else {
						final InputStream wktStream = new ByteArrayInputStream(geographyWkt.getBytes("UTF-8"));
						m_largeValueSerializer = new InputStreamSerializerAdapter(wktStream, false);
						status = addLargeValue(sink, true);
						if (status == ValueStatus.FULL) {
							m_largeValueSerializer.close();
							m_largeValueSerializer = null;
						}
					}
				}
				break;
			default:
				// UNKNOWN cannot reach this case because Binding maps it to STRING; any other
				// unlisted type throws.
				throw new RuntimeException("Unexpected type.");
		}
		return status;
	}

	/**
	 * Removes trailing spaces only, not tabs or other whitespace: "ab  " becomes "ab" and an
	 * all-space string becomes empty.
	 */
	String stripTrailing(String str) {
		int len = str.length();
		while (len > 0 && str.charAt(len - 1) == ' ') {
			--len;
		}
		return str.substring(0, len);
	}

	/**
	 * Surrounding whitespace is trimmed before parsing; an empty, unparsable or non-positive value
	 * such as "abc" or "0" yields the default.
	 */
	private static int getValFromEnv(String envVar, int defaultValue) {
	    String envValue = System.getenv(envVar);
	    if (StringUtils.isEmpty(envValue)) return defaultValue;
	    try {
	    	int value = Integer.parseInt(envValue.trim());
	    	// Non-positive sizes would break the allocators; fall back to the default.
	    	return value > 0 ? value : defaultValue;
	    } catch(NumberFormatException e) {
	    	return defaultValue;
	    }
	}
	@Override
	public MetadataMessage getProtobufMetadata() throws Exception {
		// Uses the same flags as bindColumns so the reported metadata types agree with how values
		// are bound.
		BindingContext context = BindingContext.builder()
			.setBindTimestampTZToDateTime(m_bindTimestampTZToDateTime)
			.setBindTimestampTZFromTypename(m_bindTimestampTZFromTypename)
			.setBindSpatialAsBigQueryCustom(m_bindSpatialAsBigQueryCustom)
			.build();

		return JDBCMetadataRecord.toProtobuf(JDBCMetadataRecord.makeJDBCMetadataRecords(m_metadata, m_ignoreMetadataNullability), context);
	}

	@Override
	public void close() throws Exception {
		// The iterator is closed first so its buffers are freed before closeArrow closes the
		// allocator.
		if (null != m_arrowVectorIterator) {
			m_arrowVectorIterator.close();
			m_arrowVectorIterator = null;
		}
		// Closing the statement also closes its result set under JDBC rules, so only one of the
		// two is closed.
		if (null != m_statement) {
			m_statement.close();
		} else if (null != m_resultset) {
			m_resultset.close();
		}

		// Only a value left mid-split still holds an open serializer here.
		if (null != m_largeValueSerializer) {
			m_largeValueSerializer.close();
		}

		closeArrow();
	}

	// Closes the Arrow iterator, if any, and then its allocator.
	private void closeArrow() {
		// Nulling each field makes repeat calls harmless, which close relies on after it has
		// already closed the iterator.
		if (null != m_arrowVectorIterator) {
			m_arrowVectorIterator.close();
			m_arrowVectorIterator = null;
		}
		if (null != m_arrowAllocator) {
			m_arrowAllocator.close();
			m_arrowAllocator = null;
		}
	}
}
