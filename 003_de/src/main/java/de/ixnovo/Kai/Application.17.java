package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaOrgEinheitPKey;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.data.DtaUTypeData;
import de.ixnovo.Kai.data.DtaUTypePKey;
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
import java.util.List;
import java.util.TreeMap;

public class Application extends AbstractApplication implements B3MessageListener {

  public static final String FREEITEMSDEF_CACHENAME = FreeItemCache.class.getSimpleName();
  public static final String UNTERTYPEN_CACHENAME   = UTypenCache.class.getSimpleName();

  private AbstractSql          sql;
  private JournalWorker        journalWorker;

  /**
   * Legt einen Untertyp fest, modifiziert oder löscht diesen.
   * Request:
   * pKey: {@link de.ixnovo.Kai.data.DtaUTypePKey}
   * data: {@link de.ixnovo.Kai.data.DtaUTypeData}
   * 
   * <ul>
   * <li>untertyp und bezeichnung müssen gefüllt sein
   * <li>wenn ein Inventargut existiert, bricht ein Löschvorgang ab
   * <li>beim Löschen werden die Tabellendaten des Untertyps gelöscht, bei ADEL auch alle Freifelddefinitionen.
   * </ul>
   * 
   * Response:
   * ADVICE:rc, text
   * 
   */
  private B2DataItem utyput(B2ByteBuffer b, String opCode, String userID) throws Exception {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putUTypeReq, this);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putUTypeResp);
    req.liesDich(b);
    resp.data.copyFrom(req.getDataZeile(0));

    DtaUTypePKey pKey = (DtaUTypePKey)req.getPKeyZeile(0);
    DtaUTypeData data = (DtaUTypeData)req.getDataZeile(0);
    ResultSet rs;
    
    // Grunddiagnose
    if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
      if (pKey.untertyp.isContentEmpty()) {
        setReturnCode(99);
        setMessageText("U-Typ erforderlich.");
        return resp;
      }
      if (data.bezeichnung.isContentEmpty()) {
        setReturnCode(99);
        setMessageText("Bezeichnung erforderlich.");
        return resp;
      }
    } else if (opCode.equals("ADEL")) {
      // Für jedes Freifeld des Untertyps muss die Berechtigung zum Konfigurieren vorliegen
      rs = sql.executeQuery("select "+(new DtaFreeItem()).getSelectString() + " from freeitemsdef where mandant=? and haupttyp=? and untertyp=?", 
          new Object[] {pKey.getMandant(),
          pKey.hauptTypeKey.haupttyp.toString(),
          pKey.untertyp.toString()});
      try {
        TreeMap<String, DtaPerm> permMap = getPermissionMap(pKey.getMandant(), userID);
        DtaFreeItem dtaFreeItem;
        while (rs.next()) {
          dtaFreeItem = new DtaFreeItem();
          dtaFreeItem.setContent(rs);
          DtaPerm dtaPerm = getPerm(permMap, dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH);
          if (dtaPerm == null || dtaPerm.data.p_config.isContentZero()) {
            setReturnCode(99);
            setMessageText("Keine Berechtigung zum Löschen des Freifelds "+
                dtaFreeItem.getBucKr().trim() + "/"+
                dtaFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.toString().trim() + "/"+
                dtaFreeItem.pKey.typeKey.untertyp.toString().trim() + "/"+
                dtaFreeItem.pKey.name.toString().trim() + "."
                );
            return resp;
          }
        }
      } finally {
        sql.close(rs);
      }
    }
    
    // F u n k t i o n s d i a g n o s e
    
    /////////////////////////////////////////////////////////////////
    //                             OPCODE IWRT                     //
    /////////////////////////////////////////////////////////////////
    if (opCode.equals("IWRT")) {
      // Überprüfen, ob es den Hauptyp gibt
      int count = count2("haupttypen", pKey.hauptTypeKey.manHH,  new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp}, false, BuckreisEnum.BUKREISVATER);
      if (count == 0) {
        setReturnCode(99);
        setMessageText("H-Typ "+pKey.hauptTypeKey.haupttyp.toString().trim()+" nicht vorhanden.");
        return resp;
      }

      // Überprüfen, ob es den Untertyp schon gibt
      count = count2("untertypen", pKey.hauptTypeKey.manHH,  new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
      if (count > 0) {
        setReturnCode(99);
        setMessageText("U-Typ "+pKey.untertyp.toString().trim()+" existiert bereits.");
        return resp;
      }
      
      sql.executeUpdate("insert into untertypen "+req.getInsertString(), new Object[] {req});
      
      // Gib Feedback
      setMessageText("U-Typ "+pKey.untertyp.toString().trim()+" angelegt.");
      journalWorker.add("UTYPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText()); 
      incCacheVersion(pKey.getMandant(), UNTERTYPEN_CACHENAME, true);

    /////////////////////////////////////////////////////////////////
    //                             OPCODE IUPD                     //
    /////////////////////////////////////////////////////////////////
    } else if (opCode.equals("IUPD")) {
      B3AbstractDataGroupItem oldData = get("untertypen", pKey, data.getClass());
      if (sql.executeUpdate("update untertypen set "+data.getUpdateString() + " where " + pKey.getWhereString(), new Object[] {data, pKey}) > 0) {
        setMessageText("U-Typ "+pKey.untertyp.toString().trim() + " geändert.");
        journalWorker.add("UTYPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText()); 
        incCacheVersion(pKey.getMandant(), UNTERTYPEN_CACHENAME, true);
      } else {
        setMessageText("U-Typ "+pKey.untertyp.toString().trim() + " nicht vorhanden.");
        setReturnCode(96);
      }
      
    /////////////////////////////////////////////////////////////////
    //                             OPCODE IDEL                     //
    //                             OPCODE ADEL                     //
    /////////////////////////////////////////////////////////////////
    } else if (opCode.equals("IDEL") || opCode.equals("ADEL")) {
      // Überprüfen, ob es den Untertyp gibt
      int uTypeCount = count2("untertypen", pKey.hauptTypeKey.manHH,  new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp}, false, BuckreisEnum.BUKREISVATER);

      // Kein Löschen, wenn eine der folgenden Bedingungen erfüllt ist
      // Es gibt noch Inventargüter für diesen Typ
      if (uTypeCount == 1) {
        int count = getDiffCountForChilds("untertypen", "inventar", pKey.hauptTypeKey.manHH,  new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp});
        if (count > 0) {
          setReturnCode(1);
          if (count == 1) {
            setMessageText("Für den Typ "+pKey.hauptTypeKey.haupttyp.toString().trim()+"/"+pKey.untertyp.toString().trim()+" existiert noch ein Inventargut.");
          } else {
            setMessageText("Für den Typ "+pKey.hauptTypeKey.haupttyp.toString().trim()+"/"+pKey.untertyp.toString().trim()+" existieren noch "+count+" Inventargüter.");
          }
          return resp;
        }        
        // Es gibt noch mindestens ein Freifeld dazu
        if (opCode.equals("IDEL")) {
          count = getDiffCountForChilds("untertypen", "freeitemsdef", pKey.hauptTypeKey.manHH,  new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp});
          if (count > 0) {
            setReturnCode(2);
            if (count == 1) {
              setMessageText("Für den Typ "+pKey.hauptTypeKey.haupttyp.toString().trim()+"/"+pKey.untertyp.toString().trim()+" existiert noch ein Freifeld.");
            } else {
              setMessageText("Für den Typ "+pKey.hauptTypeKey.haupttyp.toString().trim()+"/"+pKey.untertyp.toString().trim()+" existieren noch "+count+" Freifelder.");
            }
            return resp;
          }
        }
      }
      
      // Zunächst den Untertyp löschen
      B3AbstractDataGroupItem oldData = get("untertypen", pKey, data.getClass());
      sql.executeUpdate("delete from untertypen where "+pKey.getWhereString(), new Object[] {pKey});
      setMessageText("U-Typ " + pKey.untertyp.toString().trim()+" gelöscht.");
      journalWorker.add("UTYPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, null, 0, getMessageText());
      List<DtaFreeItem> fidList = null;
      if (opCode.equals("ADEL")) {
        // ADEL: Alle FreiFelder werden gelöscht          
        fidList = query("freeitemsdef", pKey.hauptTypeKey.manHH, DtaFreeItem.class, new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp}, BuckreisEnum.BUKREISKINDER);
        delete("freeitemsdef", pKey.hauptTypeKey.manHH, new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp}, BuckreisEnum.BUKREISKINDER);
        // Jetzt journalisiere ich
        for (DtaFreeItem item : fidList) {
          journalWorker.add("FIDPUT", opCode, item.pKey.getMandant(), item.pKey.getBucKr(), userID, item.pKey, item.data, null, 0, "Freifeld "+item.pKey.name.toString().trim()+" gelöscht.");
        }
        // Cache Invalidierung
        incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);
      }
      
      // Tabellendaten des Untertyps löschen
      deleteTabellenDaten(pKey.hauptTypeKey.manHH, "UTYP", pKey.hauptTypeKey.haupttyp.getContent(), pKey.untertyp.getContent(), null, null, null);
      incCacheVersion(pKey.getMandant(), UNTERTYPEN_CACHENAME, true);
     
    /////////////////////////////////////////////////////////////////
    //                             unbekannt                       //
    /////////////////////////////////////////////////////////////////
    } else {
      setReturnCode(98);
    }
    
    return resp;
  }
  
  
  /**
   * Query auf die Organisationseinheiten.
   * IQRY, IQRX, IQRE, IQRS: seitenweise Abfrage ab dem Token,
   * BULK: Abfrage über alle Haushalte eines Mandanten,
   * CNT: Anzahl der Organisationseinheiten und Bereiche.
   */
  private B2DataItem orgqry(B2ByteBuffer b, String opCode, String userID) throws Exception {    
    if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")  || opCode.equals("IQRS")) {
      B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryOrgReq, this);
      B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryOrgResp);
      req.liesDich(b);
      DtaMandantPKey sKey01 = (DtaMandantPKey)req.sKey;
      ResultSet rs;
      if (opCode.equals("IQRS")) {
        // Ohne Rechteprüfung
        String where = Methods.getBucKrWhere("", ((DtaMandantPKey)req.sKey).haushalt.toString(), true, opCode.equals("IQRE"));
        rs = sql.executeQuery("select " +
            sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString() +
                " from orgeinheit where mandant=? " + where + " and orgeinheit>? " + 
            sql.getSelectSuffix("mandant, orgeinheit", resp.zeile.length),
            new Object[] {sKey01.mandant.toString(), B2Convert.fill(req.token.toString().trim(), 10)});
      } else if (!opCode.equals("IQRX") && !opCode.equals("IQRE")) {
        // Rechte bestimmen
        String orgWhere = getOrgWhere(userID, sKey01, false);
        // Die Query mit seinen Constraints
        rs = sql.executeQuery("select " +
            sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString() +
                "from orgeinheit where mandant=? and haushalt=? "+orgWhere+" and orgeinheit>? " + 
            sql.getSelectSuffix("mandant, haushalt, orgeinheit", resp.zeile.length),
            new Object[] {sKey01, B2Convert.fill(req.token.toString().trim(), 10)});
      } else {
        // Rechte bestimmen
        String orgWhere = getOrgWhere(userID, sKey01, false);
        // Die Query mit seinen Constraints
        String where = Methods.getBucKrWhere("", ((DtaMandantPKey)req.sKey).haushalt.toString(), true, opCode.equals("IQRE"));
        rs = sql.executeQuery("select " +
            sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString() +
                " from orgeinheit where mandant=? " + where + orgWhere + " and orgeinheit>? " + 
            sql.getSelectSuffix("mandant, orgeinheit", resp.zeile.length),
            new Object[] {sKey01.mandant.toString(), B2Convert.fill(req.token.toString().trim(), 10)});
      }
      try {
        
        int count=0;
        while (count < resp.zeile.length && rs.next()) {
          resp.getZeile(count).setContent(rs);
          resp.token.setContent(((DtaOrgEinheit)resp.getZeile(count)).pKey.orgeinheit.toString());
          ++count;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
      return resp;
      
    } else if (opCode.equals("BULK")) {
      B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
      B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryOrgResp);
      req.liesDich(b);
      String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
      String bucKr = req.token.toString().substring(0,4);
      String orgeinheit = req.token.toString().substring(4,14);
      ResultSet rs = sql.executeQuery("select " +
          sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString() +
              "from orgeinheit where mandant=? and (haushalt>? or haushalt=? and orgeinheit>?)" + 
          sql.getSelectSuffix("mandant, haushalt, orgeinheit", resp.zeile.length),
          new Object[] {mandant, bucKr, bucKr, orgeinheit});
      try {
        
        int count=0;
        while (count < resp.zeile.length && rs.next()) {
          DtaOrgEinheit orgEinheit = (DtaOrgEinheit)resp.getZeile(count);
          orgEinheit.setContent(rs);
          resp.token.setContent(orgEinheit.pKey.manHH.haushalt.toString() + orgEinheit.pKey.orgeinheit.toString());
          ++count;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
      return resp;
      
    } else if (opCode.equals("CNT")) {
      B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryOrgReq, this);
      B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
      req.liesDich(b);
      DtaMandantPKey sKey01 = (DtaMandantPKey)req.sKey;
      
      // Rechte bestimmen
      String orgWhere = getOrgWhere(userID, sKey01, false);
      resp.count.setContent(1);
      int count=0;
      ResultSet rs = sql.executeQuery("select count(*) from orgeinheit where mandant=? and haushalt=? "+orgWhere, new Object[] {sKey01});
      try {
        if (rs.next()) {
          count = rs.getInt(1);
        }
      } finally {
        sql.close(rs);
      }
      rs = sql.executeQuery("select count(*) from bereich where mandant=? and haushalt=? "+orgWhere, new Object[] {sKey01});
      try {
        if (rs.next()) {
          count += rs.getInt(1);
        }
      } finally {
        sql.close(rs);
      }
      ((DtaCountData)resp.getZeile(0)).count.setContent(count);
      return resp;

    }
    setReturnCode(98);
    return null;
  }


  /** OPCODE:
   * IANZ liest eine Organisationseinheit, sofern der Benutzer sie sehen darf.
   */
  private B2DataItem orgget(B2ByteBuffer b, String opCode, String userID) throws Exception {

    B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getOrgReq, this);
    B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getOrgResp);
    req.liesDich(b);
    DtaMandant dtaMandant = getMandantHaushalt(((DtaOrgEinheitPKey)req.pKey).manHH);

    if (opCode.equals("IANZ")) {
      DtaOrgEinheitPKey pKey = (DtaOrgEinheitPKey)req.pKey;
      String orgWhere = getOrgWhere(userID, pKey.manHH, false);
      ResultSet rs = sql.executeQuery("select "+resp.getSelectString() +
          "from orgeinheit where mandant=? and haushalt=? and orgeinheit=? "+orgWhere,
          new Object[] {pKey});
      try {
        if (rs.next()) {
          resp.setContent(rs);
        } else {
          setReturnCode(1);
          setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim()+" "+pKey.orgeinheit.toString().trim()+" nicht vorhanden.");
          return resp;
        }
      } finally {
        sql.close(rs);
      }
      
    } else {
      setReturnCode(98);
    }
    return resp;
  }

}
