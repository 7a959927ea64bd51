// Stand-in (not part of the project): the SessionService, AssetService and CostCenterService that
// 003_de's dia3 adapter calls over SOAP, published with jaxws-rt on the paths the adapter calls.
// A session is opened by saving a Session with the user, password and company this stand-in is
// given, and closed by Delete. Assets and cost centers are kept as the XML records they are sent:
// Save/SaveTab store them under their Key (a new number when they have none), Load/LoadTab answer
// from what is stored, with the error messages of the service for an unknown key or session.
package local.stubs.soap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jakarta.xml.ws.Endpoint;
import jakarta.xml.ws.Provider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.ServiceMode;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceProvider;

public class DiamantServer {

    static final String NS = "http://diamant-software/webservices/";

    private final String user;
    private final String password;
    private final int company;
    private final Map<String, String> sessions = new HashMap<>();
    /** Service name (Asset, CostCenter) to its records by Key, in Key order. */
    private final Map<String, TreeMap<String, Element>> tables = new HashMap<>();
    private final Document store = Payload.newDocument();
    private final List<Endpoint> endpoints = new ArrayList<>();
    private int lastKey;

    public DiamantServer(String user, String password, int company) {
        this.user = user;
        this.password = password;
        this.company = company;
    }

    /** Publishes the three services under base (the adapter's schema://host:port/pfad), at the paths the adapter calls. */
    public void publish(String base) {
        endpoints.add(Endpoint.publish(base + "/WS1Login/SessionService.asmx", new SessionEndpoint()));
        endpoints.add(Endpoint.publish(base + "/WS6Asset/AssetService.asmx", new DataEndpoint("Asset")));
        endpoints.add(Endpoint.publish(base + "/WS7CCe/CostCenterService.asmx", new DataEndpoint("CostCenter")));
    }

    public void stop() {
        endpoints.forEach(Endpoint::stop);
        endpoints.clear();
    }

    /** Stores a record (element name Asset or CostCenter, fields as child elements); answers its Key. */
    public synchronized String put(String type, Map<String, String> fields) {
        Element e = store.createElementNS(NS, type);
        fields.forEach((k, v) -> Payload.add(e, k, v));
        return keep(type, e);
    }

    /** The stored records of a type as XML text, in Key order. */
    public synchronized List<String> records(String type) {
        List<String> list = new ArrayList<>();
        tables.getOrDefault(type, new TreeMap<>()).values().forEach(e -> list.add(Payload.toString(e)));
        return list;
    }

    private String keep(String type, Element record) {
        Element e = (Element) store.importNode(record, true);
        store.renameNode(e, NS, type);
        String key = Payload.text(e, "Key");
        if (key == null || key.isBlank()) {
            key = String.format("%08d", ++lastKey);
            Element k = Payload.child(e, "Key");
            if (k == null)
                e.insertBefore(k = store.createElementNS(NS, "Key"), e.getFirstChild());
            k.setTextContent(key);
        }
        // the server gives every asset the table of its depreciation types (none here)
        if (type.equals("Asset") && Payload.child(e, "DeprTypeTab") == null)
            Payload.add(e, "DeprTypeTab", null);
        tables.computeIfAbsent(type, t -> new TreeMap<>()).put(key, e);
        return key;
    }

    private static Element response(String op) {
        Document doc = Payload.newDocument();
        Element out = doc.createElementNS(NS, op + "Response");
        doc.appendChild(out);
        return out;
    }

    /** The parameter name in the case the request uses: CostCenterService writes Session, Key, Messages. */
    private static String name(Element in, String name) {
        List<Element> c = Payload.children(in);
        return !c.isEmpty() && Character.isUpperCase(c.get(0).getLocalName().charAt(0))
                ? Character.toUpperCase(name.charAt(0)) + name.substring(1) : name;
    }

    private static void error(Element in, Element out, String text) {
        Element m = Payload.add(Payload.add(out, name(in, "messages"), null), "Message", null);
        Payload.add(m, "Text", text);
        Payload.add(m, "IsError", "true");
    }

    private synchronized Element session(Element in) {
        String op = in.getLocalName();
        Element out = response(op);
        switch (op) {
            case "AllowOnlyWindowsUserLogin":
                Payload.add(out, "AllowOnlyWindowsUserLoginResult", "false");
                break;
            case "TryWindowsLogin":
                Payload.add(out, "TryWindowsLoginResult", "false");
                break;
            case "Save": {
                Element data = Payload.child(in, "data");
                String u = Payload.text(data, "User"), p = Payload.text(data, "Password"), c = Payload.text(data, "Company");
                if (user.equals(u) && password.equals(p) && String.valueOf(company).equals(c)) {
                    String key = UUID.randomUUID().toString();
                    sessions.put(key, u);
                    Payload.add(out, "SaveResult", "true");
                    Payload.add(out, "key", key);
                } else {
                    Payload.add(out, "SaveResult", "false");
                    error(in, out, "Anmeldung fehlgeschlagen: Benutzer, Kennwort oder Mandant ung\u00fcltig.");
                }
                break;
            }
            case "Load": {
                String key = Payload.text(in, "key");
                if (sessions.containsKey(key)) {
                    Element s = Payload.add(out, "LoadResult", null);
                    Payload.add(s, "Key", key);
                    Payload.add(s, "User", sessions.get(key));
                    Payload.add(s, "Company", String.valueOf(company));
                } else
                    error(in, out, "Sitzung nicht vorhanden.");
                break;
            }
            case "Delete":
                Payload.add(out, "DeleteResult", String.valueOf(sessions.remove(Payload.text(in, "key")) != null));
                break;
            default:
                throw new WebServiceException("Operation not supported by the stand-in: " + op);
        }
        return out;
    }

    private synchronized Element data(String type, Element in) {
        String op = in.getLocalName();
        Element out = response(op);
        if (!sessions.containsKey(Payload.text(in, "session"))) {
            if (op.startsWith("Save"))
                Payload.add(out, op + "Result", "false");
            error(in, out, "Sitzung ung\u00fcltig oder abgelaufen.");
            return out;
        }
        TreeMap<String, Element> table = tables.computeIfAbsent(type, t -> new TreeMap<>());
        switch (op) {
            case "Load": {
                Element e = table.get(Payload.text(in, "key"));
                if (e != null)
                    out.appendChild(rename(out.getOwnerDocument().importNode(e, true), "LoadResult"));
                else
                    error(in, out, "Datensatz " + Payload.text(in, "key") + " nicht vorhanden.");
                break;
            }
            case "LoadTab": {
                Element search = Payload.child(in, "search");
                Element params = Payload.child(in, "search_parameters");
                if (params == null)
                    params = Payload.child(in, "SearchParams");
                String after = Payload.text(params, "KeyGreaterThan");
                String max = Payload.text(params, "MaxLines");
                int maxLines = max == null ? 0 : Integer.parseInt(max.trim());
                Element result = Payload.add(out, "LoadTabResult", null);
                int n = 0;
                for (Element e : (after == null ? table : table.tailMap(after, false)).values()) {
                    if (maxLines > 0 && n == maxLines)
                        break;
                    if (matches(e, search)) {
                        result.appendChild(out.getOwnerDocument().importNode(e, true));
                        n++;
                    }
                }
                break;
            }
            case "Save": {
                Payload.add(out, "SaveResult", "true");
                Payload.add(out, name(in, "key"), keep(type, Payload.child(in, "data")));
                break;
            }
            case "SaveTab": {
                Payload.add(out, "SaveTabResult", "true");
                Element keys = Payload.add(out, name(in, "keyTab"), null);
                for (Element e : Payload.children(Payload.child(in, "dataTab")))
                    Payload.add(keys, "string", keep(type, e));
                break;
            }
            default:
                throw new WebServiceException("Operation not supported by the stand-in: " + op);
        }
        return out;
    }

    private static Element rename(org.w3c.dom.Node n, String name) {
        return (Element) n.getOwnerDocument().renameNode(n, NS, name);
    }

    /** Every simple field of the search record that the stored record has must be equal there. */
    private static boolean matches(Element record, Element search) {
        for (Element c : Payload.children(search)) {
            String value = Payload.text(record, c.getLocalName());
            if (Payload.children(c).isEmpty() && !Payload.isNil(c) && value != null && !c.getTextContent().equals(value))
                return false;
        }
        return true;
    }

    @WebServiceProvider
    @ServiceMode(Service.Mode.PAYLOAD)
    public class SessionEndpoint implements Provider<Source> {
        @Override
        public Source invoke(Source request) {
            return new DOMSource(session(Payload.read(request)));
        }
    }

    @WebServiceProvider
    @ServiceMode(Service.Mode.PAYLOAD)
    public class DataEndpoint implements Provider<Source> {
        private final String type;

        DataEndpoint(String type) {
            this.type = type;
        }

        @Override
        public Source invoke(Source request) {
            return new DOMSource(data(type, Payload.read(request)));
        }
    }
}
