/*
 * Stores, reads and validates asset tableaux (AnlTab) and their field definitions (AnlTabFeldDef)
 * per Mandant and Buchungskreis, using SQL tables and the XML tableau definitions read through
 * XML. A field list is built from the fields that the XML document declares for the tableau's
 * Appl.-ID and mode. The settings stored in the database are laid over those fields, and
 * user-added fields whose names start with X or Z are appended. Read methods are cached in
 * ANLAGENTABLEAU; each write method runs in a transaction and evicts that whole cache, so the next
 * read sees the change. Writes validate first, then change rows, then write a journal entry, and
 * nested service calls go through serviceProvider rather than this.
 */
package de.ixnovo.Kai.server.services.anlagenTableauService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.pojo.AnlTab;
import de.ixnovo.Kai.pojo.AnlTabFeldDef;
import de.ixnovo.Kai.pojo.AnlTabFormat;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.annotations.OldCacheEvict;
import de.ixnovo.Kai.shared.enumeration.ApplMode;
import de.ixnovo.Kai.shared.enumeration.ValidateMode;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Implementation für den AnlagenTableauService
 */
@Service
@Primary
@CacheConfig(cacheNames = "ANLAGENTABLEAU")
public class AnlagenTableauServiceImpl extends AbstractKaiServiceImpl implements AnlagenTableauService {

    /**
     * Cached read of one tableau by primary key via getPojoById.
     */
    @Override
    @Cacheable
    public AnlTab getAnlTabById(User user, Long id) throws ServiceException {
        return getPojoById(id, AnlTab.class);
    }

    @Override
    @Cacheable
    public AnlTabFeldDef getAnlTabFeldDefById(User user, Long id) throws ServiceException {
        return getPojoById(id, AnlTabFeldDef.class);
    }

    /**
     * Looks up one tableau by the search key Mandant, Buchungskreis and name, all taken from
     * buckr; unlike getTableau, it does not fall back to Buchungskreis "0000".
     */
    @Override
    @Cacheable
    public AnlTab getAnlTab(User user, Buchungskreis buckr, String tabname) throws ServiceException {
        AnlTab search = new AnlTab();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setTabname(tabname);
        return getPojoByName(search, "SKEY_MANDANT_BUCKR_TABNAME");
    }

    /**
     * Returns all tableaux of the Buchungskreis; getAllPojos decides what extended changes.
     */
    @Override
    @Cacheable
    @WebCacheMethod
    public List<AnlTab> getAllAnlTabs(User user, @WebCacheParam Buchungskreis buckr, boolean extended) throws ServiceException {
        return getAllPojos(buckr, AnlTab.class, extended);
    }

    /**
     * Builds the field list for a tableau in three steps: the XML fields matched by searchString,
     * then the stored settings laid over them by field name, then the stored X/Z fields appended.
     * The XML step is skipped unless both Appl.-ID and mode are set, and the database step is
     * skipped without a tableau name.
     */
    @Override
    @Cacheable
    @WebCacheMethod
    public List<AnlTabFeldDef> getAnlTabFeldDefs(User user, @WebCacheParam Buchungskreis buckr, AnlTab anlTab, String searchString, boolean withXZ) throws ServiceException {
        List<AnlTabFeldDef> result = new ArrayList<>();
        if(anlTab.getApplid() != null && anlTab.getApplmode() != null) {
            List<Element> elementList = XML.getResultList(anlTab.getApplid(), anlTab.getApplmode().name(), searchString);
            if(elementList != null) {
                for(Element e : elementList) {
                    AnlTabFeldDef atfd = XML.createAnlTabFeldDefFromXml(anlTab, e);
                    // XML fields have no row yet, so each gets a temporary id from its position;
                    // the third field gets Const.BASE_TEMPID + 2. A matching stored row replaces
                    // that id below.
                    atfd.setId(Const.BASE_TEMPID + result.size());
                    result.add(atfd);
                }
            }
        }

        // lade zugeordnete Tableau-Felder
        if(anlTab.getTabname() != null) {
            AnlTabFeldDef search = new AnlTabFeldDef();
            search.setMandant(anlTab.getMandant());
            search.setBuckr(anlTab.getBuckr());
            search.setTabname(anlTab.getTabname());
            List<AnlTabFeldDef> anlTabFieldList = SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_TABNAME");
            if(! anlTabFieldList.isEmpty()) {
                // Indexes the stored rows by field name in sorted order; if two rows share a name,
                // the first one read wins.
                Map<String,AnlTabFeldDef> atfdMap = anlTabFieldList.stream().collect(Collectors.toMap(k -> k.getFieldname(), v -> v, (k1, k2) -> k1, TreeMap::new));
                // Stamps each XML field with the tableau's key. Where a stored row has the same
                // name, its id and user settings are copied over, so the XML supplies the
                // structure and the database the configuration. This runs only when at least one
                // stored row exists.
                result.forEach(v -> {
                    v.setMandant(anlTab.getMandant());
                    v.setBuckr(anlTab.getBuckr());
                    v.setTabname(anlTab.getTabname());
                    AnlTabFeldDef atf = atfdMap.get(v.getFieldname());
                    if(atf != null) {
                        v.setId(atf.getId());
                        v.setModus(atf.getModus());
                        v.setKategorie(atf.getKategorie());
                        v.setFormel(atf.getFormel());
                        v.setWerte(atf.getWerte());
                        v.setSource(atf.getSource());
                        v.setUpdatemode(atf.getUpdatemode());
                        v.setBemerkung(atf.getBemerkung());
                    }
                });
                // X and Z fields come from the database, so they are added after the XML fields;
                // contains relies on the pojo's equals to avoid adding one twice.
                anlTabFieldList.stream().filter(v -> v.getFieldname().startsWith("X") || v.getFieldname().startsWith("Z")).forEach(v -> {
                    if(! result.contains(v)) {
                        result.add(v);
                    }
                });
            }
        }

        // Drops every field whose name begins with X or Z, whether it came from XML or from the
        // database. Example: XML fields A and B plus stored X0001 give A, B, X0001 with withXZ
        // true and only A, B with false.
        if(! withXZ) {
            result.removeIf(v -> v.getFieldname().startsWith("X") || v.getFieldname().startsWith("Z"));
        }

        return result;
    }

    /**
     * Builds the format list from the tableau's XML definition alone.
     */
    @Override
    @Cacheable
    @WebCacheMethod
    public List<AnlTabFormat> getAnlTabFormatList(User user, Buchungskreis buckr, AnlTab anlTab, String applid, ApplMode applmode) throws ServiceException {
        return XML.createAnlTabFormatListFromXml(anlTab);
    }

    /**
     * Probes the three modes in the fixed order Dialog, Import, Export and lists each mode that
     * has an XML document; an applid with no documents yields an empty list.
     */
    @Override
    @Cacheable
    public List<String> getApplModes(User user, String applid) throws ServiceException {
        List<String> result = new ArrayList<>();
        Document doc = XML.getAnlTabDocument(applid, "Dialog");
        if(doc != null)
            result.add("Dialog");
        doc = XML.getAnlTabDocument(applid, "Import");
        if(doc != null)
            result.add("Import");
        doc = XML.getAnlTabDocument(applid, "Export");
        if(doc != null)
            result.add("Export");
        return result;
    }

    /**
     * Returns the keys of the entry for applid in AnlBuProxy.abgleichApplIDs, or an empty list if
     * there is no such entry.
     */
    @Override
    @Cacheable
    public List<String> getAnlTabFeldUpdateModes(User user, String applid) {
        List<String> result = new ArrayList<>();
        Map<String,String> abgleichApplIDs = AnlBuProxy.abgleichApplIDs.get(applid);
        if(abgleichApplIDs != null)
            result.addAll(abgleichApplIDs.keySet());
        return result;
    }

    /**
     * Creates a tableau when its id is null and otherwise updates it by primary key. Creation
     * checks for a duplicate name, reads the version from the XML document, inserts the row, and
     * then stores one field row per XML field.
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    @OldCacheEvict
    public AnlTab saveAnlTab(User user, AnlTab anlTab) throws ServiceException {
        validateAnlTab(anlTab, ValidateMode.SAVE);
        if(anlTab.getId() == null) {
            try {
                // For Buchungskreis "0000" the duplicate check uses the key without Buchungskreis,
                // so the name is checked across all Buchungskreise of the Mandant; otherwise it is
                // checked only within the same Buchungskreis.
                if (countPojos(anlTab, "0000".equals(anlTab.getBuckr()) ? "SKEY_MANDANT_TABNAME" : "SKEY_MANDANT_BUCKR_TABNAME", !"0000".equals(anlTab.getBuckr())) > 0) {
                    throw new ServiceValidationException("Tableau \"" + anlTab.getTabname() + "\" ist bereits vorhanden.", "tabname");
                }
                Document doc = XML.getAnlTabDocument(anlTab.getApplid(), anlTab.getApplmode().name());
                if(doc == null) {
                    throw new ServiceException("Anlagen-Tableau nicht vorhanden: " + anlTab.getApplid() + "/" + anlTab.getApplmode().name());
                }
                // The version comes from the root element's "version" attribute; a missing or
                // non-numeric value throws NumberFormatException here, before anything is
                // inserted.
                anlTab.setVersion(Integer.valueOf(doc.getRootElement().getAttributeValue("version")));
                if (SQLHelper.insert(getSql(), anlTab) == 1) {
                    // Felder aus der XML-Definition übernehmen
                    Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, anlTab.getMandant(), anlTab.getBuckr());
                    // Reads every "//feld" element, X/Z fields included, through the service
                    // provider; the ids the list carries are reset below.
                    List<AnlTabFeldDef> anlTabFeldDefList = serviceProvider.getAnlagenTableauService().getAnlTabFeldDefs(user, buckr, anlTab, "//feld", true);
                    anlTabFeldDefList.forEach(v -> {
                        // Clearing the id makes each field insert as a new row under this
                        // tableau's key.
                        v.setId(null);
                        v.setMandant(anlTab.getMandant());
                        v.setBuckr(anlTab.getBuckr());
                        v.setTabname(anlTab.getTabname());
                    });
                    // A non-null result from batchInsert is treated as failure and aborts with a
                    // ServiceException.
                    if(SQLHelper.batchInsert(getSql(), anlTabFeldDefList) != null) {
                        throw new ServiceException("Tableau-Felder konnten nicht abgespeichert werden.");
                    }
                }
                serviceProvider.getJournalService().log("ATBPUT", "IWRT", user, null, anlTab, 0, "Tableau \"" + anlTab.getTabname() + "\" angelegt.");
            } catch (SQLRuntimeException e) {
                // An insert that slipped past the count check shows up as a duplicate-key error
                // and is reported with the same validation message on tabname.
                if (getSql().isDuplicateKey(e)) {
                    throw new ServiceValidationException("Tableau \"" + anlTab.getTabname() + "\" bereits vorhanden.", "tabname");
                }
                throw e;
            }
        } else {
            // Zero updated rows means no row with this primary key exists.
            if (SQLHelper.updatePrimaryKey(getSql(), anlTab) == 0) {
                throw new ServiceValidationException("Tableau \"" + anlTab.getTabname() + "\" nicht vorhanden.", "tabname");
            }
            serviceProvider.getJournalService().log("ATBPUT", "IUPD", user, null, anlTab, 0, "Tableau \"" + anlTab.getTabname() + "\" geändert.");
        }
        return anlTab;
    }

    /**
     * Validation in DELETE mode refuses the deletion while any Buchungskreis still refers to the
     * tableau. Field rows are deleted before the tableau row, and false is returned when the
     * tableau row itself was not found.
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    @OldCacheEvict
    public Boolean deleteAnlTab(User user, AnlTab anlTab) throws ServiceException {
        validateAnlTab(anlTab, ValidateMode.DELETE);
        AnlTabFeldDef search = new AnlTabFeldDef();
        search.setMandant(anlTab.getMandant());
        search.setBuckr(anlTab.getBuckr());
        search.setTabname(anlTab.getTabname());
        SQLHelper.deleteSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_TABNAME");
        if (SQLHelper.deletePrimaryKey(getSql(), anlTab) == 0) {
            return false;
        }
        serviceProvider.getJournalService().log("ATBPUT", "IDEL", user, null, anlTab, 0, "Tableau \"" + anlTab.getTabname() + "\" gelöscht.");
        return true;
    }

    /**
     * Requires an existing tableau for the field's Mandant, Buchungskreis and name. A new field
     * (id null) gets the next free name, and an existing one is updated by primary key. In both
     * cases validation runs before clean-up, and the cleaned clone, not the argument, is stored
     * and returned.
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    @OldCacheEvict
    public AnlTabFeldDef saveAnlTabFeldDef(User user, AnlTabFeldDef anlTabFeldDef) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, anlTabFeldDef.getMandant(), anlTabFeldDef.getBuckr());
        AnlTab anlTab = serviceProvider.getAnlagenTableauService().getAnlTab(user, buckr, anlTabFeldDef.getTabname());
        if(anlTab == null)
            throw new ServiceException("Anlagentableau \"" + anlTabFeldDef.getTabname() + "\" nicht vorhanden.");

        if(anlTabFeldDef.getId() == null) {
            // nächsten freien Feldnamen ermitteln
            String fieldNamePrefix = anlTab.getApplmode() == ApplMode.Import ? "X" : "Z";
            int count = 1;
            try {
                // Reads the four characters after the prefix of the highest field name with that
                // prefix; SQL substring is 1-based, so position 2 skips the prefix letter.
                ResultSet rs = getSql().executeQuery("select substring(max(fieldname),2,4) from anltabfields where mandant=? and haushalt=? and tabname=? and fieldname like ?", new Object[]{anlTab.getMandant(), anlTab.getBuckr(), anlTab.getTabname(), fieldNamePrefix+"%"});
                try {
                    if(rs.next()) {
                        String maxFieldName = rs.getString(1);
                        if(maxFieldName != null) {
                            try {
                                // Example: the highest name Z0041 yields "0041", so count becomes
                                // 42 and the new name is Z0042. A non-numeric tail is logged and
                                // count stays at 1. With no matching field the query returns null,
                                // and count also stays at 1.
                                count = Integer.valueOf(maxFieldName) + 1;
                            } catch(NumberFormatException e) {
                                B2Protocol.getInstance().error(e);
                            }
                        }
                    }
                } finally {
                    getSql().close(rs);
                }
            } catch (SQLException|ParseException e) {
                throw new ServiceException(e);
            }
            // The pattern pads to four digits, so count 7 gives X0007.
            anlTabFeldDef.setFieldname(fieldNamePrefix + new DecimalFormat("0000").format(count));

            // The name is set before validation because validation requires a non-empty field
            // name.
            validateAnlTabFeldDef(user, buckr, anlTab, anlTabFeldDef, ValidateMode.SAVE);
            anlTabFeldDef = cleanUpAnlTabFeldDef(anlTabFeldDef);
            try {
                SQLHelper.insert(getSql(), anlTabFeldDef);
            } catch (SQLRuntimeException e) {
                // A duplicate key, for example a name taken by a concurrent save, becomes a
                // validation error on fieldname.
                if (getSql().isDuplicateKey(e)) {
                    throw new ServiceValidationException("Tableau-Feld \"" + anlTabFeldDef.getFieldname() + "\" bereits vorhanden.", "fieldname");
                }
                throw e;
            }
            serviceProvider.getJournalService().log("ATFPUT", "IWRT", user, null, anlTabFeldDef, 0, "Tableau-Feld \"" + anlTabFeldDef.getFieldname() + "\" angelegt.");
        } else {
            // Existing fields keep their name; only the other attributes are validated, cleaned
            // and written.
            validateAnlTabFeldDef(user, buckr, anlTab, anlTabFeldDef, ValidateMode.SAVE);
            anlTabFeldDef = cleanUpAnlTabFeldDef(anlTabFeldDef);
            if (SQLHelper.updatePrimaryKey(getSql(), anlTabFeldDef) == 0) {
                throw new ServiceValidationException("Tableau-Feld \"" + anlTabFeldDef.getFieldname() + "\" nicht gefunden.", "fieldname");
            }
            serviceProvider.getJournalService().log("ATFPUT", "IUPD", user, null, anlTabFeldDef, 0, "Tableau-Feld \"" + anlTabFeldDef.getFieldname() + "\" geändert.");
        }
        return anlTabFeldDef;
    }

    /**
     * The tableau is looked up only to pass it on, since DELETE-mode validation checks the key
     * fields alone. Returns false when no row matched the primary key.
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    @OldCacheEvict
    public Boolean deleteAnlTabFeldDef(User user, AnlTabFeldDef anlTabFeldDef) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, anlTabFeldDef.getMandant(), anlTabFeldDef.getBuckr());
        AnlTab anlTab = serviceProvider.getAnlagenTableauService().getAnlTab(user, buckr, anlTabFeldDef.getTabname());
        validateAnlTabFeldDef(user, buckr, anlTab, anlTabFeldDef, ValidateMode.DELETE);
        if (SQLHelper.deletePrimaryKey(getSql(), anlTabFeldDef) == 0) {
            return false;
        }
        serviceProvider.getJournalService().log("ATFPUT", "IDEL", user, null, anlTabFeldDef, 0, "Tableau-Feld \"" + anlTabFeldDef.getFieldname() + "\" gelöscht.");
        return true;
    }

    /**
     * Resolves the dialog tableau configured on the Buchungskreis, using the fallback in
     * getTableau.
     */
    @Override
    @Cacheable
    @WebCacheMethod
    public AnlTab getDialogTableau(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        return getTableau(user, buckr, buckr.getDialogtab());
    }

    @Override
    @Cacheable
    @WebCacheMethod
    public AnlTab getImportTableau(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        return getTableau(user, buckr, buckr.getImporttab());
    }

    @Override
    @Cacheable
    @WebCacheMethod
    public AnlTab getExportTableau(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        return getTableau(user, buckr, buckr.getExporttab());
    }

    /**
     * Searches for the named tableau in the given Buchungskreis first, then in Buchungskreis
     * "0000" of the same Mandant. Example: Buchungskreis 0100 without its own tableau gets the
     * 0000 one; for 0000 itself there is one lookup only, and null may be returned.
     */
    private AnlTab getTableau(User user, Buchungskreis buckr, String tabname) throws ServiceException {
        AnlTab search = new AnlTab();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setTabname(tabname);
        AnlTab result = SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_TABNAME");
        if(result == null && (! "0000".equals(buckr.getBuckr()))) {
            search.setBuckr("0000");
            result = SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_TABNAME");
        }
        return result;
    }

    /**
     * Mandant, Buchungskreis and name are required in every mode. SAVE also needs Bezeichnung,
     * Appl.-ID and mode, while DELETE instead checks that no Buchungskreis still uses the tableau.
     */
    private void validateAnlTab(AnlTab anlTab, ValidateMode mode) throws ServiceException {
        if (anlTab.getMandant() == null || anlTab.getMandant().isEmpty()) {
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        }
        if (anlTab.getBuckr() == null || anlTab.getBuckr().isEmpty()) {
            throw new ServiceValidationException("Buchrungskreis erforderlich.", "buckr");
        }
        if (anlTab.getTabname() == null || anlTab.getTabname().isEmpty()) {
            throw new ServiceValidationException("Tableau-Name erforderlich.", "tabname");
        }
        if (mode != ValidateMode.DELETE) {
            if (anlTab.getBezeichnung() == null || anlTab.getBezeichnung().isEmpty()) {
                throw new ServiceValidationException("Bezeichnung erforderlich.", "bezeichnung");
            }
            if (anlTab.getApplid() == null || anlTab.getApplid().isEmpty()) {
                throw new ServiceValidationException("Appl.-ID erforderlich.", "applid");
            }
            if (anlTab.getApplmode() == null) {
                throw new ServiceValidationException("Tableau-Art erforderlich.", "applmode");
            }
        } else {
            try {
                ResultSet rs;
                if (anlTab.getBuckr().equals("0000")) {
                    // The column is the tableau's mode in lower case plus "tab", so Import gives
                    // importtab. For Buchungskreis "0000", all Buchungskreise of the Mandant are
                    // counted.
                    rs = getSql().executeQuery("select count(*) from buchungskreise where mandant=? and " + anlTab.getApplmode().name().toLowerCase() + "tab=?", new Object[]{anlTab.getMandant(), anlTab.getTabname()});
                } else {
                    // For any other Buchungskreis, only rows of that Buchungskreis or of "0000"
                    // that reference the name are counted.
                    rs = getSql().executeQuery("select count(*) from buchungskreise where mandant=? and (buckr='0000' or buckr=?) and " + anlTab.getApplmode().name().toLowerCase() + "tab=?", new Object[]{anlTab.getMandant(), anlTab.getBuckr(), anlTab.getTabname()});
                }
                try {
                    if (rs.next()) {
                        int count = rs.getInt(1);
                        if (count > 0) {
                            throw new ServiceException("Das Tableau \"" + anlTab.getTabname() + "\" wird noch in " + count + " Buchungskreisen verwendet.");
                        }
                    }
                } finally {
                    // The result set is closed even when the in-use exception is thrown.
                    getSql().close(rs);
                }
            } catch (SQLException|ParseException e) {
                throw new ServiceException(e);
            }
        }
    }

    /**
     * Always checks the key fields. In SAVE mode it also checks the type-specific settings, the
     * category and, for Werte, Formel and Werte2, that the values or formula can be parsed. The
     * first failed rule throws a ServiceValidationException naming the field.
     */
    private void validateAnlTabFeldDef(User user, Buchungskreis buckr, AnlTab anlTab, AnlTabFeldDef anlTabFeldDef, ValidateMode mode) throws ServiceException {
        if (anlTabFeldDef.getMandant() == null || anlTabFeldDef.getMandant().isEmpty()) {
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        }
        if (anlTabFeldDef.getBuckr() == null || anlTabFeldDef.getBuckr().isEmpty()) {
            throw new ServiceValidationException("Buchrungskreis erforderlich.", "buckr");
        }
        if (anlTabFeldDef.getTabname() == null || anlTabFeldDef.getTabname().isEmpty()) {
            throw new ServiceValidationException("Tableau-Name erforderlich.", "tabname");
        }
        if (anlTabFeldDef.getFieldname() == null || anlTabFeldDef.getFieldname().isEmpty()) {
            throw new ServiceValidationException("Feldname erforderlich.", "fieldname");
        }
        if (mode != ValidateMode.DELETE) {
            // X fields must reference a source; a null source counts as empty.
            if (anlTabFeldDef.getFieldname().startsWith("X") && Optional.ofNullable(anlTabFeldDef.getSource()).orElse("").isEmpty()) {
                throw new ServiceValidationException("Freifeld-Referenz erforderlich.", "quelle");
            }
            if (anlTabFeldDef.getBezeichnung() == null || anlTabFeldDef.getBezeichnung().isEmpty()) {
                throw new ServiceValidationException("Bezeichnung erforderlich.", "bezeichnung");
            }
            if (anlTabFeldDef.getDatatyp() == null || anlTabFeldDef.getDatatyp().isEmpty()) {
                throw new ServiceValidationException("Datentyp erforderlich.", "datatyp");
            }
            if (! Const.fidDataTypes.contains(anlTabFeldDef.getDatatyp())) {
                throw new ServiceValidationException("Ungültiger Datentyp.", "datatyp");
            }
            // Each data type named here has its own required settings; types without a branch need
            // none beyond the checks above.
            if (anlTabFeldDef.getDatatyp().equals("Datum")) {
                if (anlTabFeldDef.getDateformat() == null || anlTabFeldDef.getDateformat().isEmpty()) {
                    throw new ServiceValidationException("Format erforderlich.", "dateformat");
                }
            } else if (anlTabFeldDef.getDatatyp().equals("Schlüssel")) {
                if (anlTabFeldDef.getLen() == null || anlTabFeldDef.getLen() < 1 || anlTabFeldDef.getLen() > 255) {
                    throw new ServiceValidationException("Länge zwischen 1 und 255 erforderlich.", "len");
                }
                if (anlTabFeldDef.getAlignment() == null || anlTabFeldDef.getAlignment().isEmpty()) {
                    throw new ServiceValidationException("Ausrichtung erforderlich.", "ausrichtung");
                }
                if (anlTabFeldDef.getKeyformat() == null || anlTabFeldDef.getKeyformat().isEmpty()) {
                    throw new ServiceValidationException("Format erforderlich.", "format");
                } else if(anlTabFeldDef.getKeyformat().equals("nur Zahlen")) {
                    // For key format "nur Zahlen", the fill character is checked via
                    // B2Convert.goodCharacters against blank and the digits 0 to 9, and a result
                    // below 1 is rejected.
                    if(B2Convert.goodCharacters(anlTabFeldDef.getFillchar(), " 0123456789") < 1) {
                        throw new ServiceValidationException("Ungültiges Füllzeichen für Format \"nur Zahlen\"", "fillchar");
                    }
                }
            } else if (anlTabFeldDef.getDatatyp().equals("Text")) {
                if (anlTabFeldDef.getLen() == null || anlTabFeldDef.getLen() < 1 || anlTabFeldDef.getLen() > 255) {
                    throw new ServiceValidationException("Länge zwischen 1 und 255 erforderlich.", "len");
                }
            } else if (anlTabFeldDef.getDatatyp().equals("Zahlen")) {
                // Numbers are limited to a length of 1 to 18 and to 0 to 12 decimal places.
                if (anlTabFeldDef.getLen() == null || anlTabFeldDef.getLen() < 1 || anlTabFeldDef.getLen() > 18) {
                    throw new ServiceValidationException("Länge zwischen 1 und 18 erforderlich.", "len");
                }
                if (anlTabFeldDef.getScale() == null || anlTabFeldDef.getScale() < 0 || anlTabFeldDef.getScale() > 12) {
                    throw new ServiceValidationException("Nachkommastellen zwischen 0 und 12 erforderlich.", "scale");
                }
            }
            if (anlTabFeldDef.getKategorie() == null || anlTabFeldDef.getKategorie().isEmpty()) {
                throw new ServiceValidationException("Kategorie erforderlich.", "kategorie");
            }
            if (! Const.fidKategorien.contains(anlTabFeldDef.getKategorie())) {
                throw new ServiceValidationException("Ungültige Kategorie.", "kategorie");
            }
            if(anlTabFeldDef.getKategorie().equals("Werte")) {
                if (anlTabFeldDef.getWerte() == null || anlTabFeldDef.getWerte().isEmpty()) {
                    throw new ServiceValidationException("Werteliste erforderlich.", "werte");
                }
                try {
                    // The value list is split at semicolons against a data item built from this
                    // definition, so each value is checked against this field's settings. Any
                    // exception's message becomes the error on werte.
                    Methods.split(anlTabFeldDef.getWerte(), ';', FreeItem.createDataItem(PojoConverter.convertToDataGroup(anlTabFeldDef, DtaFreeItem.class)));
                } catch(Exception e) {
                    throw new ServiceValidationException(e.getMessage(), "werte");
                }
            } else if(anlTabFeldDef.getKategorie().equals("Formel") || anlTabFeldDef.getKategorie().equals("Werte2")) {
                // A missing formula is set to an empty string on the passed object itself, so the
                // caller's object changes too. Formel accepts an empty formula; Werte2 does not.
                if(anlTabFeldDef.getFormel() == null)
                    anlTabFeldDef.setFormel("");
                if(anlTabFeldDef.getKategorie().equals("Werte2") && anlTabFeldDef.getFormel().isEmpty()) {
                    throw new ServiceValidationException("Formel erforderlich.", "formel");
                }
                try {
                    // Collects the names a formula may refer to: first all free-item definitions
                    // of the Mandant and Buchungskreis, then the tableau's own fields, which
                    // replace a free item with the same name.
                    Map<String, FreeItem> fiMap = serviceProvider.getFreifeldDefService().getFreifeldList(user, anlTabFeldDef.getMandant(), anlTabFeldDef.getBuckr(), null, null, null).stream().map(v -> {
                        try {
                            return new FreeItem(v);
                        } catch (FreeItemException e) {
                            // Lambdas cannot throw the checked FreeItemException, so it is
                            // wrapped. Such a RuntimeException is not caught by the
                            // FreeItemException handler below and leaves the method as is.
                            throw new RuntimeException(e);
                        }
                    }).collect(Collectors.toMap(k -> k.getName(), v -> v, (k1, k2) -> k1, TreeMap::new));
                    serviceProvider.getAnlagenTableauService().getAnlTabFeldDefs(user, buckr, anlTab, "//feld", true).stream().forEach(atfd -> {
                        try {
                            fiMap.put(atfd.getFieldname(), new AnlTabField(atfd));
                        } catch (FreeItemException e) {
                            throw new RuntimeException(e);
                        }
                    });
                    // wenn der Import nun Felder aus dem Dialog hinzunehmen kann...
                    if(anlTab.getApplmode() == ApplMode.Import) {
                        // The dialog tableau is described by Appl.-ID and mode only, with no name,
                        // so only its XML fields are added and no stored settings are read.
                        AnlTab anlTabDlg = new AnlTab();
                        anlTabDlg.setApplid(anlTab.getApplid());
                        anlTabDlg.setApplmode(ApplMode.Dialog);
                        serviceProvider.getAnlagenTableauService().getAnlTabFeldDefs(user, buckr, anlTabDlg, "//feld", true).stream().forEach(atfd -> {
                            try {
                                fiMap.put(atfd.getFieldname(), new AnlTabField(atfd));
                            } catch (FreeItemException e) {
                                throw new RuntimeException(e);
                            }
                        });
                    }
                    AnlTabField newAtf = new AnlTabField(anlTabFeldDef);
                    // Checks the formula of the field being saved against the collected names; a
                    // FreeItemException becomes a validation error on formel.
                    FormelParser.checkFormel(newAtf, fiMap, null, new FormelFunctions(serviceProvider, user, buckr));
                } catch (FreeItemException e) {
                    throw new ServiceValidationException(e.getMessage(), e, "formel");
                }
            }
        }
    }

    /**
     * Works on a clone and resets the settings the data type does not use, so values left from a
     * previous type are not stored; the caller must use the returned object. Category Manuell
     * clears formula and values, Werte clears only the formula, and other categories keep both.
     */
    private AnlTabFeldDef cleanUpAnlTabFeldDef(AnlTabFeldDef anlTabFeldDef) {
        AnlTabFeldDef result = PojoHelper.createPojoClone(anlTabFeldDef);
        if ("Datum".equals(result.getDatatyp())) {
            result.setAlignment("");
            result.setBlankwhenzeroes(false);
            result.setFillchar("");
            result.setKeyformat("");
            result.setLen(0);
            result.setScale(0);
            result.setWithleadingzeroes(false);
            result.setWiththousandseparator(false);
            result.setWithsign(false);
        } else if("Schalter".equals(result.getDatatyp())) {
            result.setAlignment("");
            result.setBlankwhenzeroes(false);
            result.setDateformat("");
            result.setFillchar("");
            result.setKeyformat("");
            result.setLen(0);
            result.setScale(0);
            result.setWithleadingzeroes(false);
            result.setWiththousandseparator(false);
            result.setWithsign(false);
        } else if ("Schlüssel".equals(result.getDatatyp())) {
            // Keys keep blank-when-zero only with key format "nur Zahlen"; length, alignment, fill
            // character and key format are always kept for keys.
            if(! "nur Zahlen".equals(result.getKeyformat())) {
                result.setBlankwhenzeroes(false);
            }
            result.setDateformat("");
            result.setScale(0);
            result.setWithleadingzeroes(false);
            result.setWiththousandseparator(false);
            result.setWithsign(false);
        } else if ("Text".equals(result.getDatatyp())) {
            result.setAlignment("");
            result.setBlankwhenzeroes(false);
            result.setDateformat("");
            result.setFillchar("");
            result.setKeyformat("");
            result.setScale(0);
            result.setWithleadingzeroes(false);
            result.setWiththousandseparator(false);
            result.setWithsign(false);
        } else if("Schalter".equals(result.getDatatyp())) {
            result.setAlignment("");
            result.setBlankwhenzeroes(false);
            result.setDateformat("");
            result.setFillchar("");
            result.setKeyformat("");
            result.setLen(0);
            result.setScale(0);
            result.setWithleadingzeroes(false);
            result.setWiththousandseparator(false);
            result.setWithsign(false);
        } else if ("Zahlen".equals(result.getDatatyp())) {
            result.setAlignment("");
            result.setDateformat("");
            result.setFillchar("");
            result.setKeyformat("");
        }
        if ("Manuell".equals(result.getKategorie())) {
            result.setFormel(null);
            result.setWerte(null);
        } else if ("Werte".equals(result.getKategorie())) {
            result.setFormel(null);
        }
        return result;
    }
}
