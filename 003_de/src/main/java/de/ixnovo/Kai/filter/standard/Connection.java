/*
 * Maps connection definitions between table rows and DtaConnection records. Import fills a record
 * from the named columns, treating missing ones as empty. It encrypts a non-blank password,
 * compresses the configuration text, and takes the write code from the import mode or the
 * connection cache. Export reverses the encryption and compression, and the descriptor list gives
 * the same ten columns in the same order. Subclasses change only the mode and name, which
 * processImportRecord reads through the overridable getImportMode.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.cache.ConnectionCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Klasse zum Decodieren von Importtabellen und zum Codieren von Exporttabellen.
 */
public class Connection implements IImportFilter, IExportFilter {

    @Override
    public int getImportMode() {
	return INSERT;
    }

    @Override
    public Object[] processImportRecord(Object record) throws Exception {
	// Element 0 holds the connection record, element 1 the write code; the code is fixed to "IWRT"
	// here only when the mode equals INSERT, otherwise it is decided at the end.
	Object[] result = new Object[2];
	if (getImportMode() == INSERT) {
	    result[1] = "IWRT";
	}
	final DialogController dc = DialogController.getInstance();
	final Map<?, ?> m = (Map<?, ?>) record;
	String name = (String) m.get("name");
	if (name == null) {
	    name = "";
	}
	String bezeichnung = (String) m.get("bezeichnung");
	if (bezeichnung == null) {
	    bezeichnung = "";
	}
	String applid = (String) m.get("applid");
	if (applid == null) {
	    applid = "";
	}
	String type = (String) m.get("type");
	if (type == null) {
	    type = "";
	}
	String url = (String) m.get("url");
	if (url == null) {
	    url = "";
	}
	String port = (String) m.get("port");
	if (port == null) {
	    port = "";
	}
	String timeout = (String) m.get("timeout");
	if (timeout == null) {
	    timeout = "";
	}
	String userid = (String) m.get("userid");
	if (userid == null) {
	    userid = "";
	}
	String passwd = (String) m.get("passwd");
	if (passwd == null) {
	    passwd = "";
	}
	// The trimmed password is stored encrypted; a blank one stays empty, and export decrypts it
	// again.
	if (!passwd.trim().isEmpty())
	    passwd = B2Utils.encryptAES(passwd.trim());
	
	String configparam = (String) m.get("configparam");
	if (configparam == null) {
	    configparam = "";
	}
	result[0] = new DtaConnection();
	((DtaConnection) result[0]).pKey.manHH.copyFrom(dc.user.getManHH());
	((DtaConnection) result[0]).pKey.name.fromExternalString(name);
	((DtaConnection) result[0]).data.bezeichnung.fromExternalString(bezeichnung);
	((DtaConnection) result[0]).data.applid.fromExternalString(applid);
	((DtaConnection) result[0]).data.type.fromExternalString(type.trim());
	// For type "Local" the url, port and timeout columns are ignored and those fields keep their
	// initial values.
	if (!type.trim().equals("Local")) {
	    ((DtaConnection) result[0]).data.url.fromExternalString(url);
	    ((DtaConnection) result[0]).data.port.fromExternalString(port);
	    ((DtaConnection) result[0]).data.timeout.fromExternalString(timeout);
	}
	((DtaConnection) result[0]).data.userid.fromExternalString(userid);
	((DtaConnection) result[0]).data.passwd.fromExternalString(passwd);
	// Each line is trimmed and ended with "\n" before compression, e.g. " host=a \r\n port=1"
	// becomes "host=a\nport=1\n". An empty column leaves the field untouched.
	if (!configparam.isEmpty()) {
	    StringBuffer sb = new StringBuffer();
	    String lines[] = configparam.split("\n");
	    for (int i = 0; i < lines.length; i++) {
		sb.append(lines[i].trim()).append("\n");
	    }
	    ((DtaConnection) result[0]).data.configparams
		    .fromExternalString(B2Utils.compress(sb.toString()));
	}
	// A cache lookup by the user's mandant and the name chooses "IWRT" or "IUPD"; in UPDATE mode a
	// name missing from the cache rejects the row.
	if (result[1] == null) {
	    result[1] = (dc.cacheManager.get(ConnectionCache.class).get(((DtaConnection) result[0]).pKey) == null ? "IWRT"
		    : "IUPD");
	    if ((getImportMode() == UPDATE) && (result[1].equals("IWRT"))) {
		throw new ImportException(name.trim(),
			"Verbindung nicht vorhanden.");
	    }
	}
	return result;

    }

    @Override
    public String getExportName() {
	return "Verbindungen";
    }

    @Override
    public String getImportName() {
	return "Verbindungen Neuanlage";
    }

    @Override
    public Object processExportRecord(Object[] data) throws Exception {
	final LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
	result.put("name", ((DtaConnection) data[0]).pKey.name.toString().trim());
	result.put("bezeichnung", ((DtaConnection) data[0]).data.bezeichnung
		.toString().trim());
	result.put("applid", ((DtaConnection) data[0]).data.applid.toString()
		.trim());
	result.put("type", ((DtaConnection) data[0]).data.type.toString()
		.trim());
	result.put("url", ((DtaConnection) data[0]).data.url.toString()
		.trim());
	result.put("port", ((DtaConnection) data[0]).data.port.toString()
		.trim());
	result.put("timeout",
		((DtaConnection) data[0]).data.timeout.toString().trim());
	result.put("userid", ((DtaConnection) data[0]).data.userid.toString()
		.trim());
	result.put("passwd", B2Utils.decryptAES(((DtaConnection) data[0]).data.passwd.toString()
		.trim()));
	result.put("configparam", B2Utils.decompress(((DtaConnection) data[0]).data.configparams
		.toString().trim()));
	return result;
    }

    /**
     * In dieser Methode wird eine Liste von Key,Satzbeschreibung zurückgegeben
     * eine Satzbeschreibung enthält Verknüpfungen zwischen Exporttabellenspaltennummer und
     * Feldbezeichnung in der Import/Exporttabllenspalte, der Key ist das Exportformular oder ein
     * anderes Element, welches die aktuelle Exportkonfiguration berechtigt erscheinen zu dürfen
     * 
     * @param params
     *            Parameterliste
     * @return Hashmap mit Key=ExportBerechtigungsString,Value=Satzeschreibungshashmap
     */
    @Override
    public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... params) {
	// One descriptor keyed by the export name, with columns 0 to 9 in the order
	// processExportRecord writes them.
	final Map<String, Map<Integer, String>> result = new LinkedHashMap<String, Map<Integer, String>>();
	final Map<Integer, String> ird = new LinkedHashMap<Integer, String>();
	result.put(getExportName(), ird);
        int colIdx = 0;
	ird.put(colIdx++, "name");
	ird.put(colIdx++, "bezeichnung");
	ird.put(colIdx++, "applid");
	ird.put(colIdx++, "type");
	ird.put(colIdx++, "url");
	ird.put(colIdx++, "port");
	ird.put(colIdx++, "timeout");
	ird.put(colIdx++, "userid");
	ird.put(colIdx++, "passwd");
	ird.put(colIdx++, "configparam");
	return result;
    }
}
