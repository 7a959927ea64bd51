/*
 * Holds one shared asset-accounting link at a time: init resolves the Buchungskreis through the
 * service provider and keeps the application id and configuration string, which all later calls
 * read. The request and response builders and anfragen3 depend on that state, so init has to run
 * first; anfragen3 refuses to send until it has succeeded. Adapter capabilities are found by
 * reflection on a static method and count as absent when the class or method is missing. Combo
 * choices are cached per argument set until reset or clearComboCache.
 */
package de.ixnovo.Kai;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Connection;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The asset-accounting interface of the current Buchungskreis: init finds the connection the
 * Buchungskreis names (its application id = the adapter de.ixnovo.&lt;applID&gt;.Application and
 * its configuration parameters); requests go as 02.03 messages to that adapter through the
 * server's IpLen10Service; the messages' fields come from the adapter's tableau
 * (/anlbu/&lt;applID&gt;/dialog.xml, export.xml); what the adapter can do it answers through its
 * static can... / does... / supports... methods (false if it has none).
 */
public class AnlBuProxy {
    /** Per application id the update modes of its tableau fields (code to name); no adapter declares any. */
    public static final Map<String, Map<String, String>> abgleichApplIDs = new HashMap<>();

    /**
     * Eager singleton: every caller shares the same state, so an init for one Buchungskreis
     * replaces the link for all of them.
     */
    private static final AnlBuProxy INSTANCE = new AnlBuProxy();

    /**
     * Null until init succeeds and null again after reset; adapter and fieldName then answer null.
     */
    private String applID;
    /**
     * Semicolon-separated key=value pairs, as getConfigProperties reads them; never null, because
     * init maps a missing value to "".
     */
    private String configParams = "";
    /**
     * Last status or error text, set by init and by every anfragen3 call and cleared by
     * resetError.
     */
    private String message = "";
    /**
     * True only after init found a connection with a non-blank application id; anfragen3 checks it
     * before it sends anything.
     */
    private boolean initialized;
    /**
     * Only stored and returned here; no other method in this class reads or writes it.
     */
    private String lastBatchNum = "";
    /**
     * Keyed by the deepToString of the combo arguments followed by the sorted flag.
     */
    private final Map<String, Object> comboCache = new HashMap<>();

    public static AnlBuProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on each call: a provider put into the parameter properties under "serviceProvider"
     * wins, otherwise the client's provider is used.
     */
    private static ServiceProvider serviceProvider() {
        Object sp = B2Parameter.getInstance().getProperties().get("serviceProvider");
        return sp instanceof ServiceProvider s ? s : de.ixnovo.Kai.client.KaiClient.getInstance().getServiceProvider();
    }

    /** Looks up the interface of the Buchungskreis; without one (or on error, logged if showError) it is not initialized. */
    public synchronized void init(DtaMandantPKey manHH, boolean showError) {
        // Resetting first means an absent or failed lookup leaves the proxy uninitialized instead
        // of still pointing at the previous Buchungskreis.
        reset();
        if (manHH == null) return;
        try {
            ServiceProvider sp = serviceProvider();
            Buchungskreis buckr = sp.getMandantenService().getBuchungskreis(null, manHH.getMandant(), manHH.getBucKr());
            // No connection name means no interface; this returns with an empty message, unlike
            // the not-found case below.
            if (buckr == null || buckr.getConname() == null || buckr.getConname().isBlank()) return;
            Connection con = sp.getConnectionService().getConnection(null, buckr, buckr.getConname().trim());
            if (con == null || con.getApplid() == null || con.getApplid().isBlank()) {
                message = "Verbindung " + buckr.getConname().trim() + " nicht gefunden.";
                return;
            }
            // Trimmed because the id becomes part of the adapter class name and the tableau
            // lookup.
            applID = con.getApplid().trim();
            configParams = con.getConfigparams() == null ? "" : con.getConfigparams();
            initialized = true;
        } catch (Exception e) {
            // The message of the exception, which may be null; the exception is logged only when
            // showError is set.
            message = e.getMessage();
            if (showError) B2Protocol.getInstance().error(e);
        }
    }

    public synchronized void reset() {
        applID = null;
        configParams = "";
        initialized = false;
        // Cached choices belong to the previous adapter, so they are dropped with it.
        comboCache.clear();
        resetError();
    }

    public void resetError() {
        message = "";
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getApplID() {
        return applID;
    }

    public String getMessage() {
        return message;
    }

    public String getConfigParams() {
        return configParams;
    }

    public Properties getConfigProperties() {
        Properties p = new Properties();
        try {
            // Turns "a=1;b=2" into "a=1\nb=2", which Properties loads as the two keys a and b.
            p.load(new StringReader(configParams.replace(';', '\n')));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    public String getLastBatchNum() {
        return lastBatchNum;
    }

    public void setLastBatchNum(String lastBatchNum) {
        this.lastBatchNum = lastBatchNum;
    }

    /** Sends the request to the adapter; the return code (0 = ok), the message in getMessage. */
    public int anfragen3(String tran, String opCode, B2DataItem req, B2DataItem resp) {
        if (!initialized) {
            message = "Keine Anlagenbuchhaltung angebunden.";
            // Return code 99 marks the missing link; no connection is created.
            return 99;
        }
        // A fresh connection for each request, addressed to the application id with message type
        // 02.03.
        B2Connection con = new B2Connection(serviceProvider().getIpLen10Service(), "", applID, "02.03");
        int rc = con.anfragen3(tran, opCode, req, resp);
        // Replaced after every call, success included, so it always reflects the latest request.
        message = con.getMessage();
        return rc;
    }

    public B3MessageQryRequest createQryReq(Map<String, AnlTabField> mAtf) {
        B3MessageQryRequest req = XML.createQryReq(applID, "dialog", configParams);
        // The field values go into the search key of the query request.
        XML.mapAtf2AnlDta(mAtf, req.sKey);
        return req;
    }

    public B3MessageQryResponse createQryResp() {
        return createQryResp(false);
    }

    public B3MessageQryResponse createQryResp(boolean withData) {
        return XML.createQryResp(applID, "dialog", withData);
    }

    public B3MessageGetRequest createGetReq(Map<String, AnlTabField> mAtf) {
        B3MessageGetRequest req = XML.createGetReq(applID, "dialog", configParams);
        // For a get request the same values fill the primary key instead.
        XML.mapAtf2AnlDta(mAtf, req.pKey);
        return req;
    }

    public B3MessageGetResponse createGetResp() {
        return XML.createGetResp(applID, "dialog");
    }

    public B3MessagePutRequest createPutReq(Map<String, AnlTabField> mAtf) {
        return createPutReq(mAtf, "dialog");
    }

    public B3MessagePutRequest createPutReq(Map<String, AnlTabField> mAtf, String mode) {
        // The mode is lower-cased before it selects the tableau, so "Export" and "export" pick the
        // same one.
        B3MessagePutRequest req = XML.createPutReq(applID, mode.toLowerCase(), configParams);
        // The same field map fills both the key row and the data row of the first line.
        XML.mapAtf2AnlDta(mAtf, req.getPKeyZeile(0));
        XML.mapAtf2AnlDta(mAtf, req.getDataZeile(0));
        return req;
    }

    public B3MessagePutResponse createPutResp() {
        return createPutResp("dialog");
    }

    public B3MessagePutResponse createPutResp(String mode) {
        return XML.createPutResp(applID, mode.toLowerCase());
    }

    // ------------------------------------------------------------ the adapter's own answers

    private Object adapter(String method, Class<?>[] types, Object... args) {
        // Without an application id every adapter question answers null, which can() reads as
        // false.
        if (applID == null) return null;
        try {
            // An application id "X" resolves to de.ixnovo.X.Application; the method is static, so
            // it is invoked without an instance.
            Method m = Class.forName("de.ixnovo." + applID + ".Application").getMethod(method, types);
            return m.invoke(null, args);
        } catch (NoSuchMethodException | ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            // When the adapter's method itself throws, its cause is unwrapped; an
            // IllegalAccessException has no cause and is passed on as it is.
            throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
        }
    }

    private boolean can(String method) {
        // Only Boolean.TRUE counts; null or any other value means no.
        return Boolean.TRUE.equals(adapter(method, new Class<?>[0]));
    }

    public boolean canDialogVerbinden() { return can("canDialogVerbinden"); }
    public boolean canDialogNeuanlage() { return can("canDialogNeuanlage"); }
    public boolean canAnlagenAbgleich() { return can("canAnlagenAbgleich"); }
    public boolean canVerschrottung() { return can("canVerschrottung"); }
    public boolean canDirektUeberleitung() { return can("canDirektUeberleitung"); }
    public boolean canDateiUeberleitung() { return can("canDateiUeberleitung"); }
    public boolean canAnlagenImport() { return can("canAnlagenImport"); }
    public boolean canGDPdUImport() { return can("canGDPdUImport"); }
    public boolean canFileImport() { return can("canFileImport"); }
    public boolean canReimport() { return can("canReimport"); }
    public boolean canExportNeuerfassungen() { return can("canExportNeuerfassungen"); }
    public boolean doesNeuanlageWithExportTableau() { return can("doesNeuanlageWithExportTableau"); }
    public boolean doesAutomaticStandortNeuanlage() { return can("doesAutomaticStandortNeuanlage"); }
    public boolean supportsNummernKreis() { return can("supportsNummernKreis"); }

    public String getExportHeaderString() {
        return (String) adapter("getExportHeaderString", new Class<?>[0]);
    }

    public String getAbgangText(Map<String, AnlTabField> mFields) {
        return (String) adapter("getAbgangText", new Class<?>[]{Map.class}, mFields);
    }

    /** The adapter's export line(s) for the fields; the adapter marks its export coupling field. */
    public String[] getExportString(int lineNr, Map<String, AnlTabField> mFields) {
        // The export coupling field name is read from the export tableau and may be null if no
        // field carries that marker.
        return (String[]) adapter("getExportString", new Class<?>[]{int.class, Map.class, String.class}, lineNr, mFields,
                getExportKoppelNummerFieldName());
    }

    /** The writer of the file transfer: the adapter's, else the standard one. */
    public String getFileWriterClassName() {
        Object name = adapter("getFileWriterClassName", new Class<?>[0]);
        // A null answer, from an adapter without the method or with no id set, falls back to the
        // standard writer.
        return name == null ? "de.ixnovo.Kai.filterCtrl.writer.AnlBuFileWriter" : name.toString();
    }

    public String getTranslatedValue(Object[] oa) {
        // The cast to Object passes the array as one argument instead of spreading it over the
        // varargs.
        return (String) adapter("getTranslatedValue", new Class<?>[]{Object[].class}, (Object) oa);
    }

    public String getAnlLookup(String lookup, String value) {
        return (String) adapter("getAnlLookup", new Class<?>[]{String.class, String.class, String.class}, configParams, lookup, value);
    }

    /** The choices (code to text) of a combo box field of the adapter, sorted by code if asked; cached per field until clearComboCache. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, String> getAnlCombo(Object[] oa, boolean sorted) {
        // For oa = {"Kst"} and sorted = true the key is "[Kst]true", so sorted and unsorted
        // requests are cached separately.
        String key = java.util.Arrays.deepToString(oa) + sorted;
        if (!comboCache.containsKey(key)) {
            Object r = adapter("getAnlCombo", new Class<?>[]{String.class, Object[].class}, configParams, oa);
            // A non-Map answer, including null from an unsupported adapter, is cached as an empty
            // map, so the adapter is not asked again.
            Map<String, String> m = r instanceof Map<?, ?> map ? (Map<String, String>) map : new java.util.LinkedHashMap<>();
            // The TreeMap sorts codes as strings: "10" comes before "9".
            comboCache.put(key, sorted ? new java.util.TreeMap<>(m) : m);
        }
        // Callers get the same cached map instance on every call.
        return (Map<String, String>) comboCache.get(key);
    }

    public synchronized void clearComboCache(String field) {
        // A substring test: clearing "Kst" also drops the entries of any other key whose text
        // contains "Kst".
        comboCache.keySet().removeIf(k -> k.contains(field));
    }

    // ------------------------------------------------------------ tableau fields by role

    private String fieldName(String mode, String attribute) {
        if (applID == null) return null;
        // The XPath selects feld elements whose given attribute equals 'X' and reads their name
        // attribute; for isMandant it is //feld[@isMandant='X'].
        return XML.getValueFromDocument(applID, mode, "//feld[@" + attribute + "='X']", "./@name", false);
    }

    public String getIsVirtualFieldName() { return fieldName("dialog", "isVirtualMarker"); }
    public String getDialogKoppelNummerFieldName() { return fieldName("dialog", "isKoppelNummer"); }
    public String getExportKoppelNummerFieldName() { return fieldName("export", "isKoppelNummer"); }
    public String getMandantFieldName() { return fieldName("dialog", "isMandant"); }
    public String getIncKeyPartFieldName() { return fieldName("dialog", "isIncKeyPart"); }
}
