// Stand-in (not part of the project): the page services and the system service of the asset
// accounting server that 003_de's info adapter (InfomaWeb, InfomaWeb19) calls over SOAP. Each page
// is published with jaxws-rt under <base>/Page/<Name>, the system service under <base>/SystemService.
// The records are kept in memory: Create/Update store what they are sent, Read/ReadMultiple answer
// from what is stored, filtered and paged the way the clients ask.
package local.stubs.soap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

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

public class NavPageServer {

    /** The pages the clients of info/web and info/web19 call. */
    public static final String[] PAGES = {"Anlage", "AnlageCreate", "AnlageVerschrottung", "Anlagenbuchungsgruppe",
            "Anlagencode", "Anlagenklasse", "Anlagensachgruppe", "Anlagenstandort", "Anlagenstatistik",
            "Bewirtschaftungsstelle", "Investition", "Kostenstelle", "Kostentraeger", "Nutzungsdauer", "OPSachposten",
            "Sachkontenuebersicht"};

    static final String PAGE_NS = "urn:microsoft-dynamics-schemas/page/";
    static final String SYSTEM_NS = "urn:microsoft-dynamics-schemas/nav/system/";

    /** One record: its id, its version (both make up its Key) and its fields in the order sent. */
    static final class Rec {
        final int id;
        int version = 1;
        final Map<String, String> fields = new LinkedHashMap<>();

        Rec(int id) {
            this.id = id;
        }

        String key() {
            return id + ";" + version;
        }
    }

    private final Map<String, List<Rec>> tables = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final List<String> companies;
    private final List<Endpoint> endpoints = new ArrayList<>();

    public NavPageServer(String... companies) {
        this.companies = List.of(companies);
    }

    /** AnlageCreate is a view of the asset table that Anlage reads. */
    static String table(String page) {
        return page.equals("AnlageCreate") ? "Anlage" : page;
    }

    /** Publishes every page and the system service under base, e.g. http://127.0.0.1:7047/ws/Firma. */
    public void publish(String base) {
        for (String page : PAGES)
            endpoints.add(Endpoint.publish(base + "/Page/" + page, new PageEndpoint(page)));
        endpoints.add(Endpoint.publish(base + "/SystemService", new SystemEndpoint()));
    }

    public void stop() {
        endpoints.forEach(Endpoint::stop);
        endpoints.clear();
    }

    /** Stores a record on a page as if it had been created there; answers its Key. */
    public synchronized String put(String page, Map<String, String> fields) {
        Rec r = new Rec(ids.incrementAndGet());
        r.fields.putAll(fields);
        r.fields.remove("Key");
        tables.computeIfAbsent(table(page), t -> new ArrayList<>()).add(r);
        return r.key();
    }

    /** The records kept for a page, fields in the order they were sent. */
    public synchronized List<Map<String, String>> records(String page) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Rec r : tables.getOrDefault(table(page), List.of()))
            list.add(new LinkedHashMap<>(r.fields));
        return list;
    }

    private synchronized Element answer(String page, Element in) {
        String op = in.getLocalName();
        String ns = PAGE_NS + page.toLowerCase();
        List<Rec> table = tables.computeIfAbsent(table(page), t -> new ArrayList<>());
        Document doc = Payload.newDocument();
        Element out = doc.createElementNS(ns, op + "_Result");
        doc.appendChild(out);
        switch (op) {
            case "Read": {
                Rec r = table.stream().filter(x -> Payload.children(in).stream()
                        .allMatch(c -> c.getTextContent().equals(x.fields.get(c.getLocalName())))).findFirst().orElse(null);
                if (r != null)
                    render(out, page, r);
                break;
            }
            case "ReadByRecId": {
                Rec r = byRecId(table, page, Payload.text(in, "recId"));
                if (r != null)
                    render(out, page, r);
                break;
            }
            case "ReadMultiple": {
                List<Rec> rows = new ArrayList<>();
                for (Rec r : table)
                    if (matches(r, in))
                        rows.add(r);
                if (!rows.isEmpty()) {
                    String sortField = rows.get(0).fields.keySet().iterator().next();
                    // Rows are sorted by whichever field the first matching record was sent with
                    // first, compared as numbers where both values parse. The real page services
                    // return rows in the order of the source table's key, so the two orders agree
                    // only when that key field is the first field sent.
                    rows.sort(Comparator.comparing((Rec r) -> r.fields.getOrDefault(sortField, ""), NavPageServer::compare));
                }
                String bookmark = Payload.text(in, "bookmarkKey");
                if (bookmark != null && !bookmark.isEmpty()) {
                    int id = idOf(bookmark);
                    int pos = -1;
                    for (int i = 0; i < rows.size(); i++)
                        if (rows.get(i).id == id)
                            pos = i;
                    rows = rows.subList(pos + 1, rows.size());
                }
                String size = Payload.text(in, "setSize");
                int setSize = size == null ? 0 : Integer.parseInt(size.trim());
                Element list = Payload.add(out, "ReadMultiple_Result", null);
                for (int i = 0; i < rows.size() && (setSize <= 0 || i < setSize); i++)
                    render(list, page, rows.get(i));
                break;
            }
            case "IsUpdated": {
                String key = Payload.text(in, "Key");
                Rec r = byId(table, idOf(key));
                Payload.add(out, "IsUpdated_Result", String.valueOf(r != null && !r.key().equals(key)));
                break;
            }
            case "GetRecIdFromKey": {
                Rec r = byId(table, idOf(Payload.text(in, "Key")));
                if (r == null)
                    throw new WebServiceException("The record does not exist: " + Payload.text(in, "Key"));
                // The record ID here is the page name plus the internal id. The real service
                // instead writes the table name and the record's key field values into it.
                Payload.add(out, "GetRecIdFromKey_Result", page + ": " + r.id);
                break;
            }
            case "Create":
            case "Update":
                // No page or table logic runs on a write. Fields are stored exactly as sent,
                // without the field validation or default values that the real pages apply, and a
                // record may even keep fields the real page does not have.
                render(out, page, store(table, Payload.child(in, page), op.equals("Create")));
                break;
            case "CreateMultiple":
            case "UpdateMultiple": {
                Element list = Payload.add(out, page + "_List", null);
                for (Element e : Payload.children(Payload.child(in, page + "_List")))
                    render(list, page, store(table, e, op.equals("CreateMultiple")));
                break;
            }
            case "Delete": {
                Rec r = byId(table, idOf(Payload.text(in, "Key")));
                Payload.add(out, "Delete_Result", String.valueOf(r != null && table.remove(r)));
                break;
            }
            default:
                throw new WebServiceException("Unknown operation " + op + " on page " + page);
        }
        return out;
    }

    private Rec store(List<Rec> table, Element record, boolean create) {
        String key = Payload.text(record, "Key");
        Rec r;
        if (create) {
            r = new Rec(ids.incrementAndGet());
            table.add(r);
        } else {
            r = byId(table, idOf(key));
            if (r == null)
                throw new WebServiceException("The record does not exist: " + key);
            if (!r.key().equals(key))
                throw new WebServiceException("Another user has modified the record since it was read.");
            r.version++;
        }
        for (Element c : Payload.children(record))
            if (!c.getLocalName().equals("Key") && !Payload.isNil(c))
                r.fields.put(c.getLocalName(), c.getTextContent());
        return r;
    }

    private static void render(Element parent, String page, Rec r) {
        Element e = Payload.add(parent, page, null);
        Payload.add(e, "Key", r.key());
        r.fields.forEach((k, v) -> Payload.add(e, k, v));
    }

    private static Rec byId(List<Rec> table, int id) {
        return table.stream().filter(r -> r.id == id).findFirst().orElse(null);
    }

    private static Rec byRecId(List<Rec> table, String page, String recId) {
        if (recId == null || !recId.startsWith(page + ": "))
            return null;
        return byId(table, Integer.parseInt(recId.substring(page.length() + 2).trim()));
    }

    private static int idOf(String key) {
        try {
            return Integer.parseInt(key.substring(0, key.indexOf(';')));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** All filters of the request, and any other parameter naming a field, must match. */
    private static boolean matches(Rec r, Element in) {
        for (Element c : Payload.children(in)) {
            String name = c.getLocalName();
            if (name.equals("filter")) {
                String field = Payload.text(c, "Field");
                String criteria = Payload.text(c, "Criteria");
                if (field != null && criteria != null && !criteria.isEmpty() && !criterion(r.fields.getOrDefault(field, ""), criteria))
                    return false;
            } else if (!name.equals("bookmarkKey") && !name.equals("setSize") && r.fields.containsKey(name)
                    && !r.fields.get(name).equals(c.getTextContent())) {
                return false;
            }
        }
        return true;
    }

    /** A filter criterion: alternatives a|b, ranges a..b (either end open), <>a, wildcards * and ?, or the value. */
    static boolean criterion(String value, String criteria) {
        for (String alt : criteria.split("\\|")) {
            alt = alt.trim();
            int dots = alt.indexOf("..");
            if (dots >= 0) {
                String from = alt.substring(0, dots).trim(), to = alt.substring(dots + 2).trim();
                if ((from.isEmpty() || compare(value, from) >= 0) && (to.isEmpty() || compare(value, to) <= 0))
                    return true;
            } else if (alt.startsWith("<>")) {
                if (!value.equals(alt.substring(2)))
                    return true;
            } else if (alt.contains("*") || alt.contains("?")) {
                String regex = ("\\Q" + alt + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
                if (value.matches(regex))
                    return true;
            } else if (value.equals(alt) || ("TRUE".equalsIgnoreCase(alt) && value.equals("true"))
                    || ("FALSE".equalsIgnoreCase(alt) && (value.equals("false") || value.isEmpty()))) {
                return true;
            }
        }
        return false;
    }

    /** Numbers compare by value, everything else as text. */
    static int compare(String a, String b) {
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    @WebServiceProvider
    @ServiceMode(Service.Mode.PAYLOAD)
    public class PageEndpoint implements Provider<Source> {
        private final String page;

        PageEndpoint(String page) {
            this.page = page;
        }

        @Override
        public Source invoke(Source request) {
            return new DOMSource(answer(page, Payload.read(request)));
        }
    }

    @WebServiceProvider
    @ServiceMode(Service.Mode.PAYLOAD)
    public class SystemEndpoint implements Provider<Source> {
        @Override
        public Source invoke(Source request) {
            // Every request gets the Companies answer, whatever operation it names, while the real
            // system service answers each operation on its own.
            Document doc = Payload.newDocument();
            Element out = doc.createElementNS(SYSTEM_NS, "Companies_Result");
            doc.appendChild(out);
            for (String c : companies)
                Payload.add(out, "return_value", c);
            return new DOMSource(out);
        }
    }
}
