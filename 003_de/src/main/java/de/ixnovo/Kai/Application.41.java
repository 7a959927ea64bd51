package de.ixnovo.Kai;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.data.DtaBewColValue;
import de.ixnovo.Kai.data.DtaBewColValuePKey;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaBewegungenPKey;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.exception.FieldValidationException;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Application extends AbstractApplication implements B3MessageListener
{
  private AbstractSql sql;
  private ServiceProvider serviceProvider;

  /**
   * Loads at most `limit` movements of one rubrik with lfdnr strictly below token's lfdnr, newest
   * first, so repeated calls can page backwards through the history.
   */
  private List<B3DataGroupItem> getBewegungen(B3DataGroupItem sample, DtaBewegungen token, int limit) throws Exception
  {
    ResultSet rs;
    List<B3DataGroupItem> result = new ArrayList<B3DataGroupItem>();

    sql.beginTransaction();
    try 
    {
      List<DtaBewegungen> bewegungen = new ArrayList<>();
      // Row limit is applied twice: by the SQL prefix and by the loop below, so the list never
      // exceeds `limit` even where the prefix adds no limit.
      rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + token.getSelectString() + " from bewegungen where " + token.pKey.invPKey.getWhereString() + " and rubrik=? and lfdnr < ? order by lfdnr desc", new Object[] { token.pKey.invPKey, token.pKey.rubrik, token.pKey.lfdnr });
      try
      {
        while(bewegungen.size() < limit && rs.next())
        {
          DtaBewegungen dtaBewegungen = new DtaBewegungen();
          dtaBewegungen.setContent(rs);
          bewegungen.add(dtaBewegungen);
        }
      }
      finally
      {
        sql.close(rs);
      }
    
      // Each movement becomes a clone of `sample`, filled from its stored column values; values
      // whose name has no field in the sample are ignored.
      for (Iterator<DtaBewegungen> iterator = bewegungen.iterator(); iterator.hasNext();)
      {
        DtaBewegungen dtaBewegungen = iterator.next();
        DtaBewColValue dtaBewColValue = new DtaBewColValue();
        B3DataGroupItem rowValue = (B3DataGroupItem) sample.clone();
        
        rs = sql.executeQuery("select " + dtaBewColValue.getSelectString() + " from bewcolvalue where " + dtaBewegungen.pKey.getWhereString(), new Object[] { dtaBewegungen.pKey });
        try
        {
          while (rs.next())
          {
            dtaBewColValue = new DtaBewColValue();
            dtaBewColValue.setContent(rs);
            B2DataItem dataItem = rowValue.getItemByFieldName(dtaBewColValue.pKey.name.getContent().trim());
            if (dataItem != null)
            {
              ((B2DataElementItem) dataItem).fromCompareString(dtaBewColValue.data.value.toExternalString());
            }
          }
        }
        finally
        {
          sql.close(rs);
        }
  
        // A copy of the header is registered under "_DTA_BEWEGUNGEN_" so callers can recover the
        // key of each row; callers must deregister it before treating the group as pure field
        // data.
        DtaBewegungen resultBewegungen = new DtaBewegungen();
        resultBewegungen.copyFrom(dtaBewegungen);
        rowValue.registerItem("_DTA_BEWEGUNGEN_", resultBewegungen);
        
        result.add(rowValue);
      }
  
      sql.commit();
      return result;
    }
    catch (Exception e)
    {
      sql.rollback();
      throw e;
    }
  }

  /**
   * Returns null when no movement with this key exists.
   */
  private DtaBewegungen getBewegungKopf(DtaBewegungenPKey pKey) throws Exception
  {
    DtaBewegungen result = null;
    ResultSet rs = sql.executeQuery("select " + sql.getSelectPrefix(1) + new DtaBewegungen().getSelectString() + " from bewegungen where " + pKey.getWhereString(), new Object[] { pKey });
    try
    {
      if (rs.next())
      {
        result = new DtaBewegungen();
        result.setContent(rs);
      }
    }
    finally
    {
      sql.close(rs);
    }
    return result;
  }

  /**
   * opCode "IDEL" deletes the movement with its values, "IWRT" inserts a new one, "IUPD" replaces
   * the stored values of an existing one. The inventory item must already exist in every case.
   */
  private B3DataGroupItem saveBewegung(DtaBewegungen bewegung, B3DataGroupItem data, String opCode) throws Exception
  {
    sql.beginTransaction();
    try
    {
      DtaInv dtaInv = getInventar(bewegung.pKey.invPKey);
      if (dtaInv == null)
      {
        throw new Exception("Bewegungen können erst geschrieben werden wenn das Inventargut in der Datenbank existiert!");
      }
      if (opCode.equals("IDEL"))
      {
        sql.executeUpdate("delete from bewegungen where " + bewegung.pKey.getWhereString(), new Object[] { bewegung.pKey });
        sql.executeUpdate("delete from bewcolvalue where " + bewegung.pKey.getWhereString(), new Object[] { bewegung.pKey });
        sql.commit();
        return data;
      }
      else if (opCode.equals("IWRT"))
      {
        // lfdnr 0 means "assign the next number". Example: highest lfdnr 7 in this rubrik gives 8;
        // with no rows max() yields SQL NULL, getInt returns 0, and the first movement gets 1.
        if (bewegung.pKey.lfdnr.getContent() == 0)
        {
          /* Wenn keine Lfd.-Nr. vergeben ist, ermittele die höchste und setze eine weiter */
          int lfdnr = 0;
          ResultSet rs = sql.executeQuery("select max(lfdnr) from bewegungen where " + bewegung.pKey.invPKey.getWhereString() + " and rubrik=? ", new Object[] { bewegung.pKey.invPKey, bewegung.pKey.rubrik });
          try
          {
            if (rs.next())
            {
              lfdnr = rs.getInt(1);
            }
          }
          finally
          {
            sql.close(rs);
          }
          lfdnr++;
          bewegung.pKey.lfdnr.setContent(lfdnr);
        }
        sql.executeUpdate("INSERT INTO bewegungen " + bewegung.getInsertString(), new Object[] { bewegung });
      }
      else if (opCode.endsWith("IUPD"))
      {
        // Update requires the movement row to exist already; only its column values are rewritten
        // below.
        int anzahl = count("bewegungen", bewegung.pKey.invPKey.manHH, new B2DataElementItem[]
        { bewegung.pKey.lfdnr, bewegung.pKey.rubrik, bewegung.pKey.invPKey.nummer, }, 0);
        if (anzahl == 0)
        {
          throw new Exception("Bewegung nicht vorhanden!!");
        }
      }
      ArrayList<DtaBewColValue> colValues = new ArrayList<DtaBewColValue>();
      List<String> fieldNames = data.fieldNames();
      for (Iterator<String> iterator = fieldNames.iterator(); iterator.hasNext();)
      {
        String fieldName = iterator.next();
        B2DataItem field = data.getItemByFieldName(fieldName);

        // Empty fields, integer 0 and decimal 0 are treated alike as "no value" and are never
        // stored as column values.
        if (field.isContentEmpty() || (field instanceof B2DataElementIntegerItem && ((B2DataElementIntegerItem) field).getContent() == 0) || (field instanceof B2DataElementDecimalItem && ((B2DataElementDecimalItem) field).getContent().compareTo(new BigDecimal(0)) == 0))
        {
          DtaFreeItemPKey dtaFreeItemPKey = new DtaFreeItemPKey();
          dtaFreeItemPKey.name.fromExternalString(fieldName);
          dtaFreeItemPKey.typeKey.untertyp.copyFrom(dtaInv.data.unterTyp);
          dtaFreeItemPKey.typeKey.hauptTypeKey.haupttyp.copyFrom(dtaInv.data.hauptTyp);
          dtaFreeItemPKey.typeKey.hauptTypeKey.manHH.copyFrom(dtaInv.pKey.manHH);
          
          DtaFreeItem freeItem = getFreeItemsDefWithInheritance(dtaFreeItemPKey);
          if (freeItem != null)
          {
            // A mandatory free field left empty is rejected on insert. On update it is rejected
            // only while a stored value exists for it, because the delete below would otherwise
            // clear that value silently.
            if (freeItem.data.pflichtfeld.getContent() == 1)
            {
              if (opCode.equals("IWRT"))
              {
                throw new FieldValidationException(fieldName, "Freifeld \"" + freeItem.data.bezeichnung.toString().trim() + "\" muss gefüllt werden.");
              }
              else
              {
                /* der FieldName war nicht gefüllt, doch ein Free Item ist vorhanden! */
                /* Also prüfe ob wenigstens ein gefülltes BewColValue vorhanden ist! */
                DtaBewColValuePKey dtaBewColValuePKey = new DtaBewColValuePKey();
                dtaBewColValuePKey.bewegungPKey.copyFrom(bewegung.pKey);
                dtaBewColValuePKey.name.setContent(fieldName);
                if (getBewColValue(dtaBewColValuePKey) != null)
                {
                  throw new FieldValidationException(fieldName, "Freifeld \"" + freeItem.data.bezeichnung.toString().trim() + "\" muss gefüllt werden.");
                }
              }
            }
          }
          continue;
        }

        DtaBewColValue dtaBewColValue = new DtaBewColValue();
        dtaBewColValue.pKey.bewegungPKey.copyFrom(bewegung.pKey);
        dtaBewColValue.pKey.name.setContent(fieldName);
        dtaBewColValue.data.value.fromExternalString(((B2DataElementItem) field).toCompareString());
        colValues.add(dtaBewColValue);
      }
      // Update replaces all values: old rows are deleted first, then only the non-empty fields are
      // inserted again, so fields emptied by the caller disappear.
      if (opCode.equals("IUPD"))
      {
        sql.executeUpdate("delete from bewcolvalue where " + bewegung.pKey.getWhereString(), new Object[] { bewegung.pKey });
      }
      for (Iterator<DtaBewColValue> iterator = colValues.iterator(); iterator.hasNext();)
      {
        DtaBewColValue dtaBewColValue = iterator.next();
        // Trailing blanks are stripped from each stored value.
        sql.executeUpdate("INSERT INTO bewcolvalue " + dtaBewColValue.getInsertString(), new Object[] { dtaBewColValue.pKey, B2Convert.withoutTrailingBlanks(dtaBewColValue.data.value.toString()) });
      }
      sql.commit();

      return data;
    }
    catch (Exception e)
    {
      // Any failure rolls back the whole movement, header and values together. A duplicate key
      // becomes a readable message; other exceptions pass through unchanged.
      sql.rollback();
      if (e instanceof SQLException)
      {
        if (sql.isDuplicateKey((SQLException) e))
        {
          throw new Exception("Bewegung ist bereits vorhanden.");
        }
      }
      throw e;
    }
  }

  /**
   * Brings all movements of one inventory item in line with the current rubrik and free-field
   * definitions, and deletes movements of rubriks that no longer record movements.
   */
  private void reorgBewegungsFelder(User user, DtaInvPKey key, DtaInvData data) throws Exception
  {
    ResultSet rs;
    Map<String, DtaRubrik> rubrikMap = getRubrikMap(key.manHH);
    Map<String, FreeItem> nichtBewegungFiMap = getFiMap(key.manHH, data.hauptTyp, data.unterTyp, null);
    DtaInv dtaInv = new DtaInv();
    dtaInv.data.copyFrom(data);
    dtaInv.pKey.copyFrom(key);
    FreeItem.xmlStringToFreeItems(data.freeItemsData.toString(), nichtBewegungFiMap);
    
    // Starts with every rubrik that has movements; rubriks still active are removed from this list
    // in the loop, and the rest are deleted at the end.
    List<String> deleteRubrikBewegungen = new ArrayList<>();
    rs = sql.executeQuery("select distinct rubrik from bewegungen where mandant = ? and haushalt = ? and nummer = ?", new Object[] { key.manHH.mandant, key.manHH.haushalt, key.nummer});
    try
    {
      while (rs.next())
      {
        deleteRubrikBewegungen.add(rs.getString(1).trim());
      }
    }
    finally
    {
      sql.close(rs);
    }
    
    FormelFunctions formelFunctions = new FormelFunctions(serviceProvider, user, dtaInv);
    for (Iterator<DtaRubrik> rubrikIterator = rubrikMap.values().iterator(); rubrikIterator.hasNext();)
    {
      DtaRubrik dtaRubrik = rubrikIterator.next();
      // Rubriks without movements are skipped, so their existing movements stay in the delete
      // list.
      if (dtaRubrik.data.bewegung.isFalse())
      {
        continue;
      }
      deleteRubrikBewegungen.remove(dtaRubrik.pKey.rubrik.getContent().trim());
      Map<String, FreeItem> fiMap = getFiMap(key.manHH, data.hauptTyp, data.unterTyp, dtaRubrik.pKey.rubrik);
      boolean hatFreifelder = fiMap.size() > 0;

      if (hatFreifelder)
      {
        B3DataGroupItem muster = Methods.createNewBewegungGroupItem(fiMap.values(), null, false);
        DtaBewegungen token = new DtaBewegungen();
        token.pKey.invPKey.copyFrom(key);
        // 99999999 is the start value for paging: all movements below it are read in batches of
        // 100.
        token.pKey.lfdnr.setContent(99999999);
        token.pKey.rubrik.copyFrom(dtaRubrik.pKey.rubrik);
        List<B3DataGroupItem> bewegungen = getBewegungen(muster, token, 100);
        
        List<FreeItem> harteMusterFelder = new ArrayList<FreeItem>();
        B3DataGroupItem musterDaten = null;
        // Only "H"-flagged free fields are copied from the template, and only when the item names
        // a template.
        if (data.invMuster.getContent().trim().length() != 0)
        {
          for (Iterator<FreeItem> iterator = fiMap.values().iterator(); iterator.hasNext();)
          {
            FreeItem freeItem = iterator.next();
            if (freeItem.getMusterFlag().equals("H"))
            {
              harteMusterFelder.add(freeItem);
            }
          }
          if (harteMusterFelder.size() > 0)
          {
            B3DataGroupItem sampleMuster = Methods.createNewBewegungGroupItem(harteMusterFelder, null, true);
            DtaBewegungen tokenMuster = new DtaBewegungen();
            tokenMuster.pKey.invPKey.copyFrom(key);
            tokenMuster.pKey.invPKey.nummer.copyFrom(data.invMuster);
            // lfdnr 2 with limit 1 fetches the template's movement with the highest lfdnr below 2,
            // that is its first movement.
            tokenMuster.pKey.lfdnr.setContent(2);
            tokenMuster.pKey.rubrik.copyFrom(dtaRubrik.pKey.rubrik);
            List<B3DataGroupItem> musterList = getBewegungen(sampleMuster, tokenMuster, 1);
            if (musterList.size() > 0)
            {
              musterDaten = musterList.get(0);
              musterDaten.deRegister("_DTA_BEWEGUNGEN_");
            }
          }
        }
  
        // Formulas may refer to both movement fields and the item's own free fields; movement
        // fields come first, and item fields with the same name override them.
        Map<String, FreeItem> calcFreeItems = new HashMap<String, FreeItem>();
        calcFreeItems.putAll(fiMap);
        calcFreeItems.putAll(nichtBewegungFiMap);
        
        FormelParser fp = new FormelParser();
        while (bewegungen.size() > 0)
        {
          for (Iterator<B3DataGroupItem> iterator = bewegungen.iterator(); iterator.hasNext();)
          {
            B3DataGroupItem bewegung = iterator.next();
            // After processing, `token` holds the key of the last row handled; since rows come
            // newest first, the next getBewegungen call continues with older movements.
            token.copyFrom(bewegung.getItemByFieldName("_DTA_BEWEGUNGEN_"));
            bewegung.deRegister("_DTA_BEWEGUNGEN_");
            // Only changeable rubriks get template values, recalculated formulas and value-list
            // corrections; movements of other rubriks are only saved again.
            if (dtaRubrik.data.aenderbar.isTrue())
            {
              if (musterDaten != null)
              {
                bewegung.copyFrom(musterDaten);
              }
              
              for (Iterator<FreeItem> iterator2 = fiMap.values().iterator(); iterator2.hasNext();)
              {
                FreeItem freeItem = iterator2.next();
                freeItem.getDataItem().copyFrom(bewegung.getItemByFieldName(freeItem.getName()));
              }
              
              fp.init(calcFreeItems, formelFunctions);
              fp.computeAllFormeln(false);
              
              for (Iterator<FreeItem> freeItemIterator = fiMap.values().iterator(); freeItemIterator.hasNext();)
              {
                FreeItem freeItem = (FreeItem) freeItemIterator.next();
                // For value-list fields, a current value not in the list is replaced by the list's
                // first entry; an empty list clears the value.
                if (freeItem.getKategorie().equals("Werte2") || freeItem.getKategorie().equals("Werte"))
                {
                  Object werteVorrat = freeItem.getWerteVorrat(0, fiMap, formelFunctions);
                  // The value list may arrive as a Map, whose keys are compared, or as a String
                  // array, whose null entries are skipped.
                  if (werteVorrat instanceof Map)
                  {
                    Map<?, ?> map = (Map<?, ?>) werteVorrat;
                    if (map.isEmpty() == false)
                    {
                      boolean bFound = false;
                      for (Iterator<?> iterator2 = map.keySet().iterator(); iterator2.hasNext();)
                      {
                        Object actKey = iterator2.next();
                        if (actKey.toString().trim().equals(freeItem.getDataItem().toCompareString().trim()))
                        {
                          bFound = true;
                          break;
                        }
                      }
                      if (!bFound)
                      {
                        freeItem.getDataItem().fromExternalString(map.keySet().iterator().next().toString());
                      }
                    }
                    else
                    {
                      freeItem.getDataItem().fromExternalString("");
                    }
                  }
                  else if (werteVorrat instanceof String[])
                  {
                    String[] arr = (String[]) werteVorrat;
                    if (arr.length != 0)
                    {
                      boolean bFound = false;
                      for (String compareKey : arr)
                      {
                        if (compareKey != null && compareKey.trim().equals(freeItem.getDataItem().toCompareString().trim()))
                        {
                          bFound = true;
                          break;
                        }
                      }
                      if (!bFound)
                      {
                        freeItem.getDataItem().fromExternalString(arr[0]);
                      }
                    }
                    else
                    {
                      freeItem.getDataItem().fromExternalString("");
                    }
                  }
                }
                bewegung.getItemByFieldName(freeItem.getName()).copyFrom(freeItem.getDataItem());
              }
            }
            if (hatFreifelder)
            {
              saveBewegung(token, bewegung, "IUPD");
            }
            else
            {
              /* es sind keine verwendeten Freifelder mehr für diese Rubrik vorhanden, Delete */
              saveBewegung(token, bewegung, "IDEL");
            }
          }
          // The loop ends when a batch comes back empty, that is after the oldest movement has
          // been handled.
          bewegungen = getBewegungen(muster, token, 100);
        }
      }
    }
    /* obsolete Bewegungen löschen... */
    for (Iterator<String> iterator = deleteRubrikBewegungen.iterator(); iterator.hasNext();)
    {
      String rubrik = iterator.next();
      sql.executeUpdate("delete from bewegungen where " + key.getWhereString() + " and rubrik = ? ", new Object[] { key, rubrik });
      sql.executeUpdate("delete from bewcolvalue where " + key.getWhereString() + " and rubrik = ? ", new Object[] { key, rubrik });
    }
  }

  /**
   * On success returns the stored item; on rejection sets return code and message and returns
   * null. The finally block still copies key and data into `result`.
   */
  private DtaInv insertInventar(User user, DtaInvPKey invKey, DtaInvData invData) throws Exception
  {
    ResultSet rs;
    DtaInv result = new DtaInv();
    DtaInvPKey otherPKey;
    boolean isMuster  = false;

    try
    {
      String number = null;
      // Budget area 0000 never holds inventory items.
      if (invKey.manHH.haushalt.toString().equals("0000"))
      {
        setReturnCode(96);
        setMessageText("Im Buchungskreis 0000 können keine Inventargüter angelegt werden.");
        return null;
      }

      /* Nummernvergabe */
      try
      {
        // The number is always assigned here, whatever number the caller supplied; failures in
        // assignment are reported as code 96.
        invKey.nummer.fromExternalString(Methods.createNewNumber(sql, invKey, null, true, true));
        number = invKey.nummer.toString().trim();

        isMuster = Methods.isInTemplateRange(number);
      }
      catch (Exception e1)
      {
        setMessageText(e1.getMessage());
        setReturnCode(96);
        return null;
      }
      
      if(!isMuster)
      {
        // count holds the current number and the maximum; the limit applies only when both are
        // present and never to templates.
        int[] count = getMaxInventarCount(invKey.manHH.mandant.toString().trim());
        if(count.length == 2 && count[0] >= count[1])
        {
          setReturnCode(10);
          setMessageText("Maximale Anzahl Inventare (" + count[1] + ") erreicht.");
          return null;
        }
      }
      
      /* Existenz prüfen */
      otherPKey = new DtaInvPKey();
      // Template numbers must be unique within the budget area, other numbers within the whole
      // client.
      if(isMuster)
        rs = sql.executeQuery("select " + otherPKey.getSelectString() + " from inventar where mandant=? and haushalt=? and nummer=?", new Object[] { invKey });
      else
        rs = sql.executeQuery("select " + otherPKey.getSelectString() + " from inventar where mandant=? and nummer=?", new Object[] { invKey.manHH.mandant, invKey.nummer });
      
      try
      {
        if (rs.next())
        {
          otherPKey.setContent(rs);
          setReturnCode(1);
          // Only a match in the same budget area is rejected; a matching number in another area
          // does not stop the insert.
          if(otherPKey.manHH.haushalt.isContentEqual(invKey.manHH.haushalt))
          {
            setMessageText((isMuster ? "Musternummer " : "Inventarnummer ") + invKey.nummer.toString().trim() + " ist bereits vorhanden.");
            return null;
          }
          else if(!otherPKey.manHH.haushalt.isContentEqual(invKey.manHH.haushalt))
          {
          }
        }
      }
      finally
      {
        sql.close(rs);
      }

      // Formula fields are computed before validation so that validation sees the computed values;
      // templates skip this.
      if (!isMuster)
      {
        updateFormelFelder(user, invKey, invData, null, false);
      }
      
      // When validation fails, the non-null partial result is returned with code 1, unlike the
      // other rejections.
      if (!validateInvData(user, invKey, invData, null, null, "IWRT", false))
      {
        setReturnCode(1);
        return result;
      }

      updateSuchFelder(invKey, invData);
      
      // Foreign keys are written separately after the row exists, so they are kept out of the
      // insert statement.
      invData.fremdschluessel.setDbFieldName(null);
      result.data.fremdschluessel.setDbFieldName(null);

      // Entry date is stored as eight digits, year, month and day; inventory and status fields
      // start empty.
      invData.datumErfassung.setContent(new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
      invData.datumLetzteInventur.setContent("");
      invData.datumStatusAenderung.setContent("");
      invData.useridStatusAenderung.setContent("");
      
      if (sql.executeUpdate("insert into inventar " + result.getInsertString(), new Object[] { invKey, invData }) == 1)
      {
        // A new template changes the template cache version for the client.
        if(Methods.isInTemplateRange(invKey.nummer.toString()))
        {
          incCacheVersion(invKey.manHH.getMandant(), "MusterCache", true);
        }

        try
        {
          insertOrUpdateFremdschluessel("IWRT", invKey, invData);
        }
        catch(Exception e)
        {
          // When the foreign keys cannot be written, the item row is deleted again before the
          // error is passed on.
          sql.executeUpdate("delete from inventar where " + invKey.getWhereString(), new Object[] { invKey });
          throw e;
        }

        writeHistorie("IWRT", null, invKey, invData, null, user, invData.historyComment.toString().trim(), null, null, null);

        setMessageText((isMuster ? "Muster " : "Inventargut ") + invKey.nummer.toString().trim() + " angelegt.");
      }
      else
      {
        setReturnCode(1);
        setMessageText("Insert-Fehler.");
        return null;
      }
    }
    finally
    {
      result.pKey.copyFrom(invKey);
      result.data.copyFrom(invData);
    }
    return result;
  }
}
