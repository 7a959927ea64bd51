/*
 * Names the element fields of an Anlagenstatistik record that an AnlagenstatistikFilter can
 * select, and ties each constant to the exact XML text that JAXB reads and writes through its
 * XmlEnumValue. Every element of the record has a constant except Key. The value() and fromValue()
 * methods convert between a constant and that text in each direction.
 */
package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Anlagenstatistik_Fields.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="Anlagenstatistik_Fields"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="Anlagennr"/&gt;
 *     &lt;enumeration value="AfA_Buchcode"/&gt;
 *     &lt;enumeration value="Buchwert"/&gt;
 *     &lt;enumeration value="Grundlage_für_AfA"/&gt;
 *     &lt;enumeration value="Wartung"/&gt;
 *     &lt;enumeration value="Anschaffungskosten"/&gt;
 *     &lt;enumeration value="Normal_AfA"/&gt;
 *     &lt;enumeration value="Erhöhte_AfA"/&gt;
 *     &lt;enumeration value="Zuschreibung"/&gt;
 *     &lt;enumeration value="Sonder_AfA"/&gt;
 *     &lt;enumeration value="Benutzerdef_AfA"/&gt;
 *     &lt;enumeration value="Verkaufspreis"/&gt;
 *     &lt;enumeration value="Restwert"/&gt;
 *     &lt;enumeration value="Gewinn_Verlust"/&gt;
 *     &lt;enumeration value="Buchwert_bei_Verkauf"/&gt;
 *     &lt;enumeration value="Zuschusseingang"/&gt;
 *     &lt;enumeration value="Zuschussauflösung"/&gt;
 *     &lt;enumeration value="Zuschussbuchwert"/&gt;
 *     &lt;enumeration value="Eigenkapitalverzinsung"/&gt;
 *     &lt;enumeration value="Menge"/&gt;
 *     &lt;enumeration value="Letztes_Datum_Anschaffungskosten"/&gt;
 *     &lt;enumeration value="Letztes_Datum_Normal_AfA"/&gt;
 *     &lt;enumeration value="Letztes_Datum_Erhöhte_AfA"/&gt;
 *     &lt;enumeration value="Letztes_Zuschreibungsdatum"/&gt;
 *     &lt;enumeration value="Letztes_Datum_Sonder_AfA"/&gt;
 *     &lt;enumeration value="Letztes_Datum_Benutzerdef_AfA"/&gt;
 *     &lt;enumeration value="Letztes_Restwertdatum"/&gt;
 *     &lt;enumeration value="Letztes_Datum_Zuschusseingang"/&gt;
 *     &lt;enumeration value="Letztes_Datum_Zuschussauflösung"/&gt;
 *     &lt;enumeration value="Letztes_Datum_Verzinsung"/&gt;
 *     &lt;enumeration value="Anschaffungsdatum"/&gt;
 *     &lt;enumeration value="Fibu_Anschaffungsdatum"/&gt;
 *     &lt;enumeration value="Abgangsdatum"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "Anlagenstatistik_Fields")
@XmlEnum
public enum AnlagenstatistikFields {

	@XmlEnumValue("Anlagennr")
	ANLAGENNR("Anlagennr"), @XmlEnumValue("AfA_Buchcode")
	AF_A_BUCHCODE("AfA_Buchcode"), @XmlEnumValue("Buchwert")
	BUCHWERT("Buchwert"), @XmlEnumValue("Grundlage_f\u00fcr_AfA")
	GRUNDLAGE_FÜR_AF_A("Grundlage_f\u00fcr_AfA"), @XmlEnumValue("Wartung")
	WARTUNG("Wartung"), @XmlEnumValue("Anschaffungskosten")
	ANSCHAFFUNGSKOSTEN("Anschaffungskosten"), @XmlEnumValue("Normal_AfA")
	NORMAL_AF_A("Normal_AfA"), @XmlEnumValue("Erh\u00f6hte_AfA")
	ERHÖHTE_AF_A("Erh\u00f6hte_AfA"), @XmlEnumValue("Zuschreibung")
	ZUSCHREIBUNG("Zuschreibung"), @XmlEnumValue("Sonder_AfA")
	SONDER_AF_A("Sonder_AfA"), @XmlEnumValue("Benutzerdef_AfA")
	BENUTZERDEF_AF_A("Benutzerdef_AfA"), @XmlEnumValue("Verkaufspreis")
	VERKAUFSPREIS("Verkaufspreis"), @XmlEnumValue("Restwert")
	RESTWERT("Restwert"), @XmlEnumValue("Gewinn_Verlust")
	GEWINN_VERLUST("Gewinn_Verlust"), @XmlEnumValue("Buchwert_bei_Verkauf")
	BUCHWERT_BEI_VERKAUF("Buchwert_bei_Verkauf"), @XmlEnumValue("Zuschusseingang")
	ZUSCHUSSEINGANG("Zuschusseingang"), @XmlEnumValue("Zuschussaufl\u00f6sung")
	ZUSCHUSSAUFLÖSUNG("Zuschussaufl\u00f6sung"), @XmlEnumValue("Zuschussbuchwert")
	ZUSCHUSSBUCHWERT("Zuschussbuchwert"), @XmlEnumValue("Eigenkapitalverzinsung")
	EIGENKAPITALVERZINSUNG("Eigenkapitalverzinsung"), @XmlEnumValue("Menge")
	MENGE("Menge"), @XmlEnumValue("Letztes_Datum_Anschaffungskosten")
	LETZTES_DATUM_ANSCHAFFUNGSKOSTEN("Letztes_Datum_Anschaffungskosten"), @XmlEnumValue("Letztes_Datum_Normal_AfA")
	LETZTES_DATUM_NORMAL_AF_A("Letztes_Datum_Normal_AfA"), @XmlEnumValue("Letztes_Datum_Erh\u00f6hte_AfA")
	LETZTES_DATUM_ERHÖHTE_AF_A("Letztes_Datum_Erh\u00f6hte_AfA"), @XmlEnumValue("Letztes_Zuschreibungsdatum")
	LETZTES_ZUSCHREIBUNGSDATUM("Letztes_Zuschreibungsdatum"), @XmlEnumValue("Letztes_Datum_Sonder_AfA")
	LETZTES_DATUM_SONDER_AF_A("Letztes_Datum_Sonder_AfA"), @XmlEnumValue("Letztes_Datum_Benutzerdef_AfA")
	LETZTES_DATUM_BENUTZERDEF_AF_A("Letztes_Datum_Benutzerdef_AfA"), @XmlEnumValue("Letztes_Restwertdatum")
	LETZTES_RESTWERTDATUM("Letztes_Restwertdatum"), @XmlEnumValue("Letztes_Datum_Zuschusseingang")
	LETZTES_DATUM_ZUSCHUSSEINGANG("Letztes_Datum_Zuschusseingang"), @XmlEnumValue("Letztes_Datum_Zuschussaufl\u00f6sung")
	LETZTES_DATUM_ZUSCHUSSAUFLÖSUNG("Letztes_Datum_Zuschussaufl\u00f6sung"), @XmlEnumValue("Letztes_Datum_Verzinsung")
	LETZTES_DATUM_VERZINSUNG("Letztes_Datum_Verzinsung"), @XmlEnumValue("Anschaffungsdatum")
	ANSCHAFFUNGSDATUM("Anschaffungsdatum"), @XmlEnumValue("Fibu_Anschaffungsdatum")
	FIBU_ANSCHAFFUNGSDATUM("Fibu_Anschaffungsdatum"), @XmlEnumValue("Abgangsdatum")
	ABGANGSDATUM("Abgangsdatum");

	/**
	 * Holds the schema spelling, which differs from name() in case and umlauts, for example
	 * ERHÖHTE_AF_A against Erhöhte_AfA.
	 */
	private final String value;

	/**
	 * Enum constructors are implicitly private, so only the constants listed above can supply a
	 * value.
	 */
	AnlagenstatistikFields(String v) {
		value = v;
	}

	/**
	 * Use this rather than name() whenever the text is sent on the wire or compared with schema
	 * strings.
	 */
	public String value() {
		return value;
	}

	/**
	 * Walks values() in declaration order and returns the first constant whose text equals v
	 * exactly. The comparison is case-sensitive and needs the umlaut, so fromValue("Normal_AfA")
	 * returns NORMAL_AF_A, while "normal_afa" and "Grundlage_fuer_AfA" match nothing.
	 */
	public static AnlagenstatistikFields fromValue(String v) {
		for (AnlagenstatistikFields c : AnlagenstatistikFields.values()) {
			// Calling equals on the stored text keeps a null v from throwing here; null simply
			// matches no constant and reaches the exception below.
			if (c.value.equals(v)) {
				return c;
			}
		}
		// The message carries the rejected text, or null when v was null.
		throw new IllegalArgumentException(v);
	}

}
