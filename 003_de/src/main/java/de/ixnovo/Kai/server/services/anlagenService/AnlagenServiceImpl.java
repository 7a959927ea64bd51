/*
 * Resolves a company code to its asset-accounting connection, then reads or writes assets by
 * exchanging request and response messages with that connection's adapter. Each public method
 * first calls connection(), builds request and response objects through XML from the trimmed
 * applid and MODE, copies caller maps into the request with fill, transmits with send, and turns
 * response groups back into maps with toMap. Capability flags come from can(), which calls static
 * methods of the adapter class by reflection. The service keeps no mutable state between calls;
 * every send opens a fresh B2Connection.
 */
package de.ixnovo.Kai.server.services.anlagenService;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.pojo.AnlbuMetaData;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Connection;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * The asset accounting of a Buchungskreis: its connection names the adapter
 * (de.ixnovo.&lt;applid&gt;.Application) and its configuration; the calls go as ANLQRY, ANLGET,
 * ANLPUT and ANLACTION messages (fields of the adapter's dialog tableau, by their names A0010 ...)
 * through the server's IpLen10Service, as the client's AnlBuProxy sends them.
 */
@Service
@Primary
public class AnlagenServiceImpl extends AbstractKaiServiceImpl implements AnlagenService {
    /**
     * Mode passed with the applid to every XML factory call here, so requests, responses and field
     * lookups all use the same tableau definition.
     */
    private static final String MODE = "dialog";

    /**
     * Throws ServiceValidationException when the company code has no blank-free connection name or
     * the named connection is missing or has a blank applid, so callers may trim and use
     * getApplid() without checks.
     */
    private Connection connection(User user, Buchungskreis buckr) throws ServiceException {
        Buchungskreis params = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
        String conname = params == null ? null : params.getConname();
        if (conname == null || conname.isBlank())
            throw new ServiceValidationException("Buchungskreis " + buckr.getBuckr() + " hat keine Anlagenbuchhaltung.", "conname");
        Connection con = serviceProvider.getConnectionService().getConnection(user, buckr, conname.trim());
        if (con == null || con.getApplid() == null || con.getApplid().isBlank())
            throw new ServiceValidationException("Verbindung " + conname.trim() + " nicht gefunden.", "conname");
        return con;
    }

    /**
     * Empty string rather than null when the connection has no configuration, because the result
     * goes straight into the request factories.
     */
    private static String props(Connection con) {
        return con.getConfigparams() == null ? "" : con.getConfigparams();
    }

    /**
     * A new B2Connection per message; a null user is sent with an empty user id. Any non-zero
     * result of anfragen3 becomes a ServiceException carrying the connection's message. resp may
     * be null, as verschrottung passes for IDEL.
     */
    private void send(User user, Connection con, String tran, String op, B2DataItem req, B2DataItem resp) throws ServiceException {
        B2Connection c = new B2Connection(serviceProvider.getIpLen10Service(), user == null ? "" : user.getUserid(), con.getApplid().trim(), "02.03");
        if (c.anfragen3(tran, op, req, resp) != 0) throw new ServiceException(c.getMessage());
    }

    /**
     * Copies each non-null value, as its toString text, into the element of the same field name;
     * keys with no matching element field are ignored, and a null map changes nothing.
     */
    private static void fill(B3DataGroupItem grp, Map<String, Object> values) {
        if (values == null) return;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (grp.getItemByFieldName(e.getKey()) instanceof B2DataElementItem item && e.getValue() != null)
                item.fromExternalString(e.getValue().toString());
        }
    }

    /**
     * With null or empty columns every field of the group is taken; otherwise only the named ones
     * that are element fields, in the given order. Values are trimmed external strings, so a field
     * holding "  12 " comes back as "12".
     */
    private static Map<String, Object> toMap(B3DataGroupItem grp, List<String> columns) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String name : columns == null || columns.isEmpty() ? grp.fieldNames() : columns) {
            if (grp.getItemByFieldName(name) instanceof B2DataElementItem item) row.put(name, item.toExternalString().trim());
        }
        return row;
    }

    /**
     * True only when de.ixnovo.<applid>.Application has a public no-argument method of that name
     * that returns Boolean.TRUE; a missing class or method, or a method that throws, gives false.
     */
    private static boolean can(String applid, String method) {
        try {
            return Boolean.TRUE.equals(Class.forName("de.ixnovo." + applid + ".Application").getMethod(method).invoke(null));
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * Each capability flag is probed separately by reflection, so an adapter lacking a method
     * simply reports that feature as unavailable.
     */
    @Override
    public AnlbuMetaData getAnlBuMetaData(User user, Buchungskreis buchungskreis) throws ServiceException {
        Connection con = connection(user, buchungskreis);
        String a = con.getApplid().trim();
        AnlbuMetaData md = new AnlbuMetaData();
        md.setApplid(a);
        md.setName(con.getBezeichnung());
        md.setCanDialogVerbinden(can(a, "canDialogVerbinden"));
        md.setCanDialogNeuanlage(can(a, "canDialogNeuanlage"));
        md.setCanAnlagenAbgleich(can(a, "canAnlagenAbgleich"));
        md.setCanVerschrottung(can(a, "canVerschrottung"));
        md.setCanDirektUeberleitung(can(a, "canDirektUeberleitung"));
        md.setCanAnlagenImport(can(a, "canAnlagenImport"));
        md.setCanGDPdUImport(can(a, "canGDPdUImport"));
        md.setCanFileImport(can(a, "canFileImport"));
        md.setCanExportNeuerfassungen(can(a, "canExportNeuerfassungen"));
        md.setDoesNeuanlageWithExportTableau(can(a, "doesNeuanlageWithExportTableau"));
        md.setSupportsNummernKreis(can(a, "supportsNummernKreis"));
        return md;
    }

    /** One page of assets (the one after the token; limit: at most that many, else one answer's worth). */
    @Override
    public List<Map<String, Object>> getAnlagen(User user, Buchungskreis buchungskreis, Map<String, Object> suchkriterien,
            List<String> spalten, String token, int limit) throws ServiceException {
        // The token, when given, makes the first query continue after the page that produced it.
        Connection con = connection(user, buchungskreis);
        B3MessageQryRequest req = XML.createQryReq(con.getApplid().trim(), MODE, props(con));
        fill(req.sKey, suchkriterien);
        if (token != null) req.token.setContent(token);
        List<Map<String, Object>> result = new ArrayList<>();
        // Example with limit 250 and answers of 100 rows: rounds add 100, 100, then 50, and the
        // loop ends at 250. With limit 0 or less the while test is false, so exactly one answer is
        // read in full.
        do {
            B3MessageQryResponse resp = XML.createQryResp(con.getApplid().trim(), MODE); // rows as the adapters write them: key and query fields
            send(user, con, "ANLQRY", "IQRY", req, resp);
            // The limit check inside the loop stops mid-answer, so a final answer never pushes the
            // result past the limit.
            for (int i = 0; i < resp.count.getContent() && (limit <= 0 || result.size() < limit); i++)
                result.add(toMap(resp.getZeile(i), spalten));
            // An empty answer or one without a continuation token ends the paging even if the
            // limit is not reached.
            if (resp.count.getContent() == 0 || resp.token.isContentEmpty()) break;
            // Hands the adapter's continuation token to the next round's request.
            req.token.copyFrom(resp.token);
        } while (limit > 0 && result.size() < limit);
        return result;
    }

    @Override
    public Integer getAnlagenCount(User user, Buchungskreis buchungskreis, Map<String, Object> suchkriterien) throws ServiceException {
        // Same search keys as getAnlagen, but the ICNT operation answers only with the number of
        // matches in the count field.
        Connection con = connection(user, buchungskreis);
        B3MessageQryRequest req = XML.createQryReq(con.getApplid().trim(), MODE, props(con));
        fill(req.sKey, suchkriterien);
        B3MessageQryResponse resp = XML.createQryResp(con.getApplid().trim(), MODE);
        send(user, con, "ANLQRY", "ICNT", req, resp);
        return resp.count.getContent();
    }

    @Override
    public Map<String, Object> getAnlage(User user, Buchungskreis buchungskreis, Map<String, Object> suchkriterien) throws ServiceException {
        // Criteria go into the primary-key group; the reply's data group is returned with all its
        // fields.
        Connection con = connection(user, buchungskreis);
        B3MessageGetRequest req = XML.createGetReq(con.getApplid().trim(), MODE, props(con));
        fill(req.pKey, suchkriterien);
        B3MessageGetResponse resp = XML.createGetResp(con.getApplid().trim(), MODE);
        send(user, con, "ANLGET", "IANZ", req, resp);
        return toMap(resp.data, null);
    }

    /** The asset-accounting texts of the assets with the ids (asset key: text of its first data field). */
    @Override
    public Map<String, String> getAnlbu(User user, Buchungskreis buchungskreis, String[] ids) throws ServiceException {
        // The key field is the one marked as primary key but not as search key in the tableau
        // definition. Each id costs one getAnlage call, including its own connection lookup.
        // Example: id "4711" answered as {key "4711", first field "", second "Pkw"} yields "4711"
        // -> "Pkw"; if every other field is blank the text is "". Null ids give an empty map.
        Connection con = connection(user, buchungskreis);
        String keyField = XML.getValueFromDocument(con.getApplid().trim(), MODE, "//feld[@isPKey='X' and not(@isSKey)]", "./@name", false);
        Map<String, String> result = new LinkedHashMap<>();
        for (String id : ids == null ? new String[0] : ids) {
            Map<String, Object> key = new LinkedHashMap<>();
            key.put(keyField, id);
            Map<String, Object> anlage = getAnlage(user, buchungskreis, key);
            anlage.remove(keyField);
            result.put(id, anlage.values().stream().map(Object::toString).filter(s -> !s.isBlank()).findFirst().orElse(""));
        }
        return result;
    }

    @Override
    public String createAnlage(User user, Buchungskreis buchungskreis, Map<String, Object> daten) throws ServiceException {
        // Refused with a validation error unless the adapter reports canDialogNeuanlage.
        Connection con = connection(user, buchungskreis);
        if (!can(con.getApplid().trim(), "canDialogNeuanlage"))
            throw new ServiceValidationException("Die Anlagenbuchhaltung kann keine Anlagen anlegen.");
        B3MessagePutRequest req = XML.createPutReq(con.getApplid().trim(), MODE, props(con));
        // The same map fills both the key row and the data row; each row takes only the entries
        // whose names it has.
        fill(req.getPKeyZeile(0), daten);
        fill(req.getDataZeile(0), daten);
        B3MessagePutResponse resp = XML.createPutResp(con.getApplid().trim(), MODE);
        send(user, con, "ANLPUT", "IWRT", req, resp);
        // The returned text is a token built from the reply's data, the same kind of token
        // verschrottung later turns back into a key.
        return XML.createToken(con.getApplid().trim(), MODE, resp.data);
    }

    /**
     * Retires the asset the inventory item is linked to, as the client's CtrlAnl does: only for a
     * disposal "A" whose reason names SCHROTT, of an item linked directly (not by linking number)
     * to this Buchungskreis' asset accounting, if that can retire assets; an ANLPUT IDEL with the
     * asset's key and the disposal date in the linking-number field. Otherwise nothing happens.
     */
    @Override
    public void verschrottung(User user, Buchungskreis buchungskreis, Inventar anlage) throws ServiceException {
        if (!"A".equals(anlage.getKzabgang()) || anlage.getGrundabgang() == null || !anlage.getGrundabgang().toUpperCase().contains("SCHROTT")
                || anlage.getAnlkey() == null || anlage.getAnlkey().isBlank() || Boolean.TRUE.equals(anlage.getIskoppelnummer()))
            return;
        // A company code without a connection name ends quietly here, before connection() could
        // throw for it.
        Buchungskreis params = serviceProvider.getMandantenService().getBuchungskreisParams(user, buchungskreis);
        if (params == null || params.getConname() == null || params.getConname().isBlank()) return;
        Connection con = connection(user, buchungskreis);
        String applid = con.getApplid().trim();
        // The item's applid, trimmed, must equal the connection's, so a key stored for another
        // adapter is never sent to this one.
        if (!applid.equals(anlage.getApplid() == null ? "" : anlage.getApplid().trim()) || !can(applid, "canVerschrottung")) return;
        B3MessagePutRequest req = XML.createPutReq(applid, MODE, props(con));
        // Rebuilds the asset key from the token kept in anlkey and copies it field by field into
        // the request's key row.
        B3DataGroupItem key = XML.createPKeyFromToken(applid, MODE, anlage.getAnlkey());
        for (String name : key.fieldNames())
            if (req.getPKeyZeile(0).getItemByFieldName(name) instanceof B2DataElementItem item && key.getItemByFieldName(name) instanceof B2DataElementItem v)
                item.copyFrom(v);
        // The disposal date is written as dd.MM.yyyy, e.g. 31.12.2023, only if the tableau marks a
        // linking-number field and the item has a date.
        String koppel = XML.getValueFromDocument(applid, MODE, "//feld[@isKoppelNummer='X']", "./@name", false);
        if (koppel != null && anlage.getDatumabgang() != null && req.getDataZeile(0).getItemByFieldName(koppel) instanceof B2DataElementItem item)
            item.fromExternalString(new java.text.SimpleDateFormat("dd.MM.yyyy").format(anlage.getDatumabgang()));
        // No response object is passed, so only the result code of the exchange is checked.
        send(user, con, "ANLPUT", "IDEL", req, null);
    }
}
