/*
 * Lists the AnlageCreate properties by their XML element names, and serves as the type of
 * AnlageCreateFilter's Field element. Every property has an entry except Key. Each constant stores
 * its schema string once. value() returns that string when the data is written, and fromValue
 * turns incoming text back into a constant. Both depend on the stored string staying identical to
 * the element name.
 */
package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "AnlageCreate_Fields")
@XmlEnum
public enum AnlageCreateFields {

        @XmlEnumValue("Anlagennr")
        ANLAGENNR("Anlagennr"),
        @XmlEnumValue("Anlagenart")
        ANLAGENART("Anlagenart"),
        @XmlEnumValue("Hauptanl_Nr")
        HAUPTANL_NR("Hauptanl_Nr"),
        @XmlEnumValue("Beschreibung")
        BESCHREIBUNG("Beschreibung"),
        @XmlEnumValue("Suchbegriff")
        SUCHBEGRIFF("Suchbegriff"),
        @XmlEnumValue("Beschreibung_2")
        BESCHREIBUNG_2("Beschreibung_2"),
        @XmlEnumValue("Seriennr")
        SERIENNR("Seriennr"),
        @XmlEnumValue("Verantw_Mitarbeiter")
        VERANTW_MITARBEITER("Verantw_Mitarbeiter"),
        @XmlEnumValue("Anlagenklassencode")
        ANLAGENKLASSENCODE("Anlagenklassencode"),
        @XmlEnumValue("Anlagensachgruppencode")
        ANLAGENSACHGRUPPENCODE("Anlagensachgruppencode"),
        @XmlEnumValue("Anlagenstandortcode")
        ANLAGENSTANDORTCODE("Anlagenstandortcode"),
        @XmlEnumValue("Mehrfachanlage")
        MEHRFACHANLAGE("Mehrfachanlage"),
        GWG("GWG"),
        @XmlEnumValue("Kostenstelle")
        KOSTENSTELLE("Kostenstelle"),
        /**
         * The identifier and the string contain Ä. The source must be compiled with an encoding
         * that keeps this character. fromValue matches only text that holds the same Unicode
         * characters.
         */
        @XmlEnumValue("Kostenträger")
        KOSTENTRÄGER("Kostenträger"),
        @XmlEnumValue("Investitionsnr")
        INVESTITIONSNR("Investitionsnr"),
        @XmlEnumValue("Anlagencode1")
        ANLAGENCODE_1("Anlagencode1"),
        @XmlEnumValue("Anlagencode2")
        ANLAGENCODE_2("Anlagencode2"),
        @XmlEnumValue("Anlagencode3")
        ANLAGENCODE_3("Anlagencode3"),
        @XmlEnumValue("Anlagencode4")
        ANLAGENCODE_4("Anlagencode4"),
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
         * The constant name splits AfA into AF_A, but the stored string keeps "AfA_Buchcode".
         * Callers that need the XML form must use value(), not name().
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
        @XmlEnumValue("Keine_Abschreibung")
        KEINE_ABSCHREIBUNG("Keine_Abschreibung"),
        @XmlEnumValue("Buchungsdatum")
        BUCHUNGSDATUM("Buchungsdatum"),
        @XmlEnumValue("Anlagedatum")
        ANLAGEDATUM("Anlagedatum"),
        @XmlEnumValue("Betrag")
        BETRAG("Betrag"),
        @XmlEnumValue("Menge")
        MENGE("Menge"),
        /**
         * The string mixes cases, so "BERECHT_CODE_BEW_STELLE" passed to fromValue throws instead
         * of matching.
         */
        @XmlEnumValue("Berecht_code_Bew_stelle")
        BERECHT_CODE_BEW_STELLE("Berecht_code_Bew_stelle"),
        @XmlEnumValue("Gesperrt")
        GESPERRT("Gesperrt"),
        @XmlEnumValue("Inaktiv")
        INAKTIV("Inaktiv");
        /**
         * Set once by the constructor and never changed afterwards.
         */
        private final String value;

        AnlageCreateFields(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        /**
         * Scans the constants in declaration order and returns the first one whose string equals
         * v. For example, "Anlagencode3" yields ANLAGENCODE_3, while "Anlagencode_3" ends in
         * IllegalArgumentException. Null never matches and also throws.
         */
        public static AnlageCreateFields fromValue(String v) {
            for (AnlageCreateFields c: AnlageCreateFields.values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }

    }
