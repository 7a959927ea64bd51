package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.data.DtaBewColValue;
import de.ixnovo.Kai.data.DtaBewColValuePKey;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Application extends AbstractApplication implements B3MessageListener {

   private AbstractSql sql;
   
   private ThreadLocal<Map<String, Map<String, FreeItem>>> fiCacheThreadLocal =
      new ThreadLocal<Map<String, Map<String,FreeItem>>>();
   private ThreadLocal<Map<String, Map<String, DtaFreeItem>>> fiDefCacheThreadLocal =
      new ThreadLocal<Map<String, Map<String,DtaFreeItem>>>();
   private ThreadLocal<Map<String, Map<String, DtaRubrik>>> rubrikCacheThreadLocal =
      new ThreadLocal<Map<String, Map<String,DtaRubrik>>>();
   
   /**
    * Appends placeholders and their values to parameter in the same order, so the list lines up
    * with the "?" markers. BUKREISGESAMT drops every haushalt filter. BUKREISVATER/BUKREISKINDER
    * go through getBucKrWhere. Without any of them, haushalt must match exactly.
    */
   private StringBuffer createWhereKlausel(List<B2DataItem> parameter, DtaMandantPKey manHH, B2DataElementItem[] items, BuckreisEnum... buKreise) {
      // A null varargs array is treated like an empty one, which means filtering by the exact
      // haushalt.
      List<BuckreisEnum> buKreiseList = (buKreise != null ? Arrays.asList(buKreise) : new ArrayList<BuckreisEnum>());
	   boolean mitVaetern = buKreiseList.contains(BuckreisEnum.BUKREISVATER);
      boolean mitKindern = buKreiseList.contains(BuckreisEnum.BUKREISKINDER);
      boolean alle = buKreiseList.contains(BuckreisEnum.BUKREISGESAMT);
		
		StringBuffer whereKlausel = new StringBuffer();
		   // With manHH null, the clause holds only the item conditions. With no items either, it
		   // stays empty.
		   if (manHH != null) {
			   whereKlausel.append(" mandant=?");
		      parameter.add(manHH.mandant);
		      if (!alle) {
			      if (mitVaetern || mitKindern) {
                  // The fragment is appended straight after " mandant=?" and brings its own
                  // connective.
                  whereKlausel.append(Methods.getBucKrWhere("", manHH.haushalt.toString(), 
                        mitVaetern, mitKindern));
                  
               } else {
                  whereKlausel.append(" and haushalt=?");
                  parameter.add(manHH.haushalt);
               }
		      }
		   }
		   for (int i = 0; i < items.length; i++) {
			   // The " and " is needed only when something is already in the clause, such as the
			   // mandant part or an earlier item.
			   if (whereKlausel.length() != 0) {
			      whereKlausel.append(" and ");
			   }
			   whereKlausel.append(items[i].getDbFieldName()).append("=?");
		      // The item itself is the bound value, and its name gives the column.
		      parameter.add(items[i]);
		   }
		   return whereKlausel;
	   }
   
   /**
    * Liest die Zeilen aus tableName, die zu Mandant/Haushalt und den Key-Items passen.
    * @param tableName zu bearbeitende Tabelle
    * @param manHH
    * @param dataClass Ergebnistyp
    * @param items Einzelne Key-Items, die in der Where-Folge AND-verknuepft werden
    * @return Liste der Ergebnisobjekte vom Typ dataClass
    */
   
   private <T extends B3AbstractDataGroupItem> List<T> query(String tableName, DtaMandantPKey manHH, Class<T> dataClass, B2DataElementItem[] items, BuckreisEnum... buKreise) throws Exception {
      List<T> result = new ArrayList<T>();
		
		ArrayList<B2DataItem> parameter = new ArrayList<B2DataItem>();

		// parameter is filled by createWhereKlausel and must be passed unchanged, so values stay
		// in placeholder order.
		StringBuffer whereKlausel = createWhereKlausel(parameter, manHH, items, buKreise);
					   
		// und nun los...
		T data = dataClass.getDeclaredConstructor().newInstance();
		ResultSet rs = sql.executeQuery(
				"select " + data.getSelectString() + 
				" from " + tableName +
				" where " + whereKlausel.toString(), 
				parameter.toArray());
		try {
		   while (rs.next()) {
			   // A fresh object per row, so the entries in result never share state.
			   data = dataClass.getDeclaredConstructor().newInstance();
		      data.setContent(rs);
			   result.add(data);
		   }
		} finally {
		   // Closed in finally so the ResultSet is released even if setContent throws.
		   sql.close(rs);
		}
		return result;
   }
   
   /**
    * Loescht die Zeilen aus tableName, die zu Mandant/Haushalt und den Key-Items passen.
    * @param tableName zu bearbeitende Tabelle
    * @param manHH
    * @param items Einzelne Key-Items, die in der Where-Folge AND-verknuepft werden
    * @param buKreise Kennzeichen, welche Werte im where verwendet werden sollen
    * @throws Exception
    */
   
   private void delete(String tableName, DtaMandantPKey manHH, B2DataElementItem[] items, BuckreisEnum... buKreise) throws Exception {
      ArrayList<B2DataItem> parameter = new ArrayList<B2DataItem>();
		
		// Same where building as in query, so the same buKreise flags select the same rows for
		// deleting.
		StringBuffer whereKlausel = createWhereKlausel(parameter, manHH, items, buKreise);
					   
		// und nun los...
		sql.executeUpdate(
				"delete from " + tableName +
				" where " + whereKlausel.toString(), 
				parameter.toArray());
   }
   
   /**
    * Zaehlt, ob welche in Kindern fehlen: Anzahl beim Elternhaushalt abzueglich
    * der Anzahl bei den obersten Kindhaushalten.
    * @param tableName
    * @param checkTableName
    * @param manHH
    * @param items
    * @return
    * @throws Exception
    */
   private int getDiffCountForChilds(String tableName, String checkTableName, DtaMandantPKey manHH, B2DataElementItem[] items) throws Exception {
      ArrayList<B2DataItem> parameter = new ArrayList<B2DataItem>();
		// where-Klausel bauen
		StringBuffer whereKlausel = new StringBuffer();
		if (manHH != null) {
			whereKlausel.append(" mandant=? ");
			parameter.add(manHH.mandant);
	      // Children of the haushalt only, without its ancestors.
	      whereKlausel.append(Methods.getBucKrWhere("", manHH.haushalt.toString(), false, true));
		}
		for (int i = 0; i < items.length; i++) {
			if (whereKlausel.length() != 0) {
			   whereKlausel.append(" and ");
			}
			whereKlausel.append(items[i].getDbFieldName()).append("=?");
		   parameter.add(items[i]);
		}
		
		/**
		 * in einem eindeutigen Mitglied der OE (MandantHH) sollen nur diejenigen
		 * Mandanten / Haushalte beachtet werden, die keine untergeordneten mehr
		 * im Ergebnis haben. Nur diese sollen als Vergleichsmandanten dienen.
		 */
		List<DtaMandantPKey> bucKrKinderList = new ArrayList<DtaMandantPKey>();
		// The order by mandant, haushalt puts a parent ahead of its descendants. The inheritance
		// check below relies on that, so a child is dropped once its parent is already in the
		// list.
		ResultSet rs = sql.executeQuery("select " + manHH.getSelectString() + " from " + tableName + 
		      " where" + whereKlausel.toString() + " order by mandant, haushalt",
				parameter.toArray());
		try {
			// The first row is skipped, as the existing comment says. Only the rows after it can
			// become comparison haushalte.
			boolean bFirst = true;
			while (rs.next()) {
				// erst ab der zweiten Zeile suchen, die erste ist die Aufleose-Zeile
				if (!bFirst) {
					// holen und merken
					DtaMandantPKey newValue = new DtaMandantPKey();
					newValue.setContent(rs);
					// zu beachten, nur, wenn keine Vaeter drin sind
					boolean insertNewValue = true;
					for (DtaMandantPKey checkValue : bucKrKinderList) {
						// A row that inherits from a haushalt already collected is not topmost and
						// is left out, so its rows are not counted twice.
						if (Methods.checkHaushaltIsInherit(newValue.getBucKr(), checkValue.getBucKr())) {
						   insertNewValue = false;
						   break;
						}
					}
					// ansonsten merken
					if (insertNewValue) {
						bucKrKinderList.add(newValue);
					}
				}
				bFirst = false;
			}
		} finally {
		   sql.close(rs);
		}
		
		// Worked example: parent count 10, two topmost children with 4 and 5 gives 10 - (4 + 5) =
		// 1.
		int childCount = 0;
		
		// je einen durchgehen
		for (DtaMandantPKey buckKrKind : bucKrKinderList) {
			// alle Sachverhalte von Kindern
			childCount += count2(checkTableName, buckKrKind, items, false, BuckreisEnum.BUKREISKINDER);
		}
		
		// Sachverhalte von Eltern
      int parentCount = count2(checkTableName, manHH, items, false, BuckreisEnum.BUKREISKINDER);

		// Vergleich
		return parentCount - childCount;

   }
   
   /**
    * Prueft je nach opCode, ob zum Schluessel der Anfrage noch zu synchronisierende Daten vorliegen
    * @param b
    * @param opCode
    * @return
    * @throws Exception
    */
   private B2DataItem sync(B2ByteBuffer b, String opCode) throws Exception {
      
      // The request and the response are both count messages. The response reports whether data
      // exists, not how much.
      B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryCountReq, this);
      B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
      
      // The key must be read from the buffer before any of the queries below use req.sKey.
      req.liesDich(b);
      
      // je nach Aufruftag den Sync-Test machen
      if (opCode.equals("SHUP")) {
         // SHUP only looks at raumliste rows with status 3 under the request key.
         ResultSet rs = sql.executeQuery(
               "select count(*) from raumliste where " 
         + req.sKey.getWhereString()
         + " and status=3", new Object[] {req.sKey});
         try {
            // The response count is set to 1, not to the real number. One matching row is enough.
            if (rs.next() && rs.getInt(1) > 0) {
               ((DtaCountData)resp.getZeile(0)).count.setContent(1);
               resp.count.setContent(1);
               return resp;
            }
         } finally {
            sql.close(rs);
         }
      } else if (opCode.equals("SHDN")) {
         // Stops at the first table that has rows. Later tables in Const.syncTables are then not
         // queried.
         for (String syncTableName : Const.syncTables) {
            ResultSet rs = sql.executeQuery(
                  "select count(*) from " + syncTableName 
            + " where " + req.sKey.getWhereString(), new Object[] {req.sKey});
            try {
               if (rs.next() && rs.getInt(1) > 0) {
                  ((DtaCountData)resp.getZeile(0)).count.setContent(1);
                  resp.count.setContent(1);
                  return resp;
               }
            } finally {
               sql.close(rs);
            }
         }
      } else {
         // Any opCode other than SHUP or SHDN sets return code 98 and sends back the untouched
         // response.
         setReturnCode(98);
      }

      return resp;
   }


	/**
	 * getFiDefs liefert eine Map von DtaFreeItem-Objekten entsprechend Mandant und Haupttyp und Untertyp
	 * Diese Map wird im Threadlocal ablegt, um bei staendigen Aufrufen einen Zugriff zu ersparen
	 * Die Map muss also nur von Threadkopien erzeugt werden
	 * @param key
	 * @param hauptTyp
	 * @param unterTyp
	 * @return
	 * @throws Exception
	 */
	private Map<String, DtaFreeItem> getFiDefs(DtaMandantPKey key, B2DataElementKeyItem hauptTyp, B2DataElementKeyItem unterTyp, B2DataElementKeyItem rubrik) throws Exception {
		// The cache belongs to the calling thread, so no locking is needed. Entries are never
		// evicted and stay for the thread's lifetime.
		Map<String, Map<String, DtaFreeItem>> fiDefCache = fiDefCacheThreadLocal.get();
		if (fiDefCache == null) {
			fiDefCache = new TreeMap<String, Map<String,DtaFreeItem>>();
			fiDefCacheThreadLocal.set(fiDefCache);
		}
		// With no rubrik, the empty suffix keeps the cache key apart from every rubrik-specific
		// entry.
		String rubrikKey = "";
		if (rubrik != null) {
			rubrikKey = rubrik.toString();
		}
		// The key is the plain concatenation of mandant, haushalt, hauptTyp, unterTyp and rubrik.
		// It has no separator, and the same string is rebuilt when storing.
		Map<String, DtaFreeItem> result = fiDefCache.get(
				key.mandant.toString() + key.haushalt.toString() + hauptTyp.toString() + unterTyp.toString() + rubrikKey);
		if (result == null) {
			result = new TreeMap<String, DtaFreeItem>();
			// Includes parent haushalte, so inherited definitions are read as well.
			String where = Methods.getBucKrWhere("", key.haushalt.toString(), true, false);
			ResultSet rsFiDef = sql.executeQuery(
					"select " + new DtaFreeItem().getSelectString() + " from freeitemsdef where mandant=? " + where + 
					" and (haupttyp=' ' or (haupttyp=? and (untertyp=' ' or untertyp=?))) " + 
					sql.getSelectSuffix("haushalt, haupttyp, untertyp, name ", -1), 
					new Object[] {key.mandant, hauptTyp, unterTyp});
			try {
				while (rsFiDef.next()) {
					// Freie Item erzeugen
					DtaFreeItem dfi = new DtaFreeItem();
					dfi.setContent(rsFiDef);
					// Rubrik zum FreeItem
					DtaRubrik dtaRubrik = getRubrikMap(key).get(dfi.data.rubrik.toString());
					// hinzufuegen wenn Rubrik egal, der FreiItem auf keiner bewRubrik
					// oder die Rubrik uebereinstimmt, dann ist es egal, ob das FreiItem auf bewRubrik oder Stamm sitzt
					if (rubrik == null && dtaRubrik.data.bewegung.isFalse()
							|| rubrik != null && dtaRubrik.pKey.rubrik.toString().equals(rubrikKey)) {
						// Rows come in haushalt, haupttyp, untertyp, name order. A later row with
						// the same trimmed name replaces the earlier one.
						result.put(dfi.pKey.name.toString().trim(), dfi);
					}
				}
				// An empty result is cached too, so the query runs only once per key and thread.
				fiDefCache.put(key.mandant.toString() + key.haushalt.toString() + hauptTyp.toString() + unterTyp.toString() + rubrikKey, result);
			} finally {
				sql.close(rsFiDef);
			}
		}
		return result;
	}
	
	/**
	 * getFiMap macht eine Map von B2DataItems(!) entsprechend Mandant und Haupttyp und Untertyp
	 * Diese Map wird im Threadlocal ablegt, um bei staendigen Aufrufen einen Zugriff zu ersparen
	 * Die Map muss also nur von Threadkopien erzeugt werden
	 * @param key
	 * @param hauptTyp
	 * @param unterTyp
	 * @return
	 * @throws Exception
	 */
	private Map<String, FreeItem> getFiMap(DtaMandantPKey key, B2DataElementKeyItem hauptTyp, B2DataElementKeyItem unterTyp, B2DataElementKeyItem rubrik) throws Exception {
		Map<String, Map<String, FreeItem>> fiCache = fiCacheThreadLocal.get();
		if (fiCache == null) {
			fiCache = new TreeMap<String, Map<String,FreeItem>>();
			fiCacheThreadLocal.set(fiCache);
		}
		String rubrikKey = "";
		if (rubrik != null) {
			rubrikKey = rubrik.toString();
		}
		
		Map<String, FreeItem> result = fiCache.get(
				key.mandant.toString() + key.haushalt.toString() + hauptTyp.toString() + unterTyp.toString() + rubrikKey);
		if (result == null) {
			result = new TreeMap<String, FreeItem>();
			// Built on the definition map for the same key, so both caches cover the same set of
			// definitions.
			Map<String, DtaFreeItem> fiDefs = getFiDefs(key, hauptTyp, unterTyp, rubrik);
			for (DtaFreeItem dfi : fiDefs.values()) {
				try {
					// A definition that FreeItem rejects is logged and skipped, so this map can
					// hold fewer names than fiDefs.
					FreeItem fi = new FreeItem(dfi);
					result.put(fi.getName(), fi);
				} catch (FreeItemException e) {
					B2Protocol.getInstance().severe(e.getMessage());
				}
			}
			fiCache.put(key.mandant.toString() + key.haushalt.toString() + hauptTyp.toString() + unterTyp.toString() + rubrikKey, result);
		}
		return result;
	}
	
	/**
	 * getRootFreeItem liefert ein DtaFreeItem im Hauhshalt des Mandanten
	 * @param key
	 * @return
	 * @throws Exception
	 */
	private DtaFreeItem getRootFreeItem(DtaFreeItemPKey key) throws Exception {
		DtaFreeItem result = null;
		// Own haushalt and its parents. Only the first row in the given order is used.
		String where = Methods.getBucKrWhere("", key.typeKey.hauptTypeKey.manHH.haushalt.toString(), true, false);
		ResultSet rsFiDef = sql.executeQuery(
				"select " + new DtaFreeItem().getSelectString() + " from freeitemsdef where mandant=? " + where + 
				" and name=? " + 
				sql.getSelectSuffix("haushalt, haupttyp, untertyp, name ", -1), 
				new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name});
		try {
			if (rsFiDef.next()) {
				result = new DtaFreeItem();
				result.setContent(rsFiDef);
			}
		} finally {
			sql.close(rsFiDef);
		}
		return result;
	}
	
	private List<DtaFreeItem> getUpdateChildFreeItems(DtaFreeItemPKey key) throws Exception {
		List<DtaFreeItem> result = new ArrayList<DtaFreeItem>();
		// where bauen, nur Kinder liefern
		String where = Methods.getBucKrWhere("", key.typeKey.hauptTypeKey.manHH.haushalt.toString(), false, true);
		ResultSet rsFiDef = sql.executeQuery(
				"select " + new DtaFreeItem().getSelectString() + " from freeitemsdef where mandant=? " + where + 
				" and name=? " + 
				sql.getSelectSuffix("haushalt, haupttyp, untertyp, name ", -1), 
				new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name});
		try {
			while (rsFiDef.next()) {
				DtaFreeItem dfi = new DtaFreeItem();
				dfi.setContent(rsFiDef);
				result.add(dfi);
			}
		} finally {
			sql.close(rsFiDef);
		}
		return result;
	}
	
	/**
	 * liest die Property invnumformatclass aus den Mandanten-Properties und beauftragt die Factory damit
	 * @param manHH
	 * @throws Exception
	 */
	private void setInvNumFormatter(DtaMandantPKey manHH) throws Exception {
		Map<String, Object> props = Methods.getMandantProperties(
				sql, manHH.mandant.toString(), manHH.haushalt.toString());
	   // A missing property gives null, and that null is passed to the factory as it is.
	   String formatterClassName = (String)props.get("invnumformatclass");
	   InvNumFormatterFactory.getInstance().setFormatter(formatterClassName);
	}
   
   
   /**
    * Holt das durch pKey beschriebene Inventar aus inventar_view
    * @param pKey
    * @return
    * @throws Exception
    */

   private DtaInv getInventar(DtaInvPKey pKey) throws Exception {
      DtaInv result = null;
      // Returns null when no row matches, and only the first row when several do.
      ResultSet rs = sql.executeQuery("select " + new DtaInv().getSelectString() + " from inventar_view where " + pKey.getWhereString(), new Object[] {pKey});
      try {
         if (rs.next()) {
            result = new DtaInv();
            result.setContent(rs);
         }
      } finally {
         sql.close(rs);
      }
      return result;
   }
	
	/**
	 * Holt die Definition des Freien Items mit dem akt. Haushalt unter Beruecksichtigung
	 * der uebergeordneten Haushalte; der letzte Treffer gilt
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
   
	private DtaFreeItem getFreeItemsDefWithInheritance(DtaFreeItemPKey key) throws Exception {
		
		// No order by here. The method returns whichever matching row the database delivers last,
		// and null when none match.
		String where = Methods.getBucKrWhere("", key.typeKey.hauptTypeKey.manHH.haushalt.toString(), true, false);
		// komplette Folge holen
		ResultSet rsFiDef = sql.executeQuery("select " + new DtaFreeItem().getSelectString() + 
				" from freeitemsdef where mandant=? and name=? " + where +
				" and (haupttyp=' ' or (haupttyp=? and (untertyp=' ' or untertyp=?))) ", 
				new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name, key.typeKey.hauptTypeKey.haupttyp, key.typeKey.untertyp});
		
		DtaFreeItem dfi = null;
		try {
			while (rsFiDef.next()) {
				dfi = new DtaFreeItem();
				dfi.setContent(rsFiDef);
			}
		} finally {
			sql.close(rsFiDef);
		}
		// zurueck
		return dfi;
	}

	private DtaBewColValue getBewColValue(DtaBewColValuePKey pKey) throws Exception {
		DtaBewColValue result = null;
		ResultSet rs = sql.executeQuery("select " + new DtaBewColValue().getSelectString() + " from bewcolvalue where " + pKey.getWhereString(), new Object[] {pKey});
		try {
      if (rs.next()) {
			result = new DtaBewColValue();
			result.setContent(rs);
		}
		} finally {
	      sql.close(rs);
		}
		return result;
	}
	
	/**
	 * getRubrik liefert das gecachte DtaRubrik-Objekt zur Rubrik aus dem aktuellen Mandanten
	 * 
	 * @param pKey
	 * @param rubrik
	 * @return
	 * @throws Exception
	 */
   
	private DtaRubrik getRubrik(DtaMandantPKey pKey, String rubrik) throws Exception {
		return getRubrikMap(pKey).get(rubrik);
	}

	private Map<String, DtaRubrik> getRubrikMap(DtaMandantPKey pKey) throws Exception {
		Map<String, Map<String, DtaRubrik>> rubrikCache = rubrikCacheThreadLocal.get();
		if (rubrikCache == null) {
			rubrikCache = new TreeMap<String, Map<String,DtaRubrik>>();
			rubrikCacheThreadLocal.set(rubrikCache);
		}
      
		// The cache key is mandant followed by haushalt, with no separator.
		Map<String, DtaRubrik> result = rubrikCache.get(pKey.mandant.toString()+pKey.haushalt.toString());
		if (result == null) {
			result = new TreeMap<String, DtaRubrik>();
			// Parent haushalte are included. Later rows overwrite earlier ones with the same
			// rubrik.
			String where = Methods.getBucKrWhere("", pKey.haushalt.getContent(), true, false);
			ResultSet rs = sql.executeQuery("select " + new DtaRubrik().getSelectString() + "from rubrik where mandant=? " + where + 
					sql.getSelectSuffix("mandant, rubrik", -1), new Object[] {pKey.mandant.toString()});
			try {
				while (rs.next()) {
					DtaRubrik dtaRubrik = new DtaRubrik();
					dtaRubrik.setContent(rs);
					// spaetere Treffer ersetzen fruehere
					result.put(dtaRubrik.pKey.rubrik.getContent(), dtaRubrik);
				}
				rubrikCache.put(pKey.mandant.toString()+pKey.haushalt.toString(), result);
			} finally {
				sql.close(rs);
			}
		}
		return result;
   }
   

	/*
	 * getTabelle liefert ein dta_tabellen-Objekt zum aktuellen Mandanten und die uebergebenen Keys,
	 * null wenn nichts gefunden wird
	 */
	private DtaTabellen getTabelle(DtaMandantPKey pKey, String key1, String key2, String key3, String key4, String key5, String key6) throws Exception {
		// Only the first matching row is used.
		DtaTabellen result = new DtaTabellen();
		String where = Methods.getBucKrWhere("", pKey.haushalt.getContent(), true, false);
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from tabellen where mandant=? " + where +
				"and key1=? and key2=? and key3=? and key4=? and key5=? and key6=?",
				new Object[] {pKey.mandant, key1, key2, key3, key4, key5, key6});
		try {
			if (rs.next()) {
				result.setContent(rs);
			} else {
				// The return happens inside try, so the finally block still closes rs.
				return null;
			}
		} finally {
			sql.close(rs);
		}
		return result;
	}
   private List<B3DataGroupItem> getBewegungen(DtaBewegungen token, int limit) throws Exception {
      List<B3DataGroupItem> result = new ArrayList<>();
      // All reads run in one transaction. On any exception it is rolled back and the exception is
      // rethrown unchanged.
      sql.beginTransaction();
      try {
         // die eigentlichen Bewegungen als Liste ermitteln (damit ResultSets nicht geschachtelt sind)
         List<DtaBewegungen> bewegungen = new ArrayList<>();
         // Paging backwards: only entries with lfdnr below the token's, newest first. The limit is
         // applied in the SQL prefix and again in the loop.
         ResultSet rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + token.getSelectString() + 
               " from bewegungen where " + token.pKey.invPKey.getWhereString() +
               "and lfdnr < ? order by lfdnr desc", new Object[] {token.pKey.invPKey, token.pKey.lfdnr});
         try {
            // The size check comes first, so no extra row is fetched once limit is reached.
            while (bewegungen.size() < limit && rs.next()) {
               DtaBewegungen dtaBewegungen = new DtaBewegungen();
               dtaBewegungen.setContent(rs);
               bewegungen.add(dtaBewegungen);
            }
         } finally {
            sql.close(rs);
         }
         // akt. Inventar wird fuer Uebersetzung Rubriken <-> DB-Spalten benoetigt
         DtaInv dtaInv = getInventar(token.pKey.invPKey);
         // alle anfallenden Bewegungen hinzufuegen
         for (DtaBewegungen dtaBewegungen : bewegungen) {
            // zur aktuellen Rubrik alle gueltigen FreeItemsDef ermitteln
            Map<String, DtaFreeItem> fiDefs = getFiDefs(
                  dtaInv.pKey.manHH, dtaInv.data.hauptTyp, dtaInv.data.unterTyp, dtaBewegungen.pKey.rubrik);
            // Werte dieser Bewegung, jeweils pro Name eins
            DtaBewColValue dtaBewColValue = new DtaBewColValue();
            // One group per movement. The free item values are registered under their definition
            // names.
            B3DataGroupItem rowValue = new B3DataGroupItem();
            rs = sql.executeQuery("select " + dtaBewColValue.getSelectString() + " from bewcolvalue where " + dtaBewegungen.pKey.getWhereString(),
                  new Object[] {dtaBewegungen.pKey});
            try {
               while (rs.next()) {
                  dtaBewColValue = new DtaBewColValue();
                  dtaBewColValue.setContent(rs);
                  // ueber die FreeItem-Definition wird der gespeicherte String in ein B2DataItem uebersetzt
                  DtaFreeItem dtaFreeItem = fiDefs.get(dtaBewColValue.pKey.name.getContent().trim());
                  if (dtaFreeItem == null) {
                     // Werte ohne Definition in der aktuellen Rubrik werden weggefiltert
                     continue;
                  }
                  B2DataElementItem dataItem = FreeItem.createDataItem(dtaFreeItem);
                  // The stored value is taken as its compare string and typed through the
                  // definition.
                  dataItem.fromCompareString(dtaBewColValue.data.value.toExternalString());
                  rowValue.registerItem(dtaFreeItem.pKey.name.toString(), dataItem);
               }
            } finally {
               sql.close(rs);
            }
            // Die Bewegung selbst als Info hinzufuegen
            DtaBewegungen resultBewegung = new DtaBewegungen();
            resultBewegung.copyFrom(dtaBewegungen);
            // The movement is registered under the fixed name "_DTA_BEWEGUNGEN_" as a copy, not as
            // the object read from the database.
            rowValue.registerItem("_DTA_BEWEGUNGEN_", resultBewegung);
            result.add(rowValue);
         }
         sql.commit();
         return result;
      } catch (Exception e) {
         sql.rollback();
         throw e;
      }
   }
}
