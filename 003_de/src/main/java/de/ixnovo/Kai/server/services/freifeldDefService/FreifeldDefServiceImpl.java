/*
 * Manages free-field definitions (FreifeldDef) per Mandant and Buchungskreis: cached reads,
 * validation, single and batch saves, deletes, and building Freifeld lists paired with their
 * Rubrik. A save runs cleanUpFreifeldDef, then validateFreifeldDef, then an insert or primary-key
 * update, then copies data-type settings onto same-named definitions that validation returned, and
 * finally writes a journal entry. A delete validates, removes one row or all same-named rows, and
 * journals. The three write methods evict all entries of the FREIFELDDEF cache. Formula checks run
 * FormelParserNG over a name-keyed map of fields, so a change is judged against the whole set of
 * definitions.
 */
package de.ixnovo.Kai.server.services.freifeldDefService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.freeItems.FormelFunctionsNG;
import de.ixnovo.Kai.freeItems.FormelParserNG;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreifeldException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.annotations.OldCacheEvict;
import de.ixnovo.Kai.shared.comparator.FreifeldDefComparator;
import de.ixnovo.Kai.shared.enumeration.ImportMode;
import de.ixnovo.Kai.shared.enumeration.ValidateMode;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Implementierung des FreifeldDefService.
 */
@Service
@Primary
@CacheConfig(cacheNames = "FREIFELDDEF")
public class FreifeldDefServiceImpl extends AbstractKaiServiceImpl implements FreifeldDefService {
    /**
     * Cached in FREIFELDDEF; no key is given, so the cache key is built from both parameters,
     * loginUser included.
     */
    @Override

    @Cacheable
    public FreifeldDef getFreifeldDefById(User loginUser, Long id) throws ServiceException {
        return getPojoById(id, FreifeldDef.class);
    }

    /**
     * Looks up one stored definition through the search key SKEY_MANDANT_BUCKR_HT_UT_NAME, taking
     * the key values from the passed pojo; saveFreifeldDefList treats a null result as "not stored
     * yet".
     */
    @Override

    @Cacheable
    public FreifeldDef getFreifeldDef(User loginUser, FreifeldDef freifeldDef) throws ServiceException {
        return SQLHelper.selectSearchKey(getSql(), freifeldDef, "SKEY_MANDANT_BUCKR_HT_UT_NAME");
    }

    /**
     * All definitions of the Buchungskreis, cached in FREIFELDDEF and marked for the web cache
     * with buckr as its parameter; extended is handed to getAllPojos unchanged.
     */
    @Override
    @Cacheable
    @WebCacheMethod
    public List<FreifeldDef> getAllFreifeldDef(User loginUser, @WebCacheParam Buchungskreis buckr, boolean extended) throws ServiceException {
        return getAllPojos(buckr, FreifeldDef.class, extended);
    }

    /**
     * Returns one definition per name for the given type pair, choosing the most specific
     * candidate, ordered by name because the values come from a TreeMap. It relies on haupttyp and
     * untertyp not being null, which saveFreifeldDef ensures by storing "" instead.
     */
    @Override
    @Cacheable
    public List<FreifeldDef> getAllFreifeldDef(User loginUser, Buchungskreis buckr, HauptTyp ht, UnterTyp ut, boolean extended) throws ServiceException {
        // A definition passes when no ht is given, when its haupttyp is empty, or when its
        // haupttyp equals ht and its untertyp is empty, equal to ut, or ut is null. Because &&
        // binds tighter than ||, the untertyp test applies only in that last case. Example: ht
        // "A", ut "B" keeps ("", ""), ("A", "") and ("A", "B") but drops ("A", "C") and ("D", "").
        Map<String, FreifeldDef> fdMap = getAllPojos(buckr, FreifeldDef.class, extended).stream()
                .filter(e -> ht == null || e.getHaupttyp().isEmpty() || ht.getHaupttyp().equals(e.getHaupttyp()) && (ut == null || e.getUntertyp().isEmpty() || ut.getUntertyp().equals(e.getUntertyp())))
                .collect(Collectors.toMap(k -> k.getName(), v -> v, (k1, k2) -> {
                    // Merge for two definitions with the same name: one with a haupttyp beats one
                    // without. Example: k1 ("", "") and k2 ("A", "") yields k2; k1 ("A", "") and
                    // k2 ("", "") keeps k1, because only an empty k1 is tested.
                    if (!k1.getHaupttyp().equals(k2.getHaupttyp()) && k1.getHaupttyp().isEmpty())
                        return k2;
                    // With equal haupttyp, a k2 carrying an untertyp replaces a k1 without one;
                    // e.g. k1 ("A", "") and k2 ("A", "B") yields k2.
                    if (!k1.getUntertyp().equals(k2.getUntertyp()) && k1.getUntertyp().isEmpty())
                        return k2;
                    // Otherwise the first one encountered wins, so for two equally specific
                    // entries the result depends on the order returned by getAllPojos.
                    return k1;
                }, TreeMap::new));
        return new ArrayList<>(fdMap.values());
    }

    /**
     * Checks all formulas of the Buchungskreis as they would stand after an import in the given
     * mode, turning a FreifeldException into a ServiceValidationException on "formel". Each
     * Freifeld for the check is built with a null Rubrik.
     */
    @Override
    public void checkFreifeldDef(User loginUser, Buchungskreis buckr, ImportMode mode, List<FreifeldDef> ffdList) throws ServiceException {
        try {
            // Duplicates are decided by FreifeldDefComparator, not by equals. TreeSet.addAll keeps
            // an element already present, so for entries the comparator sees as equal, the
            // collection added first wins.
            Set<FreifeldDef> ffdOrigList = new TreeSet<>(FreifeldDefComparator.getInstance());
            if (mode == ImportMode.DELETE) {
                // Bei Importmodus DELETE brauchen wir die bereits bestehenden Freifelder außer den zu löschenden hier in Liste
                ffdOrigList.addAll(serviceProvider.getFreifeldDefService().getAllFreifeldDef(loginUser, buckr, true));
                // For DELETE the set starts with the stored definitions and the entries to be
                // deleted are taken out, leaving the state after the deletion.
                ffdOrigList.removeAll(ffdList);
            } else {
                // Bei allen anderen Modi brauchen wir die zu importierenden und die originalen Freifelder in der Liste.
                ffdOrigList.addAll(ffdList);
                // ffdList goes in before the stored list, so an imported definition takes
                // precedence over a stored one the comparator treats as equal.
                ffdOrigList.addAll(serviceProvider.getFreifeldDefService().getAllFreifeldDef(loginUser, buckr, true));
            }
            // When nothing is left, for example after a DELETE import that removes every stored
            // definition, the parser is not called.
            if (!ffdOrigList.isEmpty()) {
                // Keyed by name; if several definitions share a name, e.g. for different types,
                // the last one in comparator order is kept.
                Map<String, Freifeld> ffMap = ffdOrigList.stream()
                        .collect(Collectors.toMap(k -> k.getName(), v -> new Freifeld(v, null), (k1, k2) -> k2, TreeMap::new));
                FormelParserNG.checkFormel(null, ffMap, null, new FormelFunctionsNG(serviceProvider, loginUser, buckr));
            }
        } catch (FreifeldException e) {
            throw new ServiceValidationException(e.getMessage(), e, "formel");
        }
    }

    /**
     * Validates and stores one definition and returns the value produced by cleanUpFreifeldDef,
     * which is what gets written. checkFormel decides whether validateFreifeldDef parses the
     * formula; saveFreifeldDefList passes false and checks all formulas once at the end.
     */
    @Override

    @Transactional

    @CacheEvict(allEntries = true)
    @OldCacheEvict
    public FreifeldDef saveFreifeldDef(User loginUser, FreifeldDef freifeldDef, boolean checkFormel) throws ServiceException {
        // Cleanup runs before validation, so the checks see normalized values, e.g. a Pflichtfeld
        // above 1 already reset to 0 for anything but a Text field of Kategorie Formel.
        freifeldDef = cleanUpFreifeldDef(freifeldDef);

        // dupList holds stored same-named definitions in an overlapping Buchungskreis whose
        // data-type settings differ; for a new definition a non-empty list already made validation
        // throw, so entries here only arise for updates.
        List<FreifeldDef> dupList = validateFreifeldDef(loginUser, freifeldDef, ValidateMode.SAVE, checkFormel);

        FreifeldDef oldFreifeldDef = null;
        // An update needs the stored row both to prove it exists and as the before-image for the
        // journal entry; an unknown id is reported on the name field.
        if (freifeldDef.getId() != null) {
            oldFreifeldDef = serviceProvider.getFreifeldDefService().getFreifeldDefById(loginUser, freifeldDef.getId());
            if (oldFreifeldDef == null)
                throw new ServiceValidationException("Freifeld \"" + freifeldDef.getName() + "\" nicht vorhanden.", "name");
        }

        try {
            // Empty strings instead of null keep the isEmpty and equals calls in getAllFreifeldDef
            // from failing on these fields.
            if (freifeldDef.getHaupttyp() == null)
                freifeldDef.setHaupttyp("");
            if (freifeldDef.getUntertyp() == null)
                freifeldDef.setUntertyp("");

            // isNew depends only on the id passed in; saveFreifeldDefList sets that id beforehand
            // from the stored row in every mode except INSERT.
            final boolean isNew = freifeldDef.getId() == null;

            if (isNew)
                SQLHelper.insert(getSql(), freifeldDef);
            else
                SQLHelper.updatePrimaryKey(getSql(), freifeldDef);

            // copyDtd is applied from this definition to each same-named definition, and only the
            // listed columns are passed to batchUpdate.
            if (dupList != null) {
                for (FreifeldDef ffd : dupList)
                    ffd.copyDtd(freifeldDef);
                // A non-null return from batchUpdate counts as failure and aborts the save.
                if (SQLHelper.batchUpdate(getSql(), dupList,
                        "alignment", "bezeichnung",
                        "blankwhenzeroes", "datatyp",
                        "dateformat", "fillchar",
                        "keyformat", "len",
                        "numtyp", "scale",
                        "withleadingzeroes", "withsign",
                        "withthousandseparator") != null) {
                    throw new ServiceException("Vorhandene gleichnamige Freifelder konnten nicht geändert werden.");
                }
            }

            // Journal action IWRT marks inserts and IUPD updates; only the update passes the
            // previous state.
            if (isNew)
                serviceProvider.getJournalService().log("FIDPUT", "IWRT", loginUser, null, freifeldDef, 0, "Freifeld \"" + freifeldDef.getName() + "\" hinzugefügt.");
            else
                serviceProvider.getJournalService().log("FIDPUT", "IUPD", loginUser, oldFreifeldDef, freifeldDef, 0, "Freifeld \"" + freifeldDef.getName() + "\" geändert.");
        } catch (SQLRuntimeException e) {
            // The batch update and journal call sit in the same try, so a duplicate-key error from
            // any of the writes becomes the "bereits vorhanden" message on name; any other SQL
            // error is rethrown as is.
            if (getSql().isDuplicateKey(e))
                throw new ServiceValidationException("Freifeld \"" + freifeldDef.getName() + "\" bereits vorhanden.", "name");
            throw e;
        }

        return freifeldDef;
    }

    /**
     * Applies an import list in the given mode, then checks all formulas once instead of per item.
     * INSERT saves each entry without lookup; every other mode first fetches the stored definition
     * and adopts its id. INSUPD then inserts or updates; UPDATE and DELETE stop with a
     * ServiceException at the first entry that does not exist. The final check passes the deleted
     * entries for DELETE, so checkFreifeldDef removes them from the stored set, and otherwise the
     * stored definitions read after the writes.
     */
    @Override
    @Transactional

    @CacheEvict(allEntries = true)
    @OldCacheEvict
    public void saveFreifeldDefList(User loginUser, Buchungskreis buckr, ImportMode mode, List<FreifeldDef> freifeldDefList) throws ServiceException {
        for (FreifeldDef value : freifeldDefList) {
            if (mode == ImportMode.INSERT) {
                saveFreifeldDef(loginUser, value, false);
            } else {
                FreifeldDef origValue = getFreifeldDef(loginUser, value);
                // The stored id overwrites any id the entry carried, and an entry with no stored
                // match gets null, so INSUPD inserts it.
                value.setId(origValue != null ? origValue.getId() : null);

                if (mode == ImportMode.INSUPD) {
                    saveFreifeldDef(loginUser, value, false);
                } else {
                    if (value.getId() == null) {
                        throw new ServiceException("Freifeld-Definition " + value.getName() + " nicht vorhanden.");
                    }

                    if (mode == ImportMode.UPDATE) {
                        saveFreifeldDef(loginUser, value, false);
                    } else if (mode == ImportMode.DELETE) {
                        // Deletes only this one row and skips the per-entry formula check; formula
                        // consistency is checked after the loop.
                        deleteFreifeldDef(loginUser, value, false, false);
                    }
                }
            }
        }

        // Formelprüfung auf der Gesamtmenge der Freifelder
        checkFreifeldDef(loginUser, buckr, mode, mode == ImportMode.DELETE ? freifeldDefList : getAllFreifeldDef(loginUser, buckr, true));
    }

    /**
     * DELETE-mode validation checks only the required keys and, when checkFormel is set, whether
     * the remaining formulas still resolve without this field. withChildren removes every
     * definition with the same name through SKEY_MANDANT_BUCKR_NAME instead of one row by primary
     * key. Returns true when at least one row was removed, and only then is a journal entry
     * written.
     */
    @Override

    @Transactional

    @CacheEvict(allEntries = true)
    @OldCacheEvict
    public Boolean deleteFreifeldDef(User loginUser, FreifeldDef freifeldDef, boolean checkFormel, boolean withChildren) throws ServiceException {
        validateFreifeldDef(loginUser, freifeldDef, ValidateMode.DELETE, checkFormel);

        int result = 0;
        if (withChildren) {
            // Alle Freifelder gleichen Namens im Buchungskreis löschen
            result = SQLHelper.deleteSearchKey(getSql(), freifeldDef, "SKEY_MANDANT_BUCKR_NAME");
        } else
            result = SQLHelper.deletePrimaryKey(getSql(), freifeldDef);

        if (result > 0)
            serviceProvider.getJournalService().log("FIDPUT", "IDEL", loginUser, null, freifeldDef, 0, "Freifeld \"" + freifeldDef.getName() + "\" gelöscht.");

        return result > 0;
    }

    /**
     * Number of definitions in the Buchungskreis, cached in FREIFELDDEF and in the web cache with
     * buckr as its parameter.
     */
    @Override

    @Cacheable
    @WebCacheMethod
    public Integer getFreifelddefCount(User loginUser, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        return countPojos(buckr, FreifeldDef.class);
    }

    /**
     * Builds the Freifeld list for a Mandant and Buchungskreis given as strings, optionally
     * narrowed to a haupttyp and untertyp, pairing each definition with its Rubrik. Definitions
     * whose Rubrik is not in the chosen Rubrik set are dropped. buckr must not be null, since it
     * is compared with "0000" to choose the extended flag.
     */
    @Override
    public List<Freifeld> getFreifeldList(User loginUser, String mandant, String buckr, String haupttyp, String untertyp,
                                          List<Rubrik> rubrikList) throws ServiceException {
        Buchungskreis bk = serviceProvider.getMandantenService().getBuchungskreis(loginUser, mandant, buckr);
        // ht stays null when no haupttyp is given or getHaupttyp finds none, and getAllFreifeldDef
        // then keeps all types; untertyp is only looked up once ht is known, so an untertyp
        // without haupttyp has no effect.
        HauptTyp ht = haupttyp == null ? null : serviceProvider.getTypService().getHaupttyp(loginUser, bk, haupttyp);
        UnterTyp ut = ht == null ? null : serviceProvider.getTypService().getUntertyp(loginUser, bk, ht.getHaupttyp(), untertyp);

        // Without an explicit list, only Rubriken that are not Bewegung are used; a supplied list
        // is taken as given, as validateFreifeldDef does to include the Bewegung Rubrik of the
        // field under test. Keyed by Rubrik code, later duplicates win.
        Map<String, Rubrik> rbkMap = rubrikList == null ?
                serviceProvider.getRubrikService().getAllRubriken(loginUser, bk, true).stream()
                        .filter(r -> !r.isBewegung())
                        .collect(Collectors.toMap(k -> k.getRubrik(), v -> v, (k1, k2) -> k2, TreeMap::new))
                :
                rubrikList.stream()
                        .collect(Collectors.toMap(k -> k.getRubrik(), v -> v, (k1, k2) -> k2, TreeMap::new));

        // extended is false only for Buchungskreis "0000"; the output keeps the name order of
        // getAllFreifeldDef.
        return serviceProvider.getFreifeldDefService().getAllFreifeldDef(loginUser, bk, ht, ut, !buckr.equals("0000"))
                .stream()
                .map(ffd -> {
                    Rubrik rubrik = rbkMap.get(ffd.getRubrik());
                    if (rubrik != null)
                        return new Freifeld(ffd, rubrik);
                    else
                        return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Checks a definition before it is saved or deleted; the checks run in order and the first
     * failure throws. In SAVE mode it returns the stored same-named definitions whose data-type
     * settings differ, and in DELETE mode it returns null. It may set an empty formula on the
     * passed definition.
     */
    private List<FreifeldDef> validateFreifeldDef(User loginUser, FreifeldDef freifeldDef, ValidateMode mode, boolean checkFormel) throws ServiceException {
        if (freifeldDef.getMandant() == null || freifeldDef.getMandant().isEmpty())
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        if (freifeldDef.getBuckr() == null || freifeldDef.getBuckr().isEmpty())
            throw new ServiceValidationException("Buchungskreis erforderlich.", "buckr");
        if (freifeldDef.getName() == null || freifeldDef.getName().isEmpty())
            throw new ServiceValidationException("Name erforderlich.", "name");
        // An untertyp requires a haupttyp; this also guarantees haupttyp was resolved before the
        // untertyp lookup below dereferences it.
        if ((freifeldDef.getHaupttyp() == null || freifeldDef.getHaupttyp().isEmpty()) && (freifeldDef.getUntertyp() != null && freifeldDef.getUntertyp().length() > 0))
            throw new ServiceValidationException("Haupttyp erforderlich, wenn Untertyp vorhanden.", "haupttyp");

        // Everything down to the return of dupList applies to saving only; the delete checks
        // follow after this block.
        if (mode != ValidateMode.DELETE) {
            // The name is checked trimmed, though the name itself is not trimmed here.
            if (!B2Utils.isValidIdentifier(freifeldDef.getName().trim()))
                throw new ServiceValidationException("Ungültiger Name.", "name");
            // A letter A, I, Z or X followed by exactly four digits is rejected, e.g. "A0001" or
            // "X1234"; "A00012" and "B0001" pass, because matches needs the whole name to fit.
            if (freifeldDef.getName().trim().matches("[AIZX][0-9]{4}"))
                throw new ServiceValidationException("Name ist für Anlagen-Tableaus reserviert", "name");

            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(loginUser, freifeldDef.getMandant(), freifeldDef.getBuckr());

            HauptTyp haupttyp;
            if (freifeldDef.getHaupttyp() != null && !freifeldDef.getHaupttyp().isEmpty()) {
                haupttyp = serviceProvider.getTypService().getHaupttyp(loginUser, buckr, freifeldDef.getHaupttyp());
                if (haupttyp == null)
                    throw new ServiceValidationException("Typ \"" + freifeldDef.getHaupttyp() + "\" nicht vorhanden.", "haupttyp");
            } else
                haupttyp = null;
            if (freifeldDef.getUntertyp() != null && !freifeldDef.getUntertyp().isEmpty()) {
                // haupttyp is non-null here: an untertyp without haupttyp was rejected above, and
                // an unknown haupttyp has already thrown.
                UnterTyp untertyp = serviceProvider.getTypService().getUntertyp(loginUser, buckr, haupttyp.getHaupttyp(), freifeldDef.getUntertyp());
                if (untertyp == null)
                    throw new ServiceValidationException("U-Typ \"" + freifeldDef.getUntertyp() + "\" nicht vorhanden.", "untertyp");
            }

            // Ist beim Einfügen bereits ein gleichnamiges aber nicht identisches Freifeld angelegt
            // worden, wird eine Validator-Meldung erzeugt
            List<FreifeldDef> dupList = SQLHelper.selectAllSearchKey(getSql(), freifeldDef, "SKEY_MANDANT_NAME").stream()
                    .filter(v -> !v.getId().equals(freifeldDef.getId())
                            && (v.getBuckr().equals("0000") || freifeldDef.getBuckr().equals("0000") || v.getBuckr().equals(freifeldDef.getBuckr()))
                            && !v.dtdEquals(freifeldDef))
                    .toList();

            // dupList, built just above, holds definitions found through SKEY_MANDANT_NAME that
            // are not this row, lie in an overlapping Buchungskreis (the same one, or either side
            // being "0000") and differ by dtdEquals. Example: saving a new field in "1000" while a
            // same-named one in "0000" has another len. A new definition is then rejected with the
            // first conflict attached under "FFD"; an existing one carries the list back to
            // saveFreifeldDef.
            if (freifeldDef.getId() == null && dupList.size() > 0) {
                ServiceValidationException sve = new ServiceValidationException("Freifeld " + freifeldDef.getName() + " existiert bereits mit unterschiedlichen Einstellungen.");
                sve.addMessage("FFD", dupList.get(0));
                throw sve;
            }

            if (freifeldDef.getBezeichnung() == null || freifeldDef.getBezeichnung().isEmpty())
                throw new ServiceValidationException("Bezeichnung erforderlich.", "bezeichnung");
            if (freifeldDef.getDatatyp() == null || freifeldDef.getDatatyp().isEmpty())
                throw new ServiceValidationException("Datentyp erforderlich.", "datatyp");
            // datatyp must be in Const.fidDataTypes; the branches below add rules for Datum,
            // Multi, Schlüssel, Text and Zahlen, and a datatyp without its own branch, such as
            // Schalter, gets no extra rule.
            if (!Const.fidDataTypes.contains(freifeldDef.getDatatyp()))
                throw new ServiceValidationException("Ungültiger Datentyp.", "datatyp");

            if (freifeldDef.getDatatyp().equals("Datum")) {
                if (freifeldDef.getDateformat() == null || freifeldDef.getDateformat().isEmpty())
                    throw new ServiceValidationException("Format erforderlich.", "dateformat");
            } else if (freifeldDef.getDatatyp().equals("Multi")) {
                if (freifeldDef.getSuchfeldnr() != null && freifeldDef.getSuchfeldnr() != 0)
                    throw new ServiceValidationException("Suchfeld bei Multi-Feld nicht zulässig.", "datatyp");
                if (freifeldDef.getAufteilung() == null || freifeldDef.getAufteilung().isEmpty())
                    throw new ServiceValidationException("Aufteilung erforderlich.", "aufteilung");
                int len = 0;
                // split with limit -1 keeps empty trailing pieces, so "10;20;" yields an empty
                // piece that fails Integer.valueOf and is reported as an input error; pieces are
                // trimmed first, so "10; 20" is accepted.
                for (String s : freifeldDef.getAufteilung().split(";", -1)) {
                    try {
                        len += Integer.valueOf(s.trim());
                    } catch (NumberFormatException e) {
                        throw new ServiceValidationException("Eingabefehler Aufteilung.", "aufteilung");
                    }
                }
                // The pieces add up to the total size: "100;100;60" sums to 260 and is rejected,
                // while "100;155" gives exactly 255 and passes.
                if (len > 255)
                    throw new ServiceValidationException("Die maximale Größe von 255 Zeichen ist überschritten.", "aufteilung");
            } else if (freifeldDef.getDatatyp().equals("Schlüssel")) {
                // Schlüssel and Text lengths are limited to 1..255, Zahlen lengths to 1..18 with
                // 0..12 decimal places.
                if (freifeldDef.getLen() == null || freifeldDef.getLen() < 1 || freifeldDef.getLen() > 255)
                    throw new ServiceValidationException("Länge zwischen 1 und 255 erforderlich.", "len");
                if (freifeldDef.getAlignment() == null || freifeldDef.getAlignment().isEmpty())
                    throw new ServiceValidationException("Ausrichtung erforderlich.", "ausrichtung");
                if (freifeldDef.getKeyformat() == null || freifeldDef.getKeyformat().isEmpty())
                    throw new ServiceValidationException("Format erforderlich.", "format");
                // keyformat is known to be non-empty here; for "nur Zahlen" the fill character is
                // rated by B2Convert.goodCharacters against space and digits, and a result below 1
                // rejects it.
                if (freifeldDef.getKeyformat().equals("nur Zahlen") && B2Convert.goodCharacters(freifeldDef.getFillchar(), " 0123456789") < 1)
                    throw new ServiceValidationException("Ungültiges Füllzeichen für Format \"nur Zahlen\"", "fillchar");
            } else if (freifeldDef.getDatatyp().equals("Text")) {
                if (freifeldDef.getLen() == null || freifeldDef.getLen() < 1 || freifeldDef.getLen() > 255)
                    throw new ServiceValidationException("Länge zwischen 1 und 255 erforderlich.", "len");
            } else if (freifeldDef.getDatatyp().equals("Zahlen")) {
                if (freifeldDef.getLen() == null || freifeldDef.getLen() < 1 || freifeldDef.getLen() > 18)
                    throw new ServiceValidationException("Länge zwischen 1 und 18 erforderlich.", "len");
                if (freifeldDef.getScale() == null || freifeldDef.getScale() < 0 || freifeldDef.getScale() > 12)
                    throw new ServiceValidationException("Nachkommastellen zwischen 0 und 12 erforderlich.", "scale");
                // numtyp is optional for Zahlen, but a non-empty value must be one of
                // Const.fidNumTyp.
                if (freifeldDef.getNumtyp() != null && !freifeldDef.getNumtyp().isEmpty()
                        && !Const.fidNumTyp.contains(freifeldDef.getNumtyp()))
                    throw new ServiceValidationException("Ungültige Definition \"Sum.Zeile\"", "numtyp");
            }

            if (freifeldDef.getRubrik() == null || freifeldDef.getRubrik().isEmpty())
                throw new ServiceValidationException("Rubrik erforderlich.", "rubrik");
            // The Rubrik must exist in this Buchungskreis; its Bewegung flag drives several rules
            // below.
            Rubrik rubrik = serviceProvider.getRubrikService().getRubrik(loginUser, buckr, freifeldDef.getRubrik());
            if (rubrik == null)
                throw new ServiceValidationException("Rubrik \"" + freifeldDef.getRubrik() + "\" nicht vorhanden.", "rubrik");

            // A same-named definition under another Rubrik is allowed only if that Rubrik has the
            // same Bewegung flag as this one, so a save that would spread one name over Bewegung
            // and non-Bewegung Rubriken is rejected.
            List<FreifeldDef> diffRubrikList = SQLHelper.selectAllSearchKey(getSql(), freifeldDef, "SKEY_MANDANT_NAME").stream()
                    .filter(v -> !v.getId().equals(freifeldDef.getId()) && !v.getRubrik().equals(freifeldDef.getRubrik()))
                    .toList();
            if (diffRubrikList.size() > 0) {
                // Rubriken are read through Buchungskreis "0000", reusing buckr when it already is
                // "0000", and keyed by "buckr|rubrik" of each Rubrik; on a key collision the first
                // wins.
                Buchungskreis bk0000 = buckr.getBuckr().equals("0000") ? buckr : serviceProvider.getMandantenService().getBuchungskreis(loginUser, freifeldDef.getMandant(), "0000");
                Map<String, Rubrik> rubrikMap = serviceProvider.getRubrikService().getAllRubriken(loginUser, bk0000, true).stream()
                        .collect(Collectors.toMap(k -> k.getBuckr() + "|" + k.getRubrik(), v -> v, (k1, k2) -> k1, TreeMap::new));
                for (FreifeldDef ffd : diffRubrikList) {
                    // The other definition's Rubrik is looked up under its own Buchungskreis first
                    // and then under "0000"; e.g. a field in "1000" with Rubrik "R1" tries
                    // "1000|R1", then "0000|R1". A Rubrik found under neither key is not compared.
                    Rubrik diffRub = rubrikMap.get(ffd.getBuckr() + "|" + ffd.getRubrik());
                    if (diffRub == null)
                        diffRub = rubrikMap.get("0000|" + ffd.getRubrik());
                    if (diffRub != null && !diffRub.isBewegung().equals(rubrik.isBewegung())) {
                        throw new ServiceValidationException("Freifeld " + freifeldDef.getName() + " existiert bereits mit unterschiedlichen Einstellungen.");
                    }
                }
            }

            // This rule needs the Rubrik, which is why it comes after the Rubrik lookup and not
            // with the other Multi checks.
            if (freifeldDef.getDatatyp().equals("Multi") && rubrik.isBewegung())
                throw new ServiceValidationException("Multi-Felder bei Bewegungen nicht zulässig.", "datatyp");

            if (freifeldDef.getKategorie() == null || freifeldDef.getKategorie().isEmpty())
                throw new ServiceValidationException("Kategorie erforderlich.", "kategorie");
            if (!Const.fidKategorien.contains(freifeldDef.getKategorie()))
                throw new ServiceValidationException("Ungültige Kategorie.", "kategorie");

            // Prüfe auf ungültige Kombination.
            if (freifeldDef.getPflichtfeld() != null && freifeldDef.getPflichtfeld() == 2
                    && freifeldDef.getSuchfeldnr() != null && freifeldDef.getSuchfeldnr() != 0) {
                // In SAVE mode validation always follows cleanUpFreifeldDef, which resets
                // Pflichtfeld values above 1 to 0 unless the field is Text with Kategorie Formel,
                // so only such fields can reach this error.
                throw new ServiceValidationException("Meldung ist als Prüfung für Suchfelder nicht zulässig.", "pflichtfeld");
            }
            if (freifeldDef.getLaptopsyncfeld() != null && freifeldDef.getLaptopsyncfeld() && rubrik.isBewegung())
                throw new ServiceValidationException("Synchronisation für Bewegungsfelder nicht zulässig.", "laptoppflichtfeld");

            // A Musterflag other than blank or "N" is rejected for Bewegung Rubriken;
            // cleanUpFreifeldDef already forces "N" for Kategorie Formel and Werte2.
            if (freifeldDef.getMusterflag() != null && !freifeldDef.getMusterflag().isBlank()
                    && !freifeldDef.getMusterflag().equals("N") && rubrik.isBewegung())
                throw new ServiceValidationException("Musterfelder bei Bewegungen nicht zulässig.", "musterflag");

            // For Kategorie Werte the list is split at ';' against a FreeItem built from this
            // definition, and any exception from that becomes a validation error on werte with its
            // message passed through.
            if (freifeldDef.getKategorie().equals("Werte")) {
                if (freifeldDef.getWerte() == null || freifeldDef.getWerte().isEmpty())
                    throw new ServiceValidationException("Werteliste erforderlich.", "werte");
                try {
                    Methods.split(freifeldDef.getWerte(), ';',
                            FreeItem.createDataItem(PojoConverter.convertToDataGroup(freifeldDef, DtaFreeItem.class)));
                } catch (Exception e) {
                    throw new ServiceValidationException(e.getMessage(), "werte");
                }
            } else if (freifeldDef.getKategorie().equals("Formel") || freifeldDef.getKategorie().equals("Werte2")) {
                // A null formula becomes "" on the passed definition itself, so the parser below
                // and the row saved by saveFreifeldDef get "" rather than null.
                if (freifeldDef.getFormel() == null)
                    freifeldDef.setFormel("");
                // Werte2 needs a formula, and a laptop-synchronised Werte2 field whose formula
                // matches the ANLBU pattern is rejected; both toUpperCase and (?i) make that test
                // case-insensitive.
                if (freifeldDef.getKategorie().equals("Werte2")) {
                    if (freifeldDef.getFormel().isEmpty())
                        throw new ServiceValidationException("Formel erforderlich.", "formel");
                    // Freifelder mit ANLBU()-Funktionen können nicht synchronisiert werden.
                    if (Boolean.TRUE.equals(freifeldDef.getLaptopsyncfeld()) && freifeldDef.getFormel().toUpperCase().matches("(?i).*ANLBU(.*).*"))
                        throw new ServiceValidationException("Freifelder mit ANLBU-Funktionen können nicht synchronisiert werden.", "laptopsyncfeld");
                }
                // The formula is parsed against the fields of all non-Bewegung Rubriken plus those
                // of this field's own Rubrik, even if that one is Bewegung. The map is keyed by
                // name with the first entry winning, and the definition under test goes in
                // separately as newFf.
                if (checkFormel) {
                    try {
                        List<Rubrik> rubrikList = serviceProvider.getRubrikService().getAllRubriken(loginUser, buckr, true).stream()
                                .filter(r -> !r.isBewegung() || r.equals(rubrik))
                                .toList();
                        Map<String, Freifeld> ffMap =
                                serviceProvider.getFreifeldDefService().getFreifeldList(loginUser, freifeldDef.getMandant(), freifeldDef.getBuckr(), null, null, rubrikList).stream()
                                        .collect(Collectors.toMap(k -> k.getName(), v -> v, (k1, k2) -> k1, TreeMap::new));

                        Freifeld newFf = new Freifeld(freifeldDef, rubrik);
                        FormelParserNG.checkFormel(newFf, ffMap, null, new FormelFunctionsNG(serviceProvider, loginUser, buckr));
                    } catch (FreifeldException e) {
                        throw new ServiceValidationException(e.getMessage(), e, "formel");
                    }
                }
            }

            // A positive Suchfeldnr must be unique among definitions with the same type signature
            // and another name; definitions sharing the name may reuse it. The signature is ""
            // without haupttyp, else haupttyp + "|" + untertyp: ("A", "") gives "A|", ("A", "B")
            // gives "A|B", ("", "") gives "". So "A|" and "A|B" are distinct, and a field without
            // type only competes with other fields without type.
            if (freifeldDef.getSuchfeldnr() != null && freifeldDef.getSuchfeldnr() > 0) {
                Function<FreifeldDef, String> fn = (ffd) -> {
                    StringBuilder sb = new StringBuilder(7);
                    if (ffd.getHaupttyp() != null && !ffd.getHaupttyp().isEmpty()) {
                        sb.append(ffd.getHaupttyp()).append("|");
                        if (ffd.getUntertyp() != null)
                            sb.append(ffd.getUntertyp());
                    }
                    return sb.toString();
                };
                String typSig = fn.apply(freifeldDef);
                if (serviceProvider.getFreifeldDefService()
                        .getAllFreifeldDef(loginUser, buckr, true)
                        .stream()
                        .filter(ffd -> freifeldDef.getSuchfeldnr().equals(ffd.getSuchfeldnr())
                                && !freifeldDef.getName().equals(ffd.getName())
                                && typSig.equals(fn.apply(ffd))
                        )
                        .count() > 0L)
                    throw new ServiceValidationException("Suchfeldnummer " + freifeldDef.getSuchfeldnr() + " wird bereits verwendet.", "suchfeldnr");
            }
            // saveFreifeldDef uses this list to align same-named definitions with the new
            // data-type settings.
            return dupList;
        }

        // DELETE path: all Rubriken of the Buchungskreis are used, Bewegung included, so formulas
        // in all of them are checked.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(loginUser, freifeldDef.getMandant(), freifeldDef.getBuckr());
        List<Rubrik> rubrikList = serviceProvider.getRubrikService().getAllRubriken(loginUser, buckr, true);
        if (checkFormel) {
            try {
                // The map holds every field except the one being deleted (compared with equals),
                // and checkFormel runs with a null first argument over the whole map; a remaining
                // formula that names the deleted field produces the error handled below.
                Map<String, Freifeld> ffMap =
                        serviceProvider.getFreifeldDefService().getFreifeldList(loginUser, freifeldDef.getMandant(), freifeldDef.getBuckr(), null, null, rubrikList).stream()
                                .filter(v -> !v.getFreifeldDef().equals(freifeldDef))
                                .collect(Collectors.toMap(k -> k.getName(), v -> v, (k1, k2) -> k1, TreeMap::new));
                FormelParserNG.checkFormel(null, ffMap, null, new FormelFunctionsNG(serviceProvider, loginUser, buckr));
            } catch (FreifeldException e) {
                FreifeldException ffException = e;
                String errorMessage = ffException.getMessage();
                // Nicht auflösbare Referenz: das zu löschende Feld wird noch in einer Formel benutzt
                int idx = errorMessage.indexOf("konnte nicht aufgelöst werden");
                // The message is rewritten only when it contains "konnte nicht aufgelöst werden":
                // the text from two characters after the first ':' up to that phrase is kept and
                // "wird noch in einer Formel verwendet." appended. Example: "Formel F2: UMSATZ
                // konnte nicht aufgelöst werden" becomes "UMSATZ wird noch in einer Formel
                // verwendet."; other parser messages pass unchanged.
                if (idx != -1) {
                    int idx2 = errorMessage.indexOf(":") + 2;
                    ffException = new FreifeldException(ffException.getFreifeld(),
                            errorMessage.substring(idx2, idx) + "wird noch in einer Formel verwendet.");
                }
                // Unlike the other validation errors in this method, this one carries no field
                // name.
                throw new ServiceValidationException(ffException.getMessage(), ffException);
            }
        }
        return null;
    }

    /**
     * Works on the object returned by PojoHelper.createPojoClone and returns it, with settings
     * that do not apply to its datatyp or Kategorie reset to "", 0, false or null, so leftovers
     * from another datatyp reach neither validation nor the database. A datatyp outside the listed
     * values leaves the type settings untouched.
     */
    private FreifeldDef cleanUpFreifeldDef(FreifeldDef freifeldDef) {
        FreifeldDef result = PojoHelper.createPojoClone(freifeldDef);
        // Datum keeps only dateformat among the type settings.
        if ("Datum".equals(result.getDatatyp())) {
            result.setAlignment("");
            result.setAufteilung("");
            result.setBlankwhenzeroes(false);
            result.setFillchar("");
            result.setKeyformat("");
            result.setLen(0);
            result.setNumtyp("");
            result.setScale(0);
            result.setWithleadingzeroes(false);
            result.setWiththousandseparator(false);
            result.setWithsign(false);
        } else if ("Multi".equals(result.getDatatyp())) {
            result.setAlignment("");
            result.setBlankwhenzeroes(false);
            result.setDateformat("");
            result.setFillchar("");
            result.setKeyformat("");
            result.setLen(0);
            result.setNumtyp("");
            result.setScale(0);
            result.setWithleadingzeroes(false);
            result.setWiththousandseparator(false);
            result.setWithsign(false);
        } else if ("Schalter".equals(result.getDatatyp())) {
            result.setAlignment("");
            result.setAufteilung("");
            result.setBlankwhenzeroes(false);
            result.setDateformat("");
            result.setFillchar("");
            result.setKeyformat("");
            result.setLen(0);
            result.setNumtyp("");
            result.setScale(0);
            result.setWithleadingzeroes(false);
            result.setWiththousandseparator(false);
            result.setWithsign(false);
        } else if ("Schlüssel".equals(result.getDatatyp())) {
            result.setAufteilung("");
            if (!"nur Zahlen".equals(result.getKeyformat()))
                result.setBlankwhenzeroes(false);
            result.setDateformat("");
            result.setNumtyp("");
            result.setScale(0);
            result.setWithleadingzeroes(false);
            result.setWiththousandseparator(false);
            result.setWithsign(false);
        } else if ("Text".equals(result.getDatatyp())) {
            result.setAlignment("");
            result.setAufteilung("");
            result.setBlankwhenzeroes(false);
            result.setDateformat("");
            result.setFillchar("");
            result.setKeyformat("");
            result.setNumtyp("");
            result.setScale(0);
            result.setWithleadingzeroes(false);
            result.setWiththousandseparator(false);
            result.setWithsign(false);
        } else if ("Schalter".equals(result.getDatatyp())) {
            result.setAlignment("");
            result.setAufteilung("");
            result.setBlankwhenzeroes(false);
            result.setDateformat("");
            result.setFillchar("");
            result.setKeyformat("");
            result.setLen(0);
            result.setNumtyp("");
            result.setScale(0);
            result.setWithleadingzeroes(false);
            result.setWiththousandseparator(false);
            result.setWithsign(false);
        } else if ("Zahlen".equals(result.getDatatyp())) {
            result.setAlignment("");
            result.setAufteilung("");
            result.setDateformat("");
            result.setFillchar("");
            result.setKeyformat("");
        }

        // Manuell clears both formel and werte, Werte clears formel; Formel and Werte2 keep both
        // but get Musterflag "N", which passes the Bewegung check in validation.
        if ("Manuell".equals(result.getKategorie())) {
            result.setFormel(null);
            result.setWerte(null);
        } else if ("Werte".equals(result.getKategorie())) {
            result.setFormel(null);
        } else if ("Werte2".equals(result.getKategorie())) {
            result.setMusterflag("N");
        } else if ("Formel".equals(result.getKategorie())) {
            result.setMusterflag("N");
        }

        // Pflichtfeld and Laptoppflichtfeld values above 1 are kept only for Text fields of
        // Kategorie Formel: Zahlen/Formel with Pflichtfeld 2 becomes 0, Text/Formel keeps 2,
        // Text/Manuell becomes 0. A null value stays null.
        if (!"Text".equals(result.getDatatyp()) || !"Formel".equals(result.getKategorie())) {
            if (result.getPflichtfeld() != null && result.getPflichtfeld() > 1) {
                result.setPflichtfeld(0);
            }
            if (result.getLaptoppflichtfeld() != null && result.getLaptoppflichtfeld() > 1) {
                result.setLaptoppflichtfeld(0);
            }
        }

        // Laptoppflichtfeld is forced to 0 unless Laptopsyncfeld is true, also when Laptopsyncfeld
        // is null; this runs last, so it overrides the step above.
        if (result.getLaptopsyncfeld() == null || !result.getLaptopsyncfeld()) {
            result.setLaptoppflichtfeld(0);
        }
        return result;
    }
}
