/*
 * Manages Mandant and Buchungskreis records: lookups by id or name, permission-filtered lists,
 * save, delete, copy and locking of a Mandant. Reads go through SQLHelper on getSql(), and list
 * results are trimmed against the compact permissions that the user service returns for the
 * calling user. The static tables map drives cascading deletes, either by Mandant alone or by
 * Mandant plus Buchungskreis column. Saving a new Mandant also seeds a "0000" Buchungskreis with
 * default units, rubrics, label definitions, list layouts and document templates. Copying inserts
 * the target Mandant first and then copies tables chosen by flags with INSERT ... SELECT
 * statements. Results of annotated read methods are cached in "MANDANTEN", and each write method
 * here evicts that whole cache.
 */
package de.ixnovo.Kai.server.services.mandantenService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaBewColValue;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvFoto;
import de.ixnovo.Kai.data.DtaInvFotoTmp;
import de.ixnovo.Kai.data.DtaInvFremd;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.data.DtaJournal;
import de.ixnovo.Kai.data.DtaJournalDetail;
import de.ixnovo.Kai.data.DtaLayoutDef;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaStapel;
import de.ixnovo.Kai.data.DtaSuchFelder;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.formatter.GenericPattern10;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.DocumentTemplate;
import de.ixnovo.Kai.pojo.DocumentTemplateData;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.factories.BereichOhneOrg;
import de.ixnovo.Kai.print.factories.Etage;
import de.ixnovo.Kai.print.factories.Gebaeude;
import de.ixnovo.Kai.print.factories.HauptTyp;
import de.ixnovo.Kai.print.factories.InventarNrGesamt;
import de.ixnovo.Kai.print.factories.InventarSeite;
import de.ixnovo.Kai.print.factories.Organisation;
import de.ixnovo.Kai.print.factories.Raum;
import de.ixnovo.Kai.print.factories.UnterTyp;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.annotations.OldCacheEvict;
import de.ixnovo.Kai.shared.enumeration.BarcodeMode;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.enumeration.ManCopyFlags;
import de.ixnovo.Kai.shared.enumeration.ValidateMode;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
@CacheConfig(cacheNames = { "MANDANTEN" })
public class MandantenServiceImpl extends AbstractKaiServiceImpl implements MandantenService {

    // Pushes LOGOUT messages when a Mandant is deleted and LOCKED messages when it is locked.
    @Autowired
    private KaiSSEPublisher kaiSSEPublisher;

    // Maps each table name to its key column names for cascading deletes; the first column is
    // always "mandant", and an optional second one ("haushalt" or "buckr") holds the Buchungskreis
    // code. deleteMandant deletes from every table by mandant, while deleteBuchungskreis only
    // touches entries with two columns. The LinkedHashMap keeps the listed order, so deletes run
    // in this order.
    private static Map<String,String[]> tables = new LinkedHashMap<>();
    static {
        tables.put("abibereich", new String[] { "mandant", "haushalt" });
        tables.put("abistamm", new String[] { "mandant", "haushalt" });
        tables.put("anltab", new String[] { "mandant", "haushalt" });
        tables.put("anltabfields", new String[] { "mandant", "haushalt" });
        // Only one key column, so deleteBuchungskreis leaves this table alone; deleteMandant skips
        // it in its loop and clears it in a separate step.
        tables.put("benutzer", new String[] { "mandant" });
        tables.put("bereich", new String[] { "mandant", "haushalt" });
        tables.put("bewcolvalue", new String[] { "mandant", "haushalt" });
        tables.put("bewegungen", new String[] { "mandant", "haushalt" });
        tables.put("buchungskreise", new String[] { "mandant", "buckr" });
        tables.put("connections", new String[] { "mandant", "haushalt" });
        tables.put("documenttemplate", new String[] { "mandant", "buckr" });
        tables.put("documenttemplatedata", new String[] { "mandant", "buckr" });
        tables.put("ergebnisliste", new String[] { "mandant", "haushalt" });
        tables.put("etagen", new String[] { "mandant", "haushalt" });
        tables.put("etilay", new String[] { "mandant", "haushalt" });
        tables.put("etipos", new String[] { "mandant", "haushalt" });
        tables.put("etityp", new String[] { "mandant", "haushalt" });
        tables.put("freeitemsdef", new String[] { "mandant", "haushalt" });
        tables.put("gangliste", new String[] { "mandant", "haushalt" });
        tables.put("gebaeude", new String[] { "mandant", "haushalt" });
        tables.put("haupttypen", new String[] { "mandant", "haushalt" });
        tables.put("hisdetail", new String[] { "mandant", "haushalt" });
        tables.put("historie", new String[] { "mandant", "haushalt" });
        tables.put("inventar", new String[] { "mandant", "haushalt" });
        tables.put("inventarfoto", new String[] { "mandant", "haushalt" });
        tables.put("inventarfremd", new String[] { "mandant" });
        tables.put("inventartmp", new String[] { "mandant", "haushalt" });
        tables.put("inventarfototmp", new String[] { "mandant", "haushalt" });
        tables.put("journal", new String[] { "mandant", "haushalt" });
        tables.put("journaldetail", new String[] { "mandant", "haushalt" });
        tables.put("layoutdef", new String[] { "mandant", "haushalt" });
        // Because this entry is present, the deleteMandant loop also removes the Mandant row
        // itself.
        tables.put("mandanten", new String[] { "mandant" });
        tables.put("meldeclientconfig", new String[] { "mandant" });
        tables.put("mengeneinheit", new String[] { "mandant", "haushalt" });
        tables.put("orgeinheit", new String[] { "mandant", "haushalt" });
        tables.put("permissions", new String[] { "mandant", "buckr" });
        tables.put("raeume", new String[] { "mandant", "haushalt" });
        tables.put("raumliste", new String[] { "mandant", "haushalt" });
        tables.put("rubrik", new String[] { "mandant", "haushalt" });
        tables.put("stapel", new String[] { "mandant", "haushalt" });
        tables.put("suchfelder", new String[] { "mandant" });
        tables.put("suchkriterien", new String[] { "mandant", "buckr" });
        tables.put("tabellen", new String[] { "mandant", "haushalt" });
        tables.put("untertypen", new String[] { "mandant", "haushalt" });
        tables.put("zaehlliste", new String[] { "mandant", "haushalt" });
    }

    // The search object carries only the id, and SQLHelper.select finds the row from it; the cache
    // key combines the user and the id.
    @Cacheable
    @Override
    public Mandant getMandantById(User user, Long id) throws ServiceException {
        Mandant search = new Mandant();
        search.setId(id);
        return SQLHelper.select(getSql(), search);
    }

    // Same id lookup as for Mandant, but this one is not cached.
    @Override
    public Buchungskreis getBuchungskreisById(User user, Long id) throws ServiceException {
        Buchungskreis search = new Buchungskreis();
        search.setId(id);
        return SQLHelper.select(getSql(), search);
    }

    /**
     * Mandant anhand des Namens ermitteln (Case insensitiv)
     *
     * @param mandant
     * @return null, wenn nicht gefunden
     */
    @Cacheable
    @Override
    public Mandant getMandant(User user, String mandant) throws ServiceException {
        // A null name becomes "", then passes through Methods.trimRight and is upper-cased before
        // the search by key SKEY_MANDANT, so "abc" and "ABC" ask for the same row.
        Mandant search = new Mandant();
        search.setMandant(Methods.trimRight(Optional.ofNullable(mandant).orElse("")).toUpperCase());
        return SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT");
    }

    /**
     * Buchungskreis anhand des Namens ermitteln (Case insensitiv)
     *
     * @param mandant
     * @param buckr
     * @return null, wenn nicht gefunden
     */
    @Cacheable
    @Override
    public Buchungskreis getBuchungskreis(User user, String mandant, String buckr) throws ServiceException {
        // Both parts are normalised like the Mandant name and looked up together through search
        // key SKEY_MANDANT_BUCKR.
        Buchungskreis search = new Buchungskreis();
        search.setMandant(Methods.trimRight(Optional.ofNullable(mandant).orElse("")).toUpperCase());
        search.setBuckr(Methods.trimRight(Optional.ofNullable(buckr).orElse("")).toUpperCase());
        return SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR");
    }

    /**
     * Liefert alle Mandanten.
     */
    @Cacheable
    @WebCacheMethod
    @Override
    public List<Mandant> getAllMandanten(User user, ManBuckrMode mode) throws ServiceException {
        // Reads every Mandant row. The TreeMap keys permissions as "mandant|buckr", and for
        // duplicate keys the later permission wins.
        List<Mandant> result = SQLHelper.selectAll(getSql(), Mandant.class);

        // Mandanten ohne Berechtigung ausblenden
        Map<String, Permission> permMap = serviceProvider.getUserService().getAllCompactMandantPermissions(user, user, mode).stream()
                .collect(Collectors.toMap(p -> p.getMandant() + "|" + p.getBuckr(), p -> p, (u, v) -> v, TreeMap::new));

        // The key "|" belongs to a permission with empty mandant and buckr; any nonzero flag among
        // its five counts as global access.
        Permission gp = permMap.get("|");
        boolean hasGlobal = gp != null ? gp.getP_online() + gp.getP_offline() + gp.getP_config() + gp.getP_anl() + gp.getP_admin() > 0 : false;
        // A Mandant with its own "mandant|" entry stays only if that entry has a nonzero flag.
        // Without such an entry it stays only when global access exists. Example: "A|" with
        // p_online=1 keeps A; no "B|" plus a global admin flag keeps B; "C|" with all five flags 0
        // removes C even with global access.
        result.removeIf(m -> {

            Permission p = permMap.get(m.getMandant() + "|");
            return p == null ? !hasGlobal : p.getP_online() + p.getP_offline() + p.getP_config() + p.getP_anl()
                    + p.getP_admin() == 0;

        });
        // In SYNC mode a Mandant also needs at least one Buchungskreis in the SYNC list, which
        // already drops "0000". A Mandant whose only permitted Buchungskreis is "0000" therefore
        // disappears.
        if (ManBuckrMode.SYNC == mode) {
            // für Offline-Updates Mandanten ohne gültige Buchungskreise ausblenden
            Set<String> validBuckrSet = serviceProvider.getMandantenService().getAllBuchungskreise(user, mode).stream()
                    .map(Buchungskreis::getMandant).collect(Collectors.toSet());
            result.removeIf(m -> !validBuckrSet.contains(m.getMandant()));
        } else if (ManBuckrMode.ADMIN_MIT_EREIGNISPROTOKOLL == mode) {
            // für das Ereignisprotokoll gibt es einen Mandantseintrag "Alle" mit der
            // Mandantennummer ""
            if (hasGlobal) {
                // The "Alle Mandanten" entry has an empty Mandant name and no id, and it is added
                // only when global access exists.
                Mandant alleMandanten = new Mandant();
                alleMandanten.setMandant("");
                alleMandanten.setBezeichnung("Alle Mandanten");
                result.add(alleMandanten);
            }
        }

        return result;
    }

    @Cacheable
    @WebCacheMethod
    @Override
    public List<Buchungskreis> getAllBuchungskreise(User user, ManBuckrMode mode) throws ServiceException {
        // Reads every Buchungskreis row and keys the compact Buchungskreis permissions as
        // "mandant|buckr" in the same way as getAllMandanten.
        List<Buchungskreis> result = SQLHelper.selectAll(getSql(), Buchungskreis.class);
        // für Offline-Updates Buchungskreis "0000" ausblenden, der nur für die
        // Parametervererbung benötigt wird
        Map<String, Permission> permMap = serviceProvider.getUserService()
                .getAllCompactBuckrPermissions(user, user, mode).stream()
                .collect(Collectors.toMap(p -> p.getMandant() + "|" + p.getBuckr(), p -> p, (u, v) -> v, TreeMap::new));

        result.removeIf(b -> {
            // Unlike the Mandant list, there is no fallback to a global permission here. A
            // Buchungskreis stays only if an entry for exactly its "mandant|buckr" key exists with
            // a nonzero flag, and "0000" is removed in SYNC mode.
            if (ManBuckrMode.SYNC == mode && b.getBuckr().equals("0000"))
                return true;
            Permission p = permMap.get(b.getMandant() + "|" + b.getBuckr());
            return p == null ? true
                    : p.getP_online() + p.getP_offline() + p.getP_config() + p.getP_anl() + p.getP_admin() == 0;
        });
        if (ManBuckrMode.ADMIN_MIT_EREIGNISPROTOKOLL == mode) {
            // für das Ereignisprotokoll gibt es Mandanteneinträge "Alle Buchungskreise"
            // mit der Buchungskreisummer ""
            serviceProvider.getMandantenService().getAllMandanten(user, mode).forEach(m -> {
                // Adds one pseudo entry per listed Mandant. If getAllMandanten returned the "Alle
                // Mandanten" entry, this also yields an entry whose Mandant and Buchungskreis are
                // both "".
                Buchungskreis alleBuckr = new Buchungskreis();
                alleBuckr.setMandant(m.getMandant());
                alleBuckr.setBuckr("");
                alleBuckr.setBezeichnung("Alle Buchungskreise");
                result.add(alleBuckr);
            });
        }
        return result;
    }

    /**
     * Liefert alle Buchungskreise mit den Parametern aus dem "0000" - Buchungskreis
     *
     * @throws ServiceException
     */
    @Cacheable
    @Override
    public List<Buchungskreis> getAllBuchungskreiseWithParams(User user, ManBuckrMode mode) throws ServiceException {
        // Rows are visited in TreeMap order of "mandant|buckr". bk0000 keeps the most recently
        // visited "0000" row, and each later non-"0000" row is replaced by
        // Methods.mergeBuckr(bk0000, row). Example: "A|0000" then "A|0001" gives A's 0000 row
        // unchanged plus A/0001 merged with it. Rows visited before any "0000" row are added
        // unmerged.
        List<Buchungskreis> result = new ArrayList<>();
        // nicht aus dem Cache holen, da mergeBuckr destruktiv ist.
        Map<String, Buchungskreis> bkMap = SQLHelper.selectAll(getSql(), Buchungskreis.class).stream()
                .collect(Collectors.toMap(bk -> bk.getMandant() + "|" + bk.getBuckr(), bk -> bk, (u, v) -> v, TreeMap::new));
        Buchungskreis bk0000 = null;
        for (Buchungskreis bk : bkMap.values()) {
            if (bk.getBuckr().equals("0000")) {
                bk0000 = bk;
                result.add(bk);
            } else if (bk0000 != null) {
                result.add(Methods.mergeBuckr(bk0000, bk));
            } else {
                result.add(bk);
            }
        }

        // für Offline-Updates Buchungskreis "0000" ausblenden, der nur für die
        // Parametervererbung benötigt wird
        Map<String, Permission> permMap = serviceProvider.getUserService()
                .getAllCompactBuckrPermissions(user, user, mode).stream()
                .collect(Collectors.toMap(p -> p.getMandant() + "|" + p.getBuckr(), p -> p, (u, v) -> v, TreeMap::new));

        // The same permission filter as in getAllBuchungskreise runs after merging, so merged rows
        // without a matching permission are dropped as well.
        result.removeIf(b -> {
            if (ManBuckrMode.SYNC == mode && b.getBuckr().equals("0000"))
                return true;
            Permission p = permMap.get(b.getMandant() + "|" + b.getBuckr());
            return p == null ? true
                    : p.getP_online() + p.getP_offline() + p.getP_config() + p.getP_anl() + p.getP_admin() == 0;
        });
        return result;
    }

    @Cacheable
    @Override
    public List<Buchungskreis> getAllBuchungskreisePerMandant(User user, Mandant mandant, ManBuckrMode mode) throws ServiceException {
        // Filters in place by exact equality of the Mandant name, so mandant must not be null.
        List<Buchungskreis> result = getAllBuchungskreise(user, mode);
        result.removeIf(b -> !b.getMandant().equals(mandant.getMandant()));
        return result;
    }

    @Cacheable
    @Override
    public Buchungskreis getBuchungskreisParams(User user, Buchungskreis buckr) throws ServiceException {
        // Both rows are fetched by name in the same Mandant and then merged, and only the Mandant
        // and Buchungskreis codes of the argument are used. For "0000" itself, both lookups return
        // that same row.
        return Methods.mergeBuckr(getBuchungskreis(user, buckr.getMandant(), "0000"),
                getBuchungskreis(user, buckr.getMandant(), buckr.getBuckr()));
    }



    /**
     * Speichert einen bestehenden oder neuen Mandanten.
     *
     * @param mandant
     * @return der gespeicherte Mandant
     */
    @Transactional
    @CacheEvict(cacheNames = { "MANDANTEN", "BENUTZER", "LIZENZ" }, allEntries = true)
    @OldCacheEvict
    @Override
    public Mandant saveMandant(User user, Mandant mandant) throws ServiceException {
        // Creating a Mandant (id null) needs the general right to manage Mandanten. Every save
        // also needs the right for this particular Mandant. Both checks run on the caller's object
        // before it is cloned.
        if (mandant.getId() == null && !serviceProvider.getBerechtigungsService().darfMandantenVerwalten(user))
            throw new ServiceValidationException("Keine Berechtigung zum Anlegen des Mandanten.");
        if (!serviceProvider.getBerechtigungsService().darfMandantVerwalten(user, mandant))
            throw new ServiceValidationException("Keine Berechtigung zum Ändern des Mandanten.");

        // mit einer Kopie arbeiten, das übergebene Objekt bleibt unverändert
        mandant = PojoHelper.createPojoClone(mandant);
        // A null description becomes "" before validation and storage, so the stored value is
        // never null from this path.
        if (mandant.getBeschreibung() == null)
            mandant.setBeschreibung("");

        // Requires a non-empty Mandant name and Bezeichnung, and throws before any database
        // access.
        validateMandant(mandant, ValidateMode.SAVE);
        // neu?
        if (mandant.getId() == null) {
            // The insert and the seeding of the "0000" Buchungskreis share one try block, so a
            // duplicate key from either is reported as an existing Mandant. Other SQL errors are
            // rethrown unchanged.
            try {
                SQLHelper.insert(getSql(), mandant);
                // Defaultwerte setzen
                initBK0000(user, mandant);
            } catch (SQLRuntimeException e) {
                if (getSql().isDuplicateKey(e)) {
                    throw new ServiceValidationException("Mandant \"" + mandant.getMandant() + "\" bereits vorhanden.",
                            "mandant");
                }
                // unbekannte Fehler
                throw e;
            }
            serviceProvider.getJournalService().log("MANPUT", "IWRT", user, null, mandant, 0, "Mandant \"" + mandant.getMandant() + "\" hinzugefügt.");
        } else {
            // update
            Mandant oldMandant = SQLHelper.selectSearchKey(getSql(), mandant, "SKEY_MANDANT");
            // Updates find the row by Mandant name through SKEY_MANDANT, not by id; the id only
            // decides between insert and update. A missing row or an update of zero rows is
            // reported against field "mandant".
            if (oldMandant == null || SQLHelper.updateSearchKey(getSql(), mandant, "SKEY_MANDANT") == 0)
                throw new ServiceValidationException("Mandant \"" + mandant.getMandant() + "\" nicht gefunden.",
                        "mandant");
            serviceProvider.getJournalService().log("MANPUT", "IUPD", user, oldMandant, mandant, 0, "Mandant \"" + mandant.getMandant() + "\" geändert.");
        }

        return mandant;
    }

    /**
     * Löscht einen Mandanten.
     *
     * @param user
     * @param mandant Name des Mandanten
     * @param preserveAdminPermissions true, wenn die Adminrechte des aktuellen Benutzers bestehen bleiben sollen
     * @param logout true, wenn andere angemeldete Benutzer abgemeldet werden sollen
     * @return true, wenn alles gelöscht wurde
     */
    @Transactional
    @CacheEvict(cacheNames = { "BENUTZER", "BERECHTIGUNGEN", "LIZENZ", "MANDANTEN" }, allEntries = true)
    @OldCacheEvict
    @Override
    public Boolean deleteMandant(User user, Mandant mandant, boolean preserveAdminPermissions, boolean logout) throws ServiceException {

        // Deletion validates only that a Mandant name is present, so no Bezeichnung is needed.
        if (!serviceProvider.getBerechtigungsService().darfMandantVerwalten(user, mandant))
            throw new ServiceValidationException("Keine Berechtigung zum Löschen des Mandanten.");
        validateMandant(mandant, ValidateMode.DELETE);

        // erst mal alle bekannten Tabellen löschen
        for (String tableName : tables.keySet()) {
            // Table names come from the static map and only the Mandant value is bound as a
            // parameter. benutzer and permissions are left to the next step so that the caller's
            // own rows can survive.
            if (!tableName.equalsIgnoreCase("benutzer") && !tableName.equalsIgnoreCase("permissions")) {
                SQLHelper.executeUpdate(getSql(), "delete from " + tableName + " where mandant=?",
                        new Object[] { mandant.getMandant() });
            }
        }

        // Benutzer und Berechtigungen entfernen
        if (preserveAdminPermissions) {
            // With preserveAdminPermissions, the user and permission rows whose userid equals the
            // caller's stay in place; all other rows of the Mandant go.
            SQLHelper.executeUpdate(getSql(), "delete from benutzer where mandant=? and userid<>?", new Object[] {
                    mandant.getMandant(), user.getUserid() });
            SQLHelper.executeUpdate(getSql(), "delete from permissions where mandant=? and userid<>?", new Object[] {
                    mandant.getMandant(), user.getUserid() });
        } else {
            SQLHelper.executeUpdate(getSql(), "delete from benutzer where mandant=?",
                    new Object[] { mandant.getMandant() });
            SQLHelper.executeUpdate(getSql(), "delete from permissions where mandant=? ",
                    new Object[] { mandant.getMandant() });
        }
        // Clients über Löschung informieren
        if (logout) {
            // Null for the first two arguments broadcasts the LOGOUT message to everyone connected
            // to this Mandant, not to one user.
            kaiSSEPublisher.publishEvent(null, null, mandant.getMandant(),
                    "MESSAGE", "LOGOUT",
                    "Mandant " + mandant.getMandant() + " wurde gelöscht.");
        }
        serviceProvider.getJournalService().log("MANPUT", "IDEL", null, null, user, null, mandant, 0, "Mandant \"" + mandant.getMandant() + "\" gelöscht.");
        // Returns true whenever no exception occurred, even if no table held rows for the Mandant.
        return true;
    }

    /**
     * Speichert einen bestehenden oder neuen Buchungskreis.
     *
     * @param user
     * @return der gespeicherte Buchungskreis
     */
    @Transactional
    @CacheEvict(cacheNames = { "MANDANTEN", "BENUTZER", "ANLAGENTABLEAU", "CONNECTION" }, allEntries = true)
    @OldCacheEvict
    @Override
    public Buchungskreis saveBuchungskreis(User user, Buchungskreis buckr) throws ServiceException {
        // Only the general right to manage Buchungskreise is checked; there is no check for the
        // specific Mandant.
        if (!serviceProvider.getBerechtigungsService().darfBuchungskreiseVerwalten(user))
            throw new ServiceValidationException("Keine Berechtigung zur Verwaltung von Buchungskreisen.");
        // mit einer Kopie arbeiten, das übergebene Objekt bleibt unverändert
        buckr = PojoHelper.createPojoClone(buckr);

        // In SAVE mode validation may set autoinvnum and invnummervorb on the clone, and the
        // stored and returned values reflect those changes.
        validateBuckr(buckr, ValidateMode.SAVE);
        // neu?
        if (buckr.getId() == null) {
            // prüfen, ob gleicher Buchungskreis vorhanden
            try {
                // Insert conflicts are found through the duplicate-key error, not by a prior
                // select, and the error marks both "mandant" and "buckr" fields.
                SQLHelper.insert(getSql(), buckr);
            } catch (SQLRuntimeException e) {
                if (getSql().isDuplicateKey(e)) {
                    throw new ServiceValidationException(
                            "Buchungskreis \"" + buckr.getMandant() + "/" + buckr.getBuckr() + "\" bereits vorhanden.",
                            "mandant", "buckr");
                }
                // unbekannte Fehler
                throw e;
            }
            serviceProvider.getJournalService().log("MANPUT", "IUPD", user, null, buckr, 0,
                    "Buchungskreis \"" + buckr.getBuckr() + "\" hinzugefügt.");
        } else {
            // update
            Buchungskreis oldBuckr = SQLHelper.selectSearchKey(getSql(), buckr, "SKEY_MANDANT_BUCKR");
            // The update is keyed by Mandant plus Buchungskreis code through SKEY_MANDANT_BUCKR.
            // If either the old row or the update is missing, the save fails with "nicht
            // gefunden".
            if (oldBuckr == null || SQLHelper.updateSearchKey(getSql(), buckr, "SKEY_MANDANT_BUCKR") == 0)
                throw new ServiceValidationException("Buchungskreis \"" + buckr.getMandant() + "/" + buckr.getBuckr()
                        + "\" nicht gefunden.", "mandant", "buckr");
            serviceProvider.getJournalService().log("MANPUT", "IUPD", user, oldBuckr, buckr, 0,
                    "Buchungskreis \"" + buckr.getBuckr() + "\" geändert.");
        }

        return buckr;
    }

    /**
     * Löscht einen Buchungskreis.
     *
     * @param user
     * @param buckr
     * @return true, wenn alles gelöscht wurde
     */
    @Transactional
    @CacheEvict(cacheNames = { "BENUTZER", "BERECHTIGUNGEN", "LIZENZ", "MANDANTEN", "ANLAGENTABLEAU",
            "CONNECTION" }, allEntries = true)
    @OldCacheEvict
    @Override
    public Boolean deleteBuchungskreis(User user, Buchungskreis buckr) throws ServiceException {
        // validateBuckr in DELETE mode also rejects Buchungskreis "0000".
        if (!serviceProvider.getBerechtigungsService().darfBuchungskreiseVerwalten(user))
            throw new ServiceValidationException("Keine Berechtigung zur Verwaltung von Buchungskreisen.");
        validateBuckr(buckr, ValidateMode.DELETE);

        try {
            // Prüfen, ob Inventare vorhanden sind
            // die Vorlagen-Inventare als Sonderfall ignorieren
            String[] templateRange = Methods.getTemplateRange();
            // Counts inventar rows of this Buchungskreis whose number lies outside the inclusive
            // template range from Methods.getTemplateRange(). Template rows do not block deletion,
            // but the later loop over tables still removes them along with the rest of inventar.
            ResultSet rs = getSql().executeQuery(
                    "select count(*) from inventar where mandant=? and haushalt=? and not (nummer>=? and nummer<=?)",
                    new Object[] { buckr.getMandant(), buckr.getBuckr(), templateRange[0], templateRange[1] });
            try {
                // Example messages: a count of 1 gives "existiert noch 1 Inventargut.", and 3
                // gives "existieren noch 3 Inventargüter.".
                if (rs.next()) {
                    int count = rs.getInt(1);
                    if (count > 0)
                        throw new ServiceException("Für den Buchungskreis " + buckr.getBuckr() + (count == 1
                                ? " existiert noch " + count + " Inventargut."
                                : " existieren noch " + count + " Inventargüter."));
                }
            } finally {
                // Runs even when the count check throws, so the ResultSet is always released.
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            // SQL and parse failures from the count are wrapped in a ServiceException pointing at
            // field "buckr".
            throw new ServiceException(e, "buckr");
        }

        // Dependent rows are removed only when the Buchungskreis row itself was deleted; otherwise
        // the method returns false and changes nothing else.
        if (SQLHelper.deleteSearchKey(getSql(), buckr, "SKEY_MANDANT_BUCKR") > 0) {
            // alle zugehörigen Daten entfernen
            for (Map.Entry<String,String[]> entry : tables.entrySet()) {
                String[] keyNames = entry.getValue();
                // Entries with one key column would delete across the whole Mandant, so only
                // entries with two columns are used, matched on both Mandant and Buchungskreis
                // code.
                if (keyNames.length == 2) {
                    SQLHelper.executeUpdate(getSql(), "delete from " + entry.getKey() + " where " + keyNames[0]
                            + "=? and " + keyNames[1] + "=?", new Object[] { buckr.getMandant(), buckr.getBuckr() });
                }
            }
            serviceProvider.getJournalService().log("MANPUT", "IDEL", buckr.getMandant(), null, user, null,
                    buckr, 0, "Buchungskreis \"" + buckr.getBuckr() + "\" gelöscht.");
            return true;
        }
        return false;
    }

    /**
     * Methode zum Validieren von Daten, bei denen, die Reihenfolge der Ereignisse eine Rolle spielt.
     * Nur Pojo-Attribute verwenden, deren Inhalt von den Daten im Eingabeformular gesetzt werden!!!
     *
     * @param mandant
     * @param mode
     * @throws ServiceException
     */
    private void validateMandant(Mandant mandant, ValidateMode mode) throws ServiceException {
        // An empty Mandant name fails in every mode. Bezeichnung is required for everything except
        // DELETE.
        if (mandant.getMandant() == null || mandant.getMandant().isEmpty())
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        if (mode != ValidateMode.DELETE) {
            if (mandant.getBezeichnung() == null || mandant.getBezeichnung().isEmpty())
                throw new ServiceValidationException("Bezeichnung erforderlich.", "bezeichnung");
        }
    }

    /**
     * Methode zum Validieren von Daten, bei denen, die Reihenfolge der Ereignisse eine Rolle spielt.
     * Nur Pojo-Attribute verwenden, deren Inhalt von den Daten im Eingabeformular gesetzt werden!!!
     *
     * @param buckr
     * @param mode
     * @throws ServiceException
     */
    private void validateBuckr(Buchungskreis buckr, ValidateMode mode) throws ServiceException {
        // The Mandant and Buchungskreis codes are required in every mode. Bezeichnung and the
        // number format class are required except on DELETE.
        if (buckr.getMandant() == null || buckr.getMandant().isEmpty())
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        if (buckr.getBuckr() == null || buckr.getBuckr().isEmpty())
            throw new ServiceValidationException("Buchungskreis erforderlich.", "buckr");
        if (mode != ValidateMode.DELETE) {
            if (buckr.getBezeichnung() == null || buckr.getBezeichnung().isEmpty())
                throw new ServiceValidationException("Bezeichnung erforderlich.", "bezeichnung");
            if (buckr.getInvnumformatclass() == null || buckr.getInvnumformatclass().isEmpty())
                throw new ServiceValidationException("Inventarnummern-Format erforderlich.", "invnumformatclass");
        }
        // The check order matters: autoinvnum is first forced to false when the formatter cannot
        // increment, and the next check then also clears invnummervorb. Example: a
        // non-incrementing format with autoinvnum=true ends with autoinvnum=false and
        // invnummervorb=null.
        if (mode == ValidateMode.SAVE) {
            // nur Inkrement kann auto nummerieren
            if (buckr.getInvnumformatclass() == null
                    || !InvNumFormatterFactory.getFormatterByClassName(buckr.getInvnumformatclass()).canIncrement())
                buckr.setAutoinvnum(false);

            if (buckr.getAutoinvnum() == null || !buckr.getAutoinvnum())
                buckr.setInvnummervorb(null);
        }
        // "0000" carries the parameters that other Buchungskreise inherit, so deleting it is
        // always refused.
        if (mode == ValidateMode.DELETE && buckr.getBuckr().equals("0000")) {
            throw new ServiceValidationException("Der Buchungskreis 0000 kann nicht gelöscht werden.", "buckr");
        }
    }

    /**
     * Erzeugt den Default-Haushalt 0000.
     *
     * @param mandant
     * @throws ServiceException
     */
    private void initBK0000(User user, Mandant mandant) throws ServiceException {
        // Default labels and the GenericPattern10 number format form the "0000" record of a new
        // Mandant.
        Buchungskreis bk0000 = new Buchungskreis();
        bk0000.setMandant(mandant.getMandant());
        bk0000.setBuckr("0000");
        bk0000.setBezeichnung("Zentrale Stammdaten");
        bk0000.setInvnumformatclass(GenericPattern10.class.getName());
        bk0000.setBezeichnunggebaeude("Gebäude");
        bk0000.setBezeichnunggebaeude2("Gebäude");
        bk0000.setBezeichnungetagen("Etagen");
        bk0000.setBezeichnungetage("Etage");
        bk0000.setBezeichnungraeume("Räume");
        bk0000.setBezeichnungraum("Raum");
        bk0000.setBezeichnungorgeinheiten("Org.-Einheiten");
        bk0000.setBezeichnungorgeinheit("Org.-Einheit");
        bk0000.setBezeichnungbereiche("U.-Einheiten");
        bk0000.setBezeichnungbereich("U.-Einheit");
        // The save goes through serviceProvider, so the same permission check and validation as
        // any Buchungskreis save apply. If the user may not manage Buchungskreise, creating the
        // Mandant fails. bk0000 is replaced by the saved copy that the rest of this method uses.
        bk0000 = serviceProvider.getMandantenService().saveBuchungskreis(user, bk0000);

        // Shared primary-key part that is copied into each default record below, binding them all
        // to the new Mandant and "0000".
        DtaMandantPKey dtaManPKey = new DtaMandantPKey();
        dtaManPKey.mandant.fromExternalString(bk0000.getMandant());
        dtaManPKey.haushalt.fromExternalString(bk0000.getBuckr());

        DtaMengenEinheit dtaMen = new DtaMengenEinheit();
        dtaMen.pKey.manHH.copyFrom(dtaManPKey);
        dtaMen.pKey.einheit.setContent("STK");
        dtaMen.data.bezeichnung.setContent("Stück");
        SQLHelper.executeUpdate(getSql(), "INSERT INTO mengeneinheit " + dtaMen.getInsertString(),
                new Object[] { dtaMen });

        // Each row of Const.RUBRIKEN provides code, name, visibility and position in columns 1 to
        // 4. The casts require String, String, String and Integer there, or a ClassCastException
        // ends the save.
        for (int i = 0; i < Const.RUBRIKEN.length; i++) {
            DtaRubrik dtaRubrik = new DtaRubrik();
            dtaRubrik.pKey.manHH.copyFrom(dtaManPKey);
            dtaRubrik.pKey.rubrik.setContent((String) Const.RUBRIKEN[i][1]);
            dtaRubrik.data.bezeichnung.setContent((String) Const.RUBRIKEN[i][2]);
            dtaRubrik.data.fsichtbar.setContent((String) Const.RUBRIKEN[i][3]);
            dtaRubrik.data.pos.setContent((Integer) Const.RUBRIKEN[i][4]);

            SQLHelper.executeUpdate(getSql(), "INSERT INTO rubrik " + dtaRubrik.getInsertString(),
                    new Object[] { dtaRubrik });
        }

        // Etikettendefinitionen kopieren
        SQLHelper.batchInsert(getSql(), serviceProvider.getEtikettenService()
                .getAllEtikettenTypen(user, null, false, BarcodeMode.ALL).stream().map(v -> {
                    // The label types, layouts and positions returned for a null Mandant are
                    // re-stamped in place with the new Mandant's name before the batch insert, so
                    // the new Mandant gets its own rows.
                    v.setMandant(mandant.getMandant());
                    return v;
                }).toList());
        SQLHelper.batchInsert(getSql(), serviceProvider.getEtikettenService()
                .getAllEtikettenLayouts(user, null, false, BarcodeMode.ALL).stream().map(v -> {
                    v.setMandant(mandant.getMandant());
                    return v;
                }).toList());
        SQLHelper.batchInsert(getSql(), serviceProvider.getEtikettenService()
                .getAllEtikettenPositionen(user, null, false).stream().map(v -> {
                    v.setMandant(mandant.getMandant());
                    return v;
                }).toList());

        // default layouts erzeugen
        DtaLayoutDef dtaLayoutDef = new DtaLayoutDef();
        // One DtaLayoutDef object serves all three default layouts. level0, level7 and hisFelder1
        // are set once and shared, and each insert only overwrites layout key, name and levels 1
        // to 3.
        dtaLayoutDef.pKey.manHH.copyFrom(dtaManPKey);
        dtaLayoutDef.data.level0.setContent(InventarSeite.class.getSimpleName());
        dtaLayoutDef.data.level7.setContent(InventarNrGesamt.class.getSimpleName());
        dtaLayoutDef.data.hisFelder1.setContent("HAUSHALT;NUMMER;TYP;ORGANISATION;STANDORT;INVMUSTER;BEZEICHNUNG;BESCHREIBUNG;KZABGANG;DATUMZUGANG;DATUMABGANG;MENGE;EINHEIT;ANLKEY;NOAANLBU;ISKOPPELNUMMER;GRUNDABGANG;ABINUMMER;");
        dtaLayoutDef.pKey.layout.setContent("*MUS_ORT");
        dtaLayoutDef.data.name.setContent("Musterliste Standorte");
        dtaLayoutDef.data.level1.setContent(Gebaeude.class.getSimpleName());
        dtaLayoutDef.data.level2.setContent(Etage.class.getSimpleName());
        dtaLayoutDef.data.level3.setContent(Raum.class.getSimpleName());
        try {
            // A duplicate key skips this layout, so an existing list does not stop initialisation.
            // Any other exception is wrapped in a ServiceException.
            getSql().executeUpdate("INSERT INTO layoutdef " + dtaLayoutDef.getInsertString(),
                    new Object[] { dtaLayoutDef });
        } catch (Exception e) {
            // Überspringen, wenn die Liste bereits existiert, oder erneut werfen
            if (!getSql().isDuplicateKey(e))
                throw new ServiceException(e);
        }

        // level3 is reset to "", or the Raum level of "*MUS_ORT" would carry over into this
        // layout.
        dtaLayoutDef.pKey.layout.setContent("*MUS_ORG");
        dtaLayoutDef.data.name.setContent("Musterliste Org.-Einheiten");
        dtaLayoutDef.data.level1.setContent(Organisation.class.getSimpleName());
        dtaLayoutDef.data.level2.setContent(BereichOhneOrg.class.getSimpleName());
        dtaLayoutDef.data.level3.setContent("");
        try {
            getSql().executeUpdate("INSERT INTO layoutdef " + dtaLayoutDef.getInsertString(),
                    new Object[] { dtaLayoutDef });
        } catch (Exception e) {
            // Überspringen, wenn die Liste bereits existiert, oder erneut werfen
            if (!getSql().isDuplicateKey(e))
                throw new ServiceException(e);
        }

        dtaLayoutDef.pKey.layout.setContent("*MUS_TYP");
        dtaLayoutDef.data.name.setContent("Musterliste Inventar-Typen");
        dtaLayoutDef.data.level1.setContent(HauptTyp.class.getSimpleName());
        dtaLayoutDef.data.level2.setContent(UnterTyp.class.getSimpleName());
        dtaLayoutDef.data.level3.setContent("");
        try {
            getSql().executeUpdate("INSERT INTO layoutdef " + dtaLayoutDef.getInsertString(),
                    new Object[] { dtaLayoutDef });
        } catch (Exception e) {
            // Überspringen, wenn die Liste bereits existiert, oder erneut werfen
            if (!getSql().isDuplicateKey(e))
                throw new ServiceException(e);
        }

        // Standard-Dokumentvorlagen anlegen
        serviceProvider.getDocumentTemplateService().updateStandardDocumentTemplates(user, bk0000);
    }

    @CacheEvict(cacheNames = { "BENUTZER", "BERECHTIGUNGEN", "LIZENZ", "MANDANTEN" }, allEntries = true)
    @OldCacheEvict
    @Override
    public Mandant copyMandant(User user, Mandant sourceMandant, Mandant targetMandant, boolean deleteAnlbuVerbindung, ManCopyFlags[] copyFlags)
            throws ServiceException {
        // Copying needs only the general right to manage Mandanten. Missing names or Bezeichnung
        // raise ServiceException rather than ServiceValidationException.
        if (!serviceProvider.getBerechtigungsService().darfMandantenVerwalten(user))
            throw new ServiceValidationException("Keine Berechtigung zur Verwaltung von Mandanten.");

        if (sourceMandant == null
                || Optional.ofNullable(sourceMandant.getMandant()).orElse("").isEmpty())
            throw new ServiceException("Quell-Mandant erforderlich.");
        if (targetMandant == null
                || Optional.ofNullable(targetMandant.getMandant()).orElse("").isEmpty())
            throw new ServiceException("Neuer Mandant erforderlich.", "mandant");
        if (Optional.ofNullable(targetMandant.getBezeichnung()).orElse("").isEmpty())
            throw new ServiceException("Bezeichnung für neuen Mandanten erforderlich.", "bezeichnung");

        try {

            // mit einer Kopie arbeiten, das übergebene Objekt bleibt unverändert
            targetMandant = PojoHelper.createPojoClone(targetMandant);
            // As in saveMandant, the caller's object stays untouched and a null description
            // becomes "".
            if (targetMandant.getBeschreibung() == null)
                targetMandant.setBeschreibung("");

            // prüfen, ob Ziel-Mandant gleicher Name vorhanden
            try {
                // The target row is inserted first. A duplicate name aborts before any table is
                // copied, and nothing needs cleaning up in that case.
                SQLHelper.insert(getSql(), targetMandant);
            } catch (SQLRuntimeException e) {
                if (getSql().isDuplicateKey(e))
                    throw new ServiceValidationException(
                            "Mandant \"" + targetMandant.getMandant() + "\" bereits vorhanden.", "mandant");
                // unbekannte Fehler
                throw e;
            }
            // Buchungskreise are copied regardless of flags, since the flag-controlled tables are
            // keyed per Buchungskreis.
            copyTable(sourceMandant, targetMandant, Buchungskreis.class);
            // An EnumSet makes the membership tests simple, and repeated flags in the array have
            // no effect.
            EnumSet<ManCopyFlags> _copyFlags = EnumSet.noneOf(ManCopyFlags.class);
            Collections.addAll(_copyFlags, copyFlags);
            if (_copyFlags.contains(ManCopyFlags.INVENTUREN)) {
                copyTable(sourceMandant, targetMandant, "abibereich", new DtaAbiBereich());
                copyTable(sourceMandant, targetMandant, "abistamm", new DtaAbiStamm());
                copyTable(sourceMandant, targetMandant, "ergebnisliste", new DtaErgListe());
                copyTable(sourceMandant, targetMandant, "gangliste", new DtaGang());
                copyTable(sourceMandant, targetMandant, "inventartmp", new DtaInvTmp());
                // inventarfototmp is copied only when both INVENTUREN and FOTOS are set, while
                // inventarfoto needs FOTOS alone.
                if (_copyFlags.contains(ManCopyFlags.FOTOS))
                    copyTable(sourceMandant, targetMandant, "inventarfototmp", new DtaInvFotoTmp());
                copyTable(sourceMandant, targetMandant, "raumliste", new DtaRaumListe());
                copyTable(sourceMandant, targetMandant, "zaehlliste", new DtaZaehlListe());
            }
            if (_copyFlags.contains(ManCopyFlags.STAMMDATEN)) {
                copyTable(sourceMandant, targetMandant, "anltab", new DtaAnlTab());
                copyTable(sourceMandant, targetMandant, "anltabfields", new DtaAnlTabField());
                copyTable(sourceMandant, targetMandant, "bereich", new DtaBereich());
                copyTable(sourceMandant, targetMandant, "connections", new DtaConnection());
                copyTable(sourceMandant, targetMandant, DocumentTemplate.class);
                copyTable(sourceMandant, targetMandant, DocumentTemplateData.class);
                copyTable(sourceMandant, targetMandant, "etagen", new DtaEtage());
                copyTable(sourceMandant, targetMandant, "etilay", new DtaEtiLay());
                copyTable(sourceMandant, targetMandant, "etipos", new DtaEtiPos());
                copyTable(sourceMandant, targetMandant, "etityp", new DtaEtiTyp());
                copyTable(sourceMandant, targetMandant, "freeitemsdef", new DtaFreeItem());
                copyTable(sourceMandant, targetMandant, "gebaeude", new DtaGebaeude());
                copyTable(sourceMandant, targetMandant, "haupttypen", new DtaHType());
                copyTable(sourceMandant, targetMandant, "layoutdef", new DtaLayoutDef());
                copyTable(sourceMandant, targetMandant, "mengeneinheit", new DtaMengenEinheit());
                copyTable(sourceMandant, targetMandant, "orgeinheit", new DtaOrgEinheit());
                copyTable(sourceMandant, targetMandant, "raeume", new DtaRaum());
                copyTable(sourceMandant, targetMandant, "rubrik", new DtaRubrik());
                copyTable(sourceMandant, targetMandant, "tabellen", new DtaTabellen());
                copyTable(sourceMandant, targetMandant, "untertypen", new DtaUType());
            }
            if (_copyFlags.contains(ManCopyFlags.INVENTARE)) {
                copyTable(sourceMandant, targetMandant, "bewcolvalue", new DtaBewColValue());
                copyTable(sourceMandant, targetMandant, "bewegungen", new DtaBewegungen());

                DtaInv dtaInv = new DtaInv();
                // Clearing the column name drops fremdschluessel from the generated column and
                // select lists, as copyTable does with the mandant column. Copied inventar rows
                // therefore do not carry that value.
                dtaInv.data.fremdschluessel.setDbFieldName(null);

                copyTable(sourceMandant, targetMandant, "inventar", dtaInv);
                copyTable(sourceMandant, targetMandant, "inventarfremd", new DtaInvFremd());
                copyTable(sourceMandant, targetMandant, "stapel", new DtaStapel());
                copyTable(sourceMandant, targetMandant, "suchfelder", new DtaSuchFelder());
            }
            if (_copyFlags.contains(ManCopyFlags.HISTORIE)) {
                copyTable(sourceMandant, targetMandant, "hisdetail", new DtaHisDetail());
                copyTable(sourceMandant, targetMandant, "historie", new DtaHis());
            }
            if (_copyFlags.contains(ManCopyFlags.FOTOS)) {
                copyTable(sourceMandant, targetMandant, "inventarfoto", new DtaInvFoto());
            }
            if (_copyFlags.contains(ManCopyFlags.BENUTZER)) {
                copyTable(sourceMandant, targetMandant, User.class);
                copyTable(sourceMandant, targetMandant, Permission.class);
            }
            if (_copyFlags.contains(ManCopyFlags.EREIGNISPROTOKOLL)) {
                copyTable(sourceMandant, targetMandant, "journal", new DtaJournal());
                copyTable(sourceMandant, targetMandant, "journaldetail", new DtaJournalDetail());
            }
            // Clears the connection and table names on every Buchungskreis of the target, which
            // breaks the copy's link to the external system.
            if (deleteAnlbuVerbindung)
                getSql().executeUpdate(
                        "update buchungskreise set conname = ' ', dialogtab=' ', exporttab=' ', importtab=' ' where mandant=?",
                        new Object[] { targetMandant.getMandant() });

            // Without copied inventories the target has no abistamm rows, so every non-blank
            // abinummer in its inventar is reset.
            if (!_copyFlags.contains(ManCopyFlags.INVENTUREN))
                cleanUpInventuren(targetMandant);
            // Without copied photos, inventar gets no inventarfoto rows and inventarfototmp is
            // never copied, so every withfoto flag of the target is reset.
            if (!_copyFlags.contains(ManCopyFlags.FOTOS))
                cleanUpFotos(targetMandant);

            serviceProvider.getJournalService().log("MANPUT", "ICPY", user, 0, "Mandant \"" + sourceMandant.getMandant()
                    + "\" nach \"" + targetMandant.getMandant() + "\" kopiert.");
        } catch (SQLException | ParseException e) {
            // keine Transaktion, daher den Ziel-Mandanten wieder entfernen
            try {
                // Only SQLException and ParseException reach this point. The partly copied target
                // is deleted, admin rows of the caller are kept, and its users are logged out. A
                // failure of that delete is only logged, and the original error is still thrown as
                // DatabaseException.
                deleteMandant(user, targetMandant, true, true);
            } catch (ServiceException ex) {
                B2Protocol.getInstance().error(ex);
            }
            throw new DatabaseException(e);
        }
        return targetMandant;
    }

    private void copyTable(Mandant sourceMandant, Mandant targetMandant, Class<?> pojoClass) throws SQLException, ParseException, DatabaseException {
        // A class without a table name copies nothing.
        String tableName = SQLHelper.getTableName(pojoClass);
        if (tableName != null) {
            String insertString = SQLHelper.getInsertString(pojoClass, false);
            // Keeps only the column list of the generated insert statement, cutting it off at "
            // values(".
            insertString = insertString.substring(0, insertString.indexOf(" values("));
            String selectString = SQLHelper.createSelectString(tableName, pojoClass, false);
            // Everything up to the first comma of the generated select list becomes the quoted
            // target name, so the first column of that list must be the mandant column. Example:
            // "mandant, buckr, bezeichnung" for target O'K becomes "'O''K' , buckr, bezeichnung";
            // doubling the quote keeps the literal intact.
            selectString = "'" + targetMandant.getMandant().replace("'", "''") + "' "
                    + selectString.substring(selectString.indexOf(","));

            getSql().executeUpdate(
                    "insert into " + tableName + " " + insertString + " select " + selectString + " from " + tableName
                            + " where mandant=?",
                    new Object[] { sourceMandant.getMandant() });
        }

    }

    private void copyTable(Mandant sourceMandant, Mandant targetMandant, String tableName, B3DataGroupItem grp)
            throws SQLException, ParseException, DatabaseException {
        // A group without a "mandant" item is silently skipped, and no rows are copied.
        B2DataElementItem item = grp.deepSearchItemByName("mandant");
        if (item != null) {
            // This changes the passed group object, which is why each copyTable call in
            // copyMandant gets a new Dta instance.
            item.setDbFieldName(null);
            String values = grp.getInsertString().toString();
            // With the mandant column name cleared, the generated list omits it. The leading "("
            // is cut off and "(mandant, " prepended, so "(haushalt, nummer) values(?,?)" becomes
            // "(mandant, haushalt, nummer)".
            values = "(mandant, " + values.substring(1, values.indexOf(" values("));

            // The quoted target name takes the place of mandant in front of the group's select
            // list, which matches the column order built above.
            getSql().executeUpdate("insert into " + tableName + " " + values + " select '" + targetMandant.getMandant().replace("'", "''")
                    + "'," + grp.getSelectString() + " from " + tableName + " where mandant=?",
                    new Object[] { sourceMandant.getMandant() });
        }
    }

    // Resets abinummer to a blank on inventar rows of this Mandant whose inventory number has no
    // abistamm row with the same Mandant and Buchungskreis.
    private void cleanUpInventuren(Mandant mandant) throws SQLException, ParseException, DatabaseException {
        // Alle Inventare ohne existierende Inventur auf Abi=" " setzen
        int count = getSql().executeUpdate(
                "update inventar set abinummer=' ' where mandant=? and abinummer<>' ' and not exists (select 1 from abistamm a where a.mandant=inventar.mandant and a.haushalt=inventar.haushalt and a.abinummer=inventar.abinummer)",
                new Object[] { mandant.getMandant() });
        // Only a nonzero count is written to the protocol, at severe level.
        if (count > 0)
            B2Protocol.getInstance().severe(count + " Inventare freigegeben");

    }

    // inventar is checked against inventarfoto, while inventartmp and zaehlliste are checked
    // against inventarfototmp. Matching is by Mandant, Buchungskreis and number.
    private void cleanUpFotos(Mandant mandant) throws SQLException, ParseException, DatabaseException {
        // Alle Inventare ohne Foto
        getSql().executeUpdate(
                "update inventar set withfoto=' ' where mandant=? and not exists (select 1 from inventarfoto f where f.mandant=inventar.mandant  and f.haushalt=inventar.haushalt and f.nummer=inventar.nummer)",
                new Object[] { mandant.getMandant() });
        getSql().executeUpdate(
                "update inventartmp set withfoto=' ' where mandant=? and not exists (select 1 from inventarfototmp f where f.mandant=inventartmp.mandant  and f.haushalt=inventartmp.haushalt and f.nummer=inventartmp.nummer)",
                new Object[] { mandant.getMandant() });
        getSql().executeUpdate(
                "update zaehlliste set withfoto=' ' where mandant=? and not exists (select 1 from inventarfototmp f where f.mandant=zaehlliste.mandant  and f.haushalt=zaehlliste.haushalt and f.nummer=zaehlliste.nummer)",
                new Object[] { mandant.getMandant() });
    }



    @CacheEvict(allEntries = true)
    @Transactional
    @OldCacheEvict
    @Override
    public Mandant setSperre(User user, Mandant mandant, String sperrText) throws ServiceException {
        // A global admin passes without the per-Mandant right. The result is reused below to
        // decide who may replace or lift a lock.
        boolean isGlobalAdmin = serviceProvider.getBerechtigungsService().isGlobalAdmin(user);
        if (!isGlobalAdmin && !serviceProvider.getBerechtigungsService().darfMandantVerwalten(user, mandant)) {
            throw new ServiceException("Keine Berechtigung zum Sperren oder Entsperren des Mandanten.");
        }
        // The Mandant is reloaded by id so the lock fields come from stored data and not from the
        // caller's object.
        mandant = getMandantById(user, mandant.getId());

        // Null and "" count as equal. Requesting the current text, for example clearing an
        // unlocked Mandant, returns null and writes nothing.
        if (Optional.ofNullable(mandant.getSperrtext()).orElse("").equals(Optional.ofNullable(sperrText).orElse("")))
            return null;

        // Non-blank text locks, and null or blank text unlocks.
        if (sperrText != null && !sperrText.isBlank()) {
            // An existing lock can only be overwritten by its holder when that holder is also a
            // global admin; in every other case it throws.
            if (!Optional.ofNullable(mandant.getSperruser()).orElse("").isEmpty()
                    && !(isGlobalAdmin && user.getUserid().equals(mandant.getSperruser()))) {
                throw new ServiceException("Mandant " + mandant.getMandant() + " ist bereits durch Benutzer "
                        + mandant.getSperruser() + " gesperrt.");
            }
            mandant.setSperruser(user.getUserid());
            mandant.setSperrtext(sperrText);
            mandant = saveMandant(user, mandant);
            serviceProvider.getJournalService().log("MANSPR", "MSPE", mandant.getMandant(), null, user, null, null, 0,
                    "Mandant gesperrt.");

            // Client über Sperre informieren
            kaiSSEPublisher.publishEvent(null, user.getId(), mandant.getMandant(),
                    "MESSAGE", "LOCKED", sperrText);
        } else {
            // Unlocking is allowed for a global admin or for the user who holds the lock, and
            // saveMandant stores the cleared fields.
            if (isGlobalAdmin || user.getUserid().equals(mandant.getSperruser())) {
                mandant.setSperruser(null);
                mandant.setSperrtext(null);
                mandant = saveMandant(user, mandant);
                serviceProvider.getJournalService().log("MANSPR", "MESP", mandant.getMandant(), null, user, null, null, 0,
                        "Mandant freigegeben.");
            } else {
                throw new ServiceException("Mandant " + mandant.getMandant() + " wurde durch Benutzer " + mandant.getSperruser() + " gesperrt.");
            }
        }
        return mandant;
    }

    @Override
    @Cacheable
    @WebCacheMethod
    public Integer getMandantCount(User user, Mandant mandant) throws ServiceException {
        // Delegates to the inherited countPojos with both the Mandant and Buchungskreis classes.
        // The cached result is keyed by user and Mandant.
        return countPojos(mandant, Mandant.class, Buchungskreis.class);
    }
}
