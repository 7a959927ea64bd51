package de.ixnovo.Kai.server.services.standortService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.pojo.Standort2;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.Tabelle;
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

@Service
@Primary
@CacheConfig(cacheNames = "STANDORTE")
public class StandortServiceImpl extends AbstractKaiServiceImpl implements StandortService {

    /**
     * Liefert den Standort 1 zur übergebenen ID
     *
     * @param user Benutzerdaten
     * @param id Eindeutige Id
     * @return Standort
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public Standort1 getStandort1ById(User user, Long id) throws ServiceException {
        return getPojoById(id, Standort1.class);
    }

    /**
     * Liefert den Standort 2 zur übergebenen ID
     *
     * @param user Benutzerdaten
     * @param id Eindeutige Id
     * @return Standort
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public Standort2 getStandort2ById(User user, Long id) throws ServiceException {
        return getPojoById(id, Standort2.class);
    }

    /**
     * Liefert den Standort 3 zur übergebenen ID
     *
     * @param user Benutzerdaten
     * @param id Eindeutige Id
     * @return Standort
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public Standort3 getStandort3ById(User user, Long id) throws ServiceException {
        return getPojoById(id, Standort3.class);
    }

    /**
     * Liefert den Standort 1 zum übergebenen Standortnamen
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param standort1 Standortname
     * @return Standort
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public Standort1 getStandort1(User user, Buchungskreis buckr, String standort1) throws ServiceException {
        Standort1 search = new Standort1();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setStandort1(standort1);

        // The search key names match the fields set above, mandant, buckr and standort1. The key
        // and the filled fields must change together.
        return getPojoByName(search, "SKEY_MANDANT_BUCKR_S1");
    }

    /**
     * Liefert den Standort 2 zum übergebenen Standortnamen
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param standort1 Standortname 1
     * @param standort2 Standortname 2
     * @return Standort
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public Standort2 getStandort2(User user, Buchungskreis buckr, String standort1, String standort2) throws ServiceException {
        Standort2 search = new Standort2();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setStandort1(standort1);
        search.setStandort2(standort2);

        // The key covers the Standort1 name as well, because a floor name is only unique within
        // its building.
        return getPojoByName(search, "SKEY_MANDANT_BUCKR_S1_S2");
    }

    /**
     * Liefert den Standort 3 zum übergebenen Standortnamen
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param standort1 Standortname 1
     * @param standort2 Standortname 2
     * @param standort3 Standortname 3
     * @return Standort
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public Standort3 getStandort3(User user, Buchungskreis buckr, String standort1, String standort2, String standort3) throws ServiceException {
        Standort3 search = new Standort3();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setStandort1(standort1);
        search.setStandort2(standort2);
        search.setStandort3(standort3);

        // The key covers both parent names, because a room name is only unique within its building
        // and floor.
        return getPojoByName(search, "SKEY_MANDANT_BUCKR_S1_S2_S3");
    }

    /**
     * Liefert alle Standorte/Gebäude der Business-Unit
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param expandInfos Info-Daten laden
     * @return Liste aller Standorte
     * @throws ServiceException
     */
    @Override
    @Cacheable
    @WebCacheMethod
    public List<Standort1> getAllStandorte1(User user, @WebCacheParam Buchungskreis buckr, boolean expandInfos) throws ServiceException {
        return getAllPojos(buckr, Standort1.class, expandInfos);
    }

    /**
     * Liefert alle Standorte/Etagen der Business-Unit
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param expandInfos Info-Daten laden
     * @return Liste aller Standorte
     * @throws ServiceException
     */
    @Override
    @Cacheable
    @WebCacheMethod
    public List<Standort2> getAllStandorte2(User user, @WebCacheParam Buchungskreis buckr, boolean expandInfos) throws ServiceException {
        return getAllPojos(buckr, Standort2.class, expandInfos);
    }

    /**
     * Liefert alle Standorte/Raeume der Business-Unit
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param expandInfos Info-Daten laden
     * @return Liste aller Standorte
     * @throws ServiceException
     */
    @Override
    @Cacheable
    @WebCacheMethod
    public List<Standort3> getAllStandorte3(User user, @WebCacheParam Buchungskreis buckr, boolean expandInfos) throws ServiceException {
        return getAllPojos(buckr, Standort3.class, expandInfos);
    }

    /**
     * Speichert den übergebenen Standort1
     * @param user Benutzerdaten
     * @param standort1 Pojo
     * @return Gespeicherter Standort
     * @throws ServiceException
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public Standort1 saveStandort1(final User user, final Standort1 standort1) throws ServiceException {
        try {
            DtaGebaeude dtaGeb = PojoConverter.convertToDataGroup(standort1, DtaGebaeude.class);

            final B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putGebReq);
            final B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGebResp);

            req.getPKeyZeile(0).copyFrom(dtaGeb.pKey);
            req.getDataZeile(0).copyFrom(dtaGeb.data);

            // The operation depends on whether the pojo has an id. No id means a new record and
            // sends "IWRT", an existing id sends "IUPD". The same test picks the return path
            // below, so both must stay based on the id check made before the call.
            anfragen3(user.getUserid(), "GEBPUT", standort1.getId()==null ? "IWRT" : "IUPD", req, resp);

            if (standort1.getId()==null) {
                // A new record has no id on the passed pojo, so it is read back by its unique name
                // key to get the stored row, id included. This works only if the name fields were
                // set before saving.
                return SQLHelper.selectSearchKey(getSql(), standort1, "SKEY_MANDANT_BUCKR_S1");
            } else {
                // On update, the fields returned in the response are copied onto the passed pojo,
                // and that pojo is returned.
                return PojoConverter.convertToPojo(resp.data, standort1);
            }
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    /**
     * Speichert den übergebenen Standort2
     * @param user Benutzerdaten
     * @param standort2 Pojo
     * @return Gespeicherter Standort
     * @throws ServiceException
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public Standort2 saveStandort2(User user, Standort2 standort2) throws ServiceException {
        try {
            DtaEtage dtaEta = PojoConverter.convertToDataGroup(standort2, DtaEtage.class);

            final B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtaReq);
            final B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtaResp);

            req.getPKeyZeile(0).copyFrom(dtaEta.pKey);
            req.getDataZeile(0).copyFrom(dtaEta.data);

            // This follows the same new-or-update rule as saveStandort1, using the floor-level
            // message and key.
            anfragen3(user.getUserid(), "ETAPUT", standort2.getId()==null ? "IWRT" : "IUPD", req, resp);

            if (standort2.getId()==null) {
                // The record is read back by building name plus floor name, because that pair is
                // the unique key for a floor.
                return SQLHelper.selectSearchKey(getSql(), standort2, "SKEY_MANDANT_BUCKR_S1_S2");
            } else {
                return PojoConverter.convertToPojo(resp.data, standort2);
            }
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    /**
     * Speichert den übergebenen Standort3
     * @param user Benutzerdaten
     * @param standort3 Pojo
     * @return Gespeicherter Standort
     * @throws ServiceException
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public Standort3 saveStandort3(User user, Standort3 standort3) throws ServiceException {
        try {
            DtaRaum dtaRau = PojoConverter.convertToDataGroup(standort3, DtaRaum.class);

            final B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRauReq);
            final B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRauResp);

            req.getPKeyZeile(0).copyFrom(dtaRau.pKey);
            req.getDataZeile(0).copyFrom(dtaRau.data);

            // This follows the same new-or-update rule as saveStandort1, using the room-level
            // message and key.
            anfragen3(user.getUserid(), "RAUPUT", standort3.getId()==null ? "IWRT" : "IUPD", req, resp);

            if (standort3.getId()==null) {
                // The record is read back by all three names, because that triple is the unique
                // key for a room.
                return SQLHelper.selectSearchKey(getSql(), standort3, "SKEY_MANDANT_BUCKR_S1_S2_S3");
            } else {
                return PojoConverter.convertToPojo(resp.data, standort3);
            }
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    /**
     * Löscht den übergebenen Standort 1 und seine Nachfolger
     * @param user Benutzerdaten
     * @param standort1 Standort1
     * @param cascade selbst wenn Nachfolger vorhanden sind löschen
     * @return true=Standort1 wurde gelöscht.
     * @throws ServiceException
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public Boolean deleteStandort1(User user, Standort1 standort1, boolean cascade) throws ServiceException {
        try {
            DtaGebaeude dtaGeb = PojoConverter.convertToDataGroup(standort1, DtaGebaeude.class);

            final B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putGebReq);
            final B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGebResp);

            req.getPKeyZeile(0).copyFrom(dtaGeb.pKey);
            req.getDataZeile(0).copyFrom(dtaGeb.data);

            // A cascade delete sends "ADEL", which the service doc describes as deleting even when
            // child locations exist. Otherwise "IDEL" is sent. The result is always true, and a
            // failure surfaces only as a ServiceException.
            anfragen3(user.getUserid(), "GEBPUT", cascade ? "ADEL" : "IDEL", req, resp);
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
        // This is reached only when no exception was thrown, so false is never returned.
        return true;
    }

    /**
     * Löscht den übergebenen Standort 2 und seine Nachfolger
     * @param user Benutzerdaten
     * @param standort2 Standort2
     * @param cascade selbst wenn Nachfolger vorhanden sind löschen
     * @return true=Standort2 wurde gelöscht.
     * @throws ServiceException
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public Boolean deleteStandort2(User user, Standort2 standort2, boolean cascade) throws ServiceException {
        try {
            DtaEtage dtaEta = PojoConverter.convertToDataGroup(standort2, DtaEtage.class);

            final B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtaReq);
            final B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtaResp);

            req.getPKeyZeile(0).copyFrom(dtaEta.pKey);
            req.getDataZeile(0).copyFrom(dtaEta.data);

            // "ADEL" or "IDEL" is chosen the same way as in deleteStandort1, here for the floor
            // level.
            anfragen3(user.getUserid(), "ETAPUT", cascade ? "ADEL" : "IDEL", req, resp);
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
        return true;
    }

    /**
     * Löscht den übergebenen Standort 3
     * @param user Benutzerdaten
     * @param standort3 Standort3
     * @return true=Standort3 wurde gelöscht.
     * @throws ServiceException
     */
    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public Boolean deleteStandort3(User user, Standort3 standort3) throws ServiceException {
        try {
            DtaRaum dtaRau = PojoConverter.convertToDataGroup(standort3, DtaRaum.class);

            final B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRauReq);
            final B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRauResp);

            req.getPKeyZeile(0).copyFrom(dtaRau.pKey);
            req.getDataZeile(0).copyFrom(dtaRau.data);

            // Rooms have no lower level, so there is no cascade flag and "IDEL" is always sent.
            anfragen3(user.getUserid(), "RAUPUT", "IDEL", req, resp);
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
        return true;
    }

    /**
     * Getter für die Anzahl der Standort 1 in der BU
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @return Anzahl der Standorte 1
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public Integer getStandort1Count(User user, Buchungskreis buckr) throws ServiceException {
        Standort1 standort1 = new Standort1();
        standort1.setMandant(buckr.getMandant());
        standort1.setBuckr(buckr.getBuckr());
        // For every business unit except "0000", the last argument is true. That is the only
        // condition the count depends on, so a change to the "0000" literal affects all three
        // count methods.
        return countPojos(standort1, "SKEY_MANDANT_BUCKR", !buckr.getBuckr().equals("0000"));
    }

    /**
     * Liefert die Anzahl der untergeordneten Standortstufe 2
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param standort1 Standort 1
     * @return Anzahl
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public Integer getStandort2Count(User user, Buchungskreis buckr, Standort1 standort1) throws ServiceException {
        Standort2 standort2 = new Standort2();
        standort2.setMandant(buckr.getMandant());
        standort2.setBuckr(buckr.getBuckr());
        standort2.setStandort1(standort1.getStandort1());
        // Floors are counted under a single building, which is matched by its Standort1 name
        // within the business unit.
        return countPojos(standort2, "SKEY_MANDANT_BUCKR_S1", !buckr.getBuckr().equals("0000"));
    }

    /**
     * Liefert die Anzahl der untergeordneten Standortstufe 3
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param standort2 Standort 2 Kriterium
     * @return Anzahl
     * @throws ServiceException
     */
    @Override
    @Cacheable
    public Integer getStandort3Count(User user, Buchungskreis buckr, Standort2 standort2) throws ServiceException {
        Standort3 standort3 = new Standort3();
        standort3.setMandant(buckr.getMandant());
        standort3.setBuckr(buckr.getBuckr());
        standort3.setStandort1(standort2.getStandort1());
        standort3.setStandort2(standort2.getStandort2());
        // Rooms are counted under a single floor, which is matched by the building and floor names
        // taken from standort2.
        return countPojos(standort3, "SKEY_MANDANT_BUCKR_S1_S2", !buckr.getBuckr().equals("0000"));
    }

    /**
     * Liefert die Anzahl aller Standorte der BU.
     * @param user Benutzerdaten
     * @param buckr zur Business-Unit
     * @return Summe aller Standorte
     * @throws ServiceException
     */
    @Override
    @Cacheable
    @WebCacheMethod
    public Integer getStandorteCount(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        // The total is the sum over all three levels for the business unit, computed in a single
        // call. It is not built from the three separate count methods.
        return countPojos(buckr, Standort1.class, Standort2.class, Standort3.class);
    }

    /**
     * Filtert alle Info-Nummern und schaut nach GEB-X, ETA-X oder RAU-X.
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @return Vorhanden: true|false
     */
    @Override
    @Cacheable
    public Boolean hasStandortInfoDefs(User user, Buchungskreis buckr) throws ServiceException {
        // This is true if info definitions exist for any of the three level keys.
        return serviceProvider.getTabellenService().hasInfoDefs(user, buckr, GEB_X, ETA_X, RAU_X);
    }

    /**
     * Liefert die Tabellenbeschreibungen für Standorte
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param expandInfos Tabelleninformationen mitladen
     * @return Liste mit Informationsbeschreibungen
     */
    @Override
    @Cacheable
    public List<Tabelle> getAllStandortInfos(User user, Buchungskreis buckr, boolean expandInfos) throws ServiceException {
        // This returns the info tables for all three level keys together. expandInfos is passed
        // through unchanged.
        return serviceProvider.getTabellenService().getAllInfos(user, buckr, expandInfos, GEB_X, ETA_X, RAU_X);
    }
}
