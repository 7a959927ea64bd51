/*
 * Builds the dialog-tableau fields for a new asset from one import record, without reading any
 * existing data. Record column names are normalized, the cached field template is cloned for each
 * record, and all formulas are computed on the clones first. Then each field whose XML dbfieldname
 * equals a normalized column name takes that column's value. Both the template and the name
 * mapping are built once for each filter instance and reused for later records.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportAbortException;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class AnlbuDateiImport implements IImportFilter {

    private DialogController dc;
    private Map<String, AnlTabField> mAtf;
    private Map<String, String> dbFieldNameMapping;

    public AnlbuDateiImport() {
        this.dc = DialogController.getInstance();
    }

    @Override
    public int getImportMode() {
        return INSERT;
    }

    @Override
    public String getImportName() {
        return "Import Anlagendatei";
    }

    @Override
    public String getExportName() {
        return null;
    }

    @Override
    public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... params) {
        return null;
    }

    @Override
    public boolean canVorschaltDialog() {
        return false;
    }

    /**
     * Matches whitespace, parentheses, slashes and dots, which normalizeFieldname deletes; hyphens
     * and other characters stay.
     */
    private static Pattern pattern = Pattern.compile("[\\s\\(\\)/\\.]");
    /**
     * Example: "Größe (m.)" becomes "größe (m.)" in lower case, then "groesse (m.)", and after the
     * pattern "groessem".
     */
    private static String normalizeFieldname(String s) {
        s = s.toLowerCase();
        s = s.replace("ü", "ue");
        s = s.replace("ö", "oe");
        s = s.replace("ä", "ae");
        s = s.replace("ß", "ss");
        return pattern.matcher(s).replaceAll("");
    }

    @Override
    public Object[] processImportRecord(Object record) throws Exception {
        // If two column names normalize to the same key, the first value is kept and the later one
        // is dropped.
        Map<String, String> fieldMap = ((Map<String, String>)record).entrySet().stream()
                .collect(
                        Collectors.toMap(
                                e1 -> normalizeFieldname(e1.getKey()),
                                e1 -> e1.getValue(),
                                (k1, k2) -> k1,
                                LinkedHashMap::new
                        )
                );
        // Each template field is cloned so that values set for one record do not carry over into
        // the next; the TreeMap orders fields by name.
        Map<String, AnlTabField> mAtfCalculated = getAtfMap().entrySet().stream()
                .collect(
                        Collectors.toMap(
                                e1 -> e1.getKey(),
                                e1 -> {
                                    try {
                                        return (AnlTabField) e1.getValue().clone();
                                    } catch (CloneNotSupportedException e11) {
                                        B2Protocol.getInstance().error(e11);
                                        return null;
                                    }
                                },
                                (k1, k2) -> k2,
                                TreeMap::new
                        )
                );

        // Formulas are computed on the fresh clones before any import value is set, so fields that
        // no column fills keep their computed values; the first formula error aborts the record as
        // a plain Exception.
        FormelParser fp = new FormelParser();
        fp.init(mAtfCalculated, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()));
        List<String> errors = fp.computeAllFormeln(true);
        if (!(errors == null || errors.isEmpty()))
            throw new Exception(errors.get(0));

        // Importwerte über den dbFieldName in die Tableau-Felder übernehmen
        try {
            for (AnlTabField atf : mAtfCalculated.values()) {
                // Fields are matched through their XML dbfieldname, which is compared with the
                // normalized column names, so it only matches if it is already in normalized form.
                String dbFieldName = getDbFieldnameMapping().get(atf.getName());
                if (dbFieldName != null) {
                    String value = fieldMap.get(dbFieldName);
                    if (value != null)
                        atf.setStringValue(value);
                }
            }
        }
        catch (Exception e) {
            // Any failure while setting values is turned into an ImportException that carries the
            // original message.
            throw new ImportException("***", "", e.getMessage());
        }

        // Index 0 is null because no inventory item exists for a new asset; index 1 holds the
        // filled fields.
        return new Object[] {null, mAtfCalculated};
    }

    private Map<String, AnlTabField> getAtfMap() throws ImportAbortException {
        if (mAtf == null) {
            DtaAnlTab dtaAnlTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Dialog");
            if (dtaAnlTab == null) throw new ImportAbortException("", "Für die Neuanlage ist ein Dialog-Tableau erforderlich.");

            Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(dc.user.getManHH(), dtaAnlTab.pKey.tabname.toString()));
            mAtf = CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, true, mDtaAtf);
        }
        return mAtf;
    }

    /**
     * Looks up each field's dbfieldname in the application's "Dialog" XML by field name; a field
     * with no entry maps to "?". The result is cached after the first call.
     */
    private Map<String, String> getDbFieldnameMapping() throws ImportAbortException {
        if (dbFieldNameMapping == null) {
            dbFieldNameMapping = getAtfMap().keySet().stream()
                    .collect(
                            Collectors.toMap(
                                    k -> k,
                                    k -> {
                                        String r = XML.getValueFromDocument(AnlBuProxy.getInstance().getApplID(), "Dialog", "//feld[@name='" + k + "']", "./dbfieldname");
                                        return r == null ? "?" : r;
                                    },
                                    (k1, k2) -> k1,
                                    TreeMap::new
                            )
                    );
        }
        return dbFieldNameMapping;
    }
}
