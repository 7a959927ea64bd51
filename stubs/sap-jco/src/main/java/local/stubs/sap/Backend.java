// Stand-in (not part of the project): the function backend behind the SAP JCo stand-ins (JCo 3 and
// JCo 2). It holds fixed assets per company code, company codes, help values (cost centers, asset
// classes, units, evaluation groups), internal orders and the sales-tax list, and answers the
// function modules that 003_de's sap3 and sapa adapters call from them. Assets created or changed
// in a session become visible with BAPI_TRANSACTION_COMMIT in that session.
package local.stubs.sap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoMetaData;

public final class Backend {

    /** The calls of one session and the changes waiting there for their commit. */
    public static final class Session {
        final List<Runnable> pending = new ArrayList<>();
    }

    /** One fixed asset: its key and its data by structure (GENERALDATA ...), areas and support keys as rows. */
    static final class Asset {
        final String companyCode, asset, subnumber;
        final Map<String, Map<String, String>> parts = new LinkedHashMap<>();
        final List<Map<String, String>> areas = new ArrayList<>();
        final List<Map<String, String>> support = new ArrayList<>();

        Asset(String companyCode, String asset, String subnumber) {
            this.companyCode = companyCode;
            this.asset = asset;
            this.subnumber = subnumber;
        }
    }

    static final String[] PARTS = {"GENERALDATA", "INVENTORY", "POSTINGINFORMATION", "TIMEDEPENDENTDATA", "ALLOCATIONS", "ORIGIN"};

    private static final Backend INSTANCE = new Backend();

    public static Backend get() {
        return INSTANCE;
    }

    private final Map<String, Def> defs = new HashMap<>();
    private final Map<String, Func> functions = new LinkedHashMap<>();
    private final TreeMap<String, Asset> assets = new TreeMap<>();
    private final TreeMap<String, String> companyCodes = new TreeMap<>();
    private final Map<String, List<Map<String, String>>> helpValues = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<Map<String, String>> salesTax = new ArrayList<>();
    private String user;
    private String password;

    private Backend() {
        def("RETURN", "TYPE C1, ID C20, NUMBER N3, MESSAGE C220, LOG_NO C20, LOG_MSG_NO N6, MESSAGE_V1 C50, MESSAGE_V2 C50, MESSAGE_V3 C50, MESSAGE_V4 C50, PARAMETER C32, ROW I, FIELD C30, SYSTEM C10");
        def("KEY", "COMPANYCODE C4, ASSET C12, SUBNUMBER C4");
        def("GENERALDATA", "ASSETCLASS C8, DESCRIPT C50, DESCRIPT2 C50, ACCT_DETRM C8, SERIAL_NO C18, BASE_UOM C3, QUANTITY P13.3, INVENT_NO C25, MAIN_DESCRIPT C50");
        def("INVENTORY", "CHECK C1, DATE D, NOTE C15, INCLUDE_IN_LIST C1");
        def("POSTINGINFORMATION", "CAP_DATE D, DEACT_DATE D, PLRET_DATE D, INITIAL_ACQ D, INITIAL_ACQ_YR N4, INITIAL_ACQ_PRD N3");
        def("TIMEDEPENDENTDATA", "BUS_AREA C4, COSTCENTER C10, RESP_CCTR C10, PLANT C4, LOCATION C10, ROOM C8, PERSON_NO N8, PLATE_NO C15");
        def("ALLOCATIONS", "EVALGROUP1 C4, EVALGROUP2 C4, EVALGROUP3 C4, EVALGROUP4 C8, EVALGROUP5 C8, INV_REASON C2");
        def("ORIGIN", "VENDOR_NO C10, VENDOR C30, MANUFACTURER C30, ORIG_ACQ_YR N4, ORIG_VALUE P13.2");
        def("DEPRECIATIONAREAS", "AREA C2, DEP_KEY C4, ULIFE_YRS N3, ULIFE_PRDS N3, ODEP_START_DATE D");
        def("INVESTMENT_SUPPORT", "INV_SUPPORT_KEY C2");
        def("IS_AUE", "DZBW_AUE_UMST C10");
        StringBuilder requested = new StringBuilder();
        StringBuilder listTables = new StringBuilder("SELECTIONCRITERIA T:SELECTIONCRITERIA");
        StringBuilder changeImports = new StringBuilder();
        for (String p : new String[] {"GENERALDATA", "INVENTORY", "POSTINGINFORMATION", "TIMEDEPENDENTDATA", "ALLOCATIONS", "ORIGIN", "DEPRECIATIONAREAS", "INVESTMENT_SUPPORT"}) {
            // the X structures flag the fields to take over; two of their fields are named otherwise
            String x = defs.get(p).fields.stream().map(f -> f.name.replace("ORIG_ACQ_YR", "ORIG_ACQ_YEAR").replace("PLATE_NO", "LICENSE_PLATE_NO") + (f.name.equals("AREA") ? " C2" : " C1"))
                    .reduce((a, b) -> a + ", " + b).get();
            def(p + "X", x);
            def("L_" + p, "COMP_CODE C4, ASSET C12, SUBNUMBER C4, " + spec(p));
            requested.append(requested.length() == 0 ? "" : ", ").append(p).append(" C1");
            listTables.append(", ").append(p).append(" T:L_").append(p);
            if (!p.equals("DEPRECIATIONAREAS") && !p.equals("INVESTMENT_SUPPORT"))
                changeImports.append(", ").append(p).append(" S:").append(p).append(", ").append(p).append("X S:").append(p).append("X");
        }
        def("REQUESTEDTABLESX", requested.toString());
        def("SELECTIONCRITERIA", "PARAMETER C32, FIELD C30, SIGN C1, OPTION C2, LOW C45, HIGH C45");
        def("ET_AUE", "COMP_CODE C4, ASSET C12, SUBNUMBER C4, DZBW_AUE_UMST C10");
        def("COMPANYCODE_LIST", "COMP_CODE C4, COMP_NAME C25");
        def("ORDER_LIST", "ORDER C12, ORDER_TYPE C4, ORDER_NAME C40, CO_AREA C4, COMP_CODE C4");
        def("ET_USE", "ZDZBW_UMST C10, TXT30 C30");
        def("DESCRIPTION_FOR_HELPVALUES", "TABNAME C30, FIELDNAME C30, LANGU C1, POSITION N4, OFFSET N6, LENG N6, OUTPUTLEN N6, DATATYPE C4, FIELDTEXT C60");
        def("HELPVALUES", "HELPVALUES C255");
        def("SELECTION_FOR_HELPVALUES", "SELECT_FLD C30, SIGN C1, OPTION C2, LOW C45, HIGH C45");
        def("VALUES_FOR_FIELD", "FIELD C30, VALUE C45");
        String assetTables = "DEPRECIATIONAREAS T:DEPRECIATIONAREAS, DEPRECIATIONAREASX T:DEPRECIATIONAREASX, INVESTMENT_SUPPORT T:INVESTMENT_SUPPORT";

        for (String fn : new String[] {"BAPI_FIXEDASSET_GETLIST", "/DZBW/KAI_FIXEDASSET_GETLIST"})
            function(fn, "COMPANYCODE C4, MAXENTRIES I, REQUESTEDTABLESX S:REQUESTEDTABLESX",
                    "RETURN S:RETURN" + (fn.startsWith("/DZBW/") ? ", ET_AUE T:ET_AUE" : ""), listTables.toString());
        for (String fn : new String[] {"BAPI_FIXEDASSET_CREATE1", "/DZBW/KAI_FIXEDASSET_CREATE1"})
            function(fn, "KEY S:KEY" + changeImports + (fn.startsWith("/DZBW/") ? ", IS_AUE S:IS_AUE" : ""),
                    "COMPANYCODE C4, ASSET C12, SUBNUMBER C4, ASSETCREATED S:KEY, RETURN S:RETURN", assetTables);
        function("BAPI_FIXEDASSET_CHANGE", "COMPANYCODE C4, ASSET C12, SUBNUMBER C4" + changeImports, "RETURN S:RETURN", assetTables);
        function("BAPI_TRANSACTION_COMMIT", "WAIT C1", "RETURN S:RETURN", "");
        function("BAPI_COMPANYCODE_GETLIST", "", "RETURN S:RETURN", "COMPANYCODE_LIST T:COMPANYCODE_LIST");
        function("BAPI_INTERNALORDER_GETLIST", "ORDER C12, ORDER_TO C12, ORDER_TYPE C4, CONTROLLING_AREA C4, COMPANY_CODE C4",
                "RETURN S:RETURN", "ORDER_LIST T:ORDER_LIST");
        function("BAPI_HELPVALUES_GET", "OBJTYPE C10, OBJNAME C32, METHOD C32, PARAMETER C32, FIELD C30", "RETURN S:RETURN",
                "DESCRIPTION_FOR_HELPVALUES T:DESCRIPTION_FOR_HELPVALUES, HELPVALUES T:HELPVALUES, SELECTION_FOR_HELPVALUES T:SELECTION_FOR_HELPVALUES, VALUES_FOR_FIELD T:VALUES_FOR_FIELD");
        function("/DZBW/KAI_GETLIST_USTE", "", "ET_USE T:ET_USE", "");
    }

    private String spec(String name) {
        return defs.get(name).fields.stream().map(f -> f.name + " " + specType(f)).reduce((a, b) -> a + ", " + b).get();
    }

    private static String specType(Def.F f) {
        switch (f.type) {
            case JCoMetaData.TYPE_NUM: return "N" + f.length;
            case JCoMetaData.TYPE_DATE: return "D";
            case JCoMetaData.TYPE_BCD: return "P" + f.length + "." + f.decimals;
            case JCoMetaData.TYPE_INT: return "I";
            default: return "C" + f.length;
        }
    }

    private void def(String name, String spec) {
        defs.put(name, Def.parse(name, spec, defs));
    }

    private void function(String name, String imports, String exports, String tables) {
        functions.put(name, new Func(name, Def.parse(name + ".IMPORT", imports, defs), Def.parse(name + ".EXPORT", exports, defs),
                Def.parse(name + ".TABLES", tables, defs)));
    }

    // ---- the data it holds

    /** Clears all data and the logon check. */
    public synchronized void reset() {
        assets.clear();
        companyCodes.clear();
        helpValues.clear();
        orders.clear();
        salesTax.clear();
        user = null;
        password = null;
    }

    /** With a user set, a logon with another user or password is refused. */
    public synchronized void setLogon(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public synchronized void addCompanyCode(String code, String name) {
        companyCodes.put(code, name);
    }

    /** A help value for BAPI_HELPVALUES_GET's FIELD (COSTCENTER: KOKRS KOSTL KTEXT, ASSETCLASS: BUKRS ANLKL TXK50, BASE_UOM: MSEHI MSEHL, EVALGROUP1: ORD4X ORDTX). */
    public synchronized void addHelpValue(String field, String... columnsAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < columnsAndValues.length; i += 2)
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        helpValues.computeIfAbsent(field, f -> new ArrayList<>()).add(row);
    }

    public synchronized void addOrder(String order, String type, String name) {
        orders.add(Map.of("ORDER", order, "ORDER_TYPE", type, "ORDER_NAME", name));
    }

    public synchronized void addSalesTax(String code, String text) {
        salesTax.add(Map.of("ZDZBW_UMST", code, "TXT30", text));
    }

    /** Stores an asset; fields are given as PART@FIELD (GENERALDATA@DESCRIPT ...) with their values. Answers the asset number. */
    public synchronized String addAsset(String companyCode, String asset, Map<String, String> fields) {
        Asset a = new Asset(companyCode, alpha(asset, 12), "0000");
        fields.forEach((k, v) -> {
            String[] p = k.split("@", 2);
            Def.F f = defs.get(p[0]).field(p[1]);
            a.parts.computeIfAbsent(p[0], x -> new LinkedHashMap<>()).put(p[1], Rec.normalize(f, v));
        });
        assets.put(key(a.companyCode, a.asset, a.subnumber), a);
        return a.asset;
    }

    /** The value of PART@FIELD of a stored asset, null when the asset or value is not there. */
    public synchronized String assetValue(String companyCode, String asset, String field) {
        Asset a = assets.get(key(companyCode, alpha(asset, 12), "0000"));
        String[] p = field.split("@", 2);
        return a == null ? null : a.parts.getOrDefault(p[0], Map.of()).get(p[1]);
    }

    JCoFunctionTemplateImpl template(String name) {
        Func f = functions.get(name);
        return f == null ? null : new JCoFunctionTemplateImpl(f);
    }

    /** A template hands out fresh calls of its function. */
    static final class JCoFunctionTemplateImpl implements com.sap.conn.jco.JCoFunctionTemplate {
        private final Func f;

        JCoFunctionTemplateImpl(Func f) {
            this.f = f;
        }

        @Override
        public com.sap.conn.jco.JCoFunction getFunction() {
            return f.getFunction();
        }
    }

    public synchronized void logon(String u, String p) throws JCoException {
        if (user != null && (!user.equals(u) || !password.equals(p)))
            throw new JCoException(JCoException.JCO_ERROR_LOGON_FAILURE, "JCO_ERROR_LOGON_FAILURE", "Name or password is incorrect (repeat logon)");
    }

    private static String key(String companyCode, String asset, String subnumber) {
        return companyCode + "|" + asset + "|" + subnumber;
    }

    /** Numbers are kept with leading zeros to their length, as SAP's conversion does; other values as they are. */
    static String alpha(String s, int len) {
        s = s == null ? "" : s.trim();
        return s.matches("\\d+") && s.length() < len ? "0".repeat(len - s.length()) + s : s;
    }

    private static void ret(Func f, String type, String message) {
        Rec r = (Rec) f.exportList.getStructure("RETURN");
        r.setValue("TYPE", type);
        r.setValue("ID", "STANDIN");
        r.setValue("MESSAGE", message);
    }

    // ---- the function modules

    synchronized void execute(Func f, Session session) {
        String name = f.name;
        if (name.endsWith("FIXEDASSET_GETLIST"))
            getList(f);
        else if (name.endsWith("FIXEDASSET_CREATE1"))
            create(f, session);
        else if (name.equals("BAPI_FIXEDASSET_CHANGE"))
            change(f, session);
        else if (name.equals("BAPI_TRANSACTION_COMMIT")) {
            session.pending.forEach(Runnable::run);
            session.pending.clear();
            ret(f, "S", "");
        } else if (name.equals("BAPI_COMPANYCODE_GETLIST")) {
            Rec t = f.tableList.table("COMPANYCODE_LIST");
            companyCodes.forEach((c, n) -> {
                t.appendRow();
                t.setValue("COMP_CODE", c);
                t.setValue("COMP_NAME", n);
            });
            ret(f, "", "");
        } else if (name.equals("BAPI_INTERNALORDER_GETLIST")) {
            Rec in = f.importList, t = f.tableList.table("ORDER_LIST");
            String from = in.getString("ORDER").trim(), to = in.getString("ORDER_TO").trim(), type = in.getString("ORDER_TYPE").trim();
            orders.stream().sorted((a, b) -> a.get("ORDER").compareTo(b.get("ORDER")))
                    .filter(o -> o.get("ORDER").compareTo(from) >= 0 && (to.isEmpty() || o.get("ORDER").compareTo(to) <= 0)
                            && (type.isEmpty() || o.get("ORDER_TYPE").equals(type)))
                    .forEach(o -> {
                        t.appendRow();
                        o.forEach(t::setValue);
                    });
            ret(f, "", "");
        } else if (name.equals("BAPI_HELPVALUES_GET"))
            helpValues(f);
        else if (name.equals("/DZBW/KAI_GETLIST_USTE")) {
            Rec t = f.exportList.table("ET_USE");
            salesTax.forEach(u -> {
                t.appendRow();
                u.forEach(t::setValue);
            });
        }
    }

    private void getList(Func f) {
        Rec in = f.importList;
        String companyCode = in.getString("COMPANYCODE").trim();
        int max = in.getInt("MAXENTRIES");
        Rec criteria = f.tableList.table("SELECTIONCRITERIA");
        Rec requested = (Rec) in.getStructure("REQUESTEDTABLESX");
        int n = 0;
        for (Asset a : assets.subMap(companyCode + "|", companyCode + "|\uffff").values()) {
            if (max > 0 && n == max)
                break;
            if (!selected(a, criteria))
                continue;
            n++;
            for (String p : PARTS)
                if (requested.getString(p).equals("X") || p.equals("GENERALDATA"))
                    listRow(f.tableList.table(p), a, a.parts.getOrDefault(p, Map.of()));
            if (requested.getString("DEPRECIATIONAREAS").equals("X"))
                a.areas.forEach(r -> listRow(f.tableList.table("DEPRECIATIONAREAS"), a, r));
            if (requested.getString("INVESTMENT_SUPPORT").equals("X"))
                a.support.forEach(r -> listRow(f.tableList.table("INVESTMENT_SUPPORT"), a, r));
            if (f.exportList.def.hasField("ET_AUE") && a.parts.containsKey("IS_AUE"))
                listRow(f.exportList.table("ET_AUE"), a, a.parts.get("IS_AUE"));
        }
        // no hit is no error: the list just ends (a page after the last asset, an unknown number)
        ret(f, "S", n == 0 ? "Keine Anlagen zur Selektion gefunden" : n + " Anlagen selektiert");
    }

    private static void listRow(Rec t, Asset a, Map<String, String> values) {
        t.appendRow();
        t.setValue("COMP_CODE", a.companyCode);
        t.setValue("ASSET", a.asset);
        t.setValue("SUBNUMBER", a.subnumber);
        values.forEach((k, v) -> {
            if (t.def.hasField(k))
                t.current()[t.index(k)] = v;
        });
    }

    /**
     * Per PARAMETER and FIELD, as in a SAP range: one of its including criteria (if it has any) must
     * match and none of its excluding ones; criteria on different fields must all hold.
     */
    private boolean selected(Asset a, Rec criteria) {
        Map<String, Boolean> included = new LinkedHashMap<>();
        for (int i = 0; i < criteria.getNumRows(); i++) {
            criteria.setRow(i);
            String part = criteria.getString("PARAMETER").trim(), field = criteria.getString("FIELD").trim();
            String value = field.equals("ASSET") ? a.asset : field.equals("SUBNUMBER") ? a.subnumber
                    : a.parts.getOrDefault(part, Map.of()).getOrDefault(field, "");
            String low = criteria.getString("LOW").trim(), high = criteria.getString("HIGH").trim();
            Def d = defs.get(part);
            if (d != null && d.hasField(field) && d.field(field).type == JCoMetaData.TYPE_DATE) {
                // dates are asked for as yyyyMMdd and kept as yyyy-MM-dd
                low = low.isEmpty() ? low : Rec.normalize(d.field(field), low);
                high = high.isEmpty() ? high : Rec.normalize(d.field(field), high);
            }
            boolean hit = option(criteria.getString("OPTION").trim(), value == null ? "" : value, low, high);
            if (criteria.getString("SIGN").trim().equals("E")) {
                if (hit)
                    return false;
            } else
                included.merge(part + "@" + field, hit, Boolean::logicalOr);
        }
        return !included.containsValue(false);
    }

    private static boolean option(String option, String value, String low, String high) {
        if (low.matches("\\d+") && value.matches("\\d+")) {
            low = alpha(low, value.length());
            high = alpha(high, value.length());
        }
        switch (option) {
            case "EQ": return value.equals(low);
            case "NE": return !value.equals(low);
            case "GT": return value.compareTo(low) > 0;
            case "GE": return value.compareTo(low) >= 0;
            case "LT": return value.compareTo(low) < 0;
            case "LE": return value.compareTo(low) <= 0;
            case "BT": return value.compareTo(low) >= 0 && value.compareTo(high) <= 0;
            case "CP": return value.matches(("\\Q" + low + "\\E").replace("*", "\\E.*\\Q").replace("+", "\\E.\\Q"));
            default: return false;
        }
    }

    private void create(Func f, Session session) {
        Rec key = (Rec) f.importList.getStructure("KEY");
        String companyCode = key.getString("COMPANYCODE").trim();
        if (!companyCodes.isEmpty() && !companyCodes.containsKey(companyCode)) {
            ret(f, "E", "Buchungskreis " + companyCode + " ist nicht vorhanden");
            return;
        }
        String assetClass = ((Rec) f.importList.getStructure("GENERALDATA")).getString("ASSETCLASS").trim();
        if (assetClass.isEmpty()) {
            ret(f, "E", "Anlagenklasse fehlt");
            return;
        }
        String number = key.getString("ASSET").trim();
        if (number.isEmpty()) {
            long last = 0;
            for (Asset a : assets.subMap(companyCode + "|", companyCode + "|\uffff").values())
                if (a.asset.matches("\\d+"))
                    last = Math.max(last, Long.parseLong(a.asset));
            number = String.valueOf(last + 1);
        }
        Asset a = new Asset(companyCode, alpha(number, 12), alpha(key.getString("SUBNUMBER").trim().isEmpty() ? "0" : key.getString("SUBNUMBER"), 4));
        if (assets.containsKey(key(a.companyCode, a.asset, a.subnumber))) {
            ret(f, "E", "Anlage " + a.asset + "-" + a.subnumber + " ist im Buchungskreis " + companyCode + " bereits vorhanden");
            return;
        }
        take(f, a);
        session.pending.add(() -> assets.put(key(a.companyCode, a.asset, a.subnumber), a));
        Rec created = (Rec) f.exportList.getStructure("ASSETCREATED");
        for (Rec r : new Rec[] {created}) {
            r.setValue("COMPANYCODE", a.companyCode);
            r.setValue("ASSET", a.asset);
            r.setValue("SUBNUMBER", a.subnumber);
        }
        f.exportList.setValue("COMPANYCODE", a.companyCode);
        f.exportList.setValue("ASSET", a.asset);
        f.exportList.setValue("SUBNUMBER", a.subnumber);
        ret(f, "S", "Anlage " + a.asset + " " + a.subnumber + " wurde angelegt");
    }

    private void change(Func f, Session session) {
        Rec in = f.importList;
        String k = key(in.getString("COMPANYCODE").trim(), alpha(in.getString("ASSET"), 12), alpha(in.getString("SUBNUMBER").trim().isEmpty() ? "0" : in.getString("SUBNUMBER"), 4));
        Asset stored = assets.get(k);
        if (stored == null) {
            ret(f, "E", "Anlage " + in.getString("ASSET").trim() + " ist im Buchungskreis " + in.getString("COMPANYCODE").trim() + " nicht vorhanden");
            return;
        }
        Asset a = new Asset(stored.companyCode, stored.asset, stored.subnumber);
        stored.parts.forEach((p, v) -> a.parts.put(p, new LinkedHashMap<>(v)));
        a.areas.addAll(stored.areas);
        a.support.addAll(stored.support);
        take(f, a);
        session.pending.add(() -> assets.put(k, a));
        ret(f, "S", "Anlage " + a.asset + " " + a.subnumber + " wurde ge\u00e4ndert");
    }

    /** Takes over the fields flagged in the X structures, the depreciation areas and the support keys. */
    private void take(Func f, Asset a) {
        for (String p : PARTS) {
            Rec data = (Rec) f.importList.getStructure(p), x = (Rec) f.importList.getStructure(p + "X");
            for (int i = 0; i < data.def.fields.size(); i++) {
                String field = data.def.getName(i);
                String xField = field.replace("ORIG_ACQ_YR", "ORIG_ACQ_YEAR").replace("PLATE_NO", "LICENSE_PLATE_NO");
                if (x.getString(xField).equals("X"))
                    a.parts.computeIfAbsent(p, y -> new LinkedHashMap<>()).put(field, (String) data.current()[i]);
            }
        }
        Rec aue = (Rec) f.importList.getStructure("IS_AUE");
        if (aue != null && aue.current()[0] != null)
            a.parts.put("IS_AUE", Map.of("DZBW_AUE_UMST", (String) aue.current()[0]));
        Rec areas = f.tableList.table("DEPRECIATIONAREAS");
        for (int i = 0; i < areas.getNumRows(); i++) {
            areas.setRow(i);
            Map<String, String> row = new LinkedHashMap<>();
            for (int j = 0; j < areas.def.fields.size(); j++)
                if (areas.current()[j] != null)
                    row.put(areas.def.getName(j), (String) areas.current()[j]);
            a.areas.removeIf(r -> r.get("AREA").equals(row.get("AREA")));
            a.areas.add(row);
        }
        Rec support = f.tableList.table("INVESTMENT_SUPPORT");
        for (int i = 0; i < support.getNumRows(); i++) {
            support.setRow(i);
            a.support.add(Map.of("INV_SUPPORT_KEY", support.getString("INV_SUPPORT_KEY")));
        }
    }

    /** Help values as fixed-width lines, their columns described with offset and length. */
    private void helpValues(Func f) {
        String field = f.importList.getString("FIELD").trim();
        List<Map<String, String>> values = helpValues.get(field);
        if (values == null) {
            ret(f, "E", "Keine Eingabehilfe f\u00fcr Feld " + field);
            return;
        }
        Map<String, Integer> widths = new LinkedHashMap<>();
        for (Map<String, String> v : values)
            v.forEach((c, s) -> widths.merge(c, Math.max(s.length(), 1), Math::max));
        Rec desc = f.tableList.table("DESCRIPTION_FOR_HELPVALUES");
        int offset = 0, pos = 1;
        for (Map.Entry<String, Integer> w : widths.entrySet()) {
            desc.appendRow();
            desc.setValue("FIELDNAME", w.getKey());
            desc.setValue("POSITION", pos++);
            desc.setValue("OFFSET", offset);
            desc.setValue("LENG", w.getValue());
            desc.setValue("OUTPUTLEN", w.getValue());
            desc.setValue("DATATYPE", "CHAR");
            offset += w.getValue();
        }
        Rec help = f.tableList.table("HELPVALUES");
        for (Map<String, String> v : values) {
            StringBuilder line = new StringBuilder();
            widths.forEach((c, w) -> line.append(String.format("%-" + w + "s", v.getOrDefault(c, ""))));
            help.appendRow();
            help.setValue("HELPVALUES", line.toString());
        }
        ret(f, "S", "");
    }
}
