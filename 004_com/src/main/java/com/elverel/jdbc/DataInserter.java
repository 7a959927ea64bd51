package com.elverel.jdbc;

import com.google.protobuf.ByteString;
import com.elverel.data.generated.ProtobufMetadata;

import java.nio.ByteBuffer;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataInserter takes in a set of ByteBuffers representing batches of columns,
 * and batches the resulting rows together to the underlying prepared statement.
 */
public class DataInserter {
  private static final Logger LOGGER = LoggerFactory.getLogger(DataInserter.class);

  private PreparedStatement m_statement;
  private ParameterMetaData m_metadata;
  private IColumnSource[] m_columnSources = null;
  private List<ParameterBinder> m_binders = new ArrayList<ParameterBinder>();

  private long m_totalRows;
  private long m_elapsedBinding;
  private long m_elapsedInsert;

  //
  // m_streamIndexInserted is the sequence number of the last
  // inserted batch. Incoming values must be sequentially increasing.
  // m_streamIndexInserted will be incremented with every processed
  // batch.
  //

  private long m_streamIndexInserted;

  //
  // Last result for the last upserted data.
  // In case an AS endpoint retries insert requests,
  // store last result to handle the 'same sequence number'
  // case correctly.
  //
  private boolean m_lastResult;

  /**
   * Create a new DataInserter.
   *
   * @param statement PreparedStatement to insert rows into.
   * @throws SQLException
   */
  public DataInserter(final PreparedStatement statement,
                final boolean preExecute,
                final boolean coerceIntToBool,
                final boolean bindTimestampTZToDateTime) throws SQLException {
    try {
      m_statement = statement;
      retrieveParameterMetadata(preExecute);

      m_columnSources = new IColumnSource[m_metadata.getParameterCount()];
      // Autocommit is off so each batch is committed explicitly in batch(); close() turns it back
      // on.
      m_statement.getConnection().setAutoCommit(false);

      // Starts at -1 so the first accepted stream index is 0.
      m_streamIndexInserted = -1;
      m_lastResult = false;
      List<String> parameterTypeNames = new ArrayList<String>();

      for (int i = 1; i <= m_metadata.getParameterCount(); ++i) {
        // One binder per parameter, indexed from zero in the list but built with the one-based
        // JDBC index.
        m_binders.add(ParameterBinder.newInstance(
          statement, m_metadata, i, coerceIntToBool));
        parameterTypeNames.add(m_metadata.getParameterTypeName(i));
      }

      LOGGER.info("Creating data inserter with {} parameters of types: {}",
              m_columnSources.length,
              String.join(",", parameterTypeNames));
    } catch (SQLException e) {
      try {
        // Releases the statement on failure so a half-built inserter does not leak it.
        close();
      } catch (Exception e1) {
        // ignore cleanup exception. throw original.
      }
      throw e;
    }
  }

  /**
   * Create a new DataInserter.
   *
   * @param statement PreparedStatement to insert rows into.
   * @throws SQLException
   */
  public DataInserter(final PreparedStatement statement) throws SQLException {
    this(statement, false, false, false);
  }
  // Retrieve the parameter metadata from the PreparedStatement
  private void retrieveParameterMetadata(final boolean preExecute) throws SQLException {
    // Some drivers only fill out param metadata in getParameterMetaData
    // after the first execute, so call now.
    if (preExecute) {
      // Runs an empty batch only to make some drivers populate parameter metadata.
      m_statement.executeBatch();
    }
    m_metadata = m_statement.getParameterMetaData();
  }

  // Publics
  /**
   * Batch and insert incoming data.
   *
   * @param streamIndex Sequence number of incoming data
   * @param columns List of ByteBuffers representing columns
   * @param numRows Number of rows to insert
   * @throws Exception If inserting data from the list of buffers fails
   * @return True if successful (or already inserted), false otherwise
   */
  public boolean insertData(final long streamIndex,
                            final List<ByteString> columns,
                            final long numRows) throws Exception {

    //
    // If we've received the same sequence number then return success/fail
    // based on the last result we saw.
    //
    if (streamIndex <= m_streamIndexInserted) {
      // Replays of an already processed index return the stored result without inserting again, so
      // retries stay idempotent.
      return m_lastResult;
    }

    //
    // Throw an exception if we've received an invalid sequence number
    //
    if (streamIndex > m_streamIndexInserted + 1) {

      LOGGER.error("Invalid sequence number while inserted data. Last {}, incoming {}.",
              m_streamIndexInserted,
              streamIndex);

      // Gaps in the sequence are rejected; only m_streamIndexInserted + 1 is processed.
      throw new Exception("Invalid sequence number while inserting data.");
    }

    //
    // Wrap around the individual buffers into columns and bind them to our
    // prepared statement.
    //
    for (int i = 0; i < columns.size(); ++i) {
      // Column i binds to parameter i; the list order must match the statement's parameter order.
      bindColumn(columns.get(i).asReadOnlyByteBuffer(), i);
    }

    //
    // Batch and insert
    //
    m_lastResult = this.batch(numRows);

    // Advanced after the batch even when it reports failure, so a retry of this index returns the
    // stored false.
    m_streamIndexInserted++;

    return m_lastResult;
  }

  /**
   * Batch the currently bound parameter set and insert a number of rows.
   *
   * @param numRows Number of rows to insert
   * @throws Exception If adding parameters to the batch or batch execution fails.
   * @return True if successful, false otherwise
   */
  public boolean batch(final long numRows) throws Exception {
    long time = System.currentTimeMillis();
    // Counted before insertion, so the total includes rows from batches that later fail.
    m_totalRows += numRows;

    //
    // Add each parameter one at a time. Each parameter internally specifies
    // the type and binds the column to the current parameter index.
    //
    try {
      for (int i = 0; i < numRows; ++i) {
        this.addRow();
      }
    } catch (Exception e) {
      m_statement.clearBatch();
      throw e;
    }

    m_elapsedBinding += System.currentTimeMillis() - time;
    time = System.currentTimeMillis();

    // Any entry equal to EXECUTE_FAILED marks the whole batch unsuccessful, but it is still
    // committed.
    int[] results = m_statement.executeBatch();
    boolean success = true;
    for (int i = 0; i < results.length; ++i) {
      if (results[i] == Statement.EXECUTE_FAILED) {
        success = false;
      }
    }
    m_statement.getConnection().commit();

    m_elapsedInsert += System.currentTimeMillis() - time;

    return success;
  }

  /**
   * Bind a single column to the underlying PreparedStatement.
   *
   * @param buffer Binary buffer to bind
   * @param parameterIndex Zero-based column index
   * @throws Exception If the buffer has an invalid format
   */
  public void bindColumn(final ByteBuffer buffer, final int parameterIndex) throws Exception {
    bindColumn(new BinaryColumnBuffer(buffer), parameterIndex);
  }

  /**
   * Bind a generic column to the underlying PreparedStatement.
   *
   * @param column Column to bind
   * @param parameterIndex Zero-based column index
   */
  public void bindColumn(final IColumnSource column, final int parameterIndex) {
    // Replaces any earlier source for this index; addRow reads every index, so all must be bound
    // first.
    m_columnSources[parameterIndex] = column;
  }

  // Privates
  /**
   * Add a single row to the batch from the currently bound column sources.
   *
   * @throws Exception If getting values from the column source buffer fails, adding a row to the
   * underlying prepared statement fails
   */
  private void addRow() throws Exception {
    // Each binder reads the next value from its column, so the rows advance together.
    for (int i = 0; i < m_metadata.getParameterCount(); ++i) {
      IColumnSource buffer = m_columnSources[i];
      m_binders.get(i).bindParameter(buffer);
    }

    m_statement.addBatch();
  }

  /**
   * From AS, we may not know the metadata when sending data. At the time of data send, we may only have
   * a prepared statement that contains metadata information. Return a blank metadata message with
   * parameter metadata filled out when no type info is explicitly given.
   *
   * @param context
   * @return MetadataMessage
   * @throws Exception
   */
  public ProtobufMetadata.MetadataMessage getParameterMetadata(final BindingContext context) throws Exception {
    ArrayList<JDBCMetadataRecord> columns = new ArrayList<JDBCMetadataRecord>();

    // Copy metadata from the prepared statement
    if (m_metadata != null) {
      for (int i = 1; i <= m_metadata.getParameterCount(); ++i) {
        columns.add(makeJDBCMetadataRecord(m_metadata, i));
      }
    }

    return JDBCMetadataRecord.toProtobuf(columns, context);
  }

  // Privates
  /**
   * Helper method to convert a parameter of ParameterMetaData into an JDBCMetadataRecord.
   */
  private static JDBCMetadataRecord makeJDBCMetadataRecord(final ParameterMetaData metadata,
                                                           final int columnIndex)
    throws SQLException {
    JDBCMetadataRecord m = new JDBCMetadataRecord();

    // SETTINGS
    m.setOrdinal(columnIndex);
    m.setRemoteType(metadata.getParameterType(columnIndex));
    m.setScale(metadata.getScale(columnIndex));
    m.setPrecision(metadata.getPrecision(columnIndex));

    // JDBC nullability is an int; any value other than columnNoNulls (0), including unknown,
    // counts as nullable.
    m.setNullable(metadata.isNullable(columnIndex) != 0);

    return m;
  }

  /**
   * Closes the data inserter and its underlying resources
   *
   * @throws SQLException Thrown if the close of the prepared statement fails.
   */
  public void close() throws SQLException {
    LOGGER.info(String.format("   [Time] DataInserter: Total time spent binding %d rows: %f sec.",
      m_totalRows, m_elapsedBinding / 1000.0));
    LOGGER.info(String.format("   [Time] DataInserter: Total driver time spent inserting %d rows: %f sec.",
      m_totalRows, m_elapsedInsert / 1000.0));

    if (m_statement != null) {
      try {
        // The finally block closes the statement even if restoring autocommit throws.
        m_statement.getConnection().setAutoCommit(true);
      } finally {
        m_statement.close();
      }
    }
  }
}
