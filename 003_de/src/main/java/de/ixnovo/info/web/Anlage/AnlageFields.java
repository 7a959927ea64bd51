package de.ixnovo.info.web.Anlage;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse fuer Anlage_Fields.
 *
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>{@code
 * <simpleType name="Anlage_Fields">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="Anlagennr"/>
 *     <enumeration value="Beschreibung"/>
 *     <enumeration value="Beschreibung_2"/>
 *     <enumeration value="Hauptanl_Nr"/>
 *     <enumeration value="Anlagenart"/>
 *     <enumeration value="Seriennr"/>
 *     <enumeration value="Kreditorennr"/>
 *     <enumeration value="Verantw_Mitarbeiter"/>
 *     <enumeration value="Anlagenklassencode"/>
 *     <enumeration value="Anlagensachgruppencode"/>
 *     <enumeration value="Anlagenstandortcode"/>
 *     <enumeration value="Suchbegriff"/>
 *     <enumeration value="Inaktiv"/>
 *     <enumeration value="Gesperrt"/>
 *     <enumeration value="Mehrfachanlage"/>
 *     <enumeration value="GWG"/>
 *     <enumeration value="Kostenstelle"/>
 *     <enumeration value="Kostenträger"/>
 *     <enumeration value="Investitionsnr"/>
 *     <enumeration value="Berecht_code_Bew_stelle"/>
 *     <enumeration value="Anlagencode1"/>
 *     <enumeration value="Anlagencode2"/>
 *     <enumeration value="Anlagencode3"/>
 *     <enumeration value="Anlagencode4"/>
 *     <enumeration value="Anlagetext1"/>
 *     <enumeration value="Anlagetext2"/>
 *     <enumeration value="Anlagetext3"/>
 *     <enumeration value="Anlagetext4"/>
 *     <enumeration value="Anlagebeschreibung1"/>
 *     <enumeration value="Anlagebeschreibung2"/>
 *     <enumeration value="Anlagebeschreibung3"/>
 *     <enumeration value="Anlagebeschreibung4"/>
 *     <enumeration value="Gemeindenr"/>
 *     <enumeration value="AfA_Buchcode"/>
 *     <enumeration value="AfA_Methode"/>
 *     <enumeration value="Startdatum_Normal_AfA"/>
 *     <enumeration value="Lineare_AfA_Percent"/>
 *     <enumeration value="Nutzungsdauer_in_Jahren"/>
 *     <enumeration value="Nutzungsdauer_in_Monaten"/>
 *     <enumeration value="Anlagenbuchungsgruppe"/>
 *     <enumeration value="Enddatum_der_Nutzungsdauer"/>
 *     <enumeration value="Keine_Abschreibung"/>
 *     <enumeration value="Verkauft"/>
 *     <enumeration value="Verschrottet"/>
 *     <enumeration value="AfA_Startmethode"/>
 *     <enumeration value="Betrag"/>
 *     <enumeration value="Menge"/>
 *     <enumeration value="Anlagedatum"/>
 *     <enumeration value="Buchungsdatum"/>
 *   </restriction>
 * </simpleType>
 * }</pre>
 */
@XmlType(name = "Anlage_Fields")
@XmlEnum
public enum AnlageFields {

    /**
     * Each constant's XML value is one of the element names used in Anlage, so a filter can name
     * the field to match. The list has no entry for Key.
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
     * The constant name and value contain a non-ASCII letter; the source encoding must keep it
     * intact.
     */
    @XmlEnumValue("Kostenträger")
    KOSTENTRÄGER("Kostenträger"),
    @XmlEnumValue("Investitionsnr")
    INVESTITIONSNR("Investitionsnr"),
    @XmlEnumValue("Berecht_code_Bew_stelle")
    BERECHT_CODE_BEW_STELLE("Berecht_code_Bew_stelle"),
    /**
     * The constant adds an underscore before the digit, but the XML value has none
     * ("Anlagencode1").
     */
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
     * "AfA" becomes AF_A in the constant name; the XML value keeps "AfA".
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
     * Holds the XML spelling. This can differ from name(), for example ANLAGENCODE_1 against
     * "Anlagencode1".
     */
    private final String value;

    AnlageFields(String v) {
        value = v;
    }

    /**
     * Use this, not name() or toString(), when the XML spelling is needed.
     */
    public String value() {
        return value;
    }

    /**
     * Looks up by XML value, not by constant name, and the match is exact and case-sensitive. A
     * linear scan is enough for about fifty constants.
     */
    public static AnlageFields fromValue(String v) {
        for (AnlageFields c : AnlageFields.values()) {
            // Called on the constant's value, so a null v gives no match here and ends in the
            // exception below.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Thrown for any unknown value, with the rejected text as the message; there is no
        // fallback constant.
        throw new IllegalArgumentException(v);
    }

}
