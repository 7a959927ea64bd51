package de.ixnovo.Kai;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.client.barcodes.BarcodeLayout;
import de.ixnovo.Kai.client.barcodes.DruckerTyp;
import de.ixnovo.Kai.client.etiketten.CtrlEti;
import de.ixnovo.Kai.data.DtaAbiStammData;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiLayPKey;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaEtiTypPKey;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemData;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGangChkSum;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaHisDetailData;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.AbiGang;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Ergebnisliste;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.Hisdetail;
import de.ixnovo.Kai.pojo.InstanceInfo;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.pojo.Raumliste;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Zaehlliste;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;

import jakarta.xml.bind.DatatypeConverter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Only static members are declared here, so every method works solely on its arguments, the
 * database handle it is given and the static maps and constants below.
 */
public class Methods {

    /**
     * Maps the '@' field variables to their display labels; because it is a LinkedHashMap,
     * iterating it, for example through getKeyArray or getDataArray, yields the entries in exactly
     * the order they are put in below.
     */
    public static final Map<String,String> fieldNameMappings = new LinkedHashMap<>();
    static {
        fieldNameMappings.put("@BUCKR","Buchungskreis");
        fieldNameMappings.put("@INVNUM","Inventar-Nr.");
        fieldNameMappings.put("@FREMDSL","Fremdschlüssel");
        fieldNameMappings.put("@BEZ","Bezeichnung");
        fieldNameMappings.put("@BES", "Beschreibung");
        fieldNameMappings.put("@MENGE", "Menge");
        fieldNameMappings.put("@EINHEIT","Einheit");
        fieldNameMappings.put("@STANDORT1","Standort1");
        fieldNameMappings.put("@STANDORT2","Standort2");
        fieldNameMappings.put("@STANDORT3","Standort3");
        fieldNameMappings.put("@TYP","Typ");
        fieldNameMappings.put("@UTYP","Untertyp");
        fieldNameMappings.put("@ORGEINH","Org.-Einheit");
        fieldNameMappings.put("@UEINH","U.-Einheit");
        fieldNameMappings.put("@STATUS","Status");
        fieldNameMappings.put("@ZUDAT","Zugangsdatum");
        fieldNameMappings.put("@ABDAT","Abgangsdatum");
        fieldNameMappings.put("@ABGRUND","Grund für Abgang");
        fieldNameMappings.put("@VORLAGE","Inventarmuster");
        fieldNameMappings.put("@APPLID","Anlagenbuchhaltung");
        fieldNameMappings.put("@ANLKEY","Anlagenschlüssel");
        fieldNameMappings.put("@NZUO","nicht zuordnen");
        fieldNameMappings.put("@ISKOPPEL","Koppelnummer");
        fieldNameMappings.put("@INVENTUR","Inventur");
        fieldNameMappings.put("@LIDAT","Datum letzte Inventur");
        fieldNameMappings.put("@ERDAT","Datum Erfassung");
        fieldNameMappings.put("@STDAT","Datum letzte Statusänderung");
        fieldNameMappings.put("@STUID","Benutzer letzte Statusänderung");
    }

    /**
     * Maps upper-case history column names to display labels, again kept in insertion order; the
     * keys are the same column names used as keys in hisFieldNameMappings2.
     */
    public static final Map<String,String> hisFieldNameMappings = new LinkedHashMap<>();
    static {
        hisFieldNameMappings.put("HAUSHALT","Buchungskreis");
        hisFieldNameMappings.put("NUMMER","Inventar-Nr.");
        hisFieldNameMappings.put("TYP","Typ");
        hisFieldNameMappings.put("ORGANISATION","Org.-Einheit");
        hisFieldNameMappings.put("STANDORT","Standort");
        hisFieldNameMappings.put("INVMUSTER","Vorlage");
        hisFieldNameMappings.put("BEZEICHNUNG","Bezeichnung");
        hisFieldNameMappings.put("BESCHREIBUNG","Beschreibung");
        hisFieldNameMappings.put("KZABGANG","Status");
        hisFieldNameMappings.put("DATUMZUGANG","Zugangsdatum");
        hisFieldNameMappings.put("DATUMABGANG","Abgangsdatum");
        hisFieldNameMappings.put("MENGE","Menge");
        hisFieldNameMappings.put("EINHEIT","Mengeneinheit");
        hisFieldNameMappings.put("ANLKEY","Anlagenschlüssel");
        hisFieldNameMappings.put("NOAANLBU","nicht zuordnen");
        hisFieldNameMappings.put("ISKOPPELNUMMER","Koppelnummer");
        hisFieldNameMappings.put("GRUNDABGANG","Grund für Abgang");
        hisFieldNameMappings.put("ABINUMMER","Inventur");
        hisFieldNameMappings.put("ZAEHLBEMERKUNG1","Inventur-Bemerkung 1");
        hisFieldNameMappings.put("ZAEHLBEMERKUNG2","Inventur-Bemerkung 2");
        hisFieldNameMappings.put("NACHBEMERKUNG","Bemerkung Nachbearbeitung");
        hisFieldNameMappings.put("FREMDSCHLUESSEL","Fremdschlüssel");
        hisFieldNameMappings.put("DATUMLETZTEINVENT","Datum letzte Inventur");
        hisFieldNameMappings.put("DATUMSTATUSAEND","Datum letzte Statusänderung");
        hisFieldNameMappings.put("USERIDSTATUSAEN","Benutzer letzte Statusänderung");
    }

    /**
     * Maps the same history column names to '@' variables of fieldNameMappings; columns that stand
     * for several variables list them joined with '|', so STANDORT expands to the three location
     * variables in order.
     */
    public static final Map<String,String> hisFieldNameMappings2 = new LinkedHashMap<>();
    static {
        hisFieldNameMappings2.put("HAUSHALT","@BUCKR");
        hisFieldNameMappings2.put("NUMMER","@INVNUM");
        hisFieldNameMappings2.put("TYP","@TYP|@UTYP");
        hisFieldNameMappings2.put("ORGANISATION","@ORGEINH|@UEINH");
        hisFieldNameMappings2.put("STANDORT","@STANDORT1|@STANDORT2|@STANDORT3");
        hisFieldNameMappings2.put("INVMUSTER","@VORLAGE");
        hisFieldNameMappings2.put("BEZEICHNUNG","@BEZ");
        hisFieldNameMappings2.put("BESCHREIBUNG","@BES");
        hisFieldNameMappings2.put("KZABGANG","Status");
        hisFieldNameMappings2.put("DATUMZUGANG","@ZUDAT");
        hisFieldNameMappings2.put("DATUMABGANG","@ABDAT");
        hisFieldNameMappings2.put("MENGE","@MENGE");
        hisFieldNameMappings2.put("EINHEIT","@EINHEIT");
        hisFieldNameMappings2.put("ANLKEY","@ANLKEY");
        hisFieldNameMappings2.put("NOAANLBU","@NZUO");
        hisFieldNameMappings2.put("ISKOPPELNUMMER","@ISKOPPEL");
        hisFieldNameMappings2.put("GRUNDABGANG","@ABGRUND");
        hisFieldNameMappings2.put("ABINUMMER","@INVENTUR");
        hisFieldNameMappings2.put("FREMDSCHLUESSEL","@FREMDSL");
        hisFieldNameMappings2.put("DATUMLETZTEINVENT","@LIDAT");
        hisFieldNameMappings2.put("DATUMSTATUSAEND","@STDAT");
        hisFieldNameMappings2.put("USERIDSTATUSAEN","@STUID");
    }

    /**
     * Status letters and their labels in display order; inventarStatusInventur below is the same
     * list without the "L" entry.
     */
    public static final Map<String,String> inventarStatus = new LinkedHashMap<>();
    static {
        inventarStatus.put("A","Abgang");
        inventarStatus.put("U","ungeklärt");
        inventarStatus.put("L","löschen");
    }

    /**
     * Subset of inventarStatus offering only "A" and "U".
     */
    public static final Map<String,String> inventarStatusInventur = new LinkedHashMap<>();
    static {
        inventarStatusInventur.put("A","Abgang");
        inventarStatusInventur.put("U","ungeklärt");
    }

    /**
     * Public mutable flag, false until some caller sets it; no method in this class reads it.
     */
    public static boolean useXMLDialog = false;

    /**
     * Reads num into a key item of width len (null is read as empty), parses the item's text as a
     * long, adds one and loads the sum back, so the result carries the item's formatting. A text
     * that is not a plain number makes Long.valueOf throw NumberFormatException.
     */
    public static String createNextKeyNr(String num, int len) {
        B2DataElementKeyItem key = new B2DataElementKeyItem(len,'9','0',1,false,false);
        key.fromExternalString(num == null ? "" : num);
        long l = Long.valueOf(key.toString())+1;
        key.fromExternalString(""+l);
        return key.toString();
    }

    public static String calcCheckSum(String inventarNr) throws NumberFormatException {
        B2DataElementKeyItem key = new B2DataElementKeyItem(10,'9','0',1,true,false);
        // Drops the last character, which is taken to be the old check digit; an empty inventarNr
        // makes substring throw StringIndexOutOfBoundsException here, outside the try, so it is
        // not turned into a NumberFormatException.
        String s = inventarNr.substring(0,inventarNr.length()-1);
        try {
            // Appends a fresh modulo-11 digit computed over the remaining characters and formats
            // the result through the 10-character key item; any failure in loading it is rethrown
            // as NumberFormatException carrying the same message.
            key.fromExternalString(s+B2Utils.modulo11(s));
        } catch(Exception e) {
            throw new NumberFormatException(e.getMessage());
        }
        return key.toString();
    }

    /**
     * Pattern yyyyMMddHHmmssSSSS gives 4+2+2+2+2+2 digits plus the milliseconds padded to four
     * digits, so the result is always 18 characters long.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(Calendar.getInstance().getTime());
    }

    public static String formatDateString(String dateString, String inFormat, String outFormat) throws ParseException {
        // Null or blank input returns "" without parsing; otherwise the text is parsed with
        // inFormat and reprinted with outFormat, for example "yyyyMMdd" to "dd.MM.yyyy" reorders
        // the day, month and year parts. New SimpleDateFormat objects are made on each call, so
        // concurrent callers never share one.
        if (dateString != null && dateString.trim().length() > 0) {
            SimpleDateFormat sdfIn = new SimpleDateFormat(inFormat);
            SimpleDateFormat sdfOut = new SimpleDateFormat(outFormat);
            return sdfOut.format(sdfIn.parse(dateString));
        }
        return "";
    }

    /**
     * Enthält item1 gleichen Inhalt wie item2?
     * @param item1 als Vergleich
     * @param item2 zu Eins
     * @return true, wenn gleich; false, wenn item1 leer oder 0 ist, bei Exception oder unterschiedlichem Inhalt
     */
    public static boolean equals(B2DataElementItem item1, B2DataElementItem item2) {
        // Emptiness and zero checks run inside the try, so any exception they throw counts as "not
        // equal"; an empty or zero item1 is never equal to anything, not even to an equally empty
        // item2.
        try {
            if (item1.isContentEmpty()) return false;
            if (item1 instanceof B2DataElementNumericItem) {
                if (((B2DataElementNumericItem) item1).isContentZero()) return false;
            }
        }
        catch(Exception e) {
            return false;
        }
        // Comparison is on toString, so two items with the same value but different formatting
        // differ; a null item2 throws NullPointerException here because this line is outside the
        // try.
        if (item1.toString().equals(item2.toString())) return true;
        return false;
    }

    /**
     * Zerlegt Parameter aus den Kommandozeilen in HashMap.
     * "key=value" oder nur "value", dann Key = value, Value = "true"
     * @param args Kommandozeilen aus static main
     * @return HashMap
     */
    public static HashMap<String,String> argsToMap(String[] args) {
        // Keys repeated on the command line keep the last value, since each put overwrites.
        HashMap<String,String> result = new HashMap<>();
        for (int i=0; i<args.length; i++) {
            // split drops trailing empty strings, so "a=" yields one part and becomes a=true,
            // "port=80" becomes port=80, while "a=b=c" yields three parts and is silently ignored.
            String[] element = args[i].split("=");
            if (element.length == 1) result.put(element[0], "true");
            else if (element.length == 2) result.put(element[0], element[1]);
        }
        return result;
    }

    /**
     * Same as the two-argument form with a leading blank entry.
     */
    public static String[] getKeyArray(Map<String,?> m) {
        return getKeyArray(m, true);
    }
    /**
     * Returns the keys in map iteration order; with withFirstLeer the array starts with a
     * three-space entry, so key i of the map sits at index i+1, which leaves index 0 as a blank
     * choice.
     */
    public static String[] getKeyArray(Map<String,?> m, boolean withFirstLeer) {
        String[] keys = m.keySet().toArray(new String[0]);
        if (withFirstLeer) {
            String[] result = new String[m.size() + 1];
            result[0] = "   ";
            System.arraycopy(keys,0,result,1,keys.length);
            return result;
        }
        else return keys;
    }

    /**
     * Same as the two-argument form with a leading blank entry.
     */
    public static String[] getDataArray(Map<?,String> m) {
        return getDataArray(m,true);
    }
    /**
     * Values counterpart of getKeyArray: same order and the same optional three-space entry at
     * index 0.
     */
    public static String[] getDataArray(Map<?,String> m, boolean withFirstLeer) {
        String[] keys = m.values().toArray(new String[0]);
        if (withFirstLeer) {
            String[] result = new String[m.size()+1];
            result[0]="   ";
            System.arraycopy(keys,0,result,1,keys.length);
            return result;
        }
        else return keys;
    }

    /**
     * Returns the neighbour entry of key, or null when the map has fewer than two entries. For
     * sorted keys A, B, C: key B gives C, key C gives B, and a key that sorts before A gives the
     * second entry B.
     */
    public static <T extends B3DataGroupItem> T getNextSelection(Map<String,T> m, String key) {
        if (m.size() < 2) return null;
        // The casts to SortedMap are unchecked; they only need the map to be sorted by String
        // keys.
        if (m instanceof SortedMap) {
            SortedMap<String,? extends B3DataGroupItem> sm = ((SortedMap<String,T>)m).tailMap(key);
            // tailMap holds key and everything after it, so fewer than two entries means key is
            // the last one (or sorts after all keys); then the predecessor is taken from headMap,
            // which cannot be empty because the map has at least two entries.
            if (sm.size() < 2) {
                // letzter ist ausgewählt: nimm Vorgänger
                sm = ((SortedMap<String, T>)m).headMap(key);
                return m.get(sm.lastKey());
            } else {
                // Skips the first tail entry, which is key itself when present, and returns the
                // one after it; when key is absent the second key greater than key is returned.
                Iterator<String> it = sm.keySet().iterator();
                it.next();
                return m.get(it.next());
            }
        } else {
            // Unsorted maps are scanned in iteration order; the entry following key is returned,
            // and null results when key is absent or is the last entry.
            Iterator<String> it = m.keySet().iterator();
            while (it.hasNext()) {
                String nextKey = it.next();
                if (key.equals(nextKey) && it.hasNext()) {
                    return m.get(it.next());
                }
            }
        }
        return null;
    }

    /**
     * Wertet die Items von B2DataGroup rekursiv aus
     * @param m          Map Key=dbfieldname Value=DataElement
     * @param b          B2DataItem
     */
    public static <M> void getDataItems(Map<String,M> m, B2DataItem b) {
        // Walks groups recursively in field order and puts every leaf element with a non-null
        // database field name into m under that name; a later leaf with the same name overwrites
        // an earlier one.
        if (b instanceof B3DataGroupItem) {
            Iterator<?> it = ((B3DataGroupItem)b).fieldNameIterator();
            while (it.hasNext()) {
                getDataItems(m, ((B3DataGroupItem)b).getItemByFieldName((String)it.next()));
            }
        } else if (b instanceof B2DataElementItem be) {
            // The cast to M is unchecked and erased at run time, so a map declared with the wrong
            // value type fails only when an entry is read.
            if (be.getDbFieldName() != null) {
                m.put(be.getDbFieldName(),(M)b);
            }
        }
    }

    public static String[] split(final String data, final int countArrayElements, final int maxElementLen) {
        // Input longer than countArrayElements * maxElementLen is refused with a RuntimeException
        // before any slicing.
        if (data.length() > countArrayElements * maxElementLen) throw new RuntimeException("Methods.split: Input zu groß ("+data.length()+">"+countArrayElements * maxElementLen);
        String[] result = new String[countArrayElements];
        Arrays.fill(result,"");
        int idx = 0;
        // Cuts consecutive slices of maxElementLen characters; unused slots keep "" from
        // Arrays.fill. Example: "ABCDEFG" with 3 slots of 3 gives "ABC", "DEF", "G".
        for (int start = 0, len = data.length(); start < len && idx < countArrayElements;) {
            int end = Math.min(data.length(),start+maxElementLen);
            result[idx++] = data.substring(start,end);
            start=end;
        }
        return result;
    }

    /**
     * Zerlegt eine durch c getrennte Liste in Feld
     * @param value Eingabe
     * @param c     Separator
     * @return      Feld
     */
    public static String[] split(String value, char c) {
        // Splits without validating the elements.
        return split(value,c,null);
    }

    public static String[] split(String value, char c, B2DataElementItem template) {
        String temp = value;
        // A separator is appended unless the text already ends with one, so the last element is
        // captured and a single trailing separator adds no empty element: "a;b;" gives [a, b],
        // "a;;b" gives [a, "", b] and "" gives [""].
        if (temp.length() == 0 || temp.charAt(temp.length() - 1) != c) {
            temp = temp + c;
        }
        ArrayList<String> al = new ArrayList<>();
        int p = temp.indexOf(c);
        while (p != -1) {
            al.add(temp.substring(0, p));
            temp = temp.substring(p+1);
            p = temp.indexOf(c);
        }
        String[] result = al.toArray(new String[0]);
        // With a template, every element is loaded into it for validation and replaced by the
        // template's external (formatted) form.
        if (template != null) {
            // The template's previous content is saved here and restored after the loop; when an
            // element fails, the RuntimeException leaves the template holding the last value that
            // was loaded.
            String oldValue = template.toInternalString();
            for (int i=0; i<result.length; i++) {
                try {
                    // validate
                    template.fromExternalString(result[i]);
                    // An empty element loaded into a numeric template stays "" rather than taking
                    // the template's formatted form of an empty number.
                    if (result[i].length() == 0 && template instanceof B2DataElementNumericItem) {
                        result[i] = "";
                    } else {
                        result[i] = template.toExternalString();
                    }
                } catch(Exception e) {
                    throw new RuntimeException("Fehler in der Werteliste: "+result[i]);
                }
            }
            // Restores the template's original content from the internal string saved above.
            template.fromInternalString(oldValue);
        }
        return result;
    }

    /**
     * Positional wildcard match where '%' in either string matches exactly one character, unlike
     * SQL LIKE; strings of different length never match unless they are equal. "AB%D" matches
     * "ABCD", "AB%" does not.
     */
    public static boolean checkPattern(String s1, String s2) {
        if (s1.equals(s2)) return true;
        if (s1.length() == s2.length()) {
            for (int i = 0; i < s1.length(); i++) {
                // A character pair counts as a mismatch only when neither side is '%'.
                if (s1.charAt(i) != '%' && s2.charAt(i) != '%') {
                    if (s1.charAt(i) != s2.charAt(i)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Maps the trimmed comparator words of the search form to SQL operators: "=" stays, "von"
     * becomes ">=", "bis" becomes "<=", anything else gives null.
     */
    public static String translateComparator(String comp) {
        if (comp.trim().equals("=")) return "=";
        if (comp.trim().equals("von")) return ">=";
        if (comp.trim().equals("bis")) return "<=";
        return null;
    }

    /**
     * Uses the default column name haushalt.
     */
    public static String getBucKrWhere(String tableAlias, String bucKr, boolean mitVaeter, boolean mitKinder) {
        return getBucKrWhere(tableAlias, bucKr, mitVaeter, mitKinder, "haushalt");
    }

    /**
     * Builds a fragment beginning with " and (" to append to an existing WHERE clause. Example:
     * alias "i", bucKr "1200", mitVaeter true, mitKinder false gives " and (i.haushalt='1200' or
     * i.haushalt='0000') ".
     */
    public static String getBucKrWhere(String tableAlias, String bucKr, boolean mitVaeter, boolean mitKinder, String buckrFieldName) {
        StringBuffer sb = new StringBuffer();
        if (tableAlias.length() > 0) tableAlias = tableAlias+".";
        // The Buchungskreis is trimmed and each single quote doubled, so a value like O'X is
        // embedded as the literal 'O''X'.
        sb.append(" and (").append(tableAlias).append(buckrFieldName).append("='").append(bucKr.trim().replace("'", "''")).append("'");
        // mitVaeter also admits rows of the parent Buchungskreis "0000".
        if (mitVaeter) sb.append(" or ").append(tableAlias).append(buckrFieldName).append("='0000'");
        if (mitKinder) {
            // Children are only widened for "0000" itself, compared untrimmed, and then like '%'
            // matches every Buchungskreis.
            if (bucKr.equals("0000")) {
                sb.append(" or ").append(tableAlias).append(buckrFieldName).append(" like '%'");
            }
        }
        sb.append(") ");
        return sb.toString();
    }

    /**
     * Finds the nearest parent code present in hhMap by zeroing non-zero characters from the
     * right, one at a time and cumulatively. Example "1230": tries "1200", then "1000", then
     * "0000"; the input itself is never checked, and null results when no candidate is a key.
     */
    public static String getBucKrVater(Map<String,? extends B3DataGroupItem> hhMap, String buKr) {
        char[] ch = buKr.toCharArray();
        // Zero characters are skipped without a lookup, so each candidate differs from the
        // previous one.
        for (int pos = ch.length-1; pos >= 0; pos--) {
            if (ch[pos] != '0') {
                ch[pos] = '0';
                String vater = new String(ch);
                if (hhMap.containsKey(vater)) return vater;
            }
        }
        return null;
    }


    /**
     * Same as the five-argument form without text field bounds, signalled by the zero character.
     */
    public static void getItemAsCSVString(StringBuffer sb, B2DataItem item, char separator, boolean convertDecimalPoint) {
        getItemAsCSVString(sb,item,separator,(char)0,convertDecimalPoint);
    }
    /**
     * Erzeugt Inhalt von item als CSV-String und hängt Separator an
     * @param sb                   Ausgabe
     * @param item                 DateItem
     * @param separator            CSV-Separator
     * @param textFieldBounds      CSV-Textfeldbegrenzung (0 wenn nicht verwendet)
     * @param convertDecimalPoint  bei Komma (',') als decimal point = true
     */
    public static void getItemAsCSVString(StringBuffer sb, B2DataItem item, char separator, char textFieldBounds, boolean convertDecimalPoint) {
        // Groups are flattened recursively in field order, so one call on a record writes all of
        // its leaves in sequence.
        if (item instanceof B3DataGroupItem bg) {
            Iterator<?> it = bg.fieldNameIterator();
            while(it.hasNext()) {
                getItemAsCSVString(sb, bg.getItemByFieldName((String) it.next()), separator, textFieldBounds, convertDecimalPoint);
            }
        } else {
            // Every leaf writes its trimmed text; the separator is replaced by a space even in
            // numbers, so a value never splits a column.
            String st = item.toString().trim();
            // der Separator ist nur kritisch in Text
            // wir ersetzen ihn trotzdem in Zahlen
            st = st.replace(separator,' ');
            // With convertDecimalPoint, decimals lose '.' grouping and turn ',' into '.', so
            // "1.234,50" is written as "1234.50".
            if (item instanceof B2DataElementDecimalItem) {
                if (convertDecimalPoint) {
                    st = st.replace(".", "").replace(',', '.');
                }
            }
            // Bounds characters wrap only string and key items; numbers and other leaves are
            // written bare.
            if (textFieldBounds != (char)0) {
                if (item instanceof B2DataElementStringItem || item instanceof B2DataElementKeyItem) {
                    sb.append(textFieldBounds);
                }
            }
            sb.append(st);
            if (textFieldBounds != (char)0) {
                if (item instanceof B2DataElementStringItem || item instanceof B2DataElementKeyItem) {
                    sb.append(textFieldBounds);
                }
            }
            // The separator follows every leaf, including the last, so each output line ends with
            // a separator.
            sb.append(separator);
        }
    }

    /**
     * Prüft, ob die Freifelder kompatibel im Hinblick auf Kopieren sind.
     * Bezeichnung, Datentyp und Länge müssen gleich sein, dazu die vom Datentyp abhängigen Formatangaben.
     * @param f1  1. Freifelddefinition
     * @param f2  2. Freifelddefinition
     * @param r1  1. Rubrik
     * @param r2  2. Rubrik
     * @return true, wenn kompatibel
     */
    public static boolean checkFIDIsCompatible(DtaFreeItemData f1, DtaRubrik r1, DtaFreeItemData f2, DtaRubrik r2) {
        // Name, data type and length must match first; then each data type adds its own format
        // attributes that must also match.
        if (f1.bezeichnung.isContentEqual(f2.bezeichnung) &&
            f1.datatyp.isContentEqual(f2.datatyp) &&
            f1.len.isContentEqual(f2.len)) {
            // Dates also need the same date format, and numbers the same scale, blank-when-zero,
            // sign, leading-zero and thousands-separator settings.
            if (f1.datatyp.toString().trim().equals("Datum")) {
                if (!f1.dateformat.isContentEqual(f2.dateformat)) return false;
            }
            if (f1.datatyp.toString().trim().equals("Zahlen")) {
                if (!f1.scale.isContentEqual(f2.scale) ||
                    !f1.blankwhenzeroes.isContentEqual(f2.blankwhenzeroes) ||
                    !f1.withsign.isContentEqual(f2.withsign) ||
                    !f1.withleadingzeroes.isContentEqual(f2.withleadingzeroes) ||
                    !f1.withthousandseparator.isContentEqual(f2.withthousandseparator)
                )
                    return false;
            }
            if (f1.datatyp.toString().trim().equals("Schlüssel")) {
                if (
                    !f1.keyformat.isContentEqual(f2.keyformat) ||
                    !f1.fillchar.isContentEqual(f2.fillchar) ||
                    !f1.alignment.isContentEqual(f2.alignment) ||
                    !f1.blankwhenzeroes.isContentEqual(f2.blankwhenzeroes) ||
                    !f1.withsign.isContentEqual(f2.withsign) ||
                    !f1.withleadingzeroes.isContentEqual(f2.withleadingzeroes) ||
                    !f1.numtyp.isContentEqual(f2.numtyp)
                )
                    return false;
            }
            if (f1.datatyp.toString().trim().equals("Multi")) {
                if (!f1.aufteilung.isContentEqual(f2.aufteilung)) return false;
            }
            // When both Rubrik arguments are null the check is skipped; exactly one null throws;
            // two distinct Rubrik objects, compared by reference, must agree in their bewegung
            // content.
            if (r1 != null || r2 != null) {
                if (r1 != null && r2 != null) {
                    // The same Rubrik instance on both sides is accepted without comparing
                    // bewegung.
                    if (r1 != r2) {
                        if (r1.data.bewegung.getContent() != r2.data.bewegung.getContent()) return false;
                    }
                } else {
                    throw new RuntimeException("Bei der Überprüfung der Freifelder wurden die benötigten Rubriken nicht gefunden.");
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Compares the free fields of two compressed XML strings and returns one history detail per
     * changed field; the name is prefixed with '#' to tell free fields from record columns.
     */
    public static ArrayList<DtaHisDetailData>
    getFIDiffs(FormelFunctions formelFunctions,
               String o, String n,
               Map<String,DtaFreeItem> fiDefs,
               Map<String,DtaRubrik> mRubriken
    ) {
        ArrayList<DtaHisDetailData> result = new ArrayList<>();
        // No definitions, or identical compressed strings, give an empty list without
        // decompressing.
        if (fiDefs == null || fiDefs.size() == 0 || o.equals(n)) return result;
        // Both strings are decompressed in full before any field is extracted; when both result in
        // "", nothing is compared.
        String oldXml = B2Utils.decompress(o);
        String newXml = B2Utils.decompress(n);
        if (oldXml.length() > 0 || newXml.length() > 0) {
            // The template check uses the inventory held by formelFunctions, which getDiffs sets
            // to the new record just before calling this.
            boolean isMuster = isInTemplateRange(formelFunctions.getInv().pKey.nummer.toString());
            // Caches the visibility result per Rubrik object so each Rubrik formula is evaluated
            // once per call, however many fields belong to it.
            Map<DtaRubrik,Boolean> sichtbarBerechnetMap = new HashMap<>();
            for (DtaFreeItem dfi : fiDefs.values()) {
                if (mRubriken != null) {
                    // With a Rubrik map given, fields whose Rubrik name is not a key are ignored;
                    // with a null map, neither this filter nor the visibility check applies.
                    if (!mRubriken.containsKey(dfi.data.rubrik.toString())) {
                        // Freifeld gehört nicht zu den Rubriken, die bei den Änderungen beachtet werden sollen
                        continue;
                    }
                }
                if (mRubriken != null) {
                    DtaRubrik dtaRubrik = mRubriken.get(dfi.data.rubrik.toString());
                    // Visibility is evaluated against the inventory in formelFunctions, so a
                    // hidden Rubrik's fields are left out of the history even when their XML
                    // values differ.
                    Boolean isRubrikSichtbar = sichtbarBerechnetMap.get(dtaRubrik);
                    if (isRubrikSichtbar == null) {
                        isRubrikSichtbar = Methods.isRubrikSichtbar(formelFunctions,dtaRubrik,fiDefs);
                        sichtbarBerechnetMap.put(dtaRubrik, isRubrikSichtbar);
                    }
                    if (!isRubrikSichtbar) {
                        // Rubrik ist nicht sichtbar, daher kann auch das Freifeld nicht geändert worden sein
                        continue;
                    }
                }
                // For template numbers, fields excluded from templates (musterflag "N") and
                // formula fields are skipped.
                if (isMuster) {
                    if (dfi.data.musterflag.toString().equals("N") ||
                        dfi.data.kategorie.getContent().trim().equals("Formel")) {
                        // Feld gehört nicht zum Muster
                        continue;
                    }
                }
                // Values are extracted by the trimmed field name from each XML string and compared
                // as plain strings.
                String oldData = FreeItem.extractDataFromXmlString(dfi.pKey.name.toString().trim(), oldXml);
                String newData = FreeItem.extractDataFromXmlString(dfi.pKey.name.toString().trim(), newXml);
                if (!oldData.equals(newData)) {
                    DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
                    dtaHisDetailData.feldname.setContent("#"+dfi.pKey.name.toString().trim());
                    dtaHisDetailData.oldvalue.setContent(oldData);
                    dtaHisDetailData.newvalue.setContent(newData);
                    result.add(dtaHisDetailData);
                }
            }
        }
        return result;
    }

    /**
     * Builds the history details between two versions of one inventory record; compound values
     * (location, organisation, type, asset link, foreign key) are reported once as joined strings
     * instead of per column.
     */
    public static ArrayList<DtaHisDetailData>
    getDiffs(FormelFunctions formelFunctions,
             DtaInvPKey key,
             DtaInvData oldItem,
             DtaInvData newItem,
             Map<String,DtaFreeItem> mFid,
             Map<String,DtaRubrik> mRubriken) throws Exception {
        // Free-field XML can span several columns whose database names start with freeitemsdata;
        // their external strings are concatenated here before comparison.
        String newXmlData = "";
        String oldXmlData = "";
        String[] fremdschluesselOld = new String[1];
        String[] standortOld = new String[3];
        String[] orgaOld = new String[2];
        String[] typOld = new String[2];
        String[] aAnlBuOld = new String[2];
        String[] iskoppelnummerOld = new String[1];
        String[] noaAnlBuOld = new String[1];
        String[] fremdschluesselNew = new String[1];
        String[] standortNew = new String[3];
        String[] orgaNew = new String[2];
        String[] typNew = new String[2];
        String[] aAnlBuNew = new String[2];
        String[] iskoppelnummerNew = new String[1];
        String[] noaAnlBuNew = new String[1];

        ArrayList<DtaHisDetailData> result = new ArrayList<>();
        // Iterates the old record's fields and finds the new one by field name; every field is
        // cast to an element item, so both records must be flat.
        for (B2DataItem oitem : oldItem.getFields()) {
            B2DataItem nitem = newItem.getItemByFieldName(oitem.getFieldName());
            // Arrays stay null for parts the record lacks; the joins further down call trim on the
            // second and third parts, so those columns must exist in both records.
            B2DataElementItem o = (B2DataElementItem)oitem;
            B2DataElementItem n = (B2DataElementItem)nitem;
            // wenn der dbfieldname leer ist, ist es ein zusammengesetztes Feld, welches gesondert ausgewertet werden muss
            if (Optional.ofNullable(n.getDbFieldName()).orElse("").isBlank()) {
                // A blank database field name marks a compound field; only fremdschluessel is
                // captured, and the remaining compound fields are ignored.
                if (n.getFieldName().trim().equals("fremdschluessel")) {
                    fremdschluesselNew[0] = n.toInternalString().trim();
                    fremdschluesselOld[0] = o.toInternalString().trim();
                }
                continue;
            }
            // jetzt vergleichen wir die Einzelfelder
            if (n.getDbFieldName().trim().equals("gebaeude")) {
                standortNew[0] = n.toInternalString().trim();
                standortOld[0] = o.toInternalString().trim();
                continue;
            }
            if (n.getDbFieldName().trim().equals("etage")) {
                standortNew[1] = n.toInternalString().trim();
                standortOld[1] = o.toInternalString().trim();
                continue;
            }
            if (n.getDbFieldName().trim().equals("raum")) {
                standortNew[2] = n.toInternalString().trim();
                standortOld[2] = o.toInternalString().trim();
                continue;
            }
            if (n.getDbFieldName().trim().equals("haupttyp")) {
                typNew[0] = n.toInternalString().trim();
                typOld[0] = o.toInternalString().trim();
                continue;
            }
            if (n.getDbFieldName().trim().equals("untertyp")) {
                typNew[1] = n.toInternalString().trim();
                typOld[1] = o.toInternalString().trim();
                continue;
            }
            if (n.getDbFieldName().trim().equals("orgeinheit")) {
                orgaNew[0] = n.toInternalString().trim();
                orgaOld[0] = o.toInternalString().trim();
                continue;
            }
            if (n.getDbFieldName().trim().equals("bereich")) {
                orgaNew[1] = n.toInternalString().trim();
                orgaOld[1] = o.toInternalString().trim();
                continue;
            }
            if (n.getDbFieldName().trim().equals("aapplid")) {
                aAnlBuNew[0] = n.toInternalString().trim();
                aAnlBuOld[0] = o.toInternalString().trim();
                continue;
            }
            if (n.getDbFieldName().trim().equals("anlkey")) {
                aAnlBuNew[1] = n.toInternalString().trim();
                aAnlBuOld[1] = o.toInternalString().trim();
                continue;
            }
            if (n.getDbFieldName().trim().equals("noaanlbu")) {
                noaAnlBuNew[0] = n.toInternalString().trim();
                noaAnlBuOld[0] = o.toInternalString().trim();
                continue;
            }
            if (n.getDbFieldName().trim().equals("iskoppelnummer")) {
                iskoppelnummerNew[0] = n.toInternalString().trim();
                iskoppelnummerOld[0] = o.toInternalString().trim();
                continue;
            }
            // freeitemsdata columns are concatenated in field order; getFIDiffs later decompresses
            // the joined text as one string.
            if (n.getDbFieldName().startsWith("freeitemsdata")) {
                newXmlData += n.toExternalString();
                oldXmlData += o.toExternalString();
                continue;
            }
            // jetzt können wir die sonstigen Felder überprüfen
            if (!n.toInternalString().equals(o.toInternalString())) {
                // Changes to the search columns and to the last-inventory date never produce
                // history entries.
                if (n.getDbFieldName().startsWith("suchfeld")) continue;
                if (n.getDbFieldName().startsWith("datumletzteinvent")) continue;
                DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
                dtaHisDetailData.feldname.setContent(n.getDbFieldName().trim());
                dtaHisDetailData.oldvalue.setContent(o.toString().trim());
                dtaHisDetailData.newvalue.setContent(n.toString().trim());
                result.add(dtaHisDetailData);
            }
        }
        // Fremdschlüssel
        StringBuffer sbO = new StringBuffer();
        // The foreign key is compared as a single value; a null part is appended as "null" on both
        // sides.
        StringBuffer sbN = new StringBuffer();
        sbO.append(fremdschluesselOld[0]);
        sbN.append(fremdschluesselNew[0]);
        if (!sbO.toString().equals(sbN.toString())) {
            DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
            dtaHisDetailData.feldname.setContent("Fremdschlüssel");
            dtaHisDetailData.oldvalue.setContent(sbO.toString());
            dtaHisDetailData.newvalue.setContent(sbN.toString());
            result.add(dtaHisDetailData);
        }
        // Standort
        sbO.setLength(0);
        // Location joins the non-empty parts with " - ": building "A", floor "", room "12" gives
        // "A - 12", so an emptied floor shows as a change.
        sbN.setLength(0);
        sbO.append(standortOld[0]);
        if (standortOld[1].trim().length() > 0) sbO.append(" - ").append(standortOld[1]);
        if (standortOld[2].trim().length() > 0) sbO.append(" - ").append(standortOld[2]);
        sbN.append(standortNew[0]);
        if (standortNew[1].trim().length() > 0) sbN.append(" - ").append(standortNew[1]);
        if (standortNew[2].trim().length() > 0) sbN.append(" - ").append(standortNew[2]);
        if (!sbO.toString().equals(sbN.toString())) {
            DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
            dtaHisDetailData.feldname.setContent("Standort");
            dtaHisDetailData.oldvalue.setContent(sbO.toString());
            dtaHisDetailData.newvalue.setContent(sbN.toString());
            result.add(dtaHisDetailData);
        }
        // Organisation
        sbO.setLength(0);
        sbN.setLength(0);
        // Organisation joins unit and area the same way, omitting an empty area.
        sbO.append(orgaOld[0]);
        if (orgaOld[1].trim().length() > 0) sbO.append(" - ").append(orgaOld[1]);
        sbN.append(orgaNew[0]);
        if (orgaNew[1].trim().length() > 0) sbN.append(" - ").append(orgaNew[1]);
        if (!sbO.toString().equals(sbN.toString())) {
            DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
            dtaHisDetailData.feldname.setContent("Organisation");
            dtaHisDetailData.oldvalue.setContent(sbO.toString());
            dtaHisDetailData.newvalue.setContent(sbN.toString());
            result.add(dtaHisDetailData);
        }
        // Typ
        sbO.setLength(0);
        sbN.setLength(0);
        sbO.append(typOld[0]);
        if (typOld[1].trim().length() > 0) sbO.append(" - ").append(typOld[1]);
        sbN.append(typNew[0]);
        if (typNew[1].trim().length() > 0) sbN.append(" - ").append(typNew[1]);
        if (!sbO.toString().equals(sbN.toString())) {
            DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
            dtaHisDetailData.feldname.setContent("Typ");
            dtaHisDetailData.oldvalue.setContent(sbO.toString());
            dtaHisDetailData.newvalue.setContent(sbN.toString());
            result.add(dtaHisDetailData);
        }
        // anlagen
        sbO.setLength(0);
        sbN.setLength(0);
        sbO.append(aAnlBuOld[0]);
        if (aAnlBuOld[1].trim().length() > 0) sbO.append(" - ").append(aAnlBuOld[1]);
        sbN.append(aAnlBuNew[0]);
        if (aAnlBuNew[1].trim().length() > 0) sbN.append(" - ").append(aAnlBuNew[1]);
        // The asset application and asset key are reported together under the name anlkey.
        if (!sbO.toString().equals(sbN.toString())) {
            DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
            dtaHisDetailData.feldname.setContent("anlkey");
            dtaHisDetailData.oldvalue.setContent(sbO.toString());
            dtaHisDetailData.newvalue.setContent(sbN.toString());
            result.add(dtaHisDetailData);
        }
        // noaanlbu
        sbO.setLength(0);
        sbN.setLength(0);
        sbO.append(noaAnlBuOld[0]);
        sbN.append(noaAnlBuNew[0]);
        if (!sbO.toString().equals(sbN.toString())) {
            DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
            dtaHisDetailData.feldname.setContent("noaanlbu");
            dtaHisDetailData.oldvalue.setContent(sbO.toString());
            dtaHisDetailData.newvalue.setContent(sbN.toString());
            result.add(dtaHisDetailData);
        }
        // iskoppelnummer
        sbO.setLength(0);
        sbN.setLength(0);
        sbO.append(iskoppelnummerOld[0]);
        sbN.append(iskoppelnummerNew[0]);
        if (!sbO.toString().equals(sbN.toString())) {
            DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
            dtaHisDetailData.feldname.setContent("Koppelnummer");
            dtaHisDetailData.oldvalue.setContent(sbO.toString());
            dtaHisDetailData.newvalue.setContent(sbN.toString());
            result.add(dtaHisDetailData);
        }
        // Points formelFunctions at the new record so the template check and Rubrik visibility
        // formulas in getFIDiffs see the new values; formelFunctions keeps this record after the
        // call returns.
        DtaInv newDtaInv = new DtaInv();
        newDtaInv.pKey.copyFrom(key);
        newDtaInv.data.copyFrom(newItem);
        formelFunctions.setInv(newDtaInv);
        // Free-field changes are appended after all record-column changes.
        result.addAll(getFIDiffs(formelFunctions,oldXmlData, newXmlData, mFid, mRubriken));
        return result;
    }

    /**
     * Takes the values as alternating pairs (old, new) per part: o[0] and o[1] are the first part,
     * o[2] and o[3] the second. An odd number of values throws ArrayIndexOutOfBoundsException.
     */
    public static void getDiff(List<Hisdetail> result, String fieldname, Object... o) {
        String s[] = new String[2];
        // Example: getDiff(list, "Standort", "A", "A", "1", "2") builds old "A - 1" and new "A -
        // 2" and adds one entry.
        for (int i=0;i<o.length;i+=2) {
            for (int j=0;j<2;j++) {
                String value;
                Object oo = o[i+j];
                // Null values are skipped, so a missing part simply drops out of the joined text.
                if (oo == null) continue;
                // A Freifeld with a null value is skipped; otherwise its string value is used.
                if (oo instanceof Freifeld) {
                    if (((Freifeld) oo).getValue() == null) value = null;
                    else value = ((Freifeld) oo).getStringValue();
                } else if (oo instanceof Boolean) {
                    value = (((Boolean)oo).booleanValue() ? "X" : "");
                } else if (oo instanceof Date) {
                    value = Const.SDF_ddMMyyyy.format(oo);
                } else {
                    value = oo.toString();
                }
                // Blank values are skipped on either side; the first non-blank value starts the
                // text, later ones are appended after " - ".
                if (Optional.ofNullable(value).orElse("").isBlank()) continue;
                s[j] = (Optional.ofNullable(s[j]).orElse("").isBlank()) ? value : s[j]+" - "+value;
            }
        }
        // Sides are compared after trimming with null treated as "", so null against blank records
        // no change.
        if (!Optional.ofNullable(s[0]).orElse("").trim().equals(Optional.ofNullable(s[1]).orElse("").trim())) {
            Hisdetail hisDetail = new Hisdetail();
            // lfdnr is the list size before adding, so entries are numbered 0, 1, 2 in the order
            // they are added.
            hisDetail.setLfdnr(result.size());
            hisDetail.setFeldname(fieldname);
            hisDetail.setOldvalue(s[0]);
            hisDetail.setNewvalue(s[1]);
            result.add(hisDetail);
        }
    }


    // Template

    private static final String templateRangeMin = B2Convert.fill("98", 30, ' ');
    /**
     * Bounds of the template number range: "98" padded with spaces and "99" padded with '9', both
     * 30 characters, so every number beginning with 98 or 99 falls between them in string order.
     */
    private static final String templateRangeMax = B2Convert.fill("99", 30, '9');
    
    /**
     * A new array is returned on each call, so callers can change it without altering the bounds.
     */
    public static String[] getTemplateRange() {
        return new String[] {templateRangeMin, templateRangeMax};
    }

    /**
     * Pads the number to 30 characters and compares it as a string against the bounds; an empty
     * number is all spaces and sorts below "98", so it is never a template number.
     */
    public static boolean isInTemplateRange(String nummer) {
        String[] templateRange = Methods.getTemplateRange();
        nummer = B2Convert.fill(nummer,30);
        return nummer.compareTo(templateRange[0]) >= 0 && nummer.compareTo(templateRange[1]) <= 0; 
    }

    /**
     * Only checkHaushalt matters: the result is true exactly when it is "0000"; childHaushalt is
     * not read.
     */
    public static boolean checkHaushaltIsInherit(String childHaushalt, String checkHaushalt) {
        return checkHaushalt.equals("0000");
    }

    /**
     * Erhöht die Zahl am Ende der Zeichenkette um 1
     * @param s Zeichenkette
     * @return Präfix + inkrementierte Zahl oder null
     */
    public static String incNumericSuffix(String s) throws Exception {
        // Trailing blanks are removed first so the scan below starts at the last visible
        // character.
        s = B2Convert.withoutTrailingBlanks(s);
        char[] c = s.toCharArray();
        int i = s.length();
        // Moves i back over the trailing digits; afterwards i is the index of the last non-digit,
        // or -1 when the whole text is digits.
        while(--i >= 0 && Character.isDigit(c[i])) {
        }
        String prefix = s.substring(0,i+1);
        String suffix = s.substring(i+1).trim();
        // A leading zero means the width of the digit part is kept: "AB0099" gives "AB0100", while
        // "AB99" gives "AB100".
        boolean leadingZeroes = suffix.startsWith("0");
        try {
            // Text without a trailing digit leaves suffix empty; new BigDecimal("") then throws,
            // the error is logged and null is returned.
            BigDecimal num = new BigDecimal(suffix);
            num = num.add(BigDecimal.ONE);
            // The decimal item is as wide as the old digit part; when the incremented value fits
            // that width it is written with leading zeros, otherwise the plain number is used.
            if (leadingZeroes) {
                B2DataElementDecimalItem item = new B2DataElementDecimalItem(suffix.length(),0,0,false,true);
                if (item.extLen() >= (""+num).length()) {
                    // numerischer Anteil ist lang genug
                    item.setContent(num);
                    return prefix+item.toExternalString().trim();
                }
            }
            return prefix+num;
        } catch(Exception e) {
            // Errors are logged, not rethrown, so callers must handle a null result.
            B2Protocol.getInstance().error(e);
        }
        return null;
    }

    /**
     * Creates an empty group holding a cleared clone of each free item's data element, registered
     * under the free item's name, so the definitions themselves stay unchanged.
     */
    public static B3DataGroupItem createNewBewegungGroupItem(Collection<FreeItem> mapFreeItems, DtaBewegungen dtaBewegungen, boolean musterOnly) {
        B3DataGroupItem result = new B3DataGroupItem();
        for (FreeItem freeItem : mapFreeItems) {
            // With musterOnly, free items whose musterflag is "N" are left out.
            if (!musterOnly || !freeItem.getMusterFlag().equals("N")) {
                // Cloning and then loading "" gives every element its empty state while keeping
                // the type and format of the definition.
                B2DataElementItem dataElementItem = freeItem.getDataItem().clone();
                dataElementItem.fromExternalString("");
                result.registerItem(freeItem.getName(), dataElementItem);
            }
        }
        // Only whether dtaBewegungen is null matters; a fresh empty DtaBewegungen is registered,
        // never the instance passed in.
        if (dtaBewegungen != null) {
            result.registerItem("_DTA_BEWEGUNGEN_",new DtaBewegungen());
        }
        return result;
    }

    /**
     * Copies the group and replaces any movement entry, so movements of the copy source are never
     * carried over.
     */
    public static B3DataGroupItem createNewBewegungGroupItem(B3DataGroupItem copy, DtaBewegungen dtaBewegungen) {
        B3DataGroupItem result = (B3DataGroupItem)copy.clone();
        // Removes the copied movement entry before a new empty one may be added.
        result.deRegister("_DTA_BEWEGUNGEN_");
        if (dtaBewegungen != null) {
            result.registerItem("_DTA_BEWEGUNGEN_",new DtaBewegungen());
        }
        return result;
    }

    /*
    Attribute: classId, field, collection bzw. map, action=REFR
     */
    public static Map<String, String> getXmlComponentAttributesForFreeItem(FreeItem freeItem, String fieldValue, String auswahlValue, boolean isSearchMode) {
        // Chooses the input component attributes from category and data type; "action" is always
        // "REFR".
        Map<String,String> attributes = new HashMap<>();
        // Manual and formula fields become a checkbox for data type "Schalter" and a text field
        // otherwise.
        if (freeItem.getKategorie().equals("Manuell") || freeItem.getKategorie().equals("Formel")) {
            if (freeItem.getDataType().equals("Schalter")) {
                attributes.put("classId","JCheckBox");
                attributes.put("field",fieldValue);
                attributes.put("action","REFR");
            } else {
                attributes.put("classId","JTextfield");
                attributes.put("field",fieldValue);
                attributes.put("action","REFR");
            }
        } else if (freeItem.getKategorie().equals("Werte") || freeItem.getKategorie().equals("Werte2")) {
            // Werte2 fields become a plain text field in search mode; otherwise Werte fills a
            // combo box from a collection and Werte2 from a map. Any other category throws.
            if (freeItem.getKategorie().equals("Werte2") && isSearchMode) {
                attributes.put("classId","JTextfield");
                attributes.put("field",fieldValue);
                attributes.put("action","REFR");
            }
            else if (freeItem.getKategorie().equals("Werte")) {
                attributes.put("classId","JComboBox");
                attributes.put("field", fieldValue);
                attributes.put("collection", auswahlValue);
                attributes.put("action","REFR");
            } else if (freeItem.getKategorie().equals("Werte2")) {
                attributes.put("classId","JComboBox");
                attributes.put("field", fieldValue);
                attributes.put("map", auswahlValue);
                attributes.put("action", "REFR");
            }
        } else {
            throw new RuntimeException("Kategorie '"+freeItem.getKategorie()+"' wird nicht unterstützt!");
        }
        return attributes;
    }

    /**
     * Depth-first search in field order: at each level a direct match is removed, otherwise group
     * children are searched before moving on, so a nested match in an earlier group wins over a
     * direct match further along.
     */
    public static boolean deRegister(B3AbstractDataGroupItem startItem, String name) {
        Iterator<String> it = startItem.fieldNameIterator();
        while(it.hasNext()) {
            String actName = it.next();
            // Returns right after removing, so the iterator is not advanced after the group was
            // changed.
            if (actName.equals(name)) {
                startItem.deRegister(name);
                return true;
            } else {
                B2DataItem item = startItem.getItemByFieldName(actName);
                if (item instanceof B3AbstractDataGroupItem) {
                    // Propagates success from the nested group so the search stops at the first
                    // removal.
                    if (deRegister((B3AbstractDataGroupItem) item, name)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the whole file and returns its Adler-32 value in lowercase hexadecimal without leading
     * zeros; any I/O error is wrapped in a RuntimeException.
     */
    public static String getPruefzifferFromFile(File file) {
        try {
            InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            try {
                Adler32 adler32 = new Adler32();
                CheckedInputStream cis = new CheckedInputStream(inputStream, adler32);
                try {
                    // Bytes are read one at a time only to push them through the checksum; their
                    // values are discarded.
                    while(true) {
                        if (cis.read() == -1) break;
                    }
                    // The return value is computed before the finally blocks close the streams;
                    // closing the checked stream also closes the buffered one, and the second
                    // close has no further effect.
                    return Long.toHexString(adler32.getValue());
                } finally {
                    cis.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Digest and cipher names used by initCipher and initSymmetricKey, and the read buffer size
     * for decrypt.
     */
    private static final String HASH_ALG = "SHA1";
    private static final String ENC_ALG = "TripleDES";
    private static final int BUFSIZE = 8192;

    /**
     * Builds a TripleDES cipher from the key phrase; the transformation names only the algorithm,
     * so the provider's default mode and padding apply.
     */
    protected static final Cipher initCipher(boolean encryptMode, String keyPhrase) throws IOException, GeneralSecurityException {
        byte[] rawKey = initSymmetricKey(encryptMode, keyPhrase);

        Key key = new SecretKeySpec(new DESedeKeySpec(rawKey).getKey(), ENC_ALG);
        Cipher cipher = Cipher.getInstance(ENC_ALG);

        if (encryptMode) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        }
        else {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }

        return cipher;
    }

    /**
     * Derives the 24-byte key from the SHA-1 digest of the key phrase encoded in the platform
     * default charset; the encryptMode argument is not used.
     */
    protected static byte[] initSymmetricKey(boolean encryptMode, String keyPhrase) throws IOException, GeneralSecurityException {
        MessageDigest md = MessageDigest.getInstance(HASH_ALG);
        byte[] digest = md.digest(keyPhrase.getBytes());
        // Key layout: digest bytes 0 to 7, then 8 to 15, then 0 to 7 again, so the first and third
        // 8-byte parts are the same and digest bytes 16 to 19 are not used.
        byte[] rawKey = new byte[24];
        System.arraycopy(digest, 0, rawKey, 0, 8);
        System.arraycopy(digest, 8, rawKey, 8, 8);
        System.arraycopy(digest, 0, rawKey, 16, 8);
        return rawKey;
    }

    /**
     * Input is a space-separated list of hexadecimal byte values that is decrypted and decoded as
     * UTF-8; every failure is reported as one "Lizenzdaten sind ungültig." exception carrying the
     * cause.
     */
    public static String decrypt(String text, String keyPhrase) throws Exception {
        try {
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            try {
                // Two spaces in a row produce an empty token, and Integer.decode("0X") then fails,
                // so the whole text is rejected.
                String[] values = text.trim().split(" ");
                for (String actValue : values) {
                    // byteValue keeps the low 8 bits, so "0A" becomes 10 and "FF" becomes -1.
                    byte b = Integer.decode("0X" + actValue).byteValue();
                    bais.write(b);
                }
                bais.flush();
            }
            finally
            {
                bais.close();
            }

            // The cipher is built in decrypt mode from the same key phrase derivation as
            // encryption.
            Cipher cipher = initCipher(false, keyPhrase);
            ByteArrayOutputStream dstStream = new ByteArrayOutputStream();
            try {
                CipherInputStream cipherStream = new CipherInputStream(new ByteArrayInputStream(bais.toByteArray()), cipher);
                try {
                    byte[] buffer = new byte[BUFSIZE];
                    int len;
                    while ((len = cipherStream.read(buffer)) != -1) {
                        dstStream.write(buffer, 0, len);
                    }
                    dstStream.flush();
                    // The plaintext is fully read before decoding, so a padding or key failure
                    // raised at the end of the stream aborts with the exception below.
                    return new String(dstStream.toByteArray(), StandardCharsets.UTF_8);
                } finally {
                    cipherStream.close();
                }
            } finally {
                dstStream.close();
            }
        } catch (Exception e) {
            throw new Exception("Lizenzdaten sind ungültig.",e);
        }
    }

    /**
     * Entschlüsselt Passwort, welches mit Web verschlüsselt wurde, und verschlüsselt es für Kai
     * @param encryptedPassword mit AES verschlüsseltes
     * @return für Kai verschlüsseltes Passwort
     */
    public static String convertWeb2KaiPassword(String encryptedPassword) {
        // Null and empty input are returned unchanged.
        if (encryptedPassword == null || encryptedPassword.isEmpty()) return encryptedPassword;
        try {
            final Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Expected layout in hex: characters 0 to 31 are the AES-128 key, 32 to 63 the CBC IV
            // and the rest the ciphertext, the layout that convertKai2WebPassword produces.
            // Shorter input makes substring throw, which is wrapped below.
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DatatypeConverter.parseHexBinary(encryptedPassword.substring(0,32)),"AES"),new IvParameterSpec(DatatypeConverter.parseHexBinary(encryptedPassword.substring(32,64))));
            // The decrypted UTF-8 password is then re-encrypted with B2Utils.encryptAES.
            return B2Utils.encryptAES(new String(c.doFinal(DatatypeConverter.parseHexBinary(encryptedPassword.substring(64))),StandardCharsets.UTF_8));
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Entschlüsselt Passwort und verschlüsselt für Web
     * @param encryptedPassword von Kai
     * @return für Web
     */
    public static String convertKai2WebPassword(String encryptedPassword) {
        // Null and empty input are returned unchanged.
        if (encryptedPassword == null || encryptedPassword.isEmpty()) return encryptedPassword;
        try {
            // The stored password is decrypted with B2Utils.decryptAES before re-encrypting.
            String decryptedPassword = B2Utils.decryptAES(encryptedPassword);
            final Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A new random key and IV are drawn on every call, so the same password gives a
            // different result each time.
            SecureRandom random = new SecureRandom();
            byte[] key = new byte[16];
            random.nextBytes(key);
            byte[] ivkey = new byte[16];
            random.nextBytes(ivkey);
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key,"AES"),new IvParameterSpec(ivkey));
            // Output is uppercase hex of key, IV and ciphertext in that order, which
            // convertWeb2KaiPassword splits again at 32 and 64 characters.
            return DatatypeConverter.printHexBinary(key)+DatatypeConverter.printHexBinary(ivkey)+DatatypeConverter.printHexBinary(c.doFinal(decryptedPassword.getBytes(StandardCharsets.UTF_8)));
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Allocates a template number within the same mandant and haushalt; a number containing '.'
     * asks for the next free number of the prefix before the dot, any other number is only checked
     * for being unused.
     */
    private static String createNewTemplateNumber(AbstractSql sql, DtaInvPKey pKey) throws Exception {
        // The formatter supplies the number width used for padding the range bounds.
        IInvNumFormatter formatter = (IInvNumFormatter)pKey.nummer.getFormatter();
        // An empty number is turned into "." so it takes the range path with an empty prefix.
        if (pKey.nummer.isContentEmpty()) pKey.nummer.fromExternalString(".");
        String nummer = pKey.nummer.toString().trim();
        // hat die Inventarnummer einen numerischen Nummernkreis?
        int idx = nummer.indexOf('.');
        // The dot marks a prefix request; only the text before it is kept.
        if (idx > -1) {
            // ja
            nummer = nummer.substring(0,idx);
            String tempNummer = null;
            String minNum = nummer;
            String maxNum = nummer;
            // Empty prefix means the whole template range; otherwise the prefix is padded to the
            // formatter width with '0' for the lower and '9' for the upper bound. Example, width 6
            // and prefix "98": "980000" to "989999".
            if (nummer.length() == 0) {
                minNum = Methods.getTemplateRange()[0];
                maxNum = Methods.getTemplateRange()[1];
            } else {
                // The padded bounds are widened to 30 characters for the query; pKey.manHH has to
                // fill both the mandant and the haushalt placeholders, since four placeholders
                // receive three values.
                minNum = B2Convert.fill(minNum,formatter.getSize(),'0');
                maxNum = B2Convert.fill(maxNum,formatter.getSize(),'9');
            }
            // wir brauchen jetzt die max. vergebene Nummer und bauen daraus einen Vorschlag
            ResultSet rs = sql.executeQuery("select max(nummer) from inventar where mandant=? and haushalt=? and nummer>=? and nummer<=?"
                ,new Object[] { pKey.manHH, B2Convert.fill(minNum,30), B2Convert.fill(maxNum,30)});
            // Only the single max(nummer) row is read; the result set is closed in every case.
            try {
                if (rs.next()) {
                    tempNummer = rs.getString(1);
                }
            } finally {
                sql.close(rs);
            }
            // No number in range yet gives the lower bound; otherwise the highest one plus one,
            // for example "980041" becomes "980042".
            if (tempNummer == null || tempNummer.trim().length() == 0) {
                tempNummer = minNum;
            } else {
                // The highest number is parsed as a long, so a non-numeric value in the range
                // throws NumberFormatException.
                tempNummer = "" + (Long.valueOf(tempNummer.trim()) + 1);
                // The next value must still lie within the range by string comparison, otherwise
                // the range is reported as exhausted.
                if (tempNummer.compareTo(minNum) < 0 || tempNummer.compareTo(maxNum) > 0) {
                    throw new Exception("Keine Vorlagennummer im Nummernkreis " + pKey.nummer.toString().trim() + " frei.");
                }
            }
            nummer = tempNummer;
        }
        // Whether requested or just computed, the number must not exist in this mandant and
        // haushalt.
        DtaInvPKey invPKey = new DtaInvPKey();
        ResultSet rs = sql.executeQuery("select "+invPKey.getSelectString()+" from inventar where mandant=? and haushalt=? and nummer=? "
            ,new Object[] {pKey.manHH,B2Convert.fill(nummer,30)});
        try {
            // An existing row means the computed number is taken (prefix request) or the requested
            // template already exists.
            if (rs.next()) {
                invPKey.setContent(rs);
                // idx still shows whether the number came from a prefix request, which decides
                // between the two messages.
                if (idx > -1) {
                    throw new Exception("Keine Musternummer im Nummernkreis " + pKey.nummer.toString().trim() + " frei.");
                } else {
                    throw new Exception("Muster " + nummer.trim() + " ist bereits vorhanden.");
                }
            }
        } finally {
            sql.close(rs);
        }
        return nummer;
    }

    /**
     * Computes the next candidate after tempNummer; an empty tempNummer yields minNum, with a
     * check digit when the formatter uses one.
     */
    private static String incrementNummer(AbstractSql sql, IInvNumFormatter formatter, String tempNummer, String minNum, String mandant) throws Exception {
        // Both callers pass a non-null tempNummer, yet the empty case here still returns the range
        // start.
        if (tempNummer == null || tempNummer.trim().length() == 0) {
            // 1. Inventar
            tempNummer = minNum;
            if (formatter.hasCheckSum()) {
                tempNummer = formatter.calcCheckSum(minNum);
            }
        } else {
            // wir wollen die nächste Inventarnummer bestimmen
            try {
                // The formatter does the increment, including any check digit; a number it cannot
                // interpret throws.
                tempNummer = formatter.incrementNumber(tempNummer);
            } catch (Exception e) {
                // es scheint Inventare mit anderem Nummernformat zu geben, die nicht numerisch interpretiert werden können
                String haushalt = "";
                // Looks up which haushalt holds the number that cannot be incremented, so the
                // message can name "haushalt/number"; the original exception is not attached.
                ResultSet rs2 = sql.executeQuery("select haushalt from inventar where mandant=? and nummer=?",new Object[] { mandant, B2Convert.fill(tempNummer,30) });
                try {
                    if (rs2.next()) {
                        haushalt = rs2.getString(1);
                    }
                } finally {
                    sql.close(rs2);
                }
                // Thrown even when no haushalt was found, in which case the message starts with
                // "/".
                throw new Exception("Keine automatische Nummernvergabe möglich wegen inkompatibler Inventarnummer "+haushalt+"/"+tempNummer);
            }
        }
        return tempNummer;
    }

    // Eigenschaften des Buchungskreises: Attribut -> Wert
    public static Map<String, Object> getMandantProperties(AbstractSql sql, String mandant, String haushalt) throws Exception {
        // A new map is built and queried on every call; nothing is cached between calls.
        Map<String, Object> result = null;
        if (result == null) {
            result = new HashMap<>();
            // Trailing whitespace is stripped from both keys before binding.
            ResultSet rs = sql.executeQuery("select invnumformatclass, autoinvnum, invnummervorb from buchungskreise where mandant=? and buckr=?",
                new Object[]{Methods.trimRight(mandant), trimRight(haushalt)});
            try {
                if (rs.next()) {
                    // A SQL null in invnumformatclass becomes the text "null" through the string
                    // concatenation.
                    result.put("invnumformatclass", ("" + rs.getString(1)).trim());
                    result.put("autoinvnum", rs.getInt(2));
                    result.put("invnummervorb", rs.getString(3));
                } else {
                    // Without a row, defaults apply: the GenericPattern10 formatter class,
                    // automatic numbering on (1) and an empty number preset.
                    result.put("invnumformatclass", "de.ixnovo.Kai.formatter.GenericPattern10");
                    result.put("autoinvnum", 1);
                    result.put("invnummervorb", "");
                }
            } finally   {
                sql.close(rs);
            }
        }
        return result;
    }

    /**
     * Returns the Buchungskreis number preset, or "" when none is stored.
     */
    private static String getVorbelegteInvNummer(AbstractSql sql, DtaMandantPKey manHH) throws Exception {
        Map<String, Object> m = getMandantProperties(sql, manHH.getMandant(), manHH.getBucKr());
        Object o = m.get("invnummervorb");
        // A SQL null preset is passed on as "".
        return (o != null ? (String)o : "");
    }

    /**
     * Ist die automatische Nummernvergabe für den Buchungskreis aktiv?
     * @param sql      SQL
     * @param manHH    mandant + haushalt
     * @return         true, wenn autoinvnum gleich 1 ist
     */
    public static boolean createWithoutNum(AbstractSql sql, DtaMandantPKey manHH) throws Exception {
        // Uses the mandant and haushalt key items converted to strings.
        Map<String,Object> m = getMandantProperties(sql, manHH.mandant.toString(), manHH.haushalt.toString());
        Object o = m.get("autoinvnum");
        // autoinvnum is always an Integer here, from rs.getInt or the default 1, so the cast
        // holds; only 1 means on.
        return (o != null && ((Integer)o).intValue() == 1);
    }

    /**
     * Allocates or checks a regular inventory number. Uniqueness and the highest used number are
     * checked across the whole mandant, not per haushalt, and optionally against the number ranges
     * reserved for open Inventur-Gänge.
     */
    private static String createNewInventarNumber(
        AbstractSql sql,
        DtaInvPKey pKey,
        String[] numRange,
        boolean withNumTemplate,
        boolean withGangCheck
    ) throws Exception
    {
        // The number's own formatter decides whether numbers can be incremented, the valid range
        // and the width.
        IInvNumFormatter formatter = (IInvNumFormatter)pKey.nummer.getFormatter();
        // Automatic numbering is allowed when the caller gives an explicit range or the
        // Buchungskreis has autoinvnum 1.
        boolean withAutoNum = (numRange != null || Methods.createWithoutNum(sql, pKey.manHH));
        // Without an explicit range the formatter's full range is used.
        if (numRange == null) {
            numRange = ((IInvNumFormatter)pKey.nummer.getFormatter()).getInvNrRange();
        }
        // An empty number with an incrementable formatter asks for automatic numbering: first the
        // Buchungskreis preset, if requested, otherwise "." for the whole range.
        if (pKey.nummer.isContentEmpty() && formatter.canIncrement()) {
            // in diesem Fall wird die automatische Nummernvergabe eingesetzt
            if (withNumTemplate) pKey.nummer.fromExternalString(getVorbelegteInvNummer(sql, pKey.manHH));
            // Still empty after the preset means the preset was empty too, so the whole range is
            // used.
            if (pKey.nummer.isContentEmpty()) pKey.nummer.fromExternalString(".");
        }
        // The trimmed text decides the path: with a '.' a range request, without one an explicit
        // number.
        String nummer = pKey.nummer.toString().trim();
        // hat die Inventarnummer einen numerischen Nummernkreis?
        int idx = nummer.indexOf('.');
        // Accepted are a '.' request for an incrementable formatter, or any number the formatter
        // calls valid; the formatter's last error becomes the message otherwise.
        if (!((formatter.canIncrement() && idx != -1) || formatter.isValidInvNr(nummer))) {
            throw new Exception(formatter.getLastError());
        }
        // An explicit number is only validated; it keeps its value and goes straight to the
        // uniqueness checks below.
        if (idx == -1) {
            if (formatter.canIncrement()) {
                if (!formatter.isValidInvNr(nummer)) {
                    throw new Exception(formatter.getLastError());
                }
            }
        } else if (formatter.canIncrement()) {
            // ja
            nummer = nummer.substring(0, idx);
            String tempNummer = null;
            String minNum;
            String maxNum;
            // An empty prefix uses the whole range; otherwise the prefix is padded with '0' and
            // '9' to the formatter width.
            if (nummer.length() == 0) {
                minNum = numRange[0];
                maxNum = numRange[1];
            } else {
                // Sonderfall "9": Obergrenze ist 97...
                if (nummer.equals("9")) {
                    // Prefix "9" caps the upper bound at 97 followed by nines, which keeps 98 and
                    // 99 (the template range) out: width 6 gives "900000" to "979999".
                    minNum = B2Convert.fill(nummer,formatter.getSize(),'0');
                    maxNum = B2Convert.fill(nummer+"7",formatter.getSize(),'9');
                } else {
                    minNum = B2Convert.fill(nummer,formatter.getSize(),'0');
                    maxNum = B2Convert.fill(nummer,formatter.getSize(),'9');
                }
                // The prefix range must overlap the number range, and is then clipped to it.
                if (minNum.compareTo(numRange[1]) > 0 || maxNum.compareTo(numRange[0]) < 0) {
                    throw new Exception("Inventarnummer " + pKey.nummer.toString().trim() + " liegt außerhalb des Nummernkreises "+numRange[0]+"-"+numRange[1]);
                }
                // Clipping keeps the allocation inside the number range even if the prefix reaches
                // past it.
                if (minNum.compareTo(numRange[0]) < 0) minNum = numRange[0];
                if (maxNum.compareTo(numRange[1]) > 0) maxNum = numRange[1];
            }
            // A range request without automatic numbering is refused.
            if (!withAutoNum) {
                throw new Exception("Keine automatische Nummernvergabe möglich.");
            }
            if (!formatter.canIncrement()) {
                throw new Exception("Keine automatische Nummernvergabe möglich.");
            }
            // wir brauchen jetzt die max. vergebene Nummer und bauen daraus einen Vorschlag
            ResultSet rs = sql.executeQuery("select max(nummer) from inventar where mandant=? and nummer>=? and nummer<=?"
                ,new Object[] { pKey.manHH.mandant, B2Convert.fill(minNum,30), B2Convert.fill(maxNum,30)});
            // The highest existing number in the range, across the whole mandant, gives the first
            // candidate after incrementing.
            try {
                if (rs.next()) {
                    String tempNummer2 = rs.getString(1);
                    // A SQL null maximum means no inventory in range yet; tempNummer then stays
                    // null for the check below.
                    if (tempNummer2 != null) { // es wurde bereits ein Inventar gefunden
                        tempNummer = incrementNummer(sql, formatter, tempNummer2, minNum, pKey.manHH.mandant.toString());
                    }
                }
            } finally {
                sql.close(rs);
            }
            // No existing number gives the lower bound, with check digit if the formatter uses
            // one.
            if (tempNummer == null || tempNummer.trim().length() == 0) {
                // 1. Inventar
                tempNummer = minNum;
                if (formatter.hasCheckSum()) {
                    tempNummer = formatter.calcCheckSum(tempNummer);
                }
            }
            // wir brauchen jetzt die max. reservierte Nummer und bauen daraus einen Vorschlag
            if (withGangCheck) {
                // Ranges reserved for Inventur-Gänge of inventories with status below 4 and ending
                // between the candidate and the upper bound push the candidate past the highest
                // reserved end.
                rs = sql.executeQuery("select max(g.numbis) from gangliste g left join abistamm a on g.mandant=a.mandant and g.haushalt=a.haushalt and g.abinummer=a.abinummer where g.mandant=? and g.numbis>=? and g.numbis<=? and a.status<4"
                    , new Object[]{pKey.manHH.mandant, B2Convert.fill(tempNummer, 30), B2Convert.fill(maxNum, 30)});
                try {
                    if (rs.next()) {
                        String tempNummer2 = rs.getString(1);
                        if (tempNummer2 != null) { // es wurde bereits ein Gang gefunden
                            tempNummer = incrementNummer(sql, formatter, tempNummer2, minNum, pKey.manHH.mandant.toString());
                        }
                    }
                } finally {
                    sql.close(rs);
                }
            }
            // wir brauchen jetzt die max. neu gezählte Nummer und bauen daraus einen Vorschlag
            rs = sql.executeQuery("select max(nummer) from zaehlliste where mandant=? and nummer>=? and nummer<=? and neu='X'"
                ,new Object[] { pKey.manHH.mandant, tempNummer, B2Convert.fill(maxNum,30)});
            // Numbers counted as new (neu='X') in zaehlliste at or above the candidate push it
            // further; the order inventar, gangliste, zaehlliste matters because each query starts
            // from the previous result.
            try {
                if (rs.next()) {
                    String tempNummer2 = rs.getString(1);
                    if (tempNummer2 != null) { // es wurde bereits ein Inventar gefunden
                        tempNummer = incrementNummer(sql, formatter, tempNummer2, minNum, pKey.manHH.mandant.toString());
                    }
                }
            } finally {
                sql.close(rs);
            }
            // After all increments the candidate must still be within the range; idx 0 (empty
            // prefix) names the whole number range in the message, otherwise the requested prefix.
            if (tempNummer.compareTo(minNum) < 0 || tempNummer.compareTo(maxNum) > 0) {
                if (idx == 0) {
                    throw new Exception("Höchste Inventarnummer im Nummernkreis " + numRange[0]+"-"+numRange[1]+ " bereits vergeben.");
                } else {
                    throw new Exception("Höchste Inventarnummer im Bereich " + pKey.nummer.toString().trim() + " bis "+numRange[1]+" bereits vergeben.");
                }
            }
            nummer = tempNummer;
        }
        // Final uniqueness check across the mandant, for computed and explicit numbers alike.
        DtaInvPKey invPKey = new DtaInvPKey();
        ResultSet rs = sql.executeQuery("select "+invPKey.getSelectString()+" from inventar where mandant=? and nummer=? "
            ,new Object[] {pKey.manHH.mandant,B2Convert.fill(nummer,30)});
        try {
            if (rs.next()) {
                invPKey.setContent(rs);
                // For a computed number a clash means the range is used up; for an explicit number
                // the message names the haushalt that already holds it.
                if (idx > -1 && formatter.canIncrement()) {
                    if (idx == 0) {
                        throw new Exception("Höchste Inventarnummer im Nummernkreis " + numRange[0]+"-"+numRange[1]+ " bereits vergeben.");
                    } else {
                        throw new Exception("Höchste Inventarnummer im Bereich " + pKey.nummer.toString().trim() + " bis "+numRange[1]+" bereits vergeben.");
                    }
                } else if (invPKey.manHH.haushalt.isContentEqual(pKey.manHH.haushalt)) {
                    // Same haushalt as requested: the number simply exists already.
                    throw new Exception("Inventar " + nummer.trim() + " ist bereits vorhanden.");
                } else {
                    throw new Exception("Inventar " + nummer.trim() + " ist bereits im Buchungskreis " + invPKey.manHH.haushalt.toString().trim() + " vorhanden.");
                }
            }
        } finally {
            sql.close(rs);
        }
        // wir überprüfen jetzt noch, ob die Inventarnummer in irgendeinem reservierten Bereich ist
        if (withGangCheck) {
            // Rejects a number lying inside a reserved range of an open Inventur-Gang; ranges that
            // start at the number range's lower bound or end at its upper bound are excluded by
            // the numvon and numbis conditions.
            DtaGangPKey gangPKey = new DtaGangPKey();
            // The number is bound twice, once for each side of the range test.
            rs = sql.executeQuery("select " + gangPKey.getSelectString("g") + " from gangliste g left join abistamm a on g.mandant=a.mandant and g.haushalt=a.haushalt and g.abinummer=a.abinummer where g.mandant=? and ?>=g.numvon and ?<=g.numbis and g.numvon<>? and g.numbis<>? and a.status<4"
                , new Object[]{pKey.manHH.mandant, B2Convert.fill(nummer, 30), B2Convert.fill(nummer, 30), B2Convert.fill(numRange[0], 30), B2Convert.fill(numRange[1], 30)});
            try {
                if (rs.next()) {
                    gangPKey.setContent(rs);
                    // The message names the haushalt, inventory number and Gang number of the
                    // reservation.
                    throw new Exception("Inventarnummer " + nummer.trim() + " ist für Inventur-Gang " + gangPKey.abikey.manHH.haushalt.toString().trim()+ "/" + gangPKey.abikey.abinummer.toString() + "/" + gangPKey.gangnr.toString() + " reserviert.");
                }
            } finally {
                sql.close(rs);
            }
        }
        return nummer;
    }

    /**
     * Neue Nummer passend zum Nummernkreis erzeugen
     * @param sql             SQL
     * @param pKey            Schlüssel mit Mandant / Buchungskreis / Nummer
     * @param numRange        Nummernkreis oder null
     * @param withNumTemplate vorbelegte Inventarnummer verwenden
     * @param withGangCheck   reservierte Bereiche der Inventur-Gänge prüfen
     * @return                neue Nummer
     * @throws Exception      bei Problem
     */
    public static String createNewNumber(
        AbstractSql sql,
        DtaInvPKey pKey,
        String[] numRange,
        boolean withNumTemplate,
        boolean withGangCheck
    ) throws Exception {
        // Numbers in the template range go to template allocation; all others, including empty
        // ones, to regular inventory number allocation.
        if (isInTemplateRange(pKey.nummer.toString())) {
            return createNewTemplateNumber(sql, pKey);
        } else {
            return createNewInventarNumber(sql, pKey, numRange, withNumTemplate, withGangCheck);
        }
    }

    /**
     * Computes the control number from data read directly through SQL: an Adler-32 checksum over
     * the Gang key and its counted rows, printed in decimal with '-' after every three digits.
     */
    @Deprecated
    public static String getKontrollZahl(AbstractSql sql, DtaGang dtaGang) throws Exception {
        // Bytes depend on the JVM default charset; checkServerSettings rejects a client whose
        // default charset differs from the server's.
        Charset charSet = Charset.defaultCharset();
        // The key data group fills the WHERE placeholders; a missing Gang throws before anything
        // is hashed.
        ResultSet rs = sql.executeQuery("select "+dtaGang.data.getSelectString()+"from gangliste where "+dtaGang.pKey.getWhereString(),new Object[] {dtaGang.pKey});
        try {
            if (rs.next()) {
                dtaGang.data.setContent(rs);
            } else {
                throw new Exception("Inventur-Gang "+dtaGang.pKey.gangnr.toString().trim()+" nicht vorhanden.");
            }
            Checksum checksum = new Adler32();
            // Key parts are hashed first in fixed order: mandant, haushalt, inventory number, Gang
            // number.
            updateCheckSum(checksum, dtaGang.pKey.abikey.manHH.mandant.getContent(), charSet);
            updateCheckSum(checksum, dtaGang.pKey.abikey.manHH.haushalt.getContent(), charSet);
            updateCheckSum(checksum, dtaGang.pKey.abikey.abinummer.getContent(), charSet);
            updateCheckSum(checksum, dtaGang.pKey.gangnr.getContent(), charSet);
            // der Status der Inventur bestimmt, ob Zähl- oder Ergebnisliste geprüft wird
            DtaAbiStammData dtaAbiStammData = new DtaAbiStammData();
            // The inventory status decides which list is hashed: up to 3 the counting list, above
            // 3 the result list.
            ResultSet rsAbi = sql.executeQuery("select "+dtaAbiStammData.getSelectString()+" from abistamm where "+dtaGang.pKey.abikey.getWhereString(),new Object[] {dtaGang.pKey.abikey});
            try {
                if (rsAbi.next()) {
                    dtaAbiStammData.setContent(rsAbi);
                } else {
                    throw new Exception("Inventur "+dtaGang.pKey.abikey.abinummer.toString().trim()+" nicht vorhanden.");
                }
            } finally {
                sql.close(rsAbi);
            }
            // Status 3 or lower reads zaehlliste rows of rooms with status 3 and a non-empty
            // timestamp.
            if (dtaAbiStammData.status.getContent() <= 3) {
                // nicht beendete Inventur
                DtaZaehlListe dtaZl = new DtaZaehlListe();
                // The timestamp is compared against an 18-character padded empty value to leave
                // out rows never counted.
                ResultSet rsZl = sql.executeQuery("select "+dtaZl.getSelectString("z")+" from zaehlliste z left join raumliste r on z.mandant=r.mandant and z.haushalt=r.haushalt and z.abinummer=r.abinummer and z.gangnr=r.gangnr and z.istgebaeude=r.gebaeude and z.istetage=r.etage and z.istraum=r.raum where "+dtaGang.pKey.getWhereString("z")+" and z.zeitstempel<>? and r.status=3",new Object[] {dtaGang.pKey,B2Convert.fill("",18)});
                try {
                    // The TreeMap sorts rows by number and keeps one row per number, so rows the
                    // join repeats count once and the hashing order is fixed.
                    Map<String,DtaZaehlListe> zlList = new TreeMap<>();
                    while (rsZl.next()) {
                        dtaZl = new DtaZaehlListe();
                        dtaZl.setContent(rsZl);
                        // A later row with the same number replaces the earlier one.
                        zlList.put(dtaZl.pKey.nummer.getContent(), dtaZl);
                    }
                    for (DtaZaehlListe zl : zlList.values()) {
                        // Field order and formatting are part of the result; changing either
                        // changes every control number.
                        updateCheckSum(checksum, zl.pKey.nummer.toExternalString(), charSet);
                        updateCheckSum(checksum, zl.data.istgebaeude.getContent(), charSet);
                        updateCheckSum(checksum, zl.data.istetage.getContent(), charSet);
                        updateCheckSum(checksum, zl.data.istraum.getContent(), charSet);
                        updateCheckSum(checksum, zl.data.istmenge.toExternalString(), charSet);
                        updateCheckSum(checksum, zl.data.einheit.getContent(), charSet);
                        updateCheckSum(checksum, zl.data.zeitstempel.getContent(), charSet);
                        updateCheckSum(checksum, zl.data.bemerkung1.getContent().trim(), charSet);
                        updateCheckSum(checksum, zl.data.bemerkung2.getContent().trim(), charSet);
                    }
                } finally {
                    sql.close(rsZl);
                }
            } else {
                // beendete Inventur: Ergebnisliste
                DtaErgListe dtaEl = new DtaErgListe();
                // The result list branch mirrors the counting list branch with the ergebnisliste
                // columns.
                ResultSet rsEl = sql.executeQuery("select "+dtaEl.getSelectString("e")+" from ergebnisliste e left join raumliste r on e.mandant=r.mandant and e.haushalt=r.haushalt and e.abinummer=r.abinummer and e.gangnr=r.gangnr and e.gebaeude=r.gebaeude and e.etage=r.etage and e.raum=r.raum where "+dtaGang.pKey.getWhereString("e")+" and e.zeitstempel<>? and r.status=3",new Object[] {dtaGang.pKey,B2Convert.fill("",18)});
                try {
                    // Again sorted and reduced to one row per number before hashing.
                    Map<String,DtaErgListe> elList = new TreeMap<>();
                    while (rsEl.next()) {
                        dtaEl = new DtaErgListe();
                        dtaEl.setContent(rsEl);
                        elList.put(dtaEl.pKey.nummer.getContent(),dtaEl);
                    }
                    for (DtaErgListe el : elList.values()) {
                        updateCheckSum(checksum, el.pKey.nummer.toExternalString(), charSet);
                        updateCheckSum(checksum, el.data.gebaeude.getContent(), charSet);
                        updateCheckSum(checksum, el.data.etage.getContent(), charSet);
                        updateCheckSum(checksum, el.data.raum.getContent(), charSet);
                        updateCheckSum(checksum, el.data.menge.toExternalString(), charSet);
                        updateCheckSum(checksum, el.data.einheit.getContent(), charSet);
                        updateCheckSum(checksum, el.data.zeitstempel.getContent(), charSet);
                        updateCheckSum(checksum, el.data.zaehlbemerkung1.getContent().trim(), charSet);
                        updateCheckSum(checksum, el.data.zaehlbemerkung2.getContent().trim(), charSet);
                    }
                } finally {
                    sql.close(rsEl);
                }
            }
            // Inserting at offsets 3, 7, 11 groups the digits in threes from the left: 1234567890
            // becomes "123-456-789-0".
            StringBuffer sb = new StringBuffer(""+checksum.getValue());
            // The offset steps by 4 because each insert lengthens the buffer by one.
            for (int offset = 3; offset < sb.length(); offset += 4) {
                sb.insert(offset,"-");
            }            
            return sb.toString();
        } finally {
            sql.close(rs);
        }
    }

    /**
     * Same control number as above, built from pojos through the service layer; unknown Gang or
     * inventory raise ServiceException.
     */
    public static String getKontrollZahl(ServiceProvider serviceProvider, User user, AbiGang p) throws ServiceException {
        // Uses the SQL bean of the service provider for all queries here.
        AbstractSql sql = serviceProvider.getSqlBean().get();
        Charset charSet = Charset.defaultCharset();
        // The Gang is read through its search key; null means it does not exist.
        AbiGang abiGang = SQLHelper.selectSearchKey(sql,p,"SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR");
        if (abiGang == null) {
            throw new ServiceException("Inventur-Gang "+p.getGangnr()+" nicht vorhanden.");
        }
        Checksum checksum = new Adler32();
        // Each key part is padded to a fixed width (3, 4, 10, 3) before hashing, so a shorter
        // value adds trailing spaces to the bytes.
        updateCheckSum(checksum, padRight(abiGang.getMandant(),3), charSet);
        updateCheckSum(checksum, padRight(abiGang.getBuckr(),4), charSet);
        updateCheckSum(checksum, padRight(abiGang.getAbinummer(),10), charSet);
        updateCheckSum(checksum, padRight(abiGang.getGangnr(),3), charSet);
        // der Status der Inventur bestimmt, ob Zähl- oder Ergebnisliste geprüft wird
        AbiStamm abiStamm = new AbiStamm();
        abiStamm.setMandant(abiGang.getMandant());
        abiStamm.setBuckr(abiGang.getBuckr());
        abiStamm.setAbinummer(abiGang.getAbinummer());
        // The inventory's status chooses the list, as in the SQL variant.
        abiStamm = SQLHelper.selectSearchKey(sql,abiStamm,"SKEY_MANDANT_BUCKR_ABINUMMER");
        if (abiStamm == null) {
           throw new ServiceException("Inventur "+abiGang.getAbinummer()+" nicht vorhanden.");
        }
        // Reads the Buchungskreis with its parameters to learn its number formatter class.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, abiGang.getMandant(), abiGang.getBuckr());
        buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
        // The formatter is set on the shared factory before the rows are converted, so the numbers
        // rendered with toExternalString below use this Buchungskreis format.
        InvNumFormatterFactory.getInstance().setFormatter(buckr.getInvnumformatclass());
        // Status 3 or lower hashes counting list rows, otherwise result list rows.
        if (abiStamm.getStatus() <= 3) {
            // nicht beendete Inventur
            Zaehlliste zl = new Zaehlliste();
            zl.setMandant(abiGang.getMandant());
            zl.setBuckr(abiGang.getMandant());
            zl.setAbinummer(abiGang.getAbinummer());
            StringBuilder sb = new StringBuilder();
            sb.append("select").append(SQLHelper.createSelectString("z", Zaehlliste.class));
            sb.append("from").append(SQLHelper.getTableName("z", Zaehlliste.class));
            sb.append("left join").append(SQLHelper.getTableName("r", Raumliste.class));
            sb.append("on z.mandant=r.mandant and z.haushalt=r.haushalt and z.abinummer=r.abinummer and z.gangnr=r.gangnr and z.istgebaeude=r.gebaeude and z.istetage=r.etage and z.istraum=r.raum ");
            // Same filter as the SQL variant: rooms with status 3 and a timestamp different from
            // 18 padded blanks.
            sb.append("where z.mandant=? and z.haushalt=? and z.abinummer=? and z.gangnr=? and z.zeitstempel<>? and r.status=3");
            // distinct removes rows the join repeats, using the pojo's equals; rows are hashed in
            // the order selectAll returns them.
            SQLHelper.selectAll(sql, sb.toString(), Arrays.asList(new Object[]{
                    abiGang.getMandant(),
                    abiGang.getBuckr(),
                    abiGang.getAbinummer(),
                    abiGang.getGangnr(),
                    padRight("", 18)}),
                    Zaehlliste.class)
                    .stream()
                    .distinct() // doppelte Treffer entfernen
                    .map(v -> PojoConverter.convertToDataGroup(v, DtaZaehlListe.class))
                    .forEach(dtaZl -> {
                updateCheckSum(checksum, dtaZl.pKey.nummer.toExternalString(), charSet);
                updateCheckSum(checksum, dtaZl.data.istgebaeude.getContent(), charSet);
                updateCheckSum(checksum, dtaZl.data.istetage.getContent(), charSet);
                updateCheckSum(checksum, dtaZl.data.istraum.getContent(), charSet);
                updateCheckSum(checksum, dtaZl.data.istmenge.toExternalString(), charSet);
                updateCheckSum(checksum, dtaZl.data.einheit.getContent(), charSet);
                updateCheckSum(checksum, dtaZl.data.zeitstempel.getContent(), charSet);
                updateCheckSum(checksum, dtaZl.data.bemerkung1.getContent().trim(), charSet);
                updateCheckSum(checksum, dtaZl.data.bemerkung2.getContent().trim(), charSet);
            });
        } else {
            // beendete Inventur: Ergebnisliste
            Ergebnisliste el = new Ergebnisliste();
            el.setMandant(abiGang.getMandant());
            el.setBuckr(abiGang.getBuckr());
            el.setAbinummer(abiGang.getAbinummer());
            el.setGangnr(abiGang.getGangnr());
            StringBuilder sb = new StringBuilder();
            sb.append("select").append(SQLHelper.createSelectString("e", Ergebnisliste.class));
            sb.append("from").append(SQLHelper.getTableName("e", Ergebnisliste.class));
            sb.append("left join").append(SQLHelper.getTableName("r", Raumliste.class));
            sb.append("on e.mandant=r.mandant and e.haushalt=r.haushalt and e.abinummer=r.abinummer and e.gangnr=r.gangnr and e.gebaeude=r.gebaeude and e.etage=r.etage and e.raum=r.raum ");
            sb.append("where e.mandant=? and e.haushalt=? and e.abinummer=? and e.gangnr=? and e.zeitstempel<>? and r.status=3");
            // The result list query uses the result list columns for the room join and hashes
            // menge and the count remarks.
            SQLHelper.selectAll(sql, sb.toString(), Arrays.asList(new Object[]{
                            abiGang.getMandant(),
                            abiGang.getBuckr(),
                            abiGang.getAbinummer(),
                            abiGang.getGangnr(),
                            padRight("", 18)}),
                    Ergebnisliste.class)
                    .stream()
                    .distinct() // doppelte Treffer entfernen
                    .map(v -> PojoConverter.convertToDataGroup(v, DtaErgListe.class))
                    .forEach(dtaEl -> {
                updateCheckSum(checksum, dtaEl.pKey.nummer.toExternalString(), charSet);
                updateCheckSum(checksum, dtaEl.data.gebaeude.getContent(), charSet);
                updateCheckSum(checksum, dtaEl.data.etage.getContent(), charSet);
                updateCheckSum(checksum, dtaEl.data.raum.getContent(), charSet);
                updateCheckSum(checksum, dtaEl.data.menge.toExternalString(), charSet);
                updateCheckSum(checksum, dtaEl.data.einheit.getContent(), charSet);
                updateCheckSum(checksum, dtaEl.data.zeitstempel.getContent(), charSet);
                updateCheckSum(checksum, dtaEl.data.zaehlbemerkung1.getContent().trim(), charSet);
                updateCheckSum(checksum, dtaEl.data.zaehlbemerkung2.getContent().trim(), charSet);
            });
        }
        // Same grouping of the decimal checksum in threes with '-'.
        StringBuilder sb = new StringBuilder(""+checksum.getValue());
        for (int offset = 3; offset < sb.length(); offset += 4) {
            sb.insert(offset,"-");
        }
        return sb.toString();
    }

    /**
     * Encodes the text with the given charset and feeds all of its bytes to the checksum.
     */
    private static void updateCheckSum(Checksum checksum, String s, Charset charSet) {
        byte[] b = s.getBytes(charSet);
        checksum.update(b, 0, b.length);
    }

    /**
     * Fetches the control number from the server through a GANGGET request with function ICHK
     * instead of computing it locally.
     */
    public static String getKontrollZahl(ServiceProvider serviceProvider, User user, DtaGangPKey dtaGangPKey) {
        B3MessageGetRequest gangReq = MessageFactory.newGetReq(MessageFactory.getGangReq);
        B3MessageGetResponse gangResp = MessageFactory.newGetResp(MessageFactory.getGangChkSumResp);
        // The request carries a copy of the Gang key.
        gangReq.pKey.copyFrom(dtaGangPKey);
        // The connection is opened for the user's id on the service from getIpLen10Service.
        B2Connection con = new B2Connection(serviceProvider.getIpLen10Service(),user.getUserid(),"Kai","02.03");
        // Return code 0 means success; any other code becomes a RuntimeException with the
        // connection's message.
        if (con.anfragen3("GANGGET","ICHK",gangReq,gangResp) == 0) {
            return ((DtaGangChkSum)gangResp.data).checkSum.toString().trim();
        } else {
            throw new RuntimeException(con.getMessage());
        }
    }

    /**
     * Evaluates a label formula for a room barcode by running it as a temporary free item of type
     * Text and length 255 through FormelParser; on failure it logs and returns "".
     */
    public static String berechneTextFuerBarcode(FormelFunctions formelFunctions, DtaRaum dtaRaum, DtaMandant dtaMandant, String formel, String barcode, boolean duplikat) {
        String result;
        try {
            // The temporary free item is the only entry of the parser map, under the key " ".
            Map<String,FreeItem> mFi = new HashMap<>();
            DtaFreeItem dfi = new DtaFreeItem();
            dfi.data.datatyp.fromExternalString("Text");
            dfi.data.len.setContent(255);
            dfi.data.kategorie.fromExternalString("Formel");
            dfi.data.formel.fromExternalString(formel);
            FreeItem newFi = new FreeItem(dfi);
            mFi.put(" ",newFi);
            FormelParser fp = new FormelParser();
            fp.init(mFi,formelFunctions);
            // The barcode, header and footer texts and the room key are exposed as @-variables to
            // the formula.
            fp.putVariable("@BARCODE",barcode);
            fp.putVariable("@KOPF",dtaMandant.data.barcodehead.getContent().trim());
            fp.putVariable("@FUSS",dtaMandant.data.barcodefoot.getContent().trim());
            // Room key parts are set twice, as @GEB/@ETA/@RAU and as @STANDORT1 to @STANDORT3, so
            // formulas may use either set of names.
            fp.putVariable("@GEB",dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude);
            fp.putVariable("@ETA",dtaRaum.pKey.etageKey.etage);
            fp.putVariable("@RAU",dtaRaum.pKey.raum);
            // gleiche Werte auch unter den Standort-Namen
            fp.putVariable("@STANDORT1",dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude);
            fp.putVariable("@STANDORT2",dtaRaum.pKey.etageKey.etage);
            fp.putVariable("@STANDORT3",dtaRaum.pKey.raum);
            fp.putVariable("@BEZ",dtaRaum.data.bezeichnung);
            // @DUPLIKAT is "Duplikat" for a duplicate label and "" otherwise, which the default
            // footer formula tests with laenge.
            fp.putVariable("@DUPLIKAT",duplikat ? "Duplikat" : "");
            // Computes all formulas in the map; the result is then read from the temporary item's
            // data element.
            fp.computeAllFormeln(false);
            B2DataElementStringItem ergebnis = (B2DataElementStringItem)newFi.getDataItem();
            result = ergebnis.getContent().trim();
        }
        catch(Exception e) {
            // The barcode is named in the log so the failing label can be found.
            B2Protocol.getInstance().severe("Text für "+barcode+" konnte nicht berechnet werden!");
            B2Protocol.getInstance().error(e);
            result = "";
        }
        return result;
    }

    // Etiketten Standard ab hier
    public static String berechneTextFuerBarcode(FormelFunctions formelFunctions, String barcodeHead, String barcodeFoot, Map<String,FreeItem> mFi, Standort3 standort, String formel, String barcode, boolean duplikat, boolean etiTest) {
        // Same evaluation for standard labels, with header, footer and location passed in and
        // optional further free items available to the formula.
        String result;
        try {
            DtaFreeItem dfi = new DtaFreeItem();
            dfi.data.datatyp.fromExternalString("Text");
            dfi.data.len.setContent(255);
            dfi.data.kategorie.fromExternalString("Formel");
            dfi.data.formel.fromExternalString(formel);
            FreeItem newFi = new FreeItem(dfi);
            // The caller's map is used as is, so it gets the temporary " " entry added and keeps
            // it after the call.
            if (mFi == null) mFi = new HashMap<>();
            // The key " " replaces a previous temporary entry from an earlier call on the same
            // map.
            mFi.put(" ", newFi);
            FormelParser fp = new FormelParser();
            fp.init(mFi, formelFunctions);
            fp.putVariable("@BARCODE", barcode);
            // In test mode a missing header or footer shows its variable name, so a preview
            // displays the placeholder instead of nothing.
            fp.putVariable("@KOPF",Optional.ofNullable(barcodeHead).orElse(etiTest ? "@KOPF" : ""));
            fp.putVariable("@FUSS",Optional.ofNullable(barcodeFoot).orElse(etiTest ? "@FUSS" : ""));
            // Without a location the location variables and @BEZ are not set.
            if (standort != null) {
                fp.putVariable("@GEB", standort.getStandort1());
                fp.putVariable("@ETA", standort.getStandort2());
                fp.putVariable("@RAU", standort.getStandort3());
                // gleiche Werte auch unter den Standort-Namen
                fp.putVariable("@STANDORT1", standort.getStandort1());
                fp.putVariable("@STANDORT2", standort.getStandort2());
                fp.putVariable("@STANDORT3", standort.getStandort3());
                fp.putVariable("@BEZ", standort.getBezeichnung());
            }
            fp.putVariable("@DUPLIKAT", duplikat ? "Duplikat" : "");
            fp.computeAllFormeln(false);
            B2DataElementStringItem ergebnis = (B2DataElementStringItem) newFi.getDataItem();
            result = ergebnis.getContent().trim();
        }
        catch (Exception e) {
            // In test mode a failing formula returns the formula text itself instead of logging
            // and returning "".
            if (etiTest) {
                result = formel;
            } else {
                B2Protocol.getInstance().severe("Text für " + barcode + " konnte nicht berechnet werden!");
                B2Protocol.getInstance().error(e);
                result = "";
            }
        }
        return result;
    }

    /**
     * Decides whether a Rubrik is shown for the inventory held by formelFunctions; without a
     * visibility formula it is always shown.
     */
    public static boolean isRubrikSichtbar(FormelFunctions formelFunctions, DtaRubrik dtaRubrik, Map<String, DtaFreeItem> mDtaFid) {
        // Only a non-empty visibility formula is evaluated.
        if (!dtaRubrik.data.fsichtbar.isContentEmpty()) {
            // Die Freifeld-Sichtbarkeit ist gefüllt und muss daher ausgewertet werden
            boolean result;
            try {
                // Free items are built from the definitions and loaded with the current
                // inventory's free field XML, so the formula sees the record's values.
                Map<String, FreeItem> mFi = new HashMap<>();
                for (Map.Entry<String,DtaFreeItem> entry : mDtaFid.entrySet()) {
                    mFi.put(entry.getKey(), new FreeItem(entry.getValue()));
                }
                // Values come from the inventory in formelFunctions, so that must be set before
                // calling.
                FreeItem.xmlStringToFreeItems(formelFunctions.getInv().data.freeItemsData.toString(), mFi);
                result = isRubrikSichtbar2(formelFunctions, dtaRubrik, mFi);
            } catch (Exception e) {
                B2Protocol.getInstance().severe("Sichtbarkeit der Rubrik " + dtaRubrik.pKey.rubrik.getContent().trim() + " konnte nicht berechnet werden!");
                B2Protocol.getInstance().error(e);
                // A formula that cannot be evaluated counts as visible, so errors never hide
                // fields.
                result = true;
            }
            return result;
        }
        // wenn keine Formel hinterlegt ist, wird die Rubrik immer angezeigt
        return true;
    }

    /**
     * Wertet die Freifeld-Sichtbarkeit von dtaRubrik auf freeItems
     * @param formelFunctions Formelfunktionen mit formelContext
     * @param dtaRubrik       Rubrik mit Formel
     * @param freeItems       FreeItems zur Auswertung
     * @return true / false
     * @throws Exception wenn Formel nicht berechnet werden kann
     */
    public static boolean isRubrikSichtbar2(FormelFunctions formelFunctions, DtaRubrik dtaRubrik, Map<String,FreeItem> freeItems) throws Exception {
        // Any result other than "N", in any letter case, including an empty one, means visible.
        return !calcRubrikSichtbarkeit(formelFunctions, dtaRubrik, freeItems).equalsIgnoreCase("N");
    }

    /**
     * Wertet die Freifeld-Sichtbarkeit von dtaRubrik auf freeItems
     * @param formelFunctions Formelfunktionen mit formelContext
     * @param dtaRubrik       Rubrik mit Formel
     * @param freeItems       FreeItems zur Auswertung
     * @return Formel-Ergebnis
     * @throws Exception wenn Formel nicht berechnet werden kann
     */
    public static String calcRubrikSichtbarkeit(FormelFunctions formelFunctions, DtaRubrik dtaRubrik, Map<String,FreeItem> freeItems) throws Exception {
        // An empty formula returns "" without parsing, which the caller reads as visible.
        if (dtaRubrik.data.fsichtbar.isContentEmpty()) return "";
        // Works on a deep copy so the temporary entry and computed formula values never change the
        // caller's free items.
        Map<String,FreeItem> mFi = B2Utils.deepCopyMap(freeItems);
        DtaFreeItem dfi = new DtaFreeItem();
        dfi.data.datatyp.fromExternalString("Text");
        // The result field is one character long, so only a single-letter answer is kept.
        dfi.data.len.setContent(1);
        dfi.data.kategorie.fromExternalString("Formel");
        dfi.data.formel.fromExternalString(dtaRubrik.data.fsichtbar.getContent().trim());
        FreeItem newFi = new FreeItem(dfi);
        // The formula item goes in under the key " " alongside the copied free items it may
        // reference.
        mFi.put(" ", newFi);
        FormelParser fp = new FormelParser();
        fp.init(mFi, formelFunctions);
        fp.computeAllFormeln(false);
        B2DataElementStringItem ergebnis = (B2DataElementStringItem) newFi.getDataItem();
        // Returns the trimmed formula result; an exception from parsing or computing propagates to
        // the caller.
        return ergebnis.getContent().trim();
    }

    /**
     * Builds one label type per built-in barcode layout for the given mandant, always under
     * Buchungskreis "0000".
     */
    public static List<DtaEtiTyp> getStandartEtiTypen(DtaMandantPKey manHH) {
        List<DtaEtiTyp> result = new ArrayList<>();
        List<BarcodeLayout> defaultLayouts = BarcodeLayout.getLayouts();
        for (BarcodeLayout barcodeLayout : defaultLayouts) {
            DtaEtiTyp dtaEtiTyp = new DtaEtiTyp();
            dtaEtiTyp.pKey.manHH.copyFrom(manHH);
            // The mandant key is copied first, then the Buchungskreis is overwritten with "0000".
            dtaEtiTyp.pKey.setBucKr("0000");
            dtaEtiTyp.pKey.etityp.fromExternalString(barcodeLayout.getName());
            dtaEtiTyp.data.bezeichnung.fromExternalString(barcodeLayout.getBeschreibung());
            dtaEtiTyp.data.papierbreite.setContent(barcodeLayout.getPapierBreite());
            dtaEtiTyp.data.papierhoehe.setContent(barcodeLayout.getPapierHoehe());
            // Orientation 1 is stored as "H", every other value as "Q".
            dtaEtiTyp.data.papierausrichtung.fromExternalString(barcodeLayout.getOrientation() == 1 ? "H" : "Q");
            dtaEtiTyp.data.papierrandoben.setContent(barcodeLayout.getRandOben());
            dtaEtiTyp.data.papierrandunten.setContent(barcodeLayout.getRandUnten());
            dtaEtiTyp.data.papierrandlinks.setContent(barcodeLayout.getRandLinks());
            dtaEtiTyp.data.papierrandrechts.setContent(barcodeLayout.getRandRechts());
            dtaEtiTyp.data.anzahlspalten.setContent(barcodeLayout.getColumns());
            dtaEtiTyp.data.anzahlzeilen.setContent(barcodeLayout.getRows());
            dtaEtiTyp.data.etikettenzeilenabstand.setContent(barcodeLayout.getRowAbstand());
            dtaEtiTyp.data.etikettenspaltenabstand.setContent(barcodeLayout.getColAbstand());
            // Whether users may change the type comes from the layout.
            dtaEtiTyp.data.veraenderbar.setContent(barcodeLayout.isVeraenderbar());
            result.add(dtaEtiTyp);
        }
        return result;
    }

    /**
     * Creates the default layouts for a label type: one fixed "Standard" for unchangeable layouts,
     * else an editable "Standard" with barcode and an editable "ohne Barcode".
     */
    public static List<DtaEtiLay> getStandartEtikettenLayout(DtaEtiTypPKey parentPKey) {
        List<DtaEtiLay> result = new ArrayList<>();
        // The layout is looked up by the trimmed label type name.
        BarcodeLayout layout = BarcodeLayout.getLayout(parentPKey.etityp.toString().trim());
        DtaEtiLay dtaEtiLay = new DtaEtiLay();
        dtaEtiLay.pKey.etiTypPKey.copyFrom(parentPKey);
        dtaEtiLay.setBucKr("0000");
        dtaEtiLay.data.invetikett.setContent(layout.contains(DruckerTyp.INVENTARBARCODE));
        dtaEtiLay.data.raumetikett.setContent(layout.contains(DruckerTyp.RAUMBARCODE));
        // Inventory and room label flags come from the layout's printer types before the two cases
        // split.
        if (layout.contains(DruckerTyp.UNVERAENDERBAR)) {
            dtaEtiLay.data.veraenderbar.setContent(false);
            dtaEtiLay.pKey.etilay.fromExternalString("Standard");
            dtaEtiLay.data.bezeichnung.fromExternalString(layout.getBeschreibung());
            result.add(dtaEtiLay);
        } else {
            dtaEtiLay.data.veraenderbar.setContent(true);
            // Standard mit/ohne
            dtaEtiLay.pKey.etilay.fromExternalString("Standard");
            dtaEtiLay.data.bezeichnung.fromExternalString("Etikett mit Barcode");
            result.add(dtaEtiLay);
            // The clone keeps flags and key, so only name and description differ between the two
            // editable layouts.
            dtaEtiLay = (DtaEtiLay) dtaEtiLay.clone();
            dtaEtiLay.pKey.etilay.fromExternalString("ohne Barcode");
            dtaEtiLay.data.bezeichnung.fromExternalString("Etikett ohne Barcode");
            result.add(dtaEtiLay);
        }
        return result;
    }

    public static List<DtaEtiPos> getStandartEtikettenPositionen(DtaEtiTyp dtaEtiTyp, DtaEtiLayPKey parentPKey) throws Exception {
        List<DtaEtiPos> result = new ArrayList<>();
        // The file label type is recognised by its trimmed name "@Datei".
        if (dtaEtiTyp.pKey.etityp.toString().trim().equals("@Datei")) {
            DtaEtiPos dtaEtiPos = new DtaEtiPos();
            dtaEtiPos.pKey.etiLayPKey.copyFrom(parentPKey);
            dtaEtiPos.pKey.xpos.setContent(0);
            dtaEtiPos.pKey.ypos.setContent(0);
            dtaEtiPos.data.breite.setContent(0);
            dtaEtiPos.data.ausrichtung.setContent(0);
            dtaEtiPos.data.schrift.fromExternalString("");
            dtaEtiPos.data.groesse.setContent(0);
            dtaEtiPos.data.fett.setContent(false);
            dtaEtiPos.data.kursiv.setContent(false);
            dtaEtiPos.data.unterstrichen.setContent(false);
            dtaEtiPos.data.formel.fromExternalString("@BARCODE");
            result.add(dtaEtiPos);
        } else {
            // Other types use the barcode layout named by the parent key's label type.
            BarcodeLayout layout = BarcodeLayout.getLayout(parentPKey.etiTypPKey.etityp.toString().trim());
            // Positions are only generated for changeable layouts.
            if (!layout.contains(DruckerTyp.UNVERAENDERBAR)) {
                // Width is the label width minus the left label margin, unless the layout has a
                // fixed maximum width other than -1.
                int etikettenBreite = CtrlEti.getEtikettenBreite(dtaEtiTyp).intValue() - layout.getEtikettRandLinks();
                // -1 means the layout sets no maximum width.
                if (layout.getMaxBreite() != -1) etikettenBreite = layout.getMaxBreite();
                // Kopf
                DtaEtiPos dtaEtiPos = new DtaEtiPos();
                dtaEtiPos.pKey.etiLayPKey.copyFrom(parentPKey);
                // Every position starts at the left label margin; vertical places are offsets from
                // the top margin.
                dtaEtiPos.pKey.xpos.setContent(layout.getEtikettRandLinks());
                dtaEtiPos.pKey.ypos.setContent(layout.getEtikettRandOben());
                dtaEtiPos.data.breite.setContent(etikettenBreite);
                dtaEtiPos.data.ausrichtung.setContent(1);
                dtaEtiPos.data.schrift.fromExternalString("Arial");
                dtaEtiPos.data.groesse.setContent(9);
                dtaEtiPos.data.fett.setContent(true);
                dtaEtiPos.data.kursiv.setContent(false);
                dtaEtiPos.data.unterstrichen.setContent(false);
                dtaEtiPos.data.formel.fromExternalString("@KOPF");
                result.add(dtaEtiPos);
                // The "Standard" layout stacks header, barcode, barcode text and footer; any other
                // layout has header, larger barcode text and footer.
                if (parentPKey.etilay.getContent().trim().equals("Standard")) {
                    // Barcode: Größe 20 bei Barcode-Schrift 99, sonst 22
                    dtaEtiPos = new DtaEtiPos();
                    dtaEtiPos.pKey.etiLayPKey.copyFrom(parentPKey);
                    dtaEtiPos.pKey.xpos.setContent(layout.getEtikettRandLinks());
                    // Example with a top margin of 10: header at 10, barcode at 80, barcode text
                    // at 110, footer at 155.
                    dtaEtiPos.pKey.ypos.setContent(layout.getEtikettRandOben() + 70);
                    dtaEtiPos.data.breite.setContent(etikettenBreite);
                    dtaEtiPos.data.ausrichtung.setContent(1);
                    dtaEtiPos.data.schrift.fromExternalString("Barcode");
                    // Barcode font size is 20 when the layout's barcode font is 99, otherwise 22.
                    dtaEtiPos.data.groesse.setContent(layout.getSchriftBarcode() == 99 ? 20 : 22);
                    dtaEtiPos.data.fett.setContent(false);
                    dtaEtiPos.data.kursiv.setContent(false);
                    dtaEtiPos.data.unterstrichen.setContent(false);
                    dtaEtiPos.data.formel.fromExternalString("@BARCODE");
                    result.add(dtaEtiPos);
                    // Barcode als Text
                    dtaEtiPos = new DtaEtiPos();
                    dtaEtiPos.pKey.etiLayPKey.copyFrom(parentPKey);
                    dtaEtiPos.pKey.xpos.setContent(layout.getEtikettRandLinks());
                    // The barcode is repeated as 8-point text below the bars.
                    dtaEtiPos.pKey.ypos.setContent(layout.getEtikettRandOben() + 100);
                    dtaEtiPos.data.breite.setContent(etikettenBreite);
                    dtaEtiPos.data.ausrichtung.setContent(1);
                    dtaEtiPos.data.schrift.fromExternalString("Arial");
                    dtaEtiPos.data.groesse.setContent(8);
                    dtaEtiPos.data.fett.setContent(false);
                    dtaEtiPos.data.kursiv.setContent(false);
                    dtaEtiPos.data.unterstrichen.setContent(false);
                    dtaEtiPos.data.formel.fromExternalString("@BARCODE");
                    result.add(dtaEtiPos);
                    // Fuß
                    dtaEtiPos = new DtaEtiPos();
                    dtaEtiPos.pKey.etiLayPKey.copyFrom(parentPKey);
                    dtaEtiPos.pKey.xpos.setContent(layout.getEtikettRandLinks());
                    // The footer sits 145 units below the top margin in both layouts.
                    dtaEtiPos.pKey.ypos.setContent(layout.getEtikettRandOben() + 145);
                    dtaEtiPos.data.breite.setContent(etikettenBreite);
                    dtaEtiPos.data.ausrichtung.setContent(1);
                    dtaEtiPos.data.schrift.fromExternalString("Arial");
                    dtaEtiPos.data.groesse.setContent(9);
                    dtaEtiPos.data.fett.setContent(true);
                    dtaEtiPos.data.kursiv.setContent(false);
                    dtaEtiPos.data.unterstrichen.setContent(false);
                    // Footer formula: @FUSS when @DUPLIKAT is empty, else the duplicate marker.
                    dtaEtiPos.data.formel.fromExternalString("(laenge(@DUPLIKAT)=0) ? @FUSS : @DUPLIKAT");
                    result.add(dtaEtiPos);
                } else {
                    // Barcode als Text
                    dtaEtiPos = new DtaEtiPos();
                    dtaEtiPos.pKey.etiLayPKey.copyFrom(parentPKey);
                    dtaEtiPos.pKey.xpos.setContent(layout.getEtikettRandLinks());
                    // Without bars, the barcode text sits higher at 80 and uses a bold 13-point
                    // font.
                    dtaEtiPos.pKey.ypos.setContent(layout.getEtikettRandOben() + 80);
                    dtaEtiPos.data.breite.setContent(etikettenBreite);
                    dtaEtiPos.data.ausrichtung.setContent(1);
                    dtaEtiPos.data.schrift.fromExternalString("Arial");
                    dtaEtiPos.data.groesse.setContent(13);
                    dtaEtiPos.data.fett.setContent(true);
                    dtaEtiPos.data.kursiv.setContent(false);
                    dtaEtiPos.data.unterstrichen.setContent(false);
                    dtaEtiPos.data.formel.fromExternalString("@BARCODE");
                    result.add(dtaEtiPos);
                    // Fuß
                    dtaEtiPos = new DtaEtiPos();
                    dtaEtiPos.pKey.etiLayPKey.copyFrom(parentPKey);
                    dtaEtiPos.pKey.xpos.setContent(layout.getEtikettRandLinks());
                    dtaEtiPos.pKey.ypos.setContent(layout.getEtikettRandOben() + 145);
                    dtaEtiPos.data.breite.setContent(etikettenBreite);
                    dtaEtiPos.data.ausrichtung.setContent(1);
                    dtaEtiPos.data.schrift.fromExternalString("Arial");
                    dtaEtiPos.data.groesse.setContent(9);
                    dtaEtiPos.data.fett.setContent(true);
                    dtaEtiPos.data.kursiv.setContent(false);
                    dtaEtiPos.data.unterstrichen.setContent(false);
                    dtaEtiPos.data.formel.fromExternalString("(laenge(@DUPLIKAT)=0) ? @FUSS : @DUPLIKAT");
                    result.add(dtaEtiPos);
                }
            }
        }
        return result;
    }
    // Etiketten Standard bis hier

    public static DtaMandant zusammenfuehrenMandantHaushalt(DtaMandant dtaMandant, DtaMandant dtaGrundBuKreis, DtaMandant dtaHaushalt) {
        // Starts from a copy of the mandant settings so the arguments are never changed.
        DtaMandant result = new DtaMandant();
        result.copyFrom(dtaMandant);

        // Without a Buchungskreis record, only the default labels below are applied and
        // dtaGrundBuKreis is ignored.
        if (dtaHaushalt != null) {
            // Haushalt gefunden, alle nicht leeren Daten ersetzen
            result.pKey.haushalt.copyFrom(dtaHaushalt.pKey.haushalt);
            // Every non-empty Buchungskreis setting replaces the mandant's; empty ones keep the
            // mandant value.
            if (!dtaHaushalt.data.barcodehead.isContentEmpty()) result.data.barcodehead.copyFrom(dtaHaushalt.data.barcodehead);
            if (!dtaHaushalt.data.barcodefoot.isContentEmpty()) result.data.barcodefoot.copyFrom(dtaHaushalt.data.barcodefoot);
            if (!dtaHaushalt.data.exportdir.isContentEmpty()) result.data.exportdir.copyFrom(dtaHaushalt.data.exportdir);
            if (!dtaHaushalt.data.invnumformatclass.isContentEmpty()) result.data.invnumformatclass.copyFrom(dtaHaushalt.data.invnumformatclass);
            if (!dtaHaushalt.data.etityp.isContentEmpty()) result.data.etityp.copyFrom(dtaHaushalt.data.etityp);
            if (!dtaHaushalt.data.etilay.isContentEmpty()) result.data.etilay.copyFrom(dtaHaushalt.data.etilay);
            if (!dtaHaushalt.data.bezeichnungGebaeude.isContentEmpty()) result.data.bezeichnungGebaeude.copyFrom(dtaHaushalt.data.bezeichnungGebaeude);
            if (!dtaHaushalt.data.bezeichnungGebaeude2.isContentEmpty()) result.data.bezeichnungGebaeude2.copyFrom(dtaHaushalt.data.bezeichnungGebaeude2);
            if (!dtaHaushalt.data.bezeichnungEtage.isContentEmpty()) result.data.bezeichnungEtage.copyFrom(dtaHaushalt.data.bezeichnungEtage);
            if (!dtaHaushalt.data.bezeichnungEtagen.isContentEmpty()) result.data.bezeichnungEtagen.copyFrom(dtaHaushalt.data.bezeichnungEtagen);
            if (!dtaHaushalt.data.bezeichnungRaum.isContentEmpty()) result.data.bezeichnungRaum.copyFrom(dtaHaushalt.data.bezeichnungRaum);
            if (!dtaHaushalt.data.bezeichnungRaeume.isContentEmpty()) result.data.bezeichnungRaeume.copyFrom(dtaHaushalt.data.bezeichnungRaeume);
            if (!dtaHaushalt.data.bezeichnungOrgeinheiten.isContentEmpty()) result.data.bezeichnungOrgeinheiten.copyFrom(dtaHaushalt.data.bezeichnungOrgeinheiten);
            if (!dtaHaushalt.data.bezeichnungOrgeinheit.isContentEmpty()) result.data.bezeichnungOrgeinheit.copyFrom(dtaHaushalt.data.bezeichnungOrgeinheit);
            if (!dtaHaushalt.data.bezeichnungBereich.isContentEmpty()) result.data.bezeichnungBereich.copyFrom(dtaHaushalt.data.bezeichnungBereich);
            if (!dtaHaushalt.data.bezeichnungBereiche.isContentEmpty()) result.data.bezeichnungBereiche.copyFrom(dtaHaushalt.data.bezeichnungBereiche);
            // autoinvnum is always taken from the Buchungskreis, even when empty.
            result.data.autoinvnum.copyFrom(dtaHaushalt.data.autoinvnum);
            // The four connection settings travel as a group: cleared when noAnlBu is set, taken
            // from the Buchungskreis when it names a connection, else from the basic Buchungskreis
            // when that names one.
            if (dtaHaushalt.data.noAnlBu.isTrue()) {
                result.data.conname.setContent("");
                result.data.dialogtab.setContent("");
                result.data.importtab.setContent("");
                result.data.exporttab.setContent("");
            } else if (!dtaHaushalt.data.conname.isContentEmpty()) {
                // A connection name on the Buchungskreis brings its dialog, import and export
                // tables along, even when those are empty.
                result.data.conname.copyFrom(dtaHaushalt.data.conname);
                result.data.dialogtab.copyFrom(dtaHaushalt.data.dialogtab);
                result.data.importtab.copyFrom(dtaHaushalt.data.importtab);
                result.data.exporttab.copyFrom(dtaHaushalt.data.exporttab);
            } else if (dtaGrundBuKreis != null) {
                // The basic Buchungskreis is only used when neither noAnlBu nor the
                // Buchungskreis's own connection applied.
                if (!dtaGrundBuKreis.data.conname.isContentEmpty()) {
                    result.data.conname.copyFrom(dtaGrundBuKreis.data.conname);
                    result.data.dialogtab.copyFrom(dtaGrundBuKreis.data.dialogtab);
                    result.data.importtab.copyFrom(dtaGrundBuKreis.data.importtab);
                    result.data.exporttab.copyFrom(dtaGrundBuKreis.data.exporttab);
                }
            }
        }

        // Labels still empty after merging get fixed defaults.
        if (result.data.bezeichnungGebaeude.isContentEmpty()) result.data.bezeichnungGebaeude.fromExternalString("Gebäude");
        if (result.data.bezeichnungGebaeude2.isContentEmpty()) result.data.bezeichnungGebaeude2.fromExternalString("Gebäude");
        if (result.data.bezeichnungEtagen.isContentEmpty()) result.data.bezeichnungEtagen.fromExternalString("Etagen");
        if (result.data.bezeichnungEtage.isContentEmpty()) result.data.bezeichnungEtage.fromExternalString("Etage");
        if (result.data.bezeichnungRaeume.isContentEmpty()) result.data.bezeichnungRaeume.fromExternalString("Räume");
        if (result.data.bezeichnungRaum.isContentEmpty()) result.data.bezeichnungRaum.fromExternalString("Raum");
        if (result.data.bezeichnungOrgeinheiten.isContentEmpty()) result.data.bezeichnungOrgeinheiten.fromExternalString("Org.-Einheiten");
        if (result.data.bezeichnungOrgeinheit.isContentEmpty()) result.data.bezeichnungOrgeinheit.fromExternalString("Org.-Einheit");
        if (result.data.bezeichnungBereiche.isContentEmpty()) result.data.bezeichnungBereiche.fromExternalString("U.-Einheiten");
        if (result.data.bezeichnungBereich.isContentEmpty()) result.data.bezeichnungBereich.fromExternalString("U.-Einheit");

        return result;
    }

    /**
     * Builds the short flag text of a free field definition: "P" or "M" for mandatory, "S" with
     * ",LP" or ",LM" for laptop sync, then the musterflag. Example: pflichtfeld 1, sync set,
     * laptoppflichtfeld 2, musterflag "N" gives "P,S,LM,N".
     */
    public static String getFreeItemDefinitionAttribute(DtaFreeItemData data) {
        StringBuffer values = new StringBuffer();

        if (!data.pflichtfeld.isContentEmpty()) {
            // Any non-empty value other than 1 yields "M".
            if (data.pflichtfeld.getContent() == 1)
                values.append("P");
            else
                values.append("M");
        }

        if (!data.laptopsyncfeld.isContentEmpty()) {
            if (values.length() > 0)
                values.append(",");
            values.append("S");
            // Laptop mandatory flags are only written when the sync flag is set.
            if (!data.laptoppflichtfeld.isContentEmpty()) {
                if (data.laptoppflichtfeld.getContent() == 1)
                    values.append(",LP");
                else
                    values.append(",LM");
            }
        }

        // The musterflag is appended trimmed, after a comma when anything precedes it.
        if (!data.musterflag.isContentEmpty()) {
            if (values.length() > 0)
                values.append(",");
            values.append(data.musterflag.getContent().trim());
        }

        return values.toString();
    }

    /**
     * Same flag text from the pojo definition; here only 1 gives "P" and 2 gives "M", and other
     * values add nothing.
     */
    public static String getFreeItemDefinitionAttribute(FreifeldDef ffd) {

        StringBuilder values = new StringBuilder();

        // Values other than 1 and 2 leave the mandatory part out.
        if (ffd.getPflichtfeld() == 1) {
            values.append("P");
        }
        if (ffd.getPflichtfeld() == 2) {
            values.append("M");
        }

        // Laptop flags are again only written for sync fields; only 1 and 2 add LP or LM.
        if (ffd.getLaptopsyncfeld()) {
            if (values.length() > 0)
                values.append(",");
            values.append("S");
            if (ffd.getLaptoppflichtfeld() == 1)
                values.append(",LP");
            else if (ffd.getLaptoppflichtfeld() == 2)
                values.append(",LM");
        }

        // A null or blank musterflag is left out; a set one is appended as is, not trimmed.
        if (ffd.getMusterflag() != null && !ffd.getMusterflag().isBlank()) {
            if (values.length() > 0)
                values.append(",");
            values.append(ffd.getMusterflag());
        }

        return values.toString();
    }

    /**
     * Concatenates the room list key in fixed order, mandant to room, from the external strings
     * without separators.
     */
    public static String buildLoginCode(DtaRaumListe dtaRaumListe) {
        // The result feeds hashAndFormatLoginCode.
        StringBuffer loginCode = new StringBuffer("");
        loginCode.append(dtaRaumListe.pKey.gangkey.abikey.manHH.mandant.toExternalString());
        loginCode.append(dtaRaumListe.pKey.gangkey.abikey.manHH.haushalt.toExternalString());
        loginCode.append(dtaRaumListe.pKey.gangkey.abikey.abinummer.toExternalString());
        loginCode.append(dtaRaumListe.pKey.gangkey.gangnr.toExternalString());
        loginCode.append(dtaRaumListe.pKey.gebaeude.toExternalString());
        loginCode.append(dtaRaumListe.pKey.etage.toExternalString());
        loginCode.append(dtaRaumListe.pKey.raum.toExternalString());
        return loginCode.toString();
    }

    /**
     * Each byte of the B2Utils.md5 text, in the default charset, becomes two lowercase hex digits,
     * then a '-' is inserted after every four characters.
     */
    public static String hashAndFormatLoginCode(String loginCode) {
        StringBuffer hashedAndFormatedLoginCode = new StringBuffer();
        StringBuffer hashedLoginCode = new StringBuffer(B2Utils.md5(loginCode));

        // Bytes are masked to 0 to 255 and single digits padded, so every byte gives exactly two
        // characters.
        for (byte b : String.valueOf(hashedLoginCode).getBytes()) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1)
                hex = "0" + hex;
            hashedAndFormatedLoginCode.append(hex);
        }

        // Steps of 5 account for the dash just inserted: "abcdefghij" becomes "abcd-efgh-ij".
        for (int i = 4; i < hashedAndFormatedLoginCode.length() ; i+=5)
            hashedAndFormatedLoginCode.insert(i, "-");

        return hashedAndFormatedLoginCode.toString();
    }

    /**
     * Removes the characters at positions 4, 8, 12 and so on of the shrinking buffer, which are
     * the dashes of hashAndFormatLoginCode output; it does not check that they are dashes.
     */
    public static String removeFormatFromLoginCode(String loginCode) {
        StringBuffer hashedAndFormatedLoginCode = new StringBuffer(loginCode);

        // After a removal the next dash moves back by one, so a step of 4 reaches it:
        // "abcd-efgh-ij" becomes "abcdefghij". At the exact end the replace removes nothing.
        for (int i = 4; i <= hashedAndFormatedLoginCode.length() ; i+=4) {
            hashedAndFormatedLoginCode.replace(i,i+1,"");
        }

        return hashedAndFormatedLoginCode.toString();
    }

    /**
     * Joins the non-empty key parts with "-"; all parts empty gives null.
     */
    public static String key2ViewString(DtaTabellenPKey pKey) {
        // Starts as null, so an empty key1 with a filled later key gives text beginning with
        // "null-".
        String test = null;
        if (!pKey.key1.isContentEmpty()) {
            test = pKey.key1.toString().trim();
        }
        if (!pKey.key2.isContentEmpty()) {
            // Each further part is appended only when filled, so gaps between parts leave no empty
            // segments.
            test += "-" + pKey.key2.toString().trim();
        }
        if (!pKey.key3.isContentEmpty()) {
            test += "-" + pKey.key3.toString().trim();
        }
        if (!pKey.key4.isContentEmpty()) {
            test += "-" + pKey.key4.toString().trim();
        }
        if (!pKey.key5.isContentEmpty()) {
            test += "-" + pKey.key5.toString().trim();
        }
        if (!pKey.key6.isContentEmpty()) {
            test += "-" + pKey.key6.toString().trim();
        }
        // key1 alone gives just its trimmed value without any dash.
        return test;
    }

    /**
     * Wraps the revision in " [...] " for display, or returns "" when no revision is known.
     */
    public static String getImplVersion() {
        String implVersion = getRevision();
        if (!implVersion.isEmpty())
            implVersion = " [" + implVersion + "] ";
        return implVersion;
    }

    /**
     * A temporary file is created only to find the temp directory; kailogin.tmp there is read if
     * present and the temporary file is deleted again.
     */
    public static Properties loadLoginProperties() {
        Properties loginProps = new Properties();
        File tmpFile = null;
        try {
            // Failure to create the temporary file is logged and leaves the properties empty.
            tmpFile = File.createTempFile("KAI",null);
        } catch (IOException | SecurityException e) {
            B2Protocol.getInstance().severe(e.getMessage());
        }
        if (tmpFile != null) {
            try {
                // The properties file lives in the directory of the temporary file, so load and
                // save use the same place.
                File propFile = new File(tmpFile.getParent() + "/kailogin.tmp");
                if (propFile.exists()) {
                    try (FileInputStream in = new FileInputStream(propFile)) {
                        loginProps.load(in);
                    }
                }
            } catch (IOException | SecurityException e) {
                B2Protocol.getInstance().severe(e.getMessage());
            } finally {
                // The helper file is deleted whether or not loading succeeded.
                tmpFile.delete();
            }
        }
        return loginProps;
    }

    /**
     * Writes the properties to kailogin.tmp in the temp directory, replacing any earlier file;
     * errors are only logged.
     */
    public static void saveLoginProperties(Properties loginProps) {
        File tmpFile = null;
        try {
            tmpFile = File.createTempFile("KAI", null);
            // Same location rule as loadLoginProperties, via a throwaway temporary file.
            File propFile = new File(tmpFile.getParent() + "/kailogin.tmp");
            try (FileOutputStream out = new FileOutputStream(propFile)) {
                // store writes without a comment line.
                loginProps.store(out, null);
            }
        } catch (IOException | SecurityException e) {
            B2Protocol.getInstance().severe(e.getMessage());
        } finally {
            if (tmpFile != null)
                tmpFile.delete();
        }
    }

    /**
     * Fails with a RuntimeException when the server's charset is unknown here or has a different
     * display name than the client default.
     */
    public static void checkServerSettings(InstanceInfo serverInstanceInfo) throws ServiceException {
        String serverCharSetName = serverInstanceInfo.getCharSetName();
        Charset serverCharSet = B2Utils.getCharset(serverCharSetName);
        if (serverCharSet != null) {
            // Display names are compared, not Charset objects.
            if (!Charset.defaultCharset().displayName().equals(serverCharSet.displayName())) {
                throw new RuntimeException("Zeichensätze von Client (" + Charset.defaultCharset().displayName() + ") und Server" + " (" + serverCharSet.displayName() + ") sind unterschiedlich.");
            }
        }
        else {
            // A charset name B2Utils.getCharset cannot resolve is reported as unsupported.
            throw new RuntimeException("Server-Zeichensatz " + serverCharSetName + " wird nicht unterstützt.");
        }
    }

    /**
     * Builds the server base address from parameters: scheme, server.address, ':', server.port and
     * the servlet context path.
     */
    public static String getConnectionString() {
        StringBuffer result = new StringBuffer();
        // client.ssl.enabled must be set; only the exact text "true" chooses https.
        result.append(B2Parameter.getInstance().get("client.ssl.enabled").equals("true") ? "https://" : "http://");
        result.append(B2Parameter.getInstance().get("server.address")).append(":");
        result.append(B2Parameter.getInstance().get("server.port"));
        // The context path is appended directly after the port, so it must start with '/' when
        // set.
        result.append(B2Parameter.getInstance().get("server.servlet.contextPath"));
        return result.toString();
    }

    /**
     * Whether a failed query means that its table does not exist: one of the vendor error codes
     * -204, -206, 942 and 30000 or one of the SQL states S0002, 42S02, 42P01 and 42X05.
     */
    public static boolean isTableMissing(SQLException e) {
        return e.getErrorCode() == -204
                || e.getErrorCode() == -206
                || e.getErrorCode() == 942
                || e.getErrorCode() == 30000
                || (e.getSQLState() != null && (
                        e.getSQLState().equals("S0002")
                        || e.getSQLState().equals("42S02")
                        || e.getSQLState().equals("42P01")
                        || e.getSQLState().equals("42X05")));
    }

    /**
     * The Implementation-Version of this package's manifest, or "" when there is none.
     */
    public static String getRevision() {
        return Optional.ofNullable(Methods.class.getPackage().getImplementationVersion()).orElse("");
    }

    /**
     * Copies the server's instance info and overwrites the fields that describe this client.
     */
    public static InstanceInfo getClientInstanceInfo(InstanceInfo serverInstanceInfo) {
        // The copy keeps the server values for every field not set below.
        InstanceInfo result = PojoHelper.createPojoClone(serverInstanceInfo);
        result.setVersion("02.03");
        result.setRevision(getRevision());
        result.setCharSetName(Charset.defaultCharset().displayName());
        result.setJavaVersion(B2Parameter.getInstance().get("java.vendor") + " - " + B2Parameter.getInstance().get("java.version"));
        File file = new File(".").getAbsoluteFile().getParentFile();
        result.setWorkingDirectory(file.getAbsolutePath());
        // The profile defaults to "", and only the "client" profile gets a connection string.
        result.setProfile(B2Parameter.getInstance().get("spring.profiles.active",""));
        if (result.getProfile().equals("client")) {
            result.setConnection(getConnectionString());
        }
        // Directories fall back to relative defaults when the parameters are missing.
        result.setLogDir(B2Parameter.getInstance().get("LogDir","../logs"));
        result.setDumpDir(B2Parameter.getInstance().get("DumpDir","../dump"));
        result.setDownloadDir(B2Parameter.getInstance().get("Download","../download"));
        result.setWindowTitleExt(B2Parameter.getInstance().get("WindowTitle",""));
        result.setFreeMemory(Runtime.getRuntime().freeMemory());
        result.setTotalMemory(Runtime.getRuntime().totalMemory());
        result.setMaxMemory(Runtime.getRuntime().maxMemory());
        return result;
    }

    /**
     * Above 1073741824 bytes (1024³) the value is shown in gigabytes, otherwise in megabytes;
     * exactly 1073741824 shows in megabytes.
     */
    private static String getFormattedMemValue(long value) {
        if (value > 1073741824) {
            return Const.DF_GIGABYTE.format(value / 1024.0 / 1024.0 / 1024.0);
        }
        else {
            return Const.DF_MEGABYTE.format(value / 1024.0 / 1024.0);
        }
    }

    /**
     * Returns an HTML fragment with three lines of maximum, reserved and free memory, each label
     * followed by a tab entity and ended by <br>.
     */
    public static String getMemInfo(InstanceInfo info) {
        StringBuffer sb = new StringBuffer();
        sb
            .append("maximal&#09;")
            .append(getFormattedMemValue(info.getMaxMemory()))
            .append("<br>")
        ;
        sb
            .append("reserviert&#09;")
            .append(getFormattedMemValue(info.getTotalMemory()))
            .append("<br>")
        ;
        sb
            .append("davon frei&#09;")
            .append(getFormattedMemValue(info.getFreeMemory()))
            .append("<br>")
        ;
        return sb.toString();
    }

    /**
     * Builds a sort key whose leading part depends on sortType; the haushalt is always appended
     * last, and an unknown sortType gives only the haushalt.
     */
    public static String getRubrikSortKey(DtaRubrik dtaRubrik, String sortType) {
        StringBuffer sortKey = new StringBuffer();
        if (dtaRubrik != null) {
            String position = dtaRubrik.data.pos.toExternalString();
            String bezeichnung = dtaRubrik.toString();
            String rubrik = dtaRubrik.pKey.rubrik.getContent();
            if (sortType.equals("Position")) {
                // With position sorting, a position of zero uses "XXX", which sorts after digits,
                // so unpositioned Rubriken come last.
                if (dtaRubrik.data.pos.isContentZero()) sortKey.append("XXX");
                else sortKey.append(position);
                sortKey.append(rubrik);
                sortKey.append(bezeichnung);
            }
            else if (sortType.equals("Bezeichnung")) {
                sortKey.append(bezeichnung);
                sortKey.append(position);
                sortKey.append(rubrik);
            }
            else if (sortType.equals("Rubrik")) {
                sortKey.append(rubrik);
                sortKey.append(position);
                sortKey.append(bezeichnung);
            }
            // Appending the haushalt separates equal Rubriken of different Buchungskreise.
            sortKey.append(dtaRubrik.pKey.manHH.haushalt.toString());
        }
        return sortKey.toString();
    }

    /**
     * Pojo counterpart of the sort key, with the position formatted by Const.DF_000.
     */
    public static String getRubrikSortKey(Rubrik rubrik, String sortType) {
        StringBuilder sortKey = new StringBuilder();
        if (rubrik != null) {
            String key = rubrik.getRubrik();
            String bezeichnung = rubrik.getBezeichnung();
            // The formatted position keeps keys of different positions the same width when DF_000
            // pads them.
            String position = Const.DF_000.format(rubrik.getPos());
            if (sortType.equals("Position")) {
                // Position zero again sorts last through "XXX".
                if (rubrik.getPos() == 0) sortKey.append("XXX");
                else sortKey.append(position);
                sortKey.append(key);
                sortKey.append(bezeichnung);
            }
            else if (sortType.equals("Bezeichnung")) {
                sortKey.append(bezeichnung);
                sortKey.append(position);
                sortKey.append(key);
            }
            else if (sortType.equals("Rubrik")) {
                sortKey.append(key);
                sortKey.append(position);
                sortKey.append(bezeichnung);
            }
            // The Buchungskreis comes last as a tie breaker.
            sortKey.append(rubrik.getBuckr());
        }
        return sortKey.toString();
    }

    /**
     * Overlays a Buchungskreis on the settings of Buchungskreis "0000"; without those settings the
     * Buchungskreis is returned unchanged and gets no default labels.
     */
    public static Buchungskreis mergeBuckr(Buchungskreis bk0000, Buchungskreis buckr) throws DatabaseException {
        if (bk0000 != null) {
            // Works on a clone of the "0000" settings, so neither argument is modified.
            Buchungskreis result = PojoHelper.createPojoClone(bk0000);
            // Identity and numbering fields are always taken from the Buchungskreis, even when
            // empty.
            result.setId(buckr.getId());
            result.setBuckr(buckr.getBuckr());
            result.setBezeichnung(buckr.getBezeichnung());
            result.setInvnumformatclass(buckr.getInvnumformatclass());
            result.setAutoinvnum(buckr.getAutoinvnum());
            result.setInvnummervorb(buckr.getInvnummervorb());
            // Header, footer and export directory replace the base values only when not blank.
            if (!Optional.ofNullable(buckr.getBarcodehead()).orElse("").trim().isEmpty()) result.setBarcodehead(buckr.getBarcodehead());
            if (!Optional.ofNullable(buckr.getBarcodefoot()).orElse("").trim().isEmpty()) result.setBarcodefoot(buckr.getBarcodefoot());
            if (!Optional.ofNullable(buckr.getExportdir()).orElse("").trim().isEmpty()) result.setExportdir(buckr.getExportdir());
            result.setNoanlbu(buckr.getNoanlbu());
            // noanlbu clears the four connection fields; otherwise a Buchungskreis connection name
            // brings all four, else the "0000" connection applies.
            if (buckr.getNoanlbu()) {
                result.setConname(null);
                result.setDialogtab(null);
                result.setImporttab(null);
                result.setExporttab(null);
            }
            else if (!Optional.ofNullable(buckr.getConname()).orElse("").trim().isEmpty()) {
                result.setConname(buckr.getConname());
                result.setDialogtab(buckr.getDialogtab());
                result.setImporttab(buckr.getImporttab());
                result.setExporttab(buckr.getExporttab());
            }
            else if (!Optional.ofNullable(bk0000.getConname()).orElse("").trim().isEmpty()) {
                // wenn nicht gesetzt, kommen die Daten von 0000
                result.setConname(bk0000.getConname());
                // Taken together with the name from "0000", so the group stays consistent.
                result.setDialogtab(bk0000.getDialogtab());
                result.setImporttab(bk0000.getImporttab());
                result.setExporttab(bk0000.getExporttab());
            }
            if (!Optional.ofNullable(buckr.getEtityp()).orElse("").trim().isEmpty()) result.setEtityp(buckr.getEtityp());
            if (!Optional.ofNullable(buckr.getEtilay()).orElse("").trim().isEmpty()) result.setEtilay(buckr.getEtilay());
            if (!Optional.ofNullable(buckr.getBezeichnunggebaeude()).orElse("").trim().isEmpty()) result.setBezeichnunggebaeude(buckr.getBezeichnunggebaeude());
            if (!Optional.ofNullable(buckr.getBezeichnunggebaeude2()).orElse("").trim().isEmpty()) result.setBezeichnunggebaeude2(buckr.getBezeichnunggebaeude2());
            if (!Optional.ofNullable(buckr.getBezeichnungetage()).orElse("").trim().isEmpty()) result.setBezeichnungetage(buckr.getBezeichnungetage());
            if (!Optional.ofNullable(buckr.getBezeichnungetagen()).orElse("").trim().isEmpty()) result.setBezeichnungetagen(buckr.getBezeichnungetagen());
            if (!Optional.ofNullable(buckr.getBezeichnungraum()).orElse("").trim().isEmpty()) result.setBezeichnungraum(buckr.getBezeichnungraum());
            if (!Optional.ofNullable(buckr.getBezeichnungraeume()).orElse("").trim().isEmpty()) result.setBezeichnungraeume(buckr.getBezeichnungraeume());
            if (!Optional.ofNullable(buckr.getBezeichnungorgeinheit()).orElse("").trim().isEmpty()) result.setBezeichnungorgeinheit(buckr.getBezeichnungorgeinheit());
            if (!Optional.ofNullable(buckr.getBezeichnungorgeinheiten()).orElse("").trim().isEmpty()) result.setBezeichnungorgeinheiten(buckr.getBezeichnungorgeinheiten());
            if (!Optional.ofNullable(buckr.getBezeichnungbereich()).orElse("").trim().isEmpty()) result.setBezeichnungbereich(buckr.getBezeichnungbereich());
            if (!Optional.ofNullable(buckr.getBezeichnungbereiche()).orElse("").trim().isEmpty()) result.setBezeichnungbereiche(buckr.getBezeichnungbereiche());
            // leere Bezeichnungen mit Standardwerten belegen
            if (Optional.ofNullable(result.getBezeichnunggebaeude()).orElse("").trim().isEmpty()) result.setBezeichnunggebaeude("Gebäude");
            // Labels still blank after merging get fixed defaults.
            if (Optional.ofNullable(result.getBezeichnunggebaeude2()).orElse("").trim().isEmpty()) result.setBezeichnunggebaeude2("Gebäude");
            if (Optional.ofNullable(result.getBezeichnungetage()).orElse("").trim().isEmpty()) result.setBezeichnungetage("Etage");
            if (Optional.ofNullable(result.getBezeichnungetagen()).orElse("").trim().isEmpty()) result.setBezeichnungetagen("Etagen");
            if (Optional.ofNullable(result.getBezeichnungraum()).orElse("").trim().isEmpty()) result.setBezeichnungraum("Raum");
            if (Optional.ofNullable(result.getBezeichnungraeume()).orElse("").trim().isEmpty()) result.setBezeichnungraeume("Räume");
            if (Optional.ofNullable(result.getBezeichnungorgeinheit()).orElse("").trim().isEmpty()) result.setBezeichnungorgeinheit("Org.-Einheit");
            if (Optional.ofNullable(result.getBezeichnungorgeinheiten()).orElse("").trim().isEmpty()) result.setBezeichnungorgeinheiten("Org.-Einheiten");
            if (Optional.ofNullable(result.getBezeichnungbereich()).orElse("").trim().isEmpty()) result.setBezeichnungbereich("Bereich");
            if (Optional.ofNullable(result.getBezeichnungbereiche()).orElse("").trim().isEmpty()) result.setBezeichnungbereiche("Bereiche");
            return result;
        }
        // A null base returns the Buchungskreis object itself, not a copy.
        return buckr;
    }

    /**
     * Opens a file or folder in a background thread and returns before it is done; false only when
     * no viewer is configured on a non-Windows system.
     */
    public static boolean openDocument(final String fileName) {
        final String viewer;

        // Outside Windows a viewer is required: the parameter "<extension>Viewer", with the
        // extension in lower case, for example pdfViewer for a .pdf file.
        if (!System.getProperty("os.name").toUpperCase().startsWith("WIN")) {
            int idx = fileName.lastIndexOf(".");
            if (idx != -1) {
                // A file name without a dot has no extension and so no viewer.
                viewer = B2Parameter.getInstance().get(fileName.substring(idx+1).toLowerCase()+"Viewer");
            } else {
                viewer = null;
            }
            if (viewer == null) {
                return false;
            }
        } else {
            viewer = null;
        }

        // Runs the command in a new thread so the caller is not blocked; results are only logged.
        new Thread() {

            @Override
            public void run() {
                int rc = -1;
                if (viewer != null) {
                    // The viewer parameter may carry comma-separated arguments: the value
                    // "viewer,--flag" runs ["viewer", "--flag", fileName]; split with -1 keeps
                    // empty parts.
                    rc = B2Utils.exec(0,(viewer+","+fileName).split(",",-1),true);
                } else {
                    File file = new File(fileName);
                    if (file.isFile()) {
                        // On Windows a file is first opened by running its path through cmd; a
                        // nonzero code retries with "start".
                        rc = B2Utils.exec(Level.INFO,new String[]{"cmd ", "/C \"" + file.getAbsolutePath() + "\""},true);
                        if (rc != 0) {
                            // zweiter Versuch über start
                            rc = B2Utils.exec(Level.INFO, new String[]{"cmd ", "/C start " + file.getAbsolutePath()},
                                    true);
                        }
                    } else if (file.isDirectory()) {
                        // Folders are opened in explorer; a path that is neither file nor folder
                        // leaves rc at -1 and is logged as not openable.
                        rc = B2Utils.exec(Level.INFO, new String[]{"explorer", String.format("\"%s\"", fileName)},false);
                    }
                    if (rc != 0) {
                        B2Protocol.getInstance().severe("Datei \"" + file.getAbsolutePath() + "\" kann nicht geöffnet werden");
                    }
                }
            }
        }.start();

        // true only means the attempt was started, not that it succeeded.
        return true;
    }

    /**
     * Pads with spaces.
     */
    public static String padRight(String s, int n) {
        return padRight(s, n, (char) 0x20);
    }

    public static String padLeft(String s, int n) {
        return padLeft(s, n, (char) 0x20);
    }

    /**
     * Null counts as ""; text already n long or longer is returned untouched, never cut:
     * padLeft("7", 3, '0') gives "007".
     */
    public static String padLeft(String s, int n, char c) {
        if (s == null) s = "";
        if (s.length() >= n) {
            return s;
        }
        return String.valueOf(c).repeat(n - s.length()) + s;
    }

    /**
     * Null counts as ""; longer text is returned as is; padRight("ab", 4, '.') gives "ab..".
     */
    public static String padRight(String s, int n, char c) {
        if (s == null) s = "";
        if (s.length() >= n) {
            return s;
        }
        return s + String.valueOf(c).repeat(n - s.length());
    }

    /**
     * Null stays null; text longer than n keeps its first n characters.
     */
    public static String truncate(String s, int n) {
        if (s == null) return null;
        if (s.length() <= n) {
            return s;
        }
        return s.substring(0, n);
    }

    /**
     * Removes trailing whitespace only; null stays null and all-whitespace text becomes "".
     */
    public static String trimRight(String s) {
        if (s == null) return null;
        int i = s.length() - 1;
        // Uses Character.isWhitespace, so tabs and line breaks are removed as well as spaces.
        while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
            i--;
        }

        // i ends one before the first character to keep, or at -1 for all-blank text.
        return s.substring(0, i + 1);
    }

    public static Rubrik createGrunddatenRubrik() {
        Rubrik result;
        result = new Rubrik();
        result.setRubrik("@GRUND");
        result.setBezeichnung("Grunddaten");
        // Position -1 sets it apart from real Rubriken, whose positions are compared as numbers.
        result.setPos(-1);
        return result;
    }

    /**
     * Turns a free field definition into a column format pattern: numeric patterns for "Zahlen",
     * date patterns for "Datum", null for every other data type.
     */
    public static String freifeldDef2ColumnFormatString(FreifeldDef ffd) {
        if (ffd.getDatatyp().equals("Zahlen")) {
            StringBuffer formatString = new StringBuffer();
            for (int i = 0; i < ffd.getLen(); i++)
                formatString.append("0");
            // Without leading zeros, all integer digits but the last become '#', so zero still
            // shows as "0".
            if (!ffd.getWithleadingzeroes()) {
                for (int i = 0; i < ffd.getLen() - ffd.getScale() - 1; i++)
                    formatString.setCharAt(i,'#');
            }
            // len includes the decimal places, so the point goes len - scale characters from the
            // left.
            if (ffd.getScale() > 0) {
                formatString.insert(ffd.getLen() - ffd.getScale(),".");
            }
            // Example len 7, scale 2, no leading zeros, with separator: "0000000" becomes
            // "####000", then "####0.00", then "##,##0.00".
            if (ffd.getWiththousandseparator()) {
                // Commas are inserted from right to left every three integer digits, so the
                // earlier insert positions do not shift.
                for (int i = ffd.getLen() - ffd.getScale() - 3; i > 0 ; i-=3) {
                    formatString.insert(i,',');
                }
            }
            return formatString.toString();
        } else if (ffd.getDatatyp().equals("Datum")) {
            String formatString;
            // The three known date format names map to day-month-year, month-year and year
            // patterns; any other name yields null.
            switch(ffd.getDateformat()) {
                case "31.12.2004" :
                    formatString = "dd.MM.yyyy";
                    break;
                case "12.2004" :
                    formatString = "MM.yyyy";
                    break;
                case "2004" :
                    formatString = "yyyy";
                    break;
                default : formatString = null;
            }
            return formatString;
        } else {
            return null;
        }
    }

    /**
     * Matches timestamp text with a 4 to 9 digit year, date, time, 1 to 3 fraction digits and a 1
     * to 3 character zone name.
     */
    private static String gueltigBisPattern = "\\d{4,9}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}.\\d{1,3}\\s.{1,3}";
    /**
     * Optional sections accept both year widths and 1 to 3 fraction digits, matching
     * gueltigBisPattern; a zone is needed to convert to an Instant.
     */
    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("[[yyyyyyyyy][yyyy]]-MM-dd HH:mm:ss.[[SSS][SS][S]] z");
    /**
     * Rewrites license XML in the older element layout into the form XmlMapper reads into Lizenz:
     * timestamps become epoch milliseconds, references are resolved and element names are
     * adjusted.
     */
    private static String convertXStreamToJackson(String xml) throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        // DOCTYPE declarations are refused and entities not expanded while parsing.
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        builder.setExpandEntities(false);
        Document doc = builder.build(new StringReader(xml));
        // Every gueltigBis element with a timestamp text gets the epoch milliseconds of that time
        // instead.
        XPathExpression<Element> xpath = XPathFactory.instance().compile("//gueltigBis", Filters.element());
        List<Element> elementList = xpath.evaluate(doc);
        for (Element elGueltigBis : elementList) {
            String t = elGueltigBis.getText();
            // Text not matching the pattern is written back unchanged.
            if (t.matches(gueltigBisPattern)) {
                // Datum mit Zeitzone in Epoch-Millisekunden umwandeln, damit Jackson es lesen kann
                t = t.replaceAll(gueltigBisPattern, "" + Instant.from(formatter.parse(t)).toEpochMilli());
            }
            elGueltigBis.setText(t);
        }
        // Elements with a reference attribute take the text of the referenced element, already
        // converted above, and lose the attribute.
        xpath = XPathFactory.instance().compile("//gueltigBis[@reference]", Filters.element());
        elementList = xpath.evaluate(doc);
        for (Element elGueltigBis : elementList) {
            // The reference value is compiled as an XPath relative to the referencing element.
            XPathExpression<Element> xpath2 = XPathFactory.instance().compile(elGueltigBis.getAttributeValue("reference"), Filters.element());
            List<Element> elementList2 = xpath2.evaluate(elGueltigBis);
            for (Element elGueltigBis2 : elementList2) {
                String t = elGueltigBis2.getText();
                if (t.matches(gueltigBisPattern)) {
                    t = t.replaceAll(gueltigBisPattern, "" + Instant.from(formatter.parse(t)).toEpochMilli());
                }
                // Once resolved, the element no longer carries the reference attribute.
                elGueltigBis.removeAttribute("reference");
                elGueltigBis.setText(t);
            }
        }

        // Pretty-printed without XML declaration and with empty elements written as start and end
        // tag.
        xml = new XMLOutputter(Format.getPrettyFormat().setEncoding(StandardCharsets.UTF_8.name()).setOmitDeclaration(true).setExpandEmptyElements(true)).outputString(doc);

        // Strips the package prefix from class-named elements so the names match the pojo element
        // names.
        xml = xml.replaceAll("de.ixnovo.Kai.pojo.","");
        xml = xml.replaceAll("<parent reference=\"../../..\"></parent>","");
        // The feature subclass elements become LizenzFeature elements with a type attribute naming
        // the subclass.
        xml = xml.replaceAll("<LizenzFeatureMain>","<LizenzFeature type=\"LizenzFeatureMain\">");
        xml = xml.replaceAll("<LizenzFeatureKaidroid>","<LizenzFeature type=\"LizenzFeatureKaidroid\">");
        xml = xml.replaceAll("<LizenzFeature>","<LizenzFeature type=\"LizenzFeature\">");
        xml = xml.replaceAll("</LizenzFeatureMain>","</LizenzFeature>");
        xml = xml.replaceAll("</LizenzFeatureKaidroid>","</LizenzFeature>");
        xml = xml.replaceAll("<droidIdList class=\"list\"/>","");
        // Removes the class="list" markers from collection elements.
        xml = xml.replaceAll("class=\"list\"","");
        return xml;
    }

    /**
     * Reads the rewritten XML into a Lizenz object and writes it back out as JSON.
     */
    private static String convertXMLToJSON(String xml) throws JDOMException, IOException {
        // New mappers are created per call.
        Lizenz lic = new XmlMapper().readValue(xml, Lizenz.class);
        String json = new ObjectMapper().writeValueAsString(lic);
        return json;
    }

    /**
     * Converts license text to JSON when it starts with either XML root form; all other text,
     * including null, is returned unchanged.
     */
    public static Function<String, String> convertLicenseToJSON = new Function<String, String>() {
        @Override
        public String apply(String lic) {
            try {
                // Only these two prefixes are treated as XML; anything else is assumed to be in
                // its final form already.
                if (lic != null && (lic.startsWith("<de.ixnovo.Kai.pojo.Lizenz>") || lic.startsWith("<Lizenz>"))) {
                    lic = convertXStreamToJackson(lic);
                    lic = convertXMLToJSON(lic);
                }
                return lic;
            } catch(RuntimeException re) {
                // Runtime exceptions pass through unchanged, while checked ones are wrapped so the
                // Function can throw them.
                throw re;
            } catch(Exception e) {
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * Checks for the android.os.Build class to tell whether the code runs on Android.
     */
    public static boolean isAndroid()
    {
        try {
            // Only the lookup matters; the class is not used.
            Class.forName("android.os.Build");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Null-tolerant equality: null and a String compare as "" against that String, Strings are
     * compared trimmed, and BigDecimals by value, so equals(null, "  ") is true.
     */
    public static boolean equals(Object a, Object b) {
        if (a == b) {
            return true;
        }

        // Null is replaced by "" only when the other side is a String.
        if (a instanceof String && b == null) {
            b = "";
        } else if (b instanceof String && a == null) {
            a = "";
        }

        // Strings are equal when they match after trimming both ends.
        if (a instanceof String && b instanceof String) {
            return ((String)a).trim().equals(((String)b).trim());
        }

        // compareTo ignores scale, so 1.0 and 1.00 are equal.
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal)a).compareTo((BigDecimal)b) == 0;
        }

        // All other values use equals of a; a null on one side gives false.
        return a != null && a.equals(b);
    }
}
