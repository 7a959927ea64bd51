/*
 * Builds and holds the definition of one AnlBu field from one of three sources: a DtaAnlTabField
 * record, an AnlTabFeldDef pojo (converted into a DtaAnlTabField first) or a JDOM XML element.
 * Each constructor copies the descriptive text, sets the flags and per-origin visibility modes,
 * then calls a matching createDataItem overload. That overload turns the datatype name (Text,
 * Schlüssel, Datum, Zahlen, Schalter) into a one-element B2DataElementItem array stored in
 * dataItem, and a null result makes the constructor throw FreeItemException. setMode keeps the
 * four visibility modes in step with mode unless XML set them explicitly, and getMode(int) picks
 * among them by origin.
 */
package de.ixnovo.Kai.freeItems;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.pojo.AnlTabFeldDef;

import java.util.Optional;

import org.jdom2.Element;

/**
 * Klasse zum Verwalten und Anzeigen der Daten eines AnlBu-Felds.
 */
public class AnlTabField extends FreeItem {
	/**
	 * Dialog reference and its lookup attribute come only from a ref child in XML; the record and
	 * pojo constructors set them to empty strings, and the XML constructor leaves them null when
	 * ref is absent.
	 */
	private String dialogref;
	private String dialogrefLookup;
	private String source;
	private String mode;
	private String action;

	/**
	 * Field flags are read only by the XML constructor, from attributes equal to "X", except
	 * isPKey, which the pojo constructor takes from getIspkey with null treated as false.
	 */
	private boolean isPKey;
	private boolean isSKey;
	private boolean isData;
	private boolean isQueryDisplay;
	private boolean isAdditiv;
	private boolean isIncKeyPart;
	private boolean onlyAdmin;

	/**
	 * Mark which per-origin modes the XML visibility element gave explicitly; setMode overwrites
	 * only those whose flag is false. Only the XML constructor sets these flags, so on the other
	 * paths all four modes follow mode.
	 */
	private boolean hasVisibilitySKey;
	private boolean hasVisibilityPKeyZuord;
	private boolean hasVisibilityPKeyInv;
	private boolean hasVisibilityPKeyAnl;

	/**
	 * Modes returned by getMode for origins 1 to 4.
	 */
	private String visibilitySKey;
	private String visibilityPKeyZuord;
	private String visibilityPKeyInv;
	private String visibilityPKeyAnl;

	/**
	 * Set from the record by updateAnlTabField or through setUpdateMode; every constructor starts
	 * it empty.
	 */
	private String updateMode;

	/**
	 * Initialisiert dieses Objekt anhand der Daten in DtaAnlTabField.
	 */
	public AnlTabField(DtaAnlTabField dtaAtf) throws FreeItemException{
		// Field name and bucKr come from the record key; the text fields are trimmed, bucKr is
		// not.
		name          = dtaAtf.pKey.fieldName.toString().trim();
		bucKr         = dtaAtf.pKey.tabKey.manHH.haushalt.toString();
		haupttyp      = "";
		untertyp      = "";

		bezeichnung   = dtaAtf.data.bezeichnung.toString().trim();
		action        = "";
		// setMode runs while all hasVisibility flags are still false, so it copies the mode into
		// all four per-origin modes; the assignments below store the same values again.
		setMode (dtaAtf.data.modus.toString().trim());
		kategorie     = dtaAtf.data.kategorie.toString().trim();
		formel        = dtaAtf.data.formel.toString().trim();
		source        = dtaAtf.data.source.toString().trim();
		dialogref     = "";
		dialogrefLookup = "";

		isPKey        = false;
		isSKey        = false;
		isData        = false;
		isQueryDisplay= false;
		isAdditiv     = false;
		isIncKeyPart  = false;
		onlyAdmin     = false;

		updateMode    = "";

		visibilitySKey = mode;
		visibilityPKeyZuord = mode;
		visibilityPKeyInv = mode;
		visibilityPKeyAnl = mode;

		// createDataItem also sets dataType from the record; an unknown datatype returns null and
		// leads to the exception below.
		dataItem      = createDataItem(dtaAtf);

		if (dataItem==null)
		throw new FreeItemException(this, "Fehler beim Erzeugen des AnlBu-Felds: " + name);
	}

	public AnlTabField(AnlTabFeldDef atfd) throws FreeItemException {
		name          = atfd.getFieldname();
		bucKr         = atfd.getBuckr();
		haupttyp      = "";
		untertyp      = "";

		bezeichnung   = atfd.getBezeichnung();
		action        = "";
		setMode (atfd.getModus());
		kategorie     = atfd.getKategorie();
		formel        = atfd.getFormel();
		source        = atfd.getSource();
		dialogref     = "";
		dialogrefLookup = "";

		// Optional turns a null Boolean into false, which avoids a NullPointerException on
		// unboxing.
		isPKey        = Optional.ofNullable(atfd.getIspkey()).orElse(false);
		isSKey        = false;
		isData        = false;
		isQueryDisplay= false;
		isAdditiv     = false;
		isIncKeyPart  = false;
		onlyAdmin     = false;

		updateMode    = "";

		visibilitySKey = mode;
		visibilityPKeyZuord = mode;
		visibilityPKeyInv = mode;
		visibilityPKeyAnl = mode;

		// convert
		de.ixnovo.Kai.data.DtaAnlTabField data = PojoConverter.convertToDataGroup(atfd,de.ixnovo.Kai.data.DtaAnlTabField.class);
		// The pojo is converted into a DtaAnlTabField so that the same record-based builder
		// creates the item.
		dataItem      = createDataItem(data);

		if (dataItem==null)
		throw new FreeItemException(this, "Fehler beim Erzeugen des AnlBu-Felds: " + name);
	}

	/**
	 * Initialisiert dieses Objekt anhand der Daten in XML
	 */
	public AnlTabField(Element element) throws FreeItemException {
		name = element.getAttributeValue("name");
		// XML definitions carry no bucKr, so a question mark is stored in its place.
		bucKr = "?";
		haupttyp = "";
		untertyp = "";

		bezeichnung = element.getChildText("bezeichnung");
		action = element.getChildText("action");
		if (action==null) action="";
		mode = element.getChildText("modus");
		if (mode==null) mode="A"; // Defaultwert

		// Each flag is true only for the attribute value "X", and an absent attribute gives false;
		// the attribute names isadditiv and onlyadmin are lower case.
		isPKey = getBooleanAttributeValue(element, "isPKey", false);
		isSKey = getBooleanAttributeValue(element, "isSKey", false);
		isData = getBooleanAttributeValue(element, "isData", false);
		isQueryDisplay = getBooleanAttributeValue(element, "isQueryDisplay", false);
		isAdditiv = getBooleanAttributeValue(element, "isadditiv", false);
		isIncKeyPart = getBooleanAttributeValue(element, "isIncKeyPart", false);
		onlyAdmin = getBooleanAttributeValue(element, "onlyadmin", false);

		Element elem = element.getChild("ref");
		if (elem!=null) {
			dialogref = elem.getText();
			dialogrefLookup = elem.getAttributeValue("lookup");
		}
		formel = "";
		source = "";
		updateMode = "";

		// die einzelnen Datenmodi beruecksichtigen
		elem = element.getChild("visibility");
		// Each visibility attribute that is present overrides the mode for its origin; absent ones
		// stay null.
		if (elem!=null) {
			visibilitySKey = elem.getAttributeValue("skey");
			visibilityPKeyZuord = elem.getAttributeValue("pkeyZuord");
			visibilityPKeyInv   = elem.getAttributeValue("pkeyInv");
			visibilityPKeyAnl   = elem.getAttributeValue("pkeyAnl");
		}
		// These flags must be computed before setMode below, which fills from mode only the
		// per-origin modes that are still unset. Example: skey="R" with modus "A" gives
		// visibilitySKey "R" and "A" for the other three.
		hasVisibilitySKey = (visibilitySKey!=null);
		hasVisibilityPKeyZuord = (visibilityPKeyZuord!=null);
		hasVisibilityPKeyInv = (visibilityPKeyInv!=null);
		hasVisibilityPKeyAnl = (visibilityPKeyAnl!=null);
		setMode(mode);
		// Besides building the item, this call sets kategorie and dataType; any failure inside it
		// reaches the caller as a RuntimeException, not as FreeItemException.
		dataItem = createDataItem(element);

		if (dataItem==null)
			throw new FreeItemException(this, "Fehler beim Erzeugen des AnlBu-Felds: " + name);
	}

	/**
	 * Returns defaultval when the attribute is absent, true only for the exact text "X", and false
	 * for any other value, including "x" or an empty string.
	 */
	private boolean getBooleanAttributeValue(Element element, String attr, boolean defaultval) {
		boolean result = defaultval;
		String value = element.getAttributeValue(attr);
		if (value!=null) {
			result = value.equals("X");
		}
		return result;
	}

	/**
	 * Same rule as getBooleanAttributeValue, but it reads the text of a child element.
	 */
	private boolean getBooleanChildValue(Element element, String child, boolean defaultval) {
		boolean result = defaultval;
		String value = element.getChildText(child);
		if (value!=null) {
			result = value.equals("X");
		}
		return result;
	}

	/**
	 * Aktualisiert die Daten dieses Objekts anhand der Daten in DtaAnlTabField.
	 * @param dta : Eine Referenz auf DtaAnlTabField.
	 */
	public void updateAnlTabField(DtaAnlTabField dta) {
		// Refreshes the definition fields from the record but does not rebuild dataItem, so the
		// item keeps the layout it was created with; setMode leaves explicitly set visibilities
		// unchanged.
		dataType = dta.data.datatyp.toString().trim();

		setMode (dta.data.modus.toString().trim());
		kategorie = dta.data.kategorie.toString().trim();
		formel = dta.data.formel.toString().trim();
		werte = dta.data.werte.toString().trim();
		source = dta.data.source.toString().trim();
		updateMode = dta.data.updatemode.toString().trim();
	}

	/**
	 * Erzeuge Dateneinträge auf der Basis der Definition in XML
	 */
	public B2DataElementItem[] createDataItem(Element element) {
		// All parsing runs inside this try. A missing definition child, a missing or non-numeric
		// len, or a missing name attribute raises an exception that is logged through B2Protocol
		// and rethrown as a RuntimeException prefixed with the field name.
		try {
			B2DataElementItem[] dateiDaten = null;
			Element d = element.getChild("definition");
			kategorie = d.getChildText("kategorie");
			if (kategorie==null) kategorie="Manuell";
			dataType = d.getChildText("datatyp");
			if (dataType==null)
				throw new Exception("Tag datatyp fehlt.");

			// String
			if (dataType.equals("Text")) {
				dateiDaten = new B2DataElementItem[1];
				// len must be present and numeric; it is the only setting read for text fields.
				dateiDaten[0] = new B2DataElementStringItem(Integer.valueOf(d.getChildText("len")));
			}
			// Key
			else if (dataType.equals("Schlüssel")) {
				char rulecode;
				if (d.getChildText("keyformat").equalsIgnoreCase("alle Zeichen"))
					rulecode = 'X';
				else
					// nur Ziffern als Default
					rulecode = '9';
				// fillchar defaults to a single space and alignment to "links", so the key item
				// always gets a fill character and a justify rule of 1 for "rechts" or 2 for
				// anything else.
				String fillchar = d.getChildText("fillchar");
				if (fillchar==null || fillchar.length()==0)
					fillchar=" ";
				String alignment = d.getChildText("alignment");
				if (alignment==null || alignment.length()==0)
					alignment="links";
				int len = Integer.valueOf(d.getChildText("len"));
				int justrule = 0;
				if (fillchar!=null)
					justrule = alignment.equals("rechts") ? 1 : 2;
				// Leading zeroes default to on here; the item takes the inverse, so with the
				// default the last argument is false.
				boolean withleadingzeroes = getBooleanChildValue(d, "withleadingzeroes", true);
				boolean blankwhenzeroes = getBooleanChildValue(d, "blankwhenzeroes", false);
				dateiDaten = new B2DataElementItem[1];
				dateiDaten[0] = new B2DataElementKeyItem(len, rulecode, fillchar.charAt(0), justrule, blankwhenzeroes, !withleadingzeroes);
			}
			// Date
			else if (dataType.equals("Datum")) {
				int format = -1;
				String dformat = d.getChildText("dateformat");
				// A missing dateformat gets the same code as "31.12.2004"; an unrecognised pattern
				// leaves format at -1.
				if (dformat == null || dformat.equals("31.12.2004"))
					format = 4;
				else if (dformat.equals("12.2004"))
					format = 5;
				else if (dformat.equals("2004"))
					format = 7;
				dateiDaten = new B2DataElementItem[1];
				dateiDaten[0] = new B2DataElementDateItem(format);
			}
			// Integer/Decimal
			else if (dataType.equals("Zahlen")) {
				int len = Integer.valueOf(d.getChildText("len"));
				String scaletext = d.getChildText("scale");
				int scale = 0;
				if (scaletext!=null)
					scale = Integer.valueOf(scaletext);
				// The sign defaults to on when a nonzero scale is given, unless a withsign child
				// says otherwise.
				boolean withsign = getBooleanChildValue(d, "withsign", scale!=0);
				boolean withthousandseparator = getBooleanChildValue(d, "withthousandseparator", false);
				boolean withleadingzeroes = getBooleanChildValue(d, "withleadingzeroes", false);
				boolean blankwhenzeroes = getBooleanChildValue(d, "blankwhenzeroes", false);

				// rulecode 1 reserves one position for the sign. An integer item is used only for
				// scale 0 with fewer than 11 remaining positions: len 10 signed leaves 9 and gives
				// an integer item, while len 12 unsigned leaves 12 and gives a decimal item with
				// scale 0.
				int rulecode = withsign ? 1 : 0;
				if (scale==0 && len - rulecode < 11) {
					// Integer
					dateiDaten = new B2DataElementItem[1];
					dateiDaten[0] = new B2DataElementIntegerItem(len, rulecode, withthousandseparator, withleadingzeroes, blankwhenzeroes);
				} else {
					// Decimal
					dateiDaten = new B2DataElementItem[1];
					dateiDaten[0] = new B2DataElementDecimalItem(len,scale,rulecode,withthousandseparator, withleadingzeroes, blankwhenzeroes);
				}
			}
			// Boolean
			else if (dataType.equals("Schalter")) {
				dateiDaten = new B2DataElementItem[1];
				dateiDaten[0] = new B2DataElementBooleanItem();
			} else
				dateiDaten = null;

			if (dateiDaten!=null) {
				if (dateiDaten[0]!=null) {
					// database definition
					String dbFieldName = element.getChildText("dbfieldname");
					if (dbFieldName!=null && dbFieldName.length()>0) {
						dateiDaten[0].setFieldName(element.getAttributeValue("name").trim());
						dateiDaten[0].setDbFieldName(dbFieldName.trim());
						String dbNativeType = element.getChildText("dbfieldtype");
						if (dbNativeType!=null) 
							dateiDaten[0].setDbNativeType(Integer.valueOf(dbNativeType.trim()));
						String dbExternalFormat = element.getChildText("dbexternalformat");
						if (dbExternalFormat!=null)
							dateiDaten[0].setDBExternalFormat(dbExternalFormat.trim());
						String dbNullIfEmpty = element.getChildText("dbnullifempty");
						// Any non-blank text switches these two options on, whatever it says; an
						// absent or blank element switches them off.
						dateiDaten[0].setDBNullIfEmpty(dbNullIfEmpty!=null && dbNullIfEmpty.trim().length()!=0);
						String dbTrimStrings = element.getChildText("dbtrimstrings");
						dateiDaten[0].setDBTrimStrings(dbTrimStrings!=null && dbTrimStrings.trim().length()!=0);
					} else
						dateiDaten[0].setFieldName(element.getAttributeValue("name").trim());
				}
			}

			return dateiDaten;
		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
			throw new RuntimeException(name + ": " + e.toString());
		}
	}

	/**
	 * Erzeuge Dateneinträge auf der Basis der Definition in DTA_ANLTABFIELD
	 */
	public B2DataElementItem[] createDataItem(DtaAnlTabField dta) {
		B2DataElementItem[] dateiDaten = null;
		// Sets dataType as a side effect. The datatype names match those of the XML builder, but
		// no defaults are applied and all values come straight from the record.
		dataType = dta.data.datatyp.toString().trim();

		// String
		if (dataType.equals("Text")) {
			dateiDaten = new B2DataElementItem[1];
			dateiDaten[0] = new B2DataElementStringItem(dta.data.len.getContent());
		}
		// Key
		else if (dataType.equals("Schlüssel")) {
			char rulecode;
			if (dta.data.keyformat.toString().trim().equalsIgnoreCase("alle Zeichen"))
				rulecode = 'X';
			else
				// nur Ziffern als Default
				rulecode = '9';
			// fillchar is not trimmed, so charAt(0) takes its first raw character. justrule
			// becomes 1 for "rechts" or 2 otherwise only when fillchar is blank; with a visible
			// fill character it stays 0. The leading-zero and blank-when-zero options are always
			// false on this path.
			String fillchar = dta.data.fillchar.toString();
			String alignment = dta.data.alignment.toString().trim();
			int len = dta.data.len.getContent();
			int justrule = 0;
			if (fillchar.trim().length()==0)
				justrule = alignment.equals("rechts") ? 1 : 2;
			dateiDaten = new B2DataElementItem[1];
			dateiDaten[0] = new B2DataElementKeyItem(len, rulecode, fillchar.charAt(0), justrule, false, false);
		}
		// Date
		else if (dataType.equals("Datum")) {
			int format = -1;
			String dformat = dta.data.dateformat.toString().trim();
			// Unlike the XML path there is no default here, so an empty or unknown dateformat
			// leaves format at -1.
			if (dformat.equals("12.2004"))
				format = 5;
			else if (dformat.equals("31.12.2004"))
				format = 4;
			else if (dformat.equals("2004"))
				format = 7;
			dateiDaten = new B2DataElementItem[1];
			dateiDaten[0] = new B2DataElementDateItem(format);
		}
		// Integer/Decimal
		else if (dataType.equals("Zahlen")) {
			int len = dta.data.len.getContent();
			int scale = dta.data.scale.getContent();
			boolean withthousandseparator = dta.data.withthousandseparator.isTrue();
			boolean withleadingzeroes = dta.data.withleadingzeroes.isTrue();
			boolean blankwhenzeroes = dta.data.blankwhenzeroes.isTrue();
			// Same integer or decimal choice as the XML path, but the sign comes directly from the
			// record and has no default tied to scale.
			int rulecode = dta.data.withsign.isTrue() ? 1 : 0;
			if (scale==0 && len - rulecode < 11) {
				// Integer
				dateiDaten = new B2DataElementItem[1];
				dateiDaten[0] = new B2DataElementIntegerItem(len, rulecode, withthousandseparator, withleadingzeroes, blankwhenzeroes);
			} else {
				// Decimal
				dateiDaten = new B2DataElementItem[1];
				dateiDaten[0] = new B2DataElementDecimalItem(len,scale,rulecode,withthousandseparator, withleadingzeroes, blankwhenzeroes);
			}
		}
		// Boolean
		else if (dataType.equals("Schalter")) {
			dateiDaten = new B2DataElementItem[1];
			dateiDaten[0] = new B2DataElementBooleanItem();
		} else
			dateiDaten = null;
		if (dateiDaten!=null) {
			// The item takes its field name from the record key.
			if (dateiDaten[0]!=null) dateiDaten[0].setFieldName(dta.pKey.fieldName.toString().trim());
		}
		return dateiDaten;
	}

	/**
	 * Liefert den gewünschten Modus zurück. 1 = visibilitySKey, 2 = visibilityPKeyZuord, 3 = visibilityPKeyInv, 4 = visibilityPKeyAnl, alles andere mode.
	 * @param origin Mode = 1 S-Key, 2 P-Key Zuordnung, 3 P-Key Inventar, 4 P-Key Anlagebuch, alles andere Kernfeld.
	 */
	public String getMode(int origin) {
		// Example: origin 3 returns visibilityPKeyInv, while 0, 5 or any other value returns mode.
		if (origin==1) return visibilitySKey;
		if (origin==2) return visibilityPKeyZuord;
		if (origin==3) return visibilityPKeyInv;
		if (origin==4) return visibilityPKeyAnl;
		return mode;
	}

	/**
	 * Setzte den Modus für alle anderen Modi, die nicht explizit gesetzt wurden.
	 */
	public void setMode(String value) {
		// Each per-origin mode not marked explicit follows the new value, and explicit ones keep
		// theirs.
		mode = value;
		if (!hasVisibilitySKey) visibilitySKey = mode;
		if (!hasVisibilityPKeyZuord) visibilityPKeyZuord = mode;
		if (!hasVisibilityPKeyInv) visibilityPKeyInv = mode;
		if (!hasVisibilityPKeyAnl) visibilityPKeyAnl = mode;
	}

	@Override
	public String toString() {
		// The text form is the value from getStringValue, not the definition.
		return getStringValue();
	}

	public boolean isPKey() {
		return isPKey;
	}

	public boolean isSKey() {
		return isSKey;
	}

	public boolean isData() {
		return isData;
	}

	public boolean isQueryDisplay() {
		return isQueryDisplay;
	}

	public boolean isAdditiv() {
		return isAdditiv;
	}

	public String getAction() {
		return action;
	}

	public boolean isIncKeyPart() {
		return isIncKeyPart;
	}

	public boolean onlyAdmin() {
		return onlyAdmin;
	}

	public String getSource() {
		return source;
	}

	public String getDialogRef() {
		return dialogref;
	}

	public String getDialogRefLookup() {
		return dialogrefLookup;
	}

	/**
	 * Only kategorie changes; dataItem is not rebuilt.
	 */
	public void setKategorie(String value) {
		kategorie=value;
	}

	public String getUpdateMode() {
		return updateMode;
	}

	/**
	 * Replaces any value that updateAnlTabField set from the record.
	 */
	public void setUpdateMode(String value) {
		updateMode = value;
	}
}
