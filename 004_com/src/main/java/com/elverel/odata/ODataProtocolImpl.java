/*
 * Connects to an OData service and turns its feeds into typed rows. The constructor fetches
 * $metadata once over HTTP and keeps a parser of it; for 1.x and 2.x services it also keeps an
 * Olingo V2 model. runQuery hands a feed URL to a V2 or V4 result set. The public methods read one
 * page (fetchV2, fetchV4) or convert one value (addDataToBlockV2, addDataToBlock). Every HTTP read
 * goes through get, which adds the shared basic-auth header and turns transport failures and error
 * statuses into ODataException. feedUrl, feedName and encodeUrlString together map a query text to
 * the entity set whose columns describe it.
 */
package com.elverel.odata;

import com.elverel.data.BlockBuilder;
import com.elverel.data.ProtobufResultSet;
import com.elverel.data.Protocol;
import com.elverel.data.generated.DataStream;
import com.elverel.data.generated.ProtobufMetadata.ColumnMetadata;
import com.elverel.data.generated.ProtobufMetadata.MetadataMessage;
import com.elverel.data.generated.ProtobufMetadata.RemoteDataType;
import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.olingo.client.api.ODataClient;
import org.apache.olingo.client.api.domain.ClientEntity;
import org.apache.olingo.client.api.domain.ClientEntitySet;
import org.apache.olingo.client.api.domain.ClientEntitySetIterator;
import org.apache.olingo.client.api.domain.ClientPrimitiveValue;
import org.apache.olingo.client.api.domain.ClientProperty;
import org.apache.olingo.client.api.domain.ClientValue;
import org.apache.olingo.client.core.ODataClientFactory;
import org.apache.olingo.commons.api.format.ContentType;
import org.apache.olingo.odata2.api.edm.Edm;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderReadProperties;
import org.apache.olingo.odata2.api.ep.entry.ODataEntry;
import org.apache.olingo.odata2.api.ep.feed.ODataFeed;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A protocol over an OData service. The url is the service root; a query is a feed below it (for
 * example "People?$top=10") or a whole feed url. The service's $metadata is read when connecting;
 * version 1.0 and 2.0 services are read as Atom feeds (Olingo V2), newer ones as JSON (Olingo V4).
 * The user and password properties, when set, are sent as basic authentication.
 */
public class ODataProtocolImpl extends Protocol {
  private static final Logger LOGGER = LoggerFactory.getLogger(ODataProtocolImpl.class);
  /**
   * Attribute key whose value seeds m_odataVersion before $metadata is read.
   */
  static final String ATTR_ODATA_VERSION = "odata-version";
  static final String METADATA = "$metadata";
  /**
   * This is the content type fetchV4 gives the Olingo iterator, so the requested body and the
   * parser agree.
   */
  private static final String V4_ACCEPT = "application/json;odata.metadata=full";
  private static final String V2_ACCEPT = "application/atom+xml";
  /**
   * Used both as the connect timeout and as each request's timeout in get, so one slow answer
   * fails after 60 seconds.
   */
  private static final Duration HTTP_TIMEOUT = Duration.ofSeconds(60);

  private final String m_serviceRoot;
  /**
   * The complete Basic header value, built once in the constructor. It is empty when no user
   * property is set, and then get sends no Authorization header.
   */
  private final Optional<String> m_authorization;
  /**
   * One client serves every request of this protocol. NORMAL redirects are followed, except from
   * https to http.
   */
  private final HttpClient m_http = HttpClient.newBuilder().connectTimeout(HTTP_TIMEOUT)
      .followRedirects(HttpClient.Redirect.NORMAL).build();
  private final ODataClient m_client = ODataClientFactory.getClient();
  /**
   * Not final: it is set from the attributes, by setOdataVersion, or defaulted to 4.0 in the
   * constructor. isV2, the driver name and the server version string all read it.
   */
  private String m_odataVersion;
  private ODataMetadataParser m_metadataParser;
  /**
   * The Olingo V2 model of $metadata. fetchV2 refuses to run while it is null.
   */
  private Edm m_edmV2;

  /**
   * One page of a feed: its entries, the next link (v2) and, on the first page, the columns.
   */
  public static class ODataResults {
    /**
     * A default instance rather than null, so pages other than the first carry an empty column
     * list.
     */
    public MetadataMessage m_metadata = MetadataMessage.getDefaultInstance();
    public Optional<ClientEntitySetIterator<ClientEntitySet, ClientEntity>> m_iterator = Optional.empty();
    public Optional<Iterator<ODataEntry>> m_iteratorv2 = Optional.empty();
    public Optional<String> m_nextLinkV2 = Optional.empty();
  }

  public ODataProtocolImpl(String url, HashMap<String, String> properties, HashMap<String, String> attr,
                           long protocolId) throws Exception {
    super(protocolId);
    // Only one trailing slash is dropped, so that root + "/" + path never yields a double slash
    // there.
    m_serviceRoot = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    String user = properties.get("user");
    // Basic scheme: Base64 of the UTF-8 text "user:password". When only the user is given the
    // password is empty, so user a encodes "a:".
    m_authorization = user == null ? Optional.empty() : Optional.of("Basic " + Base64.getEncoder().encodeToString(
        (user + ":" + properties.getOrDefault("password", "")).getBytes(StandardCharsets.UTF_8)));
    m_odataVersion = attr.getOrDefault(ATTR_ODATA_VERSION, "");
    // Reading $metadata here makes a bad root, bad credentials or an unreachable service fail at
    // connect time, through get's ODataException.
    byte[] metadata = get(URI.create(encodeUrlString(m_serviceRoot + "/" + METADATA)), "application/xml");
    // The parser receives this protocol before the version default below is applied, so the empty
    // check runs only after the parser has been built.
    m_metadataParser = new ODataMetadataParser(new ByteArrayInputStream(metadata), this);
    if (m_odataVersion.isEmpty()) {
      // v4 metadata carries no DataServiceVersion
      m_odataVersion = "4.0";
    }
    // The same bytes are parsed again by Olingo V2, which saves a second request. No V2 model is
    // built here for other versions.
    if (isV2()) {
      m_edmV2 = EntityProvider.readMetadata(new ByteArrayInputStream(metadata), false);
    }
    LOGGER.info("Connected to OData {} service {}.", m_odataVersion, m_serviceRoot);
  }

  public String getOdataVersion() {
    return m_odataVersion;
  }

  public void setOdataVersion(String version) {
    // Null is stored as an empty string, so isV2 and the startsWith calls never see null.
    m_odataVersion = version == null ? "" : version;
  }

  boolean isV2() {
    // Only the first character counts: "1.0", "2.0" and also "2.5" select V2, while "3.0", "4.0"
    // or an empty string do not.
    return m_odataVersion.startsWith("1") || m_odataVersion.startsWith("2");
  }

  /**
   * The feed url of a query: the query itself when absolute, else below the service root.
   */
  String feedUrl(String query) {
    // The query is trimmed, so surrounding whitespace does not enter the URL.
    String feed = query.trim();
    if (feed.startsWith("http://") || feed.startsWith("https://")) {
      return feed;
    }
    // One leading slash is dropped, so "People?$top=10" and "/People?$top=10" both give root +
    // "/People?$top=10".
    return m_serviceRoot + "/" + (feed.startsWith("/") ? feed.substring(1) : feed);
  }

  /**
   * The entity set a feed url reads: its first path segment below the service root, without keys.
   */
  String feedName(URI uri) {
    String path = uri.getPath();
    // The root is encoded the same way as feed URLs before its path is taken, so both paths are
    // compared in encoded form.
    String rootPath = URI.create(encodeUrlString(m_serviceRoot)).getPath();
    // When the feed lies under another path, nothing is stripped and the whole path is searched.
    if (path.startsWith(rootPath)) {
      path = path.substring(rootPath.length());
    }
    while (path.startsWith("/")) {
      path = path.substring(1);
    }
    int end = path.length();
    // The name ends at the earlier of the first '/' or '('. With root path "/svc" and path
    // "/svc/People(1)/Friends", the stripped path is "People(1)/Friends", which is cut at index 6
    // to "People".
    for (char c : new char[] {'/', '('}) {
      int i = path.indexOf(c);
      if (i >= 0 && i < end) {
        end = i;
      }
    }
    return path.substring(0, end);
  }

  @Override
  public ProtobufResultSet runQuery(String query, List<Object> params, Optional<Duration> queryTimeout) throws Exception {
    String feed = feedUrl(query);
    // The version fixes the reader: Atom with Olingo V2 for 1.x and 2.x services, JSON with Olingo
    // V4 otherwise.
    return isV2() ? new ODataResultSetV2(this, feed) : new ODataResultSetV4(this, feed);
  }

  @Override
  public MetadataMessage readMetadata(String catalog, String schema, String table, boolean escapeUnderscore)
      throws Exception {
    // Only the table name is used, and it is looked up as an entity set of $metadata.
    return toMetadata(m_metadataParser.readMetadataForEntitySet(table));
  }

  @Override
  public MetadataMessage readMetadata(String query, boolean usePreparedQuery, long queryhash,
                                      Optional<Duration> queryTimeout) throws Exception {
    // The query takes the same path as in runQuery: feed URL, then encoded URI, then entity set
    // name. So "People?$top=10" describes the columns of People.
    return toMetadata(m_metadataParser.readMetadataForEntitySet(feedName(new URI(encodeUrlString(feedUrl(query))))));
  }

  private static MetadataMessage toMetadata(List<ColumnMetadata> columns) {
    // A null column list gives a message with no columns.
    return MetadataMessage.newBuilder().addAllColumnMetadata(columns == null ? List.of() : columns).build();
  }

  /**
   * The entity sets of the service, one TABLE_NAME row each.
   */
  @Override
  public ProtobufResultSet enumerateTables(String catalog, String schema, String table,
                                           boolean includeSystemTables, boolean escapeUnderscore) throws Exception {
    List<String> names = m_metadataParser.enumerateEntitySets();
    // The list is sorted in place in natural String order, so upper-case names come before
    // lower-case ones. The list returned by the parser must therefore be mutable.
    names.sort(null);
    return new NamesResultSet(names);
  }

  @Override
  public String getServerVersionString() {
    return m_odataVersion;
  }

  @Override
  public String getDriverName() {
    return isV2() ? "Apache Olingo OData V2 client" : "Apache Olingo OData V4 client";
  }

  private byte[] get(URI uri, String accept) throws ODataException {
    // Each call builds a fresh GET request with the shared timeout and the given Accept type.
    HttpRequest.Builder request = HttpRequest.newBuilder(uri).timeout(HTTP_TIMEOUT).header("Accept", accept).GET();
    m_authorization.ifPresent(value -> request.header("Authorization", value));
    HttpResponse<byte[]> response;
    try {
      // The whole body is buffered as bytes, because callers wrap it in ByteArrayInputStreams and
      // fetchV2 parses it twice.
      response = m_http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    } catch (IOException e) {
      // Transport failures carry code 0, since no HTTP status exists.
      throw new ODataException(String.format("OData: can't read %s: %s", uri, e), 0);
    } catch (InterruptedException e) {
      // The interrupt flag is set again, so callers up the stack still see the interruption.
      Thread.currentThread().interrupt();
      throw new ODataException(String.format("OData: interrupted reading %s", uri), 0);
    }
    // Statuses from 400 up are errors. The body is decoded as UTF-8 and cut to its first 500 chars
    // so a large error page does not flood the message, and the status code goes into the
    // exception.
    if (response.statusCode() >= 400) {
      String body = new String(response.body(), StandardCharsets.UTF_8);
      throw new ODataException(String.format("OData: %s answered %d: %s", uri, response.statusCode(),
          body.length() > 500 ? body.substring(0, 500) : body), response.statusCode());
    }
    return response.body();
  }

  /**
   * Reads one v4 page (JSON); the first page also brings the columns from $metadata.
   */
  public ODataResults fetchV4(URI uri, boolean firstFetch) throws Exception {
    ODataResults results = new ODataResults();
    // Columns come from the $metadata model rather than from the page, so they are known even for
    // an empty feed. Only the first page asks for them.
    if (firstFetch) {
      results.m_metadata = toMetadata(m_metadataParser.readMetadataForEntitySet(feedName(uri)));
    }
    InputStream body = new ByteArrayInputStream(get(uri, V4_ACCEPT));
    // The iterator parses the buffered JSON with full metadata, which matches V4_ACCEPT.
    results.m_iterator = Optional.of(new ClientEntitySetIterator<>(m_client, body, ContentType.JSON_FULL_METADATA));
    return results;
  }

  /**
   * Reads the service's v2 $metadata if it is not read yet; a failure is only logged.
   */
  public void tryReadMetadataV2(String feedRootURL) {
    // Once a model exists nothing is fetched again. Only failed reads are retried on later calls.
    if (m_edmV2 != null) {
      return;
    }
    try {
      m_edmV2 = EntityProvider.readMetadata(new ByteArrayInputStream(
          get(URI.create(encodeUrlString(m_serviceRoot + "/" + METADATA)), "application/xml")), false);
    } catch (Exception e) {
      // The failure is only logged. fetchV2 then fails with its own message, because m_edmV2 is
      // still null.
      LOGGER.warn("Could not read the OData v2 metadata for {}.", feedRootURL, e);
    }
  }

  /**
   * Reads one v2 page (Atom); the first page also brings the columns, from its first entry.
   */
  public ODataResults fetchV2(URI uri, boolean firstFetch) throws Exception {
    if (m_edmV2 == null) {
      throw new ODataException("OData: the v2 metadata of the service could not be read.", 0);
    }
    String name = feedName(uri);
    EdmEntitySet entitySet = null;
    // The loop has no break, so if several sets share the name, the last one is used.
    for (EdmEntitySet candidate : m_edmV2.getEntitySets()) {
      if (candidate.getName().equals(name)) {
        entitySet = candidate;
      }
    }
    if (entitySet == null) {
      // Code 404 marks a name that $metadata does not list, like an HTTP not-found.
      throw new ODataException(String.format("OData: no entity set %s.", name), 404);
    }
    // The body is fetched once but parsed twice: once for the columns on the first page and once
    // for the entries.
    byte[] body = get(uri, V2_ACCEPT);
    ODataResults results = new ODataResults();
    if (firstFetch) {
      // The column parser gets its own stream over the same bytes, since a stream can be read only
      // once.
      results.m_metadata = toMetadata(new ODataFeedMetadataParser(new ByteArrayInputStream(body)).readMetadata());
    }
    ODataFeed feed = EntityProvider.readFeed(V2_ACCEPT, entitySet, new ByteArrayInputStream(body),
        EntityProviderReadProperties.init().build());
    results.m_iteratorv2 = Optional.of(feed.getEntries().iterator());
    // A null next link becomes an empty Optional.
    results.m_nextLinkV2 = Optional.ofNullable(feed.getFeedMetadata().getNextLink());
    return results;
  }

  /**
   * Adds the values of one top-level v4 property: one value, or one per leaf column of a complex
   * property (children lists its members, complexTypes those of nested complex types).
   */
  public void addDataToBlock(BlockBuilder builder, ClientProperty property, LinkedList<String> children,
                             Map<String, LinkedList<String>> complexTypes) throws Exception {
    // A non-null children list means a complex property. One value is added per leaf, in children
    // order, by recursing with each child's own member list.
    if (children != null) {
      for (String child : children) {
        // A null or non-complex parent still yields null children, so every leaf column receives a
        // null and the row keeps its width. For example, a null property with members Street and
        // City adds two nulls.
        ClientProperty childProperty = property == null || !property.hasComplexValue() ? null
            : property.getComplexValue().get(child);
        // complexTypes is looked up by the child's name. A name with no entry gives null, which
        // makes that child a leaf.
        addDataToBlock(builder, childProperty, complexTypes.get(child), complexTypes);
      }
      return;
    }
    if (property == null || property.hasNullValue()) {
      builder.addNull();
    } else if (property.hasPrimitiveValue()) {
      addPrimitive(builder, property.getPrimitiveValue());
    } else if (property.hasEnumValue()) {
      builder.addString(property.getEnumValue().getValue());
    } else if (property.hasCollectionValue()) {
      // A collection becomes one string: primitives by their text, other items by String.valueOf,
      // joined with commas. For example, items 1, 2 and 3 give "1,2,3".
      List<String> items = new ArrayList<>();
      for (ClientValue item : property.getCollectionValue()) {
        items.add(item.isPrimitive() ? item.asPrimitive().toString() : String.valueOf(item));
      }
      builder.addString(String.join(",", items));
    } else {
      // Any other value kind falls back to its String.valueOf text.
      builder.addString(String.valueOf(property.getValue()));
    }
  }

  private static void addPrimitive(BlockBuilder builder, ClientPrimitiveValue value) throws Exception {
    // toValue gives the Java object, and a null object adds a null whatever the type kind is.
    Object object = value.toValue();
    if (object == null) {
      builder.addNull();
      return;
    }
    switch (value.getTypeKind()) {
      case Boolean:
        builder.addBoolean((Boolean) object);
        break;
      case Byte:
      case SByte:
      case Int16:
      case Int32:
      case Int64:
        // Byte through Int64 all widen to long, so integers reach the block in one width.
        builder.addLong(((Number) object).longValue());
        break;
      case Single:
      case Double:
        builder.addDouble(((Number) object).doubleValue());
        break;
      case Decimal:
        // Decimal is parsed from its text form, which keeps every digit, and is then stored as a
        // long or a double by addDecimal.
        addDecimal(builder, new BigDecimal(value.toString()));
        break;
      case Date:
        // Date, DateTimeOffset and TimeOfDay are parsed from the value's ISO text, and a date is
        // stored as UTC midnight by toDate.
        builder.addDate(toDate(LocalDate.parse(value.toString())));
        break;
      case DateTimeOffset:
        // The offset is applied before storing, so 01:00 at +01:00 and 00:00 at Z give the same
        // instant.
        builder.addTimestamp(Timestamp.from(OffsetDateTime.parse(value.toString()).toInstant()));
        break;
      case TimeOfDay:
        builder.addTime(Time.valueOf(LocalTime.parse(value.toString())));
        break;
      case Binary:
        builder.addBytes(ByteString.copyFrom((byte[]) object));
        break;
      default:
        // Other kinds, such as Guid, Duration and String, are added as their text.
        builder.addString(value.toString());
    }
  }

  private static void addDecimal(BlockBuilder builder, BigDecimal decimal) throws Exception {
    try {
      // A whole value fits a long exactly, so 12.00 adds 12. A value of 12.5, or a whole value
      // beyond the long range, throws here and is added as a double instead.
      builder.addLong(decimal.longValueExact());
    } catch (ArithmeticException notWhole) {
      builder.addDouble(decimal.doubleValue());
    }
  }

  private static Date toDate(LocalDate date) {
    // The result is the milliseconds of UTC midnight, so the date does not shift with the JVM
    // zone. One day after the epoch gives 86400000.
    return new Date(date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
  }

  /**
   * Adds one v2 property value, as Olingo V2 reads it, to the row.
   */
  public void addDataToBlockV2(BlockBuilder builder, Object value, RemoteDataType type) throws Exception {
    // The checks run in order. Float and Double, then BigDecimal, come before the general Number
    // test, which would otherwise take them through longValue and drop their fractions.
    if (value == null) {
      builder.addNull();
    } else if (value instanceof Boolean) {
      builder.addBoolean((Boolean) value);
    } else if (value instanceof Float || value instanceof Double) {
      builder.addDouble(((Number) value).doubleValue());
    } else if (value instanceof BigDecimal) {
      addDecimal(builder, (BigDecimal) value);
    } else if (value instanceof Number) {
      builder.addLong(((Number) value).longValue());
    } else if (value instanceof Calendar || value instanceof java.util.Date) {
      // Calendar and Date both reduce to epoch milliseconds. The column type then picks date, time
      // or timestamp, with date and time read in UTC.
      long millis = value instanceof Calendar ? ((Calendar) value).getTimeInMillis() : ((java.util.Date) value).getTime();
      if (type == RemoteDataType.RDT_DATE) {
        // For example, 90000000 ms (25 hours) gives one day after the epoch as RDT_DATE and
        // 01:00:00 as RDT_DBTIME.
        builder.addDate(toDate(new Timestamp(millis).toInstant().atOffset(ZoneOffset.UTC).toLocalDate()));
      } else if (type == RemoteDataType.RDT_DBTIME) {
        builder.addTime(Time.valueOf(new Timestamp(millis).toInstant().atOffset(ZoneOffset.UTC).toLocalTime()));
      } else {
        builder.addTimestamp(new Timestamp(millis));
      }
    } else if (value instanceof byte[]) {
      builder.addBytes(ByteString.copyFrom((byte[]) value));
    } else {
      // Anything else, such as a String, goes in as its text.
      builder.addString(value.toString());
    }
  }

  /**
   * The column type of an Edm type name, in any case ("Edm.Int32", "edm.string"); RDT_NULL for
   * other names.
   */
  public static RemoteDataType getRemoteDataType(String odataType) {
    // Lower-casing with Locale.ROOT keeps the match the same under every default locale. A null
    // name maps through the empty string to RDT_NULL.
    switch (odataType == null ? "" : odataType.toLowerCase(Locale.ROOT)) {
      case "edm.string":
        return RemoteDataType.RDT_WSTR;
      case "edm.boolean":
        return RemoteDataType.RDT_BOOL;
      case "edm.sbyte":
        return RemoteDataType.RDT_I1;
      // Edm.Byte and Edm.Int16 share RDT_I2.
      case "edm.byte":
      case "edm.int16":
        return RemoteDataType.RDT_I2;
      case "edm.int32":
        return RemoteDataType.RDT_I4;
      case "edm.int64":
        return RemoteDataType.RDT_I8;
      case "edm.single":
        return RemoteDataType.RDT_R4;
      case "edm.double":
        return RemoteDataType.RDT_R8;
      case "edm.decimal":
        return RemoteDataType.RDT_NUMERIC;
      case "edm.date":
        return RemoteDataType.RDT_DATE;
      // Edm.Time and Edm.DateTime are the V2 type names, and Edm.TimeOfDay and Edm.DateTimeOffset
      // their V4 counterparts, so both versions map to the same column types.
      case "edm.time":
      case "edm.timeofday":
        return RemoteDataType.RDT_DBTIME;
      case "edm.datetime":
      case "edm.datetimeoffset":
        return RemoteDataType.RDT_DBTIMESTAMP;
      case "edm.guid":
        return RemoteDataType.RDT_GUID;
      case "edm.binary":
        return RemoteDataType.RDT_LOB;
      // A duration has no matching column type here and is read as a string.
      case "edm.duration":
        return RemoteDataType.RDT_STR;
      default:
        return RemoteDataType.RDT_NULL;
    }
  }

  /**
   * Percent-encodes what a URI may not hold as is (spaces, quotes, non-ASCII as UTF-8); reserved
   * characters and existing escapes stay.
   */
  public static String encodeUrlString(String url) {
    StringBuilder sb = new StringBuilder(url.length() + 16);
    // Encoding works on UTF-8 bytes, so each byte of a non-ASCII char gets its own escape: "é"
    // gives "%C3%A9", and a space gives "%20".
    for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xff);
      // '%' itself is kept, so an already escaped "%20" passes unchanged. ASCII letters, digits
      // and the listed reserved and unreserved marks also pass as is.
      if (c < 128 && (Character.isLetterOrDigit(c) || "-._~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0)) {
        sb.append(c);
      } else {
        sb.append('%').append(String.format("%02X", b & 0xff));
      }
    }
    return sb.toString();
  }

  /**
   * A list of names as a one-column result.
   */
  static class NamesResultSet extends ProtobufResultSet {
    private final List<String> m_names;
    private boolean m_read;

    NamesResultSet(List<String> names) {
      m_names = names;
    }

    @Override
    protected DataStream.Block nextBlockImpl(boolean useArrowFormat) throws Exception {
      BlockBuilder builder = new BlockBuilder();
      // All names go into the first block. Later calls iterate an empty list and return an empty
      // block.
      for (String name : m_read ? List.<String>of() : m_names) {
        builder.addString(name);
        builder.next(false);
      }
      m_read = true;
      return builder.getBlock();
    }

    @Override
    public boolean hasMoreData() {
      // True until the one block has been built.
      return !m_read;
    }

    @Override
    public MetadataMessage getProtobufMetadata() {
      // The single column is TABLE_NAME, of wide-string varchar type, matching the
      // one-name-per-row blocks above.
      return MetadataMessage.newBuilder().addColumnMetadata(ColumnMetadata.newBuilder()
          .setRemoteName("TABLE_NAME").setRemoteAlias("TABLE_NAME").setRemoteType(RemoteDataType.RDT_WSTR)
          .setVarChar(true)).build();
    }
  }
}
