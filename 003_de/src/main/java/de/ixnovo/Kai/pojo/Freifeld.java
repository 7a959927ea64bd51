/*
 * Pairs a free-field definition with a current value, normalising input by datatype and formatting
 * it for display, comparison and XML storage. The constructor stores the result of
 * PojoHelper.createPojoClone, takes the position and movement flag from the rubrik, and picks a
 * formatter for "Schalter", "Schlüssel" or "Zahlen"; other datatypes get none. That one formatter
 * instance is shared mutable state. setValue, getStringValue, isEqual, isEmpty and setWerte load a
 * value into it and read it back, so calls on one object must not overlap across threads. The
 * static helpers write non-movement, non-empty fields as name-tagged elements, compress the result
 * and enforce a 64000-character limit; a separate helper extracts one element's text from a markup
 * string.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Kai.freeItems.FreifeldException;
import de.ixnovo.spring.PojoHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.stream.Stream;

public class Freifeld implements Serializable {
	private final FreifeldDef ffd;
	private final Integer rubrikPos;
	private final boolean isBewegung;
	/**
	 * Stays null for datatypes other than the three handled in the constructor; every method that
	 * uses it checks for null first.
	 */
	private final B2DataElementItem formatter;
	/**
	 * Depending on the setValue path, this holds a BigDecimal, a Boolean, a possibly truncated
	 * Text value, or the object passed in unchanged.
	 */
	private Object value;
	private Object werte;
	
	/**
	 * Kopie anlegen ...
	 */
	public Freifeld(FreifeldDef ffd, Rubrik rubrik) {		
		this.ffd = PojoHelper.createPojoClone(ffd);
		
		// Without a rubrik, the position is -1 and the field does not count as a movement field.
		this.rubrikPos = rubrik == null ? -1 : rubrik.getPos();
		this.isBewegung = rubrik == null ? false : rubrik.isBewegung();
		
		if("Schalter".equals(ffd.getDatatyp()))
			formatter = new B2DataElementBooleanItem();
		else if("Schlüssel".equals(ffd.getDatatyp())) {
			// The second argument is 'X' when keyformat equals "alle Zeichen" ignoring case,
			// otherwise '9'. The fill character falls back to a space when it is null or empty,
			// and the alignment code is 1 only for "rechts", else 2.
			formatter = new B2DataElementKeyItem(
					ffd.getLen(), 
					"alle Zeichen".equalsIgnoreCase(ffd.getKeyformat()) ? 'X' : '9',
					ffd.getFillchar() == null || ffd.getFillchar().length() == 0 ? ' ' : ffd.getFillchar().charAt(0), 
					"rechts".equals(ffd.getAlignment()) ? 1 : 2,
					ffd.getBlankwhenzeroes(), false
			);
		}
		else if("Zahlen".equals(ffd.getDatatyp())) {
			// getWithsign() is unboxed here, so the definition must supply a non-null value for
			// number fields.
			formatter = new B2DataElementDecimalItem(
					ffd.getLen(), 
					ffd.getScale(), 
					ffd.getWithsign() ? 1 : 0, 
					ffd.getWiththousandseparator(), 
					ffd.getWithleadingzeroes(),
					ffd.getBlankwhenzeroes()
			);
		}
		else
			formatter = null;
		
		// This must come after the formatter is assigned, because setWerte normalises the entries
		// through it. getKategorie() must be non-null here.
		if(ffd.getKategorie().equals("Werte")) {
			setWerte(ffd.getWerte());
		}
	}	

	public String getMandant() {
		return ffd.getMandant();
	}
	public String getBuckr() {
		return ffd.getBuckr();
	}
	public String getHaupttyp() {
		return ffd.getHaupttyp();
	}
	public String getUntertyp() {
		return ffd.getUntertyp();
	}
	public String getName() {
		return ffd.getName();
	}
	public String getBezeichnung() {
		return ffd.getBezeichnung();
	}
	public String getRubrik() {
		return ffd.getRubrik();
	}
	public Integer getPos() {
		return ffd.getPos();
	}
	public Integer getRubrikpos() {
		return rubrikPos;
	}
	public Object getValue() {
		return value;
	}	
	/**
	 * When unset, this returns zero for numbers, false for switches and an empty string for
	 * everything else.
	 */
	public Object getValueOrDefault() {
		if(value == null) {
			if(ffd.getDatatyp().equals("Zahlen"))
				return BigDecimal.ZERO;
			else if(ffd.getDatatyp().equals("Schalter"))
				return Boolean.FALSE;
			else
				return "";
		}
		else
			return value;
	}	
	public void setValue(Object value) {
		setValue(value, false);
	}
	public void setValue(Object value, boolean isCompareValue) {
		if (ffd.getDatatyp().equals("Zahlen")) {
			if (value instanceof String) {
				if (formatter != null) {
					try {
						if(isCompareValue)
							formatter.fromCompareString(value.toString());
						else
							formatter.fromExternalString(value.toString());
						// If parsing throws, the previous value is kept, and the error is logged
						// only when the protocol level is at or below WARNING.
						this.value = ((B2DataElementDecimalItem)formatter).getContent();
					}
					catch (Exception e) {
						if (B2Protocol.getInstance().getLevel().intValue() <= Level.WARNING.intValue())
							B2Protocol.getInstance().error(e);
					}
				}
				else {
					if(value.toString().isBlank())
						this.value = BigDecimal.ZERO;
					else {
						try {
							// Parses German notation by removing dots and then turning commas into
							// dots: "1.234,5" becomes "1234,5" and then 1234.5.
							this.value =
									new BigDecimal(value.toString().trim().replaceAll("\\.", "").replaceAll(",", "."));
						}
						catch(NumberFormatException nfe) {
							if (B2Protocol.getInstance().getLevel().intValue() <= Level.WARNING.intValue())
								B2Protocol.getInstance().error(nfe);
						}
					}
				}
			}
			else {
				this.value = value;
			}
		}
		else if (ffd.getDatatyp().equals("Text")) {
			if(value != null) {
				String v = value.toString().trim();
				// Only an over-long value is replaced, by its trimmed prefix: with len 5, "
				// abcdefg" becomes "abcde". A shorter value keeps its original whitespace.
				if (v.length() > ffd.getLen())
					value = v.substring(0, ffd.getLen());
			}
			this.value = value;
		}
		else if (ffd.getDatatyp().equals("Schalter")) {
			if (value instanceof String) {
				formatter.fromExternalString(value.toString().trim());
				// A string becomes Boolean true only when the formatter renders it back as "X" in
				// any case; every other string becomes false.
				value = "X".equalsIgnoreCase(formatter.toExternalString());
			}
			this.value = value;
		}
		else {
			this.value = value;
		}
	}
	public String getStringValue() {
		if(formatter != null) {
			try {
				if(value instanceof BigDecimal && formatter instanceof B2DataElementDecimalItem)
					((B2DataElementDecimalItem)formatter).setContent((BigDecimal)value);
				else if(value instanceof Boolean && formatter instanceof B2DataElementBooleanItem)
					((B2DataElementBooleanItem)formatter).setContent((Boolean)value);
				else
					formatter.fromExternalString(value == null ? "" : value.toString());
				// If formatting throws, the code falls through to the plain conversion below
				// instead of failing.
				return formatter.toExternalString().trim();
			}
			catch (Exception e) {
				if (B2Protocol.getInstance().getLevel().intValue() <= Level.WARNING.intValue())
					B2Protocol.getInstance().error(e);
			}
		}
		if(value == null)
			return "";		
		// toPlainString avoids exponent notation, so 1E+3 yields "1000".
		if(value instanceof BigDecimal)
			return ((BigDecimal)value).toPlainString();
		return value.toString().trim();
	}
	/**
	 * Erzeugt einen Vergleichswert (immer String)
	 */
	public String getCompareValue() throws FreifeldException {
		if(ffd.getDatatyp().equals("Zahlen")) {
			Object v = value;
			if(v instanceof String) {
				try {
					if (v.toString().isBlank()) 
						v = BigDecimal.ZERO;
					else
						v = new BigDecimal(v.toString().trim().replaceAll("\\.", "").replaceAll(",", "."));
				}
				catch(NumberFormatException nfe) {
					throw new FreifeldException(this, nfe);
				}
			}
			else if(v == null)
				v = BigDecimal.ZERO;
			// Uses the unscaled digits, so the result depends on the BigDecimal's scale. For
			// example, 12.50 has unscaled value 1250, and with len 6 it is left-padded to
			// "001250", while 12.5 gives "000125".
			if(v instanceof BigDecimal) {
				BigInteger bd = ((BigDecimal)v).unscaledValue();
				
				if(ffd.getWithsign()) {
					// For signed fields, the result is 10^len plus the absolute unscaled value:
					// with len 6 and 12.50, this gives 1000000 + 1250 = "1001250".
					long d = (long)Math.pow(10, ffd.getLen());
					long r = d + bd.abs().intValue(); 
						
					return "" + r;
				}
				else
					return B2Convert.fillLeft(bd.toString(), ffd.getLen(), '0');
			}
			else if(v != null)
				throw new RuntimeException("compareValue nicht kompatibel: " + value);
		}
		else if(ffd.getDatatyp().equals("Datum")) {
			String result = getStringValue();
			if(!result.isBlank()) {
				// Reorders the day.month.year text into year, month, day so that string order
				// follows date order. Month.year gets day "01" appended, and year-only gets
				// "0101"; text of any other length is returned unchanged.
				if (ffd.getDateformat().equals("31.12.2004")) {
					if (result.length() == 10)
						result = result.substring(6, 10) + result.substring(3, 5) + result.substring(0, 2);
				}
				else if (ffd.getDateformat().equals("12.2004")) {
					if (result.length() == 7)
						result = result.substring(3, 7) + result.substring(0, 2) + "01";
				}
				else if (ffd.getDateformat().equals("2004")) {
					if (result.length() == 4)
						result = result + "0101";
				}
			}
			return result;
		}
		return getStringValue();
	}
	public boolean isBewegung() {
		return isBewegung;
	}
	public boolean isEqual(Object o) {
		if(o == null && value == null)
			return true;
		if(o == null || value == null)
			return false;
		// Values of the same class compare with equals, so BigDecimal 1.0 and 1.00 differ here
		// because their scales differ.
		if(o.getClass() == value.getClass())
			return value.equals(o);
		
		String s1 = getStringValue();
		if(o instanceof Freifeld)
			return s1.equals(((Freifeld)o).getStringValue());
		// Vergleich als String, aber Objekt ist eventuell formatiert ... 
		else {
			// The other object is run through this field's formatter, so both sides are compared
			// in the same display form.
			if(formatter != null) {
				if(o instanceof BigDecimal && formatter instanceof B2DataElementDecimalItem)
					((B2DataElementDecimalItem)formatter).setContent((BigDecimal)o);
				else
					try {
						formatter.fromExternalString(o == null ? "" : o.toString());
					} catch (Exception e) {
						if (B2Protocol.getInstance().getLevel().intValue() <= Level.WARNING.intValue())
							B2Protocol.getInstance().error(e);
					}
				return s1.equals(formatter.toExternalString().trim());
			}
			return s1.equals(o == null ? "" : o.toString().trim());
		}				
	}
	/**
	 * 0 = 0, 0,00, ""
	 */
	public boolean isEmpty() {
		if(value == null)
			return true;
		
		if(formatter != null) {
			// A BigDecimal value is loaded without returning, so it reaches the signum test below,
			// and 0.00 counts as empty.
			if(value instanceof BigDecimal && formatter instanceof B2DataElementDecimalItem) {
				((B2DataElementDecimalItem)formatter).setContent((BigDecimal)value);
			}
			else
				try {
					formatter.fromExternalString(value == null ? "" : value.toString());
					return formatter.isContentEmpty();
				} catch (Exception e) {
					if (B2Protocol.getInstance().getLevel().intValue() <= Level.WARNING.intValue())
						B2Protocol.getInstance().error(e);
				}
		}
		if(value instanceof BigDecimal)
			return ((BigDecimal)value).signum() == 0;
		return value.toString().isBlank();
	}
	public FreifeldDef getFreifeldDef() {
		return ffd;
	}
	public Object getWerte() {
		return werte;
	}
	public void setWerte(Object werte) {
		if(werte instanceof String) {
			// The limit -1 keeps trailing empty entries, so "a;;b;" yields four entries: "a", "",
			// "b", "".
			if(formatter != null)
				this.werte = Stream.of(((String)werte).split(";", -1))
					.map((s) -> {
						formatter.fromExternalString(s);
						return formatter.toExternalString();
					})
					.toArray((i) -> new String[i]);
			else
				this.werte = ((String)werte).split(";", -1);
		}
		else if(werte instanceof Map) {
			if(formatter != null) {
				// A LinkedHashMap keeps the source order. Keys are normalised through the
				// formatter and trimmed, so keys that format alike collapse into one entry, with
				// the last value winning.
				Map<Object, Object> _werte = new LinkedHashMap<>();
				((Map)werte).entrySet().forEach((e) -> {
					formatter.fromExternalString(((Entry)e).getKey() == null ? "" : ((Entry)e).getKey().toString());
					_werte.put(formatter.toExternalString().trim(), ((Entry)e).getValue());
				});
				this.werte = _werte;
			}
			else
				this.werte = werte;
		}
		else
			this.werte = werte;
	}
	public static String extractDataFromXmlString(String ffName, String xmlString) {
		if(xmlString.length() > 0) {		
			StringBuffer start = new StringBuffer();
			StringBuffer end = new StringBuffer();
			start.append("<").append(ffName).append(">");
			end.append("</").append(ffName).append(">");
			// Both tags are searched from the start of the string, so only the first element with
			// this name counts. For "<A>1</A>", the start index 0 moves past the 3-character tag
			// to 3, the end index is 4, and the result is "1".
			int startIdx = xmlString.indexOf(start.toString());
			int endIdx = xmlString.indexOf(end.toString());

			if(startIdx != -1 && endIdx != -1) {
				startIdx += start.length();
				return xmlString.substring(startIdx, endIdx);
			}
			else if(startIdx == -1 && endIdx == -1)
				return null;
			else
				throw new RuntimeException("extractDataFromXmlString: XML-Daten fehlerhaft: " + ffName);
		}
		else
			return null;
	}
	/**
	 * Wandelt Liste von Freifeldern in einen XML-String
	 */
	public static String toXMLString(Collection<Freifeld> freifeldList) {
		// An empty collection returns "" without calling compress.
		if(!freifeldList.isEmpty()) {
			StringBuffer xmlString = new StringBuffer(); 
			freifeldList.stream()
				.filter((ff) -> !ff.isBewegung() && !ff.isEmpty())
				.forEach((ff) -> xmlString
				.append("<").append(ff.getName()).append(">")
				.append(ff.getStringValue())
				.append("</").append(ff.getName()).append(">")
				);
			return compress(xmlString.toString());
		}
		else
			return "";
	}
	
	public static String compress(final String xmlString) {
		String result = B2Utils.compress(xmlString);
		// The limit applies to the compressed length, not to the raw markup.
		if(result.length()>64000)
			throw new RuntimeException("Limit für Freifelddaten überschritten (" + result.length() + ">64000).");
		return result;
	}
}
