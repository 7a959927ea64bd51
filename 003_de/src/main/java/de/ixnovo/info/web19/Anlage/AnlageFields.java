package de.ixnovo.info.web19.Anlage;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Anlage_Fields.
 *
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 *
 * <pre>
 * &lt;simpleType name="Anlage_Fields">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Anlagennr"/>
 *     &lt;enumeration value="Beschreibung"/>
 *     &lt;enumeration value="Beschreibung_2"/>
 *     &lt;enumeration value="Hauptanl_Nr"/>
 *     &lt;enumeration value="Anlagenart"/>
 *     &lt;enumeration value="Seriennr"/>
 *     &lt;enumeration value="Kreditorennr"/>
 *     &lt;enumeration value="Verantw_Mitarbeiter"/>
 *     &lt;enumeration value="Anlagenklassencode"/>
 *     &lt;enumeration value="Anlagensachgruppencode"/>
 *     &lt;enumeration value="Anlagenstandortcode"/>
 *     &lt;enumeration value="Suchbegriff"/>
 *     &lt;enumeration value="Inaktiv"/>
 *     &lt;enumeration value="Gesperrt"/>
 *     &lt;enumeration value="Mehrfachanlage"/>
 *     &lt;enumeration value="GWG"/>
 *     &lt;enumeration value="Kostenstelle"/>
 *     &lt;enumeration value="Kostentr&amp;#228;ger"/>
 *     &lt;enumeration value="Investitionsnr"/>
 *     &lt;enumeration value="Berecht_code_Bew_stelle"/>
 *     &lt;enumeration value="Anlagencode1"/>
 *     &lt;enumeration value="Anlagencode2"/>
 *     &lt;enumeration value="Anlagencode3"/>
 *     &lt;enumeration value="Anlagencode4"/>
 *     &lt;enumeration value="Anlagetext1"/>
 *     &lt;enumeration value="Anlagetext2"/>
 *     &lt;enumeration value="Anlagetext3"/>
 *     &lt;enumeration value="Anlagetext4"/>
 *     &lt;enumeration value="Anlagebeschreibung1"/>
 *     &lt;enumeration value="Anlagebeschreibung2"/>
 *     &lt;enumeration value="Anlagebeschreibung3"/>
 *     &lt;enumeration value="Anlagebeschreibung4"/>
 *     &lt;enumeration value="Gemeindenr"/>
 *     &lt;enumeration value="AfA_Buchcode"/>
 *     &lt;enumeration value="AfA_Methode"/>
 *     &lt;enumeration value="Startdatum_Normal_AfA"/>
 *     &lt;enumeration value="Lineare_AfA_Percent"/>
 *     &lt;enumeration value="Nutzungsdauer_in_Jahren"/>
 *     &lt;enumeration value="Nutzungsdauer_in_Monaten"/>
 *     &lt;enumeration value="Anlagenbuchungsgruppe"/>
 *     &lt;enumeration value="Enddatum_der_Nutzungsdauer"/>
 *     &lt;enumeration value="Keine_Abschreibung"/>
 *     &lt;enumeration value="Verkauft"/>
 *     &lt;enumeration value="Verschrottet"/>
 *     &lt;enumeration value="AfA_Startmethode"/>
 *     &lt;enumeration value="Betrag"/>
 *     &lt;enumeration value="Menge"/>
 *     &lt;enumeration value="Anlagedatum"/>
 *     &lt;enumeration value="Buchungsdatum"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "Anlage_Fields")
@XmlEnum
public enum AnlageFields {

	/**
	 * Each constant carries its XML literal twice, once in the annotation used by JAXB and once in
	 * the constructor argument used by value() and fromValue(). Both copies must be changed
	 * together, or marshalling and fromValue() will disagree on the wire text.
	 */
	@XmlEnumValue("Anlagennr")
	ANLAGENNR("Anlagennr"),
	@XmlEnumValue("Beschreibung")
	BESCHREIBUNG("Beschreibung"),
	@XmlEnumValue("Beschreibung_2")
	BESCHREIBUNG_2("Beschreibung_2"),
	@XmlEnumValue("Hauptanl_Nr")
	HAUPTANL_NR("Hauptanl_Nr"),
	@XmlEnumValue("Anlagenart")
	ANLAGENART("Anlagenart"),
	@XmlEnumValue("Seriennr")
	SERIENNR("Seriennr"),
	@XmlEnumValue("Kreditorennr")
	KREDITORENNR("Kreditorennr"),
	@XmlEnumValue("Verantw_Mitarbeiter")
	VERANTW_MITARBEITER("Verantw_Mitarbeiter"),
	@XmlEnumValue("Anlagenklassencode")
	ANLAGENKLASSENCODE("Anlagenklassencode"),
	@XmlEnumValue("Anlagensachgruppencode")
	ANLAGENSACHGRUPPENCODE("Anlagensachgruppencode"),
	@XmlEnumValue("Anlagenstandortcode")
	ANLAGENSTANDORTCODE("Anlagenstandortcode"),
	@XmlEnumValue("Suchbegriff")
	SUCHBEGRIFF("Suchbegriff"),
	@XmlEnumValue("Inaktiv")
	INAKTIV("Inaktiv"),
	@XmlEnumValue("Gesperrt")
	GESPERRT("Gesperrt"),
	@XmlEnumValue("Mehrfachanlage")
	MEHRFACHANLAGE("Mehrfachanlage"),
	GWG("GWG"),
	@XmlEnumValue("Kostenstelle")
	KOSTENSTELLE("Kostenstelle"),
	/**
	 * The identifier and the literal contain a non-ASCII umlaut, so the source file must be
	 * compiled with a matching encoding. In the schema fragment above it appears as a character
	 * reference.
	 */
	@XmlEnumValue("Kostenträger")
	KOSTENTRÄGER("Kostenträger"),
	@XmlEnumValue("Investitionsnr")
	INVESTITIONSNR("Investitionsnr"),
	@XmlEnumValue("Berecht_code_Bew_stelle")
	BERECHT_CODE_BEW_STELLE("Berecht_code_Bew_stelle"),
	@XmlEnumValue("Anlagencode1")
	ANLAGENCODE_1("Anlagencode1"),
	@XmlEnumValue("Anlagencode2")
	ANLAGENCODE_2("Anlagencode2"),
	@XmlEnumValue("Anlagencode3")
	ANLAGENCODE_3("Anlagencode3"),
	@XmlEnumValue("Anlagencode4")
	ANLAGENCODE_4("Anlagencode4"),
	@XmlEnumValue("Anlagetext1")
	ANLAGETEXT_1("Anlagetext1"),
	@XmlEnumValue("Anlagetext2")
	ANLAGETEXT_2("Anlagetext2"),
	@XmlEnumValue("Anlagetext3")
	ANLAGETEXT_3("Anlagetext3"),
	@XmlEnumValue("Anlagetext4")
	ANLAGETEXT_4("Anlagetext4"),
	@XmlEnumValue("Anlagebeschreibung1")
	ANLAGEBESCHREIBUNG_1("Anlagebeschreibung1"),
	@XmlEnumValue("Anlagebeschreibung2")
	ANLAGEBESCHREIBUNG_2("Anlagebeschreibung2"),
	@XmlEnumValue("Anlagebeschreibung3")
	ANLAGEBESCHREIBUNG_3("Anlagebeschreibung3"),
	@XmlEnumValue("Anlagebeschreibung4")
	ANLAGEBESCHREIBUNG_4("Anlagebeschreibung4"),
	@XmlEnumValue("Gemeindenr")
	GEMEINDENR("Gemeindenr"),
	/**
	 * AfA is written AF_A in the constant names, while the literal keeps "AfA". Callers and
	 * filters must go through value() or fromValue(), not through name().
	 */
	@XmlEnumValue("AfA_Buchcode")
	AF_A_BUCHCODE("AfA_Buchcode"),
	@XmlEnumValue("AfA_Methode")
	AF_A_METHODE("AfA_Methode"),
	@XmlEnumValue("Startdatum_Normal_AfA")
	STARTDATUM_NORMAL_AF_A("Startdatum_Normal_AfA"),
	@XmlEnumValue("Lineare_AfA_Percent")
	LINEARE_AF_A_PERCENT("Lineare_AfA_Percent"),
	@XmlEnumValue("Nutzungsdauer_in_Jahren")
	NUTZUNGSDAUER_IN_JAHREN("Nutzungsdauer_in_Jahren"),
	@XmlEnumValue("Nutzungsdauer_in_Monaten")
	NUTZUNGSDAUER_IN_MONATEN("Nutzungsdauer_in_Monaten"),
	@XmlEnumValue("Anlagenbuchungsgruppe")
	ANLAGENBUCHUNGSGRUPPE("Anlagenbuchungsgruppe"),
	@XmlEnumValue("Enddatum_der_Nutzungsdauer")
	ENDDATUM_DER_NUTZUNGSDAUER("Enddatum_der_Nutzungsdauer"),
	@XmlEnumValue("Keine_Abschreibung")
	KEINE_ABSCHREIBUNG("Keine_Abschreibung"),
	@XmlEnumValue("Verkauft")
	VERKAUFT("Verkauft"),
	@XmlEnumValue("Verschrottet")
	VERSCHROTTET("Verschrottet"),
	@XmlEnumValue("AfA_Startmethode")
	AF_A_STARTMETHODE("AfA_Startmethode"),
	@XmlEnumValue("Betrag")
	BETRAG("Betrag"),
	@XmlEnumValue("Menge")
	MENGE("Menge"),
	@XmlEnumValue("Anlagedatum")
	ANLAGEDATUM("Anlagedatum"),
	@XmlEnumValue("Buchungsdatum")
	BUCHUNGSDATUM("Buchungsdatum");
	/**
	 * This is the exact schema literal that is sent in a filter Field element and is matched by
	 * fromValue().
	 */
	private final String value;

	AnlageFields(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Looks up a constant by its exact, case-sensitive schema literal, not by the Java constant
	 * name. For example, fromValue("AfA_Methode") returns AF_A_METHODE, while
	 * fromValue("AF_A_METHODE") throws. An unknown literal throws IllegalArgumentException
	 * carrying the text.
	 */
	public static AnlageFields fromValue(String v) {
		for (AnlageFields c : AnlageFields.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// A null argument also ends up here, because equals(null) is false for every constant.
		throw new IllegalArgumentException(v);
	}

}
