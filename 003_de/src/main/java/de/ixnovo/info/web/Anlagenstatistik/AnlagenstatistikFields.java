/*
 * Lists the columns an Anlagenstatistik record can be filtered on, and ties each constant to the
 * exact XML element name it stands for. JAXB uses the @XmlEnumValue strings to read and write
 * these constants as plain text. In code, value() turns a constant into that string and fromValue
 * turns the string back. The record's Key element has no constant here.
 */
package de.ixnovo.info.web.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The name Anlagenstatistik_Fields is the schema type that the filter's Field element refers to,
 * so it must keep this spelling.
 */
@XmlType(name = "Anlagenstatistik_Fields")
@XmlEnum
public enum AnlagenstatistikFields {

	@XmlEnumValue("Anlagennr")
	ANLAGENNR("Anlagennr"),
	@XmlEnumValue("AfA_Buchcode")
	AF_A_BUCHCODE("AfA_Buchcode"),
	@XmlEnumValue("Buchwert")
	BUCHWERT("Buchwert"),
	@XmlEnumValue("Grundlage_für_AfA")
	GRUNDLAGE_FÜR_AF_A("Grundlage_für_AfA"),
	@XmlEnumValue("Wartung")
	WARTUNG("Wartung"),
	@XmlEnumValue("Anschaffungskosten")
	ANSCHAFFUNGSKOSTEN("Anschaffungskosten"),
	@XmlEnumValue("Normal_AfA")
	NORMAL_AF_A("Normal_AfA"),
	@XmlEnumValue("Erhöhte_AfA")
	ERHÖHTE_AF_A("Erhöhte_AfA"),
	@XmlEnumValue("Zuschreibung")
	ZUSCHREIBUNG("Zuschreibung"),
	@XmlEnumValue("Sonder_AfA")
	SONDER_AF_A("Sonder_AfA"),
	@XmlEnumValue("Benutzerdef_AfA")
	BENUTZERDEF_AF_A("Benutzerdef_AfA"),
	@XmlEnumValue("Verkaufspreis")
	VERKAUFSPREIS("Verkaufspreis"),
	@XmlEnumValue("Restwert")
	RESTWERT("Restwert"),
	@XmlEnumValue("Gewinn_Verlust")
	GEWINN_VERLUST("Gewinn_Verlust"),
	@XmlEnumValue("Buchwert_bei_Verkauf")
	BUCHWERT_BEI_VERKAUF("Buchwert_bei_Verkauf"),
	@XmlEnumValue("Zuschusseingang")
	ZUSCHUSSEINGANG("Zuschusseingang"),
	@XmlEnumValue("Zuschussauflösung")
	ZUSCHUSSAUFLÖSUNG("Zuschussauflösung"),
	@XmlEnumValue("Zuschussbuchwert")
	ZUSCHUSSBUCHWERT("Zuschussbuchwert"),
	@XmlEnumValue("Eigenkapitalverzinsung")
	EIGENKAPITALVERZINSUNG("Eigenkapitalverzinsung"),
	@XmlEnumValue("Menge")
	MENGE("Menge"),
	@XmlEnumValue("Letztes_Datum_Anschaffungskosten")
	LETZTES_DATUM_ANSCHAFFUNGSKOSTEN("Letztes_Datum_Anschaffungskosten"),
	@XmlEnumValue("Letztes_Datum_Normal_AfA")
	LETZTES_DATUM_NORMAL_AF_A("Letztes_Datum_Normal_AfA"),
	@XmlEnumValue("Letztes_Datum_Erhöhte_AfA")
	LETZTES_DATUM_ERHÖHTE_AF_A("Letztes_Datum_Erhöhte_AfA"),
	@XmlEnumValue("Letztes_Zuschreibungsdatum")
	LETZTES_ZUSCHREIBUNGSDATUM("Letztes_Zuschreibungsdatum"),
	@XmlEnumValue("Letztes_Datum_Sonder_AfA")
	LETZTES_DATUM_SONDER_AF_A("Letztes_Datum_Sonder_AfA"),
	@XmlEnumValue("Letztes_Datum_Benutzerdef_AfA")
	LETZTES_DATUM_BENUTZERDEF_AF_A("Letztes_Datum_Benutzerdef_AfA"),
	@XmlEnumValue("Letztes_Restwertdatum")
	LETZTES_RESTWERTDATUM("Letztes_Restwertdatum"),
	@XmlEnumValue("Letztes_Datum_Zuschusseingang")
	LETZTES_DATUM_ZUSCHUSSEINGANG("Letztes_Datum_Zuschusseingang"),
	@XmlEnumValue("Letztes_Datum_Zuschussauflösung")
	LETZTES_DATUM_ZUSCHUSSAUFLÖSUNG("Letztes_Datum_Zuschussauflösung"),
	@XmlEnumValue("Letztes_Datum_Verzinsung")
	LETZTES_DATUM_VERZINSUNG("Letztes_Datum_Verzinsung"),
	@XmlEnumValue("Anschaffungsdatum")
	ANSCHAFFUNGSDATUM("Anschaffungsdatum"),
	@XmlEnumValue("Fibu_Anschaffungsdatum")
	FIBU_ANSCHAFFUNGSDATUM("Fibu_Anschaffungsdatum"),
	@XmlEnumValue("Abgangsdatum")
	ABGANGSDATUM("Abgangsdatum");
	/**
	 * Holds the element name exactly as written, with its underscores and umlauts. For example,
	 * GRUNDLAGE_FÜR_AF_A holds "Grundlage_für_AfA", so the constant name cannot stand in for it.
	 */
	private final String value;

	AnlagenstatistikFields(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans all constants in declaration order and requires an exact, case-sensitive match. For
	 * example, "Menge" returns MENGE, while "menge" matches nothing. A null argument matches no
	 * constant, because String.equals(null) is false.
	 */
	public static AnlagenstatistikFields fromValue(String v) {
		for (AnlagenstatistikFields c : AnlagenstatistikFields.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Reached when no constant matches, including for null input. The exception message is the
		// rejected string itself.
		throw new IllegalArgumentException(v);
	}

}
