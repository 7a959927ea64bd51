package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für OPSachposten_Fields.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="OPSachposten_Fields">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Sachkontonr"/>
 *     &lt;enumeration value="Buchungsdatum"/>
 *     &lt;enumeration value="Belegart"/>
 *     &lt;enumeration value="Belegnr"/>
 *     &lt;enumeration value="Beschreibung"/>
 *     &lt;enumeration value="Betrag"/>
 *     &lt;enumeration value="Remaining_Amount"/>
 *     &lt;enumeration value="Externe_Belegnummer"/>
 *     &lt;enumeration value="Offen"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "OPSachposten_Fields")
@XmlEnum
public enum OPSachpostenFields {

	/**
	 * Each constant carries its exact schema string. REMAINING_AMOUNT corresponds to
	 * "Remaining_Amount", not to the constant's name. Key is not in this list, so it cannot be
	 * used as a filter field.
	 */
	@XmlEnumValue("Sachkontonr")
	SACHKONTONR("Sachkontonr"), @XmlEnumValue("Buchungsdatum")
	BUCHUNGSDATUM("Buchungsdatum"), @XmlEnumValue("Belegart")
	BELEGART("Belegart"), @XmlEnumValue("Belegnr")
	BELEGNR("Belegnr"), @XmlEnumValue("Beschreibung")
	BESCHREIBUNG("Beschreibung"), @XmlEnumValue("Betrag")
	BETRAG("Betrag"), @XmlEnumValue("Remaining_Amount")
	REMAINING_AMOUNT("Remaining_Amount"), @XmlEnumValue("Externe_Belegnummer")
	EXTERNE_BELEGNUMMER("Externe_Belegnummer"), @XmlEnumValue("Offen")
	OFFEN("Offen");
	/**
	 * This is the schema literal that value() and fromValue() work with.
	 */
	private final String value;

	OPSachpostenFields(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * This looks up a constant by its schema string, for example "Betrag" returns BETRAG.
	 */
	public static OPSachpostenFields fromValue(String v) {
		for (OPSachpostenFields c : OPSachpostenFields.values()) {
			// The comparison is exact and case-sensitive, so "betrag" finds no match. A null v
			// makes equals return false and falls through to the exception.
			if (c.value.equals(v)) {
				return c;
			}
		}
		// An unknown or null string always ends up here. The exception's message is v itself.
		throw new IllegalArgumentException(v);
	}

}
