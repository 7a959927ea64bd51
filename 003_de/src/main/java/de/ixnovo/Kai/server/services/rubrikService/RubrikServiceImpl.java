/*
 * Manages Rubrik records per Buchungskreis: cached reads by id, by the mandant/buckr/rubrik key,
 * as a list or as a count, plus save and delete. Save and delete check required fields and
 * dependent FreifeldDef entries, write through SQLHelper, then log a journal entry. Both are
 * annotated to evict every entry of the RUBRIKEN cache, so later cached reads refetch.
 * calcRubrikSichtbarkeit evaluates a Rubrik's visibility formula with FormelParserNG against the
 * Freifeld values supplied by the caller.
 */
package de.ixnovo.Kai.server.services.rubrikService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.freeItems.FormelFunctionsNG;
import de.ixnovo.Kai.freeItems.FormelParserNG;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.annotations.OldCacheEvict;
import de.ixnovo.Kai.shared.enumeration.ValidateMode;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Implementierung der von RubrikService angebotenen Services.
 * 
 */
@Service
@Primary
@CacheConfig(cacheNames = "RUBRIKEN")
public class RubrikServiceImpl extends AbstractKaiServiceImpl implements RubrikService {

    @Override
    @Cacheable
    public Rubrik getRubrikById(User user, Long id) throws ServiceException {
        // Spring's default cache key is built from all arguments, so the same id requested by a
        // different user object is cached separately.
        return getPojoById(id, Rubrik.class);
    }

    @Override
    @Cacheable
    public Rubrik getRubrik(User user, Buchungskreis buckr, String rubrik) throws ServiceException {
        // Fills only the three columns of the unique search key SKEY_MANDANT_BUCKR_RUBRIK, which
        // getPojoByName receives by name for the lookup.
        Rubrik search = new Rubrik();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setRubrik(rubrik);
        return getPojoByName(search, "SKEY_MANDANT_BUCKR_RUBRIK");
    }

    @Override
    @Cacheable
    @WebCacheMethod
    public List<Rubrik> getAllRubriken(User user, @WebCacheParam Buchungskreis buckr, boolean extended) throws ServiceException {
        // The extended flag is part of the cache key, so extended and plain lists are cached
        // separately.
        return getAllPojos(buckr, Rubrik.class, extended);
    }

    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    @OldCacheEvict
    public Rubrik saveRubrik(User user, Rubrik rubrik) throws ServiceException {
        // The resolved Buchungskreis is used below for listing Rubriken and FreifeldDefs and for
        // the formula functions.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, rubrik.getMandant(), rubrik.getBuckr());
        // From here on, every change such as clearing Fsichtbar or Aenderbar is made on the object
        // returned by createPojoClone, and that object is what gets stored and returned.
        rubrik = PojoHelper.createPojoClone(rubrik);
        validateRubrik(rubrik, ValidateMode.SAVE);
        Rubrik oldRubrik = null;

        // hole aktuelle Rubrik
        if (rubrik.getId() != null) {
            // A non-null id must belong to an existing Rubrik; otherwise the save is rejected
            // before anything is written.
            oldRubrik = serviceProvider.getRubrikService().getRubrikById(user, rubrik.getId());
            if (oldRubrik == null) {
                throw new ServiceValidationException("Rubrik \"" + rubrik.getRubrik() + "\" nicht vorhanden.", "rubrik");
            }
        }

        // wenn Rubrik neu ist oder Bezeichnung geändert wurde muss eine Neuvalidierung erfolgen
        if (oldRubrik == null || !oldRubrik.getBezeichnung().equals(rubrik.getBezeichnung())) {
            // hole alle Rubriken des Buchungskreises
            List<Rubrik> rubrikList = serviceProvider.getRubrikService().getAllRubriken(user, buckr, true);

            // wenn Rubrik neu angelegt wird, darf zu dieser Rubrik keine andere Rubrik vorhanden sein
            if (oldRubrik == null) {
                // For a new Rubrik, the code must not already be in the Buchungskreis list.
                // Example: saving "R1" when "R1" exists fails here.
                String rubrikName = rubrik.getRubrik();
                if (rubrikList.stream().anyMatch(rbk -> rbk.getRubrik().equals(rubrikName)))
                    throw new ServiceValidationException("Rubrik \"" + rubrik.getRubrik() + "\" bereits vorhanden.", "rubrik");
            }

            // Bezeichnung darf nicht schon vergeben sein (Vergleich ohne Ansicht auf Groß-/Kleinschreibung)
            String rubrikBez = rubrik.getBezeichnung().trim().toUpperCase();
            String ownRubrik = rubrik.getRubrik();
            // The Rubrik's own entry is skipped, so re-saving "Lager" as "LAGER " passes, while
            // another Rubrik named " lager" matches "LAGER" after trim and upper-casing and is
            // rejected.
            if (rubrikList.stream().anyMatch(rbk -> !rbk.getRubrik().equals(ownRubrik) && rbk.getBezeichnung().trim().toUpperCase().equals(rubrikBez)))
                throw new ServiceValidationException("Rubrik mit Bezeichnung \"" + rubrik.getBezeichnung() + "\" bereits vorhanden.", "rubrik");
        }

        // vor allem Bewegung darf sich nicht ändern, wenn noch Freifelder vorhanden
        if (oldRubrik != null && !oldRubrik.isBewegung().equals(rubrik.isBewegung())) {
            // Only reached when the Bewegung flag flips on an existing Rubrik. Any FreifeldDef
            // whose rubrik equals this code blocks the change.
            List<FreifeldDef> ffdList = serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, true);
            for (FreifeldDef ffd : ffdList) {
                if (ffd.getRubrik().equals(rubrik.getRubrik()))
                    throw new ServiceValidationException("Bewegung kann bei vorhandenen Freifeldern nicht mehr verändert werden.");
            }
        }

        // Movement Rubriken lose their visibility formula, which also skips the syntax check
        // below. Master-data Rubriken are always stored as not changeable.
        if (rubrik.isBewegung()) {
            // keine Sichtbarkeit für Bewegungsdaten
            rubrik.setFsichtbar("");
        } else {
            // keine Änderbarkeit für Stammdaten
            rubrik.setAenderbar(false);
        }

        // Test, ob die Sichtbarkeit eine Formel mit gültiger Syntax ist.
        if (!Optional.ofNullable(rubrik.getFsichtbar()).orElse("").isEmpty()) {
            // Freifelder are keyed by name in a sorted TreeMap; on duplicate names the first one
            // is kept.
            final Map<String, Freifeld> ffMap = serviceProvider.getFreifeldDefService()
                    .getFreifeldList(user, rubrik.getMandant(), rubrik.getBuckr(), null, null, null)
                    .stream()
                    .collect(Collectors.toMap(Freifeld::getName, ff -> ff, (f1, f2) -> f1, TreeMap::new));
            // A throwaway text formula field carrying the visibility formula, used only so
            // checkFormel can parse it against the known Freifelder; it is not saved.
            FreifeldDef ffd = new FreifeldDef();
            ffd.setName("");
            ffd.setDatatyp("Text");
            ffd.setLen(1);
            ffd.setKategorie("Formel");
            ffd.setFormel(rubrik.getFsichtbar());
            final Freifeld newFf = new Freifeld(ffd, null);
            FormelParserNG.checkFormel(newFf, ffMap, null, new FormelFunctionsNG(serviceProvider, user, buckr));
        }

        // update or insert
        if (rubrik.getId() == null) {
            try {
                // The list check above runs before the insert, so a unique-key violation at insert
                // time is still turned into the same "bereits vorhanden" validation error.
                SQLHelper.insert(getSql(), rubrik);
            }
            catch (SQLRuntimeException e) {
                // Any other SQL failure is rethrown unchanged.
                if (getSql().isDuplicateKey(e))
                    throw new ServiceValidationException("Rubrik \"" + rubrik.getRubrik() + "\" bereits vorhanden.", "rubrik");
                else throw e;
            }
            // Inserts are journaled with no previous state; updates below pass oldRubrik.
            serviceProvider.getJournalService().log("RBKPUT", "IWRT", user, null, rubrik, 0, "Rubrik \"" + rubrik.getRubrik() + "\" hinzugefügt.");
        }
        else {
            // The update matches by the mandant/buckr/rubrik key, not by id; zero affected rows is
            // treated as not found.
            if (SQLHelper.updateSearchKey(getSql(), rubrik, "SKEY_MANDANT_BUCKR_RUBRIK") == 0)
                throw new ServiceValidationException("Rubrik \"" + rubrik.getRubrik() + "\" nicht gefunden.", "rubrik");
            else serviceProvider.getJournalService().log("RBKPUT", "IUPD", user, oldRubrik, rubrik, 0, "Rubrik \"" + rubrik.getRubrik() + "\" geändert.");
        }
        return rubrik;
    }

    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    @OldCacheEvict
    public Boolean deleteRubrik(User user, Rubrik rubrik) throws ServiceException {
        // Delete mode does not require a Bezeichnung; only mandant, buckr and rubrik are checked.
        validateRubrik(rubrik, ValidateMode.DELETE);
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, rubrik.getMandant(), rubrik.getBuckr());
        String rubrikName = rubrik.getRubrik();
        // ab mit der Rubrik: hole die Anzahl der Freifelder
        long ffdCount = serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, rubrik.getBuckr().equals("0000"))
                .stream()
                .filter(ffd -> ffd.getRubrik().equals(rubrikName))
                .count();
        // The extended flag for the FreifeldDef lookup is true only for Buchungskreis "0000". Any
        // remaining definition blocks deletion, e.g. 3 found gives "existieren noch 3 Freifelder".
        if (ffdCount == 1)
            throw new ServiceValidationException("Für die Rubrik " + rubrikName + " existiert noch ein Freifeld.", "rubrik");
        if (ffdCount > 1)
            throw new ServiceValidationException("Für die Rubrik " + rubrikName + " existieren noch " + ffdCount + " Freifelder.", "rubrik");

        // ab mit den Datensätzen
        if (SQLHelper.deletePrimaryKey(getSql(), rubrik) == 0)
            return false;
        else {
            // Deletion is by primary key. When no row is removed the method returns false and
            // nothing is journaled.
            serviceProvider.getJournalService().log("RBKPUT", "IDEL", user, null, rubrik, 0, "Rubrik \"" + rubrik.getRubrik() + "\" gelöscht.");
            return true;
        }
    }

    /**
     * Rejects null or empty mandant, buckr and rubrik in that order, and the error names the first
     * failing field; Bezeichnung is required except in DELETE mode.
     */
    private void validateRubrik(Rubrik rubrik, ValidateMode mode) throws ServiceException {
        if (rubrik.getMandant() == null || rubrik.getMandant().isEmpty())
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        if (rubrik.getBuckr() == null || rubrik.getBuckr().isEmpty())
            throw new ServiceValidationException("Buchrungskreis erforderlich.", "buckr");
        if (rubrik.getRubrik() == null || rubrik.getRubrik().isEmpty())
            throw new ServiceValidationException("Rubrik erforderlich.", "rubrik");
        if (mode != ValidateMode.DELETE) {
            if (rubrik.getBezeichnung() == null || rubrik.getBezeichnung().isEmpty())
                throw new ServiceValidationException("Bezeichnung erforderlich.", "bezeichnung");
        }
    }

    @Override
    @Cacheable
    @WebCacheMethod
    public Integer getRubrikCount(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        // Cached per user and Buchungskreis like the list, and cleared by the same evictions.
        return countPojos(buckr, Rubrik.class);
    }

    @Override
    public String calcRubrikSichtbarkeit(User user, Buchungskreis buckr, Inventar inventar, Rubrik rubrik, Map<String, Freifeld> ffMap) throws ServiceException {
        // A Rubrik with a null or blank formula yields an empty string, meaning no visibility
        // value.
        String result = "";

        if (rubrik.getFsichtbar() != null && !rubrik.getFsichtbar().isBlank()) {
            FreifeldDef _ffd = new FreifeldDef();
            _ffd.setDatatyp("Text");
            _ffd.setLen(1);
            _ffd.setKategorie("Formel");
            _ffd.setFormel(rubrik.getFsichtbar());
            // The temporary formula field is tied to the Rubrik, so the formula is evaluated in
            // its context.
            Freifeld freifeld = new Freifeld(_ffd, rubrik);

            // Works on a new TreeMap so the caller's map is not changed; the formula field goes in
            // under the key " ".
            Map<String, Freifeld> _ffMap = new TreeMap<>();
            _ffMap.putAll(ffMap);
            _ffMap.put(" ", freifeld);

            FormelParserNG fp = new FormelParserNG();
            // Erstelle Formelfunktionen
            FormelFunctionsNG ff = new FormelFunctionsNG(serviceProvider, user, buckr);
            // Without an Inventar the formula functions run with none set.
            if (inventar != null)
                ff.setInv(inventar);
            // initialisiere Formelparser
            fp.init(_ffMap, ff, true);

            // Evaluates every formula in the map; the visibility result is then read from the
            // temporary field's string value.
            fp.computeAllFormeln(false);

            result = freifeld.getStringValue();
        }

        return result;
    }
}
