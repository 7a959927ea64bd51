/*
 * Serves MengenEinheiten on top of the helpers inherited from AbstractKaiServiceImpl. Reads by id,
 * by search key, as a list or as a count go through those helpers, and their results are cached in
 * the MENGENEINHEITEN cache. A write converts the POJO into a DtaMengenEinheit and copies its key
 * and data parts into row 0 of a put request built by MessageFactory. It then sends that request
 * with anfragen3 under the MENPUT name and an IWRT, IUPD or IDEL mode. Save and delete clear the
 * whole cache, so no cached read outlives a change.
 */
package de.ixnovo.Kai.server.services.mengenEinheitService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.MengenEinheit;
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
@CacheConfig(cacheNames = "MENGENEINHEITEN")
public class MengenEinheitServiceImpl extends AbstractKaiServiceImpl implements MengenEinheitService {
    /**
     * No key generator is set, so Spring builds the cache key from all arguments, the User
     * included.
     */
    @Override
    @Cacheable
    public MengenEinheit getMengeneinheitById(User user, Long id) throws ServiceException {
        return getPojoById(id, MengenEinheit.class);
    }

    @Override
    @Cacheable
    public MengenEinheit getMengeneinheit(User user, Buchungskreis buckr, String me) throws ServiceException {
        // Builds a probe object that fills only the Mandant, Buchungskreis and unit fields, which
        // are the values matched by the named search key.
        MengenEinheit _item = new MengenEinheit();
        _item.setMandant(buckr.getMandant());
        _item.setBuckr(buckr.getBuckr());
        _item.setEinheit(me);
        return getPojoByName(_item, "SKEY_MANDANT_BUCKR_MENGENEINHEIT");
    }

    @Override
    @Cacheable
    @WebCacheMethod
    public List<MengenEinheit> getAllMengeneinheiten(User user, @WebCacheParam Buchungskreis buckr, boolean overlaySupport) throws ServiceException {
        return getAllPojos(buckr, MengenEinheit.class, overlaySupport);
    }

    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public MengenEinheit saveMengenEinheit(User user, MengenEinheit me) throws ServiceException {
        try {
            // Splits the POJO into the pKey and data groups that the put request carries.
            final DtaMengenEinheit dta = PojoConverter.convertToDataGroup(me, DtaMengenEinheit.class);

            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putMenReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putMenResp);

            // Only row 0 is filled, so one request carries exactly one record.
            req.getPKeyZeile(0).copyFrom(dta.pKey);
            req.getDataZeile(0).copyFrom(dta.data);

            // A null id marks a record not yet stored and selects IWRT; any other id selects IUPD.
            anfragen3(user.getUserid(), "MENPUT", (me.getId() == null) ? "IWRT" : "IUPD", req, resp);

            // A new record has no id to reload by, so it is read back from SQL through its search
            // key.
            if (me.getId() == null) {
                return SQLHelper.selectSearchKey(getSql(), me, "SKEY_MANDANT_BUCKR_MENGENEINHEIT");
            } else {
                // This call is made on this, so under Spring's default proxy mode it does not pass
                // through the cache and reads the stored record.
                return getMengeneinheitById(user, me.getId());
            }
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public Boolean deleteMengenEinheit(User user, MengenEinheit me) throws ServiceException {
        try {
            // Delete sends the full key and data rows just like save, differing only in the IDEL
            // mode.
            final DtaMengenEinheit dta = PojoConverter.convertToDataGroup(me, DtaMengenEinheit.class);

            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putMenReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putMenResp);

            req.getPKeyZeile(0).copyFrom(dta.pKey);
            req.getDataZeile(0).copyFrom(dta.data);

            anfragen3(user.getUserid(), "MENPUT", "IDEL", req, resp);
            // Returns true whenever the request does not throw, so callers never see false.
            return true;
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    @Override
    @Cacheable
    @WebCacheMethod
    public Integer getMengenEinheitCount(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        // The count is cached as well and is cleared together with the lists by save and delete.
        return countPojos(buckr, MengenEinheit.class);
    }
}
