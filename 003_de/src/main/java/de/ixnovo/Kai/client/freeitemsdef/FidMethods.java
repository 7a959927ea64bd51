/*
 * Static helpers that read free-field definitions from the client caches and turn them into
 * FreeItem maps for an object. getFreeItemsDef collects definitions from the client level, the
 * main type and the subtype and filters them by section (Rubrik). createFreeItems wraps those
 * definitions as FreeItem objects keyed by name, and getFreeItems then fills them with the
 * object's stored XML values. sortAndFilterFreeItems, removeEmptyFreeItems, getFilterText and
 * getSortKey prepare such data for display, and getAllFreeItemsDef gathers every definition of a
 * client without section filtering.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FidMethods
{
   /**
    * Levels are merged with putAll in the order client, main type, subtype, so a key present at a
    * later level replaces the earlier entry. A blank haupttyp stops after the client level, and
    * untertyp is only looked at when haupttyp is set; both must be non-null because trim is called
    * on them. Three blanks stand for an unset type in the cache key.
    */
   public static TreeMap<String, DtaFreeItem> getFreeItemsDef(CacheManager cacheManager, String mandant, String bucKr, String haupttyp,
                                                              String untertyp, String rubrik, CacheFilterModes... cacheFilterModes)
   {
      FreeItemCache freeItemCache = cacheManager.get(FreeItemCache.class);
      TreeMap<String, DtaFreeItem> m = new TreeMap<String, DtaFreeItem>();
      // Mandantfreifelder
      m.putAll(freeItemCache.getAll(KeyConverter.getUTypeKey(KeyConverter.getMandantKey(mandant, bucKr), "   ", "   "), cacheFilterModes));

      if (haupttyp.trim().length() > 0)
      {
         // Haupttypfreifelder
         m.putAll(freeItemCache.getAll(KeyConverter.getUTypeKey(KeyConverter.getMandantKey(mandant, bucKr), haupttyp, "   "), cacheFilterModes));
         // Untertypfreifelder
         if (untertyp.trim().length() > 0)
            m.putAll(freeItemCache.getAll(KeyConverter.getUTypeKey(KeyConverter.getMandantKey(mandant, bucKr), haupttyp, untertyp), cacheFilterModes));
      }

      // nur Freifelder übernehmen, bei denen die Rubrik paßt
      TreeMap<String, DtaFreeItem> result = new TreeMap<String, DtaFreeItem>();
      // Definitions whose section is not found in the RubrikCache are dropped. With rubrik null
      // only sections whose bewegung flag is false are kept; otherwise the section key must equal
      // rubrik exactly, including case and padding.
      for (Map.Entry<String, DtaFreeItem> e : m.entrySet())
      {
         DtaRubrik dtaRubrik = cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(e.getValue()));
         if (dtaRubrik!=null)
            if ((rubrik == null && dtaRubrik.data.bewegung.isFalse()) ||
                (rubrik != null && dtaRubrik.pKey.rubrik.toString().equals(rubrik)))
               result.put(e.getKey(), e.getValue());
      }

      return result;
   }

   /**
    * Public entry that never restricts the result to template fields.
    */
   public static TreeMap<String, FreeItem> createFreeItems(CacheManager cacheManager, String mandant, String bucKr, String haupttyp, String untertyp,
                                                           String rubrik, CacheFilterModes... cacheFilterModes)  throws Exception
   {
      return createFreeItems(cacheManager, mandant, bucKr, haupttyp, untertyp, rubrik, false, cacheFilterModes);
   }

   /**
    * Alle Freifelder-Definitionen zu FreeItem wandeln
    */
   private static TreeMap<String, FreeItem> createFreeItems(CacheManager cacheManager, String mandant, String bucKr, String haupttyp, String untertyp,
                                                            String rubrik, boolean onlyTemplateFields, CacheFilterModes... cacheFilterModes) throws Exception
   {
      TreeMap<String, FreeItem> m = new TreeMap<String, FreeItem>();
      Map<String, DtaFreeItem> fiDefMap = getFreeItemsDef(cacheManager, mandant, bucKr, haupttyp, untertyp, rubrik, cacheFilterModes);
      for (DtaFreeItem dfi : fiDefMap.values())
      {
         // With onlyTemplateFields set, definitions whose musterflag is "N" are skipped; any other
         // flag value is kept.
         if ((onlyTemplateFields) && (dfi.data.musterflag.toString().equals("N")))
            continue;
         FreeItem fi = new FreeItem(dfi);
         // Keyed by the FreeItem name, so two definitions yielding the same name leave only the
         // one later in definition-key order.
         m.put(fi.getName(), fi);
      }
      return m;
   }

   public static Map<String, FreeItem> getFreeItems(CacheManager cacheManager, DtaInv inv, String rubrik) throws Exception
   {
      // The object's client, household, main type and subtype select the definitions, and the
      // template-range check on its number is handed on to createFreeItems.
      TreeMap<String, FreeItem> m = createFreeItems(cacheManager, inv.pKey.manHH.mandant.toString(), inv.pKey.manHH.haushalt.toString(),
                                                    inv.data.hauptTyp.toString(), inv.data.unterTyp.toString(), rubrik,
                                                    Methods.isInTemplateRange(inv.pKey.nummer.toString()));

      // Freifelder des Objekts aus XML übernehmen
      FreeItem.xmlStringToFreeItems(inv.data.freeItemsData.toString(), m);

      // The returned map holds every matching definition as a FreeItem, with values taken over
      // from the object's freeItemsData XML.
      return m;
   }

   /**
    * Builds a new map and leaves fiMap unchanged; items with empty content are left out, and
    * numeric items also when their value is zero. The result is a HashMap, so any ordering of the
    * input is not kept.
    */
   public static Map<String, FreeItem> removeEmptyFreeItems(Map<String, FreeItem> fiMap)
   {
      Map<String, FreeItem> result = new HashMap<>();

      for (Map.Entry<String, FreeItem> entry : fiMap.entrySet())
      {
         FreeItem fi = entry.getValue();
         B2DataElementItem item = fi.getDataItem();
         if (item.isContentEmpty())
            continue;
         if (item instanceof B2DataElementNumericItem && ((B2DataElementNumericItem) item).isContentZero())
            continue;

         result.put(entry.getKey(), fi);
      }

      return result;
   }

   /**
    * Aufbereitung der FI-Collection.
    * Hier werden alle Freifelder nicht sichtbarer Rubriken entfernt und die übrigen
    * nach Rubrik, Position und Name sortiert.
    */
   public static Map<String, FreeItem> sortAndFilterFreeItems(DtaInv inv, Map<String, FreeItem> fiMap) throws Exception
   {
      DialogController dc = DialogController.getInstance();
      // Section visibility is evaluated through formula functions, so a FormelFunctions is bound
      // to the current user, the user's getBuckr value and this object once before the loop.
      FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()).setInv(inv);
      Map<String, FreeItem> result = new TreeMap<String, FreeItem>();

      for (FreeItem fi : fiMap.values())
      {
         DtaRubrik dtaRubrik = dc.cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(inv.pKey.manHH, fi.getRubrik()));

         // Visibility is checked against the whole fiMap, not only against the items kept so far.
         if (Methods.isRubrikSichtbar2(formelFunctions, dtaRubrik, fiMap))
         {
            // sortieren
            StringBuffer sb = new StringBuffer();
            sb.append(Methods.getRubrikSortKey(dtaRubrik, "Position"));
            // The position is padded to three digits so keys order numerically: 7 gives "007", 42
            // gives "042", 123 stays "123". Position 0 becomes "999", so unpositioned fields come
            // last within their section. Example: section sort key S, position 7 and name ABC give
            // S007ABC.
            if (fi.getPosition() == 0)
               sb.append("999");
            else if (fi.getPosition() < 10)
               sb.append("00" + fi.getPosition());
            else if (fi.getPosition() < 100)
               sb.append("0" + fi.getPosition());
            else
               sb.append(fi.getPosition());
            // The name ends the key, so fields with the same section and position are ordered by
            // name and stay distinct.
            sb.append(fi.getName());

            result.put(sb.toString(), fi);
         }
      }
      return result;
   }

    /**
     * Fields are trimmed, joined with | and the whole text is uppercased. Length, scale and date
     * format are appended to the data type, each after a space, only when non-zero or non-empty;
     * e.g. type N, length 10, scale 2 and no date format give N 10 2 as the third field.
     */
    public static String getFilterText(DtaFreeItem dtaFid)
    {
        StringBuffer sb = new StringBuffer();
        //Freifeld|Bezeichnung|Datenformat|Formel|Werte|Kategorie|Rubrik
        sb.append(dtaFid.pKey.name.toString().trim());
        sb.append("|").append(dtaFid.data.bezeichnung.toString().trim());
        sb.append("|").append(dtaFid.data.datatyp.toString().trim());
        if (!dtaFid.data.len.isContentZero())
            sb.append(" ").append(dtaFid.data.len.toString().trim());
        if (!dtaFid.data.scale.isContentZero())
            sb.append(" ").append(dtaFid.data.scale.toString().trim());
        if (!dtaFid.data.dateformat.isContentEmpty())
            sb.append(" ").append(dtaFid.data.dateformat.toString().trim());
        sb.append("|").append(dtaFid.data.formel.toString().trim());
        sb.append("|").append(dtaFid.data.werte.toString().trim());
        sb.append("|").append(dtaFid.data.kategorie.toString().trim());
        sb.append("|").append(dtaFid.data.rubrik.toString().trim());

        return sb.toString().toUpperCase();
    }

    /**
     * Returns an empty string for null. Otherwise the key starts with the section's sort key, and
     * the next part depends on sortType: Position adds pos, or XXX when pos is zero, then the
     * name; Name adds the name; Bezeichnung adds the description and then the name; any other
     * value adds nothing here. Household, main type and subtype come last, so definitions with the
     * same name at different type levels get distinct keys.
     */
    public static String getSortKey(DtaFreeItem dtaFreeItem, String sortType)
   {
      // es wird immer zuerst nach Rubrik sortiert
      StringBuffer sortKey = new StringBuffer();

      if (dtaFreeItem != null)
      {
         DtaRubrik dtaRubrik = DialogController.getInstance().cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(dtaFreeItem));

         sortKey.append(Methods.getRubrikSortKey(dtaRubrik, "Position"));

         String position = dtaFreeItem.data.pos.toString();
         String name = dtaFreeItem.pKey.name.toString();
         String bezeichnung = dtaFreeItem.data.bezeichnung.toString();

         if (sortType.equals("Position"))
         {
            // Under plain String ordering, XXX sorts after any position starting with a digit,
            // which puts unpositioned fields last.
            if (dtaFreeItem.data.pos.isContentZero())
               sortKey.append("XXX");
            else
               sortKey.append(position);

            sortKey.append(name);
         }
         else if (sortType.equals("Name"))
            sortKey.append(name);
         else if (sortType.equals("Bezeichnung"))
         {
            sortKey.append(bezeichnung);
            sortKey.append(name);
         }

         sortKey.append(dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString());
         sortKey.append(dtaFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.toString());
         sortKey.append(dtaFreeItem.pKey.typeKey.untertyp.toString());
      }
      return sortKey.toString();
   }

   /**
    * Unlike getFreeItemsDef, this walks every main type from HTypenCache and every subtype from
    * UTypenCache for manHH and applies no section filter. Entries are merged with putAll in that
    * order, so a repeated key keeps the last one read. It uses the DialogController's cache
    * manager rather than a passed one.
    */
   public static TreeMap<String, DtaFreeItem> getAllFreeItemsDef(DtaMandantPKey manHH,  CacheFilterModes... cacheFilterModes)
   {
      FreeItemCache freeItemCache = DialogController.getInstance().cacheManager.get(FreeItemCache.class);
      TreeMap<String, DtaFreeItem> result = new TreeMap<String, DtaFreeItem>();
      //Mandantfreifelder
      result.putAll(freeItemCache.getAll(KeyConverter.getUTypeKey(manHH, "   ", "   "), cacheFilterModes));
      //Haupttypfreifelder
      Map<String, DtaHType> htmap = DialogController.getInstance().cacheManager.get(HTypenCache.class).getAll(manHH, cacheFilterModes);
      for (DtaHType dtaHType : htmap.values())
      {
         result.putAll(freeItemCache.getAll(KeyConverter.getUTypeKey(manHH, dtaHType.pKey.haupttyp.toString(), "   "), cacheFilterModes));
         //Untertypfreifelder
         Map<String, DtaUType> utmap = DialogController.getInstance().cacheManager.get(UTypenCache.class).getAll(dtaHType.pKey, manHH.getBucKr(), cacheFilterModes);
         for (DtaUType dtaUType : utmap.values())
            result.putAll(freeItemCache.getAll(KeyConverter.getUTypeKey(manHH, dtaUType.pKey.hauptTypeKey.haupttyp.toString(), dtaUType.pKey.untertyp.toString()), cacheFilterModes));
      }
      return result;
   }
}
