/*
 * Keeps AbiStamm headers and their dependent rows (AbiBereich, AbiGang with Raumliste, Zaehlliste,
 * Ergebnisliste, InventarTmp and InventarFotoTmp) in step, linked by mandant, buckr and abinummer,
 * using SQLHelper queries on getSql() and B3 PUT or QRY messages sent through anfragen3.
 * updateInventurStatus moves a header one status step at a time. Forward steps check preconditions
 * and call initInventur, which pages ABISTAT requests while reporting progress; backward steps
 * delete or reset the dependent rows. The Ergebnisliste rows of one nummer form a group of a "000"
 * row, walk rows and a "999" row, which getErgebnisliste, processAutoFertig and
 * setInventurZuordnung read and update together. Writes evict the Spring caches named after the
 * tables they touch.
 */
package de.ixnovo.Kai.server.services.inventurService;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.FormelFunctionsNG;
import de.ixnovo.Kai.freeItems.FormelParserNG;
import de.ixnovo.Kai.pojo.AbiBereich;
import de.ixnovo.Kai.pojo.AbiGang;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.AbiStatistik;
import de.ixnovo.Kai.pojo.AbiUebersicht;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Ergebnisliste;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.Hisdetail;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.InventarFoto;
import de.ixnovo.Kai.pojo.InventarFotoTmp;
import de.ixnovo.Kai.pojo.InventarTmp;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.Raumliste;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Zaehlliste;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.annotations.OldCacheEvict;
import de.ixnovo.Kai.shared.comparator.ErgebnislisteComparator;
import de.ixnovo.Kai.shared.comparator.ZaehllisteComparator;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.enumeration.ValidateMode;
import de.ixnovo.Kai.shared.enumeration.ZaehllisteMode;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
@CacheConfig
public class InventurServiceImpl extends AbstractKaiServiceImpl implements InventurService {

    /**
     * Under Spring's default key generation the ABISTAMM cache key is built from both user and id.
     * saveInventur, deleteInventur and updateInventurStatus clear the whole cache with allEntries.
     */
    @Override
    @Cacheable(cacheNames = "ABISTAMM")
    public AbiStamm getInventurById(User user, Long id) throws ServiceException {
        return getPojoById(id, AbiStamm.class);
    }

    /**
     * Finds the single header for one buckr and abinummer through the SKEY_MANDANT_BUCKR_ABINUMMER
     * search key, with a probe object that carries only those three values. validateAbiGang calls
     * it through serviceProvider to get the header dates it compares walk dates against.
     */
    @Override
    @WebCacheMethod
    @Cacheable(cacheNames = "ABISTAMM")
    public AbiStamm getInventur(User user, @WebCacheParam Buchungskreis buckr, String abinummer) throws ServiceException {
        AbiStamm search = new AbiStamm();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setAbinummer(abinummer);
        return SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER");
    }

    /**
     * Builds one paged select whose placeholders must line up with queryParams: first the
     * search-key values, then zyklus, then the token values. jahr and status are written into the
     * SQL text and take no parameters. A buckr of "0000" switches both the where string and its
     * parameters to SKEY_MANDANT, so headers of every buckr of the mandant are returned.
     */
    @Override
    public List<AbiStamm> getInventuren(User user, Buchungskreis buckr, String zyklus, Integer jahr, List<Integer> status, List<String> order, AbiStamm token, Integer limit) throws ServiceException {
        StringBuilder select = new StringBuilder();
        select.append("select").append(getSql().getSelectPrefix(limit)).append(SQLHelper.createSelectString(AbiStamm.class));
        select.append("from ").append(SQLHelper.getTableName(AbiStamm.class));
        select.append(" where ").append(SQLHelper.createSearchKeyWhereString(AbiStamm.class, buckr.getBuckr().equals("0000") ? "SKEY_MANDANT" : "SKEY_MANDANT_BUCKR"));
        if(zyklus != null && !zyklus.isBlank())
            select.append(" and zyklus=?");
        if(jahr != null)
            select.append(" and abinummer like '").append(jahr).append("-%'");
        if(status != null && !status.isEmpty()) {
            // Each status value appends "status=v or " and the trailing four characters " or " are
            // then cut off, so [1, 3] yields "(status=1 or status=3) ". A null or empty list adds
            // nothing.
            select.append("and (");
            status.forEach(v -> select.append("status=").append(v).append(" or "));
            select.delete(select.length()-4,select.length());
            select.append(") ");
        }
        // With a token, only rows after that token in the given order are selected, which gives
        // keyset paging. The matching values are appended last in queryParams, in the same
        // position as their placeholders.
        if(token != null)
            select.append(" and ").append(SQLHelper.buildTokenWhere(token, order));
        select.append(getSql().getSelectSuffix(SQLHelper.getOrderString(order), limit));

        List<Object> queryParams = new ArrayList<>(Arrays.asList(SQLHelper.getSearchKeyParameter(buckr, buckr.getBuckr().equals("0000") ? "SKEY_MANDANT" : "SKEY_MANDANT_BUCKR")));
        if(zyklus != null && !zyklus.isBlank())
            queryParams.add(zyklus);
        // The token values are looked up with every "haushalt" in the order entries replaced by
        // "buckr", while buildTokenWhere above received the entries unchanged. order must be
        // non-null here even without a token, because it is streamed unconditionally.
        queryParams.addAll(SQLHelper.buildTokenParams(token, order.stream().map(v -> v.replaceAll("haushalt","buckr")).toList()));
        return SQLHelper.selectAll(getSql(), select.toString(), queryParams, AbiStamm.class);
    }

    /**
     * Counts with the same where clause as getInventuren but without token, order or limit, so the
     * parameters are only the search-key values and zyklus. If the query returns no row the result
     * stays 0. SQLException and ParseException are rethrown as DatabaseException, and the
     * ResultSet is closed in the finally block either way.
     */
    @Override
    public Integer getInventurCount(User user, Buchungskreis buckr, String zyklus, Integer jahr, List<Integer> status) throws ServiceException {
        StringBuilder select = new StringBuilder();
        select.append("select count(*) ");
        select.append("from ").append(SQLHelper.getTableName(AbiStamm.class));
        select.append(" where ").append(SQLHelper.createSearchKeyWhereString(AbiStamm.class, buckr.getBuckr().equals("0000") ? "SKEY_MANDANT" : "SKEY_MANDANT_BUCKR"));
        if(zyklus != null && !zyklus.isBlank())
            select.append(" and zyklus=?");
        if(jahr != null)
            select.append(" and abinummer like '").append(jahr).append("-%'");
        if(status != null && !status.isEmpty()) {
            select.append("and (");
            status.forEach(v -> select.append("status=").append(v).append(" or "));
            select.delete(select.length()-4,select.length());
            select.append(") ");
        }

        List<Object> queryParams = new ArrayList<>(Arrays.asList(SQLHelper.getSearchKeyParameter(buckr, buckr.getBuckr().equals("0000") ? "SKEY_MANDANT" : "SKEY_MANDANT_BUCKR")));
        if(zyklus != null && !zyklus.isBlank())
            queryParams.add(zyklus);

        int result = 0;
        try {
            ResultSet rs = getSql().executeQuery(select.toString(), queryParams.toArray());
            try {
                if(rs.next()) {
                    result = rs.getInt(1);
                }
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return result;
    }

    /**
     * Passes no zyklus, jahr or token, orders by abinummer and gives -1 as limit. -1 is the same
     * value the other unrestricted queries in this class pass to getSelectPrefix and
     * getSelectSuffix. Results are cached in ABISTAMM per user, buckr and status list.
     */
    @Override
    @WebCacheMethod
    @Cacheable(cacheNames = "ABISTAMM")
    public List<AbiStamm> getAllInventuren(User user, @WebCacheParam Buchungskreis buckr, List<Integer> status) throws ServiceException {
        return getInventuren(user, buckr, null, null, status, Arrays.asList("abinummer"), null, -1);
    }

    /**
     * For a new header the number is generated here, the status starts at 0 and a journal IWRT
     * entry is written. For an existing header the stored status is kept and an IUPD entry records
     * the old and new rows, so status changes go only through updateInventurStatus. The argument
     * is first passed through PojoHelper.createPojoClone, and the object that method returns is
     * the one saved and returned.
     */
    @Override
    @Transactional
    @CacheEvict(cacheNames = "ABISTAMM", allEntries = true)
    @OldCacheEvict
    public AbiStamm saveInventur(final User user, AbiStamm abistamm) throws ServiceException {
        abistamm = PojoHelper.createPojoClone(abistamm);
        if(abistamm.getId() == null) {
            String nextNum = "";
            // The first four characters of the given abinummer choose the prefix, and the highest
            // abinummer of this mandant starting with it is read. The buckr value is bound to the
            // haushalt column.
            String abiYear = abistamm.getAbinummer().substring(0,4);
            try {
                ResultSet rs = getSql().executeQuery("select max(abinummer) from abistamm where mandant=? and haushalt=? and abinummer like ?", new Object[]{abistamm.getMandant(), abistamm.getBuckr(), abiYear+"%"});
                try {
                    if(rs.next()) {
                        nextNum = rs.getString(1);
                    }
                } finally {
                    getSql().close(rs);
                }
            } catch (SQLException | ParseException e) {
                throw new DatabaseException(e);
            }
            // max() returns NULL when no number with that prefix exists. Example: a maximum of
            // "XXXX-00041" gives substring(5) "00041", createNextKeyNr builds the next key of
            // width 5 from it, and the new number is "XXXX-" plus that key. With no match, nextNum
            // becomes "00000" and substring(5) hands an empty string to createNextKeyNr.
            if(nextNum == null)
                nextNum = "00000";
            abistamm.setAbinummer(abiYear+"-"+Methods.createNextKeyNr(nextNum.substring(5), 5));
            abistamm.setStatus(0);
            validateAbiStamm(abistamm, ValidateMode.SAVE);
            // A duplicate key from the insert is reported as a validation error on the abinummer
            // field. Any other SQLRuntimeException is rethrown unchanged.
            try {
                SQLHelper.insert(getSql(), abistamm);
            } catch (SQLRuntimeException e) {
                if(getSql().isDuplicateKey(e))
                    throw new ServiceValidationException("Inventur "+abistamm.getAbinummer()+" bereits vorhanden.", "abinummer");
                else
                    throw e;
            }
            serviceProvider.getJournalService().log("ABIPUT", "IWRT", user, null, abistamm, 0, "Inventur "+abistamm.getAbinummer()+" angelegt.");
        } else {
            // Validation runs before the stored row is read, so an invalid header fails without a
            // query. The status is then overwritten with the stored one, so an update never
            // changes it. If no stored row exists, the caller's status stays and the update below
            // decides.
            validateAbiStamm(abistamm, ValidateMode.SAVE);
            AbiStamm oldAbistamm = getPojoById(abistamm.getId(), AbiStamm.class);
            if(oldAbistamm != null) {
                abistamm.setStatus(oldAbistamm.getStatus());
            }
            // The update matches by mandant, buckr and abinummer rather than by id. Zero affected
            // rows means no such header and becomes a validation error.
            if(SQLHelper.updateSearchKey(getSql(), abistamm, "SKEY_MANDANT_BUCKR_ABINUMMER") == 0) {
                throw new ServiceValidationException("Inventur "+abistamm.getAbinummer()+" nicht vorhanden.", "abinummer");
            }
            serviceProvider.getJournalService().log("ABIPUT", "IUPD", user, oldAbistamm, abistamm, 0, "Inventur "+abistamm.getAbinummer()+" geändert.");
        }
        return abistamm;
    }

    /**
     * Reloads the header by id, so only the id of the argument is used and the keys for the
     * cascade come from the stored row. After the header row is deleted, every dependent table for
     * the same mandant, buckr and abinummer is cleared, and inventar rows lose their abinummer
     * link instead of being deleted. All five related caches are evicted because each of their
     * tables may have changed.
     */
    @Override
    @Transactional
    @CacheEvict(cacheNames = {"ABISTAMM","ABIBEREICH","GANGLISTE","ZAEHLLISTE","RAUMLISTE"}, allEntries = true)
    @OldCacheEvict
    public Boolean deleteInventur(User user, AbiStamm abistamm) throws ServiceException {
        abistamm = getPojoById(abistamm.getId(), AbiStamm.class);
        validateAbiStamm(abistamm, ValidateMode.DELETE);
        if(SQLHelper.deletePrimaryKey(getSql(), abistamm) > 0) {
            // The params array is ordered mandant, buckr, abinummer, the order the
            // SKEY_MANDANT_BUCKR_ABINUMMER where strings bind. The same array is reused for every
            // statement below.
            Object[] params = {abistamm.getMandant(), abistamm.getBuckr(), abistamm.getAbinummer()};
            SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(AbiBereich.class)+" where "+SQLHelper.createSearchKeyWhereString(AbiBereich.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
            SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(AbiGang.class)+" where "+SQLHelper.createSearchKeyWhereString(AbiGang.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
            SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Zaehlliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Zaehlliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
            SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Raumliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Raumliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
            SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Ergebnisliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Ergebnisliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
            SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(InventarTmp.class)+" where "+SQLHelper.createSearchKeyWhereString(InventarTmp.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
            SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(InventarFotoTmp.class)+" where "+SQLHelper.createSearchKeyWhereString(InventarFotoTmp.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
            SQLHelper.executeUpdate(getSql(), "update inventar set abinummer=null where "+SQLHelper.createSearchKeyWhereString(Inventar.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
            serviceProvider.getJournalService().log("ABIPUT", "IDEL", user, abistamm, null, 0, "Inventur "+abistamm.getAbinummer()+" gelöscht.");
        } else {
            throw new ServiceValidationException("Inventur "+abistamm.getAbinummer()+" nicht vorhanden.", "abinummer");
        }
        return true;
    }

    /**
     * Mandant, buckr and abinummer are required in every mode. DELETE skips the remaining checks,
     * so a header can be deleted even when bezeichnung or inventurleiter are missing. The date
     * check runs only when both dates are set and rejects a start after the end; equal dates pass.
     */
    private void validateAbiStamm(AbiStamm abistamm, ValidateMode mode) throws ServiceException {
        if(abistamm.getMandant() == null || abistamm.getMandant().isBlank())
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        if(abistamm.getBuckr() == null || abistamm.getBuckr().isBlank())
            throw new ServiceValidationException("Buchungskreis erforderlich.", "buckr");
        if(abistamm.getAbinummer() == null || abistamm.getAbinummer().isBlank())
            throw new ServiceValidationException("Inventurnummer erforderlich.", "abinummer");
        if(mode != ValidateMode.DELETE) {
            if(abistamm.getBezeichnung() == null || abistamm.getBezeichnung().isBlank())
                throw new ServiceValidationException("Bezeichnung erforderlich.", "bezeichnung");
            if(abistamm.getInventurleiter() == null || abistamm.getInventurleiter().isBlank())
                throw new ServiceValidationException("Inventurleiter erforderlich.", "inventurleiter");
            if(abistamm.getDatumstart() != null && abistamm.getDatumende() != null) {
                if(abistamm.getDatumstart().compareTo(abistamm.getDatumende()) > 0)
                    throw new ServiceValidationException("Ende-Datum liegt vor Start-Datum.", "datumstart", "datumende");
            }
        }
    }

    /**
     * getBereichById, getBereiche and getBereichCount read through the ABIBEREICH cache.
     * saveBereich, deleteBereich and the header-wide evictions clear that cache.
     */
    @Override
    @Cacheable(cacheNames = "ABIBEREICH")
    public AbiBereich getBereichById(User user, Long id) throws ServiceException {
        return getPojoById(id, AbiBereich.class);
    }

    @Override
    @WebCacheMethod
    @Cacheable(cacheNames = "ABIBEREICH")
    public List<AbiBereich> getBereiche(User user, @WebCacheParam AbiStamm abistamm) throws ServiceException {
        // The probe carries only mandant, buckr and abinummer, so every area of the header
        // matches.
        AbiBereich search = new AbiBereich();
        search.setMandant(abistamm.getMandant());
        search.setBuckr(abistamm.getBuckr());
        search.setAbinummer(abistamm.getAbinummer());
        return SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER");
    }

    @Override
    @WebCacheMethod
    @Cacheable(cacheNames = "ABIBEREICH")
    public Integer getBereichCount(User user, @WebCacheParam AbiStamm abistamm) throws ServiceException {
        AbiBereich search = new AbiBereich();
        search.setMandant(abistamm.getMandant());
        search.setBuckr(abistamm.getBuckr());
        search.setAbinummer(abistamm.getAbinummer());
        return SQLHelper.countSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER");
    }

    /**
     * Areas are not written with SQL here but sent as an ABBPUT message, with operation IWRT for a
     * row without id and IUPD otherwise. Row 0 of the request carries the primary key and data of
     * the DtaAbiBereich conversion. The response data is mapped back onto the same pojo, and if it
     * still has no id afterwards the row is read back by mandant, buckr, abinummer and bernummer.
     */
    @Override
    @Transactional
    @CacheEvict(cacheNames = "ABIBEREICH", allEntries = true)
    @OldCacheEvict
    public AbiBereich saveBereich(User user, AbiBereich abibereich) throws ServiceException {
        try {
            // A missing id selects INSERT mode, in which validateAbiBereich does not require
            // bernummer; UPDATE mode requires it.
            validateAbiBereich(user, abibereich, (abibereich.getId() == null) ? ValidateMode.INSERT : ValidateMode.UPDATE);
            DtaAbiBereich dtaAbiBereich = PojoConverter.convertToDataGroup(abibereich, DtaAbiBereich.class);
            // Nachricht PUT erstellen
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAbiBereichReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAbiBereichResp);
            // Satz hinzufügen
            req.getPKeyZeile(0).copyFrom(dtaAbiBereich.pKey);
            req.getDataZeile(0).copyFrom(dtaAbiBereich.data);
            anfragen3(user.getUserid(), "ABBPUT", abibereich.getId() == null ? "IWRT" : "IUPD", req, resp);
            abibereich = PojoConverter.convertToPojo(resp.data, abibereich);
            return (abibereich.getId() != null) ? abibereich : SQLHelper.selectSearchKey(getSql(), abibereich, "SKEY_MANDANT_BUCKR_ABINUMMER_BERNUMMER");
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    /**
     * Sends the same ABBPUT message type as saveBereich, with operation IDEL. Validation uses SAVE
     * mode, so bernummer is required and a non-blank formula is checked again before deleting.
     */
    @Override
    @Transactional
    @CacheEvict(cacheNames = "ABIBEREICH", allEntries = true)
    @OldCacheEvict
    public Boolean deleteBereich(User user, AbiBereich abibereich) throws ServiceException {
        try {
            validateAbiBereich(user, abibereich, ValidateMode.SAVE);
            DtaAbiBereich dtaAbiBereich = PojoConverter.convertToDataGroup(abibereich, DtaAbiBereich.class);
            // Nachricht PUT erstellen
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAbiBereichReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAbiBereichResp);
            // Satz hinzufügen
            req.getPKeyZeile(0).copyFrom(dtaAbiBereich.pKey);
            req.getDataZeile(0).copyFrom(dtaAbiBereich.data);
            anfragen3(user.getUserid(), "ABBPUT", "IDEL", req, resp);
            return true;
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    /**
     * Key fields are always required, bernummer in every mode except INSERT, and in every mode
     * except DELETE a non-blank formula is checked. The free fields of the area's mandant and
     * buckr, with no type filter and no rubrik list, are collected by name into a TreeMap in which
     * the first of duplicate names wins.
     */
    private void validateAbiBereich(User user, AbiBereich abibereich, ValidateMode mode) throws ServiceException {
        if(abibereich.getMandant() == null || abibereich.getMandant().isBlank())
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        if(abibereich.getBuckr() == null || abibereich.getBuckr().isBlank())
            throw new ServiceValidationException("Buchungskreis erforderlich.", "buckr");
        if(abibereich.getAbinummer() == null || abibereich.getAbinummer().isBlank())
            throw new ServiceValidationException("Inventurnummer erforderlich.", "abinummer");
        if(mode != ValidateMode.INSERT) {
            if(abibereich.getBernummer() == null || abibereich.getBernummer().isBlank())
                throw new ServiceValidationException("Bereich erforderlich.", "bernummer");
        }
        if(mode != ValidateMode.DELETE) {
            String formel = Optional.ofNullable(abibereich.getFormel()).orElse("");
            if(!formel.isBlank()) {
                Map<String,Freifeld> fiMap = serviceProvider.getFreifeldDefService().getFreifeldList(user, abibereich.getMandant(), abibereich.getBuckr(), null, null, null).stream().collect(Collectors.toMap(Freifeld::getName, v -> v, (k1, k2) -> k1, TreeMap::new));
                // Freifelddefinition für Formel simulieren
                FreifeldDef ffd = new FreifeldDef();
                ffd.setName("");
                ffd.setDatatyp("Schalter");
                ffd.setKategorie("Formel");
                ffd.setFormel(abibereich.getFormel());
                Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, abibereich.getMandant(), abibereich.getBuckr());
                // gegen Freifelder prüfen
                FormelParserNG.checkFormel(new Freifeld(ffd, null), fiMap, null, new FormelFunctionsNG(serviceProvider, user, buckr));
            }
        }
    }

    /**
     * The walk getters read through the GANGLISTE cache. Walk writes and the header-wide evictions
     * clear that cache.
     */
    @Override
    @Cacheable(cacheNames = "GANGLISTE")
    public AbiGang getInventurGangById(User user, Long id) throws ServiceException {
        return getPojoById(id, AbiGang.class);
    }

    @Override
    @WebCacheMethod
    @Cacheable(cacheNames = "GANGLISTE")
    public AbiGang getInventurGang(User user, @WebCacheParam AbiStamm abiStamm, String gangnr) throws ServiceException {
        AbiGang search = new AbiGang();
        search.setMandant(abiStamm.getMandant());
        search.setBuckr(abiStamm.getBuckr());
        search.setAbinummer(abiStamm.getAbinummer());
        search.setGangnr(gangnr);
        return SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR");
    }

    @Override
    @WebCacheMethod
    @Cacheable(cacheNames = "GANGLISTE")
    public List<AbiGang> getInventurGaenge(User user, @WebCacheParam AbiStamm abiStamm) throws ServiceException {
        AbiGang search = new AbiGang();
        search.setMandant(abiStamm.getMandant());
        search.setBuckr(abiStamm.getBuckr());
        search.setAbinummer(abiStamm.getAbinummer());
        return SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER");
    }

    /**
     * Lists walks of the mandant, or of one buckr unless buckr is "0000", left-joined to their
     * header so the status filter can test s.status. The walk's buckr is compared in the haushalt
     * column, and the one or two placeholders match the parameters built below. Rows come ordered
     * by abinummer, then gangnr.
     */
    @Override
    @WebCacheMethod
    @Cacheable(cacheNames = "GANGLISTE")
    public List<AbiGang> getAllInventurGaenge(User user, @WebCacheParam Buchungskreis buckr, List<Integer> status) throws ServiceException {
        StringBuilder select = new StringBuilder();
        select.append("select").append(SQLHelper.createSelectString("g", AbiGang.class));
        select.append("from").append(SQLHelper.getTableName("g", AbiGang.class));
        select.append(" left join").append(SQLHelper.getTableName("s", AbiStamm.class));
        select.append(" on g.mandant=s.mandant and g.haushalt=s.haushalt and g.abinummer=s.abinummer");
        select.append(" where g.mandant=?");
        if(!"0000".equals(buckr.getBuckr()))
            select.append(" and g.haushalt=?");
        // The status test is on the joined header, so a walk whose header row is missing has
        // s.status NULL and is dropped whenever a status list is given. Example: [2] yields " and
        // (s.status=2) ".
        if(status != null && !status.isEmpty()) {
            select.append(" and (");
            status.forEach(v -> select.append("s.status=").append(v).append(" or "));
            select.delete(select.length()-4,select.length());
            select.append(") ");
        }
        select.append(getSql().getSelectSuffix(SQLHelper.getOrderString(Arrays.asList("g.abinummer","g.gangnr")), -1));

        List<Object> queryParams;
        // For "0000" a Mandant probe supplies only the mandant value, matching the single
        // placeholder. Otherwise the buckr supplies mandant and buckr for both placeholders.
        if("0000".equals(buckr.getBuckr())) {
            Mandant mandant = new Mandant();
            mandant.setMandant(buckr.getMandant());
            queryParams = Arrays.asList(SQLHelper.getSearchKeyParameter(mandant, "SKEY_MANDANT"));
        } else {
            queryParams = Arrays.asList(SQLHelper.getSearchKeyParameter(buckr, "SKEY_MANDANT_BUCKR"));
        }
        return SQLHelper.selectAll(getSql(), select.toString(), queryParams, AbiGang.class);
    }

    /**
     * Saves the walk and then replaces its Raumliste rows with one row per entry of standortList,
     * each with status 0. A new walk gets the next gangnr and status 0. An existing walk keeps its
     * stored status and has its previous Raumliste rows deleted before the new ones are inserted.
     * checkNumKreis is handed to validateAbiGang, where it switches the size checks of the number
     * range on.
     */
    @Override
    @Transactional
    @CacheEvict(cacheNames = {"GANGLISTE","RAUMLISTE"}, allEntries = true)
    @OldCacheEvict
    public AbiGang saveInventurGang(User user, AbiGang abiGang, boolean checkNumKreis, List<String> standortList) throws ServiceException {
        if(standortList.isEmpty())
            throw new ServiceException("Für den Gang sind noch keine Standorte ausgewählt.");
        // The next gangnr comes from the highest gangnr of the same header. If there is none, the
        // maximum is NULL and createNextKeyNr receives null with width 3.
        if(abiGang.getId() == null) {
            // nächste Gangnummer bestimmen
            String nextNum = null;
            try {
                ResultSet rs = getSql().executeQuery("select max(gangnr) from gangliste where "+SQLHelper.createSearchKeyWhereString(AbiGang.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), SQLHelper.getSearchKeyParameter(abiGang, "SKEY_MANDANT_BUCKR_ABINUMMER"));
                try {
                    if(rs.next())
                        nextNum = rs.getString(1);
                } finally {
                    getSql().close(rs);
                }
                abiGang.setGangnr(Methods.createNextKeyNr(nextNum, 3));
            } catch (SQLException | ParseException e) {
                throw new DatabaseException(e);
            }
            abiGang.setStatus(0);
            validateAbiGang(user, abiGang, null, checkNumKreis, ValidateMode.SAVE);
            // AbiGang anlegen
            try {
                SQLHelper.insert(getSql(), abiGang);
            } catch (SQLRuntimeException e) {
                if(getSql().isDuplicateKey(e))
                    throw new ServiceValidationException("Inventur-Gang "+abiGang.getAbinummer()+"/"+abiGang.getGangnr()+" bereits vorhanden.", "gangnr");
                else
                    throw e;
            }
            serviceProvider.getJournalService().log("GANGPUT", "IWRT", user, null, abiGang, 0, "Inventur-Gang "+abiGang.getAbinummer()+"/"+abiGang.getGangnr()+" angelegt.");
        } else {
            // The stored walk is read before validation, so validateAbiGang can see whether numvon
            // or numbis changed and skip the overlap queries when they did not.
            AbiGang oldAbiGang = getPojoById(abiGang.getId(), AbiGang.class);
            if(oldAbiGang != null)
                abiGang.setStatus(oldAbiGang.getStatus());
            validateAbiGang(user, abiGang, oldAbiGang, checkNumKreis, ValidateMode.SAVE);
            if(SQLHelper.updateSearchKey(getSql(), abiGang, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR") == 0) {
                throw new ServiceValidationException("Inventur-Gang "+abiGang.getAbinummer()+"/"+abiGang.getGangnr()+" nicht vorhanden.", "gangnr");
            }
            // The previous rooms of the walk are deleted only after the update succeeded, so the
            // rows inserted below replace the old list instead of adding to it.
            SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Raumliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Raumliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR"), SQLHelper.getSearchKeyParameter(abiGang, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR"));
            serviceProvider.getJournalService().log("GANGPUT", "IUPD", user, oldAbiGang, abiGang, 0, "Inventur-Gang "+abiGang.getAbinummer()+"/"+abiGang.getGangnr()+" geändert.");
        }
        // RaumListe persistieren
        List<Raumliste> raumListe = new ArrayList<>();
        // After Methods.padRight(standort, 20) the entry is cut at fixed positions: characters 0
        // to 9 become standort1, 10 to 13 standort2 and 14 to 19 standort3, each trimmed. Example:
        // "GEB1" plus six spaces, "E01 ", "R0001 " gives GEB1, E01 and R0001. Characters after
        // position 20 are never read.
        standortList.forEach(standort -> {
            standort = Methods.padRight(standort, 20);
            Raumliste rl = new Raumliste();
            rl.setMandant(abiGang.getMandant());
            rl.setBuckr(abiGang.getBuckr());
            rl.setAbinummer(abiGang.getAbinummer());
            rl.setGangnr(abiGang.getGangnr());
            rl.setStandort1(standort.substring(0, 10).trim());
            rl.setStandort2(standort.substring(10, 14).trim());
            rl.setStandort3(standort.substring(14, 20).trim());
            rl.setStatus(0);
            raumListe.add(rl);
        });
        // Only a null result from batchInsert counts as success. Any returned list raises a
        // ServiceException, which aborts the save.
        List<Raumliste> result = SQLHelper.batchInsert(getSql(), raumListe);
        if(result != null) {
            throw new ServiceException("Fehler beim Abspeichern der Raumliste.");
        }
        return abiGang;
    }

    /**
     * Writes the caller's walk by primary key after two status-specific checks. Unlike
     * saveInventurGang it does not reload the stored row, so the caller supplies every column.
     * Only GANGLISTE is evicted.
     */
    @Override
    @Transactional
    @CacheEvict(cacheNames = "GANGLISTE", allEntries = true)
    @OldCacheEvict
    public AbiGang updateInventurGangStatus(User user, AbiGang abiGang, boolean force) throws ServiceException {

        // Finishing a walk (status 2) while rooms are still in status 1 or 2 raises a question
        // with FORCE. When the force flag is set, the question is skipped.
        if(abiGang.getStatus() == 2 && !force) {
            try {
                // The ServiceValidationException thrown inside the inner try passes the finally
                // block, which closes the ResultSet. It is not caught by the
                // SQLException/ParseException handler, so it reaches the caller carrying the FORCE
                // marker.
                ResultSet rs = getSql().executeQuery("select count(*) from raumliste where "+SQLHelper.createSearchKeyWhereString(Raumliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR")+" and (status=1 or status=2)", SQLHelper.getSearchKeyParameter(abiGang, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR"));
                try {
                    if(rs.next() && rs.getInt(1) > 0) {
                        throw new ServiceValidationException("Achtung! Es sind nicht alle Räume fertig gemeldet.\n\nZum Abschluss der Inventur werden nur Daten aus fertig gemeldeten Standorten verarbeitet\n\nFortfahren?")
                                .addMessage("FORCE", null);
                    }
                } finally {
                    getSql().close(rs);
                }
            } catch (SQLException | ParseException e) {
                throw new DatabaseException(e);
            }
        } else if(abiGang.getStatus() == 3) {
            // Status 3 requires a non-blank bemerkung; a null bemerkung counts as blank.
            String bemerkung = Optional.ofNullable(abiGang.getBemerkung()).orElse("");
            if(bemerkung.isBlank())
                throw new ServiceValidationException("Bemerkung erforderlich.", "bemerkung");
        }
        SQLHelper.updatePrimaryKey(getSql(), abiGang);
        return abiGang;
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = {"GANGLISTE","RAUMLISTE"}, allEntries = true)
    @OldCacheEvict
    public Boolean deleteInventurGang(User user, AbiGang abiGang) throws ServiceException {
        // Reloads the walk by id, so the keys for the deletes come from the stored row.
        // DELETE-mode validation checks only the key fields, including gangnr. The walk's
        // Zaehlliste and Raumliste rows are then deleted with the same four-value key.
        abiGang = getInventurGangById(user, abiGang.getId());
        validateAbiGang(user, abiGang, null, false, ValidateMode.DELETE);
        if(SQLHelper.deletePrimaryKey(getSql(), abiGang) > 0) {
            Object[] params = {abiGang.getMandant(), abiGang.getBuckr(), abiGang.getAbinummer(), abiGang.getGangnr()};
            SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Zaehlliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Zaehlliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR"), params);
            SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Raumliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Raumliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR"), params);
            serviceProvider.getJournalService().log("GANGPUT", "IDEL", user, abiGang, null, 0, "Inventur-Gang "+abiGang.getAbinummer()+"/"+abiGang.getGangnr()+" gelöscht.");
        } else {
            throw new ServiceValidationException("Inventur-Gang "+abiGang.getAbinummer()+"/"+abiGang.getGangnr()+" nicht vorhanden.", "gangnr");
        }
        return true;
    }

    /**
     * Moves a header by at most one status step per call. Old and new status index
     * Const.inventurStatus for the messages. The header row is written only after the step's work
     * succeeded, so a failing step leaves the stored status unchanged. Example: stored 1 and
     * requested 3 differ by 2 and are rejected before any change.
     */
    @Override
    @Transactional
    @CacheEvict(cacheNames = {"ABISTAMM","ABIBEREICH","GANGLISTE","ZAEHLLISTE","RAUMLISTE"}, allEntries = true)
    @OldCacheEvict
    public AbiStamm updateInventurStatus(User user, AbiStamm abiStamm, ProgressListener listener) throws ServiceException {
        // The stored row is read through serviceProvider.getInventurService() rather than this,
        // and its status, not the caller's, is the starting point of the step.
        AbiStamm oldAbiStamm = serviceProvider.getInventurService().getInventurById(user, abiStamm.getId());
        if(oldAbiStamm == null)
            throw new ServiceException("Inventur "+abiStamm.getAbinummer()+" nicht vorhanden.");
        Integer newStatus = abiStamm.getStatus();
        Integer oldStatus = oldAbiStamm.getStatus();
        if(Math.abs(newStatus - oldStatus) > 1)
            throw new ServiceException("Inventur ist kann nicht von Status \""+Const.inventurStatus[oldStatus]+"\" nach Status \""+Const.inventurStatus[newStatus]+"\" wechseln.");
        try {
            Object[] params = {abiStamm.getMandant(), abiStamm.getBuckr(), abiStamm.getAbinummer()};
            if(oldStatus < newStatus) {
                // Step to 1: the header needs at least one AbiBereich row, and that row count is
                // the progress total for the OPEN run.
                if(newStatus == 1) {
                    AbiBereich search = new AbiBereich();
                    search.setMandant(abiStamm.getMandant());
                    search.setBuckr(abiStamm.getBuckr());
                    search.setAbinummer(abiStamm.getAbinummer());
                    int totalRecordCount = SQLHelper.countSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER");
                    if(totalRecordCount == 0)
                        throw new ServiceException("Es ist noch kein Sachplan eingerichtet.");
                    initInventur(user, abiStamm, "OPEN", totalRecordCount, listener);
                } else if(newStatus == 2) {
                    // Step to 2: every location the areas expand to must be covered by Raumliste
                    // (isInventurComplete). Old Zaehlliste rows are deleted before the STAR run,
                    // and the number of Raumliste rows is its progress total.
                    if(!isInventurComplete(abiStamm))
                        throw new ServiceException("Inventur ist nicht vollständig durch Gänge abgedeckt.");
                    SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Zaehlliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Zaehlliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    Raumliste search = new Raumliste();
                    search.setMandant(abiStamm.getMandant());
                    search.setBuckr(abiStamm.getBuckr());
                    search.setAbinummer(abiStamm.getAbinummer());
                    int totalRecordCount = SQLHelper.countSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER");
                    initInventur(user, abiStamm, "STAR", totalRecordCount, listener);
                } else if (newStatus == 3) {
                    // Step to 3: all walks must be at status 2 or higher. Old Ergebnisliste rows
                    // are deleted. The progress total is the number of distinct nummer values in
                    // Zaehlliste whose ist or soll location matches a Raumliste row of the same
                    // walk with status 3.
                    if(!isGaengeReady(abiStamm))
                        throw new ServiceException("Es sind noch nicht alle Gänge fertig gemeldet.");
                    SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Ergebnisliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Ergebnisliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    int totalRecordCount = 0;
                    ResultSet rs = getSql().executeQuery("select count(distinct nummer) from zaehlliste z left join raumliste r on z.mandant=r.mandant and z.haushalt=r.haushalt and z.abinummer=r.abinummer and z.gangnr=r.gangnr and ((z.istgebaeude=r.gebaeude and z.istetage=r.etage and z.istraum=r.raum) or (z.sollgebaeude=r.gebaeude and z.solletage=r.etage and z.sollraum=r.raum)) where z.mandant=? and z.haushalt=? and z.abinummer=? and r.status=3", params);
                    try {
                        if(rs.next()) {
                            totalRecordCount = rs.getInt(1);
                        }
                    } finally {
                        getSql().close(rs);
                    }
                    initInventur(user, abiStamm, "ENDE", totalRecordCount, listener);
                } else if (newStatus == 4 || newStatus == 5) {
                    // Both 3 to 4 and 4 to 5 run FERT. Every "999" row must have chkfertig 'X',
                    // and the progress total is the number of rows with chkauswahl 'X'.
                    if(!isNachbearbeitungReady(abiStamm))
                        throw new ServiceException("Es sind noch nicht alle Zählergebnisse fertig gemeldet.");
                    int totalRecordCount = 0;
                    ResultSet rs = getSql().executeQuery("select count(*) from ergebnisliste where mandant=? and haushalt=? and abinummer=? and chkauswahl='X'", params);
                    try {
                        if(rs.next()) {
                            totalRecordCount = rs.getInt(1);
                        }
                    } finally {
                        getSql().close(rs);
                    }
                    initInventur(user, abiStamm, "FERT", totalRecordCount, listener);
                }
            } else {
                // In this branch newStatus is not greater than oldStatus, and the step check above
                // allows a difference of at most one. The condition therefore holds exactly when
                // both values are equal.
                if(oldStatus <= newStatus)
                    throw new ServiceException("Inventur ist bereits im Status \""+Const.inventurStatus[oldStatus]+"\".");
                listener.onProgress("Inventur "+abiStamm.getAbinummer()+" wird zurückgesetzt.", 0, 0);
                // Back to 0: walks and rooms are deleted and inventar rows are unlinked. The areas
                // stay, which the step to 1 requires.
                if(newStatus == 0) {
                    SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(AbiGang.class)+" where "+SQLHelper.createSearchKeyWhereString(AbiGang.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Raumliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Raumliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    SQLHelper.executeUpdate(getSql(), "update inventar set abinummer=null where "+SQLHelper.createSearchKeyWhereString(Inventar.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    serviceProvider.getJournalService().log("ABIPUT", "IUPS", user, 0, "Inventur "+abiStamm.getAbinummer()+" zurückgesetzt (eröffnet=>neu).");
                } else if(newStatus == 1) {
                    // Back to 1: rooms and walks return to status 0, room remarks are cleared, and
                    // all count data and temporary inventar copies are deleted. The walk and room
                    // definitions remain.
                    getSql().executeUpdate("update raumliste set status=0, bemerkung=null where mandant=? and haushalt=? and abinummer=?", params);
                    getSql().executeUpdate("update gangliste set status=0 where mandant=? and haushalt=? and abinummer=?", params);
                    SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Zaehlliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Zaehlliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(InventarTmp.class)+" where "+SQLHelper.createSearchKeyWhereString(InventarTmp.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(InventarFotoTmp.class)+" where "+SQLHelper.createSearchKeyWhereString(InventarFotoTmp.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    serviceProvider.getJournalService().log("ABIPUT", "IUPS", user, 0, "Inventur "+abiStamm.getAbinummer()+" zurückgesetzt (gestartet=>eröffnet).");
                } else if(newStatus == 2) {
                    // Back to 2 deletes only the Ergebnisliste rows; back to 3 only writes the
                    // journal entry.
                    SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Ergebnisliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Ergebnisliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    serviceProvider.getJournalService().log("ABIPUT", "IUPS", user, 0, "Inventur "+abiStamm.getAbinummer()+" zurückgesetzt (Zählung beendet=>gestartet).");
                } else if(newStatus == 3) {
                    serviceProvider.getJournalService().log("ABIPUT", "IUPS", user, 0, "Inventur "+abiStamm.getAbinummer()+" zurückgesetzt (Inventur fertiggestellt=>Zählung beendet).");
                }
                listener.onProgress("Inventur "+abiStamm.getAbinummer()+" zurückgesetzt.", 0, 0);
            }

            // updatePrimaryKey writes the caller's abiStamm, including its new status. Any
            // affected-row count other than 1 is reported as a missing header.
            if(SQLHelper.updatePrimaryKey(getSql(), abiStamm) != 1)
                throw new ServiceException("Inventur "+abiStamm.getAbinummer()+" nicht vorhanden.");
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return abiStamm;
    }

    /**
     * Runs one ABISTAT job: it sends the opCode with the header's primary key, then resends with
     * the returned token while each response reports rows, adding the count in response row 0 to
     * the progress. totalRecordCount serves only as the progress denominator and as a guard. With
     * zero, no message is sent, which also skips the FERT cleanup. Example: responses whose row 0
     * carries 500, 500 and 200, then an empty one, report 500, 1000 and 1200.
     */
    private void initInventur(User user, AbiStamm abiStamm, String opCode, int totalRecordCount, ProgressListener listener) throws ServiceException, SQLException, ParseException {
        if(totalRecordCount > 0) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAbiStatusReq);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
            req.sKey.copyFrom(PojoConverter.convertToDataGroup(abiStamm, DtaAbiStammPKey.class));
            int count = 0;
            try {
                String message;
                if(opCode.equals("OPEN"))
                    message = "Inventur "+abiStamm.getAbinummer()+" wird eröffnet.";
                else if(opCode.equals("STAR"))
                    message = "Inventur "+abiStamm.getAbinummer()+" wird gestartet.";
                else if(opCode.equals("ENDE"))
                    message = "Zählung der Inventur "+abiStamm.getAbinummer()+" wird beendet.";
                else if(opCode.equals("FERT"))
                    message = "Inventur "+abiStamm.getAbinummer()+" wird fertiggestellt.";
                else
                    message = "???";
                listener.onProgress(message, count, totalRecordCount);
                anfragen3(user.getUserid(), "ABISTAT", opCode, req, resp);
                while (resp.count.getContent() > 0) {
                    count += ((DtaCountData)resp.getZeile(0)).count.getContent();
                    listener.onProgress(message, count, totalRecordCount);
                    // Copying the response token into the request makes the next call continue
                    // after the previous batch. The loop ends only when a response has a row count
                    // of 0.
                    req.token.copyFrom(resp.token);
                    anfragen3(user.getUserid(), "ABISTAT", opCode, req, resp);
                }
                if(opCode.equals("OPEN"))
                    listener.onProgress("Inventur "+abiStamm.getAbinummer()+" eröffnet.", totalRecordCount, totalRecordCount);
                else if(opCode.equals("STAR"))
                    listener.onProgress("Inventur "+abiStamm.getAbinummer()+" gestartet.", totalRecordCount, totalRecordCount);
                else if(opCode.equals("ENDE"))
                    listener.onProgress("Zählung der Inventur "+abiStamm.getAbinummer()+" beendet.", totalRecordCount, totalRecordCount);
                else if(opCode.equals("FERT")) {
                    // After the FERT job the header's Zaehlliste and temporary inventar copies and
                    // photos are deleted, and inventar rows are unlinked from the abinummer.
                    listener.onProgress("Inventur "+abiStamm.getAbinummer()+" wird bereinigt.", totalRecordCount, totalRecordCount);
                    Object[] params = {abiStamm.getMandant(), abiStamm.getBuckr(), abiStamm.getAbinummer()};
                    SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(Zaehlliste.class)+" where "+SQLHelper.createSearchKeyWhereString(Zaehlliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(InventarTmp.class)+" where "+SQLHelper.createSearchKeyWhereString(InventarTmp.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    SQLHelper.executeUpdate(getSql(), "delete from "+SQLHelper.getTableName(InventarFotoTmp.class)+" where "+SQLHelper.createSearchKeyWhereString(InventarFotoTmp.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    SQLHelper.executeUpdate(getSql(), "update inventar set abinummer=null where "+SQLHelper.createSearchKeyWhereString(Inventar.class, "SKEY_MANDANT_BUCKR_ABINUMMER"), params);
                    listener.onProgress("Inventur "+abiStamm.getAbinummer()+" fertiggestellt.", totalRecordCount, totalRecordCount);
                } else
                    listener.onProgress("???", totalRecordCount, totalRecordCount);
            } catch (JobCancelledException jce) {
                // A JobCancelledException raised by the progress calls or the message exchange
                // ends the job with an operation-specific message. The final wrap is reached only
                // for an opCode other than the four handled.
                if(opCode.equals("OPEN"))
                    throw new ServiceException("Eröffnen der Inventur "+abiStamm.getAbinummer()+" abgebrochen.");
                else if(opCode.equals("STAR"))
                    throw new ServiceException("Starten der Inventur "+abiStamm.getAbinummer()+" abgebrochen.");
                else if(opCode.equals("ENDE"))
                    throw new ServiceException("Beenden der Zählung der Inventur "+abiStamm.getAbinummer()+" abgebrochen.");
                else if(opCode.equals("FERT"))
                    throw new ServiceException("Fertigstellen der Inventur "+abiStamm.getAbinummer()+" abgebrochen.");
                throw new ServiceException(jce);
            }
        }
    }

    /**
     * Compares the number of distinct locations in the header's Raumliste with the number of
     * locations its areas expand to. Oracle gets the derived table without the "as" alias, other
     * databases with it. Example: one area with building A and blank floor and room, where A has
     * floor 1 with three rooms and floor 2 with none, expands to 3 + 1 = 4, so exactly four
     * distinct Raumliste locations make the header complete.
     */
    private boolean isInventurComplete(AbiStamm abiStamm) throws DatabaseException, SQLException, ParseException {
        Object[] params = {abiStamm.getMandant(), abiStamm.getBuckr(), abiStamm.getAbinummer()};
        int rlCount = 0;
        ResultSet rs;
        if(getSql().getDataBaseType().equals("Oracle"))
            rs = getSql().executeQuery("select count(*) from (select distinct abinummer, gebaeude, etage, raum from raumliste where mandant=? and haushalt=? and abinummer=?)",params);
        else
            rs = getSql().executeQuery("select count(*) from (select distinct abinummer, gebaeude, etage, raum from raumliste where mandant=? and haushalt=? and abinummer=?) as raumliste",params);
        try {
            if(rs.next())
                rlCount = rs.getInt(1);
        } finally {
            getSql().close(rs);
        }
        int rauCount = 0;
        rs = getSql().executeQuery("select distinct gebaeude, etage, raum from abibereich where mandant=? and haushalt=? and abinummer=? order by gebaeude, etage, raum",params);
        try {
            while (rs.next()) {
                rauCount += countStandorte(abiStamm.getMandant(), abiStamm.getBuckr(), rs.getString(1), rs.getString(2), rs.getString(3));
            }
        } finally {
            getSql().close(rs);
        }
        return rlCount == rauCount;
    }

    /**
     * True when no walk of the header has a status below 2. A header without walks also passes,
     * because the count is then 0.
     */
    private boolean isGaengeReady(AbiStamm abiStamm) throws DatabaseException, SQLException, ParseException {
        ResultSet rs = getSql().executeQuery("select count(*) from gangliste where mandant=? and haushalt=? and abinummer=? and status<2", new Object[]{abiStamm.getMandant(), abiStamm.getBuckr(), abiStamm.getAbinummer()});
        try {
            return rs.next() && rs.getInt(1) == 0;
        } finally {
            getSql().close(rs);
        }
    }

    /**
     * True when every "999" row of the header has chkfertig 'X', including when there are no such
     * rows.
     */
    private boolean isNachbearbeitungReady(AbiStamm abiStamm) throws DatabaseException, SQLException, ParseException {
        ResultSet rs = getSql().executeQuery("select count(*) from ergebnisliste where mandant=? and haushalt=? and abinummer=? and gangnr='999' and chkfertig<>'X'", new Object[]{abiStamm.getMandant(), abiStamm.getBuckr(), abiStamm.getAbinummer()});
        try {
            return rs.next() && rs.getInt(1) == 0;
        } finally {
            getSql().close(rs);
        }
    }

    /**
     * Counts the locations one area location stands for by reading the gebaeude, etagen and raeume
     * tables of the mandant, for the given buckr and for haushalt '0000'. A blank building expands
     * to every building, a blank floor to every floor, a blank room to every room, and a complete
     * location counts 1. A building without floors or a floor without rooms counts 1 itself, but
     * an empty building list yields 0.
     */
    private int countStandorte(String mandant, String buckr, String geb, String eta, String rau) throws DatabaseException, SQLException, ParseException {
        int result = 0;
        if(geb.isBlank()) {
            ArrayList<String> gebaeudeList = new ArrayList<>();
            // Binding "" to the <> comparison excludes rows with an empty name, so they are not
            // expanded or counted.
            ResultSet rs = getSql().executeQuery("select gebaeude from gebaeude where mandant=? and (haushalt=? or haushalt='0000') and gebaeude<>? order by mandant, haushalt, gebaeude", new Object[]{mandant, buckr, ""});
            try {
                while (rs.next())
                    gebaeudeList.add(rs.getString(1));
            } finally {
                getSql().close(rs);
            }
            for(String gebaeude : gebaeudeList) {
                result += countStandorte(mandant, buckr, gebaeude, "", "");
            }
        } else if (eta.isBlank()) {
            ArrayList<String> etageList = new ArrayList<>();
            ResultSet rs = getSql().executeQuery("select etage from etagen where mandant=? and (haushalt=? or haushalt='0000') and gebaeude=? and etage<>? order by mandant, haushalt, gebaeude, etage", new Object[]{mandant, buckr, geb, ""});
            try {
                while (rs.next())
                    etageList.add(rs.getString(1));
            } finally {
                getSql().close(rs);
            }
            for(String etage : etageList) {
                result += countStandorte(mandant, buckr, geb, etage, "");
            }
            if(result == 0)
                result++;
        } else if (rau.isBlank()) {
            ArrayList<String> raumList = new ArrayList<>();
            ResultSet rs = getSql().executeQuery("select raum from raeume where mandant=? and (haushalt=? or haushalt='0000') and gebaeude=? and etage=? and raum<>? order by mandant, haushalt, gebaeude, raum", new Object[]{mandant, buckr, geb, eta, ""});
            try {
                while (rs.next())
                    raumList.add(rs.getString(1));
            } finally {
                getSql().close(rs);
            }
            for(String raum : raumList) {
                result += countStandorte(mandant, buckr, geb, eta, raum);
            }
            if(result == 0)
                result++;
        } else {
            result++;
        }
        return result;
    }

    /**
     * Checks key fields in every mode, and gangnr in every mode except INSERT; the callers pass
     * SAVE or DELETE. For SAVE it also checks the people, the walk dates against each other and
     * against the header dates, and, when the buckr's number formatter can increment, the reserved
     * number range numvon to numbis. oldAbiGang is null for new walks. For an update it lets the
     * overlap and occupancy queries be skipped when the range is unchanged.
     */
    private void validateAbiGang(User user, AbiGang abiGang, AbiGang oldAbiGang, boolean checkNumKreis, ValidateMode mode) throws ServiceException {
        if(abiGang.getMandant() == null || abiGang.getMandant().isBlank())
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        if(abiGang.getBuckr() == null || abiGang.getBuckr().isBlank())
            throw new ServiceValidationException("Buchungskreis erforderlich.", "buckr");
        if(abiGang.getAbinummer() == null || abiGang.getAbinummer().isBlank())
            throw new ServiceValidationException("Inventurnummer erforderlich.", "abinummer");
        if(mode != ValidateMode.INSERT) {
            if(abiGang.getGangnr() == null || abiGang.getGangnr().isBlank())
                throw new ServiceValidationException("Gangnr erforderlich.", "gangnr");
        }
        if(mode != ValidateMode.DELETE) {
            if(Optional.ofNullable(abiGang.getAnsager()).orElse("").isBlank())
                throw new ServiceValidationException("Ansager erforderlich.", "ansager");
            if(Optional.ofNullable(abiGang.getAufschreiber()).orElse("").isBlank())
                throw new ServiceValidationException("Aufschreiber erforderlich.", "aufschreiber");
            // Ansager and Aufschreiber must differ; the comparison is exact and case-sensitive.
            if(abiGang.getAnsager().equals(abiGang.getAufschreiber()))
                throw new ServiceValidationException("Ansager darf nicht Aufschreiber sein.", "ansager", "aufschreiber");
            if(Optional.ofNullable(abiGang.getInventurleiter()).orElse("").isBlank())
                throw new ServiceValidationException("Inventurleiter erforderlich.", "inventurleiter");
            if(abiGang.getDatumstart() != null && abiGang.getDatumende() != null) {
                if(abiGang.getDatumstart().compareTo(abiGang.getDatumende()) > 0)
                    throw new ServiceValidationException("Start-Datum liegt hinter dem Ende-Datum.", "datumstart", "datumende");
            }
            // The buckr enriched by getBuchungskreisParams is used both for the header lookup and
            // for the formatter class below.
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, abiGang.getMandant(), abiGang.getBuckr());
            buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
            AbiStamm abistamm = serviceProvider.getInventurService().getInventur(user, buckr, abiGang.getAbinummer());
            // gegen Inventur prüfen
            if(abiGang.getDatumstart() != null && abistamm.getDatumstart() != null) {
                // The walk period must lie within the header period. Each of the four tests runs
                // only when both dates involved are set, so a missing date on either side skips
                // that bound.
                if(abiGang.getDatumstart().compareTo(abistamm.getDatumstart()) < 0)
                    throw new ServiceValidationException("Start-Datum liegt vor dem Start-Datum der Inventur.", "datumstart");
            }
            if(abiGang.getDatumende() != null && abistamm.getDatumstart() != null) {
                if(abiGang.getDatumende().compareTo(abistamm.getDatumstart()) < 0)
                    throw new ServiceValidationException("Ende-Datum liegt vor dem Start-Datum der Inventur.", "datumende");
            }
            if(abiGang.getDatumstart() != null && abistamm.getDatumende() != null) {
                if(abiGang.getDatumstart().compareTo(abistamm.getDatumende()) > 0)
                    throw new ServiceValidationException("Start-Datum liegt hinter dem Ende-Datum der Inventur.", "datumstart");
            }
            if(abiGang.getDatumende() != null && abistamm.getDatumende() != null) {
                if(abiGang.getDatumende().compareTo(abistamm.getDatumende()) > 0)
                    throw new ServiceValidationException("Ende-Datum liegt hinter dem Ende-Datum der Inventur.", "datumende");
            }
            IInvNumFormatter formatter = InvNumFormatterFactory.getFormatterByClassName(buckr.getInvnumformatclass());
            if(formatter.canIncrement()) {
                String numVon = Optional.ofNullable(abiGang.getNumvon()).orElse("");
                String numBis = Optional.ofNullable(abiGang.getNumbis()).orElse("");
                // Either both bounds or neither must be given; null counts as blank. The order
                // test compares strings, so "900" sorts after "1000" and a range from 900 to 1000
                // is rejected. The formatter's own difference is used only in the size check.
                if((numVon.isBlank() && !numBis.isBlank()) || (!numVon.isBlank() && numBis.isBlank()))
                    throw new ServiceValidationException("Nummernkreis erforderlich.", "numvon", "numbis");
                if(numVon.compareTo(numBis) > 0)
                    throw new ServiceValidationException("\"Inventarnr. von\" muss kleiner als \"Inventarnr. bis\" sein.", "numvon", "numbis");
                if(Methods.isInTemplateRange(numVon))
                    throw new ServiceValidationException("\"Inventarnr. von\" liegt im Nummernkreis für Vorlagen.", "numvon");
                if(Methods.isInTemplateRange(numBis))
                    throw new ServiceValidationException("\"Inventarnr. bis\" liegt im Nummernkreis für Vorlagen.", "numbis");
                if(!numVon.isBlank() && !numBis.isBlank()) {
                    // checkNumKreis turns on the size checks. More than 10000 numbers is an error,
                    // and fewer than 1000 raises a question tagged CONFIRM. A repeated call with
                    // checkNumKreis false skips both checks. Example: a difference of 800 triggers
                    // the question, 12000 the error.
                    if(checkNumKreis) {
                        long invNumCount = formatter.getDifference(numVon, numBis);
                        if(invNumCount > 10000)
                            throw new ServiceValidationException("Es können maximal 10000 Inventarnummern reserviert werden.", "numvon", "numbis");
                        if(invNumCount < 1000)
                            throw new ServiceValidationException("Es sind weniger als 1000 Inventarnummern für diesen Gang reserviert.\nEine nachträgliche Erweiterung des Nummernkreises während der Inventur ist nicht möglich!\n\nFortfahren?")
                                    .addMessage("CONFIRM", null);
                    }
                    // The overlap and occupancy queries run for a new walk, or when numvon or
                    // numbis differ from the stored walk. Another walk of the same mandant, in any
                    // buckr, overlaps when its numvon is at most the new numbis and its numbis at
                    // least the new numvon. Example: stored 100 to 199 against new 150 to 250
                    // gives 250 >= 100 and 150 <= 199, an overlap. On update the walk's own id is
                    // excluded.
                    if(oldAbiGang == null || (!numVon.equals(oldAbiGang.getNumvon()) || !numBis.equals(oldAbiGang.getNumbis()))) {
                        try {
                            List<Object> parmList = new ArrayList<>();
                            StringBuilder sb = new StringBuilder();
                            sb.append("select mandant,haushalt,abinummer,gangnr from gangliste where mandant=? and ?>=numvon and ?<=numbis");
                            parmList.add(abiGang.getMandant());
                            parmList.add(abiGang.getNumbis());
                            parmList.add(abiGang.getNumvon());
                            // bei Update nicht mit sich selbst vergleichen
                            if(abiGang.getId() != null) {
                                sb.append(" and id!=?");
                                parmList.add(abiGang.getId());
                            }
                            int count = 0;
                            ResultSet rs = getSql().executeQuery(sb.toString(), parmList.toArray());
                            try {
                                while (rs.next()) {
                                    String _mandant = rs.getString(1);
                                    String _buckr = rs.getString(2);
                                    String _abinummer = rs.getString(3);
                                    String _gangnr = rs.getString(4);
                                    // An overlapping walk blocks the range only while its header
                                    // status is below 4. A header at status 4 or higher, or one
                                    // that cannot be found (defaulting to 4), leaves the range
                                    // free.
                                    int abiStatus = 4;
                                    ResultSet rsstatus = getSql().executeQuery("select status from abistamm where mandant=? and haushalt=? and abinummer=?", new Object[]{_mandant, _buckr, _abinummer});
                                    try {
                                        if(rsstatus.next()) {
                                            abiStatus = rsstatus.getInt(1);
                                        }
                                    } finally {
                                        getSql().close(rsstatus);
                                    }
                                    if(abiStatus < 4)
                                        throw new ServiceValidationException("Der Nummernkreis wird bereits in Gang "+_mandant+"/"+_buckr+"/"+_abinummer+"/"+_gangnr+" verwendet.", "numvon", "numbis");
                                }
                            } finally {
                                getSql().close(rs);
                            }
                            // Finally, no existing inventar of the mandant may have a nummer
                            // inside the range, compared as strings. A count of 1 uses the
                            // singular message, higher counts the plural.
                            rs = getSql().executeQuery("select count(*) from inventar where mandant=? and nummer>=? and nummer<=?", new Object[]{abiGang.getMandant(), abiGang.getNumvon(), abiGang.getNumbis()});
                            try {
                                if (rs.next())
                                    count = rs.getInt(1);
                            } finally {
                                getSql().close(rs);
                            }
                            if(count > 0) {
                                if (count == 1)
                                    throw new ServiceValidationException("Der Nummernkreis enthält bereits " + count + " Inventargut.", "numvon", "numbis");
                                else
                                    throw new ServiceValidationException("Der Nummernkreis enthält bereits " + count + " Inventargüter.", "numvon", "numbis");
                            }
                        } catch (SQLException | ParseException e) {
                            throw new DatabaseException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins every location of standorte_view with the matching rows of abiuebersicht_view; a NULL
     * standort2 or standort3 on the location side is compared as ''. The a.abinummer=? condition
     * sits in the where clause, so only locations matched to this header remain. Rows come ordered
     * by location, then gangnr.
     */
    @Override
    public List<AbiUebersicht> getInventurUebersicht(User user, AbiStamm abiStamm) throws ServiceException {
        List<String> order = new ArrayList<>();
        order.add("s.standort1");
        order.add("s.standort2");
        order.add("s.standort3");
        order.add("a.gangnr");
        StringBuilder select = new StringBuilder();
        select.append("select s.*, abinummer, gangnr, zyklus, inventurleiter, resourceid, abistatus, gangstatus, standortstatus");
        select.append(" from ").append("standorte_view").append(" s left join ").append("abiuebersicht_view").append(" a");
        select.append(" on s.mandant=a.mandant and s.buckr=a.buckr and s.standort1=a.standort1 and coalesce(s.standort2, '')=a.standort2 and coalesce(s.standort3, '')=a.standort3");
        select.append(" where s.mandant=? and s.buckr=? and a.abinummer=?");
        select.append(" and not s.standort1 is null");
        select.append(getSql().getSelectSuffix(SQLHelper.getOrderString(order), -1));

        List<Object> queryParams = new ArrayList<>();
        // The three search-key values bind to s.mandant, s.buckr and a.abinummer, in that order.
        queryParams.addAll(Arrays.asList(SQLHelper.getSearchKeyParameter(abiStamm, "SKEY_MANDANT_BUCKR_ABINUMMER")));

        List<AbiUebersicht> result = new ArrayList<>();
        try {
            ResultSet rs = getSql().executeQuery(select.toString(), queryParams.toArray());
            try {
                while (rs.next()) {
                    AbiUebersicht abiUebersicht = new AbiUebersicht();
                    // Each row gets a fresh random UUID, so repeated calls give different uuids
                    // for the same row. When no header matched, the status columns are cleared.
                    abiUebersicht.setUuid(UUID.randomUUID().toString());
                    SQLHelper.setContent(rs, abiUebersicht);
                    if(abiUebersicht.getAbinummer() == null) {
                        abiUebersicht.setAbistatus(null);
                        abiUebersicht.setGangstatus(null);
                        abiUebersicht.setStandortstatus(null);
                    }
                    result.add(abiUebersicht);
                }
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return result;
    }

    /**
     * Unlike the single-header overview, the zyklus, jahr and inventurLeiter filters are part of
     * the ON clause. They limit which overview rows join without dropping locations, so an
     * unmatched location still appears with null header columns. inventurStandortStatus then
     * filters on the joined side: 0 keeps matched locations, 1 those of headers below status 4, 2
     * those at status 4, and 3 only unmatched ones.
     */
    @Override
    public List<AbiUebersicht> getInventurUebersicht(User user, Buchungskreis buckr, String zyklus, Integer jahr, String inventurLeiter, Integer inventurStandortStatus, Integer gangStatus, Integer standortStatus, AbiUebersicht token, Integer limit) throws ServiceException {
        List<String> order = new ArrayList<>();
        order.add("s.standort1");
        order.add("s.standort2");
        order.add("s.standort3");
        order.add("s.buckr");
        order.add("a.abinummer desc");
        order.add("a.gangnr");
        List<Object> queryParams = new ArrayList<>();
        StringBuilder select = new StringBuilder();
        select.append("select").append(getSql().getSelectPrefix(limit)).append("s.*, abinummer, gangnr, zyklus, inventurleiter, resourceid, abistatus, gangstatus, standortstatus");
        select.append(" from ").append("standorte_view").append(" s left join ").append("abiuebersicht_view").append(" a");
        select.append(" on s.mandant=a.mandant and s.buckr=a.buckr and s.standort1=a.standort1 and coalesce(s.standort2, '')=a.standort2 and coalesce(s.standort3, '')=a.standort3");
        if(zyklus != null && !zyklus.isBlank()) {
            select.append(" and a.zyklus=?");
            queryParams.add(zyklus);
        }
        if(jahr != null)
            select.append(" and a.abinummer like '").append(jahr).append("-%'");
        if(inventurLeiter != null) {
            select.append(" and a.inventurLeiter=?");
            queryParams.add(inventurLeiter);
        }
        // For buckr "0000", locations of the mandant in every buckr other than the bound value,
        // which is "0000" itself, are listed; otherwise only that one buckr. Both variants bind
        // mandant and buckr, matching SKEY_MANDANT_BUCKR below.
        if(buckr.getBuckr().equals("0000"))
            select.append(" where s.mandant=? and s.buckr<>?");
        else
            select.append(" where s.mandant=? and s.buckr=?");
        select.append(" and not s.standort1 is null");
        if(inventurStandortStatus != null) {
            if(inventurStandortStatus == 0)
                select.append(" and not a.abinummer is null");
            else if(inventurStandortStatus == 1)
                select.append(" and a.abistatus<4");
            else if(inventurStandortStatus == 2)
                select.append(" and a.abistatus=4");
            else if(inventurStandortStatus == 3)
                select.append(" and a.abinummer is null");
        }
        if(gangStatus != null)
            select.append(" and a.gangstatus=").append(gangStatus);
        if(standortStatus != null)
            select.append(" and a.standortstatus=").append(standortStatus);
        if(token != null)
            select.append(" and ").append(SQLHelper.buildTokenWhere(token, order));
        select.append(getSql().getSelectSuffix(SQLHelper.getOrderString(order), limit));

        // Parameters follow the placeholder order of the SQL text: zyklus and inventurLeiter from
        // the ON clause were added first, then mandant and buckr of the where clause, then the
        // token values for paging.
        queryParams.addAll(Arrays.asList(SQLHelper.getSearchKeyParameter(buckr, "SKEY_MANDANT_BUCKR")));
        queryParams.addAll(SQLHelper.buildTokenParams(token, order));

        List<AbiUebersicht> result = new ArrayList<>();
        try {
            ResultSet rs = getSql().executeQuery(select.toString(), queryParams.toArray());
            try {
                while (rs.next()) {
                    AbiUebersicht abiUebersicht = new AbiUebersicht();
                    abiUebersicht.setUuid(UUID.randomUUID().toString());
                    SQLHelper.setContent(rs, abiUebersicht);
                    if(abiUebersicht.getAbinummer() == null) {
                        abiUebersicht.setAbistatus(null);
                        abiUebersicht.setGangstatus(null);
                        abiUebersicht.setStandortstatus(null);
                    }
                    result.add(abiUebersicht);
                }
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return result;
    }

    /**
     * Counts with the same join and filters as the paged overview, but without token or limit. For
     * buckr "0000" only the mandant is filtered, so the parameter list gets the SKEY_MANDANT value
     * alone.
     */
    @Override
    public Integer getInventurUebersichtCount(User user, Buchungskreis buckr, String zyklus, Integer jahr, String inventurLeiter, Integer inventurStandortStatus, Integer gangStatus, Integer standortStatus) throws ServiceException {
        List<Object> queryParams = new ArrayList<>();
        StringBuilder select = new StringBuilder();
        select.append("select count(*) ");
        select.append(" from ").append("standorte_view").append(" s left join ").append("abiuebersicht_view").append(" a");
        select.append(" on s.mandant=a.mandant and s.buckr=a.buckr and s.standort1=a.standort1 and coalesce(s.standort2, '')=a.standort2 and coalesce(s.standort3, '')=a.standort3");
        if(zyklus != null && !zyklus.isBlank()) {
            select.append(" and a.zyklus=?");
            queryParams.add(zyklus);
        }
        if(jahr != null)
            select.append(" and a.abinummer like '").append(jahr).append("-%'");
        if(inventurLeiter != null) {
            select.append(" and a.inventurLeiter=?");
            queryParams.add(inventurLeiter);
        }
        if(buckr.getBuckr().equals("0000"))
            select.append(" where s.mandant=?");
        else
            select.append(" where s.mandant=? and s.buckr=?");
        select.append(" and not s.standort1 is null");
        if(inventurStandortStatus != null) {
            if(inventurStandortStatus == 0)
                select.append(" and not a.abinummer is null");
            else if(inventurStandortStatus == 1)
                select.append(" and a.abistatus<4");
            else if(inventurStandortStatus == 2)
                select.append(" and a.abistatus=4");
            else if(inventurStandortStatus == 3)
                select.append(" and a.abinummer is null");
        }
        if(gangStatus != null)
            select.append(" and a.gangstatus=").append(gangStatus);
        if(standortStatus != null)
            select.append(" and a.standortstatus=").append(standortStatus);

        queryParams.addAll(Arrays.asList(SQLHelper.getSearchKeyParameter(buckr, buckr.getBuckr().equals("0000") ? "SKEY_MANDANT" : "SKEY_MANDANT_BUCKR")));

        int result = 0;
        try {
            ResultSet rs = getSql().executeQuery(select.toString(), queryParams.toArray());
            try {
                if(rs.next())
                    result = rs.getInt(1);
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return result;
    }

    /**
     * Returns the distinct non-blank zyklus values of the mandant (buckr "0000") or of one buckr.
     * The TreeSet drops duplicates and sorts ascending; null and blank values are skipped.
     */
    @Override
    @WebCacheMethod
    @Cacheable(cacheNames = "ABISTAMM")
    public List<String> getInventurZyklusList(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        StringBuilder select = new StringBuilder();
        select.append("select distinct(zyklus) ");
        select.append("from ").append(SQLHelper.getTableName(AbiStamm.class));
        select.append(" where ").append(SQLHelper.createSearchKeyWhereString(AbiStamm.class, buckr.getBuckr().equals("0000") ? "SKEY_MANDANT" : "SKEY_MANDANT_BUCKR"));

        Set<String> result = new TreeSet<>();
        try {
            ResultSet rs = getSql().executeQuery(select.toString(), SQLHelper.getSearchKeyParameter(buckr, buckr.getBuckr().equals("0000") ? "SKEY_MANDANT" : "SKEY_MANDANT_BUCKR"));
            try {
                while (rs.next()) {
                    String zyklus = rs.getString(1);
                    if(zyklus != null && !zyklus.isBlank())
                        result.add(zyklus);
                }
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return new ArrayList<>(result);
    }

    /**
     * Reads the first four characters of each abinummer, using substring on MSSql and substr
     * elsewhere, and returns them as integers in descending order. A prefix that is not numeric
     * makes Integer.valueOf throw NumberFormatException, which is not caught here.
     */
    @Override
    @WebCacheMethod
    @Cacheable(cacheNames = "ABISTAMM")
    public List<Integer> getInventurJahrList(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        StringBuilder select = new StringBuilder();
        select.append("select distinct(");
        if(getSql().getDataBaseType().equals("MSSql"))
            select.append("substring");
        else
            select.append("substr");
        select.append("(abinummer, 1, 4)) ");
        select.append("from ").append(SQLHelper.getTableName(AbiStamm.class));
        select.append(" where ").append(SQLHelper.createSearchKeyWhereString(AbiStamm.class, buckr.getBuckr().equals("0000") ? "SKEY_MANDANT" : "SKEY_MANDANT_BUCKR"));

        Set<Integer> result = new TreeSet<>(Collections.reverseOrder());
        try {
            ResultSet rs = getSql().executeQuery(select.toString(), SQLHelper.getSearchKeyParameter(buckr, buckr.getBuckr().equals("0000") ? "SKEY_MANDANT" : "SKEY_MANDANT_BUCKR"));
            try {
                while (rs.next())
                    result.add(Integer.valueOf(rs.getString(1)));
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return new ArrayList<>(result);
    }

    /**
     * Same scheme as the zyklus list, for the distinct non-blank inventurleiter values, sorted
     * ascending.
     */
    @Override
    @WebCacheMethod
    @Cacheable(cacheNames = "ABISTAMM")
    public List<String> getInventurLeiterList(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        StringBuilder select = new StringBuilder();
        select.append("select distinct(inventurleiter) ");
        select.append("from ").append(SQLHelper.getTableName(AbiStamm.class));
        select.append(" where ").append(SQLHelper.createSearchKeyWhereString(AbiStamm.class, buckr.getBuckr().equals("0000") ? "SKEY_MANDANT" : "SKEY_MANDANT_BUCKR"));

        Set<String> result = new TreeSet<>();
        try {
            ResultSet rs = getSql().executeQuery(select.toString(), SQLHelper.getSearchKeyParameter(buckr, buckr.getBuckr().equals("0000") ? "SKEY_MANDANT" : "SKEY_MANDANT_BUCKR"));
            try {
                while (rs.next()) {
                    String inventurleiter = rs.getString(1);
                    if(inventurleiter != null && !inventurleiter.isBlank())
                        result.add(inventurleiter);
                }
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return new ArrayList<>(result);
    }

    /**
     * Sends STATQRY with operation IQRY and the header's primary key. It then converts as many
     * response rows as the response count reports into AbiStatistik objects. Nothing is cached.
     */
    @Override
    public List<AbiStatistik> getInventurStatistik(User user, AbiStamm abistamm) throws ServiceException {
        List<AbiStatistik> result = new ArrayList<>();
        DtaAbiStamm dtaAbiStamm = PojoConverter.convertToDataGroup(abistamm, DtaAbiStamm.class);
        // Nachricht QRY erstellen
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvStatistikReq);
        // Antwortpuffer vorbereiten
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.getInvStatistikResp);
        // Satz hinzufügen
        req.sKey.copyFrom(dtaAbiStamm.pKey);
        // Anfrage abschicken
        anfragen3(user.getUserid(), "STATQRY", "IQRY", req, resp);
        for (int i = 0; i < resp.count.getContent(); i++) {
            result.add(PojoConverter.convertToPojo(resp.getZeile(i), new AbiStatistik()));
        }
        return result;
    }

    @Override
    public InventarTmp getInventarTmpById(User user, Long id) throws ServiceException {
        return getPojoById(id, InventarTmp.class);
    }

    /**
     * Returns the working copy for one Ergebnisliste row, keyed by mandant, buckr, abinummer,
     * gangnr and nummer. With create true and no copy yet, it builds one from the master Inventar
     * and saves it through serviceProvider with check false, so the new copy is written.
     */
    @Override
    public InventarTmp getInventarTmpByEl(User user, Ergebnisliste el, Boolean create) throws ServiceException, JsonProcessingException {
        InventarTmp search = new InventarTmp();
        search.setMandant(el.getMandant());
        search.setBuckr(el.getBuckr());
        search.setAbinummer(el.getAbinummer());
        search.setGangnr(el.getGangnr());
        search.setNummer(el.getNummer());
        InventarTmp result = SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER");
        if(result == null && Boolean.TRUE.equals(create)) {
            Inventar inv = serviceProvider.getInventarService().getInventar(user, el.getMandant(), el.getNummer());
            if(inv == null)
                throw new ServiceException("Inventar "+el.getNummer()+" nicht gefunden.");
            // The JSON round trip turns the Inventar into an InventarTmp. Clearing the id makes
            // saveInventarTmp insert it. Location, quantity and unit come from the counted row,
            // the disposal flag and reason only when chkabgang is "A", and datumabgang is always
            // cleared.
            InventarTmp invTmp = PojoHelper.json2pojo(InventarTmp.class, PojoHelper.pojo2json(inv));
            invTmp.setId(null);
            invTmp.setAbinummer(el.getAbinummer());
            invTmp.setGangnr(el.getGangnr());
            invTmp.setStandort1(el.getStandort1());
            invTmp.setStandort2(el.getStandort2());
            invTmp.setStandort3(el.getStandort3());
            invTmp.setMenge(el.getMenge());
            invTmp.setEinheit(el.getEinheit());
            if("A".equals(el.getChkabgang())) {
                invTmp.setKzabgang("A");
                invTmp.setGrundabgang(el.getGrundabgang());
            } else {
                invTmp.setKzabgang(null);
                invTmp.setGrundabgang(null);
            }
            invTmp.setDatumabgang(null);
            // The master photo, if there is one, is passed on as the photo bytes of the new copy.
            InventarFoto invFoto = serviceProvider.getInventarService().getFoto(user, inv);
            result = serviceProvider.getInventurService().saveInventarTmp(user, invTmp, invFoto != null ? invFoto.getDaten() : null, false);
        }
        return result;
    }

    /**
     * Uses the same five key fields as getInventarTmpByEl but only looks up and never creates a
     * copy.
     */
    @Override
    public InventarTmp getInventarTmpByZl(User user, Zaehlliste zl) throws ServiceException {
        InventarTmp search = new InventarTmp();
        search.setMandant(zl.getMandant());
        search.setBuckr(zl.getBuckr());
        search.setAbinummer(zl.getAbinummer());
        search.setGangnr(zl.getGangnr());
        search.setNummer(zl.getNummer());
        return SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER");
    }

    /**
     * Finds the photo row of a working copy by the same five key fields.
     */
    @Override
    public InventarFotoTmp getFotoTmp(User user, InventarTmp inventarTmp) throws ServiceException {
        InventarFotoTmp search = new InventarFotoTmp();
        search.setMandant(inventarTmp.getMandant());
        search.setBuckr(inventarTmp.getBuckr());
        search.setAbinummer(inventarTmp.getAbinummer());
        search.setGangnr(inventarTmp.getGangnr());
        search.setNummer(inventarTmp.getNummer());
        return SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER");
    }

    /**
     * Returns true when at least one photo row was deleted; saveInventarTmp does not use the
     * result.
     */
    private boolean deleteFotoTmp(User user, InventarTmp inventarTmp) throws ServiceException {
        InventarFotoTmp search = new InventarFotoTmp();
        search.setMandant(inventarTmp.getMandant());
        search.setBuckr(inventarTmp.getBuckr());
        search.setAbinummer(inventarTmp.getAbinummer());
        search.setGangnr(inventarTmp.getGangnr());
        search.setNummer(inventarTmp.getNummer());
        return SQLHelper.deleteSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER") > 0;
    }

    /**
     * Validates a working copy the same way as a master inventar and, unless check is true, writes
     * it with its free fields, updates the matching Ergebnisliste row, and stores or deletes its
     * photo. check true stops after validation; saveErgebnis and processFertig use this to test a
     * copy without writing it. Users without a permission record, or with p_online below 2, are
     * refused.
     */
    @Override
    @Transactional
    public InventarTmp saveInventarTmp(User user, InventarTmp inventarTmp, byte[] foto, boolean check) throws ServiceException, JsonProcessingException {
        // Buchungskreis holen -> ist gültig!
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, inventarTmp.getMandant(), inventarTmp.getBuckr());
        // Berechtigungen prüfen
        Permission perm = serviceProvider.getUserService().getCompactBuckrPermissions(user, user, buckr, ManBuckrMode.ALL);
        if(perm != null && perm.getP_online() >= 2) {
            Buchungskreis buckrParams = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
            serviceProvider.getOrgEinheitService().checkOrgeinheitBereichBerechtigung(user, buckrParams, inventarTmp.getOrgeinheit(), inventarTmp.getBereich(), true);
            Ergebnisliste el = serviceProvider.getInventurService().getErgebnislisteByInvTmp(user, inventarTmp);
            // alten Inventarsatz laden
            InventarTmp oldInventarTmp = null;
            // For a new copy the old state is a clone of the copy itself. When the Ergebnisliste
            // row is flagged neu, no old state is used at all, so validation treats the copy as
            // new and gets no old field map.
            if(inventarTmp.getId() != null) {
                oldInventarTmp = getInventarTmpById(user, inventarTmp.getId());
                // verhindert Überschreiben dieser Felder aus dem Frontend heraus
                inventarTmp.setNoaanlbu(oldInventarTmp.getNoaanlbu());
                inventarTmp.setApplid(oldInventarTmp.getApplid());
                inventarTmp.setAnlkey(oldInventarTmp.getAnlkey());
                inventarTmp.setBatchnum(oldInventarTmp.getBatchnum());
                inventarTmp.setIskoppelnummer(oldInventarTmp.getIskoppelnummer());
            } else
                oldInventarTmp = PojoHelper.createPojoClone(inventarTmp);
            Map<String,Freifeld> ffOldMap = null;
            if(Boolean.TRUE.equals(el.getNeu())) {
                oldInventarTmp = null;
            }
            if(oldInventarTmp != null) {
                ffOldMap = getFreifelder(user, oldInventarTmp, false).stream().collect(Collectors.toMap(Freifeld::getName, v -> v, (k1, k2) -> k1, TreeMap::new));
            }

            // The cleanup runs before the free fields are read and validation starts, so a cleared
            // grundabgang or datumabgang is what gets validated and stored.
            cleanupInventarData(inventarTmp);

            Map<String,Freifeld> ffMap = getFreifelder(user, inventarTmp,false).stream().collect(Collectors.toMap(Freifeld::getName, v -> v, (k1, k2) -> k1, TreeMap::new));

            // updateMusterFelder applies the Muster values to the copy and its field map before
            // the formula fields are computed, so formulas see those values. The first formula
            // error aborts the save.
            updateMusterFelder(user, buckrParams, inventarTmp, ffMap);
            // neu
            Inventar _inv = PojoHelper.json2pojo(Inventar.class, PojoHelper.pojo2json(inventarTmp));
            List<String> errors = FormelParserNG.updateFormelFelder(serviceProvider, user, buckrParams, _inv, ffMap, true, true);
            if(!errors.isEmpty())
                throw new ServiceException(errors.get(0));
            // alt
            Inventar _invTmp = (oldInventarTmp == null) ? null : PojoHelper.json2pojo(Inventar.class, PojoHelper.pojo2json(oldInventarTmp));
            serviceProvider.getInventarService().validateInvData(user, buckrParams, _inv, ffMap, _invTmp, ffOldMap, ValidateMode.SAVE, false, true, true);

            checkFremdschluessel(inventarTmp);

            // With check true nothing below runs: the copy, its Ergebnisliste row and its photo
            // stay as they are in the database.
            if(!check) {
                inventarTmp.setFreeitemsdata(Freifeld.toXMLString(ffMap.values()));

                // withfoto changes only when photo bytes are passed. A non-empty array sets it to
                // true, and an empty array sets it to false, which later deletes the stored photo.
                // null leaves both the flag and the photo untouched.
                if(foto != null)
                    inventarTmp.setWithfoto(foto.length > 0);

                if(inventarTmp.getId() == null) {
                    try {
                        SQLHelper.insert(getSql(), inventarTmp);
                    } catch (SQLRuntimeException e) {
                        if (getSql().isDuplicateKey(e))
                            throw new ServiceValidationException("Inventar \"" + inventarTmp.getNummer() + "\" bereits vorhanden.", "nummer");
                        else
                            throw e;
                    }
                } else {
                    if(SQLHelper.updatePrimaryKey(getSql(), inventarTmp) != 1)
                        throw new ServiceException("Update-Fehler saveInventarTmp: "+inventarTmp.getNummer());
                }

                // After the write the Ergebnisliste row is read again. If bezeichnung,
                // fremdschluessel or grundabgang differ from the copy, they are copied over, and a
                // finished "999" row of the same nummer is set back to unfinished.
                Ergebnisliste ergListe = serviceProvider.getInventurService().getErgebnislisteByInvTmp(user, inventarTmp);
                if(ergListe == null)
                    throw new ServiceException("Aktualisierung fehlgeschlagen.");
                if(!Methods.equals(ergListe.getBezeichnung(), inventarTmp.getBez()) || !Methods.equals(ergListe.getFremdschluessel(), inventarTmp.getFremdschluessel()) || !Methods.equals(ergListe.getGrundabgang(), inventarTmp.getGrundabgang())) {
                    ergListe.setBezeichnung(inventarTmp.getBez());
                    ergListe.setFremdschluessel(inventarTmp.getFremdschluessel());
                    ergListe.setGrundabgang(inventarTmp.getGrundabgang());
                    if(SQLHelper.updatePrimaryKey(getSql(), ergListe) != 1)
                        throw new ServiceException("Aktualisierung fehlgeschlagen.");
                    Ergebnisliste ergListe999 = PojoHelper.createPojoClone(ergListe);
                    ergListe999.setGangnr("999");
                    ergListe999 = SQLHelper.selectSearchKey(getSql(), ergListe999, "SKEY_MANDANT_BUCKR_ABINUMMER_NUMMER_GANGNR");
                    if(ergListe999 != null && Boolean.TRUE.equals(ergListe999.getChkfertig())) {
                        ergListe999.setChkfertig(false);
                        SQLHelper.updatePrimaryKey(getSql(), ergListe999);
                    }
                }

                if(foto != null) {
                    // Foto verarbeiten und in die Datenbank zurückschreiben
                    if (Boolean.TRUE.equals(inventarTmp.getWithfoto())) {
                        // The callback given to shrinkFoto compares the counter before
                        // incrementing it, so calls 1 to 101 return false and call 102 returns
                        // true.
                        int[] counter = new int[1];
                        try {
                            foto = Methods2.shrinkFoto(foto, () -> {
                                return counter[0]++ > 100;
                            });
                        } catch (Exception e) {
                            throw new ServiceException(e);
                        }
                        InventarFotoTmp inventarFotoTmp = new InventarFotoTmp();
                        inventarFotoTmp.setMandant(inventarTmp.getMandant());
                        inventarFotoTmp.setBuckr(inventarTmp.getBuckr());
                        inventarFotoTmp.setAbinummer(inventarTmp.getAbinummer());
                        inventarFotoTmp.setGangnr(inventarTmp.getGangnr());
                        inventarFotoTmp.setNummer(inventarTmp.getNummer());
                        inventarFotoTmp.setDaten(foto);
                        // The photo row is inserted when none exists for the five key fields and
                        // updated otherwise. Either statement must affect exactly one row.
                        if (SQLHelper.countSearchKey(getSql(), inventarFotoTmp, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER") == 0) {
                            if (SQLHelper.insert(getSql(), inventarFotoTmp) != 1)
                                throw new DatabaseException("Einfügen des Fotos fehlgeschlagen.");
                        } else {
                            if (SQLHelper.updateSearchKey(getSql(), inventarFotoTmp, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER") != 1)
                                throw new DatabaseException("Änderung des Fotos fehlgeschlagen.");
                        }
                    } else if(Boolean.FALSE.equals(inventarTmp.getWithfoto())) {
                        deleteFotoTmp(user, inventarTmp);
                    }
                }
            }

        } else {
            throw new ServiceException("Benutzer "
                    + user.getUserid()
                    + " hat keine Berechtigung zur Änderung von Inventaren.");
        }
        return inventarTmp;
    }

    /**
     * A blank or null kzabgang clears grundabgang, and any kzabgang other than "A" clears
     * datumabgang. Example: kzabgang "U" keeps grundabgang but loses datumabgang.
     */
    private void cleanupInventarData(InventarTmp inventar) {
        if(inventar.getKzabgang() == null || inventar.getKzabgang().isBlank())
            inventar.setGrundabgang(null);
        if(!"A".equals(inventar.getKzabgang()))
            inventar.setDatumabgang(null);
    }

    /**
     * Looks up the Muster inventar named in invmuster within the buckr. If none is found, or its
     * haupttyp or untertyp differ ignoring case (a null value on the copy counts as ""), the link
     * is removed. Otherwise bez and einheit are taken from it, and each free field whose
     * definition has musterflag "H" gets the Muster's value in ffInventarMap. saveInventarTmp
     * later writes that map into freeitemsdata.
     */
    private void updateMusterFelder(User user, Buchungskreis buckr, InventarTmp inventar, Map<String,Freifeld> ffInventarMap) throws ServiceException {
        // Muster laden
        Inventar muster = serviceProvider.getInventarService().getInventar(user, buckr.getMandant(), buckr.getBuckr(), inventar.getInvmuster());
        if(muster != null) {
            // Typ muss übereinstimmen, ansonsten Link wieder entfernen
            if(!Optional.ofNullable(inventar.getHaupttyp()).orElse("").equalsIgnoreCase(muster.getHaupttyp()) || !Optional.ofNullable(inventar.getUntertyp()).orElse("").equalsIgnoreCase(muster.getUntertyp()))
                inventar.setInvmuster(null);
            else {
                // update Muster-Felder
                inventar.setBez(muster.getBez());
                // Einheit: aus Muster übernehmen
                inventar.setEinheit(muster.getEinheit());
                // Ermittlung der betreffenden Felder
                List<Freifeld> ffMusterList = serviceProvider.getInventarService().getFreifelder(user, muster, false, false);
                if(!ffMusterList.isEmpty()) {
                    // nur als Muster definierte Felder kommen in Frage
                    for(Freifeld ffMuster : ffMusterList) {
                        if("H".equals(ffMuster.getFreifeldDef().getMusterflag())) {
                            Freifeld ffInventar = ffInventarMap.get(ffMuster.getName());
                            if(!ffInventar.isEqual(ffMuster.getValue())) {
                                ffInventar.setValue(ffMuster.getValue());
                            }
                        }
                    }
                }
            }
        } else {
            inventar.setInvmuster(null);
        }
    }

    /**
     * A non-blank fremdschluessel must not appear on another nummer of the same header in
     * Ergebnisliste rows whose chkauswahl is not ' ', nor on another nummer of the mandant in
     * inventarfremd. Rows with the same nummer are excluded, so saving a copy again never
     * conflicts with itself.
     */
    private void checkFremdschluessel(InventarTmp invTmp) throws ServiceException {
        if(invTmp.getFremdschluessel() != null && !invTmp.getFremdschluessel().isBlank()) {
            try {
                ResultSet rs = getSql().executeQuery("select count(*) from ergebnisliste where mandant=? and haushalt=? and abinummer=? and nummer<>? and fremdschluessel=? and chkauswahl<>' '", new Object[]{invTmp.getMandant(), invTmp.getBuckr(), invTmp.getAbinummer(), invTmp.getNummer(), invTmp.getFremdschluessel()});
                try {
                    if (rs.next() && rs.getInt(1) > 0) {
                        throw new ServiceException("Fremdschlüssel " + invTmp.getFremdschluessel() + " wird bereits verwendet.");
                    }
                } finally {
                    getSql().close(rs);
                }
                rs = getSql().executeQuery("select count(*) from inventarfremd where mandant=? and nummer<>? and fremdschluessel=?", new Object[]{invTmp.getMandant(), invTmp.getNummer(), invTmp.getFremdschluessel()});
                try {
                    if (rs.next() && rs.getInt(1) > 0) {
                        throw new ServiceException("Fremdschlüssel " + invTmp.getFremdschluessel() + " wird bereits verwendet.");
                    }
                } finally {
                    getSql().close(rs);
                }
            } catch (SQLException | ParseException e) {
                throw new DatabaseException(e);
            }
        }
    }

    /**
     * Returns every room row of the walk, matched by mandant, buckr, abinummer and gangnr.
     */
    @Override
    public List<Raumliste> getRaumList(User user, AbiGang abiGang) throws ServiceException {
        Raumliste search = new Raumliste();
        search.setMandant(abiGang.getMandant());
        search.setBuckr(abiGang.getBuckr());
        search.setAbinummer(abiGang.getAbinummer());
        search.setGangnr(abiGang.getGangnr());
        return SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR");
    }

    @Override
    public List<Zaehlliste> getZaehlList(User user, Raumliste rl, ZaehllisteMode zlMode) throws ServiceException {
        String rls1 = Optional.ofNullable(rl.getStandort1()).orElse("");
        String rls2 = Optional.ofNullable(rl.getStandort2()).orElse("");
        String rls3 = Optional.ofNullable(rl.getStandort3()).orElse("");
        Zaehlliste search = new Zaehlliste();
        search.setMandant(rl.getMandant());
        search.setBuckr(rl.getBuckr());
        search.setAbinummer(rl.getAbinummer());
        search.setGangnr(rl.getGangnr());
        List<Zaehlliste> result = SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR");
        if(ZaehllisteMode.A.equals(zlMode)) {
            result = result.stream()
                    .filter(zl -> rls1.equals(zl.getSollstandort1()) && rls2.equals(zl.getSollstandort2()) && rls3.equals(zl.getSollstandort3()))
                    .sorted(ZaehllisteComparator.getInstance()).collect(Collectors.toList());
        } else if (ZaehllisteMode.S.equals(zlMode)) {
            result = result.stream()
                    .filter(zl -> zl.getIststandort1().isBlank() && rls1.equals(zl.getSollstandort1()) && rls2.equals(zl.getSollstandort2()) && rls3.equals(zl.getSollstandort3()))
                    .sorted(ZaehllisteComparator.getInstance()).collect(Collectors.toList());
        } else if (ZaehllisteMode.I.equals(zlMode)) {
            result = result.stream()
                    .filter(zl -> rls1.equals(zl.getIststandort1()) && rls2.equals(zl.getIststandort2()) && rls3.equals(zl.getIststandort3()))
                    .sorted(ZaehllisteComparator.getInstance()).collect(Collectors.toList());
        } else if (ZaehllisteMode.X.equals(zlMode)) {
            result = result.stream()
                    .filter(zl -> (rls1.equals(zl.getSollstandort1()) && rls2.equals(zl.getSollstandort2()) && rls3.equals(zl.getSollstandort3())) || (rls1.equals(zl.getIststandort1()) && rls2.equals(zl.getIststandort2()) && rls3.equals(zl.getIststandort3())))
                    .sorted(ZaehllisteComparator.getInstance()).collect(Collectors.toList());
        }
        return result;
    }

    @Override
    public List<Zaehlliste> getZaehlList(User user, AbiGang abiGang) throws ServiceException {
        Zaehlliste search = new Zaehlliste();
        search.setMandant(abiGang.getMandant());
        search.setBuckr(abiGang.getBuckr());
        search.setAbinummer(abiGang.getAbinummer());
        search.setGangnr(abiGang.getGangnr());
        return SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR");
    }

    /**
     * Returns every result row of the walk, sorted in memory with ErgebnislisteComparator.
     */
    @Override
    public List<Ergebnisliste> getErgebnisList(User user, AbiGang abiGang) throws ServiceException {
        Ergebnisliste search = new Ergebnisliste();
        search.setMandant(abiGang.getMandant());
        search.setBuckr(abiGang.getBuckr());
        search.setAbinummer(abiGang.getAbinummer());
        search.setGangnr(abiGang.getGangnr());
        return SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR").stream().sorted(ErgebnislisteComparator.getInstance()).collect(Collectors.toList());
    }

    /**
     * Before the batch update, if the rows contain a finished "999" row and a selected row with
     * gangnr other than "000", the existing working copy of that selected row is validated with
     * check true, and a validation error stops the save. When several rows qualify, the last one
     * in the list is used. A "999" row whose chkfertig is not true goes to the second test and can
     * itself become the selected row.
     */
    @Override
    @Transactional
    public void saveErgebnis(User user, List<Ergebnisliste> ergebnisliste) throws ServiceException, JsonProcessingException {
        Ergebnisliste istRow = null;
        Ergebnisliste chkRow = null;
        for(Ergebnisliste row : ergebnisliste) {
            if("999".equals(row.getGangnr()) && Boolean.TRUE.equals(row.getChkfertig()))
                istRow = row;
            else if(!"000".equals(row.getGangnr()) && Boolean.TRUE.equals(row.getChkauswahl()))
                chkRow = row;
        }
        if(istRow != null && chkRow != null) {
            InventarTmp invTmp = serviceProvider.getInventurService().getInventarTmpByEl(user, chkRow, false);
            if(invTmp != null)
                serviceProvider.getInventurService().saveInventarTmp(user, invTmp, null, true);
        }
        // A non-empty list returned by batchUpdate aborts with a DatabaseException; null or an
        // empty list counts as success.
        List<Ergebnisliste> errorList = SQLHelper.batchUpdate(getSql(), ergebnisliste);
        if(errorList != null && errorList.size() > 0) {
            throw new DatabaseException("Fehler beim Abspeichern der Inventurergebnisse.");
        }
    }

    /**
     * Returns the free fields defined for the copy's mandant, buckr, haupttyp and untertyp, filled
     * with the values stored compressed in freeitemsdata. With onlyVisible, only rubriken that are
     * not Bewegung and whose visibility formula is absent or does not evaluate to "N" (ignoring
     * case) are kept. That formula is evaluated against the free fields of an Inventar made from
     * the copy. onlyVisible must not be null, because it is unboxed.
     */
    @Override
    public List<Freifeld> getFreifelder(User user, InventarTmp inventarTmp, Boolean onlyVisible) throws ServiceException {
        List<Rubrik> rubrikList = null;
        if(onlyVisible) {
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, inventarTmp.getMandant(), inventarTmp.getBuckr());
            try {
                Inventar inventar = PojoHelper.json2pojo(Inventar.class, PojoHelper.pojo2json(inventarTmp));
                Map<String,Freifeld> ffMap = serviceProvider.getInventarService().getFreifelder(user, inventar,false, false).stream().collect(Collectors.toMap(Freifeld::getName, v -> v, (k1, k2) -> k1, TreeMap::new));
                rubrikList = serviceProvider.getRubrikService().getAllRubriken(user, buckr, true).stream()
                        .filter(r -> { try {
                            // Checked exceptions inside the filter lambda are wrapped in
                            // RuntimeException so the stream can pass them on. The outer catch
                            // turns them, like JSON errors, into ServiceException.
                            return !r.isBewegung() && (Optional.ofNullable(r.getFsichtbar()).orElse("").isBlank() || !serviceProvider.getRubrikService().calcRubrikSichtbarkeit(user, buckr, inventar, r, ffMap).equalsIgnoreCase("N")); }
                        catch (Exception e) { throw new RuntimeException(e); } })
                        .collect(Collectors.toList());
            } catch (JsonProcessingException | RuntimeException e) {
                throw new ServiceException(e);
            }
        }
        List<Freifeld> result = serviceProvider.getFreifeldDefService().getFreifeldList(user, inventarTmp.getMandant(), inventarTmp.getBuckr(), inventarTmp.getHaupttyp(), inventarTmp.getUntertyp(), rubrikList);
        if(!Optional.ofNullable(inventarTmp.getFreeitemsdata()).orElse("").isEmpty()) {
            String xmlString = B2Utils.decompress(inventarTmp.getFreeitemsdata());
            result.forEach(ff -> ff.setValue(Freifeld.extractDataFromXmlString(ff.getName(), xmlString)));
        }
        return result;
    }

    /**
     * Calls Methods.getDiff once per field or field group, under names such as "HAUSHALT" or
     * "STANDORT", adding into result. Location, organisation, type and key fields are each
     * compared as a group in one call. A quantity of zero is passed as null on both sides, so zero
     * and unset are not told apart; non-zero quantities are formatted with Const.DF_MENGE.
     */
    @Override
    public List<Hisdetail> getInventarTmpDiff(User user, InventarTmp oldInv, InventarTmp newInv) throws ServiceException {
        List<Hisdetail> result = new ArrayList<>();
        Methods.getDiff(result, "HAUSHALT", oldInv.getBuckr(), newInv.getBuckr());
        Methods.getDiff(result, "FREMDSCHLUESSEL", oldInv.getFremdschluessel(), newInv.getFremdschluessel());
        Methods.getDiff(result, "BEZEICHNUNG", oldInv.getBez(), newInv.getBez());
        Methods.getDiff(result, "BESCHREIBUNG", oldInv.getBeschreib(), newInv.getBeschreib());
        Methods.getDiff(result, "MENGE", oldInv.getMenge().signum() == 0 ? null :Const.DF_MENGE.format(oldInv.getMenge()), newInv.getMenge().signum() == 0 ? null : Const.DF_MENGE.format(newInv.getMenge()));
        Methods.getDiff(result, "EINHEIT", oldInv.getEinheit(), newInv.getEinheit());
        Methods.getDiff(result, "DATUMZUGANG", oldInv.getDatumzugang(), newInv.getDatumzugang());
        Methods.getDiff(result, "KZABGANG", oldInv.getKzabgang(), newInv.getKzabgang());
        Methods.getDiff(result, "DATUMABGANG", oldInv.getDatumabgang(), newInv.getDatumabgang());
        Methods.getDiff(result, "GRUNDABGANG", oldInv.getGrundabgang(), newInv.getGrundabgang());
        Methods.getDiff(result, "INVMUSTER", oldInv.getInvmuster(), newInv.getInvmuster());
        Methods.getDiff(result, "STANDORT", oldInv.getStandort1(), newInv.getStandort1(), oldInv.getStandort2(), newInv.getStandort2(), oldInv.getStandort3(), newInv.getStandort3());
        Methods.getDiff(result, "ORGANISATION", oldInv.getOrgeinheit(), newInv.getOrgeinheit(), oldInv.getBereich(), newInv.getBereich());
        Methods.getDiff(result, "TYP", oldInv.getHaupttyp(), newInv.getHaupttyp(), oldInv.getUntertyp(), newInv.getUntertyp());
        Methods.getDiff(result, "ANLKEY", oldInv.getApplid(), newInv.getApplid(), oldInv.getAnlkey(), newInv.getAnlkey(), Optional.ofNullable(oldInv.getNoaanlbu()).orElse(false), Optional.ofNullable(newInv.getNoaanlbu()).orElse(false));
        Methods.getDiff(result, "ISKOPPELNUMMER", Optional.ofNullable(oldInv.getIskoppelnummer()).orElse(false), Optional.ofNullable(newInv.getIskoppelnummer()).orElse(false));

        // Free fields are resolved only when the stored XML strings differ. Both visible field
        // lists are then merged by name into two-slot arrays of old and new. A name present in
        // only one list keeps that field in the first slot and null in the second, whichever side
        // it came from, and the entry name is prefixed with "#".
        if(!Optional.ofNullable(oldInv.getFreeitemsdata()).orElse("").equals(newInv.getFreeitemsdata())) {
            // Freifelder auflösen
            List<Freifeld> ffOldList = getFreifelder(user, oldInv, true);
            List<Freifeld> ffNewList = getFreifelder(user, newInv, true);
            Stream.concat(ffOldList.stream(), ffNewList.stream())
                    .collect(Collectors.toMap(Freifeld::getName, v -> new Freifeld[] {v, null}, (k1, k2) -> new Freifeld[] {k1[0], k2[0]})).entrySet()
                    .forEach(e -> Methods.getDiff(result, "#"+e.getKey(), e.getValue()));
        }
        return result;
    }

    /**
     * Builds a probe area from the inventar's location, type and organisation and checks it
     * against areas of the same haushalt whose headers have status 1 to 3. abinummer and bernummer
     * stay null, so no area is excluded as the probe itself.
     */
    @Override
    public void checkInventarAgainstAbiBereich(Inventar inventar) throws ServiceException {
        AbiBereich abiBereich = new AbiBereich();
        abiBereich.setMandant(inventar.getMandant());
        abiBereich.setBuckr(inventar.getBuckr());
        abiBereich.setStandort1(inventar.getStandort1());
        abiBereich.setStandort2(inventar.getStandort2());
        abiBereich.setStandort3(inventar.getStandort3());
        abiBereich.setHaupttyp(inventar.getHaupttyp());
        abiBereich.setUntertyp(inventar.getUntertyp());
        abiBereich.setOrgeinheit(inventar.getOrgeinheit());
        abiBereich.setBereich(inventar.getBereich());
        checkAbiBereiche(abiBereich, false, false);
    }

    /**
     * Throws a ServiceException naming buckr/abinummer for the first stored area that overlaps the
     * probe in location, type or organisation. Each of the three is tested separately, so one
     * overlap is enough. Within a dimension, a blank part on either side overlaps everything below
     * it, and equal parts move one level deeper. Example: probe A/1/blank against area A/2/R has
     * equal standort1 and different standort2, so there is no location overlap and the type check
     * follows.
     */
    private void checkAbiBereiche(AbiBereich pruefBereich, boolean mitKinder, boolean isSachplan) throws ServiceException {
        AbiBereich abiBereich = new AbiBereich();
        List<Object> parmList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append(SQLHelper.createSelectString("b", AbiBereich.class));
        sb.append(" from abistamm s left join abibereich b on s.mandant=b.mandant and s.haushalt=b.haushalt and s.abinummer=b.abinummer");
        sb.append(" where s.mandant=?");
        parmList.add(pruefBereich.getMandant());
        // mitKinder drops the haushalt filter, so areas of every buckr of the mandant are
        // searched. isSachplan also admits headers at status 0. Only headers up to status 3 are
        // considered.
        if(!mitKinder) {
            sb.append(" and b.haushalt=?");
            parmList.add(pruefBereich.getBuckr());
        }
        // When the probe carries an area key, that area is excluded, so an area is never compared
        // with itself.
        if(pruefBereich.getAbinummer() != null || pruefBereich.getBernummer() != null) {
            sb.append(" and not(b.abinummer=? and b.bernummer=?)");
            parmList.add(pruefBereich.getAbinummer());
            parmList.add(pruefBereich.getBernummer());
        }
        sb.append(" and s.status<=3");
        if(!isSachplan)
            sb.append(" and s.status>0");
        sb.append(" order by b.haushalt, b.gebaeude, b.etage, b.raum");
        try {
            ResultSet rs = getSql().executeQuery(sb.toString(), parmList.toArray());
            try {
                while(rs.next()) {
                    // The same AbiBereich object is refilled for each row before the checks.
                    SQLHelper.setContent(rs, abiBereich);
                    if(Optional.ofNullable(pruefBereich.getStandort1()).orElse("").isBlank() || Optional.ofNullable(abiBereich.getStandort1()).orElse("").isBlank())
                        throw new ServiceException(abiBereich.getBuckr()+"/"+abiBereich.getAbinummer());
                    if(Optional.ofNullable(pruefBereich.getStandort1()).orElse("").trim().equals(Optional.ofNullable(abiBereich.getStandort1()).orElse("").trim())) {
                        if(Optional.ofNullable(pruefBereich.getStandort2()).orElse("").isBlank() || Optional.ofNullable(abiBereich.getStandort2()).orElse("").isBlank())
                            throw new ServiceException(abiBereich.getBuckr()+"/"+abiBereich.getAbinummer());
                        if(Optional.ofNullable(pruefBereich.getStandort2()).orElse("").trim().equals(Optional.ofNullable(abiBereich.getStandort2()).orElse("").trim())) {
                            if(Optional.ofNullable(pruefBereich.getStandort3()).orElse("").isBlank() || Optional.ofNullable(abiBereich.getStandort3()).orElse("").isBlank())
                                throw new ServiceException(abiBereich.getBuckr()+"/"+abiBereich.getAbinummer());
                            if(Optional.ofNullable(pruefBereich.getStandort3()).orElse("").trim().equals(Optional.ofNullable(abiBereich.getStandort3()).orElse("").trim())) {
                                throw new ServiceException(abiBereich.getBuckr()+"/"+abiBereich.getAbinummer());
                            }
                        }
                    }
                    if(Optional.ofNullable(pruefBereich.getHaupttyp()).orElse("").isBlank() || Optional.ofNullable(abiBereich.getHaupttyp()).orElse("").isBlank())
                        throw new ServiceException(abiBereich.getBuckr()+"/"+abiBereich.getAbinummer());
                    if(Optional.ofNullable(pruefBereich.getHaupttyp()).orElse("").trim().equals(Optional.ofNullable(abiBereich.getHaupttyp()).orElse("").trim())) {
                        if(Optional.ofNullable(pruefBereich.getUntertyp()).orElse("").isBlank() || Optional.ofNullable(abiBereich.getUntertyp()).orElse("").isBlank())
                            throw new ServiceException(abiBereich.getBuckr()+"/"+abiBereich.getAbinummer());
                        if(Optional.ofNullable(pruefBereich.getUntertyp()).orElse("").trim().equals(Optional.ofNullable(abiBereich.getUntertyp()).orElse("").trim())) {
                            throw new ServiceException(abiBereich.getBuckr()+"/"+abiBereich.getAbinummer());
                        }
                    }
                    if(Optional.ofNullable(pruefBereich.getOrgeinheit()).orElse("").isBlank() || Optional.ofNullable(abiBereich.getOrgeinheit()).orElse("").isBlank())
                        throw new ServiceException(abiBereich.getBuckr()+"/"+abiBereich.getAbinummer());
                    if(Optional.ofNullable(pruefBereich.getOrgeinheit()).orElse("").trim().equals(Optional.ofNullable(abiBereich.getOrgeinheit()).orElse("").trim())) {
                        if(Optional.ofNullable(pruefBereich.getBereich()).orElse("").isBlank() || Optional.ofNullable(abiBereich.getBereich()).orElse("").isBlank())
                            throw new ServiceException(abiBereich.getBuckr()+"/"+abiBereich.getAbinummer());
                        if(Optional.ofNullable(pruefBereich.getBereich()).orElse("").trim().equals(Optional.ofNullable(abiBereich.getBereich()).orElse("").trim())) {
                            throw new ServiceException(abiBereich.getBuckr()+"/"+abiBereich.getAbinummer());
                        }
                    }
                }
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
    }

    @Override
    public Ergebnisliste getErgebnislisteById(User user, Long id) throws ServiceException {
        return getPojoById(id, Ergebnisliste.class);
    }

    /**
     * Finds the Ergebnisliste row with the same nummer and walk as the working copy.
     * saveInventarTmp reads neu from it and later updates it.
     */
    @Override
    public Ergebnisliste getErgebnislisteByInvTmp(User user, InventarTmp invTmp) throws ServiceException {
        Ergebnisliste search = new Ergebnisliste();
        search.setMandant(invTmp.getMandant());
        search.setBuckr(invTmp.getBuckr());
        search.setAbinummer(invTmp.getAbinummer());
        search.setNummer(invTmp.getNummer());
        search.setGangnr(invTmp.getGangnr());
        return SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER_NUMMER_GANGNR");
    }

    /**
     * Returns rows grouped per nummer. The query is ordered by nummer and gangnr; each "000" row
     * starts a new group, the rows after it join that group, and rows before the first "000" are
     * dropped. With filterid null or 1 and above the plain select is used, where 1 keeps nummers
     * without a finished "999" row and 2 those whose "000" row has chkignore. 0 or below joins the
     * "000" and "999" rows and keeps nummers where they differ or the "999" row is unfinished.
     */
    @Override
    public List<List<Ergebnisliste>> getErgebnisliste(User user, AbiStamm abiStamm, Ergebnisliste token, Integer limit, Integer filterid) throws ServiceException {
        List<List<Ergebnisliste>> result = new ArrayList<>();
        List<String> order = Arrays.asList("nummer", "gangnr");
        StringBuilder select = new StringBuilder();
        select.append("select").append(getSql().getSelectPrefix(limit)).append(SQLHelper.createSelectString("e1", Ergebnisliste.class));
        select.append("from ").append(SQLHelper.getTableName("e1", Ergebnisliste.class));
        if(filterid == null || filterid > 0) {
            select.append(" where e1.mandant=? and e1.haushalt=? and e1.abinummer=?");
            if(token != null) {
                select.append(" and ").append(SQLHelper.buildTokenWhere("e1", token, order));
            }
            if(filterid != null) {
                if(filterid == 1)
                    select.append(" and not exists (select 1 from ergebnisliste e2 where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer and e2.gangnr='999' and e2.chkfertig='X')");
                else if (filterid == 2)
                    select.append(" and exists (select 1 from ergebnisliste e2 where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer and e2.gangnr='000' and e2.chkignore='X')");
            }
        } else {
            select.append(" JOIN ergebnisliste ejs ON ejs.mandant = e1.mandant AND ejs.haushalt = e1.haushalt AND ejs.abinummer = e1.abinummer AND ejs.gangnr = '000' AND ejs.nummer = e1.nummer");
            select.append(" JOIN ergebnisliste eji ON eji.mandant = e1.mandant AND eji.haushalt = e1.haushalt AND eji.abinummer = e1.abinummer AND eji.gangnr = '999' AND eji.nummer = e1.nummer");
            select.append(" where e1.mandant=? and e1.haushalt=? and e1.abinummer=?");
            select.append(" AND (ejs.neu <> eji.neu OR ejs.bezeichnung <> eji.bezeichnung OR ejs.gebaeude <> eji.gebaeude OR ejs.etage <> eji.etage OR ejs.raum <> eji.raum OR ejs.menge <> eji.menge OR ejs.einheit <> eji.einheit OR ejs.chkabgang <> eji.chkabgang OR ejs.fremdschluessel <> eji.fremdschluessel OR eji.chkfertig <> 'X')");
            if(token != null) {
                select.append(" and ").append(SQLHelper.buildTokenWhere("e1", token, order));
            }
        }
        select.append(getSql().getSelectSuffix(SQLHelper.getOrderString(order), limit));

        List<Object> queryParams = new ArrayList<>(Arrays.asList(SQLHelper.getSearchKeyParameter(abiStamm, "SKEY_MANDANT_BUCKR_ABINUMMER")));
        queryParams.addAll(SQLHelper.buildTokenParams(token, order));
        List<Ergebnisliste> eListe = null;
        for(Ergebnisliste el : SQLHelper.selectAll(getSql(), select.toString(), queryParams, Ergebnisliste.class)) {
            if("000".equals(el.getGangnr())) {
                result.add(eListe = new ArrayList<>());
            }
            if(eListe != null)
                eListe.add(el);
        }
        // A page limit can cut the last group short; when its final row is not the "999" row, the
        // whole group is removed. Example: a limit of 10 over groups of "000", two walk rows and
        // "999" gives two full groups and a two-row remainder, which is dropped.
        if(eListe != null && !eListe.isEmpty() && !eListe.get(eListe.size()-1).getGangnr().equals("999")) {
            result.remove(result.size()-1);
        }
        return result;
    }

    /**
     * Counts nummers through their "000" rows. filterid 0 compares the "000" and "999" rows of
     * each nummer and binds mandant, buckr and abinummer once per subquery, six values in all; a
     * nummer without a "999" row has NULLs on that side, fails every comparison and is not
     * counted. filterid 1 and 2 use the same conditions as the list and bind "000" as the fourth
     * value. Any other filterid builds no query and returns 0.
     */
    @Override
    public Integer getErgebnislisteCount(User user, AbiStamm abiStamm, Integer filterid) throws ServiceException {
        Ergebnisliste search = new Ergebnisliste();
        search.setMandant(abiStamm.getMandant());
        search.setBuckr(abiStamm.getBuckr());
        search.setAbinummer(abiStamm.getAbinummer());
        search.setGangnr("000");
        if(filterid == null) {
            return SQLHelper.countSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR");
        } else {
            StringBuilder select = new StringBuilder();
            List<Object> queryParams;
            if(filterid == 0) {
                queryParams = new ArrayList<>(Arrays.asList(SQLHelper.getSearchKeyParameter(search, "SKEY_MANDANT_BUCKR_ABINUMMER")));
                queryParams.addAll(Arrays.asList(SQLHelper.getSearchKeyParameter(search, "SKEY_MANDANT_BUCKR_ABINUMMER")));
                select.append("select count(*) from");
                select.append(" (select gangnr, nummer, bezeichnung, gebaeude, etage, raum, menge, einheit, chkabgang, fremdschluessel, neu, chkfertig from ergebnisliste es where es.mandant=? and es.haushalt=? and es.abinummer=? and es.gangnr='000') ejs");
                select.append(" left join");
                select.append(" (select gangnr, nummer, bezeichnung, gebaeude, etage, raum, menge, einheit, chkabgang, fremdschluessel, neu, chkfertig from ergebnisliste ei where ei.mandant=? and ei.haushalt=? and ei.abinummer=? and gangnr='999') eji");
                select.append(" on ejs.nummer=eji.nummer where ejs.neu<>eji.neu or ejs.bezeichnung<>eji.bezeichnung or ejs.gebaeude<>eji.gebaeude or ejs.etage<>eji.etage or ejs.raum<>eji.raum or ejs.menge<>eji.menge or ejs.einheit<>eji.einheit or ejs.chkabgang<>eji.chkabgang or ejs.fremdschluessel<>eji.fremdschluessel or eji.chkfertig<>'X'");
            } else {
                queryParams = new ArrayList<>(Arrays.asList(SQLHelper.getSearchKeyParameter(search, "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR")));
                if(filterid == 1) {
                    select.append("select count(*) from ergebnisliste e1 where e1.mandant=? and e1.haushalt=? and e1.abinummer=? and e1.gangnr=?");
                    select.append(" and not exists (select 1 from ergebnisliste e2 where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer and e2.gangnr='999' and e2.chkfertig='X')");
                } else if (filterid == 2) {
                    select.append("select count(*) from ergebnisliste e1 where e1.mandant=? and e1.haushalt=? and e1.abinummer=? and e1.gangnr=?");
                    select.append(" and exists (select 1 from ergebnisliste e2 where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer and e2.gangnr='000' and e2.chkignore='X')");
                }
            }
            if(select.length() > 0) {
                try {
                    ResultSet rs = getSql().executeQuery(select.toString(), queryParams.toArray());
                    try {
                        if (rs.next()) return rs.getInt(1);
                    } finally {
                        getSql().close(rs);
                    }
                } catch (SQLException | ParseException e) {
                    throw new DatabaseException(e);
                }
            }
        }
        return 0;
    }

    /**
     * Collects, per trimmed foreign key in a TreeMap, entries "i:id:nummer" from inventar_view and
     * "e:id:nummer" from walk rows of headers at status 3. The result keeps only keys that still
     * have at least two entries after the reduction below.
     */
    @Override
    public Map<String,List<String>> getFremdschluesselVerwendung(User user, Mandant mandant) throws ServiceException {
        Map<String, List<String>> result = new TreeMap<>();
        try {
            ResultSet rs = getSql().executeQuery("select fremdschluessel, id, nummer from inventar_view where mandant=? and fremdschluessel!=''", new Object[]{mandant.getMandant()});
            try {
                while(rs.next()) {
                    String fs = rs.getString(1).trim();
                    Long id = rs.getLong(2);
                    String nr = rs.getString(3);
                    List<String> idList = result.get(fs);
                    if(idList == null)
                        result.put(fs, idList = new ArrayList<>());
                    idList.add("i:"+id+":"+nr);
                }
            } finally {
                getSql().close(rs);
            }
            rs = getSql().executeQuery("select e.fremdschluessel, e.id, e.nummer from ergebnisliste e left join abistamm a on e.mandant=a.mandant and e.haushalt=a.haushalt and e.abinummer=a.abinummer where e.mandant=? and a.status=3 and e.fremdschluessel!='' and e.gangnr!='000' and e.gangnr!='999'", new Object[]{mandant.getMandant()});
            try {
                while(rs.next()) {
                    String fs = rs.getString(1).trim();
                    Long id = rs.getLong(2);
                    String nr = rs.getString(3);
                    List<String> idList = result.get(fs);
                    if(idList == null)
                        result.put(fs, idList = new ArrayList<>());
                    idList.add("e:"+id+":"+nr);
                }
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        // Each list is reduced to ids. The nummer of the first entry is the reference; later
        // entries with that nummer are removed, and the rest lose their nummer suffix. Example:
        // ["i:5:N1", "e:9:N1", "e:12:N2"] becomes ["i:5", "e:12"]. Only entries matching the first
        // entry's nummer are removed, so ["i:1:A", "e:2:B", "e:3:B"] keeps all three.
        for (Map.Entry<String, List<String>> e : result.entrySet()) {
            List<String> l = e.getValue();
            if(!l.isEmpty()) {
                String s = l.getFirst();
                int idx = s.lastIndexOf(":");
                String nr = s.substring(idx);
                l.set(0, s.substring(0, idx));
                for (int i = l.size() - 1; i > 0; i--) {
                    s = l.get(i);
                    idx = s.lastIndexOf(":");
                    if (s.substring(idx).equals(nr))
                        l.remove(i);
                    else
                        l.set(i, s.substring(0, idx));
                }
            }
        }
        result.entrySet().removeIf(e -> e.getValue().size() < 2);
        return result;
    }

    /**
     * Liefert je Inventarnummer die Inventurnummer, der das Inventar zugeordnet ist.
     */
    @Override
    public Map<String,String> getAbinummerProInventar(User user, Mandant mandant) throws ServiceException {
        // Rows with a NULL abinummer fail the != '' comparison and are left out. If a nummer
        // appears twice, the abinummer of the later row is kept.
        Map<String,String> result = new TreeMap<>();
        try {
            ResultSet rs = getSql().executeQuery("select nummer, abinummer from inventar where mandant=? and abinummer!=''", new Object[]{mandant.getMandant()});
            try {
                while(rs.next()) {
                    result.put(rs.getString(1), rs.getString(2));
                }
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return result;
    }

    @Override
    public String getKontrollzahl(User user, AbiGang abiGang) throws ServiceException {
        return Methods.getKontrollZahl(serviceProvider, user, abiGang);
    }

    /**
     * Moves the count assignment of one inventar to el's header. If the inventar is already linked
     * to a header, the same walk row there is marked ignored, and only when exactly one row
     * matched are that nummer's flags reset and its "999" result cleared. In the target header the
     * walk row is un-ignored (exactly one row required), the "000" row takes the master data,
     * flags are reset, walk rows get the foreign key, and the "999" result is cleared.
     */
    @Override
    @Transactional
    public Ergebnisliste setInventurZuordnung(User user, Ergebnisliste el) throws ServiceException {
        Inventar inv = serviceProvider.getInventarService().getInventar(user, el.getMandant(), el.getNummer());
        if(inv == null)
            throw new ServiceException("Inventar nicht gefunden.");
        // When the inventar is already linked to el's own abinummer, the first block acts on the
        // same header, and the statements after it set chkignore back to ' ', so the net effect is
        // a reset of that nummer.
        try {
            // existiert bereits eine Inventurzuordnung für diese Nummer ?
            if(!Optional.ofNullable(inv.getAbinummer()).orElse("").isBlank()) {
                // dann soll der Datensatz der bestehenden Inventur auf ignorieren gesetzt werden
                Ergebnisliste origEl = PojoHelper.createPojoClone(el);
                // The old header's row is addressed with el's gangnr and nummer. If that walk
                // number does not exist there, the update matches no row and the old header is
                // left untouched.
                origEl.setAbinummer(inv.getAbinummer());
                // Nur wenn der Datensatz der bestehenden Inventur gefunden wird, werden dort Fertigmeldung und Zählergebnis zurückgesetzt.
                if(getSql().executeUpdate("update ergebnisliste set chkignore='X' where mandant=? and haushalt=? and abinummer=? and gangnr=? and nummer=?", new Object[] {origEl.getMandant(), origEl.getBuckr(), origEl.getAbinummer(), origEl.getGangnr(), origEl.getNummer()}) == 1) {
                    // Fertigmeldung zurücksetzen
                    getSql().executeUpdate("update ergebnisliste set chkfertig=' ', chkauswahl=' ' where mandant=? and haushalt=? and abinummer=? and nummer=?", new Object[] {origEl.getMandant(), origEl.getBuckr(), origEl.getAbinummer(), origEl.getNummer()});
                    // Zählergebnis löschen
                    getSql().executeUpdate("update ergebnisliste set gebaeude=' ', etage=' ', raum=' ', menge=0, einheit=' ', zeitstempel=' ', userid=' ' where mandant=? and haushalt=? and abinummer=? and gangnr=? and nummer=?", new Object[] {origEl.getMandant(), origEl.getBuckr(), origEl.getAbinummer(), "999", origEl.getNummer()});
                }
            }
            // jetzt den Datensatz der beabsichtigten Inventur behandeln
            if(getSql().executeUpdate("update ergebnisliste set chkignore=' ' where mandant=? and haushalt=? and abinummer=? and gangnr=? and nummer=?", new Object[] {el.getMandant(), el.getBuckr(), el.getAbinummer(), el.getGangnr(), el.getNummer()}) != 1)
                throw new ServiceException("Soll-Datensatz der Inventur "+el.getAbinummer()+" nicht gefunden.");
            // Sollbestand "aktualisieren" (ersetzen)
            getSql().executeUpdate("update ergebnisliste set bezeichnung=?, gebaeude=?, etage=?, raum=?, menge=?, einheit=? where mandant=? and haushalt=? and abinummer=? and gangnr=? and nummer=?", new Object[]{inv.getBezeichnung(), inv.getStandort1(), inv.getStandort2(), inv.getStandort3(), inv.getMenge(), inv.getEinheit(), el.getMandant(), el.getBuckr(), el.getAbinummer(), "000", el.getNummer()});
            // Fertigmeldung zurücksetzen
            getSql().executeUpdate("update ergebnisliste set chkfertig=' ', chkauswahl=' ' where mandant=? and haushalt=? and abinummer=? and nummer=?", new Object[] {el.getMandant(), el.getBuckr(), el.getAbinummer(), el.getNummer()});
            // Fremdschlüssel übernehmen
            getSql().executeUpdate("update ergebnisliste set fremdschluessel=? where mandant=? and haushalt=? and abinummer=? and nummer=? and gangnr<>'000' and gangnr<>'999'", new Object[]{inv.getFremdschluessel(), el.getMandant(), el.getBuckr(), el.getAbinummer(), el.getNummer()});
            // Zählergebnis löschen
            getSql().executeUpdate("update ergebnisliste set gebaeude=' ', etage=' ', raum=' ', menge=0, einheit=' ', zeitstempel=' ', userid=' ' where mandant=? and haushalt=? and abinummer=? and gangnr=? and nummer=?", new Object[] {el.getMandant(), el.getBuckr(), el.getAbinummer(), "999", el.getNummer()});
            // A clone of the inventar gets the new abinummer and is saved through InventarService.
            // The re-read el then reflects the SQL updates above.
            inv = PojoHelper.createPojoClone(inv);
            inv.setAbinummer(el.getAbinummer());
            serviceProvider.getInventarService().saveInventar(user, inv, null, null, false);
            return SQLHelper.select(getSql(), el);
        } catch (SQLException | ParseException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Marks result groups of one header as finished automatically and returns how many nummers
     * were handled. Rows are read ordered through nummer and gangnr, so each nummer's "000", walk
     * and "999" rows arrive together. A group is judged when the next nummer starts, and once more
     * after the loop. All accepted groups are written with one batchUpdate. With every flag false
     * nothing is read and 0 is returned; a null flag cannot be unboxed.
     */
    @Override
    @Transactional
    public Integer processAutoFertig(User user, AbiStamm abiStamm, Boolean unbekannte, Boolean ungeklaerte, Boolean standorte, Boolean mengen, Boolean abgegangene) throws ServiceException, JsonProcessingException {
        int count = 0;
        if(unbekannte || ungeklaerte || standorte || mengen || abgegangene) {
            List<Ergebnisliste> updateList = new ArrayList<>();
            Ergebnisliste search = new Ergebnisliste();
            search.setMandant(abiStamm.getMandant());
            search.setBuckr(abiStamm.getBuckr());
            search.setAbinummer(abiStamm.getAbinummer());
            Mandant mandant = serviceProvider.getMandantenService().getMandant(user, abiStamm.getMandant());
            // abiNummerProInv maps every inventar nummer of the mandant to the header it is
            // currently linked to. doAutoFertig uses it to skip inventar linked elsewhere.
            Map<String, String> abiNummerProInv = getAbinummerProInventar(user, mandant);
            StringBuilder select = new StringBuilder();
            select.append("select");
            select.append(SQLHelper.createSelectString(Ergebnisliste.class));
            select.append("from ");
            select.append(SQLHelper.getTableName(Ergebnisliste.class));
            select.append(" where");
            select.append(SQLHelper.createSearchKeyWhereString(Ergebnisliste.class, "SKEY_MANDANT_BUCKR_ABINUMMER"));
            select.append(getSql().getSelectSuffix(SQLHelper.createOrderByString(search, "SKEY_MANDANT_BUCKR_ABINUMMER_NUMMER_GANGNR"),-1));
            ArrayList<Object> parmList = new ArrayList<>();
            parmList.addAll(Arrays.asList(SQLHelper.getSearchKeyParameter(search, "SKEY_MANDANT_BUCKR_ABINUMMER")));
            try {
                ResultSet rs = SQLHelper.selectAll(getSql(), select.toString(), parmList);
                try {
                    String nummer = "";
                    Ergebnisliste soll = null;
                    List<Ergebnisliste> gangList = new ArrayList<>();
                    Ergebnisliste ist = null;
                    while (rs.next()) {
                        Ergebnisliste el = new Ergebnisliste();
                        SQLHelper.setContent(rs, el);
                        // The first row always differs from the initial "" and triggers a check
                        // with soll null, which is skipped; the reset then starts the first real
                        // group. Groups lacking a "000" row, a "999" row or any walk row are never
                        // accepted.
                        if(!nummer.equals(el.getNummer())) {
                            // Tupel ist komplett
                            nummer = el.getNummer();
                            if(soll != null && ist != null && !gangList.isEmpty() && doAutoFertig(user, soll, ist, gangList, abiNummerProInv, unbekannte, ungeklaerte, standorte, mengen, abgegangene)) {
                                updateList.add(soll);
                                updateList.add(ist);
                                updateList.addAll(gangList);
                                count++;
                            }
                            soll = null;
                            gangList = new ArrayList<>();
                            ist = null;
                        }
                        if ("000".equals(el.getGangnr()))
                            soll = el;
                        else if ("999".equals(el.getGangnr()))
                            ist = el;
                        else
                            gangList.add(el);
                    }
                    // Tupel ist komplett
                    if(soll != null && ist != null && !gangList.isEmpty() && doAutoFertig(user, soll, ist, gangList, abiNummerProInv, unbekannte, ungeklaerte, standorte, mengen, abgegangene)) {
                        updateList.add(soll);
                        updateList.add(ist);
                        updateList.addAll(gangList);
                        count++;
                    }
                } finally {
                    getSql().close(rs);
                }
                List<Ergebnisliste> errorList = SQLHelper.batchUpdate(getSql(), updateList);
                    if(errorList != null && errorList.size() > 0) {
                        throw new DatabaseException("Fehler beim Abspeichern der Inventurergebnisse.");
                    }
            } catch (SQLException e) {
                throw new DatabaseException(e);
            }
        }
        return count;
    }

    /**
     * Decides one group and, when it is accepted, sets the flags on its rows in memory.
     * processAutoFertig writes rows only when this returns true, so changes made before a false
     * return are discarded with the group. Groups with an origbuckr, an already selected "000" row
     * or a finished "999" row are skipped, as are groups whose walk rows differ or are already
     * selected.
     */
    private boolean doAutoFertig(User user, Ergebnisliste soll, Ergebnisliste ist, List<Ergebnisliste> gangList, Map<String, String> abiNummerProInv, Boolean unbekannte, Boolean ungeklaerte, Boolean standorte, Boolean mengen, Boolean abgegangene) throws ServiceException, JsonProcessingException {
        if((soll.getOrigbuckr() != null && !soll.getOrigbuckr().isBlank()) || Boolean.TRUE.equals(soll.getChkauswahl()) || Boolean.TRUE.equals(ist.getChkfertig()))
            return false;
        // alle Gänge identisch und nicht markiert
        if(!checkGangEquality(user, gangList))
            return false;
        gangList.forEach(v -> v.setChkauswahl(false));
        // Ergebnisdatensatz besetzen
        Ergebnisliste zaehl = gangList.get(0);
        boolean isUnbekannt = "unbekanntes Inventargut".equals(zaehl.getBezeichnung());
        boolean isUngeklaert = "U".equals(zaehl.getChkabgang());
        boolean isAbgegangen = "A".equals(zaehl.getChkabgang());
        // Only inventar linked to this header, or rows counted as unknown, are eligible. Unknown
        // rows are taken only when their nummer is not linked to any header.
        String abinummer = abiNummerProInv.get(soll.getNummer());
        // gehört der Datensatz zur auswählenden Inventur? Oder handelt es sich um einen unbekannten Datensatz?
        if(soll.getAbinummer().equals(abinummer) || isUnbekannt) {
            if(isUnbekannt) {
                if (!unbekannte)
                    return false;
                // kann es trotzdem schon vergeben sein?
                if(abinummer != null)
                    return false;
                // ist Datensatz
                soll.setChkauswahl(true);
                soll.setChkignore(true);
                // processAuswahl resets chkfertig on the "999" row, so the flags on the following
                // lines must be set after it. Here the "000" row is the source: its chkignore
                // makes processAuswahl mark the "999" row ignored with no disposal flag.
                processAuswahl(soll, ist, gangList);
                // ist besetzen
                ist.setChkfertig(true);
                ist.setChkignore(true);
                if(processFertig(user, ist, gangList))
                    return true;
            } else if (isUngeklaert) {
                if (!ungeklaerte)
                    return false;
                // ist Datensatz
                zaehl.setChkauswahl(true);
                zaehl.setChkabgang("U");
                processAuswahl(zaehl, ist, gangList);
                // ist besetzen
                ist.setChkfertig(true);
                ist.setChkabgang("U");
                if(processFertig(user, ist, gangList))
                    return true;
            } else if (isAbgegangen) {
                if (!abgegangene)
                    return false;
                // ist Datensatz
                zaehl.setChkauswahl(true);
                zaehl.setChkabgang("A");
                processAuswahl(zaehl, ist, gangList);
                // ist besetzen
                ist.setChkfertig(true);
                ist.setChkabgang("A");
                if(processFertig(user, ist, gangList))
                    return true;
            } else {
                // For an ordinary item, each flag removes one test. Without standorte the counted
                // location must equal the target; without mengen, quantity and unit must match.
                // Any count remark blocks the item, and bezeichnung and fremdschluessel must match
                // the "000" row before the first walk row is taken.
                if(!Boolean.TRUE.equals(standorte)) {
                    if(!Methods.equals(soll.getStandort1(), zaehl.getStandort1()) || !Methods.equals(soll.getStandort2(), zaehl.getStandort2()) || !Methods.equals(soll.getStandort3(), zaehl.getStandort3()))
                        return false;
                }
                if(!Boolean.TRUE.equals(mengen)) {
                    if(!Methods.equals(soll.getMenge(), zaehl.getMenge()) || !Methods.equals(soll.getEinheit(), zaehl.getEinheit()))
                        return false;
                }
                if(!Boolean.TRUE.equals(ungeklaerte)) {
                    if(("U").equals(gangList.get(0).getChkabgang()))
                        return false;
                }
                if((zaehl.getZaehlbemerkung1() != null && !zaehl.getZaehlbemerkung1().isBlank()) || (zaehl.getZaehlbemerkung2() != null && !zaehl.getZaehlbemerkung2().isBlank()))
                    return false;
                if(Methods.equals(soll.getBezeichnung(), zaehl.getBezeichnung())) {
                    if(Methods.equals(soll.getFremdschluessel(), zaehl.getFremdschluessel())) {
                        zaehl.setChkauswahl(true);
                        processAuswahl(zaehl, ist, gangList);
                        ist.setChkfertig(true);
                        if(processFertig(user, ist, gangList))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the list is non-empty, no walk row is selected, and every row equals the first in
     * foreign key, origbuckr, location, quantity, unit, chkabgang, bezeichnung and remarks, and
     * has the same working copy. A single row passes after the selection test. Working copies are
     * only looked up here, never created.
     */
    private boolean checkGangEquality(User user, List<Ergebnisliste> gangList) throws ServiceException, JsonProcessingException {
        if(gangList.isEmpty())
            return false;
        Ergebnisliste old = null;
        for(Ergebnisliste cur : gangList) {
            if(Boolean.TRUE.equals(cur.getChkauswahl()))
                return  false;
            if(old == null) {
                old = cur;
            } else {
                if (!Methods.equals(cur.getFremdschluessel(), old.getFremdschluessel())) return false;
                if (!Methods.equals(cur.getOrigbuckr(), old.getOrigbuckr())) return false;
                if (!Methods.equals(cur.getStandort1(), old.getStandort1())) return false;
                if (!Methods.equals(cur.getStandort2(), old.getStandort2())) return false;
                if (!Methods.equals(cur.getStandort3(), old.getStandort3())) return false;
                if (!Methods.equals(cur.getMenge(), old.getMenge())) return false;
                if (!Methods.equals(cur.getEinheit(), old.getEinheit())) return false;
                if (!Methods.equals(cur.getChkabgang(), old.getChkabgang())) return false;
                if (!Methods.equals(cur.getBezeichnung(), old.getBezeichnung())) return false;
                if (!Methods.equals(cur.getZaehlbemerkung1(), old.getZaehlbemerkung1())) return false;
                if (!Methods.equals(cur.getZaehlbemerkung2(), old.getZaehlbemerkung2())) return false;
                if (!Methods.equals(cur.getNachbemerkung(), old.getNachbemerkung())) return false;
                InventarTmp currTmp = serviceProvider.getInventurService().getInventarTmpByEl(user, cur, false);
                InventarTmp oldTmp = serviceProvider.getInventurService().getInventarTmpByEl(user, old, false);
                // The check returns false when the two temp records differ. Rows whose
                // InventarTmp lookups give the same result, for example both null, count as equal
                // for the purpose of this check.
                if (!Objects.equals(currTmp, oldTmp)) return false;
            }
        }
        return true;
    }

    /**
     * Copies the selected row's counted data into the "999" row and clears its finished flag;
     * chkabgang and chkignore follow three cases. A non-zero quantity without origbuckr and not
     * ignored gives no disposal flag and no ignore; otherwise a "000" source gives ignore;
     * otherwise the source's chkabgang is copied. Example: an unclear walk row with quantity 0
     * passes "U" on, and with quantity 1 it falls into the first case and doAutoFertig sets "U"
     * itself.
     */
    private void processAuswahl(Ergebnisliste selected, Ergebnisliste ist, List<Ergebnisliste> gangList) {
        ist.setBezeichnung(selected.getBezeichnung());
        ist.setStandort1(selected.getStandort1());
        ist.setStandort2(selected.getStandort2());
        ist.setStandort3(selected.getStandort3());
        ist.setMenge(selected.getMenge());
        ist.setEinheit(selected.getEinheit());
        ist.setNeu(selected.getNeu());
        ist.setZeitstempel(selected.getZeitstempel());
        ist.setUserid(selected.getUserid());
        ist.setChkfertig(false);
        if((selected.getMenge() != null && selected.getMenge().signum() != 0) && (selected.getOrigbuckr() == null || selected.getOrigbuckr().isBlank()) && !Boolean.TRUE.equals(selected.getChkignore())) {
            ist.setChkabgang(null);
            ist.setChkignore(false);
        } else if ("000".equals(selected.getGangnr())) {
            ist.setChkabgang(null);
            ist.setChkignore(true);
        } else {
            ist.setChkabgang(selected.getChkabgang());
            ist.setChkignore(false);
        }
    }

    /**
     * Looks only at the first walk row that is selected and not ignored. If that row carries no
     * disposal flag, its working copy is loaded or, if missing, created and written, and then
     * validated with check true. A validation failure or a missing copy leaves the "999" row
     * unfinished and returns false; otherwise the "999" row takes that row's foreign key. On
     * success the "999" row is stamped with the user and the current time. A ServiceException from
     * getInventarTmpByEl itself is not caught here.
     */
    private boolean processFertig(User user, Ergebnisliste ist, List<Ergebnisliste> gangList) throws ServiceException, JsonProcessingException {
        // wenn dieser Datensatz übernommen wurde, dann muss der InventarTmp gespeichert werden
        for(Ergebnisliste gang : gangList) {
            if(Boolean.TRUE.equals(gang.getChkauswahl()) && !Boolean.TRUE.equals(gang.getChkignore())) {
                if (gang.getChkabgang() == null || gang.getChkabgang().isBlank()) {
                    InventarTmp invTmp = serviceProvider.getInventurService().getInventarTmpByEl(user, gang, true);
                    if (invTmp != null) {
                        try {
                            serviceProvider.getInventurService().saveInventarTmp(user, invTmp, null, true);
                        } catch (ServiceException e) {
                            ist.setChkfertig(false);
                            return false;
                        }
                        // ist wird mit dem Fremdschlüssel versehen
                        ist.setFremdschluessel(gang.getFremdschluessel());
                    } else  {
                        ist.setChkfertig(false);
                        return false;
                    }
                }
                break;
            }
        }
        ist.setUserid(user.getUserid());
        ist.setZeitstempel(new Timestamp(System.currentTimeMillis()));
        return true;
    }

    /**
     * Selects rows flagged neu whose "999" row is both ignored and finished, pages them by nummer
     * and gangnr, and returns the existing working copy of each. Rows without a copy are skipped,
     * so a page can hold fewer than limit entries. The InventarTmp token is turned into an
     * Ergebnisliste token with the same five key fields, so the token helpers see the row type of
     * the query.
     */
    @Override
    public List<InventarTmp> getIgnorierteNeuerfassungen(User user, AbiStamm abiStamm, InventarTmp token, int limit) throws ServiceException, JsonProcessingException {
        List<InventarTmp> result = new ArrayList<>();
        List<String> order = Arrays.asList("nummer", "gangnr");
        StringBuilder select = new StringBuilder();
        select.append("select").append(getSql().getSelectPrefix(limit)).append(SQLHelper.createSelectString("e1", Ergebnisliste.class));
        select.append("from ").append(SQLHelper.getTableName("e1", Ergebnisliste.class));
        select.append(" where e1.mandant=? and e1.haushalt=? and e1.abinummer=? and neu='X'");
        Ergebnisliste _token = null;
        if(token != null) {
            _token = new Ergebnisliste();
            _token.setMandant(token.getMandant());
            _token.setBuckr(token.getBuckr());
            _token.setAbinummer(token.getAbinummer());
            _token.setGangnr(token.getGangnr());
            _token.setNummer(token.getNummer());
            select.append(" and ").append(SQLHelper.buildTokenWhere("e1", _token, order));
        }
        select.append(" and exists (select 1 from ergebnisliste e2 where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer and e2.gangnr='999' and e2.chkignore='X' and e2.chkfertig='X')");
        select.append(getSql().getSelectSuffix(SQLHelper.getOrderString(order), limit));
        List<Object> queryParams = new ArrayList<>(Arrays.asList(SQLHelper.getSearchKeyParameter(abiStamm, "SKEY_MANDANT_BUCKR_ABINUMMER")));
        queryParams.addAll(SQLHelper.buildTokenParams(_token, order));
        for(Ergebnisliste el : SQLHelper.selectAll(getSql(), select.toString(), queryParams, Ergebnisliste.class)) {
            InventarTmp invTmp = serviceProvider.getInventurService().getInventarTmpByEl(user, el, false);
            if(invTmp != null)
                result.add(invTmp);
        }
        return result;
    }

    /**
     * Counts the same rows as getIgnorierteNeuerfassungen, including rows without a working copy,
     * which that method skips.
     */
    @Override
    public Integer getIgnorierteNeuerfassungenCount(User user, AbiStamm abiStamm) throws ServiceException {
        Ergebnisliste search = new Ergebnisliste();
        search.setMandant(abiStamm.getMandant());
        search.setBuckr(abiStamm.getBuckr());
        search.setAbinummer(abiStamm.getAbinummer());
        StringBuilder select = new StringBuilder();
        List<Object> queryParams = new ArrayList<>(Arrays.asList(SQLHelper.getSearchKeyParameter(search, "SKEY_MANDANT_BUCKR_ABINUMMER")));
        select.append("select count(*)").append(" from ergebnisliste e1 where e1.mandant=? and e1.haushalt=? and e1.abinummer=? and neu='X'");
        select.append(" and exists (select 1 from ergebnisliste e2 where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer and e2.gangnr='999' and e2.chkignore='X' and e2.chkfertig='X')");
        try {
            ResultSet rs = getSql().executeQuery(select.toString(), queryParams.toArray());
            try {
                if(rs.next()) {
                    return rs.getInt(1);
                }
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return 0;
    }

    /**
     * Returns the distinct resourceid values of walks of this mandant and buckr whose header has
     * status 2. The list keeps database order and contains null when a walk has no resourceid.
     */
    @Override
    public List<String> getExportInventurGeraeteList(User user, Buchungskreis buckr) throws ServiceException {
        List<String> result = new ArrayList<>();
        StringBuilder select = new StringBuilder();
        select.append("select distinct g.resourceid from gangliste g left join abistamm a on g.mandant=a.mandant and g.haushalt=a.haushalt and g.abinummer=a.abinummer where g.mandant=? and g.haushalt=? and a.status=2");
        try {
            ResultSet rs = getSql().executeQuery(select.toString(), new Object[]{buckr.getMandant(), buckr.getBuckr()});
            try {
                while(rs.next()) {
                    result.add(rs.getString(1));
                }
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return result;
    }
}
