/*
 * Caches DtaEtiPos records per DtaEtiLayPKey parent and sends each change to the server before it
 * updates the cache. insert, update and delete each send a one-row put request and throw the
 * connection's message on any nonzero code. On code 99, update first copies the response into the
 * element. deleteAll removes every position of one layout with a single "CDEL" request and then
 * drops the previously cached entries. loadCacheData pages through query results for one parent
 * into the cache.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaEtiLayPKey;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiPosPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.Map;

/**
 * Cache für Daten der Etikettenposition.
 */
public class EtiPosCache extends AbstractCache<DtaEtiPos, DtaEtiLayPKey, DtaEtiPosPKey> {
  /**
   * Standard-Konstruktor.
   *
   * @param connection Die Connection, über die Daten gematched werden.
   */
  public EtiPosCache(B2Connection connection) {
    super(connection);
  }

  @Override
  protected DtaEtiLayPKey getParentKey(DtaEtiPos element) {
    // The parent is the layout key held inside the position's primary key.
    return element.pKey.etiLayPKey;
  }

  @Override
  protected DtaEtiLayPKey getParentKeyFromKey(DtaEtiPosPKey pKey) {
    return pKey.etiLayPKey;
  }

  @Override
  public DtaEtiPos insert(DtaEtiPos element) {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtpReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtpResp);
    req.getPKeyZeile(0).copyFrom(element.pKey);
    req.getDataZeile(0).copyFrom(element.data);
    if (getConnection().anfragen3("ETPPUT", "IWRT", req, resp) != 0) {
      throw new RuntimeException(getConnection().getMessage());
    }
    // Only the data part is refreshed from the response, and the cache stores a clone.
    element.data.copyFrom(resp.data);
    return super.insert((DtaEtiPos) element.clone());
  }

  @Override
  public DtaEtiPos update(DtaEtiPos element) {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtpReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtpResp);
    req.getPKeyZeile(0).copyFrom(element.pKey);
    req.getDataZeile(0).copyFrom(element.data);
    int rc = getConnection().anfragen3("ETPPUT", "IUPD", req, resp);
    if (rc != 0) {
      // On code 99 the element takes the response data before the exception is thrown; insert has
      // no such branch.
      if (rc == 99) {
        element.copyFrom(resp.data);
      }
      throw new RuntimeException(getConnection().getMessage());
    }
    element.copyFrom(resp.data);
    return super.update(element);
  }

  @Override
  public DtaEtiPos delete(DtaEtiPosPKey element) {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtpReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtpResp);
    req.getPKeyZeile(0).copyFrom(element);
    // Any nonzero code throws, with no prompt about child data.
    int rc = getConnection().anfragen3("ETPPUT", "IDEL", req, resp);
    if (rc != 0) {
      throw new RuntimeException(getConnection().getMessage());
    }
    return super.delete(element);
  }

  /**
   * Alle Etikettenpostionen eines Layouts löschen.
   */
  public void deleteAll(DtaEtiLayPKey parent) {
    // This uses the layout message types and "ETLPUT" with the parent layout key, not the position
    // messages.
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtlReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtlResp);
    req.getPKeyZeile(0).copyFrom(parent);
    // The cached entries are collected before the server call, so their keys are known for removal
    // afterwards.
    Map<String, DtaEtiPos> deleteValues = getAll(parent);
    int rc = getConnection().anfragen3("ETLPUT", "CDEL", req, resp);
    if (rc != 0) {
      throw new RuntimeException(getConnection().getMessage());
    }
    // super.delete changes only the cache and sends no further request per position. If the "CDEL"
    // call failed, this loop is never reached and the cache is left as it was.
    for (DtaEtiPos dtaEtiPos : deleteValues.values()) {
      super.delete(dtaEtiPos.pKey);
    }
  }

  @Override
  protected void loadCacheData(DtaEtiLayPKey parent) {
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEtpReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtpResp);
    req.sKey.copyFrom(parent);
    int rc = getConnection().anfragen3("ETPQRY", "IQRE", req, resp);
    // Paging stops on a nonzero code, an empty page, or a page shorter than resp.zeile.
    while (rc == 0 && resp.count.getContent() != 0) {
      for (int i = 0; i < resp.count.getContent(); i++) {
        DtaEtiPos dta = new DtaEtiPos();
        dta.copyFrom(resp.getZeile(i));
        loadIntoCache(dta);
      }
      if (resp.count.getContent() < resp.zeile.length) {
        break;
      }
      req.token.copyFrom(resp.token);
      rc = getConnection().anfragen3("ETPQRY", "IQRE", req, resp);
    }
    // Code 95 ends the load normally; any other nonzero code throws.
    if (rc != 0 && rc != 95) {
      throw new RuntimeException(getConnection().getMessage());
    }
  }
}
