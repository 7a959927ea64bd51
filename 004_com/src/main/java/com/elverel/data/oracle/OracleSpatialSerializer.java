/*
 * Streams an Oracle spatial value, either one SDO_GEOMETRY struct or an SDO_GEOMETRY_ARRAY, as
 * little-endian bytes pulled in caller-sized pieces through next. The constructor puts a two-byte
 * header into a fixed write buffer. Whenever next drains that buffer, it clears it, moves to the
 * next non-null geometry once the current SerializationState is done, and calls serialize to
 * refill it. Each geometry is written as gtype and srid ints followed by either two point doubles
 * or element-info ints and ordinate doubles, and it may span several refills.
 */
package com.elverel.data.oracle;

import com.elverel.data.ILargeValueSerializer;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;

// An example OracleSpatialSerializer instance is produced from a database
// Object that contains object
// * Object of type SDO_GEOMETRY which has fields: gtype, elem info, ordinate.
//   Geometry collections are of type SDO_GEOMETRY_ARRAY which is a simple
//   array of SDO_GEOMETRY objects
public class OracleSpatialSerializer implements ILargeValueSerializer {
  static final int TYPE_UNKNOWN = 0x0;
  static final int TYPE_POINT = 0x1;

  /**
   * Together with etype TYPE_POINT, this interpretation value marks a point element during
   * getPoint's triple search.
   */
  static final int TYPE_POINT_INTERPRETATION = 0x1;

  static final int SRID_UNKNOWN = 0x0;
  /**
   * Used when a geometry has no gtype; every point geometry is instead written as GTYPE_2D_POINT,
   * so a gtype of 3001 still goes out as 2001.
   */
  static final int GTYPE_2D_UNKNOWN = 2000;
  static final int GTYPE_2D_POINT = 2001;

  /**
   * Element info is read and padded in triples of offset, etype and interpretation.
   */
  static final int ELEMENTS_IN_ELEMENT_INFO = 3;
  static final int ELEMENTS_END_SENTINEL = 0x0;
  /**
   * Written in place of missing element-info values, so that the count of written element ints
   * reaches a multiple of three before the end sentinel.
   */
  static final int ELEMENT_INVALID = 0xDEADBEEF;
  static final int ELEMENT_SIZE = Integer.BYTES;
  static final int ORDINATE_SIZE = Double.BYTES;

  /**
   * Works out to 1 + 1 + 4 + 4 + 16 = 26 bytes, the smallest write buffer the constructor accepts.
   */
  static final int POINT_WRITE_SIZE =
    // 1 byte endian
    1 +
    // 1 byte multiple collections
    1 +
    // gtype
    ELEMENT_SIZE +
    // srid
    ELEMENT_SIZE +
    // x,y
    ORDINATE_SIZE * 2;

  /**
   * The write chunk sizes the ByteBuffer that serialize fills; the read chunk caps each temporary
   * array that next assembles.
   */
  static final int DEFAULT_WRITE_CHUNK_SIZE = 512;
  static final int DEFAULT_READ_CHUNK_SIZE = 1024;

  private int m_readChunkSize;
  private int m_writeChunkSize;

  private ByteBuffer m_buffer;
  private boolean m_isCollect;

  private ISdoGeometryCollection m_geometries;

  /**
   * Holds the progress of the geometry being written; getNextState replaces it only after it
   * reports isDone.
   */
  private SerializationState m_state;


  static class Point {
    BigDecimal m_x;
    BigDecimal m_y;

    public BigDecimal getX() {
      return this.m_x;
    }

    public BigDecimal getY() {
      return this.m_y;
    }

    public Point(BigDecimal x, BigDecimal y) {
      this.m_x = x;
      this.m_y = y;
    }
  }

  /**
   * Keeps per-geometry write progress across buffer refills, so a geometry too large for one
   * buffer resumes where it stopped: gtype and srid once, then elements, then ordinates.
   */
  final static class SerializationState {
    private ISdoGeometry m_geo;

    private boolean m_hasElements;
    private boolean m_doneGTypeSrid;

    private boolean m_seenNullElement;
    private int m_numElmentsWritten;
    private boolean m_doneElements;

    private boolean m_seenNullOrdinate;
    private boolean m_doneOrdinates;

    private void reset() {
      m_geo = null;
      m_hasElements = false;
      m_doneGTypeSrid = false;
      m_seenNullElement = false;
      m_numElmentsWritten = 0;
      m_doneElements = false;
      m_seenNullOrdinate = false;
      m_doneOrdinates = false;
    }

    private SerializationState() {
      reset();
    }

    private SerializationState(ISdoGeometry geo) {
      reset();
      this.m_geo = geo;
      // Captured before any element is consumed; serializeOther uses it to skip ordinates for
      // geometries that have no element info at all.
      this.m_hasElements = geo.hasNextElement();
    }

    /**
     * A point is written whole in one serialize call, so both phases are marked finished.
     */
    public void donePoint() {
      this.m_doneElements = true;
      this.m_doneOrdinates = true;
    }

    public boolean isDone() {
      return this.m_doneElements && this.m_doneOrdinates;
    }

    public static SerializationState createInProgress(ISdoGeometry geo) {
      return new SerializationState(geo);
    }

    /**
     * Returned when no geometry is left; because isDone stays true, next stops refilling, and
     * hasNext turns false once the buffer empties.
     */
    public static SerializationState createDone() {
      SerializationState state = new SerializationState();
      state.m_doneElements = true;
      state.m_doneOrdinates = true;
      return state;
    }
  }

  /**
   * A Struct is treated as one SDO_GEOMETRY and an Array as an SDO_GEOMETRY_ARRAY; any other
   * object is rejected.
   */
  public static ILargeValueSerializer newInstance(Object obj)
    throws SQLException {
    if (obj instanceof Struct) {
      return new OracleSpatialSerializer(
        new DatabaseSdoGeometryCollection((Struct) obj)
      );
    } else if (obj instanceof Array) {
      return new OracleSpatialSerializer(
        new DatabaseSdoGeometryCollection((Array) obj)
      );
    }

    throw new IllegalArgumentException("Unexpected Oracle Spatial type");
  }

  @Override
  public boolean hasNext() {
    // Counts only the unread bytes of the current write buffer; next refills the buffer as it
    // drains, so this becomes false when a refill writes nothing.
    return this.m_buffer.remaining() > 0;
  }

  @Override
  public byte[] next(int maxLen) throws Exception {
    if (maxLen < 1) {
      throw new IllegalArgumentException(String.format(
        "maxLen (%d) must be >= 1",
        maxLen
      ));
    }

    if (!hasNext()) {
      return new byte[0];
    }

    // Bytes are copied into chunks of at most readChunkSize, and full chunks are set aside to be
    // joined at the end. For example, maxLen 3000 with the default 1024 read chunk gives chunks of
    // 1024, 1024 and 952 bytes.
    int totalInFullChunks = 0;
    ArrayList<byte[]> fullChunks = new ArrayList<byte[]>();
    byte[] lastChunk = new byte[Math.min(maxLen, this.m_readChunkSize)];
    int lastChunkTotal = 0;

    while (hasNext() && totalInFullChunks + lastChunkTotal < maxLen) {
      // The last chunk is full, so start a new one.
      if (lastChunkTotal == lastChunk.length) {
        totalInFullChunks += lastChunkTotal;
        fullChunks.add(lastChunk);

        lastChunkTotal = 0;
        lastChunk = new byte[
          Math.min(this.m_readChunkSize, maxLen - totalInFullChunks)
        ];
      }

      // Copies as much as fits from the write buffer into the current chunk, stopping when either
      // one runs out.
      while (hasNext() && lastChunkTotal < lastChunk.length) {
        final int size = Math.min(
          lastChunk.length - lastChunkTotal,
          this.m_buffer.remaining()
        );
        this.m_buffer.get(lastChunk, lastChunkTotal, size);
        lastChunkTotal += size;
      }

      // Buffer is empty so reload it.
      if (!hasNext()) {
        // The refill clears the buffer, advances to the next geometry only if the current one is
        // finished, writes the next piece, then flips so the new bytes become readable. When no
        // geometry is left nothing is written and hasNext becomes false.
        this.m_buffer.clear();

        if (this.m_state.isDone()) {
          this.m_state = this.getNextState();
        }

        if (!this.m_state.isDone()) {
          serialize(this.m_state.m_geo);
        }

        this.m_buffer.flip();
      }
    }

    // Joins the full chunks and the used part of the last chunk into one array of at most maxLen
    // bytes.
    byte[] result = new byte[totalInFullChunks + lastChunkTotal];
    int runningTotal = 0;

    for (byte[] fullChunk : fullChunks) {
      for (int i = 0; i < fullChunk.length; ) {
        result[runningTotal++] = fullChunk[i++];
      }
    }

    for (int i = 0; i < lastChunkTotal; ) {
      result[runningTotal++] = lastChunk[i++];
    }
    return result;
  }

  OracleSpatialSerializer(
	  ISdoGeometryCollection geoms
  ) throws SQLException {
    this(geoms, DEFAULT_WRITE_CHUNK_SIZE, DEFAULT_READ_CHUNK_SIZE);
  }

  OracleSpatialSerializer(
    ISdoGeometryCollection geoms,
    int writeChunkSize,
    int readChunkSize
  ) throws SQLException {
    // Each refill must be able to hold a whole point, because a point's gtype, srid and
    // coordinates are written in one piece.
    if (writeChunkSize < POINT_WRITE_SIZE) {
      throw new IllegalArgumentException(String.format(
        "buffer(%d) must be large enough to fit POINT(%d)",
        writeChunkSize,
        POINT_WRITE_SIZE
      ));
    }

    if (readChunkSize < 1) {
      throw new IllegalArgumentException(String.format(
        "read chunk(%d) must be at least 1",
        readChunkSize
      ));
    }

    this.m_writeChunkSize = writeChunkSize;
    this.m_readChunkSize = readChunkSize;
    this.m_buffer = ByteBuffer.allocate(writeChunkSize);
    this.m_buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.m_isCollect = geoms.isCollect();

    // The header is a 1 byte followed by 1 for an array source or 0 for a single struct; flipping
    // lets next return it before any geometry is written.
    this.m_buffer.put((byte) 1);
    this.m_buffer.put(this.m_isCollect ? (byte) 1 : (byte) 0);
    this.m_buffer.flip();

    this.m_geometries = geoms;
    // Selects the first non-null geometry; nothing is serialized until next has drained the
    // header.
    this.m_state = this.getNextState();
  }

  int getWriteChunkSize() {
    return this.m_writeChunkSize;
  }

  int getReadChunkSize() {
    return this.m_readChunkSize;
  }

  /**
   * Takes x and y from the SDO_POINT attribute when it is present; otherwise it scans element info
   * for a point triple and reads the ordinates it points to. Missing values come back as null, and
   * serializePoint writes them as NaN.
   */
  private Point getPoint(ISdoGeometry geo) throws SQLException {
    ISdoGeometry.IPoint point = geo.getPoint();
    if (point != null) {
      return new Point(point.getX(), point.getY());
    }

    int[] elementInfo = new int[] { 0x0, 0x0, 0x0 };

    int i = 0;
    boolean foundPointElement = false;

    // Search through the element array info+interpretation struct be triple to
    // find a "POINT" entry. Once found save the 1st ordinate index.
    while (geo.hasNextElement()) {
      BigDecimal elem = geo.nextElement();
      // A null element-info value counts as 0, which can never form a point triple.
      elementInfo[i] = (elem != null ? elem.intValue() : 0);

      if (i == 2) {
        final int etype = elementInfo[1];
        final int interpretation = elementInfo[2];

        if (
          etype == TYPE_POINT &&
            interpretation == TYPE_POINT_INTERPRETATION
        ) {
          foundPointElement = true;
          break;
        }
      }
      i = (i + 1) % 3;
    }

    if (!foundPointElement) {
      // Point element not found.
      return new Point(null, null);
    }

    // Offsets are 1-based: an offset of 3 skips two ordinates, so the third and fourth ordinates
    // become x and y.
    final int firstOrdinateIndex = elementInfo[0];

    i = 0;
    // The hasNextOrdinate test comes first, so skipping stops when ordinates run out; with
    // DatabaseSdoGeometry, reads past the end then return null.
    while (geo.hasNextOrdinate() && i++ < firstOrdinateIndex-1) {
      geo.nextOrdinate();
    }

    return new Point(geo.nextOrdinate(), geo.nextOrdinate());
  }

  private void serializePoint(ISdoGeometry geo) throws SQLException {
    Point p = getPoint(geo);

    BigDecimal x = p.getX();
    BigDecimal y = p.getY();

    this.m_buffer.putDouble(x != null ? x.doubleValue() : Double.NaN);
    this.m_buffer.putDouble(y != null ? y.doubleValue() : Double.NaN);
  }

  /**
   * Writes as many element-info ints, then ordinate doubles, as fit in this refill, resuming from
   * m_state; later refills skip the element phase once it is finished.
   */
  private void serializeOther(
    ISdoGeometry geo
  ) throws SQLException {
    if (!this.m_state.m_doneElements) {
      // Keep room for the padding and the end sentinel.
      while (geo.hasNextElement() && this.m_buffer.remaining() >= 16) {
        final BigDecimal e = geo.nextElement();
        if (e == null) {
          this.m_state.m_seenNullElement = true;
          break;
        }

        this.m_buffer.putInt(e.intValue());
        this.m_state.m_numElmentsWritten++;
      }

      // The element phase finishes when the source runs out or a null is met, and a null stops
      // reading at that point.
      this.m_state.m_doneElements =
        !geo.hasNextElement() || this.m_state.m_seenNullElement;

      // Ensure that the elements array is full.
      if (this.m_state.m_doneElements) {
        final int remainder =
          this.m_state.m_numElmentsWritten % ELEMENTS_IN_ELEMENT_INFO;

        // For example, 4 elements written leaves remainder 1, so two invalid values and then the
        // sentinel follow. After a null with remainder 0, a full triple of three invalid values is
        // written. The 16-byte loop guard leaves room for either case.
        if (this.m_state.m_seenNullElement || remainder != 0) {
          final int numInvalidToWrite = ELEMENTS_IN_ELEMENT_INFO - remainder;
          for (int i = 0; i < numInvalidToWrite; i++) {
            this.m_buffer.putInt(ELEMENT_INVALID);
          }
        }

        // Write the end of elements sentinel.
        this.m_buffer.putInt(ELEMENTS_END_SENTINEL);
      }
    }

    // Ordinates are skipped when there was no element info or when the element info was cut short
    // by a null.
    if (!this.m_state.m_hasElements || this.m_state.m_seenNullElement) {
      this.m_state.m_doneOrdinates = true;
      return;
    }

    if (!this.m_state.m_doneOrdinates) {
      // Keep room for the ordinate and a trailing NaN.
      while (geo.hasNextOrdinate() && this.m_buffer.remaining() >= 16) {
        final BigDecimal o = geo.nextOrdinate();
        if (o == null) {
          this.m_state.m_seenNullOrdinate = true;
          break;
        }

        this.m_buffer.putDouble(o.doubleValue());
      }

      // A null ordinate ends the phase and writes nothing for it. Otherwise the phase stays open
      // while ordinates remain, and serialize resumes it on the next refill.
      this.m_state.m_doneOrdinates =
        !geo.hasNextOrdinate() || this.m_state.m_seenNullOrdinate;
    }
  }

  private int getGType(ISdoGeometry geo) {
    final BigDecimal gtypeObj = geo.getGType();

    final int gtype =
      gtypeObj != null ? gtypeObj.intValue() : GTYPE_2D_UNKNOWN;
    return gtype;
  }

  private int getSRID(ISdoGeometry geo){
    final BigDecimal sridObj = geo.getSRID();

    final int srid = sridObj != null ? sridObj.intValue() : SRID_UNKNOWN;
    return srid;
  }

  /**
   * The last two digits of gtype give the geometry type; for example, 2001 % 100 = 1 is a point.
   */
  private int getGeometryType(final int gtype) {
    return gtype % 100;
  }

  private boolean isPoint(ISdoGeometry geo) {
    final int gtype = getGType(geo);
    final boolean isPoint =
      getGeometryType(gtype) == TYPE_POINT;

    return isPoint;
  }

  private void serialize(ISdoGeometry geo) throws SQLException {
    final boolean isPoint = isPoint(geo);

    // Points are always labelled 2D because only x and y are written.
    final int gtype = isPoint ? GTYPE_2D_POINT : getGType(geo);
    final int srid = getSRID(geo);

    // gtype and srid are written once per geometry, in its first refill only.
    if(!this.m_state.m_doneGTypeSrid) {
      this.m_buffer.putInt(gtype);
      this.m_buffer.putInt(srid);
      this.m_state.m_doneGTypeSrid = true;
    }

    if (isPoint) {
      serializePoint(geo);
      this.m_state.donePoint();
    } else {
      serializeOther(geo);

      // Multi collection...
      // Add an extra nan. This is the short-hand way of nan-terminating the
      // collection.
      if (this.m_state.isDone() && this.m_isCollect) {
        this.m_buffer.putDouble(Double.NaN);
      }
    }
  }

  /**
   * Skips null entries, such as array rows with a null geometry, and returns a done state when the
   * collection is exhausted, which stops next from refilling.
   */
  private  SerializationState getNextState() throws SQLException {
    ISdoGeometry geo = null;
    while(geo == null && this.m_geometries.hasNext()) {
      geo = this.m_geometries.next();
    }

    if (geo == null) {
      return SerializationState.createDone();
    }

    return SerializationState.createInProgress(geo);
  }
}
