/*
 * Reads an OData v2 feed into blocks, reusing the v4 result set's paging state, block limits and
 * URL building, but fetching pages with fetchV2 and reading ODataEntry property maps. The
 * constructor loads v2 metadata into the protocol before any page is fetched. Column metadata is
 * taken from the first fetched page. Each nextBlockImpl call fills one block from the current
 * page, and fetches a new page only after the previous page has been fully read.
 */
package com.elverel.odata;

import com.elverel.data.generated.DataStream;
import com.elverel.data.generated.ProtobufMetadata.ColumnMetadata;

import java.net.URI;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.apache.olingo.odata2.api.ep.entry.ODataEntry;

public class ODataResultSetV2 extends ODataResultSetV4 {
  public ODataResultSetV2(final ODataProtocolImpl protocol, final String feedRootURL)
      throws Exception {
    super(protocol, feedRootURL);
    // Read the v2 metadata into the protocol up front
    m_protocol.tryReadMetadataV2(feedRootURL);
  }

  @Override
  public DataStream.Block nextBlockImpl(boolean useArrowFormat) throws Exception {
    if (!m_currentPage.isPresent()) {
      m_currentPage =
          Optional.ofNullable(m_protocol.fetchV2(generateNextURI(), m_firstFetch));
      if (m_firstFetch) {
        // Only the first page's metadata is kept; later pages reuse it.
        m_metadata = m_currentPage.get().m_metadata;
        m_firstFetch = false;
      }
    }

    return parseBlock(m_currentPage.get().m_iteratorv2.get());
  }

  private DataStream.Block parseBlock(final Iterator<ODataEntry> iterator) throws Exception {
    m_currentBlockRowsFetched = 0;
    while (iterator.hasNext() && addMoreToBlock()) {
      final ODataEntry entity = iterator.next();
      final Map<String, Object> propertiesMap = entity.getProperties();
      for (ColumnMetadata column : m_metadata.getColumnMetadataList()) {
        // Complex columns walk nested maps along the name path, e.g. ["Address", "City"] reads
        // "Address" and then "City" from that map. A missing level gives null, which ends the
        // loop, and null is written.
        if (column.getComplexType()) {
          Object value = propertiesMap.get(column.getComplexName(0));
          int i = 1;
          while (value instanceof java.util.Map) {
            value = ((Map<?, ?>) value).get(column.getComplexName(i));
            i++;
          }
          m_protocol.addDataToBlockV2(m_blockBuilder,
              value,
              column.getRemoteType());
        } else {
          final String columnName = column.getRemoteName();
          final Object value = propertiesMap.get(columnName);
          m_protocol.addDataToBlockV2(m_blockBuilder,
              value,
              column.getRemoteType());
        }
      }
      m_blockBuilder.next(false);
      ++m_currentBlockRowsFetched;
      ++m_totalRowsFetched;
    }
    // If the loop stopped because the block was full, the page is kept so the next call continues
    // it. Otherwise the next link is saved for URL building and the page is cleared, so the next
    // call fetches a new page.
    if (!iterator.hasNext()) {
      // the current page is done, we'll need to set the next chunk uri to fetch with the next call.
      if (m_currentPage.get().m_nextLinkV2.isPresent()) {
        m_nextChunkURI = Optional.of(new URI(m_currentPage.get().m_nextLinkV2.get()));
      } else {
        m_nextChunkURI = Optional.empty();
      }
      m_currentPage = Optional.empty();
    }
    return m_blockBuilder.getBlock();
  }

  @Override
  public void close() throws Exception {}
}
