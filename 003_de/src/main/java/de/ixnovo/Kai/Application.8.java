package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemData;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisPKey;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class Application extends AbstractApplication implements B3MessageListener {

  public static final String FREEITEMSDEF_CACHENAME = FreeItemCache.class.getSimpleName();

  private AbstractSql sql;
  private JournalWorker journalWorker;

  private B2DataItem fidget(final B2ByteBuffer b, final String opCode) throws Exception {
    B3MessageGetRequest req =
        MessageFactory.newGetReq(MessageFactory.getFreeItemReq, this);
    B3MessageGetResponse resp =
        MessageFactory.newGetResp(MessageFactory.getFreeItemResp);
    req.liesDich(b);
    if (opCode.equals("IANZ")) {
      // Freifeld lesen
      ResultSet rs = sql.executeQuery("select " + resp.getSelectString() +
            "from freeitemsdef where " +
            "mandant=? and haushalt=? and haupttyp=? and untertyp=? and name=? ",
            new Object[] { req });
      try {
        if (!rs.next()) {
          // Freifeld nicht vorhanden
          setReturnCode(1);
          setMessageText("Freifeld " + ((DtaFreeItemPKey) req.pKey).name.toString() + " nicht vorhanden.");
          return resp;
        } else resp.setContent(rs);
        if (rs.next()) {
          // Zugriff nicht eindeutig
          setReturnCode(99);
          setMessageText("Zugriff 'freeitemsdef' nicht eindeutig.");
        }
      } finally {
        sql.close(rs);
      }
    } else setReturnCode(98);
    return resp;
  }

  /**
   * Freifeld-Definition anlegen, aendern oder loeschen
   */
  private B2DataItem fidput(final B2ByteBuffer b, final String opCode, final String userID) throws Exception {
    B3MessagePutRequest req =
        MessageFactory.newPutReq(MessageFactory.putFreeItemReq, this);
    B3MessagePutResponse resp =
        MessageFactory.newPutResp(MessageFactory.putFreeItemResp);
    req.liesDich(b);
    DtaFreeItemPKey pKey = (DtaFreeItemPKey) req.getPKeyZeile(0);
    DtaFreeItemData data = (DtaFreeItemData) req.getDataZeile(0);
    resp.data.copyFrom(data);
    if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
      // Insert/Update
      // Plausibilitaetspruefung

      ResultSet rsCount = sql.executeQuery("select count(*) from freeitemsdef where " + pKey.getWhereString(), new Object [] {pKey});
      try {
        int count = 0;
        if (rsCount.next()) count = rsCount.getInt(1);
        if (opCode.equals("IWRT") && count > 0) {
          // write bei vorhandenem Schluessel
          setReturnCode(99);
          setMessageText("Freifeld " + pKey.name.toString().trim() + " existiert bereits.");
          return resp;
        } else if (opCode.equals("IUPD") && count == 0) {
          // update bei nicht vorhandenem Schluessel
          setReturnCode(99);
          setMessageText("Freifeld " + pKey.name.toString().trim() + " nicht vorhanden.");
          return resp;
        }
      } finally {
        sql.close(rsCount);
      }

      // Suchfeldnummer nur einmal pro Hauptmandant erlaubt
      if (!checkFreeItemSuchfeldNrIsOk(pKey, data.suchfeldnr)) {
        // Suchfeldnummer wird bereits verwendet
        setReturnCode(99);
        setMessageText("Suchfeldnummer " + data.suchfeldnr.getContent() + " wird bereits verwendet.");
        return resp;
      }

      if(!pKey.typeKey.hauptTypeKey.haupttyp.isContentEmpty()) {
        // Haupttyp angegeben
        int count = count("haupttypen", pKey.typeKey.hauptTypeKey.manHH, new B2DataElementItem[] { pKey.typeKey.hauptTypeKey.haupttyp}, 1);
        if (count == 0) {
          // H-Typ nicht vorhanden
          setReturnCode(99);
          setMessageText("H-Typ " + pKey.typeKey.hauptTypeKey.haupttyp.toString().trim() + " nicht vorhanden.");
          return resp;
        }
      }

      if(pKey.typeKey.hauptTypeKey.haupttyp.isContentEmpty() && !pKey.typeKey.untertyp.isContentEmpty()) {
        // Untertyp angegeben aber kein Haupttyp
        setReturnCode(99);
        setMessageText("H-Typ erforderlich.");
        return resp;
      }

      if (!pKey.typeKey.untertyp.isContentEmpty()) {
        // Untertyp angegeben
        int count = count("untertypen", pKey.typeKey.hauptTypeKey.manHH, new B2DataElementItem[] { pKey.typeKey.hauptTypeKey.haupttyp, pKey.typeKey.untertyp }, 1);
        if (count == 0) {
          // U-Typ nicht vorhanden
          setReturnCode(99);
          setMessageText("U-Typ " + pKey.typeKey.untertyp.toString().trim() + " nicht vorhanden.");
          return resp;
        }
      }

      // Rubrik in Rubriken definiert?
      if(data.rubrik.isContentEmpty()) {
        setReturnCode(99);
        setMessageText("Rubrik erforderlich.");
        return resp;
      }

      int count;
        count = count("rubrik", pKey.typeKey.hauptTypeKey.manHH, new B2DataElementItem[] { data.rubrik }, 1);
        if (count == 0) {
          // Rubrik nicht vorhanden
          setReturnCode(99);
          setMessageText("Rubrik " + data.rubrik.toString().trim() + " nicht vorhanden.");
          return resp;
        }

      if (data.laptopsyncfeld.isFalse()) {
        // Laptoppflichtfeld nur bei Laptopsynchronisation
        data.laptoppflichtfeld.setContent(0);
      }

    }

    DtaFreeItem parentFreeItem = getRootFreeItem(pKey);

    if (opCode.equals("IWRT")) {
      DtaRubrik dtaRubrik2 = getRubrik(pKey.typeKey.hauptTypeKey.manHH, data.rubrik.getContent());

      if (parentFreeItem != null) {
        DtaRubrik dtaRubrik1 = getRubrik(parentFreeItem.pKey.typeKey.hauptTypeKey.manHH, parentFreeItem.data.rubrik.getContent());

        // Es existiert bereits eine identische ParentFreeItem. Zusaetzlich muss aber geprueft werden,
        // ob gewisse Felder absolut identisch sind
        if (!Methods.checkFIDIsCompatible(parentFreeItem.data, dtaRubrik1, data, dtaRubrik2)) {
          setMessageText("Freifeld " + pKey.name.toString().trim() + " existiert bereits mit anderen Einstellungen ("
                  + parentFreeItem.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent() + "-"
                  + parentFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.getContent() + "-"
                  + parentFreeItem.pKey.typeKey.untertyp.getContent() + ").");
          setReturnCode(99);
          return resp;
        }
      }

      List<DtaFreeItem> updateChildList = new ArrayList<>(getUpdateChildFreeItems(pKey));
      if (updateChildList.size() > 0) {
        DtaFreeItem childParent = updateChildList.get(0);
        DtaRubrik dtaRubrik1 = getRubrik(childParent.pKey.typeKey.hauptTypeKey.manHH, childParent.data.rubrik.getContent());
        if (updateChildList.size() > 1) {
          for (DtaFreeItem childFreeItem : updateChildList.subList(1, updateChildList.size())) {
            dtaRubrik2 = getRubrik(childFreeItem.pKey.typeKey.hauptTypeKey.manHH, childFreeItem.data.rubrik.getContent());
            // hier wird geprueft, ob die Dateien in Felder identisch sind
            if (!Methods.checkFIDIsCompatible(childParent.data, dtaRubrik1, childFreeItem.data, dtaRubrik2)){
              setMessageText("Freifeld " + pKey.name.toString().trim() + " existiert bereits mit unterschiedlichen Einstellungen ("
                  + childParent.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent() + "-"
                  + childParent.pKey.typeKey.hauptTypeKey.haupttyp.getContent() + "-"
                  + childParent.pKey.typeKey.untertyp.getContent() + "-"
                  + childParent.pKey.name.toString().trim() + " <> "
                  + childFreeItem.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent() + "-"
                  + childFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.getContent() + "-"
                  + childFreeItem.pKey.typeKey.untertyp.getContent() + "-"
                  + childFreeItem.pKey.name.toString().trim() + ").");
              setReturnCode(99);
              return resp;
            }
          }
        }

        // hier wird geprueft, ob die Dateien in Felder identisch sind
        dtaRubrik2 = getRubrik(pKey.typeKey.hauptTypeKey.manHH, data.rubrik.getContent());
        if (!Methods.checkFIDIsCompatible(childParent.data, dtaRubrik1, data, dtaRubrik2)){
          setMessageText("Freifeld " + pKey.name.toString().trim() + " existiert bereits mit anderen Einstellungen ("
              + childParent.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent() + "-"
              + childParent.pKey.typeKey.hauptTypeKey.haupttyp.getContent() + "-"
              + childParent.pKey.typeKey.untertyp.getContent() + ").");
          setReturnCode(99);
          return resp;
        }
      }

      // zuerst eintragen, dann journalisieren
      sql.executeUpdate("insert into freeitemsdef " + req.getInsertString(), new Object[] { req });
      setMessageText("Freifeld " + ((DtaFreeItemPKey) req.getPKeyZeile(0)).name.toString().trim() + " angelegt.");
      // journalisieren
      journalWorker.add("FIDPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
      // Cache deleten
      incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);
    } else if (opCode.equals("IUPD")) {

      if (parentFreeItem == null) throw new Exception("Freifeld " + pKey.name.toString().trim() + " nicht gefunden.");

      // oldData merken, stammt aus normalem UPDATE-Senario von FID
      B3AbstractDataGroupItem oldData = get("freeitemsdef", pKey, data.getClass());

      // zuerst updaten, dann journalisieren
      if (sql.executeUpdate("update freeitemsdef set " + data.getUpdateString() + " where " + pKey.getWhereString(), new Object[] { data , pKey }) <= 0) {
        throw new Exception("Freifeld " + pKey.name.toString().trim() + " nicht gefunden.");
      }
      setMessageText("Freifeld " + pKey.name.toString().trim() + " geändert.");
      // journalisieren
      journalWorker.add("FIDPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());

      if (!parentFreeItem.data.bezeichnung.isContentEqual(data.bezeichnung) ||
          !parentFreeItem.data.datatyp.isContentEqual(data.datatyp) ||
          !parentFreeItem.data.len.isContentEqual(data.len) ||
          !parentFreeItem.data.scale.isContentEqual(data.scale) ||
          !parentFreeItem.data.withthousandseparator.isContentEqual(data.withthousandseparator) ||
          !parentFreeItem.data.withleadingzeroes.isContentEqual(data.withleadingzeroes) ||
          !parentFreeItem.data.blankwhenzeroes.isContentEqual(data.blankwhenzeroes) ||
          !parentFreeItem.data.withsign.isContentEqual(data.withsign) ||
          !parentFreeItem.data.keyformat.isContentEqual(data.keyformat) ||
          !parentFreeItem.data.fillchar.isContentEqual(data.fillchar) ||
          !parentFreeItem.data.alignment.isContentEqual(data.alignment) ||
          !parentFreeItem.data.dateformat.isContentEqual(data.dateformat) ||
          !parentFreeItem.data.numtyp.isContentEqual(data.numtyp) ||
          !parentFreeItem.data.aufteilung.isContentEqual(data.aufteilung)) {

        String where = Methods.getBucKrWhere("", parentFreeItem.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString(), true, true);
        List<DtaFreeItem> oldDfiList = new ArrayList<>();
        DtaFreeItem dtaFi = new DtaFreeItem();
        ResultSet rs = sql.executeQuery("select " + dtaFi.getSelectString() + " from freeitemsdef where mandant=? " + where + " and name=? ",
            new Object[] { parentFreeItem.pKey.typeKey.hauptTypeKey.manHH.mandant, parentFreeItem.pKey.name });
        try {
            while (rs.next()) {
              dtaFi = new DtaFreeItem();
              dtaFi.setContent(rs);
              oldDfiList.add(dtaFi);
            }
        } finally {
          sql.close(rs);
        }

        int count = sql.executeUpdate("update freeitemsdef set bezeichnung=?, datatyp=?, len=?, scale=?, withthousandseparator=?, withleadingzeroes=?, blankwhenzeroes=?, withsign=?, keyformat=?, fillchar=?, alignment=?, dateformat=?, numtyp=?, aufteilung=? where mandant=? " + where + " and name=? ",
                    new Object[] { data.bezeichnung, data.datatyp, data.len, data.scale, data.withthousandseparator, data.withleadingzeroes,
                                   data.blankwhenzeroes, data.withsign, data.keyformat, data.fillchar, data.alignment, data.dateformat,
                                   data.numtyp, data.aufteilung, parentFreeItem.pKey.typeKey.hauptTypeKey.manHH.mandant, parentFreeItem.pKey.name});

        if (count > 1) {
          setMessageText(count + " Freifelder " + pKey.name.toString().trim() + " geändert.");

          for (DtaFreeItem oldDfi : oldDfiList) {
            DtaFreeItem newDfi = getFreeItemsDef(oldDfi.pKey);
            journalWorker.add("FIDPUT", opCode, oldDfi.pKey.getMandant(), oldDfi.pKey.getBucKr(), userID, oldDfi.pKey, oldDfi.data, newDfi != null ? newDfi.data : null, 0, getMessageText());
          }

          incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);
        }
      }
      // Cache deleten
      incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);
    } else if (opCode.equals("IDEL")) {

      // zuerst loeschen, dann journalisieren
      sql.executeUpdate("delete from freeitemsdef where " + pKey.getWhereString(), new Object [] { pKey });
      setMessageText("Freifeld " + pKey.name.toString().trim() + " gelöscht.");
      // journalisieren
      journalWorker.add("FIDPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());

      // Cache deleten
      incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);

    } else setReturnCode(98);
    return resp;
  }

  private boolean checkFreeItemSuchfeldNrIsOk(DtaFreeItemPKey key, B2DataElementIntegerItem suchfeldnr) throws Exception {
    if (suchfeldnr.getContent() == 0) return true; // !!! keine Überprüfung erforderlich !!!
    ResultSet rsFiDef;
    String where = Methods.getBucKrWhere("", key.typeKey.hauptTypeKey.manHH.haushalt.toString(), true, true);

    if (key.typeKey.hauptTypeKey.haupttyp.getContent().trim().length() == 0) {
      rsFiDef = sql.executeQuery("select count(*) from freeitemsdef where " + "mandant=? " + where + " and (name<>? and suchfeldnr=?)",
                                  new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name, suchfeldnr});
    } else if (key.typeKey.untertyp.getContent().trim().length() == 0) {
      rsFiDef = sql.executeQuery("select count(*) from freeitemsdef where " + "mandant=? " + where + " and name<>? and (haupttyp=' ' or haupttyp=?) and suchfeldnr=?",
                                  new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name, key.typeKey.hauptTypeKey.haupttyp, suchfeldnr});
    } else {
      rsFiDef = sql.executeQuery("select count(*) from freeitemsdef where " + "mandant=? " + where + " and name<>? and (haupttyp=' ' or (haupttyp=? and (untertyp=' ' or untertyp=? ))) and suchfeldnr=? ",
                                  new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name, key.typeKey.hauptTypeKey.haupttyp, key.typeKey.untertyp, suchfeldnr});
    }
    try {
      return (!rsFiDef.next() || rsFiDef.getInt(1) == 0);
    } finally {
      sql.close(rsFiDef);
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Daten History
  ////////////////////////////////////////////////////////////////////////////

  /**
   * History abspeichern
   * @param b
   * @return Response
   * @throws Exception
   */
  private B2DataItem hisput(final B2ByteBuffer b, final String opCode, final String userID) throws Exception {
    B3MessagePutRequest req =
        MessageFactory.newPutReq(MessageFactory.putHisReq, this);
    B3MessagePutResponse resp =
        MessageFactory.newPutResp(MessageFactory.putHisResp);
    req.liesDich(b);
    // Zeitstempel auf aktuelle Zeit setzen
    ((DtaHisPKey) req.getPKeyZeile(0)).zeitstempel.fromExternalString(Methods.getCurrentDateTime());
    resp.data.copyFrom(req.getDataZeile(0));
    if (opCode.equals("IWRT")) {
      sql.executeUpdate("insert into historie " + req.getInsertString(),
                new Object[] { req });
    } else setReturnCode(98);
    return resp;
  }

  ////////////////////////////////////////////////////////////////////////////
  // Historie Gruppenliste
  ////////////////////////////////////////////////////////////////////////////

  /**
   * History lesen
   * @param b
   * @return Response
   * @throws Exception
   */
  private B2DataItem hisqry(final B2ByteBuffer b, final String opCode) throws Exception {
    B3MessageQryRequest req =
        MessageFactory.newQryReq(MessageFactory.qryHisReq, this);
    B3MessageQryResponse resp = null;
    req.liesDich(b);
    DtaInvPKey dtaInvPkey = new DtaInvPKey();
    dtaInvPkey.copyFrom(((DtaHisSKey01) req.sKey).invPkey);
    if (opCode.equals("IQRY")) {
      // Daten lesen
      resp = MessageFactory.newQryResp(MessageFactory.qryHisResp);
      ResultSet rs = sql.executeQuery(
          "select "
              + sql.getSelectPrefix(resp.zeile.length)
              + resp.getSelectString()
              + "from " + "historie "
              + "where "
              + "mandant=? and haushalt=? and nummer=? and zeitstempel<?  "
              + ((DtaHisSKey01) req.sKey).whereKlausel.toString().trim()
              + sql.getSelectSuffix("mandant, haushalt, nummer, zeitstempel desc", resp.zeile.length),
          new Object[] { dtaInvPkey, B2Convert.fill(req.token.toString().trim(), 18) });
      try {
        int count = 0;
        while (count < resp.zeile.length && rs.next()) {
          resp.getZeile(count).setContent(rs);
          resp.token.setContent(((DtaHis) resp.getZeile(count)).pKey.zeitstempel.toString());
          count++;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    } else if (opCode.equals("ICNT")) {
      // Anzahl ermitteln
      resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
      ResultSet rs = sql.executeQuery("select count(*) from historie where " + "mandant=? and haushalt=? and nummer=? " + ((DtaHisSKey01) req.sKey).whereKlausel.toString().trim(),
              new Object[] { dtaInvPkey });
      try {
        if (rs.next()) {
          ((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
          resp.count.setContent(1);
        }
      } finally {
        sql.close(rs);
      }
    } else setReturnCode(98);
    return resp;
  }

}
