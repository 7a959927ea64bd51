package de.ixnovo.Kai;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.data.DtaAbiStammData;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Application extends AbstractApplication implements B3MessageListener
{
   private AbstractSql sql;
   private JournalWorker journalWorker;
   private ServiceProvider serviceProvider;

   private void createErgebnisliste( B3MessageQryRequest req, B3MessageQryResponse resp, String userID ) throws Exception
   {
      DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey) req.sKey;
      DtaAbiStammData abiStammData = new DtaAbiStammData();
      // An empty token marks the first call of a run, so the start of the closing phase is
      // journaled once.
      if ( req.token.isContentEmpty() )
         journalWorker.add("ABISTAT", "ENDE", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Zählung der Inventur "+abiStammPKey.abinummer.toString().trim()+" wird beendet.");

      // zuerst Abistamm lesen
      ResultSet rsAbiStamm = sql.executeQuery("select "+abiStammData.getSelectString()+" from abistamm where "+abiStammPKey.getWhereString(), new Object[]{abiStammPKey} );
      try
      {
         if ( rsAbiStamm.next() ) abiStammData.setContent(rsAbiStamm);
      }
      finally
      {
         sql.close(rsAbiStamm);
      }

      // Raumbemerkungen lesen, Schlüssel ist Gang + Gebäude + Etage + Raum.
      Map<String,String> raumBemerkungen = new TreeMap<String, String>();
      DtaRaumListe dtaRl = new DtaRaumListe();
      ResultSet rsBemerk = sql.executeQuery("select "+dtaRl.getSelectString()+" from raumliste where "+abiStammPKey.getWhereString()+
         " and bemerkung<>' ' and not bemerkung is null", new Object[]{abiStammPKey} );
      try
      {
         while ( rsBemerk.next() )
         {
            dtaRl.setContent(rsBemerk);
            StringBuffer sb = new StringBuffer();
            sb.append(dtaRl.pKey.gangkey.gangnr.toString()).
               append(dtaRl.pKey.gebaeude.toString()).
               append(dtaRl.pKey.etage.toString()).
               append(dtaRl.pKey.raum.toString());
            raumBemerkungen.put(sb.toString(), dtaRl.data.bemerkung.toString().trim());
         }
      }
      finally
      {
         sql.close(rsBemerk);
      }

      // Fremdschlüssel -> Inventarnummern aus inventarfremd und zaehlliste sammeln.
      Map<String,Set<String>> fremdschluesselMap = new TreeMap<String,Set<String>>();
      ResultSet rsFremd = sql.executeQuery("select nummer, fremdschluessel from inventarfremd where mandant=?",
            new Object[]{abiStammPKey.manHH.mandant});
      try
      {
         while ( rsFremd.next() )
         {
            String nummer = rsFremd.getString(1);
            String fremdschluessel = rsFremd.getString(2);
            if ( nummer != null && fremdschluessel != null )
            {
               Set<String> invNumSet = fremdschluesselMap.get(fremdschluessel.trim());
               if ( invNumSet == null )
               {
                  invNumSet = new HashSet<String>();
                  fremdschluesselMap.put(fremdschluessel.trim(), invNumSet);
               }
               invNumSet.add(nummer.trim());
            }
         }
      }
      finally
      {
         sql.close(rsFremd);
      }

      rsFremd = sql.executeQuery("select nummer, fremdschluessel from zaehlliste where "+abiStammPKey.getWhereString(),
         new Object[]{abiStammPKey});
      try
      {
         while ( rsFremd.next() )
         {
            String nummer = rsFremd.getString(1);
            String fremdschluessel = rsFremd.getString(2);
            if ( nummer != null && fremdschluessel != null )
            {
               Set<String> invNumSet = fremdschluesselMap.get(fremdschluessel.trim());
               if ( invNumSet == null )
               {
                  invNumSet = new HashSet<String>();
                  fremdschluesselMap.put(fremdschluessel.trim(), invNumSet);
               }
               invNumSet.add(nummer.trim());
            }
         }
      }
      finally
      {
         sql.close(rsFremd);
      }

      // Das eigentliche Lesen der Zählliste.
      String invNummer = null;
      String token = null;
      DtaErgListe dtaEl = null;
      DtaErgListe dtaElSoll = null;
      DtaErgListe dtaElIst = null;
      DtaErgListe dtaElFertig = null;
      DtaInv dtaInv = null;
      // autoFertig holds for the current inventory number. Every row of the group must pass all
      // checks below, or no Fertig record is written for it.
      boolean autoFertig = true;
      int inventarCount = 0;
      User user = getUser(abiStammPKey.manHH.mandant.toString().trim(), userID);
      FormelFunctions formelFunctions = new FormelFunctions(serviceProvider, user);

      DtaZaehlListe dtaZl = new DtaZaehlListe();
      // Only rows whose Ist or Soll room has raumliste status 3 are read. Distinct removes
      // duplicates that arise when both room conditions match. The token is padded to 30
      // characters so the string comparison with z.nummer lines up.
      ResultSet rs = sql.executeQuery("select distinct "+dtaZl.getSelectString("z")+" from zaehlliste z left join raumliste r " +
         "on z.mandant=r.mandant and z.haushalt=r.haushalt and z.abinummer=r.abinummer and z.gangnr=r.gangnr and " +
         "((z.istgebaeude=r.gebaeude and z.istetage=r.etage and z.istraum=r.raum) or " +
         "(z.sollgebaeude=r.gebaeude and z.solletage=r.etage and z.sollraum=r.raum)) where "+abiStammPKey.getWhereString("z")+
         " and r.status=3 and z.nummer>? order by z.nummer, z.gangnr",
            new Object[]{abiStammPKey, B2Convert.fill(req.token.toString(), 30)} );
      try
      {
         while ( rs.next() )
         {
            dtaZl.setContent(rs);

            String prevToken = token;
            token = dtaZl.pKey.nummer.toInternalString();

            // Nummern mit \ sind Fremdnummern: erste gültige Inventarnummer mit gleichem
            // Fremdschlüssel übernehmen, die in dieser Zählliste noch nicht vorkommt.
            if ( dtaZl.pKey.nummer.toString().startsWith("\\") )
            {
               Set<String> invNumSet = fremdschluesselMap.get(dtaZl.data.fremdschluessel.toString().trim());
               // invNumSet is not null here only if the row's Fremdschlüssel was collected above;
               // both maps use trimmed keys, and rows with a null Fremdschlüssel were skipped
               // during collection.
               for ( String invNum : invNumSet )
               {
                  if ( !invNum.startsWith("\\") )
                  {
                     DtaZaehlListePKey dtaZlTestPKey = new DtaZaehlListePKey();
                     dtaZlTestPKey.copyFrom(dtaZl.pKey);
                     dtaZlTestPKey.nummer.setContent(invNum);
                     ResultSet rsZl = sql.executeQuery("select count(*) from zaehlliste where "+dtaZlTestPKey.getWhereString(),
                        new Object[]{dtaZlTestPKey} );
                     try
                     {
                        // A candidate that already exists in this Zählliste, or a count that
                        // cannot be read, is skipped. The continue still runs the finally block,
                        // so the result set is closed.
                        if ( !rsZl.next() || rsZl.getInt(1) != 0 )
                        {
                           continue;
                        }
                        dtaZl.pKey.nummer.setContent(invNum);
                     }
                     finally
                     {
                        sql.close(rsZl);
                     }
                     break;
                  }
               }
            }

            // A new inventory number starts a group: the previous group's Soll, Ist and Fertig
            // records are flushed first, then fresh ones are set up. Rows arrive ordered by
            // nummer, so each number forms one contiguous group; a Fremdnummer replaced above
            // joins the group of its substituted number only if that number sorts adjacent.
            if ( !dtaZl.pKey.nummer.toInternalString().equals(invNummer) )
            {
               // Höchstens 10 Inventare pro Aufruf, der Rest folgt über das Token.
               if ( inventarCount > 9 )
               {
                  token = prevToken;
                  break;
               }

               inventarCount++;

               invNummer = dtaZl.pKey.nummer.toInternalString();
               insertSollIstSatz(user, dtaElSoll, dtaElIst, dtaElFertig, dtaInv);
               dtaElSoll = new DtaErgListe();
               dtaElSoll.pKey.abikey.copyFrom(dtaZl.pKey.gangkey.abikey);
               dtaElSoll.pKey.nummer.copyFrom(dtaZl.pKey.nummer);
               // Gang 000 holds the Soll record and 999 the Ist record, so both sort around the
               // real gang rows of the same number.
               dtaElSoll.pKey.gangnr.setContent("000");

               dtaElIst = new DtaErgListe();
               dtaElIst.pKey.abikey.copyFrom(dtaZl.pKey.gangkey.abikey);
               dtaElIst.pKey.nummer.copyFrom(dtaZl.pKey.nummer);
               dtaElIst.pKey.gangnr.setContent("999");

               dtaElFertig = null;
               autoFertig = true;

               dtaInv = new DtaInv();
               dtaInv.pKey.manHH.copyFrom(dtaZl.pKey.gangkey.abikey.manHH);
               dtaInv.pKey.nummer.copyFrom(dtaZl.pKey.nummer);

               ResultSet rsInv = sql.executeQuery("select "+dtaInv.getSelectString()+" from inventar_view where mandant=? and nummer=?",
                  new Object[]{dtaElSoll.pKey.abikey.manHH.mandant,dtaElSoll.pKey.nummer});
               try
               {
                  if ( rsInv.next() )
                     dtaInv.setContent(rsInv);
                  else
                     dtaInv = null;
               }
               finally
               {
                  sql.close(rsInv);
               }
            }

            StringBuffer sb = new StringBuffer();
            sb.append(dtaZl.pKey.gangkey.gangnr.toString()).
            append(dtaZl.data.istgebaeude.toString()).
            append(dtaZl.data.istetage.toString()).
            append(dtaZl.data.istraum.toString());
            String raumBemerkung = raumBemerkungen.get(sb.toString());

            dtaEl = new DtaErgListe();
            dtaEl.pKey.abikey.copyFrom(dtaZl.pKey.gangkey.abikey);
            dtaEl.pKey.nummer.copyFrom(dtaZl.pKey.nummer);
            dtaEl.pKey.gangnr.copyFrom(dtaZl.pKey.gangkey.gangnr);

            dtaEl.data.fremdschluessel.copyFrom(dtaZl.data.fremdschluessel);
            dtaEl.data.bezeichnung.copyFrom(dtaZl.data.bezeichnung);
            dtaEl.data.gebaeude.copyFrom(dtaZl.data.istgebaeude);
            dtaEl.data.etage.copyFrom(dtaZl.data.istetage);
            dtaEl.data.raum.copyFrom(dtaZl.data.istraum);
            dtaEl.data.zaehlbemerkung1.copyFrom(dtaZl.data.bemerkung1);
            dtaEl.data.zaehlbemerkung2.copyFrom(dtaZl.data.bemerkung2);
            dtaEl.data.userid.copyFrom(dtaZl.data.userid);
            dtaEl.data.zeitstempel.copyFrom(dtaZl.data.zeitstempel);
            if ( raumBemerkung != null )
            {
               dtaEl.data.raumbemerkung.setContent(raumBemerkung);
            }
            // With no Ist building and a zero quantity the row is marked "U" and no quantity is
            // copied. A building with a zero quantity is marked "A" but keeps the zero quantity.
            if ( dtaZl.data.istgebaeude.isContentEmpty() && dtaZl.data.istmenge.isContentZero() )
            {
               dtaEl.data.chkabgang.setContent("U");
               dtaEl.data.einheit.copyFrom(dtaZl.data.einheit);
            }
            else
            {
               if ( !dtaZl.data.istgebaeude.isContentEmpty() && dtaZl.data.istmenge.isContentZero() )
               {
                  dtaEl.data.chkabgang.setContent("A");
               }
               dtaEl.data.menge.copyFrom(dtaZl.data.istmenge);
               dtaEl.data.einheit.copyFrom(dtaZl.data.einheit);
               dtaEl.data.neu.copyFrom(dtaZl.data.neu);
            }

            // The Soll record is filled only once per group, from the first row whose Soll and Ist
            // quantities are both non-zero, or that is marked as new. The inventory's own
            // designation takes precedence over the counted one.
            if ( dtaElSoll.data.menge.isContentZero() &&
                  (!dtaZl.data.sollmenge.isContentZero() && !dtaZl.data.istmenge.isContentZero() ||
                  !dtaZl.data.neu.isContentEmpty()) )
            {
               if ( dtaInv != null )
               {
                  dtaElSoll.data.bezeichnung.copyFrom(dtaInv.data.bez);
                  dtaElSoll.data.fremdschluessel.copyFrom(dtaInv.data.fremdschluessel);
               }
               else
                  dtaElSoll.data.bezeichnung.copyFrom(dtaZl.data.bezeichnung);

               dtaElSoll.data.gebaeude.copyFrom(dtaZl.data.sollgebaeude);
               dtaElSoll.data.etage.copyFrom(dtaZl.data.solletage);
               dtaElSoll.data.raum.copyFrom(dtaZl.data.sollraum);
               dtaElSoll.data.menge.copyFrom(dtaZl.data.sollmenge);
               dtaElSoll.data.einheit.copyFrom(dtaZl.data.einheit);
            }

            // Laptopdaten aus inventartmp abgleichen: Freifelder, die keine Laptop-Syncfelder sind,
            // kommen aus dem Inventar, danach werden die Formeln neu berechnet.
            if ( dtaInv !=  null && dtaEl.data.neu.isContentEmpty() )
            {
               DtaInvTmp dtaInvTmp = new DtaInvTmp();
               dtaInvTmp.pKey.gangkey.abikey.copyFrom(dtaEl.pKey.abikey);
               dtaInvTmp.pKey.gangkey.gangnr.copyFrom(dtaEl.pKey.gangnr);
               dtaInvTmp.pKey.nummer.copyFrom(dtaEl.pKey.nummer);
               ResultSet rsInvTmp = sql.executeQuery("select " + dtaInvTmp.getSelectString() + " from inventartmp where " +
                     dtaInvTmp.pKey.getWhereString(),
                     new Object[]{dtaInvTmp.pKey});
               try
               {
                  if (rsInvTmp.next())
                  {
                     dtaInvTmp.setContent(rsInvTmp);

                     dtaElSoll.data.fremdschluessel.copyFrom(dtaInv.data.fremdschluessel);
                     dtaElSoll.data.bezeichnung.copyFrom(dtaInv.data.bez);
                     if ( !dtaInvTmp.data.kzAbgang.isContentEmpty() )
                        dtaEl.data.grundabgang.copyFrom(dtaInvTmp.data.grundabgang);

                     Map<String, FreeItem> fiMap = getFiMap(dtaInv.pKey.manHH, dtaInv.data.hauptTyp, dtaInv.data.unterTyp, null);
                     FreeItem.xmlStringToFreeItems(dtaInv.data.freeItemsData.toString(), fiMap);
                     // The free-item template is deep-copied so that filling in the temporary
                     // values does not alter the map shared with the inventory template.
                     Map<String, FreeItem> fiTmpMap = B2Utils.deepCopyMap( getFiMap(dtaInvTmp.pKey.gangkey.abikey.manHH, dtaInvTmp.data.hauptTyp, dtaInvTmp.data.unterTyp, null) );
                     FreeItem.xmlStringToFreeItems(dtaInvTmp.data.freeItemsData.toString(), fiTmpMap);
                     for ( FreeItem fi : fiMap.values() )
                     {
                        if (!fi.isLaptopSyncfeld() )
                        {
                           FreeItem fiTmp = fiTmpMap.get(fi.getName());
                           if ( fiTmp != null )
                              fiTmp.setStringValue(fi.getStringValue());
                        }
                     }

                     DtaInv dtaInvCalc = new DtaInv();
                     dtaInvCalc.pKey.copyFrom(dtaInv.pKey);
                     dtaInvCalc.data.copyFrom(dtaInvTmp.data);
                     FormelParser formelParser = new FormelParser();
                     formelParser.init(fiTmpMap, formelFunctions.setInv(dtaInvCalc));
                     formelParser.computeAllFormeln(false);

                     Map<String, DtaRubrik> rubrikMap = getRubrikMap(dtaInvTmp.pKey.gangkey.abikey.manHH);
                     dtaInvTmp.data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(fiTmpMap, rubrikMap));

                     dtaInvTmp.data.applid.copyFrom(dtaInv.data.applid);
                     dtaInvTmp.data.anlkey.copyFrom(dtaInv.data.anlkey);
                     dtaInvTmp.data.noaAnlBu.copyFrom(dtaInv.data.noaAnlBu);
                     dtaInvTmp.data.iskoppelnummer.copyFrom(dtaInv.data.iskoppelnummer);
                     dtaInvTmp.data.batchnum.copyFrom(dtaInv.data.batchnum);

                     if (sql.executeUpdate("update inventartmp set " + dtaInvTmp.data.getUpdateString() +
                           " where " + dtaInvTmp.pKey.getWhereString(),
                           new Object[]{dtaInvTmp.data, dtaInvTmp.pKey}) != 1)
                     {
                     }

                  }
               }
               finally
               {
                  sql.close(rsInvTmp);
               }
            }

            sql.executeUpdate("insert into ergebnisliste "+dtaEl.getInsertString(), new Object[]{dtaEl} );

            if ( autoFertig && dtaInv != null && !dtaInv.data.abinummer.isContentEqual(dtaZl.pKey.gangkey.abikey.abinummer) )
            {
               // Inventar gehört zu einer anderen Inventur.
               dtaElFertig = null;
               autoFertig = false;
            }
            if ( dtaInv == null && dtaEl.data.neu.isContentEmpty() )
            {
               // Inventar unbekannt und nicht als neu gezählt.
               dtaElFertig = null;
               autoFertig = false;
            }
            // When ersterf is set, the first row of a group is accepted even without matching the
            // Soll; later rows must each match the Soll. dtaElFertig keeps the first accepted row.
            if ( autoFertig && (abiStammData.ersterf.isTrue() && dtaElFertig == null || isZaehlEqualSoll(dtaEl, dtaElSoll)) )
            {
               if ( dtaElFertig == null )
                  dtaElFertig = dtaEl;
            }
            else
            {
               // Das Inventar ist in der Zählliste anders als im Soll.
               dtaElFertig = null;
               autoFertig = false;
            }
            if ( autoFertig )
            {
               if ( !dtaZl.data.bemerkung1.isContentEmpty() || !dtaZl.data.bemerkung2.isContentEmpty() )
               {
                  // Inventare mit Zählbemerkung werden nie automatisch fertig.
                  dtaElFertig = null;
                  autoFertig = false;
               }
            }
            if ( autoFertig )
            {
               // Fremdschlüssel muss eindeutig sein und zum Inventar passen.
               if ( !dtaZl.data.fremdschluessel.isContentEmpty() )
               {
                  Set<String> invNumSet = fremdschluesselMap.get(dtaZl.data.fremdschluessel.toString().trim());
                  // A Fremdschlüssel shared by more than one inventory number, across
                  // inventarfremd and zaehlliste, is ambiguous and blocks automatic completion.
                  if ( invNumSet == null || invNumSet.size() <= 1 )
                  {
                     if ( dtaInv != null )
                     {
                        if ( !dtaInv.data.fremdschluessel.isContentEqual(dtaZl.data.fremdschluessel) )
                        {
                           dtaElFertig = null;
                           autoFertig = false;
                        }
                     }
                  }
                  else
                  {
                     dtaElFertig = null;
                     autoFertig = false;
                  }
               }
               else
               {
                  if ( dtaInv != null )
                  {
                     if ( !dtaInv.data.fremdschluessel.isContentEqual(dtaZl.data.fremdschluessel) )
                     {
                        dtaElFertig = null;
                        autoFertig = false;
                     }
                  }
               }
            }
            if ( autoFertig )
            {
               if ( dtaInv != null )
               {
                  // Abweichende Bezeichnung verhindert das automatische Fertigsetzen.
                  if ( !dtaZl.data.bezeichnung.isContentEqual(dtaInv.data.bez) )
                  {
                     dtaElFertig = null;
                     autoFertig = false;
                  }
               }
            }
         }
         // Flushes the last open group; for an empty result all arguments are still null.
         insertSollIstSatz(user, dtaElSoll, dtaElIst, dtaElFertig, dtaInv);

         // The token is set only if at least one row was processed; otherwise the response token
         // is left unchanged.
         if ( dtaElSoll != null )
            resp.token.setContent(token);

         // resp.count is 1 when one count line is returned; that line carries the number of
         // inventories in this batch. Zero means the run is finished.
         resp.count.setContent(inventarCount > 0 ? 1 : 0);
         ((DtaCountData) resp.getZeile(0)).count.setContent(inventarCount);

         // Ende der Zählung loggen, wenn keine Inventare mehr übrig sind.
         if ( resp.count.getContent() == 0 )
            journalWorker.add("ABISTAT", "ENDE", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Zählung der Inventur "+abiStammPKey.abinummer.toString().trim()+" ist beendet.");
      }
      finally
      {
         sql.close(rs);
      }
   }

   // Map Nummer->Nachbemerkung der Soll-Sätze
   private Map<String,String> getNachBemerkungen( DtaAbiStammPKey abikey, String token ) throws Exception
   {
      Map<String,String> result = new TreeMap<String,String>();
      ResultSet rs = sql.executeQuery("select nummer, nachbemerkung from ergebnisliste where "+abikey.getWhereString()+
            " and gangnr=? and nummer>?",
         new Object[]{abikey, "000", token} );
      try
      {
         while ( rs.next() )
         {
            String nummer = rs.getString(1);
            String nachbemerkung = rs.getString(2);
            if ( nachbemerkung != null )
            {
               nachbemerkung = nachbemerkung.trim();
               if ( !nachbemerkung.trim().isEmpty() )
                  result.put(nummer.trim(), nachbemerkung);
            }
         }
      }
      finally
      {
         sql.close(rs);
      }
      return result;
   }
}
