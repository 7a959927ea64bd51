/*
 * Provides a Spring service that reads, counts, saves and deletes OrgEinheit records and their
 * Bereich records within a Buchungskreis, and checks a user's unit and area permissions. Reads go
 * through inherited helpers such as getPojoById, getAllPojos, getPojoByName and countPojos, and
 * their results are cached in the ORGEINHEITEN cache. Every write method clears that whole cache.
 * Writes take one of two paths. The save and delete methods convert the pojo to a data group and
 * send a put request through anfragen3 with an operation code. insertOrgeinheit, updateOrgeinheit
 * and deleteOrgeinheit(User, OrgEinheit) validate first and then write through SQLHelper.
 * Permission lists become anchored regexes, with % turned into .*.
 */
package de.ixnovo.Kai.server.services.orgEinheitService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.pojo.Bereich;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.OrgEinheit;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.annotations.OldCacheEvict;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.enumeration.ValidateMode;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
@CacheConfig(cacheNames = "ORGEINHEITEN")
public class OrgEinheitServiceImpl extends AbstractKaiServiceImpl implements OrgEinheitService {

    @Override @Cacheable
    public OrgEinheit getOrgeinheitById(User user, Long id) throws ServiceException {
        return getPojoById(id, OrgEinheit.class);
    }

    @Override @Cacheable
    public Bereich getBereichById(User user, Long id) throws ServiceException {
        return getPojoById(id, Bereich.class);
    }

    @Override @Cacheable @WebCacheMethod
    public List<OrgEinheit> getAllOrgeinheiten(User user, @WebCacheParam Buchungskreis buckr, boolean extended) throws ServiceException {
        // A null Permission means the user has no access to this Buchungskreis. The method then
        // stops with a ServiceException before any data is loaded.
        Permission perm = serviceProvider.getUserService().getCompactBuckrPermissions(user, user, buckr, ManBuckrMode.ALL);
        if (perm == null)
            throw new ServiceException(
                    "Benutzer " + user.getUserid() + " hat keine Berechtigung für "
                            + "Buchungskreis " + buckr.getMandant() + "/" + buckr.getBuckr());

        // Loads every OrgEinheit of the Buchungskreis first and filters in memory afterwards. The
        // extended flag is only passed on to the loader.
        List<OrgEinheit> result = getAllPojos(buckr, OrgEinheit.class, extended);

        // Filter anwenden
        List<Pattern> oePatternList = new ArrayList<>();
        // Each non-blank OE entry becomes a case-insensitive, fully anchored pattern in which %
        // matches any text. For example, "10%" becomes "(?i)^10.*$", which matches "10A" but not
        // "210".
        for (String oe : perm.getOeList()) {
            if (oe != null && !oe.isBlank())
                oePatternList.add(Pattern.compile("(?i)^" + oe.replaceAll("%", ".*") + "$"));
        }
        // If the user has no non-blank OE entries, no pattern is built and the full list is
        // returned unfiltered. Otherwise a unit is kept when at least one pattern matches its
        // orgeinheit.
        if (!oePatternList.isEmpty()) {
            result = result.stream().filter(v -> {
                for (Pattern oe : oePatternList) {
                    if (oe.matcher(v.getOrgeinheit()).matches())
                        return true;
                }
                return false;
            }).collect(Collectors.toList());
        }

        return result;
    }

    @Override @Cacheable @WebCacheMethod
    public List<Bereich> getAllBereiche(User user, @WebCacheParam Buchungskreis buckr, boolean extended) throws ServiceException {
        Permission perm = serviceProvider.getUserService().getCompactBuckrPermissions(user, user, buckr, ManBuckrMode.ALL);
        if (perm == null)
            throw new ServiceException(
                    "Benutzer " + user.getUserid() + " hat keine Berechtigung für "
                            + "Buchungskreis " + buckr.getMandant() + "/" + buckr.getBuckr());

        List<Bereich> result = getAllPojos(buckr, Bereich.class, extended);

        // Filter anwenden
        List<Pattern[]> oeBePatternList = new ArrayList<>();
        // oeList and beList are read as parallel arrays: beList[i] narrows oeList[i]. beList must
        // therefore have at least as many entries as oeList.
        String[] oeList = perm.getOeList();
        String[] beList = perm.getBeList();
        for (int i = 0; i < oeList.length; i++) {
            String oe = oeList[i];
            // Blank OE entries are skipped together with their BE partner, so that partner never
            // restricts anything.
            if (oe == null || oe.isBlank())
                continue;
            Pattern[] p = new Pattern[] {
                    Pattern.compile("(?i)^" + oe.replaceAll("%", ".*") + "$"), null
            };
            oeBePatternList.add(p);
            // A null or blank BE entry leaves slot 1 of the pair null. That allows every Bereich
            // under the matching OE.
            final String be = beList[i];
            if (be != null && !be.isBlank())
                p[1] = Pattern.compile("^" + be.replaceAll("%", ".*") + "$");
        }
        if (!oeBePatternList.isEmpty()) {
            // A Bereich is kept when any pair matches: its OE pattern must match, and the BE slot
            // must be null or match too. Example: with the pairs ("10%", none) and ("20", "B%"),
            // 10A/X and 20/B1 are kept and 20/C1 is dropped.
            result = result.stream().filter(v -> {
                for (int i = 0; i < oeBePatternList.size(); i++) {
                    Pattern[] oeBePattern = oeBePatternList.get(i);
                    if (oeBePattern[0].matcher(v.getOrgeinheit()).matches()) {
                        if (oeBePattern[1] == null || oeBePattern[1].matcher(v.getBereich()).matches())
                            return true;
                    }
                }
                return false;
            }).collect(Collectors.toList());
        }

        return result;
    }

    @Override @Cacheable
    public OrgEinheit getOrgeinheit(User user, Buchungskreis buckr, String orgEinheit) throws ServiceException {
        OrgEinheit search = new OrgEinheit();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setOrgeinheit(orgEinheit);
        // Looks up a single record by the named search key, filled from Mandant, Buchungskreis and
        // the unit name.
        return getPojoByName(search, "SKEY_MANDANT_BUCKR_ORGEINHEIT");
    }

    @Override @Cacheable
    public Bereich getBereich(User user, Buchungskreis buckr, String orgEinheit, String bereich) throws ServiceException {
        Bereich search = new Bereich();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setOrgeinheit(orgEinheit);
        search.setBereich(bereich);
        return getPojoByName(search, "SKEY_MANDANT_BUCKR_OE_BE");
    }

    @Override @Transactional @CacheEvict(allEntries = true)
    public OrgEinheit saveOrgeinheit(User user, OrgEinheit orgEinheit) throws ServiceException {
        try {
            DtaOrgEinheit dtaOrgEinheit = PojoConverter.convertToDataGroup(orgEinheit, DtaOrgEinheit.class);

            // Creates an empty request and response pair from the OrgEinheit put templates. The
            // response is filled by anfragen3.
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putOrgReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putOrgResp);

            // Only row 0 is filled: the primary key and the data of this one unit.
            req.getPKeyZeile(0).copyFrom(dtaOrgEinheit.pKey);
            req.getDataZeile(0).copyFrom(dtaOrgEinheit.data);

            // A missing id selects the insert code IWRT; an existing id selects the update code
            // IUPD.
            anfragen3(user.getUserid(), "ORGPUT",
                    orgEinheit.getId() == null ? "IWRT" : "IUPD",
                    req, resp);

            // A new record is read back by its Mandant/Buchungskreis/OrgEinheit search key to
            // return the stored row. An update instead copies the response data into the passed
            // pojo.
            if (orgEinheit.getId() == null)
                return SQLHelper.selectSearchKey(getSql(), orgEinheit, "SKEY_MANDANT_BUCKR_ORGEINHEIT");
            else
                return PojoConverter.convertToPojo(resp.data, orgEinheit);

        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception is wrapped with the text from B2Protocol. ServiceExceptions are
            // rethrown above unchanged, so their message survives.
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    @Override @Transactional @CacheEvict(allEntries = true)
    public Bereich saveBereich(User user, Bereich bereich) throws ServiceException {
        try {
            // Follows the same steps as saveOrgeinheit, but uses the Bereich templates, the BERPUT
            // request, and the Mandant/Buchungskreis/OE/BE search key for reading back new rows.
            DtaBereich dtaBereich = PojoConverter.convertToDataGroup(bereich, DtaBereich.class);

            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBereichReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBereichResp);

            req.getPKeyZeile(0).copyFrom(dtaBereich.pKey);
            req.getDataZeile(0).copyFrom(dtaBereich.data);

            anfragen3(user.getUserid(), "BERPUT",
                    bereich.getId() == null ? "IWRT" : "IUPD",
                    req, resp);

            if (bereich.getId() == null)
                return SQLHelper.selectSearchKey(getSql(), bereich, "SKEY_MANDANT_BUCKR_OE_BE");
            else
                return PojoConverter.convertToPojo(resp.data, bereich);

        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    @Override @Transactional @CacheEvict(allEntries = true)
    public Boolean deleteOrgeinheit(User user, OrgEinheit orgEinheit, boolean includeChildren) throws ServiceException {
        try {
            DtaOrgEinheit dtaOrgEinheit = PojoConverter.convertToDataGroup(orgEinheit, DtaOrgEinheit.class);

            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putOrgReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putOrgResp);

            req.getPKeyZeile(0).copyFrom(dtaOrgEinheit.pKey);
            req.getDataZeile(0).copyFrom(dtaOrgEinheit.data);

            // includeChildren selects the code ADEL, otherwise IDEL. The response is not read.
            anfragen3(user.getUserid(), "ORGPUT",
                    includeChildren ? "ADEL" : "IDEL",
                    req, resp);

        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }

        // Reached only when anfragen3 and the conversion threw nothing. Failures arrive as
        // exceptions, never as false.
        return true;
    }

    @Override @Transactional @CacheEvict(allEntries = true)
    public Boolean deleteBereich(User user, Bereich bereich) throws ServiceException {
        try {
            DtaBereich dtaBereich = PojoConverter.convertToDataGroup(bereich, DtaBereich.class);

            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBereichReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBereichResp);

            req.getPKeyZeile(0).copyFrom(dtaBereich.pKey);
            req.getDataZeile(0).copyFrom(dtaBereich.data);

            // A Bereich delete always uses IDEL. Unlike deleteOrgeinheit, it has no child option.
            anfragen3(user.getUserid(), "BERPUT",
                    "IDEL",
                    req, resp);

        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }

        return true;
    }

    @Override @Cacheable
    public Integer getOrgeinheitCount(User user, Buchungskreis buckr) throws ServiceException {
        OrgEinheit orgEinheit = new OrgEinheit();
        orgEinheit.setMandant(buckr.getMandant());
        orgEinheit.setBuckr(buckr.getBuckr());
        // countPojos gets true as its third argument for every Buchungskreis except "0000".
        return countPojos(orgEinheit, "SKEY_MANDANT_BUCKR", !buckr.getBuckr().equals("0000"));
    }

    @Override @Cacheable
    public Integer getBereichCount(User user, Buchungskreis buckr, OrgEinheit orgEinheit) throws ServiceException {
        Bereich bereich = new Bereich();
        bereich.setMandant(buckr.getMandant());
        bereich.setBuckr(buckr.getBuckr());
        bereich.setOrgeinheit(orgEinheit.getOrgeinheit());
        // Counts only the Bereiche of the given OrgEinheit, using the search key that ends at the
        // OE.
        return countPojos(bereich, "SKEY_MANDANT_BUCKR_OE", !buckr.getBuckr().equals("0000"));
    }

    @Override @Cacheable @WebCacheMethod
    public Integer getOrgeinheitBereichCount(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        // Gives both classes to the inherited countPojos helper for the whole Buchungskreis.
        return countPojos(buckr, OrgEinheit.class, Bereich.class);
    }

    @Override @Cacheable @WebCacheMethod
    public boolean checkOrgeinheitBereichBerechtigung(User user, @WebCacheParam Buchungskreis buckr, String orgeinheit, String bereich, Boolean throwException) throws ServiceException {
        // A null or blank orgeinheit skips every check and falls through to return true.
        if (orgeinheit != null && !orgeinheit.isBlank()) {
            Permission perm = serviceProvider.getUserService().getCompactBuckrPermissions(user, user, buckr, ManBuckrMode.ALL);
            if (perm == null) {
                if (throwException)
                    throw new ServiceException(
                            "Benutzer " + user.getUserid() + " hat keine Berechtigung für "
                                    + "Buchungskreis " + buckr.getMandant() + "/" + buckr.getBuckr());
                else
                    return false;
            }

            String[] oeList = perm.getOeList();
            String[] beList = perm.getBeList();
            // oeFound records whether any non-blank OE entry exists. oeMatched records whether one
            // of them matched orgeinheit. If no non-blank entries exist, the user is unrestricted
            // and the method returns true.
            boolean oeFound = false;
            boolean oeMatched = false;
            for (int i = 0; i < oeList.length; i++) {
                String oe = oeList[i];
                if (oe == null || oe.isBlank())
                    continue;
                oeFound = true;

                // OE nun überprüfen
                if (! orgeinheit.matches("(?i)^" + oe.replaceAll("%", ".*") + "$"))
                    continue;
                oeMatched = true;

                String be = beList[i];
                // A blank BE next to a matching OE grants the whole unit, whatever bereich is.
                if (be == null || be.isBlank())
                    return true;
                // Unlike the filter in getAllBereiche, this BE comparison is case-insensitive.
                if (bereich.matches("(?i)^" + be.replaceAll("%", ".*") + "$"))
                    return true;
            }
            // Example: oeList ["10"] and beList ["A%"]. For "10"/"B1" the OE matches but the BE
            // does not, so the message names the Bereich label and "10-B1". For "20"/"B1" nothing
            // matches, so it names only the OrgEinheit label and "20".
            if (oeFound) {
                if (throwException)
                    throw new ServiceException("Benutzer " + user.getUserid() + " hat keine Berechtigung für "
                            + (oeMatched ? buckr.getBezeichnungbereich() + " \"" + orgeinheit + "-" + bereich
                                         : buckr.getBezeichnungorgeinheit() + " \"" + orgeinheit) + "\".");
                else
                    return false;
            }
        }

        // OE, Bereich alle geprüft
        return true;
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "ORGEINHEITEN", allEntries = true)
    @OldCacheEvict
    public OrgEinheit insertOrgeinheit(User user, OrgEinheit orgEinheit) throws ServiceException {
        // Validation runs before cloning, so invalid input is rejected before any SQL runs. The
        // clone, not the argument, is inserted and returned.
        validateOrgeinheit(orgEinheit, ValidateMode.INSERT);
        orgEinheit = PojoHelper.createPojoClone(orgEinheit);
        SQLHelper.insert(getSql(), orgEinheit);
        return orgEinheit;
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "ORGEINHEITEN", allEntries = true)
    @OldCacheEvict
    public OrgEinheit updateOrgeinheit(User user, OrgEinheit orgEinheit) throws ServiceException {
        validateOrgeinheit(orgEinheit, ValidateMode.UPDATE);
        orgEinheit = PojoHelper.createPojoClone(orgEinheit);
        // Updates the row found by the Mandant/Buchungskreis/OrgEinheit search key, not by id.
        SQLHelper.updateSearchKey(getSql(), orgEinheit, "SKEY_MANDANT_BUCKR_ORGEINHEIT");
        return orgEinheit;
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "ORGEINHEITEN", allEntries = true)
    @OldCacheEvict
    public void deleteOrgeinheit(User user, OrgEinheit orgEinheit) throws ServiceException {
        // DELETE mode checks only the key fields; Bezeichnung may be empty.
        validateOrgeinheit(orgEinheit, ValidateMode.DELETE);

        // Prüfen, ob noch Bereiche existieren
        Bereich bereich = new Bereich();
        bereich.setMandant(orgEinheit.getMandant());
        bereich.setBuckr(orgEinheit.getBuckr());
        bereich.setOrgeinheit(orgEinheit.getOrgeinheit());
        // Deletion is refused while Bereiche remain. The message uses the Buchungskreis-specific
        // labels, with singular wording for exactly one and the count otherwise.
        int bereichCount = SQLHelper.countSearchKey(getSql(), bereich, "SKEY_MANDANT_BUCKR_OE");
        if (bereichCount > 0) {
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, orgEinheit.getMandant(), orgEinheit.getBuckr());
            Buchungskreis buckrParam = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
            if (bereichCount == 1)
                throw new ServiceException("Für " + buckrParam.getBezeichnungorgeinheit() + " " + bereich.getOrgeinheit() + " existiert noch ein " + buckrParam.getBezeichnungbereich() + ".");
            else
                throw new ServiceException("Für " + buckrParam.getBezeichnungorgeinheit() + " " + bereich.getOrgeinheit() + " existieren noch " + bereichCount + " " + buckrParam.getBezeichnungbereiche() + ".");
        }

        // Prüfen, ob noch Inventare existieren
        Inventar inventar = new Inventar();
        inventar.setMandant(orgEinheit.getMandant());
        inventar.setBuckr(orgEinheit.getBuckr());
        inventar.setOrgeinheit(orgEinheit.getOrgeinheit());
        // Runs only after the Bereich check passes, so remaining Bereiche are reported before
        // remaining Inventare. bereich.getOrgeinheit() in the messages holds the same value as the
        // unit being deleted.
        int inventarCount = SQLHelper.countSearchKey(getSql(), inventar, "SKEY_MANDANT_BUCKR_ORGEINHEIT");
        if (inventarCount > 0) {
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, orgEinheit.getMandant(), orgEinheit.getBuckr());
            Buchungskreis buckrParam = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
            if (inventarCount == 1)
                throw new ServiceException("Für " + buckrParam.getBezeichnungorgeinheit() + " " + bereich.getOrgeinheit() + " existiert noch ein Inventar.");
            else
                throw new ServiceException("Für " + buckrParam.getBezeichnungorgeinheit() + " " + bereich.getOrgeinheit() + " existieren noch " + inventarCount + " Inventare.");
        }

        orgEinheit = PojoHelper.createPojoClone(orgEinheit);
        // Removes the row by its search key, using a clone of the validated object.
        SQLHelper.deleteSearchKey(getSql(), orgEinheit, "SKEY_MANDANT_BUCKR_ORGEINHEIT");
    }

    /**
     * Mandant, Buchungskreis and OrgEinheit are required in every mode; Bezeichnung is required
     * only outside DELETE. The checks use isEmpty, so a whitespace-only value passes. The second
     * exception argument names the failing field.
     */
    private void validateOrgeinheit(OrgEinheit orgEinheit, ValidateMode mode) throws ServiceException {
        if (orgEinheit.getMandant() == null || orgEinheit.getMandant().isEmpty())
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        if (orgEinheit.getBuckr() == null || orgEinheit.getBuckr().isEmpty())
            throw new ServiceValidationException("Buchungskreis erforderlich.", "buckr");
        if (orgEinheit.getOrgeinheit() == null || orgEinheit.getOrgeinheit().isEmpty())
            throw new ServiceValidationException("OrgEinheit erforderlich.", "orgeinheit");

        if (mode != ValidateMode.DELETE) {
            if (orgEinheit.getBezeichnung() == null || orgEinheit.getBezeichnung().isEmpty())
                throw new ServiceValidationException("Bezeichnung erforderlich.", "bezeichnung");
        }
    }

    @Override
    @Cacheable
    public boolean hasOrgeinheitInfoDefs(User user, Buchungskreis buckr) throws ServiceException {
        // Delegates to the table service with two fixed table identifiers. The result is cached
        // per argument set like the other reads.
        return serviceProvider.getTabellenService().hasInfoDefs(user, buckr, "ORGEINH-X", "UEINH-X");
    }

    @Override
    @Cacheable
    public List<Tabelle> getAllOrgeinheitInfos(User user, Buchungskreis buckr, boolean extended) throws ServiceException {
        // Uses the same two table identifiers as hasOrgeinheitInfoDefs, so both methods look at
        // the same definitions.
        return serviceProvider.getTabellenService().getAllInfos(user, buckr, extended, "ORGEINH-X", "UEINH-X");
    }
}
