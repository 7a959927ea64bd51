/*
 * Streams an OData v4 feed into protobuf blocks, one block per nextBlockImpl call. The first call
 * fetches the first page together with its metadata and derives from it the top-level column names
 * and a parent-to-children map of complex-type fields. parseBlock then writes entities row by row
 * until the page ends, the block reaches its row or size limit, or the $top count is reached. When
 * a page runs out, its next link is kept, and the next call builds the request URI from the feed
 * root plus that link's query.
 */
package com.elverel.odata;

import com.elverel.data.BlockBuilder;
import com.elverel.data.ProtobufResultSet;
import com.elverel.data.generated.DataStream;
import com.elverel.data.generated.ProtobufMetadata.MetadataMessage;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.olingo.client.api.domain.ClientEntity;
import org.apache.olingo.client.api.domain.ClientEntitySet;
import org.apache.olingo.client.api.domain.ClientEntitySetIterator;
import org.apache.olingo.client.api.domain.ClientProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Result set that reads an OData v4 feed page by page.
 */
public class ODataResultSetV4 extends ProtobufResultSet {
  private static final Logger LOGGER = LoggerFactory.getLogger(ODataResultSetV4.class);
  private static final String TOP = "$top";

  protected ODataProtocolImpl m_protocol;
  protected String m_feedRootURL;
  // cache next link for subsequent retrieval.
  protected Optional<URI> m_nextChunkURI;
  /**
   * Stays present while a page's iterator still has entities, so a block cut short by limits
   * resumes on the same page.
   */
  protected Optional<ODataProtocolImpl.ODataResults> m_currentPage;
  protected boolean m_firstFetch;
  protected MetadataMessage m_metadata;
  protected BlockBuilder m_blockBuilder;
  protected int m_blockCapacity;
  private List<String> m_baseColumnNames;
  private Map<String, LinkedList<String>> m_complexTypes;
  protected int m_totalRowsFetchedLimit;
  protected int m_totalRowsFetched;
  protected int m_currentBlockRowsFetched;

  public ODataResultSetV4(final ODataProtocolImpl protocol, final String feedRootURL) {
    m_protocol = protocol;
    m_feedRootURL = feedRootURL;
    m_nextChunkURI = Optional.empty();
    m_firstFetch = true;
    m_metadata = MetadataMessage.getDefaultInstance();
    m_blockBuilder = new BlockBuilder();
    m_blockCapacity = getDefaultBlockCapacity();
    // this tracks the current odata page we are getting data from
    m_currentPage = Optional.empty();
    m_baseColumnNames = new ArrayList<>();
    m_complexTypes = new HashMap<>();
    m_totalRowsFetched = 0;
    m_currentBlockRowsFetched = 0;
    initRowsFetchedLimit();

  }

  /**
   * A feed URL whose query is "$top=50&$skip=10" caps the total at 50 rows. With no $top, or when
   * the URL cannot be parsed, the limit stays Integer.MAX_VALUE.
   */
  protected void initRowsFetchedLimit() {
    m_totalRowsFetchedLimit = Integer.MAX_VALUE;
    try {
      final URI uri = new URI(m_feedRootURL);
      final String query = uri.getQuery();
      if (query != null && query.length() > 0) {
        List<NameValuePair> queryParams = URLEncodedUtils.parse((query), Charset.forName("UTF-8"));
        final Optional<NameValuePair> topParam =
            queryParams.stream().filter(pair -> pair.getName().equals(TOP)).findFirst();
        if (topParam.isPresent()) {
          m_totalRowsFetchedLimit = Integer.parseInt(topParam.get().getValue());
        }
      }
    } catch (URISyntaxException e) {
      LOGGER.error("Failed to parse url.", e);
    }
  }

  /**
   * Sets the maximum number of rows per block.
   *
   * @param blockCapacity
   */
  public void setBlockCapacity(final int blockCapacity) {
    m_blockCapacity = blockCapacity;
  }

  @Override
  public DataStream.Block nextBlockImpl(boolean useArrowFormat) throws Exception {
    if (!m_currentPage.isPresent()) {
      // The first-fetch flag is passed along, and metadata is read from the results only on that
      // first page.
      m_currentPage = Optional.ofNullable(m_protocol.fetchV4(generateNextURI(), m_firstFetch));
      if (m_firstFetch) {
        m_metadata = m_currentPage.get().m_metadata;
        m_firstFetch = false;
        m_baseColumnNames = generateBaseColumnNames(m_metadata);
        m_complexTypes = generateComplexTypesMap(m_metadata);
      }
    }

    return parseBlock(m_currentPage.get().m_iterator.get());
  }

  /**
   * Columns with ComplexName [Id], [Address, City] and [Address, Zip] give ["Id", "Address"].
   * Consecutive complex columns that share a first token are collapsed into one entry, and plain
   * columns use their remote name.
   */
  public static List<String> generateBaseColumnNames(final MetadataMessage metadata) {
    List<String> metadataColumn = new ArrayList<>();
    for (int i = 0; i < metadata.getColumnMetadataCount(); i++) {
      if (metadata.getColumnMetadata(i).getComplexType()) {
        final String complexNameBase = metadata.getColumnMetadata(i).getComplexName(0);
        if (metadataColumn.isEmpty()) {
          metadataColumn.add(complexNameBase);
          continue;
        }
        final String lastName = metadataColumn.get(metadataColumn.size() - 1);
        if (!lastName.equals(complexNameBase)) {
          metadataColumn.add(complexNameBase);
        }
      } else {
        final String remoteName = metadata.getColumnMetadata(i).getRemoteName();
        metadataColumn.add(remoteName);
      }
    }
    return metadataColumn;
  }

  /**
   * For the columns [Address, Geo, Lat] and [Address, Geo, Lng], this yields Address→[Geo] and
   * Geo→[Lat, Lng]. Duplicates are suppressed only against the last child added, which works
   * because the depth-first parse emits siblings next to one another.
   */
  public static Map<String, LinkedList<String>> generateComplexTypesMap(
      final MetadataMessage metadata) {
    Map<String, LinkedList<String>> complexTypesList = new HashMap<>();
    for (int i = 0; i < metadata.getColumnMetadataCount(); i++) {
      if (metadata.getColumnMetadata(i).getComplexType()) {
        final int complexNameLength = metadata.getColumnMetadata(i).getComplexNameCount();
        for (int j = 1; j < complexNameLength; j++) {
          final String parentName = metadata.getColumnMetadata(i).getComplexName(j - 1);
          final String childName = metadata.getColumnMetadata(i).getComplexName(j);
          if (!complexTypesList.containsKey(parentName)) {
            LinkedList<String> children = new LinkedList<>();
            children.add(childName);
            complexTypesList.put(parentName, children);
          } else if (!complexTypesList.get(parentName).getLast().equals(childName)) {
            complexTypesList.get(parentName).add(childName);
          }
        }
      }
    }
    return complexTypesList;
  }

  private DataStream.Block parseBlock(final ClientEntitySetIterator<ClientEntitySet, ClientEntity> iterator)
      throws Exception {
    m_currentBlockRowsFetched = 0;
    while (iterator.hasNext() && addMoreToBlock()) {
      final ClientEntity entity = iterator.next();
      final List<ClientProperty> properties = entity.getProperties();
      // Properties are indexed by name so values can be emitted in metadata column order whatever
      // order the entity uses.
      Map<String, ClientProperty> propertyMap = new HashMap<>();
      for (ClientProperty property : properties) {
        if (!property.getName().isEmpty()) {
          propertyMap.put(property.getName(), property);
        }
      }
      for (int i = 0; i < m_baseColumnNames.size(); i++) {
        // The property is null when the entity lacks that column; the children list is null for a
        // column that is not complex.
        final ClientProperty property = propertyMap.get(m_baseColumnNames.get(i));
        m_protocol.addDataToBlock(m_blockBuilder,
            property,
            m_complexTypes.get(m_baseColumnNames.get(i)),
            m_complexTypes);
      }
      // Advances the builder to the next row once every base column of this entity has been
      // written.
      m_blockBuilder.next(false);

      ++m_currentBlockRowsFetched;
      ++m_totalRowsFetched;
    }
    // If the loop stopped because of a limit rather than the end of the page, the page stays
    // current for the next call.
    if (!iterator.hasNext()) {
      // the current page is done, we'll need to set the next chunk uri to fetch with the next call.
      m_currentPage = Optional.empty();
      m_nextChunkURI = Optional.ofNullable(iterator.getNext());
    }

    return m_blockBuilder.getBlock();
  }

  protected boolean addMoreToBlock() {
    // A block ends at m_blockCapacity rows, or when the builder's estimated size reaches 2097152
    // (2 × 1024 × 1024), or when the $top total is reached.
    return m_currentBlockRowsFetched < m_blockCapacity &&
        m_blockBuilder.getEstimatedSize() < 2097152 &&
        m_totalRowsFetched < m_totalRowsFetchedLimit;
  }

  @Override
  public boolean hasMoreData() {
    // True before the first fetch. After that it is true only while a page is open or a next link
    // is cached, and only until the $top limit is met.
    return (m_firstFetch || m_currentPage.isPresent() || m_nextChunkURI.isPresent()) &&
        m_totalRowsFetched < m_totalRowsFetchedLimit;
  }

  @Override
  public MetadataMessage getProtobufMetadata() throws Exception {
    // build a copy of metadata in the cache
    return MetadataMessage.newBuilder(m_metadata).build();
  }

  protected URI generateNextURI() throws URISyntaxException {
    return generateNextURIImpl(m_feedRootURL, m_nextChunkURI);
  }

  /**
   * With a next link, the result combines the feed root's scheme, authority, path and fragment
   * with the next link's raw query. The root's own query and the link's host and path are dropped.
   * Without a next link, the encoded feed root is used as is.
   */
  public static URI generateNextURIImpl(String feedRootURL, Optional<URI> nextChunkURI)
      throws URISyntaxException {
    feedRootURL = ODataProtocolImpl.encodeUrlString(feedRootURL);
    if (nextChunkURI.isPresent()) {
      // Take the query from the next link and scheme, authority, path and fragment
      // from the original feed URL.
      final URI feedURI = new URI(feedRootURL);
      final URI baseURI =
          new URI(feedURI.getScheme(), feedURI.getAuthority(), feedURI.getPath(), null, null);
      final String rawQuery = nextChunkURI.get().getRawQuery();
      final String rawFragment = feedURI.getRawFragment();
      return new URI(baseURI.toString() + (rawQuery == null ? "" : "?" + rawQuery)
          + (rawFragment == null ? "" : "#" + rawFragment));
    } else {
      return new URI(feedRootURL);
    }
  }

  @Override
  public void close() throws Exception {
    if (m_currentPage.isPresent()) {
      m_currentPage.get().m_iterator.get().close();
    }
  }
}
