/*
 * Represents a configurable free field: its definition data plus an array of typed data elements
 * that hold its value. Both public constructors copy the definition, then build the element array
 * with createDataItemArray, which picks the element type from the data-type string; a null array
 * aborts construction. Values are written element by element into a flat string, wrapped per field
 * as <name>…</name>, compressed for storage, and read back by locating each field's tags. Value
 * lists come from werte; for category "Werte2" they are first recomputed by a FormelParser working
 * on clones of a field map.
 */
package de.ixnovo.Kai.freeItems;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemData;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.FreifeldDef;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FreeItem implements Comparable<FreeItem>, Cloneable {
    protected String name;
    protected String bucKr;
    protected String haupttyp;
    protected String untertyp;
    protected String bezeichnung;
    protected String dataType;
    protected String rubrik;
    /**
     * Stays -1 when the definition has no position; compareTo sorts position 0 after all others.
     */
    protected int fieldPos = -1;
    protected boolean laptoppflichtfeld;
    protected boolean laptopsyncfeld;
    protected String kategorie;
    protected String formel;
    /**
     * Holds either a String, which is split on ';' for category "Werte", or a Map whose keys are
     * the selectable values. It is set by the constructors, setWerteVorrat and the "Werte2"
     * computation.
     */
    protected Object werte;
    protected String numtyp;
    protected String musterFlag;
    protected int suchfeldNr = -1;
    /**
     * One element for most data types and one per part for "Multi". The public constructors never
     * leave it null.
     */
    protected B2DataElementItem[] dataItem;

    /**
     * Leaves dataItem null, so a subclass must fill it before calling any method that indexes it.
     */
    protected FreeItem() {

    }

    /**
     * Konstruiere ein Free Item ausgehend von POJO Freifeld
     * @param ff Das Freifeld POJO
     * @throws FreeItemException
     */
    public FreeItem(Freifeld ff) throws FreeItemException {
        this(ff.getFreifeldDef());
    }

    /**
     * Konstruiere ein Free Item ausgehend von POJO FreifeldDef
     * @param ffd
     * @throws FreeItemException
     */
    public FreeItem(FreifeldDef ffd) throws FreeItemException {
        this.name = ffd.getName();
        this.bucKr = ffd.getBuckr();
        this.haupttyp = ffd.getHaupttyp();
        this.untertyp = ffd.getUntertyp();
        this.bezeichnung = ffd.getBezeichnung();
        this.dataType = ffd.getDatatyp();
        this.rubrik = ffd.getRubrik();
        // A null position or search field number becomes -1, matching the field defaults.
        this.fieldPos = ffd.getPos()!=null?ffd.getPos():-1;
        // True only when the stored value equals 1; null counts as false.
        this.laptoppflichtfeld = ffd.getLaptoppflichtfeld()!=null&&ffd.getLaptoppflichtfeld()==1;
        this.laptopsyncfeld = ffd.getLaptopsyncfeld()!=null&&ffd.getLaptopsyncfeld();
        this.kategorie = ffd.getKategorie();
        this.formel = ffd.getFormel();
        this.werte = ffd.getWerte();
        this.numtyp = ffd.getNumtyp();
        this.musterFlag = ffd.getMusterflag();
        this.suchfeldNr = ffd.getSuchfeldnr()!=null?ffd.getSuchfeldnr():-1;

        // Converting the POJO into the record's data group lets both constructors share
        // createDataItemArray.
        DtaFreeItemData dtaFreeItemData = PojoConverter.convertToDataGroup(ffd, DtaFreeItemData.class);

        this.dataItem = createDataItemArray(dtaFreeItemData);

        // createDataItemArray returns null for an unknown data type or an unparsable "Multi"
        // split.
        if(dataItem == null)
            throw new FreeItemException(this, "Fehler beim Erzeugen des Freifelds: " + name);
    }

    public FreeItem(DtaFreeItem dfi) throws FreeItemException {
        // Name and the data texts are trimmed, but the key parts bucKr, haupttyp and untertyp are
        // taken untrimmed.
        name = dfi.pKey.name.toString().trim();
        bucKr = dfi.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString();
        haupttyp = dfi.pKey.typeKey.hauptTypeKey.haupttyp.toString();
        untertyp = dfi.pKey.typeKey.untertyp.toString();
        bezeichnung = dfi.data.bezeichnung.toString().trim();
        dataType = dfi.data.datatyp.toString().trim();
        rubrik = dfi.data.rubrik.getContent();
        fieldPos = dfi.data.pos.getContent();
        laptoppflichtfeld = dfi.data.laptoppflichtfeld.getContent()==1;
        laptopsyncfeld = dfi.data.laptopsyncfeld.isTrue();
        kategorie = dfi.data.kategorie.toString().trim();
        formel = dfi.data.formel.toString().trim();
        werte = dfi.data.werte.toString().trim();
        numtyp = dfi.data.numtyp.toString().trim();
        musterFlag = dfi.data.musterflag.toString().trim();
        suchfeldNr = dfi.data.suchfeldnr.getContent();

        dataItem = createDataItemArray(dfi.data);

        if(dataItem == null)
            throw new FreeItemException(this, "Fehler beim Erzeugen des Freifelds: " + name);
    }

    public Object getWerteVorrat(FormelFunctions formelFunctions) {
        return getWerteVorrat(0, formelFunctions);
    }

    public Object getWerteVorrat(int index, FormelFunctions formelFunctions) {
        return getWerteVorrat(index, null, formelFunctions);
    }

    /**
     * Merges both maps into one TreeMap; for a name present in both, the entry from fiMap2 wins.
     * Neither map may be null, since putAll would throw.
     */
    public Object getWerteVorrat(int index, Map<String, FreeItem> fiMap1, Map<String, FreeItem> fiMap2, FormelFunctions formelFunctions) {
        Map<String, FreeItem> fiMap = new TreeMap<>();
        fiMap.putAll(fiMap1);
        fiMap.putAll(fiMap2);
        return getWerteVorrat(index, fiMap, formelFunctions);
    }

    public Object getWerteVorrat(int index, Map<String, FreeItem> fiMap, FormelFunctions formelFunctions) {
        return getWerteVorrat(index, fiMap, formelFunctions, (List<String>) null);
    }
    /**
     * Errors are caught and logged, and the method then returns an empty String array. The same
     * happens for categories other than "Werte"/"Werte2" and for werte values that are neither
     * String nor Map.
     */
    public Object getWerteVorrat(int index, Map<String, FreeItem> fiMap, FormelFunctions formelFunctions, List<String> errors) {
        try {
            if(kategorie.equals("Werte2")) {
                FormelParser fp = new FormelParser();
                if(fiMap != null) {
                    // Formulas run on clones keyed by field name, so the fields in the caller's
                    // map get no new werte objects. This field must be in the map; otherwise get
                    // returns null, the access throws, and the empty array is returned.
                    Map<String, FreeItem> computeFiMap = new TreeMap<>();
                    for(FreeItem freeItem: fiMap.values()) {
                        computeFiMap.put(freeItem.name, (FreeItem) freeItem.clone());
                    }
                    fp.init(computeFiMap, formelFunctions);
                    List<String> el = fp.computeAllFormeln(false);
                    if(errors != null && el != null)
                        errors.addAll(el);
                    // Only this field's computed value list is taken over; the other computed
                    // clones are dropped.
                    werte = computeFiMap.get(name).werte;
                }
                else {
                    // Without a map the parser gets null, and werte keeps its current value.
                    fp.init(null, formelFunctions);
                    List<String> el = fp.computeAllFormeln(false);
                    if(errors != null && el != null)
                        errors.addAll(el);
                }

                // Normalizes each key into the element's external format so keys match how values
                // are displayed. Example for a decimal field: key "1.234,5" loses the dots to
                // become "1234,5", then the comma becomes a point, giving BigDecimal 1234.5. Blank
                // keys become zero.
                if(werte instanceof Map) {
                    // dummy Element, um das fehlerfreie Konvertieren sicherzustellen
                    B2DataElementItem convertItem = dataItem[0].clone();
                    Map<String,Object> viewMap = new TreeMap<>();
                    for(Map.Entry<?,?> entry: ((Map<?,?>) werte).entrySet()) {
                        try {
                            if(convertItem instanceof B2DataElementDecimalItem) {
                                if(entry.getKey().toString().trim().length() > 0) {
                                    BigDecimal bd = new BigDecimal(entry.getKey().toString().trim().replaceAll("\\.", "").replaceAll(",", "."));
                                    ((B2DataElementDecimalItem) convertItem).setContent(bd);
                                }
                                else
                                    ((B2DataElementDecimalItem) convertItem).setContent(0L);
                            }
                            else if(convertItem instanceof B2DataElementIntegerItem) {
                                if(entry.getKey().toString().trim().length() > 0) {
                                    ((B2DataElementIntegerItem) convertItem).setContent(Integer.valueOf(entry.getKey().toString().trim().replaceAll("\\.", "").replaceAll(",", ".")));
                                }
                                else
                                    ((B2DataElementIntegerItem) convertItem).setContent(0);
                            }
                            else {
                                convertItem.fromExternalString(entry.getKey().toString());
                            }
                            // Keys that convert to the same text overwrite each other; the TreeMap
                            // orders the entries by the converted text.
                            viewMap.put(convertItem.toExternalString(), entry.getValue());
                        } catch(Exception e) {
                            // Rethrowing sends the error to the outer catch, so one bad key
                            // discards the whole list and yields an empty array.
                            throw e;
                        }
                    }
                    // The normalized map replaces werte, so later calls start from the converted
                    // keys.
                    werte = viewMap;
                }
                return werte;
            }
            else if(kategorie.equals("Werte")) {
                if(werte instanceof String) {
                    // The element at index is passed along with the ';'-separated text, so split
                    // results depend on that element.
                    return Methods.split(werte.toString(), ';', dataItem[index]);
                } else
                if(werte instanceof Map) {
                    return Methods.getKeyArray((Map) werte);
                }
            }
        } catch(Exception e) {
            B2Protocol.getInstance().error(e);
        }
        return new String[0];
    }
    public void setWerteVorrat(Object werte) {
        // For key fields, each array entry is normalized in place through a clone of the key
        // element, so the caller's array itself is changed.
        if(werte instanceof String[] && dataType.equals("Schlüssel")) {
            B2DataElementKeyItem tempItem = (B2DataElementKeyItem) dataItem[0].clone();
            String[] s = (String[]) werte;
            for(int i=0; i<s.length; i++) {
                tempItem.fromExternalString(s[i]);
                s[i] = tempItem.toExternalString();
            }
        }

        this.werte = werte;
    }

    public String getFormel() { return formel; }

    public String getName() { return name; }

    public String getBucKr() { return bucKr; }

    public String getHaupttyp() {
        return haupttyp;
    }

    public String getUntertyp() {
        return untertyp;
    }

    public String getBezeichnung() { return bezeichnung; }

    public String getRubrik() { return rubrik; }

    public String getDataType() { return dataType; }

    public String getKategorie() { return kategorie; }

    public String getMusterFlag() { return musterFlag; }

    public int getSuchfeldNr() { return suchfeldNr; }

    public int getPosition() { return fieldPos; }

    public boolean isLaptopPflichtfeld() { return laptoppflichtfeld; }

    public boolean isLaptopSyncfeld() { return laptopsyncfeld; }

    public String getNumTyp() { return numtyp; }

	public B2DataElementItem getDataItem() {
		return getDataItem(0);
	}

    public B2DataElementItem getDataItem(int index) {
        return dataItem[index];
    }

    /**
     * A single element is trimmed. Several elements are joined with "-" untrimmed; for example,
     * elements "AB", "12" and "X" print as "AB-12-X".
     */
    public String getPrintValue() {
		StringBuffer sb = new StringBuffer();
		if (dataItem.length == 1) {
			sb.append(dataItem[0].toString().trim());
		} else {
			for (int i = 0; i < dataItem.length-1; i++) {
				sb.append(dataItem[i].toString()).append("-");
			}
			sb.append(dataItem[dataItem.length-1]);
		}
		return sb.toString();
	}

    /**
     * Holt die Werte aller dataItems als String-Dump.
     * Das dient dem Verpacken der Daten für die XML Speicherung
     * @return String mit ausschließlich den inhaltlichen Daten
     */
    public String getStringValue() {
        // Multi elements are concatenated without separators or trimming, so setStringValue can
        // cut the string apart again by each element's extLen.
        StringBuffer sb = new StringBuffer();
        if(dataItem.length == 1) {
            sb.append(dataItem[0].toString().trim());
        }
        else {
            for(int i=0; i<dataItem.length; i++) {
                sb.append(dataItem[i].toString());
            }
        }
        return sb.toString();
    }

    /**
     * Setze die Daten aus einem String-Dump in die dataItems ein.
     * Das dient dem Entpacken der Daten aus der XML Speicherung
     * @param value String mit ausschließlich den inhaltlichen Daten
     */
    public void setStringValue(String value) {
        // Each element reads from the start of the remaining text. If at least extLen characters
        // remain, they are consumed and the next element starts after them. Example with extLen 3
        // and 2: "ABCDE" gives the first element "ABCDE" and the second "DE". For "AB", the first
        // element gets "AB", the rest is too short, and every later element is set to empty.
        for(int i=0; i<dataItem.length; i++) {
            dataItem[i].fromExternalString(value);
            if(value.length()>=dataItem[i].extLen())
                value = value.substring(dataItem[i].extLen());
            else {
                for(int j=i+1;j<dataItem.length; j++){
                    dataItem[j].fromExternalString("");
                }
                break;
            }
        }
	}

    public int getDataItemCount(){
        return dataItem.length;
    }

    /**
     * True only when every element is empty.
     */
    public boolean isEmpty() {
        for(int i=0; i<dataItem.length; i++) {
            if(!isEmpty(i)) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmpty(int index) {
        // Numeric elements count as empty when their content is zero, not only when blank.
        if(dataItem[index] instanceof B2DataElementNumericItem) {
            return ((B2DataElementNumericItem) dataItem[index]).isContentZero();
        }
        else {
            return dataItem[index].isContentEmpty();
        }
    }

    @Override
    public int compareTo(FreeItem that) {
        // When positions differ, position 0 always sorts after the other item; otherwise the
        // difference decides. Example: 0 vs 3 returns 1, and -1 vs 3 returns -4. Equal positions
        // fall back to comparing bezeichnung.
        int d = this.fieldPos - that.fieldPos;
        if(d != 0) {
            if(fieldPos==0) {
                return 1;
            }
            if(that.fieldPos==0) {
                return -1;
            }
            return d;
        }
        return this.bezeichnung.compareTo(that.bezeichnung);
    }

    /**
     * Returns null for any data-type string other than Text, Schlüssel, Datum, Zahlen, Url, Multi
     * and Schalter. Only "Multi" yields more than one element.
     */
    public static B2DataElementItem[] createDataItemArray(DtaFreeItemData dfd) {
        B2DataElementItem[] result = null;
        String dataType = dfd.datatyp.toString().trim();
        if(dataType.equals("Text")) {
            result = new B2DataElementItem[]{
                new B2DataElementStringItem(dfd.len.getContent())
            };
        }
        else if(dataType.equals("Schlüssel")) {
            // Key format "alle Zeichen" (any case) selects 'X', anything else '9'; alignment
            // "rechts" selects fill type 1, anything else 2. The fill character is the first
            // character of fillchar.
            char type = dfd.keyformat.toString().trim().equalsIgnoreCase("alle Zeichen")?'X':'9';
            int fillType = dfd.alignment.toString().trim().equals("rechts")? 1: 2;
            result = new B2DataElementItem[]{
                new B2DataElementKeyItem(
                    dfd.len.getContent(),
                    type,
                    dfd.fillchar.toString().charAt(0),
                    fillType,
                    dfd.blankwhenzeroes.isTrue(),
                false)
            };
        }
        else if(dataType.equals("Datum")) {
            // Date format texts other than the three listed leave code -1 for the date element.
            int t=-1;
            if(dfd.dateformat.getContent().trim().equals("12.2004")) {
                t=5;
            }
            else if(dfd.dateformat.getContent().trim().equals("31.12.2004")) {
                t=4;
            }
            else if(dfd.dateformat.getContent().trim().equals("2004")) {
                t=7;
            }
            result = new B2DataElementItem[]{
                new B2DataElementDateItem(
                    t)
            };
        }
        else if(dataType.equals("Zahlen")) {
            // The sign flag is passed as 1 or 0.
            result = new B2DataElementItem[]{
                new B2DataElementDecimalItem(
                    dfd.len.getContent(),
                    dfd.scale.getContent(),
                    dfd.withsign.isTrue()?1:0,
                    dfd.withthousandseparator.isTrue(),
                    dfd.withleadingzeroes.isTrue(),
                						dfd.blankwhenzeroes.isTrue())
            };
        }
        else if(dataType.equals("Url")) {
            // URL fields always hold up to 255 characters, whatever len says.
            result = new B2DataElementItem[]{
                new B2DataElementStringItem(255)
            };
        }
        else if(dataType.equals("Multi")) {
        	try {
        		// The split text lists one length per part; for example, "3;5" gives two string
        		// elements of lengths 3 and 5. A non-numeric part is logged, and the method
        		// returns null.
        		String[] auft = Methods.split(dfd.aufteilung.toString().trim(), ';');
        		result = new B2DataElementItem[auft.length];
        		for (int i = 0; i < result.length; i++) {
                    result[i] = new B2DataElementStringItem(Integer.valueOf(auft[i].trim()));
				}
        	}
			catch (Exception e) {
				B2Protocol.getInstance().error(e);
				result = null;
			}
        }
        else if(dataType.equals("Schalter")) {
            result = new B2DataElementItem[]{
                new B2DataElementBooleanItem()
            };
        }
        return result;
    }

    /**
     * Only single-element fields are accepted; a "Multi" field throws a RuntimeException.
     */
    public static B2DataElementItem createDataItem(DtaFreeItem dtaFreeItem) {
    	B2DataElementItem[] items = createDataItemArray(dtaFreeItem.data);
    	if(items.length>1)
    		throw new RuntimeException("Multi-Felder werden nicht unterstützt.");
    	else
    		return items[0];
    }

    /**
     * Fields whose rubric is flagged as bewegung, and fields that are empty, are left out. An
     * empty map returns "" without compressing, but a map whose fields are all skipped still
     * compresses an empty string.
     */
    public static String freeItemsToXMLString(Map<String, FreeItem> freeItems, Map<String, DtaRubrik> rubriken) throws Exception {
        if(freeItems.size()>0) {
            StringBuffer xmlString = new StringBuffer();
            for(FreeItem fi: freeItems.values()) {
                if(rubriken != null) {
                    DtaRubrik rubrik = rubriken.get(fi.getRubrik().toString());
                    if(rubrik != null && rubrik.data.bewegung.getContent()) {
                        continue;
                    }
                }
                if(!fi.isEmpty()) {
                    xmlString.append("<").append(fi.name).append(">");
                        xmlString.append(fi.getStringValue());
                    xmlString.append("</").append(fi.name).append(">");
                }
            }
            return compress(xmlString.toString());
        }
        return "";
    }

    /**
     * Every field in the map is reassigned: fields with no tags get "", and malformed tags are
     * logged with code 110 and also cleared. An empty input string leaves all fields untouched.
     */
    public static void xmlStringToFreeItems(String xmlString, Map<String, FreeItem> freeItems) {
        if(xmlString.length()>0) {
            xmlString = B2Utils.decompress(xmlString);
            for(FreeItem fi: freeItems.values()) {
                try {
                    fi.setStringValue(extractDataFromXmlString(fi.name, xmlString));
                } catch(Exception e) {
                    B2Protocol.protocol(110, fi.name+": "+e.getMessage());
                    fi.setStringValue("");
                }
            }
        }
    }

    /**
     * Uses the first occurrence of each tag. The closing ">" keeps names apart, so "<ab>" does not
     * match inside "<abc>". If both tags are missing the result is ""; if only one is missing, an
     * exception is thrown.
     */
    public static String extractDataFromXmlString(String fiName, String xmlString) {
        if (xmlString.length() > 0) {
            StringBuffer start = new StringBuffer();
            StringBuffer end = new StringBuffer();
            start.append("<").append(fiName).append(">");
            end.append("</").append(fiName).append(">");
            int startIdx = xmlString.indexOf(start.toString());
            int endIdx = xmlString.indexOf(end.toString());
            if (startIdx != -1 && endIdx != -1) {
                startIdx += start.length();
                return xmlString.substring(startIdx, endIdx);
            } else if (startIdx == -1 && endIdx == -1) {
                return "";
            } else {
                throw new RuntimeException("xmlStringToFreeItems: XML-Daten fehlerhaft: " + fiName);
            }
        }
        return "";
    }

    /**
     * Aktualisiere die Daten eines Freifelds im XML-String
     * @param fiName Feldname
     * @param data Daten
     * @param xmlString String bestehend aus XML Dump aller Freifelder
     * @return XML String mit aktualisierten Freifelddaten
     */
    public static String updateDataInXmlString(String fiName, String data, String xmlString) {
        // Works on the uncompressed dump. The first existing tag pair is removed, and the trimmed
        // data is appended at the end. Blank or null data therefore just deletes the field.
        StringBuffer start = new StringBuffer();
        StringBuffer end = new StringBuffer();
        start.append("<").append(fiName).append(">");
        end.append("</").append(fiName).append(">");
        int startIdx = xmlString.indexOf(start.toString());
        int endIdx = xmlString.indexOf(end.toString());
        if(startIdx != -1 && endIdx != -1) {
            endIdx += end.length();
            // aktuelles Feld löschen
            xmlString = xmlString.substring(0, startIdx) +xmlString.substring(endIdx);
        }
        // neues Feld aufbauen
        if(data != null && data.trim().length()>0) {
            StringBuffer b = new StringBuffer(xmlString);
            b.append("<").append(fiName).append(">").
                    append(data.trim()).append("</").append(fiName).append(">");
            xmlString = b.toString();
        }
        return xmlString;
    }

	/**
	 * Komprimiere einen String (z.B. Freifeld XML-String)
	 * @param xmlString
	 */
	public static String compress(String xmlString) throws IOException {
		String result = B2Utils.compress(xmlString);
        // The limit of 64000 applies to the compressed length, not to the raw XML.
        if(result.length() > 64000) {
            throw new RuntimeException("Limit für Freifelddaten überschritten ("+result.length()+">64000).");
        }
        return result;
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The element array is copied deeply so clones can hold their own values. All other
        // fields, including werte, are shared with the original through super.clone.
        FreeItem fid = (FreeItem) super.clone();
        fid.dataItem = new B2DataElementItem[this.dataItem.length];
        for(int i=0; i<fid.dataItem.length; i++) {
            fid.dataItem[i] = this.dataItem[i].clone();
        }
        return fid;
    }

    @Override
    public String toString() {
        return getBezeichnung();
    }
}
