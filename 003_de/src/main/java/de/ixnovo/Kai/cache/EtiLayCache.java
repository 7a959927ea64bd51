/*
 * Caches DtaEtiLay records per DtaEtiTypPKey parent and writes each change to the server before it
 * updates the cache. insert and update send a one-row put request and throw the connection's
 * message on any nonzero code. Before throwing on code 99, they copy the response data into the
 * caller's element. getAllDefaultValues runs a separate "IQRD" query that bypasses the cache and
 * returns its rows keyed by trimmed etilay text. loadCacheData pages through "IQRE" results for
 * one parent into the cache.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiLayPKey;
import de.ixnovo.Kai.data.DtaEtiTypPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.Map;
import java.util.TreeMap;

/**
 * Cache für Daten des Etikettenlayouts.
 */
public class EtiLayCache extends AbstractCache<DtaEtiLay, DtaEtiTypPKey, DtaEtiLayPKey> {
  /**
   * Standard-Konstruktor.
   *
   * @param connection Die Connection, über die Daten gematched werden.
   */
  public EtiLayCache(B2Connection connection) {
    super(connection);
  }

  @Override
  protected DtaEtiTypPKey getParentKey(DtaEtiLay element) {
    // The parent is the DtaEtiTypPKey held inside the element's primary key.
    return element.pKey.etiTypPKey;
  }

  @Override
  protected DtaEtiTypPKey getParentKeyFromKey(DtaEtiLayPKey pKey) {
    return pKey.etiTypPKey;
  }

  @Override
  public DtaEtiLay insert(DtaEtiLay element) {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtlReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtlResp);
    req.getPKeyZeile(0).copyFrom(element.pKey);
    req.getDataZeile(0).copyFrom(element.data);
    int rc = getConnection().anfragen3("ETLPUT", "IWRT", req, resp);
    if (rc != 0) {
      // On code 99 the element takes the data the server returned before the exception is thrown,
      // so the caller sees it even though the insert failed.
      if (rc == 99) {
        element.copyFrom(resp.data);
      }
      throw new RuntimeException(getConnection().getMessage());
    }
    // On success the caller's element takes the response data, and the cache receives a clone of
    // it.
    element.copyFrom(resp.data);
    return super.insert((DtaEtiLay) element.clone());
  }

  @Override
  public DtaEtiLay update(DtaEtiLay element) {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtlReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtlResp);
    req.getPKeyZeile(0).copyFrom(element.pKey);
    req.getDataZeile(0).copyFrom(element.data);
    int rc = getConnection().anfragen3("ETLPUT", "IUPD", req, resp);
    if (rc != 0) {
      // Same code-99 handling as in insert.
      if (rc == 99) {
        element.copyFrom(resp.data);
      }
      throw new RuntimeException(getConnection().getMessage());
    }
    element.copyFrom(resp.data);
    // The caller's element itself, not a clone, goes into the cache.
    return super.update(element);
  }

  @Override
  public DtaEtiLay delete(DtaEtiLayPKey element) {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtlReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtlResp);
    req.getPKeyZeile(0).copyFrom(element);
    // There is no prompt about child data here. Any nonzero code throws, and the cached entry
    // stays in place.
    int rc = getConnection().anfragen3("ETLPUT", "IDEL", req, resp);
    if (rc != 0) {
      throw new RuntimeException(getConnection().getMessage());
    }
    return super.delete(element);
  }

  /**
   * Liste aller Default-Etikettenlayouts.
   */
  public Map<String, DtaEtiLay> getAllDefaultValues(DtaEtiTypPKey parent) {
    // The TreeMap sorts the result by trimmed key text. Rows with the same trimmed etilay
    // overwrite earlier ones, so the last row received wins.
    Map<String, DtaEtiLay> result = new TreeMap<String, DtaEtiLay>();

    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEtlReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtlResp);
    req.sKey.copyFrom(parent);
    // Uses "IQRD" instead of "IQRE". Rows go only into the returned map, never into the cache.
    int rc = getConnection().anfragen3("ETLQRY", "IQRD", req, resp);
    while (rc == 0 && resp.count.getContent() != 0) {
      for (int i = 0; i < resp.count.getContent(); i++) {
        DtaEtiLay dta = new DtaEtiLay();
        dta.copyFrom(resp.getZeile(i));
        result.put(dta.pKey.etilay.getContent().trim(), dta);
      }
      // A page shorter than the response row array is the last one. A full page asks for more
      // using the continuation token.
      if (resp.count.getContent() < resp.zeile.length) {
        break;
      }
      req.token.copyFrom(resp.token);
      rc = getConnection().anfragen3("ETLQRY", "IQRD", req, resp);
    }
    // Codes 0 and 95 both end without error. If nothing was found, the method returns an empty
    // map.
    if (rc != 0 && rc != 95) {
      throw new RuntimeException(getConnection().getMessage());
    }

    return result;
  }

  @Override
  protected void loadCacheData(DtaEtiTypPKey parent) {
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEtlReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtlResp);
    req.sKey.copyFrom(parent);
    int rc = getConnection().anfragen3("ETLQRY", "IQRE", req, resp);
    // Uses the same paging as getAllDefaultValues, but each row goes to loadIntoCache instead of a
    // local map.
    while (rc == 0 && resp.count.getContent() != 0) {
      for (int i = 0; i < resp.count.getContent(); i++) {
        DtaEtiLay dta = new DtaEtiLay();
        dta.copyFrom(resp.getZeile(i));
        loadIntoCache(dta);
      }
      if (resp.count.getContent() < resp.zeile.length) {
        break;
      }
      req.token.copyFrom(resp.token);
      rc = getConnection().anfragen3("ETLQRY", "IQRE", req, resp);
    }
    // Code 95 ends the load normally; any other nonzero code throws.
    if (rc != 0 && rc != 95) {
      throw new RuntimeException(getConnection().getMessage());
    }
  }
}
