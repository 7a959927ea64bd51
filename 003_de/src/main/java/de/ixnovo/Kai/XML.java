/*
 * Reads the XML that describes an application table for a given applid and applmode, and answers
 * questions about its feld elements. getAnlTabDocument loads each document once, either in chunks
 * from the server when ISCLIENT is set or from the classpath. getResultList, getResultMap and
 * getElement run XPath queries over that document. The other methods build on those queries: they
 * register data items in message containers, convert primary-key fields to and from a token, copy
 * values between structures and turn elements into field, definition and format objects. Four
 * static caches hold the documents and query results across calls until clearCaches empties them.
 */
package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaAnlTabPKey;
import de.ixnovo.Kai.data.DtaFileRequest;
import de.ixnovo.Kai.data.DtaFileResponse;
import de.ixnovo.Kai.data.DtaReqContainer;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.pojo.AnlTab;
import de.ixnovo.Kai.pojo.AnlTabFeldDef;
import de.ixnovo.Kai.pojo.AnlTabFormat;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Verwaltung der XML zur Beschreibung der Anlagentabelle
 */
public class XML {
    /**
     * Pipe-separated element names that count as format nodes. Callers wrap both this list and the
     * candidate name in pipes, so only whole names match: "head1" matches, while "head" or "ead1"
     * does not.
     */
    private static final String VALID_FORMAT = "feld|head1|head2|head3|line|text1|text2";

    /**
     * Bildet aus den PKey-Feldern der Datenstruktur einen Token.
     */
    public static String createToken(String applid, String applmode, B3DataGroupItem grp) {
        // Collects the external string of each primary-key field in the document order of the
        // isPKey fields, with no separator between them.
        StringBuffer sb = new StringBuffer();

        try {
            // alle Felder ermitteln, die auf "isPKey" gesetzt sind
            XPathExpression<Element> xpath = XPathFactory.instance().compile(
                    "//feld[@isPKey='X']", Filters.element());
            // The document is queried directly here, so this result list is not cached.
            // createPKeyFromToken runs the same query and relies on the same order to split the
            // token again.
            List<Element> resultList = xpath.evaluate(XML.getAnlTabDocument(applid, applmode));
            // Token bilden
            for (Element element : resultList) {
                // zugehoeriges Data Item zur Feldbeschreibung ermitteln
                B2DataElementItem item = (B2DataElementItem)grp.getItemByFieldName(element.getAttributeValue("name"));
                // The token is the plain concatenation of these strings. createPKeyFromToken cuts
                // it apart only by each field's extLen, so each external string must have exactly
                // that length for the round trip to work.
                sb.append(item.toExternalString());
            }

        } catch (Exception e) {
            // Every failure is logged and then rethrown unchecked. This includes a field that grp
            // does not contain, or a document that cannot be evaluated.
            B2Protocol.getInstance().error(e);
            throw new RuntimeException(e);
        }

        return sb.toString();
    }

    /**
     * Bildet aus dem String einen Pkey
     * @param applid application Id
     * @param applmode application mode
     * @param token Token aus den PKey-Feldern
     * @return gefülltes Data Item
     */
    public static B3DataGroupItem createPKeyFromToken(String applid, String applmode, String token) {
        // A fresh group receives one new data item per primary-key field, in document order.
        B3DataGroupItem result = new B3DataGroupItem();

        try {
            // alle Felder ermitteln, die auf "isPKey" gesetzt sind
            XPathExpression<Element> xpath = XPathFactory.instance().compile(
                    "//feld[@isPKey='X']", Filters.element());
            List<Element> resultList = xpath.evaluate(XML.getAnlTabDocument(applid, applmode));
            // Token zerlegen
            for (Element element : resultList) {
                // Data Item aus der Feldbeschreibung erzeugen
                AnlTabField atf = new AnlTabField(element);
                B2DataElementItem item = atf.getDataItem();
                // Each field takes the next extLen characters and the rest is kept for the
                // following field. Example: with field lengths 3 and 5, the token "001ABCDE" gives
                // "001" and "ABCDE". A token that is too short makes substring throw, which ends
                // up in the catch below. Leftover characters are ignored.
                item.fromExternalString(token.substring(0, item.extLen()));
                token = token.substring(item.extLen());
                result.registerItem(item);
            }
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
            throw new RuntimeException(e);
        }

        return result;
    }

    /**
     * Liefert den Wert (Attribut oder Elementtext) aus searchString2 relativ zum eindeutigen Treffer von searchString1.
     */
    public static String getValueFromDocument(String applid, String applmode, String searchString1, String searchString2) {
        // Uses strict mode, in which a missing second match raises an exception instead of
        // returning null.
        return getValueFromDocument(applid, applmode, searchString1, searchString2, true);
    }

    /**
     * Liefert den Wert (Attribut oder Elementtext) aus searchString2 relativ zum eindeutigen Treffer von searchString1.
     */
    public static String getValueFromDocument(String applid, String applmode, String searchString1, String searchString2, boolean strict) {
        try {
            // searchString1 is an absolute query and goes through the cached result list. It must
            // select exactly one element.
            List<Element> resultList = getResultList(applid, applmode, searchString1);
            // No match returns null, whatever the strict flag says.
            if (resultList.size() == 0)
                return null;

            // This exception is thrown inside the try, so the catch below logs it and wraps it in
            // a second RuntimeException.
            if (resultList.size() != 1)
                throw new RuntimeException("getValueFromDocument: Suchkriterium " + searchString1 + " erzeugt kein eindeutiges Ergebnis.");

            Element searchElement = resultList.get(0);

            // searchString2 is compiled without a filter and evaluated relative to the single
            // match. It can therefore select either an attribute, such as "@name", or a child
            // element, such as "definition/len".
            XPathExpression<Object> xpath = XPathFactory.instance().compile(searchString2);
            Object result = xpath.evaluateFirst(searchElement);
            // In strict mode a null result falls through to the type checks and ends in the "must
            // be Attribute or Element" exception.
            if (result == null && !strict) return null;

            if (result instanceof Attribute)
                return ((Attribute) result).getValue();

            if (!(result instanceof Element))
                throw new RuntimeException("getValueFromDocument: Ergebnis muss ein Attribute oder Element sein.");

            // JDOM's normalized text trims the value and collapses internal whitespace runs to
            // single spaces.
            return ((Element) result).getTextNormalize();

        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Registriert Elemente aus der Anlagentabellen-XML in der Datenstruktur
     *
     * @param grp      Zielobjekt fuer die Registrierung
     * @param withPKey true, wenn die PKey Elemente registriert werden sollen
     * @param withSKey true, wenn die SKey Elemente registriert werden sollen
     * @param withData true, wenn die Daten Elemente registriert werden sollen
     */
    public static void registerItemsFromResource(String applid, String applmode, B3DataGroupItem grp, boolean withPKey, boolean withSKey, boolean withData) {
        registerItemsFromResource(applid, applmode, grp, withPKey, withSKey, withData, false);
    }

    /**
     * Registriert Elemente aus der Anlagentabellen-XML in der Datenstruktur
     *
     * @param grp      Zielobjekt fuer die Registrierung
     * @param withPKey true, wenn die PKey Elemente registriert werden sollen
     * @param withSKey true, wenn die SKey Elemente registriert werden sollen
     * @param withData true, wenn die Daten Elemente registriert werden sollen
     * @param withQueryFields true, wenn Anlagentabellenfelder, die zur Anzeige im Ergebnis vorgesehen sind, registriert werden sollen
     */
    public static void registerItemsFromResource(String applid, String applmode, B3DataGroupItem grp, boolean withPKey, boolean withSKey, boolean withData, boolean withQueryFields) {
        // Suchkriterium bilden: pkey, skey oder alle Felder - wie gewuenscht
        StringBuffer sb = new StringBuffer();
        // Builds an XPath union with one part per flag, each part followed by " | ". Example: with
        // withPKey and withData set, this gives "//feld[@isPKey='X'] | //feld[@isData='X'] | ".
        if (withPKey) {
            sb.append("//feld[@isPKey='X'] | ");
        }
        if (withSKey) {
            sb.append("//feld[@isSKey='X'] | ");
        }
        if (withData) {
            sb.append("//feld[@isData='X'] | ");
        }
        if (withQueryFields) {
            sb.append("//feld[@isQueryDisplay='X'] | ");
        }
        String s = sb.toString();
        // Cutting the last two characters removes the trailing "| " and leaves a harmless trailing
        // space. At least one flag must be true: with all flags false the string is empty, and
        // substring throws here, before the try.
        s = s.substring(0, s.length() - 2);

        try {
            // An XPath union is a node set in document order, so a feld that carries several of
            // the requested flags is registered only once.
            List<Element> resultList = getResultList(applid, applmode, s);
            for (Element element : resultList) {
                AnlTabField atf = new AnlTabField(element);
                // Each matching element is turned into a new data item through AnlTabField and
                // registered in document order.
                grp.registerItem(atf.getDataItem());
            }
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Erzeugt ein Mapping von ATF-Namen zu Web Service Namen
     */
    public static Map<String,String> getFN2WSMapping (String applid, String applmode) {
        // Maps each feld's name attribute to its wsfieldname text. Fields with empty text are left
        // out, and if names repeat, the later feld wins.
        Map<String, String> result = new HashMap<>();
        List<Element> resultList = getResultList(applid, applmode, "//feld/wsfieldname");
        for (Element e : resultList) {
            // getValue concatenates all descendant text, and only non-empty values are kept.
            if (!e.getValue().isEmpty()) {
                result.put(e.getParentElement().getAttributeValue("name"), e.getValue());
            }
        }
        return result;
    }

    /**
     * Erzeugt ein Mapping von DB-Feldnamen zu ATF-Namen
     */
    public static Map<String,String> getATF2FNMapping (String applid, String applmode) {
        // This map runs the other way round from getFN2WSMapping: the key is the database field
        // name and the value is the feld name. If database names repeat, the later feld wins.
        Map<String, String> result = new HashMap<>();
        List<Element> resultList = getResultList(applid, applmode, "//feld/dbfieldname");
        for (Element e : resultList) {
            // A feld with an empty dbfieldname has no database column here and is skipped.
            if (!e.getValue().isEmpty()) {
                result.put(e.getValue(), e.getParentElement().getAttributeValue("name"));
            }
        }
        return result;
    }

    /**
     * Registriert das Feld mit dem angegebenen ATF-Namen in der Datenstruktur.
     */
    public static void registerItemsFromResource(String applid, String applmode, B3DataGroupItem grp, String atfName) {
        try {
            // Registers every feld whose name attribute equals atfName; with no match nothing is
            // registered. The result list is cached under the fully assembled query string.
            List<Element> resultList = getResultList(applid, applmode, "//feld[@name='" + atfName + "']");
            for (Element element : resultList) {
                AnlTabField atf = new AnlTabField(element);
                grp.registerItem(atf.getDataItem());
            }
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Uebertraegt die Werte aus der Datenstruktur in die Anlagentabellenfelder.
     */
    public static Map<String, AnlTabField> mapAnlDta2Atf(B3DataGroupItem grp, Map<String, AnlTabField> atfList) {
        // Tabelle vollstaendig durchlaufen
        for (AnlTabField atf : atfList.values()) {
            // nur Felder, die nicht mit Z beginnen
            if (!atf.getName().startsWith("Z")) {
                // zugehoeriges Data Item holen
                B2DataElementItem item = (B2DataElementItem)grp.getItemByFieldName(atf.getDataItem().getFieldName());
                // The item is looked up by the database field name of the table field's own data
                // item, not by the table field name. Fields whose name starts with "Z" are skipped
                // by the check above.
                if (item != null)
                    atf.getDataItem().copyFrom(item);
            }
        }

        // The same map instance is returned, and its data items have been updated in place.
        return atfList;
    }

    /**
     * Uebertraegt die Werte aus den Anlagentabellenfeldern in die Datenstruktur.
     */
    public static void mapAtf2AnlDta(Map<String, AnlTabField> atfList, B3DataGroupItem grp) {
        // Tabelle vollstaendig durchlaufen
        for (AnlTabField atf : atfList.values()) {
            // zulaessig?
            if (atf == null)
                continue;
            // Null table fields and fields without a data item are skipped, so partially built
            // maps can be passed in.
            B2DataItem atfItem = atf.getDataItem();
            if (atfItem == null)
                continue;
            // zugehoeriges Data Item holen
            String dbFieldName = atfItem.getFieldName();
            // The lookup uses the field name of the table field's data item. Fields that grp lacks
            // are ignored, so grp may hold only a subset of the table.
            B2DataElementItem item = (B2DataElementItem)grp.getItemByFieldName(dbFieldName);
            if (item != null)   // Muss hier nicht gefunden werden!
                item.copyFrom(atf.getDataItem());
        }
    }

    /**
     * Bildet aus den Parametern eine Query Request Message.
     */
    public static B3MessageQryRequest createQryReq(String applid, String applmode, String props) {
        // The message shape comes from MessageFactory. The sKey container must be a
        // DtaReqContainer, otherwise the cast throws.
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlReq);

        // obligatorische Parameter
        ((DtaReqContainer) req.sKey).configParams.setContent(props);

        // sKey Items
        registerItemsFromResource(applid, applmode, req.sKey, false, true, false);

        // The request now holds the config parameters plus one item per secondary-key field.
        return req;
    }

    /**
     * Bildet aus den Parametern einen Query Response.
     */
    public static B3MessageQryResponse createQryResp(String applid, String applmode) {
        return createQryResp(applid, applmode, false);
    }

    /**
     * Bildet aus den Parametern einen Query Response.
     */
    public static B3MessageQryResponse createQryResp(String applid, String applmode, boolean withData) {
        // The number of rows is fixed by the factory-built response. Every row receives the same
        // set of items.
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlResp);

        // pKey Items bilden
        for (int i = 0; i < resp.zeile.length; i++)
            registerItemsFromResource(applid, applmode, resp.getZeile(i), true, false, withData, true);

        // Each row holds the primary-key fields and the query display fields, plus the data fields
        // when withData is set.
        return resp;
    }

    /**
     * Erweitert den Query Response um ein Feld.
     */
    public static void addToQryResp(B3MessageQryResponse resp, String applid, String applmode, String atfFieldName) throws Exception {
        // Adds the named field to every row that createQryResp already prepared. The throws clause
        // is declared, but failures arrive wrapped in RuntimeException.
        for (int i = 0; i < resp.zeile.length; i++) {
            registerItemsFromResource(applid, applmode, resp.getZeile(i), atfFieldName);
        }
    }

    /**
     * Bildet aus den Parametern eine Put Request Message.
     */
    public static B3MessagePutRequest createPutReq(String applid, String applmode, String props) {
        // Only row 0 of the key part and of the data part is prepared. Its key container must be a
        // DtaReqContainer.
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlReq);

        // obligatorische Parameter
        ((DtaReqContainer) req.getPKeyZeile(0)).configParams.setContent(props);

        // pKey Items bilden
        registerItemsFromResource(applid, applmode, req.getPKeyZeile(0), true, false, false);

        // Data Items bilden
        registerItemsFromResource(applid, applmode, req.getDataZeile(0), false, false, true);

        // Primary-key fields and data fields are kept in separate containers of the same request.
        return req;
    }

    /**
     * Bildet aus den Parametern eine Put Response Message.
     */
    public static B3MessagePutResponse createPutResp(String applid, String applmode) {
        // Unlike the request, the response holds the primary-key fields and the data fields
        // together in one container.
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlResp);

        // Data Items bilden
        registerItemsFromResource(applid, applmode, resp.data, true, false, true);

        // Fields flagged for both keys and data appear once, because the union query removes
        // duplicates.
        return resp;
    }

    /**
     * Bildet aus den Parametern eine Get Request Message.
     */
    public static B3MessageGetRequest createGetReq(String applid, String applmode, String props) {
        // The get request carries only the config parameters and the primary-key fields needed to
        // address one record.
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getAnlReq);

        // obligatorische Parameter
        ((DtaReqContainer) req.pKey).configParams.setContent(props);

        // pKey Items bilden
        registerItemsFromResource(applid, applmode, req.pKey, true, false, false);

        // The pKey container must be a DtaReqContainer, otherwise the cast above throws.
        return req;
    }

    /**
     * Bildet aus den Parametern einen Get Response, der die Datenfelder der Anlagentabelle enthaelt.
     */
    public static B3MessageGetResponse createGetResp(String applid, String applmode) {
        // Primary-key fields are added only when applid starts with the lowercase prefix "sap".
        // The check is case sensitive.
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getAnlResp);

        // bei SAP werden zusaetzlich die PKey Felder registriert
        registerItemsFromResource(applid, applmode, resp.data, applid.startsWith("sap"), false, true);

        return resp;
    }

    /**
     * Erzeugt ein DtaAnlTabField aus der XML
     */
    public static DtaAnlTabField createDtaAnlTabFieldFromXml(DtaAnlTabPKey pKey, Element element) {
        // Copies one feld element into a new DtaAnlTabField whose key is the given table key plus
        // the field name. The element must have a definition child, because defElement is used
        // without a null check.
        DtaAnlTabField dtaAtf = new DtaAnlTabField();
        dtaAtf.pKey.tabKey.copyFrom(pKey);
        dtaAtf.pKey.fieldName.fromExternalString(element.getAttributeValue("name"));
        dtaAtf.data.bezeichnung.fromExternalString(element.getChildText("bezeichnung"));

        // A missing modus child falls back to "A".
        String s = element.getChildText("modus");
        if (s != null)
            dtaAtf.data.modus.fromExternalString(s);
        else
            dtaAtf.data.modus.fromExternalString("A");

        Element defElement = element.getChild("definition");
        dtaAtf.data.datatyp.fromExternalString(defElement.getChildText("datatyp"));

        // A missing kategorie child falls back to "Manuell".
        s = defElement.getChildText("kategorie");
        if (s != null)
            dtaAtf.data.kategorie.fromExternalString(s);
        else
            dtaAtf.data.kategorie.fromExternalString("Manuell");

        // Optional texts such as formel and werte are set only when present, leaving the new
        // item's default otherwise.
        s = defElement.getChildText("formel");
        if (s != null)
            dtaAtf.data.formel.fromExternalString(s);

        s = defElement.getChildText("werte");
        if (s != null)
            dtaAtf.data.werte.fromExternalString(s);

        // len and scale must be plain integers. Integer.valueOf throws NumberFormatException
        // otherwise, and nothing in this method catches it.
        s = defElement.getChildText("len");
        if (s != null)
            dtaAtf.data.len.setContent(Integer.valueOf(s));

        s = defElement.getChildText("scale");
        if (s != null)
            dtaAtf.data.scale.setContent(Integer.valueOf(s));

        s = defElement.getChildText("dateformat");
        if (s != null)
            dtaAtf.data.dateformat.fromExternalString(s);

        // Each yes/no option is true only for the exact text "X". An absent child means false for
        // this option and the next two.
        s = defElement.getChildText("withthousandseparator");
        if (s != null)
            dtaAtf.data.withthousandseparator.setContent(s.equals("X"));
        else
            dtaAtf.data.withthousandseparator.setFalse();

        s = defElement.getChildText("withleadingzeroes");
        if (s != null)
            dtaAtf.data.withleadingzeroes.setContent(s.equals("X"));
        else
            dtaAtf.data.withleadingzeroes.setFalse();

        s = defElement.getChildText("blankwhenzeroes");
        if (s != null)
            dtaAtf.data.blankwhenzeroes.setContent(s.equals("X"));
        else
            dtaAtf.data.blankwhenzeroes.setFalse();

        // withsign is the one option that defaults to true when the child is absent. Present text
        // other than "X" still gives false.
        s = defElement.getChildText("withsign");
        if (s != null)
            dtaAtf.data.withsign.setContent(s.equals("X"));
        else
            dtaAtf.data.withsign.setTrue();

        // keyformat, fillchar and alignment are copied only when present.
        s = defElement.getChildText("keyformat");
        if (s != null)
            dtaAtf.data.keyformat.fromExternalString(s);

        s = defElement.getChildText("fillchar");
        if (s != null)
            dtaAtf.data.fillchar.fromExternalString(s);

        s = defElement.getChildText("alignment");
        if (s != null)
            dtaAtf.data.alignment.fromExternalString(s);
        // The result holds the key and the definition values. The flag attributes of the feld,
        // such as isPKey, are not read here.
        return dtaAtf;
    }

    /**
     * Erzeugt ein AnlTabFeldDef aus der XML
     */
    public static AnlTabFeldDef createAnlTabFeldDefFromXml(AnlTab anlTab, Element element) {
        // The mandant, buckr and tabname key parts come from anlTab. Only the field name is taken
        // from the element.
        AnlTabFeldDef result = new AnlTabFeldDef();
        result.setMandant(anlTab.getMandant());
        result.setBuckr(anlTab.getBuckr());
        result.setTabname(anlTab.getTabname());
        result.setFieldname(element.getAttributeValue("name"));

        // Only feld elements get a full definition. Any other element yields an object with just
        // the key fields set.
        if (element.getName().equals("feld")) {
            result.setBezeichnung(element.getChildText("bezeichnung"));

            // Defaults when a child is absent: modus "A", kategorie "Manuell", fillchar a single
            // blank.
            result.setModus(Optional.ofNullable(element.getChildText("modus")).orElse("A"));

            Element defElement = element.getChild("definition");
            result.setDatatyp(defElement.getChildText("datatyp"));
            String s = defElement.getChildText("len");
            // Scale is read only when len is present, and defaults to 0 then. Without len, neither
            // value is set.
            if (s != null) {
                result.setLen(Integer.valueOf(s));
                result.setScale(Integer.valueOf(Optional.ofNullable(defElement.getChildText("scale")).orElse("0")));
            }

            result.setKategorie(Optional.ofNullable(defElement.getChildText("kategorie")).orElse("Manuell"));
            result.setFormel(defElement.getChildText("formel"));
            result.setWerte(defElement.getChildText("werte"));
            // Unlike createDtaAnlTabFieldFromXml, every flag here, withsign included, is true only
            // for the exact text "X" and false when absent.
            result.setWiththousandseparator("X".equals(defElement.getChildText("withthousandseparator")));
            result.setWithleadingzeroes("X".equals(defElement.getChildText("withleadingzeroes")));
            result.setBlankwhenzeroes("X".equals(defElement.getChildText("blankwhenzeroes")));
            result.setWithsign("X".equals(defElement.getChildText("withsign")));
            result.setKeyformat(defElement.getChildText("keyformat"));
            result.setFillchar(Optional.ofNullable(defElement.getChildText("fillchar")).orElse(" "));
            result.setAlignment(defElement.getChildText("alignment"));
            result.setDateformat(defElement.getChildText("dateformat"));

            // These flags come from attributes of the feld element itself, not from the definition
            // child.
            result.setIspkey("X".equals(element.getAttributeValue("isPKey")));
            result.setIsadditiv("X".equals(element.getAttributeValue("isadditiv")));
            result.setIsquerydisplay("X".equals(element.getAttributeValue("isQueryDisplay")));
            result.setOnlyadmin("X".equals(element.getAttributeValue("onlyadmin")));
            result.setIsmodeprotected("X".equals(element.getAttributeValue("ismodeprotected")));
            result.setIsquelleprotected("X".equals(element.getAttributeValue("isquelleprotected")));

            // All four visibility modes are reset to null first. The visibility element, when
            // present, then overrides only the attributes it actually carries.
            result.setIspredefined(true);
            result.setModuspkeyzuord(null);
            result.setModuspkeyinv(null);
            result.setModuspkeyanl(null);
            result.setModusskey(null);

            result.setDbfieldname(element.getChildText("dbfieldname"));

            Element visElement = element.getChild("visibility");
            if (visElement != null) {
                String m = visElement.getAttributeValue("skey");
                if (m != null)
                    result.setModusskey(m);
                m = visElement.getAttributeValue("pkeyZuord");
                if (m != null)
                    result.setModuspkeyzuord(m);
                m = visElement.getAttributeValue("pkeyInv");
                if (m != null)
                    result.setModuspkeyinv(m);
                m = visElement.getAttributeValue("pkeyAnl");
                if (m != null)
                    result.setModuspkeyanl(m);
            }

        }
        return result;
    }

    /**
     * Create list of formats for the given element
     */
    private static List<AnlTabFormat> createAnlTabFormatListFromXml(AnlTab anlTab, Element element) {
        // Walks only the direct children of element. Recursion turns nested format elements into a
        // tree, so a feld inside head1 becomes a child of the head1 format.
        List<AnlTabFormat> result = new ArrayList<>();

        element.getChildren().forEach(e -> {
            String format = e.getName();
            // Children whose name is not in VALID_FORMAT are dropped together with their whole
            // subtree.
            if (("|" + VALID_FORMAT + "|").contains("|" + format + "|")) {
                AnlTabFormat anlTabFormat = new AnlTabFormat();
                anlTabFormat.setMandant(anlTab.getMandant());
                anlTabFormat.setBuckr(anlTab.getBuckr());
                anlTabFormat.setTabname(anlTab.getTabname());
                // name and text are optional attributes and stay null when absent.
                anlTabFormat.setFieldname(e.getAttributeValue("name"));

                anlTabFormat.setText(e.getAttributeValue("text"));
                anlTabFormat.setFormat(format);

                // recursively scan this subtree too
                anlTabFormat.getChildren().addAll(createAnlTabFormatListFromXml(anlTab, e));
                // Formats are added in document order, after their own subtree has been built.
                result.add(anlTabFormat);
            }
        });

        return result;
    }

    /**
     * Create list of formats for the given anltab
     */
    public static List<AnlTabFormat> createAnlTabFormatListFromXml(AnlTab anlTab) {
        // An empty list is returned when no document exists for the table's applid and mode.
        List<AnlTabFormat> result = new ArrayList<>();
        // applmode is converted with toString, so the cache key uses its string form.
        Document doc = XML.getAnlTabDocument(anlTab.getApplid(), anlTab.getApplmode().toString());
        if (doc != null) {
            // Starting at the root element means that top-level format elements become the roots
            // of the returned tree.
            return createAnlTabFormatListFromXml(anlTab, doc.getRootElement());
        }
        return result;
    }

    /**
     * These caches are static and shared by every caller in the process. Their keys are applid and
     * applmode concatenated, with the query or field name appended where there is one. Entries are
     * never evicted; only clearCaches removes them.
     */
    private static Map<String, Document> documentCache = new HashMap<>();
    private static Map<String, Element> elementCache = new HashMap<>();
    private static Map<String, List<Element>> resultListCache = new HashMap<>();
    private static Map<String, Map<String, Element>> resultMapCache = new HashMap<>();

    /**
     * Afterwards the next call reloads the documents and re-runs every query. This is needed, for
     * example, after the anlexp parameter changes, because the cache key uses the requested
     * applmode and not the resolved file name.
     */
    public static void clearCaches() {
        documentCache.clear();
        elementCache.clear();
        resultListCache.clear();
        resultMapCache.clear();
    }

    /**
     * Liefert das XML-Dokument der Anlagentabelle (gecacht), auf dem Client vom Server, sonst aus den Ressourcen.
     */
    public static Document getAnlTabDocument(String applid, String applmode) {
        Document doc = null;

        // containsKey is used instead of a null check, so a null stored for a missing document is
        // reused and the file is not fetched again.
        if (documentCache.containsKey(applid + applmode)) {
            doc = documentCache.get(applid + applmode);
        } else {
            // A blank applid or applmode yields a null document, and that null is cached too.
            if (applid.trim().length() != 0 && applmode.trim().length() != 0) {
                SAXBuilder builder = new SAXBuilder();
                InputStream is = null;
                String realApplMode = applmode;
                // For Dialog mode with anlexp set, the file name changes. Example: applid " abc "
                // and mode "Dialog" give "/anlbu/abc/dialog_anlexp.xml". applid is trimmed, and
                // only the mode part is lowercased.
                if (applmode.equals("Dialog") && B2Parameter.getInstance().get("anlexp", "false").equalsIgnoreCase("true"))
                    realApplMode += "_anlexp";

                // On a client the file is fetched through the server connection. Otherwise it is
                // read from the classpath, as seen below.
                if (B2Parameter.getInstance().get("ISCLIENT", "false").equalsIgnoreCase("true")) {
                    // XML via Server holen
                    DialogController dc = DialogController.getInstance();

                    // Datei stueckweise per Request holen
                    B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getFileReq);
                    B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getFileResp);
                    DtaFileRequest fileReq = (DtaFileRequest) req.pKey;
                    DtaFileResponse fileResp = (DtaFileResponse) resp.data;

                    fileReq.fileName.fromExternalString("/anlbu/" + applid.trim() + "/" + realApplMode.trim().toLowerCase() + ".xml");
                    // rc 0 means the first chunk arrived, and rc 1 is only logged, leaving no
                    // stream and therefore a null document. Any other rc throws; this happens
                    // outside the try below, so it propagates unwrapped.
                    int rc = dc.con.anfragen3("FILEGET", "GET", req, resp);
                    if (rc == 0) {
                        int pos = 0;
                        // The total size sent in the first reply sets the buffer size.
                        // fileResp.pos is the position reached after the current chunk.
                        int size = Integer.valueOf(fileResp.size.toString().trim());
                        B2ByteBuffer content = new B2ByteBuffer(size);

                        // more parts?
                        while (rc == 0 && (pos < size)) {
                            // Each reply's chunk is appended before checking whether the end has
                            // been reached.
                            content.add(fileResp.data.myContent);
                            pos = Integer.valueOf(fileResp.pos.toString().trim());
                            if (pos == size)
                                break;
                            // Echoing pos and size back asks for the next chunk. Example: a first
                            // reply with pos 4096 of size 10000 leads to a request from 4096, and
                            // the loop stops once a reply reports pos 10000.
                            fileReq.pos.copyFrom(fileResp.pos);
                            fileReq.size.copyFrom(fileResp.size);
                            // A non-zero rc on a follow-up request ends the loop, and the bytes
                            // received so far are parsed.
                            rc = dc.con.anfragen3("FILEGET", "GET", req, resp);

                        }

                        is = new ByteArrayInputStream(content.buf);
                    } else if (rc == 1) {
                        // rc 1 is treated as a non-fatal outcome: the connection's message is only
                        // logged.
                        B2Protocol.getInstance().info(dc.con.getMessage());
                    } else {
                        throw new RuntimeException(dc.con.getMessage());
                    }

                } else {
                    is = Methods.class.getResourceAsStream("/anlbu/" + applid.trim() + "/" + realApplMode.trim().toLowerCase() + ".xml");
                }
                if (is != null) {
                    // try-with-resources closes the stream after parsing, and parse errors are
                    // rethrown unchecked.
                    try (InputStream in = is) {
                        doc = builder.build(in);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            // The result is cached even when it is null. The key is applid plus the requested
            // applmode.
            documentCache.put(applid + applmode, doc);
        }

        return doc;
    }

    /**
     * Findet die Elemente, die der Query entsprechen.
     */

    public static List<Element> getResultList(String applid, String applmode, String searchString) {
        // Results are cached per applid, applmode and query string. The returned list is the
        // cached instance itself, shared with every later caller of the same query, so callers
        // must not modify it.
        List<Element> list = resultListCache.get(applid + applmode + searchString);

        if (list == null) {
            Document doc = getAnlTabDocument(applid, applmode);
            // Without a document the result stays null. The null put into the cache reads back as
            // a miss, so the query step runs again on the next call, although the document lookup
            // itself is cached.
            if (doc != null)
                try {
                    // The element filter discards any attribute or text nodes the expression
                    // selects, so only elements are returned.
                    XPathExpression<Element> xpath = XPathFactory.instance().compile(searchString, Filters.element());
                    list = xpath.evaluate(doc);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            resultListCache.put(applid + applmode + searchString, list);
        }

        return list;
    }

    /**
     * die Elemente als Map, wobei der Key der Name ist
     */
    public static Map<String, Element> getResultMap(String applid, String applmode, String searchString) {
        // Builds a map from each element's name attribute to the element. Duplicate names keep the
        // last element in document order, and elements without a name are stored under a null key.
        Map<String, Element> m = resultMapCache.get(applid + applmode + searchString);

        if (m == null) {
            m = new HashMap<>();

            // The list comes from the shared result list cache. A null list, which means no
            // document, gives an empty map.
            List<Element> list = getResultList(applid, applmode, searchString);
            if (list != null)
                for (Element element : list) {
                    m.put(element.getAttributeValue("name"), element);
                }

            resultListCache.put(applid + applmode + searchString, list);
        }

        return m;
    }

    /**
     * Liefert das Element des Feldes aus dem Tabellenschema.
     */
    public static Element getElement(String applid, String applmode, String fieldName) {
        // The cache key uses fieldName as given, while the query below uses it trimmed. Names that
        // differ only in surrounding spaces therefore get separate cache entries.
        Element element = elementCache.get(applid + applmode + fieldName);

        if (element == null) {
            Document doc = getAnlTabDocument(applid, applmode);
            if (doc != null) {
                try {
                    // Feldname als XPath-Variable, damit Sonderzeichen die Abfrage nicht veraendern
                    XPathExpression<Element> xpath = XPathFactory.instance().compile("//feld[@name=$fieldName]", Filters.element(),
                            Collections.<String, Object>singletonMap("fieldName", fieldName.trim()));
                    // evaluateFirst returns the first matching feld in document order, or null
                    // when there is none.
                    element = xpath.evaluateFirst(doc);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                // Entries are stored only when a document exists. A cached null reads back as a
                // miss, so an unknown field is queried again on every call.
                elementCache.put(applid + applmode + fieldName, element);
            }
        }

        // null means that either no document exists or no feld has that name.
        return element;
    }
}
