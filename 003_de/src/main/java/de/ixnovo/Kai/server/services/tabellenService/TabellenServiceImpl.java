/*
 * Reads and writes table entries (Tabelle) for a client (mandant) and Buchungskreis, and caches
 * every read in the Spring cache "TABELLEN". Lookups go through base-class pojo helpers, SQLHelper
 * search keys or hand-built count and select statements. Saves and deletes fill row 0 of a put
 * request/response message pair and send it with anfragen3 under a function code, and each write
 * clears the whole cache. getTabellen filters the extended list from getAllTabellen in memory,
 * reached through the service from serviceProvider, and getTabellenValue in turn picks one value
 * from getTabellen's result.
 */
package de.ixnovo.Kai.server.services.tabellenService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
@CacheConfig(cacheNames = "TABELLEN")
public class TabellenServiceImpl extends AbstractKaiServiceImpl implements TabellenService {
    @Override
    @Cacheable
    public Tabelle getTabelleById(User user, Long id) throws ServiceException {
        return getPojoById(id, Tabelle.class);
    }

    @Override
    @Cacheable
    public Tabelle getTabelle(User user, Tabelle tabelle) throws ServiceException {
        return SQLHelper.selectSearchKey(getSql(), tabelle, "SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6");
    }

    @Override
    @Cacheable
    @WebCacheMethod
    public List<Tabelle> getAllTabellen(User user, @WebCacheParam Buchungskreis buckr, boolean extended) throws ServiceException {
        return getAllPojos(buckr, Tabelle.class, extended);
    }

    /**
     * Liefert alle Tabelleneinträge zu einem bestimmten "Ast" des Baumes.
     * Es werden nur ganze Äste zurückgeliefert, keine Abzweigungen oder Teilstücke.
     *
     * @param user Der User
     * @param buckr  Der Buchungskreis
     * @param key1   key1
     * @param key2   key2
     * @param key3   key3
     * @param key4   key4
     * @param key5   key5
     * @return Die Tabelleneinträge
     * @throws ServiceException Schaft die Anfrage nicht
     */
    @Override
    @Cacheable
    public List<Tabelle> getTabellen(User user, Buchungskreis buckr, String key1, String key2, String key3, String key4, String key5) throws ServiceException {
        // Worked example: with key1="A", key2="B" and the rest null, an entry passes when key1 is
        // A, key2 is B and key4 is empty, so A/B/x entries are kept but not A/B/x/y ones. A null
        // key1 yields an empty list.
        List<Tabelle> result = serviceProvider.getTabellenService().getAllTabellen(user, buckr, true).stream()
                .filter(v -> {
                    if (key1 != null && key1.equals(v.getKey1())) {
                        if (key2 == null) {
                            // With only key1 given, key2 is not compared; every entry under key1
                            // whose key3 is empty passes.
                            return v.getKey3() == null || v.getKey3().isEmpty();
                        } else if (key2.equals(v.getKey2())) {
                            if (key3 == null) {
                                return v.getKey4() == null || v.getKey4().isEmpty();
                            } else if (key3.equals(v.getKey3())) {
                                if (key4 == null) {
                                    return v.getKey5() == null || v.getKey5().isEmpty();
                                } else if (key4.equals(v.getKey4())) {
                                    if (key5 == null) {
                                        return v.getKey6() == null || v.getKey6().isEmpty();
                                    } else {
                                        // With all five keys given, each entry matching key1 to
                                        // key5 passes whatever its key6 is.
                                        return key5.equals(v.getKey5());
                                    }
                                }
                            }
                        }
                    }
                    return false;
                })
                .collect(Collectors.toList());
        return result;
    }

    /**
     * Liefert einen bestimmten Schlüsselwert bezogen auf den Tabelleneintrag einschließlich der Basistabelle.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param key1  key1
     * @param key2  key2
     * @param key3  key3
     * @param key4  key4
     * @param key5  key5
     * @param key6  key6
     * @return Den Wert oder einen leeren String, wenn kein passender Key gefunden wurde
     * @throws ServiceException Schaft die Anfrage nicht
     */
    @Override
    @Cacheable
    public String getTabellenValue(User user, Buchungskreis buckr, String key1, String key2, String key3, String key4, String key5, String key6) throws ServiceException {
        // The list may hold the branch node and its direct children; the loop below picks one of
        // them.
        List<Tabelle> tabelle = serviceProvider.getTabellenService().getTabellen(user, buckr, key1, key2, key3, key4, key5);
        if (tabelle != null) {
            for (Tabelle value : tabelle) {
                // Each check fires only for the first null key, so an entry is returned at the
                // depth the caller stopped giving keys; with all six keys given, the entry whose
                // key6 equals key6 is returned. getKey1() through getKey5() are not
                // null-checked here, so a null key on a returned entry throws a
                // NullPointerException. If nothing matches, the loop ends and "" is returned.
                if (key2 == null && !value.getKey1().isEmpty()) {
                    return value.getDaten();
                }
                if (key3 == null && !value.getKey2().isEmpty()) {
                    return value.getDaten();
                }
                if (key4 == null && !value.getKey3().isEmpty()) {
                    return value.getDaten();
                }
                if (key5 == null && !value.getKey4().isEmpty()) {
                    return value.getDaten();
                }
                if (key6 == null && !value.getKey5().isEmpty()) {
                    return value.getDaten();
                }
                if (key6 != null && key6.equals(value.getKey6())) {
                    return value.getDaten();
                }
            }
        }

        // Also reached when getTabellen returns null, so callers get "" rather than null.
        return "";
    }

    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public Tabelle saveTabelle(User user, Tabelle tabelle) throws ServiceException {
        try {
            // The pojo is converted into a data group whose pKey and data rows are copied into row
            // 0 of the request.
            DtaTabellen dtaTabellen = PojoConverter.convertToDataGroup(tabelle, DtaTabellen.class);

            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putTabReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putTabResp);

            req.getPKeyZeile(0).copyFrom(dtaTabellen.pKey);
            req.getDataZeile(0).copyFrom(dtaTabellen.data);
            // A null id marks a new entry and sends "IWRT"; otherwise "IUPD" is sent.
            anfragen3(user.getUserid(), "TABPUT", tabelle.getId() == null ? "IWRT" : "IUPD", req, resp);

            // For a new entry the id is not known, so it is read back by the search key of its
            // deepest non-empty key; null counts as empty through Optional.orElse(""). Example:
            // key1="A", key2="B", key3="" and the rest null give SKEY_MANDANT_BUCKR_KEY2.
            if (tabelle.getId() == null) {
                String skey;
                if (Optional.ofNullable(tabelle.getKey6()).orElse("").length() > 0) {
                    skey = "SKEY_MANDANT_BUCKR_KEY6";
                } else if (Optional.ofNullable(tabelle.getKey5()).orElse("").length() > 0) {
                    skey = "SKEY_MANDANT_BUCKR_KEY5";
                } else if (Optional.ofNullable(tabelle.getKey4()).orElse("").length() > 0) {
                    skey = "SKEY_MANDANT_BUCKR_KEY4";
                } else if (Optional.ofNullable(tabelle.getKey3()).orElse("").length() > 0) {
                    skey = "SKEY_MANDANT_BUCKR_KEY3";
                } else if (Optional.ofNullable(tabelle.getKey2()).orElse("").length() > 0) {
                    skey = "SKEY_MANDANT_BUCKR_KEY2";
                } else {
                    skey = "SKEY_MANDANT_BUCKR_KEY1";
                }
                // hole neuen tabelle-Eintrag
                return SQLHelper.selectSearchKey(getSql(), tabelle, skey);
            } else {
                // For an update the response data row is mapped onto the passed pojo and returned.
                return PojoConverter.convertToPojo(resp.data, tabelle);
            }
        } catch (ServiceException e) {
            // ServiceExceptions pass through unchanged; every other exception is wrapped through
            // B2Protocol's error handling.
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    @Override
    @Transactional
    @CacheEvict(allEntries = true)
    public Boolean deleteTabelle(User user, Tabelle tabelle, boolean includeChildren) throws ServiceException {
        try {
            DtaTabellen dtaTabellen = PojoConverter.convertToDataGroup(tabelle, DtaTabellen.class);

            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putTabReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putTabResp);

            req.getPKeyZeile(0).copyFrom(dtaTabellen.pKey);
            req.getDataZeile(0).copyFrom(dtaTabellen.data);
            // includeChildren selects function code "ADEL", otherwise "IDEL"; the method returns
            // true whenever the request does not throw.
            anfragen3(user.getUserid(), "TABPUT", includeChildren ? "ADEL" : "IDEL", req, resp);

            return true;
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    @Override
    @Cacheable
    public boolean hasInfoDefs(User user, Buchungskreis buckr, String... xKeys) throws ServiceException {
        // One "?" placeholder is appended per xKey, and the trailing comma is removed before the
        // list is closed.
        final StringBuilder sb = new StringBuilder();
        sb.append("select count(*) from tabellen where mandant=? and haushalt=?");
        if (xKeys != null && xKeys.length > 0) {
            sb.append(" and key1 IN (");
            for (int i = 0; i < xKeys.length; i++) {
                sb.append("?,");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }

        try {
            // The haushalt parameter is fixed to "0000", so only base-level entries are counted,
            // whatever the Buchungskreis is.
            ResultSet rs = getSql().executeQuery(sb.toString(), new Object[]{
                    buckr.getMandant(),
                    "0000",
                    xKeys
            });
            try {
                if (rs.next()) {
                    // The result set is closed in the finally block, including on this early
                    // return.
                    return rs.getInt(1) > 0;
                }
            } finally {
                getSql().close(rs);
            }
        } catch (ParseException | SQLException e) {
            throw new SQLRuntimeException(e);
        }
        // Reached only when the count query returns no row.
        return false;
    }

    @Override
    @Cacheable
    public List<Tabelle> getAllInfos(User user, Buchungskreis buckr, boolean extended, String... xKeys) throws ServiceException {
        final List<Object> parmList = new ArrayList<>();
        parmList.add(buckr.getMandant());

        final StringBuilder sb = new StringBuilder();
        sb.append("select")
                .append(SQLHelper.createSelectString(Tabelle.class))
                .append("from tabellen where mandant=?");
        // A Buchungskreis other than "0000" gets the base rows plus its own. For "0000", extended
        // drops the haushalt filter and returns every Buchungskreis of the mandant; without
        // extended only the base rows are returned.
        if (!buckr.getBuckr().equals("0000")) {
            sb.append(" and (haushalt='0000' or haushalt=?)");
            parmList.add(buckr.getBuckr());
        } else if (!extended) {
            sb.append(" and haushalt=?");
            parmList.add(buckr.getBuckr());
        }

        if (xKeys != null && xKeys.length > 0) {
            sb.append(" and key1 IN (");
            for (String xKey : xKeys) {
                // Only keys ending in "-X" are used, with the suffix stripped, e.g. "ABC-X"
                // becomes "ABC"; other keys are ignored.
                if (xKey.endsWith("-X")) {
                    sb.append("?,");
                    parmList.add(xKey.substring(0, xKey.length() - 2));
                }
            }
            // If none of the keys ends in "-X", the list becomes "key1 IN (cast(null as
            // varchar(1)))", which matches no entry (Derby takes no untyped null here).
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            } else {
                sb.append("cast(null as varchar(1))");
            }
            sb.append(")");
        }

        // parmList order matches the placeholder order: mandant, then the optional Buchungskreis,
        // then the stripped keys.
        return SQLHelper.selectAll(getSql(), sb.toString(), parmList, Tabelle.class);
    }

    @Override
    @Cacheable
    @WebCacheMethod
    public Integer getTabelleCount(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        final StringBuilder sb = new StringBuilder();
        sb.append("select count(*) from tabellen where mandant=? and haushalt=?");

        // The count leaves out every key1 that is a key of Const.TABELLE_KEY1_NAMES, one
        // placeholder per name.
        final String[] xKeys = Const.TABELLE_KEY1_NAMES.keySet().toArray(new String[0]);
        sb.append(" and key1 NOT IN (");
        for (int i = 0; i < xKeys.length; i++) {
            sb.append("?,");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");

        try {
            // As in hasInfoDefs, only base-level "0000" entries of the mandant are counted.
            ResultSet rs = getSql().executeQuery(sb.toString(), new Object[]{
                    buckr.getMandant(),
                    "0000",
                    xKeys
            });
            try {
                if (rs.next()) {
                    return rs.getInt(1);
                }
            } finally {
                getSql().close(rs);
            }
        } catch (ParseException | SQLException e) {
            throw new SQLRuntimeException(e);
        }
        // Returned only when the query yields no row.
        return 0;
    }

}
