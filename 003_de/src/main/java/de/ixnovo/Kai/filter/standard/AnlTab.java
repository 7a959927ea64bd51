/*
 * Converts one import row, a map from column name to string, into a tableau-field record, a
 * tableau header and an action code. It also turns a header and field pair back into an ordered
 * column map for export. The lookup in the field cache decides between insert ("IWRT") and update
 * ("IUPD"). The bits returned by getImportMode, which subclasses override, decide which of these
 * is allowed. Field-name prefixes then decide which columns are taken over, and the column order
 * for export is set by createRecordDescriptorList.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportAbortException;
import de.ixnovo.Kai.filterCtrl.ImportException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom2.Element;

/**
 * Import- und Export-Filter fuer Felder der Anlagen-Tableaus.
 *
 */
public class AnlTab implements IImportFilter, IExportFilter {

    @Override
    public Object[] processImportRecord(Object record) throws Exception {

        DialogController dc = DialogController.getInstance();
        DtaAnlTabField dtaAtf = null;
        DtaAnlTab dtaAnlTab = null;

        @SuppressWarnings("unchecked")
        Map<String, String> m = (Map<String, String>) record;
        Object[] result = new Object[3];

        // The key is made from the current user's manHH plus the row's tabname and fieldname; a
        // null hit means the field does not exist yet.
        dtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class)
                .get(KeyConverter.getAnlTableauFieldKey( //
                        dc.user.getManHH(), m.get("tabname"), m.get("fieldname")));
        if (dtaAtf == null) {
            // Satz nicht bekannt
            if ((getImportMode() & IImportFilter.INSERT) == IImportFilter.INSERT) {
                dtaAtf = new DtaAnlTabField();
                // Action code in result[1]; the branches below check it to choose how the fields
                // are filled.
                result[1] = "IWRT";
            } else
                throw new ImportException(m.get("tabname") + "-" + m.get("fieldname"), "Feld nicht vorhanden.");
        } else {
            // All changes below go to the object returned by clone, not to the reference held in
            // the cache.
            dtaAtf = (DtaAnlTabField) dtaAtf.clone();
            if ((getImportMode() & IImportFilter.UPDATE) == IImportFilter.UPDATE) {
                // Here 3 & 2 = 2 allows the update, while INSERT alone (1 & 2 = 0) throws "Feld
                // bereits vorhanden."
                result[1] = "IUPD";
            } else
                throw new ImportException(m.get("tabname") + "-" + m.get("fieldname"), "Feld bereits vorhanden.");
        }

        // A header is built from the row's applid and applmode for every row, whether it is an
        // insert or an update, and goes back in result[2].
        dtaAnlTab = new DtaAnlTab();
        dtaAnlTab.pKey.manHH.copyFrom(dc.user.getManHH());
        dtaAnlTab.data.applid.fromExternalString(m.get("applid"));
        dtaAnlTab.data.applmode.fromExternalString(m.get("applmode"));

        // result[1] is never null here: each branch above either sets it or throws.
        if (result[1].equals("IWRT")) {
            dtaAtf.pKey.tabKey.manHH.copyFrom(dc.user.getManHH());
            dtaAtf.pKey.fieldName.fromExternalString(m.get("fieldname"));
            // On insert, Z fields take their full definition from the row, with modus cleared and
            // kategorie forced to "Formel". X fields take only formel, werte and source. Names
            // with any other prefix get only their key set.
            if (dtaAtf.pKey.fieldName.toString().startsWith("Z")) {
                dtaAtf.data.bezeichnung.fromExternalString(m.get("bezeichnung"));
                dtaAtf.data.datatyp.fromExternalString(m.get("datatyp"));
                dtaAtf.data.len.fromExternalString(m.get("len"));
                dtaAtf.data.scale.fromExternalString(m.get("scale"));
                dtaAtf.data.dateformat.fromExternalString(m.get("dateformat"));
                // Nur Formel uebernehmen!
                dtaAtf.data.modus.setContent("");
                dtaAtf.data.kategorie.fromExternalString("Formel");
                dtaAtf.data.formel.fromExternalString(m.get("formel"));
                dtaAtf.data.werte.fromExternalString(m.get("werte"));
                dtaAtf.data.source.fromExternalString(m.get("source"));
                dtaAtf.data.bemerkung.fromExternalString(m.get("bemerkung"));
            } else if (dtaAtf.pKey.fieldName.toString().startsWith("X")) {
                // Nur Formel uebernehmen!
                dtaAtf.data.kategorie.fromExternalString("Formel");
                dtaAtf.data.formel.fromExternalString(m.get("formel"));
                dtaAtf.data.werte.fromExternalString(m.get("werte"));
                // A missing "source" column counts as empty, so the check below rejects it just
                // like an empty value.
                if (m.containsKey("source"))
                    dtaAtf.data.source.fromExternalString(m.get("source"));
                else
                    dtaAtf.data.source.fromExternalString("");
                if (dtaAtf.data.source.isContentEmpty())
                    throw new ImportException(dtaAtf.pKey.fieldName.toString().trim(),
                            "Wert für Spalte \"source\" erforderlich.");

                // X-Feld initialisieren
                try {
                    // Any failure while the X field is set up is rethrown as ImportException,
                    // keyed by the trimmed field name.
                    CtrlAnl.initAnlTabXField(dc, dtaAtf);
                } catch (Exception e) {
                    throw new ImportException(dtaAtf.pKey.fieldName.toString().trim(), e.getMessage());
                }
            }
        } else if (result[1].equals("IUPD")) {
            String fixedFieldPrefix;
            String freeFieldPrefix;
            if (dtaAnlTab.data.applmode.toString().trim().equals("Import")) {
                fixedFieldPrefix = "I";
                freeFieldPrefix = "X";
            } else {
                fixedFieldPrefix = "A";
                freeFieldPrefix = "Z";
            }

            if (dtaAtf.pKey.fieldName.toString().startsWith(fixedFieldPrefix)) {
                // Fixed fields must have a definition in the XML for this applid, applmode and
                // field name; without it the row is rejected.
                Element element = XML.getElement( //
                        dtaAnlTab.data.applid.toString().trim(), //
                        dtaAnlTab.data.applmode.toString().trim(), //
                        dtaAtf.pKey.fieldName.toString().trim());
                if (element == null)
                    throw new ImportException(dtaAtf.pKey.fieldName.toString().trim(), "Feld-Definition nicht vorhanden.");

                // Any non-blank attribute value counts as protected, even the text "false". Only a
                // missing or blank attribute leaves the field open.
                String s = element.getAttributeValue("ismodeprotected");
                boolean ismodeprotected = !(s == null || s.trim().length() == 0);
                s = element.getAttributeValue("isquelleprotected");
                boolean isquelleprotected = !(s == null || s.trim().length() == 0);
                // On update only columns present in the map overwrite values, so absent columns
                // keep the cached content, while a present but empty column clears it. modus and
                // kategorie are also skipped when they are protected.
                if (!ismodeprotected)
                    if (m.containsKey("modus"))
                        dtaAtf.data.modus.fromExternalString(m.get("modus"));
                if (!isquelleprotected)
                    if (m.containsKey("kategorie"))
                        dtaAtf.data.kategorie.fromExternalString(m.get("kategorie"));
                if (m.containsKey("formel"))
                    dtaAtf.data.formel.fromExternalString(m.get("formel"));
                if (m.containsKey("werte"))
                    dtaAtf.data.werte.fromExternalString(m.get("werte"));
                if (m.containsKey("updatemode"))
                    dtaAtf.data.updatemode.fromExternalString(m.get("updatemode"));
                if (m.containsKey("bemerkung"))
                    dtaAtf.data.bemerkung.fromExternalString(m.get("bemerkung"));

            } else if (dtaAtf.pKey.fieldName.toString().startsWith(freeFieldPrefix)) {
                if (m.containsKey("datatyp"))
                    dtaAtf.data.datatyp.fromExternalString(m.get("datatyp"));
                if (m.containsKey("len"))
                    dtaAtf.data.len.fromExternalString(m.get("len"));
                if (m.containsKey("scale"))
                    dtaAtf.data.scale.fromExternalString(m.get("scale"));
                if (m.containsKey("dateformat"))
                    dtaAtf.data.dateformat.fromExternalString(m.get("dateformat"));
                // Nur Formel uebernehmen!
                dtaAtf.data.modus.fromExternalString("");
                dtaAtf.data.kategorie.fromExternalString("Formel");
                if (m.containsKey("formel"))
                    dtaAtf.data.formel.fromExternalString(m.get("formel"));
                if (m.containsKey("bemerkung"))
                    dtaAtf.data.bemerkung.fromExternalString(m.get("bemerkung"));
            } else
                throw new ImportException( //
                        m.get("tabname") + "-" + m.get("fieldname"), //
                        "Feldnamen müssen mit \"" + fixedFieldPrefix + "\" oder \"" + freeFieldPrefix + "\" beginnen.");
        }

        // For applmode "Import" a "Dialog" tableau must exist for the user's parameters. This
        // check runs after the field has been fully processed, and failing it raises
        // ImportAbortException rather than ImportException.
        if (dtaAnlTab.data.applmode.toString().trim().equals("Import")) { //$NON-NLS-1$
            DtaAnlTab dtaAnlDlgTab = //
                    CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Dialog");
            if (dtaAnlDlgTab == null)
                throw new ImportAbortException( null, "Für den Import ist ein Dialog-Tableau erforderlich.");
        }

        // Result layout: [0] the field record, [1] the action code "IWRT" or "IUPD", [2] the
        // tableau header.
        result[0] = dtaAtf;
        result[2] = dtaAnlTab;
        return result;
    }

    @Override
    public String getImportName() {
        return "Anlagen-Tableaus Neuanlage";
    }

    @Override
    public Object processExportRecord(Object[] record) throws Exception {

        // Expects the tableau header at index 0 and the field at index 1; a swapped or different
        // type throws ClassCastException.
        DtaAnlTab dtaAnlTab = (DtaAnlTab) record[0];
        DtaAnlTabField dtaAtf = (DtaAnlTabField) record[1];
        // LinkedHashMap keeps the insertion order, which matches the column indices in
        // createRecordDescriptorList. Each value is the trimmed string of the field, and each key
        // is its DB field name.
        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();

        result.put(dtaAnlTab.data.applid.getDbFieldName(), dtaAnlTab.data.applid.toString().trim());
        result.put(dtaAnlTab.data.applmode.getDbFieldName(), dtaAnlTab.data.applmode.toString().trim());
        result.put(dtaAtf.pKey.fieldName.getDbFieldName(), dtaAtf.pKey.fieldName.toString().trim());
        result.put(dtaAtf.data.bezeichnung.getDbFieldName(), dtaAtf.data.bezeichnung.toString().trim());
        result.put(dtaAtf.data.datatyp.getDbFieldName(), dtaAtf.data.datatyp.toString().trim());
        result.put(dtaAtf.data.len.getDbFieldName(), dtaAtf.data.len.toString().trim());
        result.put(dtaAtf.data.scale.getDbFieldName(), dtaAtf.data.scale.toString().trim());
        result.put(dtaAtf.data.dateformat.getDbFieldName(), dtaAtf.data.dateformat.toString().trim());
        result.put(dtaAtf.data.modus.getDbFieldName(), dtaAtf.data.modus.toString().trim());
        result.put(dtaAtf.data.updatemode.getDbFieldName(), dtaAtf.data.updatemode.toString().trim());
        result.put(dtaAtf.data.kategorie.getDbFieldName(), dtaAtf.data.kategorie.toString().trim());
        result.put(dtaAtf.data.formel.getDbFieldName(), dtaAtf.data.formel.toString().trim());
        result.put(dtaAtf.data.werte.getDbFieldName(), dtaAtf.data.werte.toString().trim());
        result.put(dtaAtf.data.source.getDbFieldName(), dtaAtf.data.source.toString().trim());
        result.put(dtaAtf.data.bemerkung.getDbFieldName(), dtaAtf.data.bemerkung.toString().trim());
        return result;
    }

    @Override
    public String getExportName() {
        return "Anlagen-Tableaus";
    }

    @Override
    public int getImportMode() {
        // Insert only, so a field already in the cache makes processImportRecord throw "Feld
        // bereits vorhanden."
        return IImportFilter.INSERT;
    }

    @Override
    public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... listIn) {
        // Returns one descriptor, keyed by the export name, that maps indices 0 to 14 onto the 15
        // DB field names in the same order processExportRecord writes them. The new blank records
        // are used only to read those names, and listIn is ignored.
        Map<String, Map<Integer, String>> result = new LinkedHashMap<String, Map<Integer, String>>();
        Map<Integer, String> ird = new LinkedHashMap<Integer, String>();
        result.put(getExportName(), ird);
        int colIdx = 0;
        DtaAnlTab dtaAnlTab = new DtaAnlTab();
        DtaAnlTabField dtaAtf = new DtaAnlTabField();

        ird.put(colIdx++, dtaAnlTab.data.applid.getDbFieldName());
        ird.put(colIdx++, dtaAnlTab.data.applmode.getDbFieldName());
        ird.put(colIdx++, dtaAtf.pKey.fieldName.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.bezeichnung.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.datatyp.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.len.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.scale.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.dateformat.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.modus.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.updatemode.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.kategorie.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.formel.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.werte.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.source.getDbFieldName());
        ird.put(colIdx++, dtaAtf.data.bemerkung.getDbFieldName());
        return result;
    }
}
