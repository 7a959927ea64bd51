/*
 * Caches DtaEtiTyp records per DtaMandantPKey and writes each change to the server before it
 * updates the cache. insert and update send a one-row put request, throw the connection's message
 * on failure, and copy the server's data back into the element. When the server answers delete
 * with code 2, the user is asked through a modal Swing dialog whether to delete the dependent
 * layouts; on Yes the delete is retried with "ADEL". getAllDefaultValues queries with a freshly
 * built DtaMandantPKey through "IQRD" and bypasses the cache. loadCacheData pages through "IQRE"
 * results for one parent into the cache.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaEtiTypPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * Cache für Daten der Etikettentypen.
 */
public class EtiTypCache extends AbstractCache<DtaEtiTyp, DtaMandantPKey, DtaEtiTypPKey> {
  /**
   * Standard-Konstruktor.
   *
   * @param connection Die Connection, über die Daten gematched werden.
   */
  public EtiTypCache(B2Connection connection) {
    super(connection);
  }

  @Override
  protected DtaMandantPKey getParentKey(DtaEtiTyp element) {
    // The parent is the DtaMandantPKey held inside the element's primary key.
    return element.pKey.manHH;
  }

  @Override
  protected DtaMandantPKey getParentKeyFromKey(DtaEtiTypPKey pKey) {
    return pKey.manHH;
  }

  @Override
  public DtaEtiTyp insert(DtaEtiTyp element) {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEttReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEttResp);
    req.getPKeyZeile(0).copyFrom(element.pKey);
    req.getDataZeile(0).copyFrom(element.data);
    if (getConnection().anfragen3("ETTPUT", "IWRT", req, resp) != 0) {
      throw new RuntimeException(getConnection().getMessage());
    }
    // Only the data part is refreshed from the response, and the cache receives a clone.
    element.data.copyFrom(resp.data);
    return super.insert((DtaEtiTyp) element.clone());
  }

  @Override
  public DtaEtiTyp update(DtaEtiTyp element) {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEttReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEttResp);
    req.getPKeyZeile(0).copyFrom(element.pKey);
    req.getDataZeile(0).copyFrom(element.data);
    if (getConnection().anfragen3("ETTPUT", "IUPD", req, resp) != 0) {
      throw new RuntimeException(getConnection().getMessage());
    }
    // The caller's own element, not a clone, goes into the cache.
    element.data.copyFrom(resp.data);
    return super.update(element);
  }

  @Override
  public DtaEtiTyp delete(DtaEtiTypPKey element) {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEttReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEttResp);
    req.getPKeyZeile(0).copyFrom(element);
    // There is no op-code parameter here, so code 2 always leads to the prompt.
    int rc = getConnection().anfragen3("ETTPUT", "IDEL", req, resp);
    if (rc != 0) {
      if (rc == 2) {
        // Gibt noch Kinderdaten ...
        String message =
            getConnection().getMessage() + "\nMöchten Sie die Etikettenlayouts mit löschen?";
        // The dialog is modal on the desktop pane, so delete blocks until the user answers.
        int scd =
            JOptionPane.showConfirmDialog(
                DialogController.getInstance().getDesktopPane(),
                message,
                "Daten löschen",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // Any answer but Yes, including closing the dialog, throws "Vorgang abgebrochen." Nothing
        // has been deleted on the server or in the cache at this point.
        if (scd != JOptionPane.YES_OPTION) {
          throw new RuntimeException("Vorgang abgebrochen.");
        }

        // The same request and response objects are reused for the "ADEL" retry.
        rc = getConnection().anfragen3("ETTPUT", "ADEL", req, resp);
        if (rc != 0) {
          throw new RuntimeException(getConnection().getMessage());
        }

      } else {
        throw new RuntimeException(getConnection().getMessage());
      }
    }
    // The cache entry is removed only after a successful server delete.
    return super.delete(element);
  }

  /**
   * Liste aller Default-Etikettentypen.
   */
  public Map<String, DtaEtiTyp> getAllDefaultValues() {
    Map<String, DtaEtiTyp> result = new TreeMap<String, DtaEtiTyp>();

    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEttReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEttResp);
    // A freshly built DtaMandantPKey is sent as the search key, so this query does not depend on
    // any cached parent.
    req.sKey.copyFrom(new DtaMandantPKey());
    int rc = getConnection().anfragen3("ETTQRY", "IQRD", req, resp);
    while (rc == 0 && resp.count.getContent() != 0) {
      for (int i = 0; i < resp.count.getContent(); i++) {
        DtaEtiTyp dta = new DtaEtiTyp();
        dta.copyFrom(resp.getZeile(i));
        // Entries are keyed by trimmed etityp text in sorted order; a duplicate key replaces the
        // earlier row.
        result.put(dta.pKey.etityp.getContent().trim(), dta);
      }
      // A page shorter than resp.zeile is the last one; a full page continues with the token.
      if (resp.count.getContent() < resp.zeile.length) {
        break;
      }
      req.token.copyFrom(resp.token);
      rc = getConnection().anfragen3("ETTQRY", "IQRD", req, resp);
    }
    // Codes 0 and 95 end without error, and the returned map may be empty.
    if (rc != 0 && rc != 95) {
      throw new RuntimeException(getConnection().getMessage());
    }

    return result;
  }

  @Override
  protected void loadCacheData(DtaMandantPKey parent) {
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEttReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEttResp);
    req.sKey.copyFrom(parent);
    int rc = getConnection().anfragen3("ETTQRY", "IQRE", req, resp);
    // Rows are loaded page by page into the cache until the loop hits an empty or short page or a
    // nonzero code.
    while (rc == 0 && resp.count.getContent() != 0) {
      for (int i = 0; i < resp.count.getContent(); i++) {
        DtaEtiTyp dta = new DtaEtiTyp();
        dta.copyFrom(resp.getZeile(i));
        loadIntoCache(dta);
      }
      if (resp.count.getContent() < resp.zeile.length) {
        break;
      }
      req.token.copyFrom(resp.token);
      rc = getConnection().anfragen3("ETTQRY", "IQRE", req, resp);
    }
    // Code 95 ends the load normally; any other nonzero code throws.
    if (rc != 0 && rc != 95) {
      throw new RuntimeException(getConnection().getMessage());
    }
  }
}
