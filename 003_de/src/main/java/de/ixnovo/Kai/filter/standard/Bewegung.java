/*
 * Converts rows of a movement table between column maps and the movement records of an inventory,
 * in both directions. On import it checks the row's rubric and loads the inventory from the
 * server. It then gathers the free-item definitions for that inventory's main and sub type in that
 * rubric, and fills a value group from the "#" columns. The last inventory number and its error
 * are kept between calls, so consecutive rows of one inventory share a single server request.
 * Export and the descriptor list produce the matching column layout per movement rubric.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Klasse zum Decodieren von Importtabellen und zum Codieren von Exporttabellen. Folgende Spalten werden von einem
 * Bewegungsobjekt benötigt: Optional muß eine Spalte BucKr vorhanden sein<br> - NUMMER<br> - RUBRIK<br> - LFDNR<br> -
 * #Feldname für beliebig viele Bewegungsfelder<br> - #Feldname für beliebig viele Bewegungsgruppen<br>
 */
public class Bewegung implements IImportFilter, IExportFilter
{
    /**
     * State carried from one processImportRecord call to the next: the number and rubric seen
     * last, the inventory loaded for that number, and the free items built for the rubric. Rows
     * must pass through one instance in table order for the reuse to take effect.
     */
    private String lastNummer = null;
    private String lastRubrik = null;
    private DtaInv dtaInv = new DtaInv();
    private List<FreeItem> rubrikFreeItems = new ArrayList<>();
    /**
     * Message of the last failed inventory or free-item lookup; while set, later rows with the
     * same number, or the same rubric, are rejected with it again instead of being looked up anew.
     */
    private String invMessage = null;
    private String rubrikMessage = null;

    @Override
    public int getImportMode()
    {
        return INSERT;
    }

    /**
     * Merges free-item definitions in three layers: blank main and sub type, then the given main
     * type, then main plus sub type. A later putAll replaces equal keys, so the most specific
     * definition wins. A blank main type skips both deeper layers. The result keeps only items
     * whose cached rubric, trailing blanks removed, equals the given rubric exactly.
     */
    private TreeMap<String, DtaFreeItem> getFreeItemsDef(final CacheManager cacheManager, final String mandant, final String bucKr, final String haupttyp, final String untertyp, final String rubrik)
    {
        final FreeItemCache freeItemCache = cacheManager.get(FreeItemCache.class);
        final TreeMap<String, DtaFreeItem> m = new TreeMap<>();
        m.putAll(freeItemCache.getAll(KeyConverter.getUTypeKey(KeyConverter.getMandantKey(mandant, bucKr), "   ", "   ")));
        if (haupttyp.trim().length() > 0)
        {
            m.putAll(freeItemCache.getAll(KeyConverter.getUTypeKey(KeyConverter.getMandantKey(mandant, bucKr), haupttyp, "   ")));
            if (untertyp.trim().length() > 0)
            {
                m.putAll(freeItemCache.getAll(KeyConverter.getUTypeKey(KeyConverter.getMandantKey(mandant, bucKr), haupttyp, untertyp)));
            }
        }
        final DtaMandantPKey manHH = new DtaMandantPKey();
        manHH.mandant.setContent(mandant);
        manHH.haushalt.setContent(bucKr);
        final TreeMap<String, DtaFreeItem> result = new TreeMap<>();
        for (final Map.Entry<String, DtaFreeItem> e : m.entrySet())
        {
            final DtaRubrik dtaRubrik = cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(e.getValue()));
            if (B2Convert.withoutTrailingBlanks(dtaRubrik.pKey.rubrik.toString()).equals(rubrik))
            {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    /**
     * Returns the movement key, a value group built from the rubric's free items, and the write
     * code "IWRT". Throws ImportException when the rubric is unknown, is not flagged "X", the
     * inventory cannot be read, or it has no free items.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object[] processImportRecord(final Object record) throws Exception
    {
        final Map<String, String> recordMap = (Map<String, String>) record;
        final String rubrik = recordMap.get("rubrik");
        final String nummer = recordMap.get("nummer");
        final String lfdnr = recordMap.get("lfdnr");
        final Object[] result = new Object[3];
        final DialogController dc = DialogController.getInstance();
        final DtaMandantPKey mand = new DtaMandantPKey();
        mand.mandant.setContent(dc.user.getMandantString());
        final DtaRubrik rub = dc.cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(mand, rubrik));
        if (rub == null)
        {
            throw new ImportException("Rubrik " + rubrik + " nicht vorhanden", dc.con.getMessage());
        }
        if (!rub.data.bewegung.toString().contentEquals("X"))
        {
            throw new ImportException("Rubrik " + rubrik + " ist keine Bewegungsrubrik", dc.con.getMessage());
        }
        // The BucKr column counts only when the user's own area is "0000" and the column is
        // non-empty: a user in "0000" with BucKr "0100" imports into 0100, a user in "0200" always
        // into 0200.
        boolean buchungskreisVorhanden = recordMap.get("BucKr") != null && !recordMap.get("BucKr").equals("");
        boolean buchungskreisAusSpalte = dc.user.getBucKreisString().equals("0000") && buchungskreisVorhanden;
        if (buchungskreisAusSpalte)
        {
            DtaMandantPKey pkeyMandant = dc.user.getManHH();
            pkeyMandant.setBucKr(recordMap.get("BucKr"));
            dtaInv.pKey.manHH.copyFrom(pkeyMandant);
        }
        else
        {
            dtaInv.pKey.manHH.copyFrom(dc.user.getManHH());
        }
        // Same number as the previous row: the loaded inventory is reused without a request, and a
        // stored failure is raised again.
        if (lastNummer != null && lastNummer.equals(nummer))
        {
            if (invMessage != null)
            {
                throw new ImportException(dtaInv.pKey.nummer.toString().trim(), rubrik.trim() + "-" + lfdnr + " " + invMessage);
            }
        }
        else
        {
            lastNummer = nummer;
            invMessage = null;
            // A new number resets the message and reads the inventory via INVGET; a non-zero
            // return code stores the server message and rejects the row.
            dtaInv.pKey.nummer.fromExternalString(nummer);
            final B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
            final B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
            req.pKey.copyFrom(dtaInv.pKey);
            int rc = dc.con.anfragen3("INVGET", "IANZ", req, resp);
            if (rc != 0)
            {
                invMessage = dc.con.getMessage();
                throw new ImportException(dtaInv.pKey.nummer.toString().trim(), rubrik.trim() + "-" + lfdnr + " " + invMessage);
            }
            dtaInv.copyFrom(resp.data);
            // Emptying lastRubrik forces the free items to be rebuilt for the new inventory's main
            // and sub type.
            lastRubrik = "";
        }
        if (!lastRubrik.equals(rubrik))
        {
            rubrikMessage = null;
            rubrikFreeItems.clear();
            // The accounting area used here follows the same rule as the key set further up.
            final Map<String, DtaFreeItem> freeItems = getFreeItemsDef(dc.cacheManager, dc.user.getMandantString(), (buchungskreisAusSpalte ? recordMap.get("BucKr") : dc.user.getBucKreisString()),
                dtaInv.data.hauptTyp.toString(), dtaInv.data.unterTyp.toString(), rubrik);
            if (freeItems.isEmpty())
            {
                rubrikMessage = dc.con.getMessage();
                throw new ImportException("Keine Freifelder für Rubrik " + rubrik + " angelegt", rubrik.trim() + "-" + lfdnr + " " + rubrikMessage);
            }
            for (final Map.Entry<String, DtaFreeItem> entry : freeItems.entrySet())
            {
                rubrikFreeItems.add(new FreeItem(entry.getValue()));
            }
        }
        else if (rubrikMessage != null)
        {
            throw new ImportException("Keine Freifelder für Rubrik " + rubrik + " angelegt", rubrik.trim() + "-" + lfdnr + " " + rubrikMessage);
        }
        final DtaBewegungen dtaBewegungen = new DtaBewegungen();
        dtaBewegungen.pKey.rubrik.fromExternalString(rubrik);
        dtaBewegungen.pKey.lfdnr.fromExternalString(lfdnr);
        dtaBewegungen.pKey.invPKey.copyFrom(dtaInv.pKey);
        final B3DataGroupItem bewValue = Methods.createNewBewegungGroupItem(rubrikFreeItems, null, false);
        for (final Map.Entry<String, String> entry : recordMap.entrySet())
        {
            // Only "#" columns with non-blank values are applied, matched by the trimmed name
            // after "#"; unknown names are ignored and blank cells leave the group's initial
            // values.
            if (entry.getKey().startsWith("#") && entry.getValue().trim().length() != 0)
            {
                final String key = entry.getKey().substring(1).trim();
                final B2DataItem item = bewValue.getItemByFieldName(key);
                if (item != null)
                {
                    if (item instanceof B3DataGroupItem)
                    {
                        // Wert der Reihe nach auf die Teilfelder der Gruppe verteilen
                        String value = entry.getValue();
                        // Each subfield receives the remaining text, then its external length is
                        // cut off the front; the loop stops once fewer characters remain. For
                        // lengths 3 and 2 and "ABCDE", the first gets "ABCDE", the second "DE";
                        // with "AB" only the first is set.
                        for (final String multiFieldName : ((B3DataGroupItem) item).fieldNames())
                        {
                            final B2DataElementItem multifield = (B2DataElementItem) ((B3DataGroupItem) item).getItemByFieldName(multiFieldName);
                            multifield.fromExternalString(value);
                            if (value.length() >= multifield.extLen())
                            {
                                value = value.substring(multifield.extLen());
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                    else
                    {
                        ((B2DataElementItem) item).fromExternalString(entry.getValue());
                    }
                }
            }
        }
        result[0] = dtaBewegungen;
        result[1] = bewValue;
        result[2] = "IWRT";
        return result;
    }

    /**
     * Expects data as inventory, movement key, value group, accounting area and BucKr flag.
     * Columns come out in insertion order: optional BucKr, number, description, running number,
     * then one "#" column per group field.
     */
    @Override
    public Object processExportRecord(final Object[] data) throws Exception
    {
        final DtaInv dtaInv = (DtaInv) data[0];
        final DtaBewegungen dtaBewegungen = (DtaBewegungen) data[1];
        final B3DataGroupItem daten = (B3DataGroupItem) data[2];
        final String haushalt = (String) data[3];
        final Boolean exportBucKrColumn = (Boolean) data[4];

        final LinkedHashMap<String, String> result = new LinkedHashMap<>();
        if(exportBucKrColumn)
        {
            result.put("BucKr", haushalt.trim());
        }
        result.put(dtaBewegungen.pKey.invPKey.nummer.getDbFieldName(), dtaBewegungen.pKey.invPKey.nummer.toString().trim());
        result.put(dtaInv.data.bez.getDbFieldName(), dtaInv.data.bez.toString().trim());
        result.put(dtaBewegungen.pKey.lfdnr.getDbFieldName(), dtaBewegungen.pKey.lfdnr.toString().trim());
        for (final String fieldName : daten.fieldNames())
        {
            final B2DataItem item = daten.getItemByFieldName(fieldName);
            if (item instanceof B2DataElementItem)
            {
                result.put("#" + fieldName, B2Convert.withoutTrailingBlanks(item.toString()));
            }
            else
            {
                // Subfields are appended untrimmed in field order, the order in which import
                // distributes a value; only trailing blanks of the joined string are removed.
                final StringBuffer value = new StringBuffer();
                for (final String multiFieldName : ((B3DataGroupItem) item).fieldNames())
                {
                    final B2DataElementItem multifield = (B2DataElementItem) ((B3DataGroupItem) item).getItemByFieldName(multiFieldName);
                    value.append(multifield.toString());
                }
                result.put("#" + fieldName, B2Convert.withoutTrailingBlanks(value.toString()));
            }
        }
        return result;
    }

    @Override
    public String getExportName()
    {
        return "Bewegungen";
    }

    @Override
    public String getImportName()
    {
        return "Bewegungen Neuanlage";
    }

    /**
     * In dieser Methode wird eine Liste von Key,Satzbeschreibung zurückgegeben eine Satzbeschreibung enthält
     * Verknüpfungen zwischen Exporttabellenspaltennummer und Feldbezeichnung in der Import/Exporttabllenspalte, der
     * Key ist das Exportformular oder ein anderes Element, welches die aktuelle Exportkonfiguration berechtigt
     * erscheinen zu dürfen
     *
     * @param params Parameterliste
     * @return Hashmap mit Key=ExportBerechtigungsString,Value=Satzeschreibungshashmap
     */
    @Override
    public Map<String, Map<Integer, String>> createRecordDescriptorList(final Object... params)
    {
        final Map<String, Map<Integer, String>> result = new LinkedHashMap<>();
        final DialogController dc = DialogController.getInstance();
        final DtaInv dtaInv = new DtaInv();
        // Keeps the free items of the user's mandant whose rubric, looked up in the flat list of
        // the item's own mandant key, is a movement rubric; one descriptor per rubric, keyed by
        // its trimmed name.
        for (final DtaFreeItem dtaFreeItem : FidMethods.getAllFreeItemsDef(DialogController.getInstance().user.getManHH(), CacheFilterModes.EXTENDEDVIEW).values())
        {
            final Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH, CacheFilterModes.FLAT);
            final DtaRubrik rubrik = rubriken.get(dtaFreeItem.data.rubrik.toString());
            if (rubrik != null && rubrik.data.bewegung.isTrue())
            {
                Map<Integer, String> ird = result.get(rubrik.pKey.rubrik.toString().trim());
                if (ird == null)
                {
                    ird = new LinkedHashMap<>();
                    // Indexes come from ird.size(), so they run 0, 1, 2 without gaps; BucKr leads
                    // only for users in "0000", the same rule import uses.
                    if(DialogController.getInstance().user.getBucKreisString().equals("0000"))
                    {
                        ird.put(ird.size(), "BucKr");
                    }
                    ird.put(ird.size(), dtaInv.pKey.nummer.getDbFieldName());
                    ird.put(ird.size(), dtaInv.data.bez.getDbFieldName());
                    ird.put(ird.size(), "lfdnr");
                    result.put(rubrik.pKey.rubrik.toString().trim(), ird);
                }
                // Each free item of the rubric adds one "#name" column after the fixed ones.
                ird.put(ird.size(), "#" + dtaFreeItem.pKey.name.toString());
            }
        }
        return result;
    }
}
