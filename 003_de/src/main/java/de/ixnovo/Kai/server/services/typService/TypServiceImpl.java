package de.ixnovo.Kai.server.services.typService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.util.List;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Spring service registered as the primary TypService bean. Every cached read shares the "TYPEN"
 * cache, and every save or delete clears that whole cache, so no cached list, count or single type
 * can outlive a change.
 */
@Service
@Primary
@CacheConfig(cacheNames = {"TYPEN"})
public class TypServiceImpl extends AbstractKaiServiceImpl implements TypService {


    // ------------------------------------
    // Haupt- bzw. Untertyp selektieren via ID
    // ------------------------------------

    /**
     * Haupttyp anhand seiner ID aus der Datenbank holen.
     * Das Ergebnis wird gecacht.
     * @param user
     * @param id ID des Datensatzes
     * @return HauptTyp
     */
    @Cacheable
    @Override
    public HauptTyp getHaupttypById(User user, Long id) throws ServiceException {
        // The user argument takes no part in the lookup but is part of the default cache key, so
        // the same id read by two users is cached twice.
        return getPojoById(id, HauptTyp.class);
    }

    /**
     * UnterTyp anhand seiner ID aus der Datenbank holen.
     * Das Ergebnis wird gecacht.
     * @param user
     * @param id ID des Datensatzes
     * @return Untertyp
     */
    @Cacheable
    @Override
    public UnterTyp getUntertypById(User user, Long id) throws ServiceException {
        return getPojoById(id, UnterTyp.class);
    }

    // ------------------------------------
    // Haupttyp bzw. Untertyp selektieren via Key
    // ------------------------------------

    /**
     * Haupttyp anhand seines Schlüssels aus der Datenbank holen.
     * Das Ergebnis wird gecacht.
     * @param user
     * @param buckr Buchungskreis
     * @param name Name
     * @return HauptTyp
     */
    @Cacheable
    @Override
    public HauptTyp getHaupttyp(User user, Buchungskreis buckr, String name) throws ServiceException {
        // Search object carrying only the fields of the search key; it is filled from the
        // Buchungskreis, so mandant and buckr always come from buckr.
        HauptTyp search = new HauptTyp();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setHaupttyp(name);
        // The key name must match the fields set above: mandant, buckr and haupttyp name.
        return getPojoByName(search, "SKEY_MANDANT_BUCKR_HT");
    }

    /**
     * UnterTyp anhand seines Schlüssels aus der Datenbank holen.
     * Das Ergebnis wird gecacht.
     * @param user
     * @param buckr Buchungskreis
     * @param haupttyp Name des Haupttyps
     * @param name Name des Untertyps
     * @return UnterTyp
     */
    @Cacheable
    @Override
    public UnterTyp getUntertyp(User user, Buchungskreis buckr, String haupttyp, String name) throws ServiceException {
        // Same pattern as for Haupttyp, with the Untertyp name added to the key.
        UnterTyp search = new UnterTyp();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setHaupttyp(haupttyp);
        search.setUntertyp(name);
        return getPojoByName(search, "SKEY_MANDANT_BUCKR_HT_UT");
    }

    // ------------------------------------
    // Alle Typen zu Buchungskreis selektieren
    // ------------------------------------

    /**
     * Alle Haupttypen des Buchungskreises selektieren.
     * @param user
     * @param buckr Buchungskreis
     * @param extended Erweiterte Daten?
     * @return List&lt;HauptTyp&gt; Liste der Haupttypen
     */
    @Cacheable
    @WebCacheMethod
    @Override
    public List<HauptTyp> getAllHaupttypen(User user, @WebCacheParam Buchungskreis buckr, boolean extended) throws ServiceException {
        // extended is part of the cache key, so the plain and the extended list are cached
        // separately.
        return getAllPojos(buckr, HauptTyp.class, extended);
    }

    /**
     * Alle Untertypen des Buchungskreises selektieren.
     * @param user
     * @param buckr Buchungskreis
     * @param extended Erweiterte Daten?
     * @return List&lt;UnterTyp&gt; Liste der Untertypen
     */
    @Cacheable
    @WebCacheMethod
    @Override
    public List<UnterTyp> getAllUntertypen(User user, @WebCacheParam Buchungskreis buckr, boolean extended) throws ServiceException {
        return getAllPojos(buckr, UnterTyp.class, extended);
    }

    /**
     * Haupttyp anlegen oder ändern. Beim Anlegen ist die Id nicht
     * gesetzt.
     * @param user Benutzer
     * @param haupttyp Haupttyp
     * @return Haupttyp
     * @throws ServiceException
     */
    @Transactional
    @Override
    @CacheEvict(allEntries = true)
    public HauptTyp saveHaupttyp(User user, HauptTyp haupttyp) throws ServiceException {
        try {
            // The request carries the primary key and the data row of the converted record in row
            // 0; both rows are copied before the call.
            DtaHType dtaHType = PojoConverter.convertToDataGroup(haupttyp, DtaHType.class);
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putHTypeReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putHTypeResp);
            req.getPKeyZeile(0).copyFrom(dtaHType.pKey);
            req.getDataZeile(0).copyFrom(dtaHType.data);
            // A null id selects the insert action "IWRT", a set id selects the update action
            // "IUPD".
            anfragen3(user.getUserid(),
                    "HTYPUT",
                    haupttyp.getId() == null ? "IWRT" : "IUPD",
                    req,
                    resp);
            // Neu angelegten Haupttyp über den Suchschlüssel zurücklesen.
            if (haupttyp.getId() == null) {
                // On insert the id is not known on this side, so the new row is read back by its
                // search key, which must therefore be unique and already filled in haupttyp.
                return SQLHelper.selectSearchKey(getSql(), haupttyp,"SKEY_MANDANT_BUCKR_HT");
            } else {
                // On update the response data is converted back onto the passed object.
                return PojoConverter.convertToPojo(resp.data, haupttyp);
            }
        } catch (ServiceException e) {
            // ServiceExceptions pass through unchanged; any other exception is logged through
            // B2Protocol and wrapped, so callers only see ServiceException.
            throw e;
        }
        catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    /**
     * Untertyp anlegen oder ändern. Letzteres ist der Fall, wenn
     * die Id gesetzt ist.
     * @param user
     * @param untertyp Untertyp, der angelegt oder geändert werden soll
     * @return UnterTyp
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public UnterTyp saveUntertyp(User user, UnterTyp untertyp) throws ServiceException {
        try {

            // Same flow as saveHaupttyp, with the Untertyp messages and the longer search key.
            DtaUType dtaUType = PojoConverter.convertToDataGroup(untertyp, DtaUType.class);
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putUTypeReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putUTypeResp);
            req.getPKeyZeile(0).copyFrom(dtaUType.pKey);
            req.getDataZeile(0).copyFrom(dtaUType.data);
            anfragen3(user.getUserid(),
                    "UTYPUT",
                    untertyp.getId() == null ? "IWRT" : "IUPD",
                    req,
                    resp);
            // Neu angelegten Untertyp über den Suchschlüssel zurücklesen.
            if (untertyp.getId() == null) {
                // Read-back needs mandant, buckr, haupttyp and untertyp set in the passed object.
                return SQLHelper.selectSearchKey(getSql(), untertyp,"SKEY_MANDANT_BUCKR_HT_UT");
            } else {
                return PojoConverter.convertToPojo(resp.data, untertyp);
            }
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    /**
     * Haupttyp löschen. Entweder nur den Haupttyp alleine oder
     * inklusive seiner Kinder.
     * @param user
     * @param haupttyp Haupttyp
     * @param includeChildren Kinder einschließen?
     * @return Boolean
     * @throws ServiceException
     */
    @Transactional
    @Override
    @CacheEvict(allEntries = true)
    public Boolean deleteHaupttyp(User user, HauptTyp haupttyp, boolean includeChildren) throws ServiceException {
        try {
            // Delete reuses the put message of the save; only the action differs.
            DtaHType dtaHType = PojoConverter.convertToDataGroup(haupttyp, DtaHType.class);
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putHTypeReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putHTypeResp);
            req.getPKeyZeile(0).copyFrom(dtaHType.pKey);
            req.getDataZeile(0).copyFrom(dtaHType.data);
            // "ADEL" is sent when children are included, "IDEL" otherwise.
            anfragen3(user.getUserid(),
                    "HTYPUT",
                    includeChildren ? "ADEL" : "IDEL",
                    req,
                    resp
            );
            // Always true when no exception occurred; failures arrive as ServiceException.
            return true;
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    /**
     * UnterTyp löschen.
     * @param user
     * @param untertyp UnterTyp, der gelöscht werden soll
     * @param includeChildren Kinder einschließen?
     * @return Boolean
     * @throws ServiceException
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public Boolean deleteUntertyp(User user, UnterTyp untertyp, boolean includeChildren) throws ServiceException {
        try {

            DtaUType dtaUType = PojoConverter.convertToDataGroup(untertyp, DtaUType.class);
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putUTypeReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putUTypeResp);
            req.getPKeyZeile(0).copyFrom(dtaUType.pKey);
            req.getDataZeile(0).copyFrom(dtaUType.data);
            anfragen3(user.getUserid(),
                    "UTYPUT",
                    includeChildren ? "ADEL" : "IDEL",
                    req,
                    resp
            );
            return true;
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    /**
     * Anzahl Haupttypen des Buchungskreises ermitteln.
     * Das Ergebnis wird gecacht.
     * @param user
     * @param buckr Buchungskreis
     * @return Integer
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public Integer getHauptTypCount(User user, Buchungskreis buckr) throws ServiceException {
        HauptTyp hauptTyp = new HauptTyp();
        hauptTyp.setMandant(buckr.getMandant());
        hauptTyp.setBuckr(buckr.getBuckr());
        // For buckr "0000" the flag is false; for every other buckr only counts greater than zero
        // are requested. A buckr of null fails here with a NullPointerException.
        boolean only_count_gt_zero = !buckr.getBuckr().equals("0000");
        // Counting uses only mandant and buckr, so all Haupttypen of the Buchungskreis are
        // counted.
        return countPojos(hauptTyp, "SKEY_MANDANT_BUCKR", only_count_gt_zero);
    }

    /**
     * Anzahl Untertypen des Buchungskreises und angegebenen Haupttyps ermitteln.
     * Das Ergebnis wird gecacht.
     * @param user
     * @param buckr Buchungskreis
     * @param hauptTyp Haupttyp
     * @return Integer
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public Integer getUnterTypCount(User user, Buchungskreis buckr, HauptTyp hauptTyp) throws ServiceException {
        UnterTyp unterTyp = new UnterTyp();
        unterTyp.setMandant(buckr.getMandant());
        unterTyp.setBuckr(buckr.getBuckr());
        unterTyp.setHaupttyp(hauptTyp.getHaupttyp());
        // Same rule for "0000" as in getHauptTypCount.
        boolean only_count_gt_zero = !buckr.getBuckr().equals("0000");
        // Only the name of hauptTyp is used, not its own mandant or buckr.
        return countPojos(unterTyp, "SKEY_MANDANT_BUCKR_HT", only_count_gt_zero);
    }

    /**
     * Anzahl der Haupt- und Untertypen des Buchungskreises ermitteln.
     * Das Ergebnis wird gecacht.
     * @param user
     * @param buckr Buchungskreis
     * @return Integer
     * @throws ServiceException
     */
    @Override
    @Cacheable
    @WebCacheMethod
    public Integer getTypCount(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
            // Combined count of Haupt- and Untertypen of the Buchungskreis.
            return countPojos(buckr, HauptTyp.class, UnterTyp.class);
    }

    /**
     * Freifelder eines Haupttyps ermitteln.
     * Das Ergebnis wird gecacht.
     * @param user
     * @param haupttyp Haupttyp, dessen Freifelder zu ermitteln sind
     * @return List&lt;FreifeldDef&gt; Liste der Freifelddefinitionen
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public List<FreifeldDef> getFreifeldDefsOfHaupttyp(User user, HauptTyp haupttyp) throws ServiceException {
        FreifeldDef search = new FreifeldDef();
        search.setMandant(haupttyp.getMandant());
        search.setBuckr(haupttyp.getBuckr());
        search.setHaupttyp(haupttyp.getHaupttyp());
        // An empty untertyp in the search key selects the definitions that belong to the Haupttyp
        // itself and not to one of its Untertypen.
        search.setUntertyp("");
        return SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_HT_UT");
    }

    /**
     * Freifelder eines Untertyps ermitteln.
     * Das Ergebnis wird gecacht.
     * @param user
     * @param untertyp Untertyp, dessen Freifelder zu ermitteln sind
     * @return List&lt;FreifeldDef&gt; Liste der Freifelddefinitionen
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public List<FreifeldDef> getFreifeldDefsOfUntertyp(User user, UnterTyp untertyp) throws ServiceException {
        FreifeldDef search = new FreifeldDef();
        search.setMandant(untertyp.getMandant());
        search.setBuckr(untertyp.getBuckr());
        search.setHaupttyp(untertyp.getHaupttyp());
        // Unlike the Haupttyp variant, the Untertyp name is set, so only definitions of this
        // Untertyp are selected.
        search.setUntertyp(untertyp.getUntertyp());
        return SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_HT_UT");
    }

    // Checks through the Tabellen service whether info definitions exist for the tables "TYP-X"
    // and "UTYP-X". The result is cached, and it is cleared by saves and deletes of types, not by
    // changes made through the Tabellen service.
    @Override
    @Cacheable
    public boolean hasTypInfoDefs(User user, Buchungskreis buckr) throws ServiceException {
        return serviceProvider.getTabellenService().hasInfoDefs(user,
                buckr,
                "TYP-X",
                "UTYP-X");
    }

    // Info rows of the tables "TYP-X" and "UTYP-X", cached per user, buckr and extended.
    @Override
    @Cacheable
    public List<Tabelle> getAllTypInfos(User user, Buchungskreis buckr, boolean extended) throws ServiceException {
        return serviceProvider.getTabellenService().getAllInfos(user,
                buckr,
                extended,
                "TYP-X",
                "UTYP-X");
    }
}
