package de.ixnovo.Kai.server.services.inventarService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Connections.B2ConnectionClient;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.IFormatter;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctionsNG;
import de.ixnovo.Kai.freeItems.FormelParserNG;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.pojo.AnlTab;
import de.ixnovo.Kai.pojo.AnlTabFeldDef;
import de.ixnovo.Kai.pojo.Bereich;
import de.ixnovo.Kai.pojo.BewColValue;
import de.ixnovo.Kai.pojo.Bewegung;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.Hisdetail;
import de.ixnovo.Kai.pojo.Historie;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.InventarFoto;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.MengenEinheit;
import de.ixnovo.Kai.pojo.OrgEinheit;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.SammelAenderung;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.pojo.Standort2;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.Stapel;
import de.ixnovo.Kai.pojo.SuchKriteriumFreifeld;
import de.ixnovo.Kai.pojo.Suchfelder;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.annotations.OldCacheEvict;
import de.ixnovo.Kai.shared.enumeration.ListArt;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.enumeration.Status;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.shared.enumeration.ValidateMode;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.RmiDispatcher;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Registered as the primary Spring bean for InventarService. getSql(), getPojoById, getAllPojos,
 * getBuckr and the serviceProvider field are not declared in this class and come from
 * AbstractKaiServiceImpl; serviceProvider is used to reach the other domain services and, in some
 * places, this service again through its interface.
 */
@Service
@Primary
@CacheConfig
public class InventarServiceImpl extends AbstractKaiServiceImpl implements InventarService {

    /**
     * Primary-key lookup delegated to the inherited getPojoById; the user argument is not used
     * here.
     */
    @Override
    public Inventar getInventarById(User user, Long id) throws ServiceException {
        return getPojoById(id, Inventar.class);
    }

    @Override
    public Inventar getInventar(User user, String mandant, String nummer) throws ServiceException {
        // Builds a probe object with only mandant and nummer filled so that SQLHelper can select
        // through the named search key SKEY_MANDANT_NUMMER; the booking area is not part of this
        // lookup, unlike the overload below.
        Inventar search = new Inventar();
        search.setMandant(mandant);
        search.setNummer(nummer);
        return SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_NUMMER");
    }
    
    @Override
    public Inventar getInventar(User user, String mandant, String buckr, String nummer) throws ServiceException {
        // Same probe technique as the two-key variant, but the search key
        // SKEY_MANDANT_BUCKR_NUMMER also restricts the match to one booking area (buckr).
        // saveInventar and updateMusterFelder rely on this overload to re-read a record or to find
        // a template.
        Inventar search = new Inventar();
        search.setMandant(mandant);
        search.setBuckr(buckr);
        search.setNummer(nummer);
        return SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_NUMMER");
    }

    @Override
    public Inventar getInventarByFS(User user, String mandant, String fremdschluessel) throws ServiceException {
        // Stays null when no row matches the mandant and foreign key (fremdschluessel), so callers
        // receive null rather than an exception.
        Inventar result = null;
        try {
            // Mandant and foreign key are passed as bind parameters; only the first row of the
            // result is mapped into a new Inventar, any further rows are ignored.
            ResultSet rs = getSql().executeQuery(
                    "select " +  SQLHelper.createSelectString(Inventar.class) + " from inventar_view where mandant=? and fremdschluessel=?",
                    new Object[] {mandant,fremdschluessel});
            try {
                if (rs.next()) {
                    SQLHelper.setContent(rs, (result = new Inventar()));
                }
            }
            finally {
                // The result set is closed in finally so it is released even when mapping throws;
                // SQLException and ParseException are both wrapped as ServiceException.
                getSql().close(rs);
            }
            return result;
        } catch (SQLException | ParseException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Inventar> getInventare(User user, Buchungskreis buckr, Suchkriterium suchkriterium, List<String> order, Inventar token, Integer limit) throws ServiceException {
        // Assembles a paged query: row-limit prefix, the aliased column list, the shared
        // FROM/WHERE from buildSelectString, an optional keyset condition and the order/limit
        // suffix. The token is the last row of the previous page; buildTokenWhere turns it into a
        // condition over the order columns so the next page starts after it.
        StringBuilder select = new StringBuilder();
        select.append("select").append(getSql().getSelectPrefix(limit));
        select.append(SQLHelper.createSelectString("i", Inventar.class));
        // Everything appended by buildSelectString is inlined literal text, so the token
        // parameters built below are the only bind parameters of this statement.
        select.append(buildSelectString(user, buckr, suchkriterium));
        // Without a token the query returns the first page; buildSelectString always ends with a
        // complete condition, which is why the token condition is joined with a leading and.
        if (token != null) {
            select.append(" and ").append(SQLHelper.buildTokenWhere("i", token, order));
        }
        select.append(getSql().getSelectSuffix(SQLHelper.getOrderString("i", order), limit));

        // buildTokenParams must yield its values in the same order as buildTokenWhere placed its
        // placeholders, both derived from the same token and order list.
        return SQLHelper.selectAll(getSql(), select.toString(), SQLHelper.buildTokenParams(token, order), Inventar.class);
    }

    @Override
    public Map<String, String> getInventarNumBezList(User user, Buchungskreis buckr, String haupttyp, String untertyp) throws ServiceException {
        // A TreeMap keeps the result sorted by the formatted inventory number; two raw numbers
        // that format to the same text collapse into one entry, the later row's description
        // winning.
        Map<String, String> result = new TreeMap<>();
        // The number formatter class is configured per booking area; formatOutput below turns the
        // stored number into its display form.
        IFormatter formatter = InvNumFormatterFactory.getFormatterByClassName(buckr.getInvnumformatclass());
        try {
            // Empty type strings are turned into null so the branch below picks the narrowest
            // query that has real values. Example: haupttyp "ABC" with untertyp "" selects by
            // mandant, haushalt and haupttyp only.
            if (haupttyp.isEmpty())
                haupttyp = null;
            if (untertyp.isEmpty())
                untertyp = null;
            ResultSet rs = null;

            // Two-element bounds of the number range reserved for templates (Muster); all three
            // queries exclude numbers between templateRange[0] and templateRange[1] inclusive.
            String[] templateRange = Methods.getTemplateRange();

            // Three query shapes differ only in how many type columns are bound; all sort by
            // haushalt and nummer and pass -1 as the limit to the suffix builder.
            if (haupttyp != null && !haupttyp.isEmpty()) {
                if (untertyp != null && !untertyp.isEmpty()) {
                    rs = getSql().executeQuery(
                            "select nummer,bezeichnung from inventar_view where mandant=? and haushalt=? and haupttyp=? and untertyp=? and not (nummer>='" + templateRange[0] + "' and nummer<='" + templateRange[1] + "') " + getSql().getSelectSuffix("haushalt, nummer", -1),
                            new Object[] { buckr.getMandant(), buckr.getBuckr(), haupttyp, untertyp});
                }
                else {
                    rs = getSql().executeQuery(
                            "select nummer,bezeichnung from inventar_view where mandant=? and haushalt=? and haupttyp=? and not (nummer>='" + templateRange[0] + "' and nummer<='" + templateRange[1] + "') " + getSql().getSelectSuffix("haushalt, nummer", -1),
                            new Object[] { buckr.getMandant(), buckr.getBuckr(), haupttyp});
                }
            }
            else {
                rs = getSql().executeQuery(
                        "select nummer,bezeichnung from inventar_view where mandant=? and haushalt=? and not (nummer>='" + templateRange[0] + "' and nummer<='" + templateRange[1] + "') " + getSql().getSelectSuffix("haushalt, nummer", -1),
                        new Object[] { buckr.getMandant(), buckr.getBuckr()});
            }
            try {
                while (rs.next()) {
                    // Column 1 is the raw number, column 2 the description; the formatter is
                    // applied to the key only.
                    result.put(formatter.formatOutput(rs.getString(1)), rs.getString(2));
                }
            }
            finally {
                getSql().close(rs);
            }
            return result;
        } catch (SQLException | ParseException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public Integer getInventarCount(User user, Buchungskreis buckr, Suchkriterium suchkriterium) throws ServiceException {
        // Counts with exactly the same FROM/WHERE as getInventare, so the count matches the
        // unpaged list; no bind parameters are needed because buildSelectString inlines all
        // values.
        StringBuilder select = new StringBuilder();
        select.append("select count(*)");
        select.append(buildSelectString(user, buckr, suchkriterium));
        int result = 0;
        try {
            ResultSet rs = getSql().executeQuery(select.toString(), null);
            try {
                // An empty result leaves the count at 0. SQL and parse errors surface as
                // DatabaseException here, whereas getInventare lets SQLHelper handle them.
                if (rs.next())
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
     * Returns the text after the SELECT column list: " from ..." plus joins and a WHERE clause
     * whose conditions are chained with trailing " and" tokens. Throws ServiceException when the
     * user has no online permission for the booking area. All values are inlined as quoted
     * literals, so callers execute the result without bind parameters. The Suchkriterium is read
     * and, for stack searches without a search type, also modified.
     */
    private StringBuilder buildSelectString(User user, Buchungskreis buckr, Suchkriterium suchkriterium) throws ServiceException {
        // Berechtigung prüfen
        StringBuilder select = new StringBuilder();
        // Compact permissions combine the user's rights for this booking area; p_online 0 (or no
        // permission object) means no access and leads to the exception at the end of the method.
        Permission perm = serviceProvider.getUserService().getCompactBuckrPermissions(user, user, buckr, ManBuckrMode.ALL);
        if (perm != null && perm.getP_online() != 0) {
            // Buchungskreis-Parameter holen
            Buchungskreis buckrParams = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);

            // Search dates become yyyyMMdd strings so they can be compared as text against the
            // stored date columns and timestamp prefixes.
            String datumVon = suchkriterium.getDatumvon() == null ? null : Const.SDF_yyyyMMdd.format(suchkriterium.getDatumvon());
            String datumBis = suchkriterium.getDatumbis() == null ? null : Const.SDF_yyyyMMdd.format(suchkriterium.getDatumbis());
            // The change list (AENDERUNG) first collects distinct inventory keys from history rows
            // in the date window and joins them back to inventar_view as alias i, so only records
            // that were changed in that window appear.
            if (suchkriterium.getListart() == ListArt.AENDERUNG) {
                select.append(" from (select distinct mandant, haushalt, nummer from historie where");
                appendToWhere(select, "mandant", buckr.getMandant(), "and", true);
                // A booking area of "0000" skips the haushalt condition, so the search spans every
                // booking area of the mandant; the same rule recurs for the main query and the
                // stack subquery.
                if (! buckr.getBuckr().equals("0000"))
                    appendToWhere(select, "haushalt", buckr.getBuckr(), "and", true);
                // History rows whose text2 equals B2Convert.fill("", 50) are left out; the
                // condition sits directly after the trailing and left by appendToWhere.
                select.append(" text2 <> '" + B2Convert.fill("", 50) + "'");
                // Padding a yyyyMMdd day with ten 0s or ten 9s yields bounds that cover every
                // timestamp string beginning with that day. A "bis" in Kennzdatumbis means a
                // von–bis range; otherwise Kennzdatumvon decides between a single day ("="), open
                // end ("von") or open start ("bis"), always using datumVon.
                if ("bis".equals(suchkriterium.getKennzdatumbis())) // von bis
                    select.append(" and zeitstempel>='").append(datumVon).append("0000000000' and zeitstempel<='").append(datumBis).append("9999999999'");
                else if ("=".equals(suchkriterium.getKennzdatumvon()))
                    select.append(" and zeitstempel>='").append(datumVon).append("0000000000' and zeitstempel<='").append(datumVon).append("9999999999'");
                else if ("von".equals(suchkriterium.getKennzdatumvon()))
                    select.append(" and zeitstempel>='").append(datumVon).append("0000000000'");
                else if ("bis".equals(suchkriterium.getKennzdatumvon()))
                    select.append(" and zeitstempel<='").append(datumVon).append("9999999999'");
                // The subquery is closed and aliased h; the join restores full inventory rows
                // under alias i, the alias every later condition uses.
                select.append(") h inner join inventar_view i on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer");
            } else
                select.append(" from inventar_view i");

            // Freifelddefs
            List<SuchKriteriumFreifeld> skfList = suchkriterium.getBewegungenwerte().stream().filter(skf1 -> skf1.getKey() != null).toList();
            // Movement-field criteria (Bewegungenwerte) with a key are turned into OR-ed
            // conditions on bewcolvalue rows; an inventory matches if any of its movement value
            // rows matches any criterion. Criteria without an operator or first value are skipped.
            if (!skfList.isEmpty()) {
                StringBuilder sbSkf = new StringBuilder();
                for (SuchKriteriumFreifeld skf : skfList) {
                    if (skf.getOp1() != null && skf.getCv1() != null) {
                        List<Rubrik> rubrikList = new ArrayList<>();
                        rubrikList.add(serviceProvider.getRubrikService().getRubrik(user, buckr, skf.getRubrik()));
                        // The key packs main type in characters 0–3, subtype in 3–6 and the field
                        // name from 6 on, each trimmed; a key must therefore be at least six
                        // characters long.
                        String ht = skf.getKey().substring(0, 3).trim();
                        String ut = skf.getKey().substring(3, 6).trim();
                        String fn = skf.getKey().substring(6).trim();
                        // The field definition is looked up for the criterion's rubric and types;
                        // only the first field with the exact name is used, and a criterion
                        // without a matching field adds no condition.
                        Optional<Freifeld> freifeld = serviceProvider.getFreifeldDefService().getFreifeldList(user, buckr.getMandant(), buckr.getBuckr(), ht, ut, rubrikList).stream()
                                .filter(ffd -> ffd.getName().equals(fn))
                                .findFirst();
                        if (freifeld.isPresent()) {
                            try {
                                FreeItem fi = new FreeItem(freifeld.get());
                                // Op1/v1 prüfen
                                String v1 = null;
                                // Each raw value is parsed into the field's data item and rendered
                                // back with toCompareString, so the literal has the same
                                // comparable form as the stored values. The data item is reused
                                // for v2, which is why v1 is captured as a string first.
                                if (skf.getCv1() != null) {
                                    fi.getDataItem().fromCompareString(skf.getCv1());
                                    v1 = fi.getDataItem().toCompareString().trim();
                                }
                                // Op2/v2 prüfen
                                String v2 = null;
                                if (skf.getCv2() != null) {
                                    fi.getDataItem().fromCompareString(skf.getCv2());
                                    v2 = fi.getDataItem().toCompareString().trim();
                                }
                                // Each criterion contributes "rubrik='..' and name='..' and <value
                                // condition> or ", restricting the value test to rows of the right
                                // rubric and field.
                                sbSkf.append("rubrik='").append(escapeLiteral(skf.getRubrik())).append("' and ")
                                        .append("name='").append(escapeLiteral(skf.getKey().substring(6).trim())).append("'")
                                        .append(" and ");
                                // Operator precedence: von plus bis gives a closed range, von
                                // alone a lower bound, bis alone an upper bound, "=" an equality
                                // or like test. Comparisons are textual on the compare strings.
                                if ("von".equalsIgnoreCase(skf.getOp1()) && "bis".equalsIgnoreCase(skf.getOp2()))
                                    sbSkf.append("value>='").append(escapeLiteral(v1)).append("' and value<='").append(escapeLiteral(v2)).append("' ");
                                else if ("von".equalsIgnoreCase(skf.getOp1()))
                                    sbSkf.append("value>='").append(escapeLiteral(v1)).append("' ");
                                else if ("bis".equalsIgnoreCase(skf.getOp1()))
                                    sbSkf.append("value<='").append(escapeLiteral(v1)).append("' ");
                                else if ("=".equalsIgnoreCase(skf.getOp1())) {
                                    // For "=": a value containing % is used as the like pattern as
                                    // it stands; string fields otherwise match anywhere in the
                                    // value ('%v%'); all other types need exact equality. v1 is
                                    // not null here because Cv1 was checked above.
                                    if (v1.contains("%"))
                                        sbSkf.append("value like '").append(escapeLiteral(v1)).append("' ");
                                    else if (fi.getDataItem() instanceof B2DataElementStringItem)
                                        sbSkf.append("value like '%").append(escapeLiteral(v1)).append("%' ");
                                    else
                                        sbSkf.append("value='").append(escapeLiteral(v1)).append("' ");
                                }
                                sbSkf.append("or ");
                            } catch (FreeItemException e) {
                                throw new ServiceException(e);
                            }
                        }
                    }
                }
                if (sbSkf.length() > 0) {
                    // Every value condition ends with "' " followed by "or ", so the last four
                    // characters are " or "; removing them leaves a complete OR list.
                    sbSkf.delete(sbSkf.length() - 4, sbSkf.length());
                    // The subquery yields distinct inventory keys of the mandant that have
                    // matching movement values; the inner join then keeps only those inventories.
                    select.append(" inner join (select distinct mandant,haushalt,nummer from bewcolvalue where mandant='").append(escapeLiteral(buckr.getMandant())).append("' and (").append(sbSkf).append(")) b on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer");
                }
            }

            // From here on appendToWhere leaves each condition followed by " and", so the next
            // part can be appended directly; every path ends with a condition that has no trailing
            // operator.
            select.append(" where");
            appendToWhere(select, "i.mandant", buckr.getMandant(), "and", true);
            if (!buckr.getBuckr().equals("0000"))
                appendToWhere(select, "i.haushalt", buckr.getBuckr(), "and", true);

            // An explicit list of numbers replaces all remaining filters, including type,
            // location, status, dates and the permission subquery. Example: numbers A1 and B'2
            // give " i.nummer IN ('A1','B''2')"; the trailing comma of the loop is removed before
            // the closing parenthesis.
            if (suchkriterium.getNummernList() != null && !suchkriterium.getNummernList().isEmpty()) {
                select.append(" i.nummer IN (");
                suchkriterium.getNummernList().forEach (s -> select.append("'").append(escapeLiteral(String.valueOf(s))).append("'").append(","));
                select.deleteCharAt(select.length() - 1);
                select.append(")");
            }
            else {
                appendToWhere(select, "i.nummer", suchkriterium.getInvnummer(), "and", false);
                appendToWhere(select, "i.fremdschluessel", suchkriterium.getFremdschluessel(), "and", false);
                // The description text is searched in bezeichnung, beschreibung or both depending
                // on the two flags; with both, the two like tests are OR-ed inside parentheses,
                // and passing null as operator for the second one avoids a dangling "or".
                if (!Optional.ofNullable(suchkriterium.getInvbez()).orElse("").trim().isEmpty()) {
                    if (suchkriterium.isIssuchebez() && suchkriterium.isIssuchebes()) {
                        select.append("(");
                        appendToWhere(select, "i.bezeichnung", suchkriterium.getInvbez(), "or", false);
                        appendToWhere(select, "i.beschreibung", suchkriterium.getInvbez(), null, false);
                        select.append(") and");
                    } else if (suchkriterium.isIssuchebez())
                        appendToWhere(select, "i.bezeichnung", suchkriterium.getInvbez(), "and", false);
                    else if (suchkriterium.isIssuchebes())
                        appendToWhere(select, "i.beschreibung", suchkriterium.getInvbez(), "and", false);
                }
                // These columns use exact comparison (exact = true); null or blank criteria are
                // skipped by appendToWhere and add neither a condition nor an "and".
                appendToWhere(select, "i.haupttyp", suchkriterium.getHaupttyp(), "and", true);
                appendToWhere(select, "i.untertyp", suchkriterium.getUntertyp(), "and", true);
                appendToWhere(select, "i.gebaeude", suchkriterium.getStandort1(), "and", true);
                appendToWhere(select, "i.etage", suchkriterium.getStandort2(), "and", true);
                appendToWhere(select, "i.raum", suchkriterium.getStandort3(), "and", true);
                appendToWhere(select, "i.orgeinheit", suchkriterium.getOrgeinheit(), "and", true);
                appendToWhere(select, "i.bereich", suchkriterium.getBereich(), "and", true);
                appendToWhere(select, "i.invMuster", suchkriterium.getInvmuster(), "and", true);
                // The template bounds are used in the final range condition below, whose meaning
                // depends on the search type.
                String[] templateRange = Methods.getTemplateRange();
                // For every search type except templates (SuchArt.M), rows are limited to the
                // user's org units/areas and to booking areas where the permission user has online
                // rights; the closing "and not" turns the following range test into an exclusion
                // of template numbers.
                if (suchkriterium.getSuchart() != SuchArt.M) {
                    StringBuilder orgWhere = new StringBuilder();
                    String[] oeList = perm.getOeList();
                    String[] beList = perm.getBeList();
                    // Org units and areas are paired by index; a blank org unit skips the pair and
                    // a missing area means any area of that unit. Example: "10%" with area "A"
                    // gives "orgeinheit like '10%' and bereich='A' or ". Values containing % are
                    // matched with like.
                    for (int i = 0; i < oeList.length; i++) {
                        String oe = oeList[i];
                        if (!Optional.ofNullable(oe).orElse("").trim().isEmpty()) {
                            orgWhere.append("orgeinheit").append(oe.contains("%") ? " like '" : "='").append(escapeLiteral(oe)).append("'");
                            String be = beList.length > i ? beList[i] : null;
                            if (!Optional.ofNullable(be).orElse("").trim().isEmpty())
                                orgWhere.append(" and bereich").append(be.contains("%") ? " like '" : "='").append(escapeLiteral(be)).append("'");
                            orgWhere.append(" or ");
                        }
                    }
                    // The last four characters " or " are cut off and the OR list is parenthesised
                    // so it binds as one condition ahead of the trailing and.
                    if (orgWhere.length() > 0)
                        select.append("(").append(orgWhere.substring(0, orgWhere.length() - 4)).append(") and");
                    // The permission rows are read for the user returned by getPermUser, which may
                    // be a different user id than the logged-in one.
                    User permUser = serviceProvider.getUserService().getPermUser(user);
                    // Correlated subquery per row: among permission rows that match this row's
                    // mandant and booking area (blank mandant or buckr acting as wildcard), it
                    // keeps those with the highest buckr value and requires their largest p_online
                    // to be above 0. As SQL binds "and" before "or", a blank mandant matches
                    // regardless of buckr.
                    select.append(" (select max(p_online) from permissions where userid='").append(escapeLiteral(permUser.getUserid())).append("'")
                            .append(" and (mandant='' or mandant=' ' or mandant=i.mandant and (buckr='' or buckr=' ' or buckr=i.haushalt)) ")
                            .append("and buckr=(select max(buckr) from permissions where userid='").append(escapeLiteral(permUser.getUserid())).append("'")
                            .append(" and (mandant='' or mandant=' ' or mandant=i.mandant and (buckr='' or buckr=' ' or buckr=i.haushalt))))>0 and not");
                }
                // For normal searches the preceding "not" excludes template numbers; for template
                // searches (SuchArt.M) no "not" precedes it, so only numbers inside the template
                // range are returned.
                select.append(" (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "')");
                // Where-Klausel bzgl. Freifelder
                if (suchkriterium.getFreeitemswerte() != null && !suchkriterium.getFreeitemswerte().isEmpty()) {
                    // Field definitions for the searched types, keyed by name (first definition
                    // wins on duplicate names); a free-field criterion only applies when its field
                    // exists for those types.
                    Map<String, Freifeld> ffMap = serviceProvider.getFreifeldDefService().getFreifeldList(user, buckr.getMandant(), buckr.getBuckr(), suchkriterium.getHaupttyp(), suchkriterium.getUntertyp(), null)
                            .stream()
                            .collect(Collectors.toMap(
                                    k -> k.getName(),
                                    v -> v,
                                    (k1, k2) -> k1,
                                    TreeMap::new));

                    StringBuilder fiWhere = new StringBuilder();
                    // Free-field criteria are evaluated against the denormalised search columns
                    // suchfeld1, suchfeld2, ... that updateSuchFelder fills; getIndex selects the
                    // column and criteria with index 0 or less are ignored.
                    for (SuchKriteriumFreifeld skf : suchkriterium.getFreeitemswerte()) {
                        if (skf.getIndex() > 0) {
                            String cv1 = skf.getCv1() != null ? skf.getCv1() : "";
                            String cv2 = skf.getCv2() != null ? skf.getCv2() : "";
                            // The field name is the key from position 6 on, matching the key
                            // layout used for movement criteria.
                            Freifeld ff = ffMap.get(skf.getKey().substring(6).trim());
                            if (ff != null) {
                                // Operators mirror the movement criteria (von–bis range, von, bis,
                                // =); null values were replaced by empty strings above so the
                                // literals never read "null".
                                String colName = "suchfeld" + skf.getIndex();
                                if ("von".equalsIgnoreCase(skf.getOp1()) && "bis".equalsIgnoreCase(skf.getOp2()))
                                    fiWhere.append(colName).append(">='").append(escapeLiteral(cv1)).append("'").append(" and ").append(colName).append("<='").append(escapeLiteral(cv2)).append("'").append(" and ");
                                else if ("von".equalsIgnoreCase(skf.getOp1()))
                                    fiWhere.append(colName).append(">='").append(escapeLiteral(cv1)).append("' and ");
                                else if ("bis".equalsIgnoreCase(skf.getOp1()))
                                    fiWhere.append(colName).append("<='").append(escapeLiteral(cv1)).append("' and ");
                                else if ("=".equalsIgnoreCase(skf.getOp1())) {
                                    // For "=", switch fields (datatype Schalter) need equality;
                                    // other values without % match anywhere ('%v%'); values with %
                                    // get an extra % appended, e.g. "AB%" becomes like 'AB%%'.
                                    if (ff.getFreifeldDef().getDatatyp().equals("Schalter"))
                                        fiWhere.append(colName).append("='").append(escapeLiteral(cv1)).append("' and ");
                                    else if (cv1.indexOf("%") == -1)
                                        fiWhere.append(colName).append(" like '%").append(escapeLiteral(cv1)).append("%' and ");
                                    else
                                        fiWhere.append(colName).append(" like '").append(escapeLiteral(cv1)).append("%' and ");
                                }
                            }
                        }
                    }
                    // Each entry ends with "' and ", so removing the last four characters ("and ")
                    // leaves a complete AND chain, joined to the query with a leading and.
                    if (fiWhere.length() > 0) {
                        select.append(" and ").append(fiWhere.substring(0, fiWhere.length() - 4));
                    }
                }
                // Datumfelder
                if (datumVon != null || datumBis != null) {
                    // Holdings list (BESTAND): with a von–bis range a row qualifies when it came
                    // in by the end day and had not gone out, or went out after the start day; "="
                    // tests one day the same way; "von" only checks the exit date and "bis" only
                    // the entry date.
                    if (suchkriterium.getListart() == ListArt.BESTAND) {
                        if ("bis".equals(suchkriterium.getKennzdatumbis()))
                            select.append(" and i.datumZugang<='").append(datumBis).append("' and (i.datumAbgang='' or i.datumAbgang=' ' or i.datumAbgang is null or i.datumAbgang>'").append(datumVon).append("')");
                        else if ("=".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumZugang<='").append(datumVon).append("' and (i.datumAbgang='' or i.datumAbgang=' ' or i.datumAbgang is null or i.datumAbgang>'").append(datumVon).append("')");
                        else if ("von".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and (i.datumAbgang='' or i.datumAbgang=' ' or i.datumAbgang is null or i.datumAbgang>'").append(datumVon).append("')");
                        else if ("bis".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumZugang<='").append(datumVon).append("'");
                    } else if (suchkriterium.getListart() == ListArt.ZUGANG) {
                        // Entry list (ZUGANG): datumZugang is tested against the same range or
                        // single-day choices as the history window, using only datumVon except in
                        // the von–bis case.
                        if ("bis".equals(suchkriterium.getKennzdatumbis()))
                            select.append(" and i.datumZugang>='").append(datumVon).append("' and i.datumZugang<='").append(datumBis).append("'");
                        else if ("=".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumZugang='").append(datumVon).append("'");
                        else if ("von".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumZugang>='").append(datumVon).append("'");
                        else if ("bis".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumZugang<='").append(datumVon).append("'");
                    } else if (suchkriterium.getListart() == ListArt.ABGANG) {
                        // Exit list (ABGANG): identical pattern on datumAbgang.
                        if ("bis".equals(suchkriterium.getKennzdatumbis()))
                            select.append(" and i.datumAbgang>='").append(datumVon).append("' and i.datumAbgang<='").append(datumBis).append("'");
                        else if ("=".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumAbgang='").append(datumVon).append("'");
                        else if ("von".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumAbgang>='").append(datumVon).append("'");
                        else if ("bis".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumAbgang<='").append(datumVon).append("'");
                    } else if (suchkriterium.getListart() == ListArt.ERFASST) {
                        // Capture list (ERFASST): identical pattern on datumerfassung.
                        if ("bis".equals(suchkriterium.getKennzdatumbis()))
                            select.append(" and i.datumerfassung>='").append(datumVon).append("' and i.datumerfassung<='").append(datumBis).append("'");
                        else if ("=".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumerfassung='").append(datumVon).append("'");
                        else if ("von".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumerfassung>='").append(datumVon).append("'");
                        else if ("bis".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumerfassung<='").append(datumVon).append("'");
                    } else if (suchkriterium.getListart() == ListArt.LETZTEINV) {
                        // Last-inventory list (LETZTEINV): identical pattern on datumletzteinvent.
                        if ("bis".equals(suchkriterium.getKennzdatumbis()))
                            select.append(" and i.datumletzteinvent>='").append(datumVon).append("' and i.datumletzteinvent<='").append(datumBis).append("'");
                        else if ("=".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumletzteinvent='").append(datumVon).append("'");
                        else if ("von".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumletzteinvent>='").append(datumVon).append("'");
                        else if ("bis".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumletzteinvent<='").append(datumVon).append("'");
                    } else if (suchkriterium.getListart() == ListArt.LETZTESTAT) {
                        // Last-status list (LETZTESTAT): identical pattern on
                        // datumstatusaenderung.
                        if ("bis".equals(suchkriterium.getKennzdatumbis()))
                            select.append(" and i.datumstatusaenderung>='").append(datumVon).append("' and i.datumstatusaenderung<='").append(datumBis).append("'");
                        else if ("=".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumstatusaenderung='").append(datumVon).append("'");
                        else if ("von".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumstatusaenderung>='").append(datumVon).append("'");
                        else if ("bis".equals(suchkriterium.getKennzdatumvon()))
                            select.append(" and i.datumstatusaenderung<='").append(datumVon).append("'");
                    }
                }
                // andere Felder
                if (suchkriterium.getStatus() == Status.NICHTS) // ohne Status
                    select.append(" and (i.kzAbgang=' ' or kzAbgang is null)");
                else if (suchkriterium.getStatus() == Status.A) // nur Abgang
                    select.append(" and i.kzAbgang='A'");
                else if (suchkriterium.getStatus() == Status.U) // nur ungeklärt
                    select.append(" and i.kzAbgang='U'");
                else if (suchkriterium.getStatus() == Status.L) // nur gelöscht
                    select.append(" and i.kzAbgang='L'");
                // Asset-accounting searches (SuchArt.A) filter by assignment: N selects rows
                // flagged as having no asset (noaanlbu 'X'); every other assignment requires the
                // flag not to be 'X' and then narrows by the dialog tableau id (aapplid).
                if (suchkriterium.getSuchart() == SuchArt.A) {
                    if (suchkriterium.getZuordnung() == Zuordnung.N) // keine Anlagennummer vorhanden
                        select.append(" and noaanlbu='X'");
                    else {
                        select.append(" and noaanlbu<>'X'");
                        if (suchkriterium.getZuordnung() == Zuordnung.O) // eigener Dialog ohne aktuelle Dialogzuordnung
                            select.append(" and (aapplid = '' or aapplid = ' ' or aapplid is null)");
                        else if (suchkriterium.getZuordnung() == Zuordnung.A) // zugeordnet zu einem anderen Tableau
                            select.append(" and aapplid <> '").append(escapeLiteral(getApplId(user, buckrParams))).append("' and aapplid <> '' and aapplid <> ' ' and not aapplid is null");
                        else { // eigener Dialog
                            // The remaining assignments refer to the booking area's own dialog
                            // tableau, whose id comes from getApplId; X requires an asset key but
                            // no coupling flag, K requires the coupling flag, F requires no asset
                            // key and any other value requires an asset key.
                            select.append(" and aapplid = '").append(escapeLiteral(getApplId(user, buckrParams))).append("'");
                            if (suchkriterium.getZuordnung() == Zuordnung.X) // ohne AZuo
                                select.append(" and (iskoppelnummer='' or iskoppelnummer=' ' or iskoppelnummer is null) and anlkey<>'' and anlkey<>' ' and not anlkey is null");
                            else if (suchkriterium.getZuordnung() == Zuordnung.K) // nur AZuo
                                select.append(" and iskoppelnummer='X'");
                            else if (suchkriterium.getZuordnung() == Zuordnung.F) // nur Freifelder
                                select.append(" and (anlkey='' or anlkey=' ' or anlkey is null)");
                            else // mit AZuo
                                select.append(" and anlkey<>'' and anlkey<>' ' and not anlkey is null");
                        }
                    }
                }
                if (suchkriterium.isStapel()) {
                    select.append(" and i.nummer in (select nummer from stapel s where ");
                    appendToWhere(select, "s.mandant", buckr.getMandant(), "and", true);
                    if (!buckr.getBuckr().equals("0000"))
                        select.append(" (s.haushalt='0000' or s.haushalt='").append(escapeLiteral(buckr.getBuckr())).append("') and");
                    appendToWhere(select, "s.userid", user.getUserid(), "and", true);
                    if (suchkriterium.getSuchart() == null)
                        suchkriterium.setSuchart(SuchArt.I);
                    select.append(" trim(s.modus)='").append(suchkriterium.getSuchart().name()).append("' and");
                    if (suchkriterium.getSuchart() == SuchArt.A && suchkriterium.getZuordnung() != null)
                        select.append(" trim(s.zuordnung)='").append(suchkriterium.getZuordnung().name()).append("' and");
                    // Each stack condition ends with " and", so deleting three characters removes
                    // the last "and" and leaves a complete WHERE before the closing parenthesis.
                    select.delete(select.length() - 3, select.length());
                    select.append(")");
                }
                // Optional exact filters on dialog tableau id and asset key; the asset key is
                // compared trimmed on both sides.
                if (suchkriterium.getApplid() != null && !suchkriterium.getApplid().isBlank())
                    select.append(" and i.aapplid='").append(escapeLiteral(suchkriterium.getApplid())).append("'");
                if (suchkriterium.getAnlkey() != null && !suchkriterium.getAnlkey().isBlank())
                    select.append(" and trim(i.anlkey)='").append(escapeLiteral(suchkriterium.getAnlkey().trim())).append("'");
            }
        } else
            throw new ServiceException("Benutzer " + user.getUserid() + " hat keine Berechtigung für Buchungskreis " + buckr.getMandant() + "/" + buckr.getBuckr());
                
        // Returned as a builder so callers can append the token condition and order suffix without
        // copying.
        return select;
    }
    
    /**
     * Appends one condition and, if a condition was written, the operator. Strings: blank adds
     * nothing; exact gives =; without % a contains test ('%v%'); with % the value is the like
     * pattern. Enums are compared by their toString text. Example: (i.bezeichnung, "Desk", "and",
     * false) appends " i.bezeichnung like '%Desk%' and".
     */
    private StringBuilder appendToWhere(StringBuilder sb, String name, Object value, String op, boolean exact) {
        if (value instanceof String) {
            // Hochkommas für das SQL-Literal verdoppeln
            String escaped = ((String)value).replace("'", "''");
            // Setting value to null on a blank string is what suppresses the operator below, so
            // skipped criteria leave no stray "and".
            if (((String)value).trim().length() == 0)
                value = null;
            else if (exact)
                sb.append(" ").append(name).append("='").append(escaped).append("'");
            else if (((String)value).indexOf("%") == -1)
                sb.append(" ").append(name).append(" like '%").append(escaped).append("%'");
            else
                sb.append(" ").append(name).append(" like '").append(escaped).append("'");
        } else if (value instanceof Enum) {
            sb.append(" ").append(name).append("='").append(value.toString()).append("'");
        }
        if (value != null && op != null) {
            sb.append(" ").append(op);
        }
        return sb;
    }
    
    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. a'b becomes a''b;
     * null is passed through.
     */
    private static String escapeLiteral(String value) {
        // Hochkommas für das SQL-Literal verdoppeln
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Defaults to a single blank when the booking area has no dialog tableau or the tableau cannot
     * be found; that blank is then compared literally in the assignment filters.
     */
    private String getApplId(User user, Buchungskreis buckrParams) throws ServiceException {
        String result = " ";
        String dialogTab = buckrParams.getDialogtab();
        if (!Optional.ofNullable(dialogTab).orElse("").isEmpty()) {
            AnlTab anltab = serviceProvider.getAnlagenTableauService().getDialogTableau(user, buckrParams);
            if (anltab != null) 
                result = anltab.getApplid();
        }
        return result;
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "INVENTAR", allEntries = true)
    public Inventar saveInventar(User user, Inventar inventar, List<BewColValue> beweg, byte[] foto, boolean check) throws ServiceException {
        // Resolving the booking area first also fixes which mandant/booking area the record is
        // re-read from after the write.
        Buchungskreis buckr = getBuckr(user, inventar);

        try {
            // oldInv is only loaded in the asset-accounting branch below; when it stays null, the
            // later check treats the save as a status change and calls verschrottung.
            Inventar oldInv = null;
            // The asset check runs only for records linked to asset accounting (not flagged "no
            // asset"), with a tableau id, an asset key and a booking area that has a dialog
            // tableau.
            if (! Optional.ofNullable(inventar.getNoaanlbu()).orElse(false)
                    && ! Optional.ofNullable(inventar.getApplid()).orElse("").isBlank()
                    && ! Optional.ofNullable(inventar.getAnlkey()).orElse("").isBlank()
                    && ! Optional.ofNullable(buckr.getDialogtab()).orElse("").isBlank()) {
                // Anlagenbuchhaltung eigenes Dialogtableau
                String oldAnlKey = "";
                if (inventar.getId() != null) {
                    oldInv = getInventarById(user, inventar.getId());
                    if (oldInv != null)
                        oldAnlKey = oldInv.getAnlkey();
                }
                // Only a changed asset key is verified. The key is cut into the tableau's
                // primary-key fields by their lengths, e.g. key "ABCDE12" with field lengths 5 and
                // 4 yields ABCDE and 12 (min(2,4) characters); getAnlage is then expected to throw
                // if no such asset exists.
                if (!Optional.ofNullable(inventar.getAnlkey()).orElse("").equals(oldAnlKey)) {
                    // Anlagennummer wurde gegenüber bisher geändert
                    AnlTab anlTab = serviceProvider.getAnlagenTableauService().getAnlTab(user, buckr, buckr.getDialogtab());
                    // The lookup is skipped when the record points to a different tableau id than
                    // the booking area's dialog tableau.
                    if (anlTab.getApplid().equals(inventar.getApplid())) {
                        List<AnlTabFeldDef> atfdPKeyList = serviceProvider.getAnlagenTableauService().getAnlTabFeldDefs(user, buckr, anlTab, "//feld[@isPKey='X']", false);
                        Map<String,Object> pkMap = new LinkedHashMap<>();
                        String anlkey = inventar.getAnlkey();
                        for (AnlTabFeldDef atfd : atfdPKeyList) {
                            int atfKeyLen = Math.min(anlkey.length(), atfd.getLen());
                            pkMap.put(atfd.getFieldname(), anlkey.substring(0, atfKeyLen));
                            anlkey = anlkey.substring(atfKeyLen);
                        }
                        serviceProvider.getAnlagenService().getAnlage(user, buckr, pkMap);
                        // wir sind noch hier, es wurde in der Anlagenbuchhaltung gefunden
                    }
                }
            }

            // A null photo leaves the flag untouched; an empty array sets withfoto false, which
            // later deletes the stored photo; a non-empty array sets it true and stores the photo.
            if (foto != null)
                inventar.setWithfoto(foto.length > 0);
            // The record is converted into the flat data group used by the request; its key and
            // data parts are copied into the first row of the put request.
            DtaInv dtaInv = PojoConverter.convertToDataGroup(inventar, DtaInv.class);
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvResp);
            req.getPKeyZeile(0).copyFrom(dtaInv.pKey);
            req.getDataZeile(0).copyFrom(dtaInv.data);
            // The connection is created per call; when its client turns out to be an
            // RmiDispatcher, the service instance it dispatches to is injected before any request
            // is sent.
            Properties properties = new Properties();
            properties.setProperty("Connection", "Http");
            properties.setProperty("server.address", "???"); // Wird bei RMI nicht verwendet
            B2Connection con = new B2Connection(properties, "Kai", "02.03");
            con.setUser(user.getUserid(), null);
            B2ConnectionClient client = con.getConnectionClient();
            if (client instanceof RmiDispatcher) {
                // Service-Instanz setzen
                ((RmiDispatcher)client).setService(serviceProvider.getIpLen10Service());
            }
            
            // schreiben oder Dublettencheck
            try {
                // Op code: CHCK when only a check is requested, IWRT for a new record (no id),
                // IUPD otherwise. The response data is mapped back onto the same Inventar object.
                int rc = con.anfragen3("INVPUT", 
                        check ? "CHCK" : inventar.getId() == null ? "IWRT" : "IUPD",
                        req, resp);
                // A non-zero return code aborts with the connection's message; the connection is
                // closed in finally in every case.
                if (rc != 0)
                    throw new ServiceException(con.getMessage());
                inventar = PojoConverter.convertToPojo(resp.data, inventar);
            } finally {
                con.close();
            }

            // A check-only call returns the response-mapped object and writes neither movements,
            // photo nor status follow-ups.
            if (!check) {
                inventar = getInventar(user, buckr.getMandant(), buckr.getBuckr(), inventar.getNummer()); // neu einlesen weg tokens
                // Bewegungsfelder schreiben
                if (beweg != null) {
                    List<Bewegung> bewegungList = new ArrayList<>();
                    Map<Long,Long> lfdnrMap = new HashMap<>(); // originalLaufdnr->realeLaufdnr
                    for (BewColValue bcv : beweg) {
                        bcv.setMandant(inventar.getMandant());
                        bcv.setBuckr(inventar.getBuckr());
                        bcv.setNummer(inventar.getNummer());
                        // ist dem BewColValue eine temporäre Laufdnr von einer
                        // Bewegung schon zugewiesen, dann diese gegen die ersetzen, die
                        // erstellt wurde
                        if (bcv.getLfdnr() != null && bcv.getLfdnr() >= Const.BASE_TEMPID)
                            bcv.setLfdnr(lfdnrMap.getOrDefault(bcv.getLfdnr(), bcv.getLfdnr()));
                        // The movement header is identified by mandant, booking area, number,
                        // rubric and line number; the list below relies on Bewegung's equals to
                        // handle each header once.
                        Bewegung bewegung = new Bewegung();
                        bewegung.setMandant(bcv.getMandant());
                        bewegung.setBuckr(bcv.getBuckr());
                        bewegung.setNummer(bcv.getNummer());
                        bewegung.setRubrik(bcv.getRubrik());
                        bewegung.setLfdnr(bcv.getLfdnr());
                        // A value without a name marks its movement for deletion: persisted
                        // movements (real line number) lose both header and values; movements with
                        // only a temporary number are simply dropped.
                        if (bcv.getName() == null) {
                            // Bewegung löschen
                            if (bcv.getLfdnr() != null && bcv.getLfdnr() < Const.BASE_TEMPID) {
                                SQLHelper.deleteSearchKey(getSql(), bewegung, "SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR");
                                SQLHelper.deleteSearchKey(getSql(), bcv, "SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR");
                            }
                            continue;
                        }
                        // First value of a movement: for an existing movement its old value rows
                        // are deleted so the batch insert below replaces them; a new movement gets
                        // the next free line number.
                        if (!bewegungList.contains(bewegung)) {
                            // Bewegung erzeugen
                            bewegungList.add(bewegung);
                            if (bcv.getLfdnr() != null && bcv.getLfdnr() < Const.BASE_TEMPID) {
                                // alte Werte der Bewegung löschen
                                SQLHelper.deleteSearchKey(getSql(), bcv, "SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR");
                                continue;
                            }
                            // The next line number is max + 1 per inventory and rubric; with no
                            // rows getLong returns 0, so the first movement gets 1, and with a
                            // maximum of 3 a new movement gets 4.
                            ResultSet rs = getSql().executeQuery("select max(lfdnr) from bewegungen where mandant=? and haushalt=? and nummer=? and rubrik=? ",
                                    new Object[] { bewegung.getMandant(), bewegung.getBuckr(), bewegung.getNummer(), bewegung.getRubrik() });
                            try {
                                if (rs.next()) {
                                    bewegung.setLfdnr(rs.getLong(1) + 1);
                                    SQLHelper.insert(getSql(), bewegung);
                                    // Merken wir uns als Ersatz für eine eventuelle
                                    // temporäre Laufdnr
                                    lfdnrMap.put(bcv.getLfdnr(), bewegung.getLfdnr());
                                    // Jetzt wieder die reale Laufdnr setzen
                                    bcv.setLfdnr(bewegung.getLfdnr());
                                } else
                                    continue;
                            } finally {
                                getSql().close(rs);
                            }
                        }
                    }
                    // All named values are inserted in one batch; a non-null result is treated as
                    // failure and aborts the save.
                    List<BewColValue> result = SQLHelper.batchInsert(getSql(), beweg.stream().filter(v -> v.getName() != null).toList());
                    if (result != null)
                        throw new ServiceException("Bewegungen konnten nicht gespeichert werden.");
                    // After movements change, the record is refreshed through the INVGET/IRFR
                    // round trip so derived data comes back from that request.
                    inventar = reorgInventar2(user, inventar);
                }
                // hatte die Nummer vor dem Speichern schon einen Abgangsstatus?
                if (oldInv == null || !Optional.ofNullable(inventar.getKzabgang()).orElse("").trim().equals(oldInv.getKzabgang())
                        && ! "A".equals(oldInv.getKzabgang())
                        && ! "L".equals(oldInv.getKzabgang()))
                    serviceProvider.getAnlagenService().verschrottung(user, buckr, inventar);
                // Photo handling only runs when a photo argument was given; withfoto decides
                // between store and delete.
                if (foto != null) {
                    if (Boolean.TRUE.equals(inventar.getWithfoto())) {
                        // Foto updaten
                        int[] counter = new int[1];
                        try {
                            // The callback handed to shrinkFoto returns false for its first 101
                            // calls and true from the 102nd on; any failure while shrinking aborts
                            // the save.
                            foto = Methods2.shrinkFoto(foto, () -> counter[0]++ > 100);
                        } catch (Exception e) {
                            throw new ServiceException(e);
                        }
                        InventarFoto inventarFoto = new InventarFoto();
                        inventarFoto.setMandant(inventar.getMandant());
                        inventarFoto.setBuckr(inventar.getBuckr());
                        inventarFoto.setNummer(inventar.getNummer());
                        inventarFoto.setDaten(foto);
                        // Insert when no photo row exists for the number, otherwise update; both
                        // paths require exactly one affected row and add a history entry with a
                        // fixed text.
                        if (SQLHelper.countSearchKey(getSql(), inventarFoto, "SKEY_MANDANT_BUCKR_NUMMER") == 0) {
                            // Foto muss neu eingefuegt werden
                            if (SQLHelper.insert(getSql(), inventarFoto) != 1)
                                throw new DatabaseException("Einfügen des Fotos fehlgeschlagen.");
                            writeFotoHistorie(user, inventarFoto, "Foto wurde eingefügt.");
                        } else {
                            // vorhandenes Foto aktualisieren
                            if (SQLHelper.updateSearchKey(getSql(), inventarFoto, "SKEY_MANDANT_BUCKR_NUMMER") != 1)
                                throw new DatabaseException("Änderung des Fotos fehlgeschlagen.");
                            writeFotoHistorie(user, inventarFoto, "Foto wurde geändert.");
                        }
                    } else if (Boolean.FALSE.equals(inventar.getWithfoto()))
                        deleteFoto(user, inventar);
                }
            }

            return inventar;
        } catch (ServiceException e) {
            // Service exceptions pass through unchanged so their messages and validation details
            // reach the caller.
            throw e;
        } catch (Exception e) {
            // Any other exception is handed to B2Protocol.error and the Throwable it returns is
            // wrapped, keeping the cause.
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    @Override
    @Transactional
    public Inventar reorgInventar(User user, Inventar inventar) throws ServiceException {
        // A record that belongs to a running inventory (abinummer set) is never reorganised.
        if (inventar.getAbinummer() != null && ! inventar.getAbinummer().isBlank())
            throw new ServiceException("Inventargut kann wegen laufender Inventur "+inventar.getAbinummer()+" nicht reorganisiert werden.");
        // Berechtigung prüfen
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, inventar.getMandant(), inventar.getBuckr());
        Permission perm = serviceProvider.getUserService().getCompactBuckrPermissions(user, user, buckr, ManBuckrMode.ALL);
        // Reorganising needs p_online of at least 2, and the org unit/area pair must be permitted
        // for the user.
        if (perm != null && perm.getP_online() >= 2) {
            Buchungskreis buckrParams = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
            serviceProvider.getOrgEinheitService().checkOrgeinheitBereichBerechtigung(user, buckrParams, inventar.getOrgeinheit(), inventar.getBereich(), true);
            // The clone preserves the state before cleanup; it feeds the old free-field map, the
            // change check and the history diff.
            Inventar oldInventar = PojoHelper.createPojoClone(inventar);

            // Order matters: status fields are cleaned and template-only fields cleared, then
            // movement fields reorganised, before the free-field map is built from the updated
            // data.
            cleanupInventarData(inventar);
            cleanupMusterData(user, inventar);
            reorgBewegungsFelder(user, buckrParams, inventar);
            // Free-field maps are keyed by name, the first field winning on duplicates; the old
            // map is built from the clone so history can show before/after values.
            Map<String,Freifeld> ffMap = getFreifelder(user, inventar, false, false).stream()
                    .collect(Collectors.toMap(
                            k -> k.getName(),
                            v -> v,
                            (k1, k2) -> k1,
                            TreeMap::new));
            Map<String,Freifeld> ffOldMap = getFreifelder(user, oldInventar, false, false).stream()
                    .collect(Collectors.toMap(
                            k -> k.getName(),
                            v -> v,
                            (k1, k2) -> k1,
                            TreeMap::new));
            // Hard template values are forced into ffMap before formulas run, so formulas see
            // them; only the first formula error is reported.
            updateMusterFelder(user, buckrParams, inventar, ffMap);
            List<String> errors = FormelParserNG.updateFormelFelder(serviceProvider, user, buckrParams, inventar, ffMap, true, true);
            if (!errors.isEmpty())
                throw new ServiceException(errors.get(0));
            // Validation in SAVE mode, outside inventory counting and post-processing, with
            // asset-accounting formula fields exempted from value-list checks.
            validateInvData(user, buckrParams, inventar, ffMap, oldInventar, ffOldMap, ValidateMode.SAVE, false, false, true);

            InventarFoto inventarFoto = new InventarFoto();
            inventarFoto.setMandant(inventar.getMandant());
            inventarFoto.setBuckr(inventar.getBuckr());
            inventarFoto.setNummer(inventar.getNummer());
            // The photo flag is recomputed from the photo table rather than trusted from the
            // record.
            inventar.setWithfoto(SQLHelper.countSearchKey(getSql(), inventarFoto, "SKEY_MANDANT_BUCKR_NUMMER") > 0);
            // The possibly changed free-field values are written back into the record's XML data
            // before the comparison.
            inventar.setFreeitemsdata(Freifeld.toXMLString(ffMap.values()));

            // The search-field table is rewritten before the change check, so it is refreshed even
            // when the record itself stays unchanged.
            updateSuchFelder(user, inventar);
            // An unchanged record is not written and gets no history; the untouched clone is
            // returned instead.
            if (! PojoHelper.equals(inventar, oldInventar)) {
                if (SQLHelper.updatePrimaryKey(getSql(), inventar) == 1)
                    writeHistorie(user, buckrParams, inventar, ffMap, oldInventar, ffOldMap, "Reorg", null, null, null);
                else
                    throw new ServiceException("Update-Fehler im Reorg: "+inventar.getNummer());
            } else
                return oldInventar;
        } else
            throw new ServiceException("Benutzer " + user.getUserid() + " hat keine Berechtigung zur Änderung von Inventaren.");

        return inventar;
    }

    @Override
    @CacheEvict(cacheNames = "INVENTAR", allEntries = true)
    @Transactional
    public Inventar reorgInventar2(User user, Inventar inventar) throws ServiceException {
        try {
            // Only the key part of the data group is sent; INVGET with IRFR returns the current
            // data, which is mapped onto the given object.
            DtaInv dtaInv = PojoConverter.convertToDataGroup(inventar, DtaInv.class);
            B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
            B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
            req.pKey.copyFrom(dtaInv.pKey);
            Properties properties = new Properties();
            properties.setProperty("Connection", "Http");
            properties.setProperty("server.address", "???"); // Wird bei RMI nicht verwendet
            B2Connection con = new B2Connection(properties, "Kai", "02.03");
            con.setUser(user.getUserid(), null);
            B2ConnectionClient client = con.getConnectionClient();
            if (client instanceof RmiDispatcher) {
                // Service-Instanz setzen
                ((RmiDispatcher)client).setService(serviceProvider.getIpLen10Service());
            }
            try {
                int rc = con.anfragen3("INVGET", "IRFR", req, resp);
                // The inventory number is prefixed to the connection message so batch callers can
                // tell which record failed.
                if (rc != 0)
                    throw new ServiceException(inventar.getNummer() + ": " + con.getMessage());
                inventar = PojoConverter.convertToPojo(resp.data, inventar);
            } finally {
                con.close();
            }
            return inventar;
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "INVENTAR", allEntries = true)
    public void deleteInventar(User user, Inventar inventar) throws ServiceException {
        Buchungskreis buckr = getBuckr(user, inventar);

        // The photo is removed first, writing a history row if one existed.
        deleteFoto(user, inventar);
        List<String> invnumList = new ArrayList<>();
        invnumList.add(inventar.getNummer());

        try {
            // aus allen Stapeln löschen
            Stapel stapel = new Stapel();
            stapel.setMandant(buckr.getMandant());
            stapel.setNummer(inventar.getNummer());
            SQLHelper.deleteSearchKey(getSql(), stapel, "SKEY_MANDANT_NUMMER");

            DtaInv dtaInv = PojoConverter.convertToDataGroup(inventar, DtaInv.class);
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
            req.getPKeyZeile(0).copyFrom(dtaInv.pKey);
            req.getDataZeile(0).copyFrom(dtaInv.data);
            Properties properties = new Properties();
            properties.setProperty("Connection", "Http");
            properties.setProperty("server.address", "???"); // Wird bei RMI nicht verwendet
            B2Connection con = new B2Connection(properties, "Kai", "02.03");
            con.setUser(user.getUserid(), null);
            B2ConnectionClient client = con.getConnectionClient();
            if (client instanceof RmiDispatcher) {
                // Service-Instanz setzen
                ((RmiDispatcher)client).setService(serviceProvider.getIpLen10Service());
            }
            // löschen
            try {
                // The delete request sends key and data rows but no response object; a non-zero
                // return code aborts with the connection message.
                int rc = con.anfragen3("INVPUT", "IDEL", req, null);
                if (rc != 0)
                    throw new ServiceException(con.getMessage());
            } finally {
                con.close();
            }
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(B2Protocol.getInstance().error(e));
        }
    }

    @Override
    public InventarFoto getFoto(User user, Inventar inventar) throws ServiceException {
        // Photos are keyed by mandant, booking area and number, the same key used when saving and
        // deleting them.
        InventarFoto search = new InventarFoto();
        search.setMandant(inventar.getMandant());
        search.setBuckr(inventar.getBuckr());
        search.setNummer(inventar.getNummer());
        return SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_NUMMER");
    }
    
    private boolean deleteFoto(User user, Inventar inventar) throws ServiceException {
        InventarFoto search = new InventarFoto();
        search.setMandant(inventar.getMandant());
        search.setBuckr(inventar.getBuckr());
        search.setNummer(inventar.getNummer());
        // Returns true and writes a history entry only when at least one photo row was deleted.
        if (SQLHelper.deleteSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_NUMMER") > 0) {
            writeFotoHistorie(user, search, "Foto wurde gelöscht.");
            return true;
        }
        return false;
    }
    
    private void writeFotoHistorie(User user, InventarFoto foto, String comment) throws ServiceException {
        // Photo history rows carry only a timestamp, user and fixed text in text1; text2 stays
        // unset because no detail rows belong to them.
        Historie historie = new Historie();
        historie.setMandant(foto.getMandant());
        historie.setBuckr(foto.getBuckr());
        historie.setNummer(foto.getNummer());
        historie.setZeitstempel(Methods.getCurrentDateTime());
        historie.setText1(comment);
        historie.setUserid(user.getUserid());
        if (SQLHelper.insert(getSql(), historie) != 1)
            throw new DatabaseException("Schreiben des Historieneintrags fehlgeschlagen");
    }

    @Override
    @Cacheable(cacheNames = "MUSTER")
    public Inventar getMuster(User user, Inventar inventar) throws ServiceException {
        // The template is looked up by the record's invmuster value as number within the same
        // mandant and booking area.
        Inventar search = new Inventar();
        search.setMandant(inventar.getMandant());
        search.setBuckr(inventar.getBuckr());
        search.setNummer(inventar.getInvmuster());
        return SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_NUMMER");
    }

    @Override
    @Cacheable(cacheNames = "MUSTER")
    @WebCacheMethod
    public List<Inventar> getMusterList(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        // A template search type makes buildSelectString keep only numbers inside the template
        // range and skip the org-unit and permission subquery; sorted by number without row limit
        // (-1).
        Suchkriterium suchkriterium = new Suchkriterium();
        suchkriterium.setSuchart(SuchArt.M);
        List<String> order = new ArrayList<>();
        order.add("nummer");
        return getInventare(user, buckr, suchkriterium, order, null, -1);
    }

    @Override
    @CacheEvict(cacheNames = "MUSTER", allEntries = true)
    @Transactional
    public Inventar saveMuster(User user, @WebCacheParam Inventar inventar, byte[] foto) throws ServiceException {
        // Templates are saved like inventory records but without movement values; this method
        // additionally evicts the MUSTER cache.
        return saveInventar(user, inventar, null, foto, false);
    }

    @Override
    @CacheEvict(cacheNames = "MUSTER", allEntries = true)
    @Transactional
    public void deleteMuster(User user, @WebCacheParam Inventar inventar) throws ServiceException {
        // Same delete path as for inventory records, with the MUSTER cache evicted.
        deleteInventar(user, inventar); 
    }

    @Override
    @Transactional
    public List<Inventar> sammelAenderung(User user, Buchungskreis buckr, SammelAenderung sammelAenderung, List<Long> invnumList) throws ServiceException {
        // Each target id means: null leaves the field unchanged, 0 uses a freshly constructed
        // empty object whose value is copied, any other id loads that entry.
        Buchungskreis dstBuckr = sammelAenderung.getDstbuckrid() == null ? null : sammelAenderung.getDstbuckrid() == 0 ? new Buchungskreis() : serviceProvider.getMandantenService().getBuchungskreisById(user, sammelAenderung.getDstbuckrid());
        Standort1 standort1 = sammelAenderung.getStandort1id() == null ? null : sammelAenderung.getStandort1id() == 0 ? new Standort1() : serviceProvider.getStandortService().getStandort1ById(user, sammelAenderung.getStandort1id());
        Standort2 standort2 = sammelAenderung.getStandort2id() == null ? null : sammelAenderung.getStandort2id() == 0 ? new Standort2() : serviceProvider.getStandortService().getStandort2ById(user, sammelAenderung.getStandort2id());
        Standort3 standort3 = sammelAenderung.getStandort3id() == null ? null : sammelAenderung.getStandort3id() == 0 ? new Standort3() : serviceProvider.getStandortService().getStandort3ById(user, sammelAenderung.getStandort3id());
        HauptTyp haupttyp = sammelAenderung.getHaupttypid() == null ? null : sammelAenderung.getHaupttypid() == 0 ? new HauptTyp() : serviceProvider.getTypService().getHaupttypById(user, sammelAenderung.getHaupttypid());
        UnterTyp untertyp = sammelAenderung.getUntertypid() == null ? null : sammelAenderung.getUntertypid() == 0 ? new UnterTyp() : serviceProvider.getTypService().getUntertypById(user, sammelAenderung.getUntertypid());
        OrgEinheit orgeinheit = sammelAenderung.getOrgeinheitid() == null ? null : sammelAenderung.getOrgeinheitid() == 0 ? new OrgEinheit() : serviceProvider.getOrgEinheitService().getOrgeinheitById(user, sammelAenderung.getOrgeinheitid());
        Bereich bereich = sammelAenderung.getBereichid() == null ? null : sammelAenderung.getBereichid() == 0 ? new Bereich() : serviceProvider.getOrgEinheitService().getBereichById(user, sammelAenderung.getBereichid());
        Timestamp datumabgang = sammelAenderung.getDatumabgang();
        String status = sammelAenderung.getStatus();
        String grundabgang = sammelAenderung.getGrundabgang();
        Timestamp datumzugang = sammelAenderung.getDatumzugang();

        // Buchungskreis-Parameter holen
        Buchungskreis dstBuckrParams = serviceProvider.getMandantenService().getBuchungskreisParams(user, dstBuckr != null ? dstBuckr : buckr);
        Permission perm = serviceProvider.getUserService().getCompactBuckrPermissions(user, user, dstBuckrParams, ManBuckrMode.ALL);
        if (perm != null && perm.getP_online() >= 2) {
            List<Inventar> result = new ArrayList<>();
            // Two passes over the same ids: ISTS validates every record without writing; only if
            // no record reported an error does ISUP repeat the work and write.
            for (String opCode : new String[] {"ISTS", "ISUP"}) {
                for (Long invId : invnumList) {
                    Inventar oldInv = getInventarById(user, invId);
                    // Missing records become placeholder entries with an error text instead of
                    // aborting the batch.
                    if (oldInv == null) {
                        oldInv = new Inventar();
                        oldInv.setId(invId);
                        oldInv.setHistorycomment("Inventar nicht gefunden.");
                        result.add(oldInv);
                        continue;
                    }
                    // Changes are applied to a clone so the loaded record remains the baseline for
                    // validation and history.
                    Inventar newInv = PojoHelper.createPojoClone(oldInv);
                    if (dstBuckr != null)
                        newInv.setBuckr(dstBuckr.getBuckr());
                    if (standort1 != null)
                        newInv.setStandort1(standort1.getStandort1());
                    if (standort2 != null)
                        newInv.setStandort2(standort2.getStandort2());
                    if (standort3 != null)
                        newInv.setStandort3(standort3.getStandort3());
                    if (haupttyp != null)
                        newInv.setHaupttyp(haupttyp.getHaupttyp());
                    if (untertyp != null)
                        newInv.setUntertyp(untertyp.getUntertyp());
                    if (orgeinheit != null)
                        newInv.setOrgeinheit(orgeinheit.getOrgeinheit());
                    if (bereich != null)
                        newInv.setBereich(bereich.getBereich());
                    if (datumabgang != null)
                        newInv.setDatumabgang(datumabgang);
                    if (grundabgang != null)
                        newInv.setGrundabgang(grundabgang);
                    if (datumzugang != null)
                        newInv.setDatumzugang(datumzugang);
                    // Status changes adjust exit data: a blank status clears exit reason and date;
                    // "A" sets today's date when no exit date was given; any other status clears
                    // the exit date.
                    if (status != null) {
                        newInv.setKzabgang(status);
                        if (status.trim().isEmpty()) {
                            newInv.setGrundabgang("");
                            newInv.setDatumabgang(null);
                        }
                        else if (status.trim().equals("A")) {
                            if (datumabgang == null)
                                newInv.setDatumabgang(new Timestamp(System.currentTimeMillis()));
                        } else
                            newInv.setDatumabgang(null);
                    }

                    // Errors of one record are caught below and stored in its historycomment, so
                    // the batch continues with the next id.
                    try {
                        // Organisation validieren
                        serviceProvider.getOrgEinheitService().checkOrgeinheitBereichBerechtigung(user, dstBuckrParams, newInv.getOrgeinheit(), newInv.getBereich(), true);

                        Map<String,Freifeld> ffMap = getFreifelder(user, newInv, false, false).stream()
                                .collect(Collectors.toMap(
                                        k -> k.getName(),
                                        v -> v,
                                        (k1, k2) -> k1,
                                        TreeMap::new));
                        Map<String,Freifeld> ffOldMap = getFreifelder(user, oldInv, false, false).stream()
                                .collect(Collectors.toMap(
                                        k -> k.getName(),
                                        v -> v,
                                        (k1, k2) -> k1,
                                        TreeMap::new));

                        // Formula fields are recomputed with the destination parameters before
                        // cleanup and validation.
                        List<String> errors = FormelParserNG.updateFormelFelder(serviceProvider, user, dstBuckrParams, newInv, ffMap, true, true);
                        if (!errors.isEmpty())
                            throw new ServiceException(errors.get(0));
                        cleanupInventarData(newInv);

                        // A changed status (compared trimmed, null as empty) stamps the
                        // status-change time and user.
                        if (!Optional.ofNullable(newInv.getKzabgang()).orElse("").trim().equals(Optional.ofNullable(oldInv.getKzabgang()).orElse("").trim())) {
                            newInv.setDatumstatusaenderung(new Timestamp(System.currentTimeMillis()));
                            newInv.setUseridstatusaenderung(user.getUserid());
                        }

                        validateInvData(user, dstBuckrParams, newInv, ffMap, oldInv, ffOldMap, ValidateMode.SAVE, false, false, true);
                        newInv.setFreeitemsdata(Freifeld.toXMLString(ffMap.values()));
                        // Only the ISUP pass writes, and only records that actually differ;
                        // unchanged records are not added to the result in that pass. Example: 3
                        // ids with one unchanged give 2 results.
                        if (opCode.equals("ISUP") && ! PojoHelper.equals(newInv, oldInv)) {
                            if (SQLHelper.updatePrimaryKey(getSql(), newInv) == 1) {
                                // params hold the new booking area followed by the old mandant,
                                // booking area and number, matching the placeholder order of each
                                // update.
                                if (!newInv.getBuckr().equals(oldInv.getBuckr())) {
                                    // 5 Tochtertabellen wegen Key-Change anpassen
                                    try {
                                        Object[] params = { newInv.getBuckr(), oldInv.getMandant(), oldInv.getBuckr(), oldInv.getNummer() };
                                        getSql().executeUpdate("update historie set haushalt=? where mandant=? and haushalt=? and nummer=?",
                                                params);
                                        getSql().executeUpdate("update hisdetail set haushalt=? where mandant=? and haushalt=? and nummer=?",
                                                params);
                                        getSql().executeUpdate("update bewegungen set haushalt=? where mandant=? and haushalt=? and nummer=?",
                                                params);
                                        getSql().executeUpdate("update bewcolvalue set haushalt=? where mandant=? and haushalt=? and nummer=?",
                                                params);
                                        getSql().executeUpdate("update inventarfoto set haushalt=? where mandant=? and haushalt=? and nummer=?",
                                                params);
                                    } catch (SQLException | ParseException e) {
                                        throw new DatabaseException(e);
                                    }
                                }
                                // The foreign-key table is updated or cleared; a key already used
                                // by another record raises a ServiceException recorded for this
                                // record.
                                insertOrUpdateFremdschluessel(newInv, false);
                                updateSuchFelder(user, newInv);
                                // hatte die Nummer vor dem Speichern schon einen Abgangsstatus?
                                if (!Optional.ofNullable(newInv.getKzabgang()).orElse("").trim().equals(oldInv.getKzabgang())
                                    && !"A".equals(oldInv.getKzabgang())
                                    && ! "L".equals(oldInv.getKzabgang()))
                                    serviceProvider.getAnlagenService().verschrottung(user, dstBuckr != null ? dstBuckr : buckr, newInv);
                                // History text "Sammeländerung" is appended to the status-derived
                                // text in writeHistorie.
                                writeHistorie(user, dstBuckrParams, newInv, ffMap, oldInv, ffOldMap, "Sammeländerung", null, null, null);
                                result.add(newInv);
                            }
                            else
                                throw new ServiceException("Update-Fehler");
                        }
                    } catch (ServiceException e) {
                        newInv.setHistorycomment(e.getMessage());
                        result.add(newInv);
                    }
                }
                // After the ISTS pass, any record with a non-empty comment returns the dry-run
                // results without writing; otherwise they are discarded so ISUP starts with an
                // empty list.
                if (opCode.equals("ISTS")) {
                    if (result.stream().anyMatch(v -> !v.getHistorycomment().isEmpty()))
                        return result;
                    result.clear();
                }
            }
            return result;
        } else
            throw new ServiceException("Benutzer " + user.getUserid() + " hat keine Berechtigung zur Änderung von Inventaren.");
    }

    @Override
    @Transactional
    public Integer sammelNeuanlage(User user, Buchungskreis buckr, List<String> invNumList, List<String> fremdSlList, Inventar template, byte[] foto) throws ServiceException {
        // Errors are collected per position, key "position: message" and value the zero-based
        // index; all records are attempted before one exception with the map is thrown.
        Map<String, Object> errors = new LinkedHashMap<>();
        for (int i = 0; i < invNumList.size(); i++) {
            try {
                // Each number gets a clone of the template with the id cleared so saveInventar
                // inserts it; fremdSlList is read by the same index and must be at least as long
                // as invNumList.
                Inventar clone = PojoHelper.createPojoClone(template);
                clone.setId(null);
                clone.setNummer(invNumList.get(i));
                clone.setFremdschluessel(fremdSlList.get(i));
                saveInventar(user, clone, null, foto, false);
            } catch (Throwable t) {
                // Position numbers in messages are 1-based, e.g. the third number failing gives
                // "3: ...".
                errors.put((i + 1) + ": " + t.getMessage(), i);
            }
        }
        if (errors.size() > 0) {
            throw new ServiceException("Inventargüter konnten nicht angelegt werden.", errors);
        }
        // The returned count is the number of requested records; it is only reached when every
        // save succeeded.
        return invNumList.size();
    }

    @Override
    @Transactional
    public Integer sammelNeuanlage(User user, Buchungskreis buckr, List<Inventar> templateList, List<byte[]> fotoList) throws ServiceException {
        Map<String, Object> errors = new LinkedHashMap<>();
        for (int i = 0; i < templateList.size(); i++) {
            try {
                // Each template is cloned with id cleared and saved with the photo at the same
                // index, so fotoList must be at least as long as templateList.
                Inventar clone = PojoHelper.createPojoClone(templateList.get(i));
                clone.setId(null);
                saveInventar(user, clone, null, fotoList.get(i), false);
            } catch (Throwable t) {
                // Messages are taken from the Throwable returned by B2Protocol.error rather than
                // from the caught one directly.
                Throwable t1 = B2Protocol.getInstance().error(t);
                errors.put((i + 1) + ": " + t1.getMessage(), i);
            }
        }
        if (errors.size() > 0) {
            throw new ServiceException("Inventargüter konnten nicht angelegt werden.", errors);
        }
        return templateList.size();
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "INVENTAR", allEntries = true)
    public String setAnlbuZuo(User user, Mandant mandant, Boolean noaanlbu, String applid, Map<String,Object> anlageMap, Boolean neu, List<Long> invnumList) throws ServiceException {
        // buckr, atfList and anlkey persist across the loop; the tableau key is only recomputed
        // when the booking area changes, and anlkey from the last computation is returned.
        Buchungskreis buckr = null;
        List<AnlTabFeldDef> atfList = null;
        String anlkey = null;
        for (Long invId : invnumList) {
            Inventar inv = getInventarById(user, invId);
            // Three modes: noaanlbu true detaches the record from asset accounting; no anlageMap
            // keeps it linked without an asset (applid kept or cleared); otherwise the record is
            // assigned to the asset described by anlageMap.
            if (noaanlbu) { // keine Anlage
                inv.setNoaanlbu(true);
                inv.setApplid(null);
                inv.setAnlkey(null);
                inv.setIskoppelnummer(false);
                inv.setBatchnum(null);
            } else if (anlageMap == null) { // Dialog, Freifelder, keine Dialogzuordnung
                inv.setNoaanlbu(false);
                inv.setAnlkey(null);
                inv.setIskoppelnummer(false);
                inv.setBatchnum(null);
                if (applid == null) // von Dialog auf freie AZuo => kein Dialog
                    inv.setApplid(null);
                else
                    inv.setApplid(applid);
            } else { // neue Dialogzuordnung
                // Booking-area parameters and the dialog tableau are loaded only when the booking
                // area differs from the previous record's.
                if (buckr == null || ! buckr.getBuckr().equals(inv.getBuckr())) {
                    buckr = serviceProvider.getMandantenService().getBuchungskreis(user, inv.getMandant(), inv.getBuckr());
                    buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
                    if (applid != null) {
                        // hole Dialogtableau
                        AnlTab anlTab = serviceProvider.getAnlagenTableauService().getAnlTab(user, buckr, buckr.getDialogtab());
                        // The requested tableau id must equal the booking area's dialog tableau
                        // id, otherwise the whole call fails.
                        if (!applid.equals(anlTab.getApplid())) {
                            throw new ServiceException("Anlagentableau nicht kompatibel (anderer Text!!)");
                        }
                        atfList = serviceProvider.getAnlagenTableauService().getAnlTabFeldDefs(user, buckr, anlTab, "//feld[@isPKey='X'] | //feld[@isData='X']", true);
                        if (atfList != null) {
                            Map<String, AnlTabField> atfMap = null;
                            // Fields are keyed by field name in a TreeMap, so primary-key parts
                            // are concatenated in alphabetical order of field names; values come
                            // from anlageMap by each field's name, absent values leaving the field
                            // at its default.
                            atfMap = atfList.stream().collect(Collectors.toMap(
                                    k -> k.getFieldname(),
                                    v -> {
                                        try {
                                            AnlTabField atf1 = new AnlTabField(v);
                                            Object value = anlageMap.get(atf1.getName());
                                            if (value != null)
                                                atf1.setStringValue(value.toString());
                                            return atf1;
                                        } catch (FreeItemException e) {
                                            throw new RuntimeException(e);
                                        }},
                                    (k1, k2) -> k1,
                                    TreeMap::new));
                            // The asset key is the concatenation of each primary-key field's
                            // external string form.
                            anlkey = "";
                            for (AnlTabField atf : atfMap.values()) {
                                if (atf.isPKey())
                                    anlkey += atf.getDataItem().toExternalString();
                            }
                        }
                    }
                }
                // For a new asset (neu) the record keeps only the tableau id and no asset key;
                // otherwise the computed key is stored. Both paths clear the coupling flag and
                // batch number.
                if (neu) {
                    inv.setNoaanlbu(false);
                    inv.setApplid(applid);
                    inv.setAnlkey(null);
                    inv.setIskoppelnummer(false);
                    inv.setBatchnum(null);
                } else {
                    inv.setNoaanlbu(false);
                    inv.setApplid(applid);
                    inv.setAnlkey(anlkey);
                    inv.setIskoppelnummer(false);
                    inv.setBatchnum(null);
                }
            }
            // Each record is saved individually through the full saveInventar path, including the
            // asset existence check.
            saveInventar(user, inv, null, null, false);
        }
        return anlkey;
    }

    @Override
    public List<Freifeld> getFreifelder(User user, Inventar inventar, Boolean onlyVisible, Boolean onlyWriteable) throws ServiceException {
        List<Rubrik> rubrikList = null;
        // Visibility filters only apply when one of the flags is set; otherwise rubrikList stays
        // null and the field list for the record's types is requested without a rubric list.
        if (onlyVisible || onlyWriteable) {
            // The flag string collects the visibility codes to exclude: "N" for onlyVisible, "A"
            // for onlyWriteable, "NA" for both.
            StringBuilder sb = new StringBuilder();
            if (onlyVisible)
                sb.append("N");
            if (onlyWriteable)
                sb.append("A");
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, inventar.getMandant(), inventar.getBuckr());
            // The record's full field values are needed because rubric visibility is calculated
            // from them; this recursive call through the service interface passes both flags as
            // false, so it takes the unfiltered path.
            Map<String,Freifeld> ffMap = serviceProvider.getInventarService().getFreifelder(user, inventar, false, false).stream().collect(Collectors.toMap(
                    k -> k.getName(),
                    v -> v,
                    (k1, k2) -> k1,
                    TreeMap::new));
            try {
                rubrikList = serviceProvider.getRubrikService().getAllRubriken(user, buckr, true).stream()
                        .filter(r -> {
                            try {
                                // A rubric is kept when it is not a movement rubric and either has
                                // no visibility formula or its calculated code is not among the
                                // excluded ones; e.g. with onlyVisible a rubric calculating "n" is
                                // dropped because "N" contains "N".
                                return !r.isBewegung() && (Optional.ofNullable(r.getFsichtbar()).orElse("").isBlank() || !sb.toString().contains(serviceProvider.getRubrikService().calcRubrikSichtbarkeit(user, buckr, inventar, r, ffMap).toUpperCase()));
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        })
                        .collect(Collectors.toList());
            } catch (RuntimeException e) {
                throw new ServiceException(e);
            }
        }
        List<Freifeld> result = serviceProvider.getFreifeldDefService().getFreifeldList(user, inventar.getMandant(), inventar.getBuckr(), inventar.getHaupttyp(), inventar.getUntertyp(),
                rubrikList);
        // Freifelddaten aus dem xml lesen
        if (! Optional.ofNullable(inventar.getFreeitemsdata()).orElse("").isEmpty()) {
            // The stored free-field data is compressed XML; each field reads its own value by name
            // from the decompressed text.
            String xmlString = B2Utils.decompress(inventar.getFreeitemsdata());
            result.forEach(ff -> {
                ff.setValue(Freifeld.extractDataFromXmlString(ff.getName(), xmlString));
            });
        }
        return result;
    }

    @Override
    public Bewegung getBewegungById(User user, Long id) throws ServiceException {
        return getPojoById(id, Bewegung.class);
    }

    @Override
    public BewColValue getBewColValueById(User user, Long id) throws ServiceException {
        return getPojoById(id, BewColValue.class);
    }

    @Override
    public List<Bewegung> getBewegungen(User user, Inventar inventar, Rubrik rubrik, Bewegung token, Integer limit) throws ServiceException {
        // Movements are listed newest first (lfdnr descending); the token is the last movement of
        // the previous page.
        List<String> order = new ArrayList<>();
        order.add("lfdnr desc");
        List<Object> parmList = new ArrayList<>();
        parmList.add(inventar.getMandant());
        parmList.add(inventar.getBuckr());
        parmList.add(inventar.getNummer());
        parmList.add(rubrik.getRubrik());
        // The token parameters follow the four fixed key parameters because the token condition is
        // appended after the fixed WHERE part.
        parmList.addAll(SQLHelper.buildTokenParams(token, order));
        StringBuilder select = new StringBuilder();
        select.append("select").append(getSql().getSelectPrefix(limit));
        select.append(SQLHelper.createSelectString(Bewegung.class));
        select.append("from bewegungen where mandant=? and haushalt=? and nummer=? and rubrik=?");
        if (token != null) {
            select.append(" and ").append(SQLHelper.buildTokenWhere(null, token, order));
        }
        select.append(getSql().getSelectSuffix(SQLHelper.getOrderString(order), limit));

        return SQLHelper.selectAll(getSql(), select.toString(), parmList, Bewegung.class);
    }

    @Override
    public List<BewColValue> getBewegWerte(User user, Bewegung fromBewegung, Bewegung toBewegung) throws ServiceException {
        List<Object> parmList = new ArrayList<>();
        parmList.add(fromBewegung.getMandant());
        parmList.add(fromBewegung.getBuckr());
        parmList.add(fromBewegung.getNummer());
        parmList.add(fromBewegung.getRubrik());
        parmList.add(toBewegung.getLfdnr());
        parmList.add(fromBewegung.getLfdnr());
        StringBuilder select = new StringBuilder();
        select.append("select").append(SQLHelper.createSelectString(BewColValue.class));
        select.append("from bewcolvalue where mandant=? and haushalt=? and nummer=? and rubrik=? and lfdnr between ? and ?");
        select.append(getSql().getSelectSuffix("lfdnr desc", -1));
        return SQLHelper.selectAll(getSql(), select.toString(), parmList, BewColValue.class);
    }

    @Override
    public Integer getBewegungCount(User user, Inventar inventar, Rubrik rubrik) throws ServiceException {
        Bewegung search = new Bewegung();
        search.setMandant(inventar.getMandant());
        search.setBuckr(inventar.getBuckr());
        search.setNummer(inventar.getNummer());
        search.setRubrik(rubrik.getRubrik());
        // Counts movement headers for one inventory and rubric via the named search key.
        return SQLHelper.countSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_NUMMER_RUBRIK");
    }

    @Override
    @Cacheable(cacheNames = "INVENTAR")
    @WebCacheMethod
    public BigDecimal getBewegSum(User user, Inventar inv, String rubrik, String fiName) throws ServiceException {
        // Sums a decimal movement field over all value rows of the inventory and rubric; the
        // result stays 0 when the field is unknown or not decimal.
        BigDecimal result = BigDecimal.ZERO;
        try {
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, inv.getMandant(), inv.getBuckr());
            List<Rubrik> rubrikList = new ArrayList<>();
            Rubrik bewegRubrik = serviceProvider.getRubrikService().getRubrik(user, buckr, rubrik);
            // An unknown rubric is reported as ServiceException and is not wrapped as
            // DatabaseException.
            if (bewegRubrik == null)
                throw new ServiceException("Rubrik " + rubrik + " nicht vorhanden.");
            rubrikList.add(bewegRubrik);
            List<Freifeld> ffList = serviceProvider.getFreifeldDefService().getFreifeldList(user, inv.getMandant(), inv.getBuckr(), inv.getHaupttyp(), inv.getUntertyp(), rubrikList);
            ffList = ffList.stream().filter(v -> v.getName().equals(fiName)).toList();
            if (!ffList.isEmpty()) {
                FreeItem fi = new FreeItem(ffList.get(0));
                // One data item is reused for every row: each stored compare string is parsed into
                // it and its content added.
                if (fi.getDataItem() instanceof B2DataElementDecimalItem) {
                    B2DataElementDecimalItem item = (B2DataElementDecimalItem) fi.getDataItem();
                    ResultSet rs = getSql().executeQuery("select value from bewcolvalue where mandant=? and haushalt=? and rubrik=? and nummer=? and name=?", new Object[] { inv.getMandant(), inv.getBuckr(), rubrik, inv.getNummer(), fiName });
                    try {
                        while (rs.next()) {
                            String value = rs.getString(1);
                            item.fromCompareString(value);
                            try {
                                result = result.add(item.getContent());
                            } catch (NumberFormatException nfe) { // ungültiger Wert in der Bewegungstabelle
                                if (B2Protocol.getInstance().showLevel(Level.FINE))
                                    B2Protocol.getInstance().error(Level.FINE, nfe);
                            }
                        }
                    } finally {
                        getSql().close(rs);
                    }
                }
            }
            return result;
        } catch (SQLException | ParseException | FreeItemException e) {
            throw new DatabaseException(e);
        }
    }

    @Override
    @Cacheable(cacheNames = "INVENTAR")
    @WebCacheMethod
    public Integer getBewegCount(User user, Inventar inv, String rubrik, String fiName) throws ServiceException {
        Integer result = 0;
        try {
            ResultSet rs;
            // Without a field name movement headers are counted; with one, value rows of that
            // field.
            if (fiName == null) {
                rs = getSql().executeQuery("select count(*) from bewegungen where mandant=? and haushalt=? and rubrik=? and nummer=?",
                        new Object[] { inv.getMandant(), inv.getBuckr(), rubrik, inv.getNummer() });
            } else {
                rs = getSql().executeQuery("select count(*) from bewcolvalue where mandant=? and haushalt=? and rubrik=? and nummer=? and name=?",
                        new Object[] { inv.getMandant(), inv.getBuckr(), rubrik, inv.getNummer(), fiName });
            }
            try {
                if (rs.next())
                    result = rs.getInt(1);
            } finally {
                getSql().close(rs);
            }
            return result;
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
    }

    @Override
    public List<Historie> getHistorie(User user, Inventar inventar, Historie token, Integer limit) throws ServiceException {
        List<Object> parmList = new ArrayList<>();
        parmList.add(inventar.getMandant());
        parmList.add(inventar.getBuckr());
        parmList.add(inventar.getNummer());
        // History is paged newest first by zeitstempel; the first page uses a string of eighteen
        // 9s as upper bound, later pages the token's timestamp (exclusive).
        parmList.add(token == null ? "999999999999999999" : token.getZeitstempel());
        StringBuilder select = new StringBuilder();
        select.append("select").append(getSql().getSelectPrefix(limit)).append(SQLHelper.createSelectString(Historie.class));
        select.append("from historie ");
        select.append("where mandant=? and haushalt=? and nummer=? and zeitstempel<?");
        select.append(getSql().getSelectSuffix("zeitstempel desc", limit));

        return SQLHelper.selectAll(getSql(), select.toString(), parmList, Historie.class);
    }

    @Override
    public Historie getHistorieById(User user, Long id) throws ServiceException {
        return getPojoById(id, Historie.class);
    }

    @Override
    public Integer getHistorieCount(User user, Inventar inventar) throws ServiceException {
        Historie search = new Historie();
        search.setMandant(inventar.getMandant());
        search.setBuckr(inventar.getBuckr());
        search.setNummer(inventar.getNummer());
        return SQLHelper.countSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_NUMMER");
    }

    @Override
    public List<Hisdetail> getHisdetail(User user, Historie historie, Hisdetail token, int limit) throws ServiceException {
        List<Object> parmList = new ArrayList<>();
        parmList.add(historie.getMandant());
        parmList.add(historie.getBuckr());
        parmList.add(historie.getNummer());
        parmList.add(historie.getZeitstempel());
        // Detail rows of one history entry are paged by descending line number; the first page
        // starts below Integer.MAX_VALUE.
        parmList.add(Integer.valueOf(token == null ? Integer.MAX_VALUE : token.getLfdnr().intValue()));
        StringBuilder select = new StringBuilder();
        select.append("select").append(getSql().getSelectPrefix(limit)).append(SQLHelper.createSelectString(Hisdetail.class));
        select.append("from hisdetail ");
        select.append("where mandant=? and haushalt=? and nummer=? and zeitstempel=? and lfdnr<?");
        select.append(getSql().getSelectSuffix("lfdnr desc", limit));

        return SQLHelper.selectAll(getSql(), select.toString(), parmList, Hisdetail.class);
    }

    @Override
    @Cacheable("SUCHKRITERIEN")
    @WebCacheMethod
    public List<Suchkriterium> getAllSuchkriterien(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        // Saved criteria belong to one user within one mandant and booking area.
        Suchkriterium search = new Suchkriterium();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setUserid(user.getUserid());
        return SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_USERID");
    }

    @Override
    @Cacheable("SUCHKRITERIEN")
    public Suchkriterium getSuchkriteriumById(User user, Long id) throws ServiceException {
        return getPojoById(id, Suchkriterium.class);		
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "SUCHKRITERIEN", allEntries = true)
    public Suchkriterium saveSuchkriterium(User user, @WebCacheParam Suchkriterium suchkriterium) throws ServiceException {
        // The owner is always the calling user, whatever the criteria object carried.
        suchkriterium.setUserid(user.userid);
        validateSuchkriterium(suchkriterium, ValidateMode.INSERT);
        // Work continues on a clone, so the caller's object only sees the user id change.
        suchkriterium = PojoHelper.createPojoClone(suchkriterium);
        // Template searches have no foreign key, locations or org data, so those fields are
        // cleared before saving.
        if (suchkriterium.getSuchart() == SuchArt.M) {
            suchkriterium.setFremdschluessel(null);
            suchkriterium.setStandort1(null);
            suchkriterium.setStandort2(null);
            suchkriterium.setStandort3(null);
            suchkriterium.setOrgeinheit(null);
            suchkriterium.setBereich(null);
        }
        // Upsert by mandant, booking area, user and name: a new name inserts with a fresh id, an
        // existing name updates that row under its id.
        Suchkriterium oldValue = SQLHelper.selectSearchKey(getSql(), suchkriterium, "SKEY_MANDANT_BUCKR_USERID_NAME");
        if (oldValue == null) {
            suchkriterium.setId(null);
            SQLHelper.insert(getSql(), suchkriterium);
        } else {
            suchkriterium.setId(oldValue.getId());
            SQLHelper.updatePrimaryKey(getSql(), suchkriterium);
        }
        return suchkriterium;
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "SUCHKRITERIEN", allEntries = true)
    public Boolean deleteSuchkriterium(User user, @WebCacheParam Suchkriterium suchkriterium) throws ServiceException {
        validateSuchkriterium(suchkriterium, ValidateMode.DELETE);
        // Returns true only when exactly one row was deleted.
        return SQLHelper.deleteSearchKey(getSql(), suchkriterium, "SKEY_MANDANT_BUCKR_USERID_NAME") == 1;
    }

    /**
     * Checks mandant, booking area, user and name in that order; the first missing one is reported
     * with its field name for the UI.
     */
    private void validateSuchkriterium(Suchkriterium sk, ValidateMode mode) throws ServiceException {
        if (sk.getMandant() == null || sk.getMandant().isEmpty())
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        else if (sk.getBuckr() == null || sk.getBuckr().isEmpty())
            throw new ServiceValidationException("Buchungskreis erforderlich.", "buckr");
        else if (sk.getUserid() == null || sk.getUserid().isEmpty())
            throw new ServiceValidationException("Benutzer erforderlich.", "userid");
        else if (sk.getName() == null || sk.getName().isEmpty())
            throw new ServiceValidationException("Name erforderlich.", "name");
    }

    @Override
    @Cacheable("STAPEL")
    @WebCacheMethod
    public List<Stapel> getStapel(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
        // All stack rows of the booking area are loaded and then narrowed to the calling user in
        // memory.
        return getAllPojos(buckr, Stapel.class, true).stream()
                .filter(v -> v.getUserid().equals(user.getUserid()))
                .toList();
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "STAPEL", allEntries = true)
    @OldCacheEvict
    public Boolean deleteStapel(User user, Buchungskreis buckr) throws ServiceException {
        Stapel search = new Stapel();
        search.setMandant(buckr.getMandant());
        search.setBuckr(buckr.getBuckr());
        search.setUserid(user.getUserid());
        String searchKey;
        // For booking area "0000" the delete ignores the booking area, clearing the user's stack
        // across the whole mandant.
        if (buckr.getBuckr().equals("0000"))
            searchKey = "SKEY_MANDANT_USERID";
        else
            searchKey = "SKEY_MANDANT_BUCKR_USERID";
        return SQLHelper.deleteSearchKey(getSql(), search, searchKey) > 0;
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "STAPEL", allEntries = true)
    @OldCacheEvict
    public Integer addToStapel(User user, Buchungskreis buckr, List<String> invnumList) throws ServiceException {
        // Entries already on the stack are removed first so none is duplicated; starting the count
        // negative makes the result the net number added. Example: 3 numbers with 1 already
        // present give -1 + 3 = 2.
        int count = -removeFromStapel(user, buckr, invnumList);
        for (String invnum : invnumList) {
            Stapel stapel = new Stapel();
            stapel.setMandant(buckr.getMandant());
            stapel.setBuckr(buckr.getBuckr());
            stapel.setUserid(user.getUserid());
            stapel.setSuchart(SuchArt.I);
            stapel.setNummer(invnum);
            count += SQLHelper.insert(getSql(), stapel);
        }
        return count;
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "STAPEL", allEntries = true)
    @OldCacheEvict
    public Integer removeFromStapel(User user, Buchungskreis buckr, List<String> invnumList) throws ServiceException {
        // The search key omits the booking area, so a number is removed from the user's stack in
        // every booking area of the mandant.
        String searchKey = "SKEY_MANDANT_USERID_NUMMER";
        int count = 0;
        for (String invnum : invnumList) {
            Stapel stapel = new Stapel();
            stapel.setMandant(buckr.getMandant());
            stapel.setBuckr(buckr.getBuckr());
            stapel.setUserid(user.getUserid());
            stapel.setSuchart(SuchArt.I);
            stapel.setNummer(invnum);
            count += SQLHelper.deleteSearchKey(getSql(), stapel, searchKey);
        }
        return count;
    }

    private void cleanupInventarData(Inventar inventar) {
        // A blank or missing status clears the exit reason; any status other than exactly "A"
        // clears the exit date.
        if (inventar.getKzabgang() == null || inventar.getKzabgang().isBlank())
            inventar.setGrundabgang(null);
        if (!"A".equals(inventar.getKzabgang()))
            inventar.setDatumabgang(null);
    }

    private void cleanupMusterData(User user, Inventar muster) throws ServiceException {
        // Only template numbers are affected: fields whose template flag is "N" are emptied and
        // the XML data rebuilt.
        if (Methods.isInTemplateRange(muster.getNummer())) {
            List<Freifeld> ffList = getFreifelder(user, muster, false, false);
            ffList.forEach(ff -> {
                if ("N".equals(ff.getFreifeldDef().getMusterflag()))
                    ff.setValue(null);
            });
            muster.setFreeitemsdata(Freifeld.toXMLString(ffList));
        }
    }

    private void reorgBewegungsFelder(User user, Buchungskreis buckr, Inventar inventar) throws ServiceException {
        // Only movement rubrics that are changeable are reorganised.
        List<Rubrik> rbkList = serviceProvider.getRubrikService().getAllRubriken(user, buckr, true)
                .stream().filter(rbk -> rbk.isBewegung() && rbk.isAenderbar()).toList();
        if (!rbkList.isEmpty()) {
            List<BewColValue> updBCVList = new ArrayList<>();
            List<BewColValue> delBCVList = new ArrayList<>();
            // Free fields of the record itself supply values that movement formulas may reference.
            List<Freifeld> ffList = getFreifelder(user, inventar, false, false);
            for (Rubrik rubrik : rbkList) {
                List<Bewegung> bewegList = getBewegungen(user, inventar, rubrik, null, -1);
                if (!bewegList.isEmpty()) {
                    List<Freifeld> bewegFFList = serviceProvider.getFreifeldDefService().getFreifeldList(user, inventar.getMandant(), inventar.getBuckr(), inventar.getHaupttyp(), inventar.getUntertyp(), Arrays.asList(rubrik));
                    if (!bewegFFList.isEmpty()) {
                        Map<String,Freifeld> harteMusterFelder = null;
                        // With a template reference, fields of this rubric flagged "H" (hard) are
                        // collected so their values override the stored movement values.
                        if (inventar.getInvmuster() != null && ! inventar.getInvmuster().isBlank()) {
                            // erst die harten Musterfelder. wenn vorhanden werden sie auf den Inhalt aus dem Muster gezwungen
                            harteMusterFelder = bewegFFList.stream().filter(ff -> "H".equals(ff.getFreifeldDef().getMusterflag())).collect(Collectors.toMap(
                                    k -> k.getName(),
                                    v -> v,
                                    (k1, k2) -> k1,
                                    TreeMap::new));
                        }
                        // dann alle Freifelder (soweit vorhanden)
                        Map<String, Freifeld> ffMap = Stream.of(ffList, bewegFFList)
                                .flatMap(List::stream)
                                .collect(Collectors.toMap(
                                        k -> k.getName(),
                                        v -> v,
                                        (k1, k2) -> k1,
                                        TreeMap::new));
                        for (Bewegung beweg : bewegList) {
                            // Passing the same movement as both bounds loads only that movement's
                            // values.
                            List<BewColValue> bcvList = getBewegWerte(user, beweg, beweg);
                            if (!bcvList.isEmpty()) {
                                for (BewColValue bcv : bcvList) {
                                    Freifeld ff = ffMap.get(bcv.getName());
                                    if (ff != null) {
                                        Freifeld musterFF = harteMusterFelder != null ? harteMusterFelder.get(bcv.getName()) : null;
                                        if (musterFF != null) {
                                            // Muster übersteuert
                                            ff.setValue(musterFF.getValue(), true);
                                        } else {
                                            // Stored values are loaded with the second argument
                                            // true before formulas are computed over the whole
                                            // map.
                                            ff.setValue(bcv.getValue(), true);
                                        }
                                    }
                                }
                                // Formeln berechnen
                                FormelParserNG fp = new FormelParserNG();
                                fp.init(ffMap, new FormelFunctionsNG(serviceProvider, user, buckr, inventar), false);
                                fp.computeAllFormeln(false);
                                // Feldinhalte prüfen und wenn notwendig reparieren
                                for (BewColValue bcv : bcvList) {
                                    Freifeld ff = ffMap.get(bcv.getName());
                                    if (ff == null)
                                        continue;
                                    if (! ff.isEmpty()) {
                                        boolean validValue = false;
                                        Object o = ff.getWerte();
                                        if (o instanceof String[]) {
                                            String[] wList = (String[]) ff.getWerte();
                                            if (wList != null) {
                                                for (String w : wList) {
                                                    if (ff.isEqual(w)) {
                                                        validValue = true;
                                                        break;
                                                    }
                                                }
                                                if (!validValue && wList.length > 0)
                                                    ff.setValue(wList[0], true);
                                            }
                                        } else if (o instanceof Map) {
                                            Map<String, ?> m = (Map) o;
                                            for (String k : m.keySet()) {
                                                if (ff.isEqual(k)) {
                                                    validValue = true;
                                                    break;
                                                }
                                            }
                                            if (!validValue && !m.isEmpty())
                                                ff.setValue(m.keySet().iterator().next(), true);
                                        }
                                    }
                                    // A value that now differs from the stored one is collected:
                                    // empty values into delBCVList, others updated in place and
                                    // into updBCVList.
                                    if (!ff.isEqual(bcv.getValue())) {
                                        if (ff.isEmpty())
                                            delBCVList.add(bcv);
                                        else {
                                            bcv.setValue(ff.getStringValue());
                                            updBCVList.add(bcv);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateMusterFelder(User user, Buchungskreis buckr, Inventar inventar, Map<String,Freifeld> ffInventarMap) throws ServiceException {
        // Only non-template records follow a template; a missing template or a type mismatch
        // (compared case-insensitively) removes the template reference.
        if (! Methods.isInTemplateRange(inventar.getNummer())) {
            Inventar muster = getInventar(user, buckr.getMandant(), buckr.getBuckr(), inventar.getInvmuster());
            if (muster != null) {
                if (!Optional.ofNullable(inventar.getHaupttyp()).orElse("").equalsIgnoreCase(muster.getHaupttyp())
                        || !Optional.ofNullable(inventar.getUntertyp()).orElse("").equalsIgnoreCase(muster.getUntertyp())) {
                    // der Typ passt nicht zum Muster: Vorlage entfernen
                    inventar.setInvmuster(null);
                } else {
                    // Description and unit always follow the template, and fields flagged "H" get
                    // the template value in the record's free-field map.
                    inventar.setBez(muster.getBez());
                    inventar.setEinheit(muster.getEinheit());
                    List<Freifeld> ffMusterList = getFreifelder(user, muster, false, false);
                    if (!ffMusterList.isEmpty()) {
                        for (Freifeld ffMuster : ffMusterList) {
                            // harte Musterfelder auf den Inhalt aus dem Muster setzen
                            if ("H".equals(ffMuster.getFreifeldDef().getMusterflag())) {
                                // The record's map must contain every hard template field by name;
                                // the value is only set when it differs.
                                Freifeld ffInventar = ffInventarMap.get(ffMuster.getName()); // im Inv-Objekt mit Daten gefuellt
                                if (!ffInventar.isEqual(ffMuster.getValue()))
                                    ffInventar.setValue(ffMuster.getValue());
                            }
                        }
                    }
                }
            } else
                inventar.setInvmuster(null);
        }
    }

    private void updateSuchFelder(User user, Inventar inventar) throws ServiceException {
        // Templates have no search-field row; for other records the row keyed by mandant and
        // number is deleted and reinserted.
        if (! Methods.isInTemplateRange(inventar.getNummer())) {
            Suchfelder suchfelder = new Suchfelder();
            suchfelder.setMandant(inventar.getMandant());
            suchfelder.setNummer(inventar.getNummer());
            SQLHelper.deleteSearchKey(getSql(), suchfelder, "SKEY_MANDANT_NUMMER");
            List<Freifeld> ffList = getFreifelder(user, inventar, false, false);
            for (Freifeld ff : ffList) {
                Integer suchfeldnr = ff.getFreifeldDef().getSuchfeldnr();
                if (suchfeldnr != null && suchfeldnr != 0) {
                    // Fields with a search-field number N store their compare value in column
                    // suchfeldN, the column buildSelectString filters on.
                    suchfelder.setSuchfeld(suchfeldnr, ff.getCompareValue());
                }
            }
            SQLHelper.insert(getSql(), suchfelder);
        }
    }

    @Override
    public void validateInvData(User user, Buchungskreis buckr, Inventar inventar, Map<String, Freifeld> ffInventarMap,
                                Inventar oldInventar, Map<String, Freifeld> ffOldInventarMap, ValidateMode mode, boolean isInInventurZaehlung, boolean isInInvenurNachbearbeitung, boolean omitAnlbu) throws ServiceException {
        // Mandant and booking area are required in every mode; all other checks are skipped for
        // DELETE.
        if (inventar.getMandant() == null || inventar.getMandant().isBlank())
            throw new ServiceValidationException("Mandant erforderlich.", "mandant");
        else if (inventar.getBuckr() == null || inventar.getBuckr().isBlank())
            throw new ServiceValidationException("Buchungskreis erforderlich.", "buckr");

        if (mode != ValidateMode.DELETE) {
            // A description is required, and the literal text "unbekanntes Inventargut" is
            // rejected in any letter case.
            if (inventar.getBez() == null || inventar.getBez().isBlank())
                throw new ServiceValidationException("Bezeichnung erforderlich.", "bez");
            else if ("unbekanntes Inventargut".equalsIgnoreCase(inventar.getBez().trim()))
                throw new ServiceValidationException("Ung\u00fcltige Bezeichnung \"unbekanntes Inventargut\".", "bez");

            // Templates are always fully checked: type, subtype and unit must exist and are
            // required once any are defined, and location, org unit, foreign key, asset data,
            // batch number and all exit data are forbidden.
            if (Methods.isInTemplateRange(inventar.getNummer())) {
                // Überprüfung der Muster
                if (inventar.getHaupttyp() != null && !inventar.getHaupttyp().isBlank()) {
                    HauptTyp ht = serviceProvider.getTypService().getHaupttyp(user, buckr, inventar.getHaupttyp());
                    if (ht == null)
                        throw new ServiceValidationException("Typ \"" + inventar.getHaupttyp() + "\" nicht vorhanden.", "haupttyp");
                    if (inventar.getUntertyp() != null && !inventar.getUntertyp().isBlank()) {
                        UnterTyp ut = serviceProvider.getTypService().getUntertyp(user, buckr, inventar.getHaupttyp(), inventar.getUntertyp());
                        if (ut == null)
                            throw new ServiceValidationException("U-Typ \"" + inventar.getUntertyp() + "\" nicht vorhanden.", "untertyp");
                    } else if (serviceProvider.getTypService().getUnterTypCount(user, buckr, ht) > 0)
                        throw new ServiceValidationException("U-Typ erforderlich.", "untertyp");
                } else if (serviceProvider.getTypService().getHauptTypCount(user, buckr) > 0)
                    throw new ServiceValidationException("Typ erforderlich.", "haupttyp");
                if (inventar.getEinheit() != null && !inventar.getEinheit().isBlank()) {
                    MengenEinheit me = serviceProvider.getMengenEinheitService().getMengeneinheit(user, buckr, inventar.getEinheit());
                    if (me == null)
                        throw new ServiceValidationException("Mengeneinheit \"" + inventar.getEinheit() + "\" nicht vorhanden.", "einheit");
                } else if (serviceProvider.getMengenEinheitService().getMengenEinheitCount(user, buckr) > 0)
                    throw new ServiceValidationException("Mengeneinheit erforderlich.", "einheit");

                String invnum = inventar.getStandort1();
                if (invnum != null && !invnum.isBlank()) {
                    throw new ServiceValidationException("Muster dürfen keinen Standort enthalten.", "standort1");
                }
                invnum = inventar.getOrgeinheit();
                if (invnum != null && !invnum.isBlank()) {
                    throw new ServiceValidationException("Muster dürfen keine " + buckr.getBezeichnungorgeinheiten() + " enthalten.", "orgeinheit");
                }
                invnum = inventar.getFremdschluessel();
                if (invnum != null && !invnum.isBlank()) {
                    throw new ServiceValidationException("Muster dürfen keinen Fremdschl\u00fcssel enthalten.", "fremdschluessel");
                }
                invnum = inventar.getApplid();
                if (invnum != null && !invnum.isBlank()) {
                    throw new ServiceValidationException("Muster dürfen keine Verbindung zur Anlagenbuchhaltung enthalten.", "applid");
                }
                invnum = inventar.getAnlkey();
                if (invnum != null && !invnum.isBlank()) {
                    throw new ServiceValidationException("Muster dürfen keine Anlagennummer enthalten.", "anlkey");
                }
                invnum = inventar.getBatchnum();
                if (invnum != null && !invnum.isBlank()) {
                    throw new ServiceValidationException("Muster dürfen keine Batchnummer enthalten.", "batchnum");
                }
                Timestamp datum = inventar.getDatumabgang();
                if (datum != null) {
                    throw new ServiceValidationException("Muster dürfen kein Abgangsdatum enthalten.", "datumabgang");
                }
                String status = inventar.getKzabgang();
                if (status != null && !status.isBlank()) {
                    throw new ServiceValidationException("Muster dürfen keinen Status enthalten.", "kzabgang");
                }
                String grund = inventar.getGrundabgang();
                if (grund != null && !grund.isBlank()) {
                    throw new ServiceValidationException("Muster dürfen keinen Abgangsgrund enthalten.", "grundabgang");
                }
            } else {
                // Überprüfung der Inventare
                if (inventar.getInvmuster() != null && !inventar.getInvmuster().isBlank()) {
                    // Template consistency is only checked for new records or a changed template:
                    // description and every hard field must equal the template's values.
                    if (oldInventar == null || !Methods.equals(inventar.getInvmuster(), oldInventar.getInvmuster())) {
                        Inventar muster = serviceProvider.getInventarService().getMuster(user, inventar);
                        if (muster == null)
                            throw new ServiceValidationException("Vorlage \"" + inventar.getInvmuster() + "\" nicht vorhanden.", "invmuster");

                        if (!Methods.equals(inventar.getBez(), muster.getBez()))
                            throw new ServiceException("Abweichende Bezeichnung zur Vorlage " + muster.getNummer());

                        for (Freifeld musterFF : serviceProvider.getInventarService().getFreifelder(user, muster, false, false)) {
                            if ("H".equals(musterFF.getFreifeldDef().getMusterflag())) {
                                Freifeld ff = ffInventarMap.get(musterFF.getName());
                                if (!musterFF.isEqual(ff.getValue())) {
                                    throw new ServiceException(ff.getName() + ": abweichender Feldinhalt zur Vorlage " + muster.getNummer());
                                }
                            }
                        }
                    }
                }
                // Übrige Felder werden nur geprüft, wenn ein Änderung vorliegt
                if (inventar.getDatumabgang() != null && inventar.getDatumzugang() != null && inventar.getDatumabgang().compareTo(inventar.getDatumzugang()) < 0)
                    throw new ServiceValidationException("Datum Abgang liegt vor Datum Zugang.", "datumabgang");
                // Type checks only run for new records or changed types; the subtype is required
                // once the main type has subtypes.
                if (oldInventar == null || !Methods.equals(oldInventar.getHaupttyp(), inventar.getHaupttyp()) || !Methods.equals(oldInventar.getUntertyp(), inventar.getUntertyp())) {
                    if (inventar.getHaupttyp() != null && !inventar.getHaupttyp().isBlank()) {
                        HauptTyp ht = serviceProvider.getTypService().getHaupttyp(user, buckr, inventar.getHaupttyp());
                        if (ht == null)
                            throw new ServiceValidationException("Typ \"" + inventar.getHaupttyp() + "\" nicht vorhanden.", "haupttyp");
                        if (inventar.getUntertyp() != null && !inventar.getUntertyp().isBlank()) {
                            UnterTyp ut = serviceProvider.getTypService().getUntertyp(user, buckr, inventar.getHaupttyp(), inventar.getUntertyp());
                            if (ut == null)
                                throw new ServiceValidationException("U-Typ \"" + inventar.getUntertyp() + "\" nicht vorhanden.", "untertyp");
                        } else if (serviceProvider.getTypService().getUnterTypCount(user, buckr, ht) > 0)
                            throw new ServiceValidationException("U-Typ erforderlich.", "untertyp");
                    } else if (serviceProvider.getTypService().getHauptTypCount(user, buckr) > 0)
                        throw new ServiceValidationException("Typ erforderlich.", "haupttyp");
                }
                // Org unit and area follow the same rule: checked only when new or changed, the
                // area required once the unit has areas; messages use the booking area's own
                // labels.
                if (oldInventar == null || !Methods.equals(oldInventar.getOrgeinheit(), inventar.getOrgeinheit()) || !Methods.equals(oldInventar.getBereich(), inventar.getBereich())) {
                    if (inventar.getOrgeinheit() != null && !inventar.getOrgeinheit().isBlank()) {
                        OrgEinheit oe = serviceProvider.getOrgEinheitService().getOrgeinheit(user, buckr, inventar.getOrgeinheit());
                        if (oe == null)
                            throw new ServiceValidationException(buckr.getBezeichnungorgeinheit() + " \"" + inventar.getOrgeinheit() + "\" nicht vorhanden.", "orgeinheit");
                        if (inventar.getBereich() != null && !inventar.getBereich().isBlank()) {
                            Bereich be = serviceProvider.getOrgEinheitService().getBereich(user, buckr, inventar.getOrgeinheit(), inventar.getBereich());
                            if (be == null)
                                throw new ServiceValidationException(buckr.getBezeichnungbereich() + " \"" + inventar.getBereich() + "\" nicht vorhanden.", "bereich");
                        } else if (serviceProvider.getOrgEinheitService().getBereichCount(user, buckr, oe) > 0)
                            throw new ServiceValidationException(buckr.getBezeichnungbereich() + " erforderlich.", "bereich");
                    } else if (serviceProvider.getOrgEinheitService().getOrgeinheitCount(user, buckr) > 0)
                        throw new ServiceValidationException(buckr.getBezeichnungorgeinheit() + " erforderlich.", "orgeinheit");
                }
                // Location is a three-level hierarchy (building, floor, room); each lower level
                // must exist under its parent and is required once the parent has entries.
                if (oldInventar == null || !Methods.equals(oldInventar.getStandort1(), inventar.getStandort1()) || !Methods.equals(oldInventar.getStandort2(), inventar.getStandort2()) || !Methods.equals(oldInventar.getStandort3(), inventar.getStandort3())) {
                    if (inventar.getStandort1() != null && !inventar.getStandort1().isBlank()) {
                        Standort1 s1 = serviceProvider.getStandortService().getStandort1(user, buckr, inventar.getStandort1());
                        if (s1 == null)
                            throw new ServiceValidationException(buckr.getBezeichnunggebaeude() + " \"" + inventar.getStandort1() + "\" nicht vorhanden.", "standort1");
                        if (inventar.getStandort2() != null && !inventar.getStandort2().isBlank()) {
                            Standort2 s2 = serviceProvider.getStandortService().getStandort2(user, buckr, inventar.getStandort1(), inventar.getStandort2());
                            if (s2 == null)
                                throw new ServiceValidationException(buckr.getBezeichnungetage() + " \"" + inventar.getStandort2() + "\" nicht vorhanden.", "standort2");
                            if (inventar.getStandort3() != null && !inventar.getStandort3().isBlank()) {
                                Standort3 s3 = serviceProvider.getStandortService().getStandort3(user, buckr, inventar.getStandort1(), inventar.getStandort2(), inventar.getStandort3());
                                if (s3 == null)
                                    throw new ServiceValidationException(buckr.getBezeichnungraum() + " \"" + inventar.getStandort3() + "\" nicht vorhanden.", "standort3");
                            } else if (serviceProvider.getStandortService().getStandort3Count(user, buckr, s2) > 0)
                                throw new ServiceValidationException(buckr.getBezeichnungraum() + " erforderlich.", "standort3");
                        } else if (serviceProvider.getStandortService().getStandort2Count(user, buckr, s1) > 0)
                            throw new ServiceValidationException(buckr.getBezeichnungetage() + " erforderlich.", "standort2");
                    } else if (serviceProvider.getStandortService().getStandort1Count(user, buckr) > 0)
                        throw new ServiceValidationException(buckr.getBezeichnunggebaeude() + " erforderlich.", "standort1");
                }
                // Quantity is required and non-zero only when new or changed, so an existing
                // record keeping quantity 0 passes.
                if ((oldInventar == null || !Methods.equals(oldInventar.getMenge(), inventar.getMenge())) && (inventar.getMenge() == null || inventar.getMenge().signum() == 0))
                    throw new ServiceValidationException("Menge erforderlich.", "menge");
                if (oldInventar == null || ! Methods.equals(oldInventar.getEinheit(), inventar.getEinheit())) {
                    if (inventar.getEinheit() != null && !inventar.getEinheit().isBlank()) {
                        MengenEinheit me = serviceProvider.getMengenEinheitService().getMengeneinheit(user, buckr, inventar.getEinheit());
                        if (me == null)
                            throw new ServiceValidationException("Mengeneinheit \"" + inventar.getEinheit() + "\" nicht vorhanden.", "einheit");
                    } else if (serviceProvider.getMengenEinheitService().getMengenEinheitCount(user, buckr) > 0)
                        throw new ServiceValidationException("Mengeneinheit erforderlich.", "einheit");
                }
                // Outside inventory post-processing, changes to location, type, org data or status
                // must not touch a running inventory's area; new records get the same area check.
                if (!isInInvenurNachbearbeitung) {
                    // check gegen Abschlussbereich und Berechtigung
                    if (oldInventar != null && (
                            !Methods.equals(oldInventar.getStandort1(), inventar.getStandort1()) ||
                                    !Methods.equals(oldInventar.getStandort2(), inventar.getStandort2()) ||
                                    !Methods.equals(oldInventar.getStandort3(), inventar.getStandort3()) ||
                                    !Methods.equals(oldInventar.getHaupttyp(), inventar.getHaupttyp()) ||
                                    !Methods.equals(oldInventar.getUntertyp(), inventar.getUntertyp()) ||
                                    !Methods.equals(oldInventar.getOrgeinheit(), inventar.getOrgeinheit()) ||
                                    !Methods.equals(oldInventar.getBereich(), inventar.getBereich()) ||
                                    !Methods.equals(oldInventar.getKzabgang(), inventar.getKzabgang())
                    )) {
                        try {
                            serviceProvider.getInventurService().checkInventarAgainstAbiBereich(inventar);
                        } catch (ServiceValidationException e) {
                            throw new ServiceValidationException("Inventargut kann wegen laufender Inventur "+e.getMessage()+" nicht geändert werden.");
                        }
                        // During an inventory, asset-data changes are refused while the record has
                        // a row in that inventory's temporary table.
                        if (inventar.getAbinummer() != null && !inventar.getAbinummer().isBlank() && (
                                !Methods.equals(oldInventar.getApplid(), inventar.getApplid()) ||
                                        !Methods.equals(oldInventar.getAnlkey(), inventar.getAnlkey()) ||
                                        !Methods.equals(oldInventar.getNoaanlbu(), inventar.getNoaanlbu())
                        )) {
                            // Änderung Anlagendaten
                            try {
                                ResultSet rsInvTmp = getSql().executeQuery("select count(*) from inventartmp where mandant=? and haushalt=? and abinummer=? and nummer=?",
                                        new Object[]{inventar.getMandant(), inventar.getBuckr(), inventar.getAbinummer(), inventar.getNummer()});
                                try {
                                    if (rsInvTmp.next() && rsInvTmp.getInt(1) > 0)
                                        throw new ServiceValidationException("Inventargut kann wegen laufender Inventur " + inventar.getAbinummer() + " nicht geändert werden.");
                                } finally {
                                    getSql().close(rsInvTmp);
                                }
                            } catch (SQLException | ParseException e) {
                                throw new DatabaseException(e);
                            }
                        }
                    } else if (oldInventar == null) try {
                        serviceProvider.getInventurService().checkInventarAgainstAbiBereich(inventar);
                    } catch (ServiceValidationException e) {
                        throw new ServiceValidationException("Inventargut kann wegen laufender Inventur "+e.getMessage()+" nicht angelegt werden.");
                    }
                }
            }
            // Prüfungen der Freifelder

            // Cache für Rubriksichtbarkeiten, wird innerhalb des Loopes gefuellt
            Map<String,Boolean> sichtbarBerechnetMap = new HashMap<>();
            // Rubrics by code; on duplicate codes the later one wins here, unlike the name maps
            // elsewhere.
            Map<String,Rubrik> rbkMap = serviceProvider.getRubrikService().getAllRubriken(user, buckr, true).stream()
                    .collect(Collectors.toMap(
                            k -> k.getRubrik(),
                            v -> v,
                            (k1, k2) -> k2,
                            TreeMap::new));

            // Every free field needs an existing rubric; movement rubrics are validated elsewhere.
            for (Freifeld ff : ffInventarMap.values()) {
                Rubrik rubrik = rbkMap.get(ff.getRubrik());
                if (rubrik == null)
                    throw new ServiceValidationException("Rubrik \""+ff.getRubrik()+"\" nicht vorhanden.");
                if (rubrik.isBewegung()) {
                    // Bewegungsrubriken werden hier nicht geprüft
                    continue;
                }
                FreifeldDef ffd = ff.getFreifeldDef();
                // prüft, ob der Wert in der Werteliste vorhanden ist
                if (ffd.getKategorie().startsWith("Werte") && (! ff.isEmpty() || Boolean.TRUE.equals(ffd.getLaptopsyncfeld()))) {
                    // With omitAnlbu, fields whose formula mentions ANLBU in any letter case (the
                    // pattern matches the text anywhere) skip all further checks.
                    if (omitAnlbu && Optional.ofNullable(ffd.getFormel()).orElse("").matches("(?i).*ANLBU(.*).*")) {
                        // beim AnlBu-Bearbeiten ANLBU-Felder weglassen
                        continue;
                    }
                    // Filled value-list fields, or laptop-sync fields even when empty, must match
                    // an entry; a value list of any other type, including null, counts as not
                    // found.
                    boolean bFound = false;
                    Object werteVorrat = ff.getWerte();
                    if (werteVorrat instanceof String[]) {
                        String[] werte = (String[]) ff.getWerte();
                        for (String wert : werte) {
                            if (ff.isEqual(wert)) {
                                bFound = true;
                                break;
                            }
                        }
                    }
                    else if (werteVorrat instanceof Map<?, ?>) {
                        Map<?,?> map = (Map<?,?>) werteVorrat;
                        for (Object actKey : map.keySet()) {
                            if (ff.isEqual(actKey)) {
                                bFound = true;
                                break;
                            }
                        }
                    }
                    if (!bFound)
                        throw new ServiceValidationException(ff.getName()+": Wert \""+ff.getStringValue()+"\" nicht in der Werteliste vorhanden.");
                }
                // Pflichtfelder prüfen
                if ((isInInventurZaehlung && ffd.getLaptoppflichtfeld() == 1) || (!isInInventurZaehlung && ffd.getPflichtfeld() == 1)) {
                    // jetzt wird über ein Cache ermittelt, ob die Rubrik sichtbar ist
                    // sichtbar & leer => wenn nicht gefüllt dann die Exception
                    Boolean isRubrikSichtbar = sichtbarBerechnetMap.get(rubrik.getRubrik());
                    // Rubric visibility is computed once per rubric and cached; only a result of
                    // "N" counts as hidden.
                    if (isRubrikSichtbar == null) {
                        sichtbarBerechnetMap.put(rubrik.getRubrik(), isRubrikSichtbar = !serviceProvider.getRubrikService().calcRubrikSichtbarkeit(user, buckr, inventar, rubrik, ffInventarMap).equalsIgnoreCase("N"));
                    }
                    // Visible, empty mandatory fields fail for new records; for existing ones only
                    // when the old value was filled, so fields that were already empty are
                    // tolerated.
                    if (isRubrikSichtbar && ff.isEmpty()) {
                        if (oldInventar == null)
                            throw new ServiceValidationException("Freifeld \""+ff.getBezeichnung()+"\" muss gefüllt werden.");
                        // Prüfung, ob das alte Feld gefüllt war
                        Freifeld ffOld = ffOldInventarMap != null ? ffOldInventarMap.get(ff.getName()) : null;
                        if (ffOld != null && !ffOld.isEmpty())
                            throw new ServiceValidationException("Freifeld \""+ff.getBezeichnung()+"\" muss gefüllt werden.");
                    }
                } else {
                    // Mandatory level 2 reports the filled content as a message by throwing, which
                    // stops validation at that field.
                    if ((isInInventurZaehlung && ffd.getLaptoppflichtfeld() == 2) || (!isInInventurZaehlung && ffd.getPflichtfeld() == 2)) {
                        // bei gefülltem Feld den Inhalt als Meldung ausgeben
                        if (!ff.isEmpty())
                            throw new ServiceValidationException("Meldung: " + ff.getStringValue());
                    }
                }
            }
        }
    }

    private boolean writeHistorie(User user, Buchungskreis buckr, Inventar inventar, Map<String, Freifeld> ffMap, Inventar oldInventar, Map<String, Freifeld> oldFFMap, String comment, String zaehlbemerkung1, String zaehlbemerkung2, String nachbemerkung) throws ServiceException {
        // One timestamp is shared by the history row and all its detail rows, linking them.
        String timeStamp = Methods.getCurrentDateTime();
        String text1 = "";
        List<Hisdetail> diffs = null;
        if (oldInventar != null) {
            // Without differences to the old record nothing is written and false is returned.
            diffs = getInventarDiff(inventar, ffMap.values(), oldInventar, oldFFMap.values());
            if (diffs.isEmpty())
                return false;
            // Historienbemerkungen
            if ("A".equals(inventar.getKzabgang())) {
                if ("A".equals(oldInventar.getKzabgang()))
                    text1 = "abgegangenes Inventargut geändert";
                else
                    text1 = "Inventargut abgegangen";
            } else if ("L".equals(inventar.getKzabgang())) {
                if ("L".equals(oldInventar.getKzabgang()))
                    text1 = "gelöschtes Inventargut geändert";
                else
                    text1 = "Inventargut gelöscht";
            } else if ("U".equals(inventar.getKzabgang())) {
                if ("U".equals(oldInventar.getKzabgang()))
                    text1 = "ungeklärtes Inventargut geändert";
                else
                    text1 = "Status Inventargut ungeklärt";
            } else if (Optional.ofNullable(inventar.getKzabgang()).orElse("").isBlank()) {
                if ("A".equals(oldInventar.getKzabgang()))
                    text1 = "Inventargut zugegangen";
                else if ("L".equals(oldInventar.getKzabgang()))
                    text1 = "Inventargut zugegangen";
                else if ("U".equals(oldInventar.getKzabgang()))
                    text1 = "Status Inventargut geklärt";
                else if (Methods.isInTemplateRange(inventar.getNummer()))
                    text1 = "Muster geändert";
                else
                    text1 = "Inventargut geändert";
            }
        } else {
            // New records get "angelegt" with the initial status in parentheses.
            StringBuilder sb = new StringBuilder();
            if (Methods.isInTemplateRange(inventar.getNummer()))
                sb.append("Muster angelegt");
            else
                sb.append("Inventargut angelegt");
            if ("A".equals(inventar.getKzabgang()))
                sb.append(" (Abgang)");
            else if ("L".equals(inventar.getKzabgang()))
                sb.append(" (gelöscht)");
            else if ("U".equals(inventar.getKzabgang()))
                sb.append(" (Status ungeklärt)");
            text1 = sb.toString();
        }
        // nachträgliche Bemerkungen en bloc
        if (zaehlbemerkung2 != null && zaehlbemerkung2.trim().length() > 0) {
            if (diffs == null)
                diffs = new ArrayList<>();
            Hisdetail hisDetail = new Hisdetail();
            hisDetail.setMandant(inventar.getMandant());
            hisDetail.setBuckr(inventar.getBuckr());
            hisDetail.setNummer(inventar.getNummer());
            hisDetail.setFeldname("ZAEHLBEMERKUNG2");
            hisDetail.setNewvalue(zaehlbemerkung2);
            diffs.add(hisDetail);
        }
        if (zaehlbemerkung1 != null && zaehlbemerkung1.trim().length() > 0) {
            if (diffs == null)
                diffs = new ArrayList<>();
            Hisdetail hisDetail = new Hisdetail();
            hisDetail.setMandant(inventar.getMandant());
            hisDetail.setBuckr(inventar.getBuckr());
            hisDetail.setNummer(inventar.getNummer());
            hisDetail.setFeldname("ZAEHLBEMERKUNG1");
            hisDetail.setNewvalue(zaehlbemerkung1);
            diffs.add(hisDetail);
        }
        if (nachbemerkung != null && nachbemerkung.trim().length() > 0) {
            if (diffs == null)
                diffs = new ArrayList<>();
            Hisdetail hisDetail = new Hisdetail();
            hisDetail.setMandant(inventar.getMandant());
            hisDetail.setBuckr(inventar.getBuckr());
            hisDetail.setNummer(inventar.getNummer());
            hisDetail.setFeldname("NACHBEMERKUNG");
            hisDetail.setNewvalue(nachbemerkung);
            diffs.add(hisDetail);
        }
        // rest der Historienbemerkung
        if (! Optional.ofNullable(comment).orElse("").isBlank()) {
            // The caller's comment is appended in parentheses, e.g. "Inventargut geändert
            // (Reorg)".
            text1 += " (" + comment.trim() + ")";
        }
        Historie historie = new Historie();
        historie.setMandant(inventar.getMandant());
        historie.setBuckr(inventar.getBuckr());
        historie.setNummer(inventar.getNummer());
        historie.setZeitstempel(timeStamp);
        historie.setText1(text1);
        historie.setUserid(user.getUserid());
        // text2 "+" marks that detail rows exist.
        historie.setText2(diffs != null && !diffs.isEmpty() ? "+" : null); // es sind Detailinformationen vorhanden

        if (SQLHelper.insert(getSql(), historie) == 1) {
            if (diffs != null && !diffs.isEmpty()) {
                int count = 0;
                for (Hisdetail hd : diffs) {
                    hd.setMandant(historie.getMandant());
                    hd.setBuckr(historie.getBuckr());
                    hd.setNummer(historie.getNummer());
                    hd.setZeitstempel(historie.getZeitstempel());
                    // Old and new values are cut to 50 characters, and detail line numbers count
                    // from 0 in list order.
                    hd.setOldvalue(Methods.truncate(hd.getOldvalue(), 50));
                    hd.setNewvalue(Methods.truncate(hd.getNewvalue(), 50));
                    hd.setLfdnr(count++);
                }
                // Detail rows are written in one batch; a non-null batch result aborts with an
                // exception.
                if (SQLHelper.batchInsert(getSql(), diffs) != null)
                    throw new ServiceException("Historie für Inventargut " + inventar.getNummer() + " konnte nicht geschrieben werden.");
            }
            return true;
        } else
            throw new ServiceException("Historie für Inventargut " + inventar.getNummer() + " konnte nicht geschrieben werden.");
    }

    @Override
    public List<Hisdetail> getInventarDiff(Inventar newInv, Collection<Freifeld> newFfList,
                                           Inventar oldInv, Collection<Freifeld> oldFfList) {
        List<Hisdetail> result = new ArrayList<>();
        // Methods.getDiff adds a detail row per differing value; location, organisation, type and
        // asset data are compared as groups under one name.
        Methods.getDiff(result, "HAUSHALT", oldInv.getBuckr(), newInv.getBuckr());
        Methods.getDiff(result, "FREMDSCHLUESSEL", oldInv.getFremdschluessel(), newInv.getFremdschluessel());
        Methods.getDiff(result, "BEZEICHNUNG", oldInv.getBez(), newInv.getBez());
        Methods.getDiff(result, "BESCHREIBUNG", oldInv.getBeschreib(), newInv.getBeschreib());
        Methods.getDiff(result, "MENGE", oldInv.getMenge(), newInv.getMenge());
        Methods.getDiff(result, "EINHEIT", oldInv.getEinheit(), newInv.getEinheit());
        Methods.getDiff(result, "DATUMZUGANG", oldInv.getDatumzugang(), newInv.getDatumzugang());
        Methods.getDiff(result, "KZABGANG", oldInv.getKzabgang(), newInv.getKzabgang());
        Methods.getDiff(result, "DATUMABGANG", oldInv.getDatumabgang(), newInv.getDatumabgang());
        Methods.getDiff(result, "GRUNDABGANG", oldInv.getGrundabgang(), newInv.getGrundabgang());
        Methods.getDiff(result, "INVMUSTER", oldInv.getInvmuster(), newInv.getInvmuster());
        Methods.getDiff(result, "STANDORT", oldInv.getStandort1(), newInv.getStandort1(), oldInv.getStandort2(), newInv.getStandort2(), oldInv.getStandort3(), newInv.getStandort3());
        Methods.getDiff(result, "ORGANISATION", oldInv.getOrgeinheit(), newInv.getOrgeinheit(), oldInv.getBereich(), newInv.getBereich());
        Methods.getDiff(result, "TYP", oldInv.getHaupttyp(), newInv.getHaupttyp(), oldInv.getUntertyp(), newInv.getUntertyp());
        // Anlagenbuchhaltung
        Methods.getDiff(result, "ANLKEY", oldInv.getApplid(), newInv.getApplid(), oldInv.getAnlkey(), newInv.getAnlkey(), oldInv.getNoaanlbu(), newInv.getNoaanlbu());
        Methods.getDiff(result, "ISKOPPELNUMMER", oldInv.getIskoppelnummer(), newInv.getIskoppelnummer());
        // unterschiedliche FeldNamen analysieren
        if (! Optional.ofNullable(oldInv.getFreeitemsdata()).orElse("").equals(newInv.getFreeitemsdata())) {
            // Freifeldänderungen
            Stream.concat(oldFfList.stream(), newFfList.stream())
                    .collect(Collectors.toMap(
                            _k -> _k.getName(),
                            _v -> new Freifeld[]{_v, null},
                            (k1, k2) -> new Freifeld[]{k1[0], k2[0]}))
                    .entrySet()
                    .forEach(e -> Methods.getDiff(result, "#" + e.getKey(), e.getValue()));
        }
        return result;
    }

    /**
     * Löscht oder trägt einen Fremdschlüssel für ein Inventargut ein.<br>
     * Wird der Fremdschlüssel schon für ein anderes Inventargut benutzt, wird eine Fehlermeldung geworfen.
     *
     * @param inv das Inventargut
     * @param insert Insert oder Update?
     * @throws ServiceException bei einem Fehler oder doppeltem Fremdschlüssel
     */
    private void insertOrUpdateFremdschluessel(Inventar inv, boolean insert) throws ServiceException {
        // Only the update path (insert false) is used in this class: update first, insert if no
        // row was updated, delete the row when the key is blank.
        try {
            try {
                if (insert) {
                    if (inv.getFremdschluessel() != null && !inv.getFremdschluessel().isBlank())
                        getSql().executeUpdate("insert into inventarfremd (mandant, nummer, fremdschluessel) values(?, ?, ?)",
                                new Object[] { inv.getMandant(), inv.getNummer(), inv.getFremdschluessel() });
                } else {
                    if (inv.getFremdschluessel() != null && !inv.getFremdschluessel().isBlank()) {
                        // erst probieren, ob der FS schon vorhanden ist
                        if (getSql().executeUpdate("update inventarfremd set fremdschluessel=? where mandant=? and nummer=?",
                                new Object[] { inv.getFremdschluessel(), inv.getMandant(), inv.getNummer() } ) == 0)
                            // FS dann hinzufügen
                            getSql().executeUpdate("insert into inventarfremd (mandant, nummer, fremdschluessel) values(?, ?, ?)",
                                    new Object[] { inv.getMandant(), inv.getNummer(), inv.getFremdschluessel() });
                    } else {
                        getSql().executeUpdate("delete from inventarfremd where mandant=? and nummer=?",
                                new Object[] { inv.getMandant(), inv.getNummer() });
                    }
                }
            } catch (SQLException sqle) {
                // On a duplicate key, the number already holding this foreign key is looked up for
                // the message; other SQL errors are rethrown and wrapped as DatabaseException.
                if (getSql().isDuplicateKey(sqle)) {
                    ResultSet rs = getSql().executeQuery("select nummer from inventarfremd where mandant=? and fremdschluessel=?",
                            new Object[] { inv.getMandant(), inv.getFremdschluessel() });
                    try {
                        if (rs.next())
                            throw new ServiceException("Fremdschlüssel wird bereits für Inventar " + rs.getString(1).trim() + " verwendet.");
                        else
                            throw new ServiceException("Fremdschlüssel kann nicht abgespeichert werden.");
                    } finally {
                        getSql().close(rs);
                    }
                } else
                    throw sqle;
            }
        } catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Liefert alle sinnvoller Weise verwendeten Inventarnummern eines Mandanten.
     * Das sind alle Nummern, die in der Tabelle {@code inventar} oder in einer noch nicht abgeschlossenen Ganglisten-zuordnung vergeben wurden.
     *
     * @param user der User
     * @param mandant der Mandant
     * @return alle bereits vergebenen Nummern
     * @throws ServiceException bei einem Fehler
     */
    @Override
    public List<String> getAllInventarNummern(User user, String mandant) throws ServiceException {
        // Numbers come from the table as stored plus the expanded ranges of open gang lists,
        // without removing duplicates.
        List<String> result = new ArrayList<>();
        try {
            // Fetch all existing numbers from table
            ResultSet rs = getSql().executeQuery("select nummer from inventar where mandant=?",
                    new Object[] { mandant });
            try {
                while (rs.next())
                    result.add(rs.getString(1));
            } finally {
                getSql().close(rs);
            }

            // Look if there are running ganglists
            rs = getSql().executeQuery("select g.mandant, g.haushalt, g.numvon, g.numbis from gangliste g left join abistamm a on g.mandant=a.mandant and g.haushalt=a.haushalt and g.abinummer=a.abinummer where g.mandant=? and trim(coalesce(g.numvon,''))<>'' and a.status<4",
                    new Object[] { mandant });
            try {
                while (rs.next()) {
                    Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, rs.getString(1), rs.getString(2));
                    if (buckr != null) {
                        // Ranges are only expanded when the booking area's formatter can increment
                        // numbers; start and end are formatted first.
                        IInvNumFormatter formatter = InvNumFormatterFactory.getFormatterByClassName(buckr.getInvnumformatclass());
                        if (formatter.canIncrement()) {
                            String num = formatter.formatOutput(rs.getString(3));
                            String endNum = formatter.formatOutput(rs.getString(4));
                            // Simply increment the number and add until we reach the end
                            while (num.compareTo(endNum) <= 0) {
                                result.add(num);
                                num = formatter.incrementNumber(num);
                            }
                        }
                    }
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
