/*
 * Reads and writes the journal table. search and count share buildWhereString, which turns each
 * non-blank filter into a condition. It appends bound values to a list in the same order as their
 * placeholders. search additionally appends a paging condition derived from a token entry, a
 * descending timestamp order and a row limit, with the token's values placed after the filter
 * values. Writes go through a single JournalWorker that is created lazily on the first log call
 * and shut down when the bean is destroyed.
 */
package de.ixnovo.Kai.server.services.journalService;

import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.JournalWorker;
import de.ixnovo.Kai.pojo.Journal;
import de.ixnovo.Kai.pojo.JournalDetail;
import de.ixnovo.Kai.pojo.MaBu;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.spring.SQLHelper;

import io.jsonwebtoken.lang.Arrays;

import jakarta.annotation.PreDestroy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class JournalServiceImpl extends AbstractKaiServiceImpl implements JournalService {
    private JournalWorker jw;

    /**
     * synchronized so that concurrent first log calls share one worker instead of each creating
     * its own.
     */
    public synchronized JournalWorker getJw() throws ServiceException {
        if (jw == null) {
            jw = new JournalWorker(getSql());
        }
        return jw;
    }

    /**
     * Does nothing if no log call ever created the worker.
     */
    @PreDestroy
    public void destroy() {
        if (jw != null) {
            jw.shutdown();
        }
    }

    @Override
    public Journal getJournalById(User user, Long id) throws ServiceException {
        return getPojoById(id, Journal.class);
    }

    @Override
    public List<Journal> search(User user, String mandant, String buckr, String userid, String datatype, Long from, Long to, String msg, Journal token, Integer limit) throws ServiceException {
        List<Object> params = new ArrayList<Object>();
        StringBuilder select = new StringBuilder();
        // Database-specific prefix and suffix wrap the column list so that the limit is expressed
        // in the form the database needs.
        select.append("select").append(getSql().getSelectPrefix(limit)).append(SQLHelper.createSelectString(Journal.class)).append("from journal");
        StringBuilder where = buildWhereString(mandant, buckr, userid, datatype, from, to, msg, params);
        select.append(where);
        List<String> order = Arrays.asList(new String[] { "zeitstempel desc" });
        // A non-empty where string already starts with " where ", so the token condition only
        // needs to be joined with " and ".
        if (token != null) {
            if (where.length() > 0) {
                select.append(" and ");
            } else {
                select.append(" where ");
            }
            select.append(SQLHelper.buildTokenWhere(token, order));
        }
        select.append(getSql().getSelectSuffix(SQLHelper.getOrderString(order), limit));

        // Parameter order matters: filter values come first, then token values, matching the
        // placeholder order in the built SQL.
        return SQLHelper.selectAll(getSql(), select.toString(), appendParams(params, SQLHelper.buildTokenParams(token, order).toArray()), Journal.class);
    }

    /**
     * Appends the token values onto the filter list in place and returns the combined array. A
     * null token array adds nothing.
     */
    private static Object[] appendParams(List<Object> params, Object[] tokenParams) {
        if (tokenParams != null) {
            Collections.addAll(params, tokenParams);
        }
        return params.toArray();
    }

    @Override
    public Integer count(User user, String mandant, String buckr, String userid, String datatype, Long from, Long to, String msg) throws ServiceException {
        List<Object> params = new ArrayList<Object>();
        StringBuilder sb = new StringBuilder();
        // Uses the same filters as search but no token or limit, so it counts every matching row.
        sb.append("select count(*) from journal").append(buildWhereString(mandant, buckr, userid, datatype, from, to, msg, params));
        int result = 0;
        try {
            ResultSet rs = getSql().executeQuery(sb.toString(), params.toArray());
            try {
                if (rs.next()) {
                    // Stays 0 when the query returns no row.
                    result = rs.getInt(1);
                }
            }
            finally {
                getSql().close(rs);
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
        return result;
    }

    /**
     * Blank strings and nulls are treated alike and add no condition. Each condition ends with "
     * and ", which is trimmed at the end.
     */
    private StringBuilder buildWhereString(String mandant, String buckr, String userid, String datatype, Long from, Long to, String msg, List<Object> params) {
        StringBuilder sb = new StringBuilder();
        if (!Optional.ofNullable(mandant).orElse("").isBlank()) {
            sb.append("mandant=? and ");
            params.add(mandant);
        }
        if (!Optional.ofNullable(buckr).orElse("").isBlank()) {
            sb.append("haushalt=? and ");
            params.add(buckr);
        }
        if (!Optional.ofNullable(userid).orElse("").isBlank()) {
            sb.append("userid=? and ");
            params.add(userid);
        }
        if (!Optional.ofNullable(datatype).orElse("").isBlank()) {
            // The datatype is a display text; every tac whose mapped text equals it is matched. If
            // no tac maps to it, the filter is dropped rather than matching nothing.
            StringBuffer tacSb = new StringBuffer();
            for (Map.Entry<String, String> tacEntry : Const.tacTextMapping.entrySet()) {
                if (tacEntry.getValue().equals(datatype)) {
                    tacSb.append("tac='").append(tacEntry.getKey()).append("' or ");
                }
            }
            if (tacSb.length() > 0) {
                // Cutting three characters removes "or " from the final " or ". For example,
                // "tac='A' or tac='B' or " becomes "(tac='A' or tac='B' ) and ".
                sb.append("(").append(tacSb.substring(0, tacSb.length() - 3)).append(") and ");
            }
        }
        if (from != null) {
            // The Long bounds are written into the SQL as quoted literals rather than bound, so
            // they add nothing to params.
            sb.append("zeitstempel>='").append(from).append("' and ");
        }
        if (to != null) {
            sb.append("zeitstempel<='").append(to).append("' and ");
        }
        if (!Optional.ofNullable(msg).orElse("").isBlank()) {
            sb.append("msg like ? and ");
            // Wrapped in % so the text matches anywhere in msg.
            params.add("%" + msg + "%");
        }
        if (sb.length() > 0) {
            sb.insert(0, " where ");
            // Removes the trailing "and " and leaves one space. For example, "mandant=? and "
            // becomes " where mandant=? ".
            sb.delete(sb.length() - 4, sb.length());
        }
        return sb;
    }

    @Override
    public List<JournalDetail> getDetails(User user, Journal journal) throws ServiceException {
        JournalDetail search = new JournalDetail();
        search.setMandant(journal.getMandant());
        search.setBuckr(journal.getBuckr());
        search.setZeitstempel(journal.getZeitstempel());
        // Details are matched by the journal's mandant, buckr and timestamp through the named
        // search key, not by journal id.
        return SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ZEITSTEMPEL");
    }

    @Override
    public void log(String tac, String opCode, User user, int rc, String messageText) throws ServiceException {
        getJw().write(tac, opCode, null, null, user, null, null, rc, messageText);
    }

    @Override
    public void log(String tac, String opCode, User user, MaBu oldValue, MaBu newValue, int rc, String messageText) throws ServiceException {
        // Prefers the new value and falls back to the old one. A delete with newValue null is
        // therefore logged under the old record's mandant and buckr.
        String m = newValue != null ? newValue.getMandant() : oldValue != null ? oldValue.getMandant() : null;
        String b = newValue != null ? newValue.getBuckr() : oldValue != null ? oldValue.getBuckr() : null;
        getJw().write(tac, opCode, m, b, user, oldValue, newValue, rc, messageText);
    }

    @Override
    public void log(String tac, String opCode, String mandant, String buckr, User user, Object oldValue, Object newValue, int rc, String messageText) throws ServiceException {
        getJw().write(tac, opCode, mandant, buckr, user, oldValue, newValue, rc, messageText);
    }
}
